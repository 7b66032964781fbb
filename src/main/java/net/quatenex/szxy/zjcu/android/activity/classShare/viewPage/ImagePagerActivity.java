/*
 * Full-screen pager over network images. createPages builds one ImageView per url that closes the
 * screen when tapped, and returns the start index. showPages hands the views to the pager and
 * keeps a 1-based position label current. Both methods are protected so subclasses can supply
 * other pages.
 */
package net.quatenex.szxy.zjcu.android.activity.classShare.viewPage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.MyPagerAdapter;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;

/**
 * 网络图片翻页浏览：image_urls（地址数组），image_index（起始位置）
 */
public class ImagePagerActivity extends BaseActivity {
	public static final String IMAGE_URLS = "image_urls";
	public static final String IMAGE_INDEX = "image_index";

	@InjectView(R.id.viewPager)
	protected ViewPager viewPager;

	@InjectView(R.id.indexText)
	protected TextView indexText;

	/**
	 * Page order equals url order, since newPage appends each view as it is created.
	 */
	protected List<View> pageViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		showPages(createPages());
	}

	/**
	 * 每个地址一页，返回起始位置
	 */
	protected int createPages() {
		String[] urls = getIntent().getStringArrayExtra(IMAGE_URLS);
		if (urls != null) {
			for (String url : urls) {
				AnBitmapUtilsFace.display(newPage(), url);
			}
		}
		// Defaults to the first page when no index is given.
		return getIntent().getIntExtra(IMAGE_INDEX, 0);
	}

	/**
	 * 新建一页，点击关闭
	 */
	protected ImageView newPage() {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pageViews.add(imageView);
		return imageView;
	}

	protected void showPages(int index) {
		final int count = pageViews.size();
		// 只有一张图时调用方传1
		final int current = Math.max(0, Math.min(index, count - 1));
		viewPager.setAdapter(new MyPagerAdapter(pageViews));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indexText.setText((position + 1) + "/" + count);
			}
		});
		viewPager.setCurrentItem(current);
		// Blank label when there are no pages; otherwise the same 1-based form as the listener.
		indexText.setText(count == 0 ? "" : (current + 1) + "/" + count);
	}
}
