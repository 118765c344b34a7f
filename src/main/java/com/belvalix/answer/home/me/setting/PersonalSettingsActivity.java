/*
 * Sets up activity_personal_settings with click handlers only. Back finishes the page, and
 * openPageOnClick ties three rows to X5WebViewActivity, each on an address read from AppConfig.
 * The logout row logs out through UserInfo, shows a toast and closes the page.
 */
package com.belvalix.answer.home.me.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;
import com.liquid.box.x5Webview.X5WebViewActivity;

import ad.waterfall.AppConfig;
import ad.waterfall.UserInfo;

/**
 * The settings page of the "me" tab: the user agreement, the privacy policy and the account
 * cancellation page (web pages whose addresses AppConfig holds), and logging out.
 */
public class PersonalSettingsActivity extends AppBoxBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_settings);
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each address is read here in onCreate and captured by its listener, so AppConfig values
        // set after the page opens are used only when the page is opened again.
        openPageOnClick(R.id.tv_settings_agreement, AppConfig.userAgreementUrl);
        openPageOnClick(R.id.tv_settings_privacy, AppConfig.userPrivacyUrl);
        openPageOnClick(R.id.tv_settings_cancel_account, AppConfig.userCancelUrl);
        findViewById(R.id.tv_settings_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out first, then shows the toast and finishes, all within the click on the
                // main thread.
                UserInfo.getInstance().logout(true);
                Toast.makeText(PersonalSettingsActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * url is final so the anonymous listener can capture it; the third argument of
     * startWebViewActivity is passed as null.
     */
    private void openPageOnClick(int viewId, final String url) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                X5WebViewActivity.startWebViewActivity(PersonalSettingsActivity.this, url, null);
            }
        });
    }

    @Override
    public String getPageId() {
        return "p_personal_settings";
    }

    @Override
    public void initImmersionBar() {
        // Colours the status bar with the settings title colour, and fitsSystemWindows keeps the
        // content below the bar.
        ImmersionBar.with(this).statusBarColor(R.color.setting_title_bg).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }
}
