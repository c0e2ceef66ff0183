/*
 * Shows the bundled FAQ pages from the app's assets in a WebView. setcontent loads help.html, and
 * the custom WebViewClient redirects each tapped link to a local asset file chosen by keywords in
 * the link. The back arrow and the system back key step back through WebView history until the
 * help page is showing, then close the activity.
 */
package com.bradavan.jingshuiqipz.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_commonproblems)
public class CommonProblemsActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.web_view)
    WebView webView;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;

    /**
     * Each keyword test sees the url as rewritten by the earlier tests, and returning true stops
     * the WebView from loading the original link itself.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // 将帮助页中的链接映射到本地 asset 页面
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("connect")) {
                url = "file:///android_asset/html/connect.html";
            }
            if (url.contains("clear")) {
                url = "file:///android_asset/html/clear.html";
            }
            // "change_long" is tested before "change" because it contains it; a link holding
            // change_long would otherwise be sent to change.html.
            if (url.contains("change_long")) {
                url = "file:///android_asset/html/change_long.html";
                view.loadUrl(url);
            } else {
                if (url.contains("change")) {
                    url = "file:///android_asset/html/change.html";
                }
                if (url.contains("reason")) {
                    url = "file:///android_asset/html/reason.html";
                }
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    };

    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.faq);
        ivBack.setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("file:///android_asset/html/help.html");
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public void onClick(View v) {
        // Any url containing "help" counts as the start page, so the back arrow and the back key
        // behave the same and close the screen only there.
        if (!webView.getUrl().contains("help")) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!webView.getUrl().contains("help")) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
