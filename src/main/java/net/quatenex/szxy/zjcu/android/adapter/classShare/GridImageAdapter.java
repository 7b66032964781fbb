/*
 * Shows a grid of image paths. A single image uses display mode 1 and the 200dp-limited loader,
 * while several images each use the 100dp-limited loader. Tapping an image opens ViewImageActivity
 * for local paths or ImagePagerActivity for remote ones. Both are launched with the full path
 * array and the tapped index.
 */
package net.quatenex.szxy.zjcu.android.adapter.classShare;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.classShare.viewPage.ImagePagerActivity;
import net.quatenex.szxy.zjcu.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.zjcu.android.adapter.MBaseAdapter;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.view.imageview.AdaptImageView;

public class GridImageAdapter extends MBaseAdapter {

    private final Context context;
    private String[] imagePaths;
    private boolean islocal; // 是否本地图片

    /**
     * This constructor leaves the paths unset, so getCount reports zero rows.
     */
    public GridImageAdapter(Context context) {
        this.context = context;
    }

    public GridImageAdapter(Context context, String[] imageUrl, boolean islocal) {
        this.context = context;
        this.imagePaths = imageUrl;
        this.islocal = islocal;
    }

    @Override
    public int getCount() {
        // When the paths are unset or empty, the count is zero and getView is never asked for a
        // row.
        return Validators.isEmpty(imagePaths) ? 0 : imagePaths.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated each time and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.gridview_share_item, null);
        AdaptImageView shareImage = (AdaptImageView) view.findViewById(R.id.shareImage);
        // Only a one-image grid uses image mode 1 and the larger 200dp size limit.
        if (imagePaths.length == 1) {
            shareImage.setImageMode(1);
            AnBitmapUtilsFace.displayLimit200dp(shareImage, imagePaths[position]);
        } else {
            AnBitmapUtilsFace.displayLimit100dp(shareImage, imagePaths[position]);
        }
        // Local paths open in ViewImageActivity with loadtype 1, the same value AlbumAdapter
        // passes. Remote paths open in ImagePagerActivity without it.
        if (islocal) {
            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, ViewImageActivity.class);
                    intent.putExtra("image_urls", imagePaths);
                    intent.putExtra("image_index", position);
                    intent.putExtra("param.loadtype", 1);
                    context.startActivity(intent);
                }
            });
        } else {
            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, ImagePagerActivity.class);
                    intent.putExtra("image_urls", imagePaths);
                    intent.putExtra("image_index", position);
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }


}
