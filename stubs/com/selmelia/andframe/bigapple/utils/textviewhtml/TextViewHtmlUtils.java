// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils.textviewhtml;

import android.text.Html;
import android.widget.TextView;

public abstract class TextViewHtmlUtils {

    /**
     * Shows simple HTML (e.g. &lt;font color=...&gt;, &amp;nbsp;) in the text view.
     */
    public static void setTextByHtml(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
    }
}
