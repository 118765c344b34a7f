package com.belvalix.answer.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.answer.customview.BottomNavigationView;
import com.belvalix.answer.utils.ConfigHelper;
import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ad.waterfall.AppConfig;
import ad.waterfall.AppInitializer2;
import ad.waterfall.TabHelper;
import ad.waterfall.UserInfo;

/**
 * The launcher: hosts the tab fragments that TabHelper names under the bottom navigation, shows
 * one at a time and tells each whether it is visible (the tabs load only when they are), switches
 * tab on MessageEvent(2, key), and rebuilds the tabs when the config moves the app out of (or
 * into) review mode.
 */
public class HomeActivity extends AppBoxBaseActivity {

    /** Risk-control token sent with login and withdraw requests. */
    public static String black_box = "";
    /** Set once the ad SDK has been started, so that account updates are passed on to it. */
    public static boolean isAdInit = false;

    private BottomNavigationView navigationView;
    /**
     * -1 means no tab is shown. No tab is tagged "tab-1", so no old fragment is hidden on the
     * first show.
     */
    private int currentIndex = -1;
    /**
     * This is the status the tabs were built for. A loaded config with another status rebuilds
     * them.
     */
    private int tabStatus;

    public static void startMainActivity(Context context, String action) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("action", action);
        // NEW_TASK allows starting from a non-activity context. SINGLE_TOP reuses the instance
        // when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        navigationView = findViewById(R.id.home_navigation);
        initTabs();
        // This is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        ConfigHelper.setListener(new ConfigHelper.ConfigListener() {
            @Override
            public void onLoaded(ConfigHelper.ConfigEntity configEntity) {
                // The listener runs before ConfigHelper applies the new status.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The status is read only after the post, once ConfigHelper has applied
                        // it. A finishing activity is not rebuilt.
                        if (!isFinishing() && tabStatus != AppConfig.status) {
                            rebuildTabs();
                        }
                    }
                });
            }

            @Override
            public void onFailed(Exception exception) {
            }
        });
    }

    private void initTabs() {
        tabStatus = AppConfig.status;
        // After a rebuild or a restore, tab 0 must not match the last shown index.
        currentIndex = -1;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Tab fragments restored with the activity are hidden, so only the one showTab picks is
        // visible.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith("tab")) {
                fragment.setUserVisibleHint(false);
                transaction.hide(fragment);
            }
        }
        // The hides are done now, before showTab starts its own transaction.
        transaction.commitNowAllowingStateLoss();
        navigationView.setOnItemClickListener(new BottomNavigationView.OnItemClickListener() {
            @Override
            public void onClick(int position, BottomNavigationView.TabItem tab) {
                showTab(position);
            }
        });
        showTab(0);
    }

    private void rebuildTabs() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            // Every fragment is removed, not only the tab ones.
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();
        ViewGroup parent = (ViewGroup) navigationView.getParent();
        int index = parent.indexOfChild(navigationView);
        ViewGroup.LayoutParams params = navigationView.getLayoutParams();
        // The bar is replaced in the same slot with the same id and layout params, so it is
        // rebuilt for the new status.
        parent.removeView(navigationView);
        navigationView = new BottomNavigationView(this);
        navigationView.setId(R.id.home_navigation);
        parent.addView(navigationView, index, params);
        initTabs();
    }

    /**
     * Shows the tab at position, creating its fragment the first time. Like the navigation bar,
     * it keeps a logged-out user on the first tab outside review mode.
     */
    private void showTab(int position) {
        // Nothing happens for the current tab, an index past the bar's items, or a logged-out user
        // leaving the first tab while status is 0.
        if (position == currentIndex || position >= navigationView.getChildCount()
                || (position != 0 && !UserInfo.getInstance().isLoggedIn() && AppConfig.status == 0)) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment old = fm.findFragmentByTag("tab" + currentIndex);
        if (old != null) {
            old.setUserVisibleHint(false);
            transaction.hide(old);
        }
        Fragment fragment = fm.findFragmentByTag("tab" + position);
        if (fragment == null) {
            // The server tab list is used when it is not empty, otherwise TabHelper's default
            // tabs.
            String className = AppInitializer2.tabItems.isEmpty()
                    ? TabHelper.getTabClassName(position, null)
                    : TabHelper.getTabClassNameFromList(AppInitializer2.tabItems, position, null);
            fragment = fm.getFragmentFactory().instantiate(getClassLoader(), className);
            transaction.add(R.id.home_container, fragment, "tab" + position);
        } else {
            transaction.show(fragment);
        }
        currentIndex = position;
        transaction.commitNowAllowingStateLoss();
        // The visible hint is set after the commit, once the fragment is added or shown.
        fragment.setUserVisibleHint(true);
    }

    /** Switches to the "my" tab, where the balance is withdrawn. */
    public void setCurrentItem() {
        selectTab("key_my_page");
    }

    private void selectTab(String key) {
        int index = navigationView.findTabIndex(key);
        navigationView.selectTab(index);
        showTab(index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Code 2 carries a tab key in msg.
        if (event.code == 2) {
            selectTab(event.msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
