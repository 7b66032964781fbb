/*
 * Shows a grid of StudentAndParent entries with a name and a head icon; tapping an item opens
 * ElecGrowPhotoDetailActivity with that entry's accountId and name as extras. The list can be
 * swapped through notifyDataSetChanged(List), which refreshes the grid.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.clazz.ElecGrowPhotoDetailActivity;
import net.quatenex.szxy.zjcu.android.entity.StudentAndParent;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;

public class ElecPhotoGridviewAdapter extends BaseAdapter{
	//上下文
	private Context context;
	private List<StudentAndParent> studentAndParentList;
	//构造器
	public ElecPhotoGridviewAdapter(Context context,List<StudentAndParent> studentAndParentList){
		this.context = context;
		this.studentAndParentList = studentAndParentList;
	}
	//获得list大小
	@Override
	public int getCount() {
		return studentAndParentList.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	//获得item的view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new item view is inflated on each call; convertView is not reused.
		View view = LayoutInflater.from(this.context).inflate(R.layout.elec_photo_gridview_item, null);
		final StudentAndParent studentAndParent = studentAndParentList.get(position);
		ImageView headIconView = (ImageView) view.findViewById(R.id.headIcon);//头像图标
		TextView nameText = (TextView)view.findViewById(R.id.name);//名称
		RelativeLayout gridViewItemLayout = (RelativeLayout) view.findViewById(R.id.gridViewItemLayout);
		
		// The listener is on gridViewItemLayout, so only taps inside that layout open the detail
		// screen.
		gridViewItemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Only the accountId and the name are passed as extras, under "accountId" and
				// "studentName".
				intent.putExtra("accountId", studentAndParent.getAccountId());
				intent.putExtra("studentName", studentAndParent.getName());
				intent.setClass(context, ElecGrowPhotoDetailActivity.class);
				context.startActivity(intent);
			}
		});
		//设置相关值
		nameText.setText(studentAndParent.getName());//设置名称
		//调用AnBitmapUtilsFace基表设置头像
		Bitmap backImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo01);
		// The default head image is decoded from resources on each getView and passed in both
		// bitmap slots of AnBitmapUtilsFace.display.
		AnBitmapUtilsFace.display(headIconView, studentAndParent.getHeadIcon(), backImageBitmap,backImageBitmap,false);
		
		return view;
	}
	
	/**
	 * Replaces the held list reference before the base notify, so the grid redraws from the new
	 * list.
	 */
	public void notifyDataSetChanged(List<StudentAndParent> studentAndParentList){
		this.studentAndParentList = studentAndParentList;
		super.notifyDataSetChanged();
	}
	
}
