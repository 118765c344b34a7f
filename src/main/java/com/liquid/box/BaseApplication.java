package com.liquid.box;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * The app's Application: holds the app context for the code that has none at hand, and the video
 * cache proxy that the quiz player streams its music through.
 */
public class BaseApplication extends Application {

    private static Context context;
    private static HttpProxyCacheServer proxy;

    /** 1 while a reward video is being watched, 0 otherwise. */
    public static int is_watch_video = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The context handed to outside SDKs; the same application context. */
    public static Context getHostContext() {
        return context;
    }

    public static synchronized HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context);
        }
        return proxy;
    }
}
