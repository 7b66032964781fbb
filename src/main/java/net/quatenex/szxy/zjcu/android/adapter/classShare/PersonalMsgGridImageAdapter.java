/*
 * Shows the images of one share in a grid, with each cell loaded from one entry of imagePaths.
 * Tapping any image opens ClassMsgDetailActivity for the whole share, passed under the key
 * shareContentDto with the origin from_personal_share.
 */
package net.quatenex.szxy.zjcu.android.adapter.classShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.classShare.ClassMsgDetailActivity;
import net.quatenex.szxy.zjcu.android.adapter.MBaseAdapter;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.view.imageview.AdaptImageView;

public class PersonalMsgGridImageAdapter extends MBaseAdapter {
	private final Activity context;

	private String[] imagePaths;

	private ShareContentDto shareContentDto;

	/**
	 * Leaves imagePaths null, so an instance built this way reports no cells.
	 */
	public PersonalMsgGridImageAdapter(Activity context) {
		this.context = context;
	}

	public PersonalMsgGridImageAdapter(Activity context, String[] imagePaths,
			ShareContentDto shareContentDto) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.shareContentDto = shareContentDto;
	}

	@Override
	public int getCount() {

		// A null or empty array, as Validators.isEmpty judges it, gives zero cells, so getView is
		// never asked for an index that does not exist.
		if (!Validators.isEmpty(imagePaths)) {
			return imagePaths.length;
		}

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, and convertView is not reused.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.personal_share_item, null);

		AdaptImageView shareImage = (AdaptImageView) itemView
				.findViewById(R.id.shareImage);

		// position indexes imagePaths directly and stays within the bound set by getCount.
		AnBitmapUtilsFace.displayLimit100dp(shareImage, imagePaths[position]);
		shareImage
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Every cell starts the same detail screen, and the tapped position is not
						// passed along.
						Intent intent = new Intent();

						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

						Bundle bundle = new Bundle();
						bundle.putSerializable("shareContentDto",
								shareContentDto);

						intent.putExtra("fromWhere", "from_personal_share");

						intent.putExtras(bundle);

						intent.setClass(context, ClassMsgDetailActivity.class);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);

					}
				});

		return itemView;
	}

}
