/*
 * Shows a grid with one thumbnail per entry of picUrls. Tapping a thumbnail opens
 * ViewImageActivity with the whole array and the tapped index. Whether elecGrow has a local image
 * URL decides, for all cells at once, whether the URLs are loaded as local files or as web images.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.zjcu.android.entity.ElecGrow;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.LocalImageLoaderFace;

import org.apache.commons.lang.StringUtils;

public class PhotoGridviewAdapter extends BaseAdapter {

    private Context context;
    private String[] picUrls;
    private ElecGrow elecGrow;

    public PhotoGridviewAdapter(Context context, String[] picUrls, ElecGrow elecGrow) {
        super();
        this.context = context;
        this.picUrls = picUrls;
        this.elecGrow = elecGrow;
    }

    @Override
    public int getCount() {
        // The cell count is the array length, so picUrls must not be null.
        return picUrls.length;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new cell is inflated on every call; convertView is not reused.
        View itemView = LayoutInflater.from(context).inflate(R.layout.photo_gridview_item, null);

        ImageView photoImage = (ImageView) itemView.findViewById(R.id.photoImage);
        // StringUtils.isEmpty treats null and "" alike, so either one sends every cell to the web
        // loader.
        if (!StringUtils.isEmpty(elecGrow.getLocalImageUrl())) {
            LocalImageLoaderFace.display80(photoImage, picUrls[position]);
            Log.d("picUrls", picUrls[position]);
        } else {
            AnBitmapUtilsFace.displayLimit100dp(photoImage, picUrls[position]);
            Log.d("picUrlsWeb", picUrls[position]);

        }
        photoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ViewImageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The viewer receives the full array and the index, so tapping position 2 of five
                // URLs opens on the third picture, with the rest reachable from there.
                intent.putExtra("image_urls", picUrls);
                intent.putExtra("image_index", position);
                intent.putExtra("param.loadtype", 3);

                context.startActivity(intent);
            }
        });
        return itemView;
    }
}
