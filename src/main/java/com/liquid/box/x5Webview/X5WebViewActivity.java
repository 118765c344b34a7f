/*
 * startWebViewActivity builds the intent, lets the caller add to it, and starts this activity.
 * onCreate then builds the whole layout in code, a title TextView above a WebView that fills the
 * rest of the screen, and loads the url if one was given. The back key first steps through the
 * page's history and only leaves the activity when there is none. The WebView is destroyed
 * together with the activity.
 */
package com.liquid.box.x5Webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liquid.box.base.AppBoxBaseActivity;
import com.tencent.smtt.sdk.WebView;

import ad.waterfall.SafeWebViewClient;

/**
 * Shows one web page (extra "url") under a title bar (extra "title"; black text when
 * "key_title_color_black" is set). Callers add their extras through IntentCallback.
 */
public class X5WebViewActivity extends AppBoxBaseActivity {

    public interface IntentCallback {
        void onCreateIntent(Intent intent);
    }

    private WebView webView;

    public static void startWebViewActivity(Context context, String url, IntentCallback callback) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("url", url);
        // The callback may be null, in which case the intent carries only the url.
        if (callback != null) {
            callback.onCreateIntent(intent);
        }
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A missing extra gives false, so the default title is white text on dark gray.
        boolean blackTitle = getIntent().getBooleanExtra("key_title_color_black", false);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextColor(blackTitle ? Color.BLACK : Color.WHITE);
        title.setBackgroundColor(blackTitle ? Color.WHITE : Color.DKGRAY);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SafeWebViewClient());
        // A height of 0 with weight 1 makes the WebView take all the height left below the title.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        String url = getIntent().getStringExtra("url");
        // Without a url the WebView stays blank, but the title bar still shows.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigates inside the page history first, for example going from a clicked link back
        // to the first page, before the activity closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before super.onDestroy tears down the activity.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public String getPageId() {
        // This fixed id overrides the class-name default, so every web page reports under one page
        // id.
        return "p_webview";
    }
}
