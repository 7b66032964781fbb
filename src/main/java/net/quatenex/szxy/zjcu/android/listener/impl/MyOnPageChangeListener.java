/*
 * Slides a cursor image under a three-page ViewPager to the selected page. Page positions are
 * derived from the margin offset and the cursor width. The listener remembers the last selected
 * page, so each animation starts where the previous one ended.
 */
package net.quatenex.szxy.zjcu.android.listener.impl;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 
 * ViewPager切换时游标的动画
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	// ViewPager切换的线性图片
	private ImageView cursor;
	/** 游标图片偏移量 **/
	private int offset = 0;
	/** 图片宽度 **/
	private int bmpW;
	// 当前页卡编号
	private int currIndex = 0;
	// 第二个页卡对应的游标位置
	private int one;
	// 第三个页卡对应的游标位置
	private int two;
	
	public MyOnPageChangeListener(int offset,int currIndex,int bmpW,ImageView cursor){
		this.offset = offset;
		this.currIndex = currIndex;
		this.bmpW = bmpW;
		this.cursor = cursor;
	}
	/**
	 * 页面滑动结束后再执行动画
	 */
	@Override
	public void onPageSelected(int arg0) {
		// 书签滚动时所需要的参数
		one = offset * 2 + bmpW;
		// Page 1 sits one margin-plus-width step right of page 0, and page 2 twice that. With
		// offset 10 and bmpW 100, one is 120 and two is 240.
		two = one * 2;
		Animation animation = null;
		switch (arg0) {
		case 0:// 滑动到第一个
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}
			break;
		case 1:// 滑动到第二个
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			break;
		case 2:// 滑动到第三个
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			}
			break;

		}
		// Stored before animating so the next selection starts from this page.
		currIndex = arg0;
		animation.setFillAfter(true);// true:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	public int getCurrIndex() {
		return currIndex;
	}

	/**
	 * Lets the host change the page the next animation starts from.
	 */
	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;
	}


}
