/*
 * Backs a news list with a non-null ArrayList of EduNews, filling each row with a picture, a
 * publish time, a title, a modify day and a remark. Rows are recycled through a ViewHolder stored
 * in the view's tag when a row is first inflated, so the view lookups run once per row view.
 * Tapping a row opens NewsContentActivity with the EduNews passed as a Serializable extra,
 * followed by a slide transition on the Activity.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.NewsContentActivity;
import net.quatenex.szxy.zjcu.android.entity.EduNews;
import net.quatenex.szxy.zjcu.android.util.BitmapUtils;
import net.quatenex.szxy.zjcu.android.util.DateUtils;

public class EduNewsListViewAdapter extends BaseAdapter {

    private final Activity context;

    private final ArrayList<EduNews> itemList;

    public EduNewsListViewAdapter(Activity context, ArrayList<EduNews> itemList) {
        // Null is rejected here so that getCount and getView can read the list without checks.
        if (itemList == null) {
            throw new NullPointerException("itemList is null");
        }
        this.context = context;
        this.itemList = itemList;
    }

    public int getCount() {
        return itemList.size();
    }

    public Object getItem(int item) {
        return null;
    }

    public long getItemId(int id) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // A recycled view already carries its ViewHolder in the tag; only a fresh inflation
        // creates and attaches one.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.edu_news_item, null);
            holder = new ViewHolder();
            holder.picture = (ImageView)view.findViewById(R.id.pictureContent);
            holder.t1 = (TextView)view.findViewById(R.id.timeText);
            holder.t2 = (TextView)view.findViewById(R.id.news_tltle);
            holder.t3 = (TextView)view.findViewById(R.id.dayTime);
            holder.t4 = (TextView)view.findViewById(R.id.Partcontent);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        ImageView picture = holder.picture;
        TextView t1 = holder.t1;
        TextView t2 = holder.t2;
        TextView t3 = holder.t3;
        TextView t4 = holder.t4;

        final EduNews eduNews = itemList.get(position);

        // An empty picture URL sets the placeholder as background; loadImg4Url is still called,
        // with the same placeholder as its fallback resource.
        if (Validators.isEmpty(eduNews.getPictureURL())) {
            picture.setBackgroundResource(R.drawable.img_photo00);
        }
        BitmapUtils.loadImg4Url(context, picture, eduNews.getPictureURL(), R.drawable.img_photo00);
        // Without a publish time the current clock time is shown as HH:mm, e.g. 14:05; otherwise
        // DateUtils formats the stored time.
        if (eduNews.getPublishTime() == null) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String nowTime = format.format(new Date());
            t1.setText(nowTime);
        } else {
            t1.setText(DateUtils.date2StringBySecond(eduNews.getPublishTime()));
        }
        t2.setText(eduNews.getTitle());
        t3.setText(DateUtils.date2StringByDay(eduNews.getModifyTime()));
        t4.setText(eduNews.getRemark());
        // The listener is replaced on each bind, so a recycled row opens the news item it
        // currently shows, held in the final eduNews.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, NewsContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("eduNews", eduNews);
                intent.putExtras(bundle);
                context.startActivity(intent);
                // overridePendingTransition needs an Activity, hence the Activity-typed context,
                // and it is called right after startActivity so it applies to that launch.
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        return view;
    }

    /**
     * Caches a row's views so recycled rows skip findViewById; t1 holds the time, t2 the title, t3
     * the day and t4 the remark.
     */
    private static class ViewHolder {
        ImageView picture;
        TextView t1;
        TextView t2;
        TextView t3;
        TextView t4;
    }
}
