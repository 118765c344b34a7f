/*
 * Holds the manager and builder of the resident notification, which ResidentNotification assigns
 * when it posts it, and uses them to answer notification button actions and to cancel two other
 * notifications by their fixed ids 1001 and 1002.
 */
package ad.waterfall;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.RemoteViews;

import com.liquid.box.R;

//通知栏工具
public class NotificationHelper {

    static NotificationManager manager;
    static Notification.Builder builder;
    private static boolean lightingOn = false;
    private static int counter = 0;

    //通知栏按钮事件
    public static void handleAction(String actionType) {
        // manager and builder are the resident notification's, so every action is ignored until it
        // has been shown.
        if (manager != null && builder != null) {
            switch (actionType) {
                // This action is accepted but changes nothing.
                case "action_start_home":
                    break;
                case "action_open_lighting":
                    Notification notification = builder.build();
                    RemoteViews contentViews = notification.contentView;
                    // Only redraws the lighting icon from the current torch state; the torch
                    // itself is not switched here. Posting under id 1 replaces the resident
                    // notification.
                    if (FlashlightUtils.isTorchOn()) {
                        contentViews.setImageViewResource(R.id.img_lighting, R.drawable.ic_notification_lighting);
                    } else {
                        contentViews.setImageViewResource(R.id.img_lighting, R.drawable.ic_notification_light);
                    }
                    manager.notify(1, builder.build());
                    break;
            }
        }
    }

    //移除清理垃圾通知
    public static void cancelCleanGarbageNotification() {
        Logger.d("NotificationUtils", "removeCleanGarbageNotification---------------showCleanGarbageNotificationId");
        // Does nothing until ResidentNotification has stored a manager; the same holds for
        // cancelCleanRamNotification below.
        if (manager != null) {
            manager.cancel(1001);
        }
    }

    public static void cancelCleanRamNotification() {
        Logger.d("NotificationUtils", "removeCleanGarbageNotification---------------showCleanRamNotificationId");
        if (manager != null) {
            manager.cancel(1002);
        }
    }



}
