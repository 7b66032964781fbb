/*
 * Supplies fixed, ordered sets of drawable ids for tab buttons, chat tool bars and emoticons. Each
 * array is built by filling an ArrayList and copying it with toArray, so every call returns a new
 * array whose indexes follow the add order. The emoticon array and the emoticon key map cover the
 * same thirty drawables. An array index i therefore matches the map key formed by writing i as two
 * zero-padded digits.
 */
package net.quatenex.szxy.zjcu.android.resourse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;

public class ImagesResource {
	
	/**
	 * Entry i here and entry i of getPressedIconss are tabbtnN_normal and tabbtnN_pressed for the
	 * same N. Adding or reordering a tab in one array needs the same change in the other.
	 */
	public static Integer[] getNormalIcons(){
		List<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.tabbtn1_normal);
		icons.add(R.drawable.tabbtn2_normal);
		icons.add(R.drawable.tabbtn3_normal);
		icons.add(R.drawable.tabbtn4_normal);
		return icons.toArray(new Integer[icons.size()]);
	}
	
	public static Integer[] getPressedIconss(){
		List<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.tabbtn1_pressed);
		icons.add(R.drawable.tabbtn2_pressed);
		icons.add(R.drawable.tabbtn3_pressed);
		icons.add(R.drawable.tabbtn4_pressed);
		return icons.toArray(new Integer[icons.size()]);
	}
	
	/**
	 * Four tool icons in the order photo, camera, smile, video.
	 */
	public static Integer[] getWeiXinToolImages() {
		List<Integer> idList = new ArrayList<Integer>();
		idList.add(R.drawable.chat_tool_photo);
		idList.add(R.drawable.chat_tool_camera);
		idList.add(R.drawable.chat_tool_smile);
		idList.add(R.drawable.chat_tool_video);
		return idList.toArray(new Integer[idList.size()]);
	}

	/**
	 * Same four drawables as getWeiXinToolImages in a different order: camera, photo, video,
	 * smile. An index therefore means a different tool in each array, for example 0 is camera here
	 * and photo there.
	 */
	public static Integer[] getDZCZCToolImages() {
		List<Integer> idList = new ArrayList<Integer>();
		idList.add(R.drawable.chat_tool_camera);
		idList.add(R.drawable.chat_tool_photo);
		idList.add(R.drawable.chat_tool_video);
		idList.add(R.drawable.chat_tool_smile);
		return idList.toArray(new Integer[idList.size()]);
	}
	
	/**
	 * Thirty emoticons from bq0 to bq29, so each drawable's position in the array equals its
	 * number.
	 */
	public static Integer[] getBgImages() {
		List<Integer> idList = new ArrayList<Integer>();
		idList.add(R.drawable.bq0);
		idList.add(R.drawable.bq1);
		idList.add(R.drawable.bq2);
		idList.add(R.drawable.bq3);
		idList.add(R.drawable.bq4);
		idList.add(R.drawable.bq5);
		idList.add(R.drawable.bq6);
		idList.add(R.drawable.bq7);
		idList.add(R.drawable.bq8);
		idList.add(R.drawable.bq9);
		idList.add(R.drawable.bq10);
		idList.add(R.drawable.bq11);
		idList.add(R.drawable.bq12);
		idList.add(R.drawable.bq13);
		idList.add(R.drawable.bq14);
		idList.add(R.drawable.bq15);
		idList.add(R.drawable.bq16);
		idList.add(R.drawable.bq17);
		idList.add(R.drawable.bq18);
		idList.add(R.drawable.bq19);
		idList.add(R.drawable.bq20);
		idList.add(R.drawable.bq21);
		idList.add(R.drawable.bq22);
		idList.add(R.drawable.bq23);
		idList.add(R.drawable.bq24);
		idList.add(R.drawable.bq25);
		idList.add(R.drawable.bq26);
		idList.add(R.drawable.bq27);
		idList.add(R.drawable.bq28);
		idList.add(R.drawable.bq29);
		return idList.toArray(new Integer[idList.size()]);
	}
	
	/**
	 * Every key is two digits, so bq7 sits under "07", not "7", and a lookup with an unpadded
	 * number returns null. Index 7 of getBgImages and key "07" give the same drawable. Key "00" is
	 * the entry ImgGetter4Bq falls back to.
	 */
	public static Map<String, Integer> getWeiXinToolImages2ResidMap() {
		Map<String, Integer> image2ResidMap = new HashMap<String, Integer>();
		image2ResidMap.put("00", R.drawable.bq0);
		image2ResidMap.put("01", R.drawable.bq1);
		image2ResidMap.put("02", R.drawable.bq2);
		image2ResidMap.put("03", R.drawable.bq3);
		image2ResidMap.put("04", R.drawable.bq4);
		image2ResidMap.put("05", R.drawable.bq5);
		image2ResidMap.put("06", R.drawable.bq6);
		image2ResidMap.put("07", R.drawable.bq7);
		image2ResidMap.put("08", R.drawable.bq8);
		image2ResidMap.put("09", R.drawable.bq9);
		image2ResidMap.put("10", R.drawable.bq10);
		image2ResidMap.put("11", R.drawable.bq11);
		image2ResidMap.put("12", R.drawable.bq12);
		image2ResidMap.put("13", R.drawable.bq13);
		image2ResidMap.put("14", R.drawable.bq14);
		image2ResidMap.put("15", R.drawable.bq15);
		image2ResidMap.put("16", R.drawable.bq16);
		image2ResidMap.put("17", R.drawable.bq17);
		image2ResidMap.put("18", R.drawable.bq18);
		image2ResidMap.put("19", R.drawable.bq19);
		image2ResidMap.put("20", R.drawable.bq20);
		image2ResidMap.put("21", R.drawable.bq21);
		image2ResidMap.put("22", R.drawable.bq22);
		image2ResidMap.put("23", R.drawable.bq23);
		image2ResidMap.put("24", R.drawable.bq24);
		image2ResidMap.put("25", R.drawable.bq25);
		image2ResidMap.put("26", R.drawable.bq26);
		image2ResidMap.put("27", R.drawable.bq27);
		image2ResidMap.put("28", R.drawable.bq28);
		image2ResidMap.put("29", R.drawable.bq29);
		return image2ResidMap;
	}
}
