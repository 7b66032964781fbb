/*
 * Shows one education news item, using the EduNews passed in the "eduNews" intent extra for its
 * id, title, modify time and source. The body is loaded into a WebView from a column-detail URL
 * built from the logged-in user's site address. A progress bar follows the page load and hides
 * shortly after it completes. Links tapped inside the page stay in the same WebView when they are
 * network URLs and are ignored otherwise; the other WebViewClient callbacks only log.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.zjcu.android.entity.EduNews;
import net.quatenex.szxy.zjcu.android.util.DateUtils;

public class NewsContentActivity extends TitleBaseActivity {
    @InjectView(R.id.contentTitle)
    private TextView contentTitle;
    @InjectView(R.id.timeContent)
    private TextView timeContent;
    @InjectView(R.id.contentwebView)
    private WebView contentwebView;
    @InjectView(R.id.punishContent)
    private TextView punishContent;
    @InjectView(R.id.contproBarWeb)
    private ProgressBar contproBarWeb;

    /**
     * Created on the UI thread and used to delay hiding the progress bar.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_content);
        initWidgets();
    }

    private void initWidgets() {
        // The caller must put a Serializable EduNews under "eduNews"; its id is appended to the
        // detail URL.
        EduNews eduNews = (EduNews) getIntent().getSerializableExtra("eduNews");

        // For example, id 42 gives the site's etoh URL followed by
        // "/column/getColumnDetailV3.htm?id=42".
        final String contentUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/column/getColumnDetailV3.htm?id=" + eduNews.getId();

        contentwebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A new load can start after an earlier 100% hid the bar, so any progress update
                // makes it visible again.
                if (contproBarWeb.getVisibility() != View.VISIBLE) {
                    contproBarWeb.setVisibility(View.VISIBLE);
                }
                contproBarWeb.setProgress(newProgress);
                // 当newProgress为100的时候再隐藏
                if (newProgress == 100) {
                    // Hides the bar 200 ms after progress reaches 100 rather than at once, so the
                    // completed bar stays visible briefly.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contproBarWeb.setVisibility(View.GONE);
                        }
                    }, 200);

                }

            }
        });
        contentwebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Log tags join a label with the activity's toString, so messages from different
                // instances can be told apart.
                Log.d("onPageStarted" + NewsContentActivity.this, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Log.d("UpdateVisitedHistory" + NewsContentActivity.this, url);
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d("onLoadResource" + NewsContentActivity.this, url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("onPageFinished" + NewsContentActivity.this, url);
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d("TAGReceivedError" + NewsContentActivity.this, errorCode + description + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("TAGoverride" + NewsContentActivity.this, url);
                // Because this method always returns true, the WebView never navigates by itself.
                // Network (http or https) URLs are loaded here explicitly, and anything else, such
                // as a mailto: link, is dropped.
                if (url != null) {
                    if (URLUtil.isNetworkUrl(url)) {
                        Log.d("TAGoverride" + NewsContentActivity.this, url);
                        contentwebView.loadUrl(url);
                    }

                }

                return true;
            }
        });
        // Registers the WebView to show a context menu on long press.
        registerForContextMenu(contentwebView);
        contentwebView.loadUrl(contentUrl);
        contentTitle.setText(eduNews.getTitle());
        // The modify time is shown as formatted by DateUtils.date2StringByDay.
        timeContent.setText(DateUtils.date2StringByDay(eduNews.getModifyTime()));
        punishContent.setText(eduNews.getSource());
    }

}
