/*
 * Sets the on-screen width of a voice message row's r1 layout from the clip length in seconds. The
 * width is picked from ten dimension resources, one per length step.
 */
package net.quatenex.szxy.zjcu.android.helper;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import net.quatenex.szxy.zjcu.android.R;

public abstract class ChatActivityHelper {
	
	/**
	 * 动态设置话音聊天内容的长度
	 */
	public static void fixVoiceLayoutWidth(Context context,
			View itemView, int second) {

		RelativeLayout self_r1 = (RelativeLayout) itemView.findViewById(R.id.r1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) self_r1.getLayoutParams();
		int resid = R.dimen.voice_length_1;
		// Lengths 0 and 1 share voice_length_1, while 10 or more, and any negative value, fall to
		// voice_length_10. For example, second = 4 selects voice_length_4.
		switch (second) {
		case 0:
		case 1:
			resid = R.dimen.voice_length_1;
			break;
		case 2:
			resid = R.dimen.voice_length_2;
			break;
		case 3:
			resid = R.dimen.voice_length_3;
			break;
		case 4:
			resid = R.dimen.voice_length_4;
			break;
		case 5:
			resid = R.dimen.voice_length_5;
			break;
		case 6:
			resid = R.dimen.voice_length_6;
			break;
		case 7:
			resid = R.dimen.voice_length_7;
			break;
		case 8:
			resid = R.dimen.voice_length_8;
			break;
		case 9:
			resid = R.dimen.voice_length_9;
			break;
		default:
			resid = R.dimen.voice_length_10;
			break;
		}
		float length = context.getResources().getDimension(resid);
		// getDimension returns pixels as a float, and the cast drops the fraction, so 120.7
		// becomes 120.
		params.width = (int) length;
		self_r1.setLayoutParams(params);
	}
}
