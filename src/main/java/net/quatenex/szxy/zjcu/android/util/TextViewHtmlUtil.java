/*
 * Shows text as HTML in a TextView. img tags become emoticon drawables, looked up through
 * ImagesResource and drawn at the given width and height.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import net.quatenex.szxy.zjcu.android.resourse.ImagesResource;
import net.quatenex.szxy.zjcu.android.resourse.ImgGetter4Bq;

/**
 * 显示带表情标签（&lt;img src='NN'&gt;）的文字
 */
public abstract class TextViewHtmlUtil {

	/**
	 * 表情按width x height显示
	 */
	public static void setTextByBqImg(Context context, TextView textView, String text, int width, int height) {
		if (text == null) {
			// A null text clears the view instead of being passed to Html.fromHtml.
			textView.setText("");
			return;
		}
		textView.setText(Html.fromHtml(text, new ImgGetter4Bq(context, ImagesResource.getWeiXinToolImages2ResidMap(),
				width, height), null));
	}
}
