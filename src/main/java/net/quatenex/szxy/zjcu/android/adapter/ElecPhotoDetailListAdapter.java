/*
 * Lays out a timeline of days: each row is one day's list of ElecGrow entries, shown in a nested
 * ListView driven by DetailContentListAdapter. Because that list sits inside another list, its
 * height is found by measuring each child row and is then set explicitly. The timeline bar image
 * is stretched to that height plus the date label's height and a 12dp margin.
 * notifyDataSetChanged(List) swaps in a new day list before redrawing.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.ElecGrow;
import net.quatenex.szxy.zjcu.android.util.ContextUtils;
import net.quatenex.szxy.zjcu.android.util.DateUtils;

public class ElecPhotoDetailListAdapter extends BaseAdapter {
	private final Context context;
	private List<List<ElecGrow>> elecGrowListByDay;
	
	/**
	 * Both specs are UNSPECIFIED with size 0, so measured views report their own wanted size; they
	 * are shared by every measure call in this adapter.
	 */
	int viewWidth = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);  
	int viewHeight = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED); 
	
	public ElecPhotoDetailListAdapter(Context context,List<List<ElecGrow>> elecGrowListByDay){
		this.context = context;
		this.elecGrowListByDay = elecGrowListByDay;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	View view = LayoutInflater.from(this.context).inflate(R.layout.elec_photo_detail_list_item, null);
        
    	// Each day's list must be non-empty, since its first entry supplies the date label below.
    	List<ElecGrow> elecGrowList = elecGrowListByDay.get(position);
    	ImageView timeBaseImage = (ImageView) view.findViewById(R.id.timeBaseImage);
    	TextView timePhoto = (TextView) view.findViewById(R.id.timePhoto);
    	
    	
    	ListView detailContentList = (ListView) view.findViewById(R.id.detialContentList);
    	DetailContentListAdapter detailContentListAdapter = new DetailContentListAdapter(context,elecGrowList);
    	detailContentList.setAdapter(detailContentListAdapter);
    	int height = setListViewHeightBasedOnChildren(detailContentList);
    	
    	
    	timePhoto.setText(DateUtils.date2StringByDay(elecGrowList.get(0).getCreationTime()));
    	// The first day keeps the layout's default bar image; later days get another background
    	// and 16dp of top padding on the label.
    	if(position!=0){
    		timeBaseImage.setBackgroundResource(R.drawable.bg_dzczc_shijianzhou2);
    		timePhoto.setPadding(0, ContextUtils.dip2px(16,this.context), 0, 0);
    	}
    	
    	
    	ViewGroup.LayoutParams layoutParams= timeBaseImage.getLayoutParams();
    	timePhoto.measure(viewWidth,viewHeight);
    	// Example: a nested list of 300px plus a label measured at 40px plus 24px for 12dp on the
    	// device gives a bar 364px tall.
    	layoutParams.height =  height + timePhoto.getMeasuredHeight() + ContextUtils.dip2px(12,this.context);
    	
    	timeBaseImage.setLayoutParams(layoutParams);
    	
        
        return view;
        
    }
    
    //调整ListView高度  
    private int setListViewHeightBasedOnChildren(ListView listView) {  
        ListAdapter listAdapter = listView.getAdapter();   
        // Without an adapter there is nothing to measure, so the height is reported as 0 and the
        // layout is left unchanged.
        if (listAdapter == null) {  
            return 0;  
        }  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  //listAdapter.getCount()返回数据项的数目  
            // Each row is built fresh through the adapter's getView with no convertView and
            // measured unconstrained, so rows are inflated again here besides the ListView's own
            // rendering.
            View listItem = listAdapter.getView(i, null, listView);  
            //计算子项View 的宽高  
            listItem.measure(viewWidth,viewHeight);   
            //统计所有子项的总高度  
            totalHeight += listItem.getMeasuredHeight();  
        }  
      
        ViewGroup.LayoutParams params = listView.getLayoutParams();    
        // Dividers sit only between rows, so count minus one are added: three rows of 100px with
        // 2px dividers give 300 + 4 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));    
        //listView.getDividerHeight()获取子项间分隔符占用的高度  
        //params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
        return params.height;
    }  
  
    @Override  
    public int getCount() {  
        return elecGrowListByDay.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return null;  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return 0;  
    }
    
    /**
     * The held reference is replaced before the base notify, so the next getCount and getView
     * calls read the new days.
     */
    public void notifyDataSetChanged(List<List<ElecGrow>> elecGrowListByDay){
    	this.elecGrowListByDay = elecGrowListByDay;
    	super.notifyDataSetChanged();
    }
    
}
