package com.liquid.box;

import backend.BackendServer;

/**
 * Robolectric's stand-in for the manifest's Application in tests: before the app starts, it starts
 * a fresh backend stand-in on 127.0.0.1 and points the app at it (the app.backend setting).
 */
public class TestBaseApplication extends BaseApplication {
    public static BackendServer server;

    @Override
    public void onCreate() {
        try {
            if (server != null) {
                server.stop();
            }
            server = BackendServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("app.backend", server.url());
        super.onCreate();
    }
}
