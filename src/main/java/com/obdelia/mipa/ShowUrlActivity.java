/*
 * Shows a web page named by the "url" intent extra, with the "header" extra as the title when it
 * is not empty. JavaScript is enabled, and a progress bar stays visible until the page finishes
 * loading. Back first steps through the WebView history and closes the screen only when no history
 * is left. The WebView is destroyed when the activity's window detaches.
 */
package com.obdelia.mipa;

import obdelia.com.mipa.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obdelia.mipa.constants.AboutUsConstants;
import com.common.utils.LogUtils;
import com.common.utils.StringUtils;
import com.google.android.gms.ads.AdView;

public class ShowUrlActivity extends DBFragmentActivity implements AboutUsConstants {
    public static final String TAG = ShowUrlActivity.class.getSimpleName();
    private WebView webView;
    private String url;
    private String header;
    private ProgressBar progressBar;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the framework action bar before setContentView, so the theme must provide one or
        // this line fails.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_show_url);

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            header = intent.getStringExtra("header");
            LogUtils.debug(TAG, "===========>url=" + url);
        }

        if (!StringUtils.isEmpty(header)) {
            this.setTitle(header);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps followed links inside this WebView instead of handing
        // them to a browser. The override only hides the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

        });
        webView.loadUrl(url);

        createQuitDialog();

    }

    @Override
    public void onDetachedFromWindow() {
        // The WebView is freed once the window goes away. The null check covers a detach that
        // happens before the view was looked up.
        super.onDetachedFromWindow();
        if (webView != null) {
            webView.destroy();
        }
    }

    private void createQuitDialog() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button closes the screen directly, without walking the web history.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the base handler never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
