/*
 * Lists a week of meals, one row per WeekRecipe. Each row shows the date, the weekday name and the
 * breakfast, lunch, snack and dinner texts. Rows offered back by the list view are reused through
 * getViewMayCache. notifyDataSetChanged(List) replaces the list before asking for a redraw.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.extend.WeekRecipe;
import net.quatenex.szxy.zjcu.android.util.DateUtils;

/**
 * 一周菜谱数据适配器。
 *
 */
public class RecipeListViewAdapter extends BaseAdapter {
    /**上下文对象*/
    private final Context context;
    /**菜谱数据*/
    private List<WeekRecipe> weekRecipeList;

    /**
     * 一周菜谱数据适配器。
     * @param context
     * @param weekRecipeList
     */
    public RecipeListViewAdapter(Context context, List<WeekRecipe> weekRecipeList) {
        super();
        this.context = context;
        this.weekRecipeList = weekRecipeList;
    }

    /**
     * 数据总数。
     *
     */
    public int getCount() {
        // The row count follows the current list, so an empty list shows no rows.
        return weekRecipeList.size();
    }

    /**
     * 获取特定数据信息。
     *
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * 获取数据条目id。
     *
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 获取数据条目展现视图。
     *
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because rows may be recycled, every text view below is set on each call; otherwise a
        // reused row would keep another day's text.
        View itemView = getViewMayCache(convertView, R.layout.recipe_listview_item);

        TextView dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
        TextView weekDayTextView = (TextView) itemView.findViewById(R.id.weekDayTextView);

        TextView breakfastDetail = (TextView) itemView.findViewById(R.id.breakfastDetail);
        TextView lunchDetail = (TextView) itemView.findViewById(R.id.lunchDetail);
        TextView snakeDetail = (TextView) itemView.findViewById(R.id.snakeDetail);
        TextView dinnerDetail = (TextView) itemView.findViewById(R.id.dinnerDetail);

        WeekRecipe weekRecipeInfo = weekRecipeList.get(position);
        Date dateObj = weekRecipeInfo.getDate();

        // Year, month and day from DateUtils are joined with 年, 月 and 日 after each part.
        dateTextView.setText(DateUtils.getYear(dateObj) + "年" + DateUtils.getMonth(dateObj) + "月"
                + DateUtils.getDay(dateObj) + "日");
        // The weekday name comes from the stored weekDay value, not from dateObj, so the two are
        // only as consistent as the data.
        weekDayTextView.setText(DateUtils.getWeekDayName(weekRecipeInfo.getWeekDay()));

        breakfastDetail.setText(weekRecipeInfo.getBreakFast());
        lunchDetail.setText(weekRecipeInfo.getLunch());
        snakeDetail.setText(weekRecipeInfo.getSnack());
        dinnerDetail.setText(weekRecipeInfo.getDinner());

        return itemView;
    }

    /**
     * 通知数据适配器，发生了变化。
     *
     */
    public void notifyDataSetChanged(List<WeekRecipe> weekRecipeList) {
        // The list is swapped before the base notify, because the list view then reads getCount
        // and getView from the held list.
        this.weekRecipeList = weekRecipeList;
        super.notifyDataSetChanged();
    }

    /**
     * 有可复用的视图时直接返回，否则按布局新建。
     * @param convertView
     * @param layoutId
     * @return
     */
    private View getViewMayCache(View convertView, int layoutId) {
        View itemView;
        // Any non-null convertView is reused without checking its layout. This holds because every
        // row uses the same layout; a second row layout would need a check here.
        if (convertView != null) {
            itemView = convertView;
        } else {
            // Inflating with a null parent drops the layout_ parameters set on the layout's root
            // element.
            itemView = LayoutInflater.from(context).inflate(layoutId, null);
        }

        return itemView;
    }

}
