/*
 * Drives a photo picker grid that holds up to six selected image paths. While fewer than six are
 * chosen, getCount adds one extra slot for an add tile at the index equal to the list size. The
 * add tile hides the keyboard and opens SelectPhotoDialog. Each other tile shows a picked image
 * with a delete button, and tapping the image opens ViewImageActivity at that index. The adapter
 * also switches the grid between one column (nothing selected) and three columns.
 */
package net.quatenex.szxy.zjcu.android.adapter.classShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.zjcu.android.adapter.MBaseAdapter;
import net.quatenex.szxy.zjcu.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.zjcu.android.util.LocalImageLoaderFace;

//选择图片时的图片adpter
public class AlbumAdapter extends MBaseAdapter {
    private final Activity context;
    /**
     * This is the available width in pixels. Each tile is a square of side (width - 40) / 3, so a
     * width of 1080 gives 346.
     */
    private final int width;
    // display view
    private final GridView albumDisplayView;
    // select photo dialog
    private final SelectPhotoDialog selectPhotoDialog;
    //选择的图片url List
    private final List<String> selectedImageUrlList;

    public AlbumAdapter(Activity context, GridView albumDisplayView, SelectPhotoDialog selectPhotoDialog, List<String> selectedImageUrlList, int width) {
        this.context = context;
        this.albumDisplayView = albumDisplayView;
        this.selectPhotoDialog = selectPhotoDialog;
        this.selectedImageUrlList = selectedImageUrlList;
        this.width = width;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Tile size is applied only when a view is inflated, because the width never changes and
        // recycled views already carry it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_picture_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.album_item_photo);
            holder.delete = (Button) convertView.findViewById(R.id.album_item_delete);
            holder.text = (TextView) convertView.findViewById(R.id.album_item_text);
            // 设置显示的图片卡
            android.widget.RelativeLayout.LayoutParams p = new android.widget.RelativeLayout.LayoutParams(
                    (width - 40) / 3, (width - 40) / 3);
            holder.image.setLayoutParams(p);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int selectedSize = selectedImageUrlList.size();
        // With 2 paths selected, getCount is 3 and position 2 is the add tile. With 6 selected
        // there is no add tile.
        if (selectedSize < 6 && position == selectedSize) { // 显示添加图片的显示界面
            if (selectedSize == 0) {
                // With nothing selected, a single column lets the add tile and its hint text stand
                // alone.
                albumDisplayView.setNumColumns(1);
                holder.text.setVisibility(View.VISIBLE);
            } else {
                holder.text.setVisibility(View.GONE);
            }
            holder.delete.setVisibility(View.GONE);
            // Clearing the drawable stops a recycled tile from still showing an earlier photo
            // behind the add button background.
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundResource(R.drawable.btn_add_photo);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before the dialog opens.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    selectPhotoDialog.show();
                }
            });
        } else { // 显示已添加的图片
            // Switches back to three columns once any photo exists, undoing the single-column
            // layout.
            albumDisplayView.setNumColumns(3);
            holder.text.setVisibility(View.GONE);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入原图浏览模式
                    Intent intent = new Intent();
                    intent.setClass(context, ViewImageActivity.class);
                    intent.putExtra("image_urls", selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]));
                    intent.putExtra("image_index", position);
                    // Passes the same loadtype value that GridImageAdapter uses for local images.
                    intent.putExtra("param.loadtype", 1);
                    context.startActivity(intent);
                }
            });

            BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
            // Limits the decoded bitmap to the tile size so a large local image is not loaded at
            // full resolution.
            bitmapDisplayConfig.setBitmapMaxHeight((width - 40) / 3);
            bitmapDisplayConfig.setBitmapMaxWidth((width - 40) / 3);

            LocalImageLoaderFace.display(holder.image, selectedImageUrlList.get(position), bitmapDisplayConfig);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The position was captured at bind time. notifyDataSetChanged rebinds every
                    // tile, so later deletes use fresh positions.
                    selectedImageUrlList.remove(position);

                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    @Override
    public int getCount() {
        int size = selectedImageUrlList.size();
        // Caps the grid at six tiles, which drops the add slot.
        if (size >= 6) { // 已达到最大图片数
            return 6;
        } else {
            return size + 1;
        }
    }

    class ViewHolder {
        private ImageView image;
        private Button delete;
        private TextView text;
    }
}
