/*
 * Renders one row per shared post. A post without pictures shows its text and a voice marker. A
 * post with pictures shows up to four thumbnails through PersonalMsgGridImageAdapter, plus the
 * total picture count, the text beside it and a voice marker. Both branches set the visibility of
 * all six views, because rows are recycled through getViewMayCache and would otherwise keep the
 * previous row's state. Tapping a row opens ClassMsgDetailActivity for a result, passing the post
 * serialized in a Bundle.
 */
package net.quatenex.szxy.zjcu.android.adapter.classShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.classShare.ClassMsgDetailActivity;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.zjcu.android.view.MyGridView;

/**
 * 朋友圈家园互动列表展示 adapter
 */
public class DayMsgListAdapter extends BaseAdapter {
    private final Activity context;
    private final List<ShareContentDto> classShareList;

    public DayMsgListAdapter(Activity context, List<ShareContentDto> classShareList) {
        this.context = context;
        this.classShareList = classShareList;
    }

    @Override
    public int getCount() {
        return classShareList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view may still hold the previous post's visibility settings, which is why
        // each branch resets them all.
        View view = getViewMayCache(convertView, R.layout.day_msg_item);

        TextView voiceText1 = (TextView) view.findViewById(R.id.voiceText1);//没有图片的语音发布内容
        TextView dayMsgText = (TextView) view.findViewById(R.id.dayMsgText); //文字发布内容

        RelativeLayout albumTextLayout = (RelativeLayout) view.findViewById(R.id.albumTextLayout);//图片
        MyGridView albumGridView = (MyGridView) view.findViewById(R.id.albumGridView); //图片

        TextView rightMsgText = (TextView) view.findViewById(R.id.rightMsgText); //图片广播，广播内容
        TextView voiceText2 = (TextView) view.findViewById(R.id.voiceText2);  //图片语音

        TextView albumNumText = (TextView) view.findViewById(R.id.albumNumText); //图片数量


        final ShareContentDto shareContentDto = classShareList.get(position);
        //图片
        String pics = shareContentDto.getPics();
        //文字
        String words = shareContentDto.getWords();
        //语音
        String sounds = shareContentDto.getSounds();


        /** start 处理显示文字和语音*/
        //没有图片的，当 文字不为空 语音 不为空，全显示
        if (Validators.isEmpty(pics) || pics.split(",").length <= 0) {
            // This branch runs when pics is empty, or when it contains only commas such as ",,".
            // split() drops trailing empty strings, so ",," yields a zero-length array.
            voiceText2.setVisibility(View.GONE);
            albumTextLayout.setVisibility(View.GONE);
            albumNumText.setVisibility(View.GONE);
            rightMsgText.setVisibility(View.GONE);

            if (!Validators.isEmpty(sounds)) {
                voiceText1.setVisibility(View.VISIBLE);
            }else{
                voiceText1.setVisibility(View.GONE);
            }

            dayMsgText.setVisibility(View.VISIBLE);
            if (!Validators.isEmpty(words)) {
                dayMsgText.setVisibility(View.VISIBLE);
                dayMsgText.setText(words);
            } else {
                dayMsgText.setVisibility(View.GONE);
            }
        }
        //有图片的
        else {
            voiceText1.setVisibility(View.GONE);
            dayMsgText.setVisibility(View.GONE);
            albumTextLayout.setVisibility(View.VISIBLE);
            // 复用的条目可能已隐藏这两项
            albumNumText.setVisibility(View.VISIBLE);
            rightMsgText.setVisibility(View.VISIBLE);

            // The grid is made square, with a side of two thumbnails plus 10 pixels. If the
            // dimension resolves to 100px, the side is 210.
            int defaultImageWidth = (int) context.getResources().getDimension(R.dimen.personalShareImages);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) albumGridView.getLayoutParams();
            layoutParams.height = layoutParams.width = defaultImageWidth * 2 + 10;
            albumGridView.setLayoutParams(layoutParams);
            String[] picArr = pics.split(",");
            String[] newPicArr = picArr;
            //当图片小于等于两张时 显示两种图片，一列
            if (picArr.length <= 2) {
                // With one or two pictures, the text beside them is limited to one line.
                rightMsgText.setMaxLines(1);
            }
            //当图片大于等于四张是 列表只显示四张图片，有可能是图片的两行，一行两列，遍历时 判断当 图片列表大于两行时 截取前四张
            else {
                if (picArr.length >= 4) {
                    // With four or more pictures, only the first four go to the grid. For example,
                    // 7 pictures show 4 thumbnails while the count still reads 7. Three pictures
                    // keep all three, with the text allowed four lines.
                    rightMsgText.setMaxLines(4);
                    newPicArr = new String[]{picArr[0], picArr[1], picArr[2], picArr[3]};
                } else {
                    rightMsgText.setMaxLines(4);
                }
            }
            /** start 处理图片最后一栏汇总摘要如下*/
            albumGridView.setAdapter(new PersonalMsgGridImageAdapter(context, newPicArr, shareContentDto));
            // The count uses the full array, not the trimmed one.
            String sumStr = "共" + picArr.length + "张";
            albumNumText.setText(sumStr);
            // Shows an empty string when there are no words, so a recycled row never keeps an
            // older post's text.
            rightMsgText.setText(Validators.isEmpty(words)?"":words);

            if (!Validators.isEmpty(sounds)) {
                voiceText2.setVisibility(View.VISIBLE);
            } else {
                voiceText2.setVisibility(View.GONE);
            }

        }
        /** end 处理图片最后一栏汇总摘要如下*/


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewOnclick(shareContentDto);
            }
        });
        return view;
    }


    /**
     * 设置点击后的触发方法
     */
    protected void setViewOnclick(ShareContentDto shareContentDto) {
        Intent intent = new Intent();
        // This flag suppresses the user-leave hint callback in the current activity for this
        // launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareContentDto", shareContentDto);
        intent.putExtra("fromWhere", "from_personal_share");
        intent.putExtras(bundle);
        intent.setClass(context, ClassMsgDetailActivity.class);
        // Request code 100 is what the host activity's onActivityResult receives when the detail
        // screen returns.
        context.startActivityForResult(intent, 100);
        // The slide transition must be set right after the activity is started to take effect.
        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


    /**
     * Returns convertView when one is given, and inflates the layout only when it is null.
     */
    private View getViewMayCache(View convertView, int id) {
        View view;
        if (null != convertView) {
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(id, null);
        }
        return view;
    }

}
