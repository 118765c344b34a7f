/*
 * Waits until the config's user agreement URL points at the test server, then taps the agreement
 * entry in PersonalSettingsActivity. It checks that the started intent carries that URL in its
 * "url" extra, builds X5WebViewActivity from the intent and reads the URL last loaded by the
 * system web view that the X5 view wraps. A back press must then finish the page.
 */
package com.liquid.box.x5Webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.belvalix.answer.Looping;
import com.belvalix.answer.home.me.setting.PersonalSettingsActivity;
import com.liquid.box.R;
import com.liquid.box.TestBaseApplication;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ad.waterfall.AppConfig;

/** The settings page opens the user agreement from the config in the app's web view page. */
@RunWith(RobolectricTestRunner.class)
public class X5WebViewActivityTest {
    @Test
    public void settingsOpensAgreementInWebView() throws Exception {
        // The URL comes from the config reply, so it is polled until it starts with the test
        // server's address.
        assertTrue(Looping.until(() -> AppConfig.userAgreementUrl.startsWith(TestBaseApplication.server.url())));
        PersonalSettingsActivity settings = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_settings_agreement).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppConfig.userAgreementUrl, intent.getStringExtra("url"));

        X5WebViewActivity page = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup().get();
        // The first child of the content view is the page's layout root.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The X5 WebView is the layout root's second child.
        WebView x5 = (WebView) root.getChildAt(1);
        // without the X5 core the page loads in the system web view inside
        assertEquals(AppConfig.userAgreementUrl, shadowOf((android.webkit.WebView) x5.getView()).getLastLoadedUrl());
        page.onBackPressed();
        // Back on this page leads to the activity finishing.
        assertTrue(page.isFinishing());
    }
}
