/*
 * Base activity that fills in a shared title bar with a title, a return button and a right-hand
 * button. Overriding setContentView lets it look up those views right after the layout is
 * inflated, then call the initTitle hook and apply the returned TitleBarWraper. Subclasses
 * override initTitle to supply text and listeners; the base version returns null, leaving the bar
 * as the layout defines it.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;

public class TitleBaseActivity extends BaseActivity{
	
	protected Button returnBtn = null;
	protected TextView title = null;
	protected Button rightBtn = null;
	protected RelativeLayout frameHead = null;
	
	/**
	 * Null fields mean "leave that part of the bar as the layout has it"; the shorter constructors
	 * chain to the four-argument one with nulls.
	 */
	public class TitleBarWraper{
		/**
		 * No constructor sets this, so hiding the bar needs a direct field assignment after
		 * construction.
		 */
		public boolean isShowTitleBar = true;
		
		public String titleTxt = null;
		public OnClickListener returnBtnListener = null;
		public String rightBtnTxt = null;
		public OnClickListener rightBtnListener = null;
		
		public TitleBarWraper(String titleTxt) {
            this(titleTxt, null, null, null);
        }
		
        public TitleBarWraper(String titleTxt, OnClickListener returnBtnListener) {
            this(titleTxt, returnBtnListener, null, null);
        }
		
        public TitleBarWraper(String titleTxt, String rightBtnTxt, OnClickListener rightBtnListener) {
            this(titleTxt, null, rightBtnTxt, rightBtnListener);
        }

		public TitleBarWraper(String titleTxt, OnClickListener returnBtnListener, String rightBtnTxt,
				OnClickListener rightBtnListener) {
			this.titleTxt = titleTxt;
			this.returnBtnListener = returnBtnListener;
			this.rightBtnTxt = rightBtnTxt;
			this.rightBtnListener = rightBtnListener;
		}
	}
	
	
	/**
	 * Every setContentView call re-runs the title setup, so the title views must exist in each
	 * layout a subclass sets.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTitleBaseActivity();
	}
	
	protected void initTitleBaseActivity() {
		returnBtn = (Button)findViewById(R.id.returnBtn);
		title = (TextView)findViewById(R.id.title);
		rightBtn = (Button)findViewById(R.id.rightBtn);
		frameHead = (RelativeLayout)findViewById(R.id.frameHead);
		
		// 初始化标题默认的显示内容，以覆盖优先级低的内容
		TitleBarWraper titleBarBean = initTitle();
		// A null wrapper leaves the layout's own title views exactly as inflated; one with
		// isShowTitleBar off hides the frame head.
		if (titleBarBean != null && titleBarBean.isShowTitleBar == true) {
			if (titleBarBean.titleTxt != null) {
				title.setText(titleBarBean.titleTxt);
			}

			// The return button is only made visible when a listener is given; otherwise it keeps
			// the visibility from the layout.
			if (titleBarBean.returnBtnListener != null) {
				returnBtn.setVisibility(View.VISIBLE);
				returnBtn.setOnClickListener(titleBarBean.returnBtnListener);
			}

			// The right button shows only with text; text with no listener shows a button without
			// a click handler.
			if (titleBarBean.rightBtnTxt != null) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(titleBarBean.rightBtnTxt);
				if (titleBarBean.rightBtnListener != null) {
					rightBtn.setOnClickListener(titleBarBean.rightBtnListener);
				}
			}
		} else if (titleBarBean != null) {
			frameHead.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hook called from setContentView, after the title views are looked up and before the subclass
	 * continues its onCreate.
	 */
	protected TitleBarWraper initTitle() {
		return null;
	}
}
