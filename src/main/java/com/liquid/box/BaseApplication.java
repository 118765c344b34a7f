package com.liquid.box;

import android.app.Application;
import android.content.Context;

import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.utils.ConfigHelper;
import com.danikula.videocache.HttpProxyCacheServer;

import ad.waterfall.ActivityTracker;
import ad.waterfall.AdManager;
import ad.waterfall.AppConfig;
import ad.waterfall.AppStateHelper;
import ad.waterfall.UserInfo;

/**
 * The app's Application: holds the app context for the code that has none at hand, and the video
 * cache proxy that the quiz player streams its music through.
 */
public class BaseApplication extends Application {

    private static Context context;
    private static HttpProxyCacheServer proxy;

    /** 1 while a reward video is being watched, 0 otherwise. */
    public static int is_watch_video = 0;

    /**
     * Starts the app's work: the config (which decides review mode) and the UI config, the account
     * (a stored one logs in again, a new user as a tourist), the lottery prizes and the ad SDK.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the calls below may reach it through getContext(). It is null until
        // onCreate runs.
        context = getApplicationContext();
        // Registered before any activity can start, so the tracker sees every one.
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        ConfigHelper.loadConfig();
        AppConfig.requestConfig();
        // Runs before tryAutoLogin, so the stored account attempt follows the tourist setup.
        UserInfo.getInstance().loginAsTourist();
        UserInfo.getInstance().tryAutoLogin(0);
        AppStateHelper.loadLotteryInfo();
        AdManager.getInstance().initAdSdk();
        HomeActivity.isAdInit = true;
    }

    public static Context getContext() {
        return context;
    }

    /** The context handed to outside SDKs; the same application context. */
    public static Context getHostContext() {
        return context;
    }

    /**
     * Synchronized so that concurrent first calls build only one proxy. It needs the context, so
     * call it only after onCreate.
     */
    public static synchronized HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context);
        }
        return proxy;
    }
}
