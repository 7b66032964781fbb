/*
 * Builds an alphabetically sectioned contact list. Users are grouped by the pinyin of their names,
 * and each group gets a SplitMenuDto header. Names not starting with a Latin letter go into a
 * trailing # section.
 */
package net.quatenex.szxy.zjcu.android.model;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.pinyin.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import net.quatenex.szxy.zjcu.android.entity.ActivityMenuDto;
import net.quatenex.szxy.zjcu.android.entity.BaseMenuDto;
import net.quatenex.szxy.zjcu.android.entity.SplitMenuDto;

public class FriendModel {

	private final Context context;

	public FriendModel(Context context) {
		this.context = context;
	}

	/**
	 * Empty or null input gives an immutable empty list. The TreeMap yields keys in ascending
	 * order, so headers normally append. The else branch runs only when a key's first character is
	 * not greater than that of the list's first header. Its items are then prepended one by one,
	 * which reverses them, followed by its header. Example: keys B, C give [B, b items, C, c
	 * items].
	 */
	public List<BaseMenuDto> sortByFirstLetterList(List<BaseMenuDto> models) {
		List<BaseMenuDto> arr = new ArrayList<BaseMenuDto>();
		if (Validators.isEmpty(models)) {
			return Collections.emptyList();
		}
		Map<String, List<BaseMenuDto>> map = sortByFirstLetterMap(models);

		// 把#号名称对应的数据取出来，最后再加进去
		List<BaseMenuDto> splitFavorites = map.get("#");
		// Held back so the # group comes last, although '#' sorts before letters in the TreeMap.
		if (splitFavorites != null) {
			map.remove("#");
		}

		Set<Entry<String, List<BaseMenuDto>>> entrys = map.entrySet();
		for (Entry<String, List<BaseMenuDto>> entry : entrys) {
			String p = entry.getKey();
			List<BaseMenuDto> a = entry.getValue();
			if (Validators.isEmpty(arr)) {
				arr.add(new SplitMenuDto(p));
				for (Iterator<BaseMenuDto> it = a.iterator(); it.hasNext();) {
					arr.add(it.next());
				}
				continue;
			} else {
				SplitMenuDto cml = (SplitMenuDto) arr.get(0);
				if (p.charAt(0) > cml.getName().charAt(0)) {
					arr.add(new SplitMenuDto(p));
					for (Iterator<BaseMenuDto> it = a.iterator(); it.hasNext();) {
						arr.add(it.next());
					}
				} else {
					for (Iterator<BaseMenuDto> it = a.iterator(); it.hasNext();) {
						arr.add(0, it.next());
					}
					arr.add(0, new SplitMenuDto(p));
				}
			}
		}

		// 最后加#号名称对应的朋友
		if (splitFavorites != null) {
			arr.add(new SplitMenuDto("#"));
			for (Iterator<BaseMenuDto> it = splitFavorites.iterator(); it.hasNext();) {
				arr.add(it.next());
			}
		}
		return arr;
	}

	private Map<String, List<BaseMenuDto>> sortByFirstLetterMap(List<BaseMenuDto> models) {
		if (Validators.isEmpty(models)) {
			return Collections.emptyMap();
		}
		Map<String, List<BaseMenuDto>> result = new TreeMap<String, List<BaseMenuDto>>();

		String p = null;
		for (BaseMenuDto model : models) {
			String pingyin = null;
			if(model instanceof ActivityMenuDto){
				pingyin = ((ActivityMenuDto)model).getUser().getName();
			}
			// Only ActivityMenuDto items supply a name here. A null pinyin result drops the item.
			p = PinyinUtil.toPinyinUpperF(context, pingyin.trim());
			if (p == null) {
				continue;
			}

			// 首字母不是英文字母的归到#号
			char firstLater = p.charAt(0);
			// Letters are A–Z (65–90) or a–z (97–122). Lowercase keys stay separate from uppercase
			// keys and sort after them.
			if ((firstLater >= 65 && firstLater <= 90) || (firstLater >= 97 && firstLater <= 122)) {
			} else {
				p = "#";
			}

			List<BaseMenuDto> l = result.get(p);
			if (l == null) {
				l = new ArrayList<BaseMenuDto>();
				result.put(p, l);
			}
			l.add(model);
		}
		return result;
	}

}
