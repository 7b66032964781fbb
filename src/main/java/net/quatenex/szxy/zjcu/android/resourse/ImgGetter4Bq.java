/*
 * Resolves the src of each img tag that Html.fromHtml meets to an emoticon drawable, using the
 * given key-to-id map and sizing it to the fixed width and height passed in.
 */
package net.quatenex.szxy.zjcu.android.resourse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.Map;

public class ImgGetter4Bq implements Html.ImageGetter{

	private final Context context;
	private final Map<String, Integer> bqImageMap;
	private final int width;
	private final int height;
	
	public ImgGetter4Bq(Context context, Map<String, Integer> bqImageMap, int width, int height) {
		this.context = context;
		this.bqImageMap = bqImageMap;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public Drawable getDrawable(String source) {
		// Unknown keys fall back to the first emoticon
		int ResId = bqImageMap.containsKey(source) ? bqImageMap.get(source)
				: bqImageMap.get("00");
		Drawable d = context.getResources().getDrawable(
				ResId);

		// Html image spans take their size from these bounds, so every emoticon is drawn at width
		// by height whatever the resource's own size.
		d.setBounds(0, 0, width, height);
		return d;
	}
}
