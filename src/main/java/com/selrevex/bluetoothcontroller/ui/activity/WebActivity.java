/*
 * Screen that loads one URL under a title bar. Callers build its Intent with newIntent, which
 * stores url and title under the extra keys that initData reads back. The title bar's back arrow
 * and the system back key take the same path: they step back through the page history and close
 * the screen only when no history is left.
 */
package com.selrevex.bluetoothcontroller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;

/**
 * Shows a web page (instructions, privacy agreement) under a title bar with a back arrow.
 */
public class WebActivity extends BaseAutoLayoutCommonActivity {

    /**
     * These keys tie newIntent to initData. An Intent built without them yields a null url and
     * title.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private CommonTitleView titleView;
    private WebView webView;

    public static Intent newIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web;
    }

    @Override
    protected void findViews() {
        titleView = (CommonTitleView) getView(R.id.id_title);
        webView = (WebView) getView(R.id.web_view);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleView.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // JavaScript is on, so the loaded page's scripts run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                // The arrow routes through onBackPressed, so it also steps back through the page
                // history before closing the screen.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // For example, after following two links, the first two back presses return through those
        // pages and the third closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
