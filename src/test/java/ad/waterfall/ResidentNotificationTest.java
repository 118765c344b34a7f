/*
 * Drives the resident notification end to end. With notifications reported off, a camera with a
 * flash, and home started with statusBarFlag set and a logged-in user, an account refresh posts
 * notification 1. Its remote view is inflated so its buttons can be tapped: the lightning button
 * switches torch 0 on and redraws the icon, then off again. The home button asks to start home,
 * and the start-home broadcast then opens HomeActivity.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalix.answer.Looping;
import com.belvalix.answer.home.HomeActivity;
import com.liquid.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** An account refresh shows the resident notification; its buttons toggle the torch and open home. */
@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationTest {
    @Test
    public void refreshShowsNotificationWhoseButtonsToggleTorchAndOpenHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        CameraManager camera = app.getSystemService(CameraManager.class);
        // Notifications are reported as disabled, yet the test still expects notification id 1 to
        // be posted.
        shadowOf(nm).setNotificationsEnabled(false);
        // Without the flash feature and a registered camera "0" there is no torch to switch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(Looping.until(() -> AppConfig.statusBarFlag == 1 && UserInfo.getInstance().isLoggedIn()));
        UserInfo.getInstance().refreshUserInfo();
        assertTrue(Looping.until(() -> shadowOf(nm).getNotification(1) != null));

        Notification notification = shadowOf(nm).getNotification(1);
        // RemoteViews.apply inflates the notification's layout into real views whose click
        // handlers can be performed.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("去答题", ((TextView) view.findViewById(R.id.tv_btn)).getText().toString());
        view.findViewById(R.id.img_lighting).performClick();
        Looping.idle(0);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // The notification is read again after the tap, because the lit icon only shows in the
        // reposted view; the first inflated view keeps its old images.
        View lit = shadowOf(nm).getNotification(1).contentView.apply(app, new FrameLayout(app));
        ImageView icon = lit.findViewById(R.id.img_lighting);
        assertEquals(R.drawable.ic_notification_lighting, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Tapping the first inflated view again still works and turns the torch off.
        view.findViewById(R.id.img_lighting).performClick();
        Looping.idle(0);
        assertFalse(shadowOf(camera).getTorchMode("0"));

        // Clears earlier starts so the next started activity is the one from this tap.
        shadowOf(app).clearNextStartedActivities();
        view.findViewById(R.id.lay_home).performClick();
        assertEquals("start_home", shadowOf(app).getNextStartedActivity().getStringExtra("action"));
        // The action_start_home broadcast is sent directly, with the package set; its receiver is
        // expected to start HomeActivity carrying that action.
        app.sendBroadcast(new Intent("action_start_home").setPackage(app.getPackageName()));
        Looping.idle(0);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("action_start_home", home.getStringExtra("action"));
    }
}
