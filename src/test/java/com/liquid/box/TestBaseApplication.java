package com.liquid.box;

import android.animation.ValueAnimator;

import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * Robolectric's stand-in for the manifest's Application in tests: before the app starts, it points
 * the app at a backend stand-in on 127.0.0.1 (the app.backend setting). One server serves all the
 * tests of a sandbox, as the app's singletons (UserInfo, AppConfig...) live on between them too.
 */
public class TestBaseApplication extends BaseApplication {
    /**
     * Static, so the one server outlives the Application that Robolectric creates for each test.
     */
    public static BackendServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                // Port 0 takes any free port; url() reports the one chosen.
                server = BackendServer.start(0);
            }
            // Robolectric sets its clock back for each test: taps start unthrottled, as in a new run of the app.
            com.belvalix.answer.Player.clearTapThrottle();
        } catch (Exception e) {
            // onCreate cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
        // Set before super.onCreate(), so the app reads the backend setting when it starts.
        System.setProperty("app.backend", server.url());
        // Animations end at once, as on a device with animations off: Robolectric runs frames
        // with its clock, so an endless one (the quiz's barrage of withdrawals) never lets the looper idle.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        super.onCreate();
        // The quiz header's barrage (on by default) runs without end once any account has withdrawn,
        // and Robolectric's idle() never gets past its animations: tests start with it switched off.
        ad.waterfall.PrefsHelper.putBoolean("file_user_data", "key_barrage_status", false);
    }
}
