/*
 * Builds and posts the ongoing notification with id 1 from a custom RemoteViews layout, and keeps
 * its manager and builder both here and in NotificationHelper so later calls can change it.
 * showResidentNotification must run first; updateResidentNotification and updateClickIntent
 * rebuild from the stored builder, repost under the same id, and do nothing while it is unset.
 */
package ad.waterfall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.belvalix.answer.home.HomeActivity;

/**
 * 驻留通知栏
 */

public class ResidentNotification {

    private static NotificationManager manager;
    private static Notification.Builder builder;

    /**
     * Counts updates since the last full rebuild; updateResidentNotification rebuilds the
     * notification from scratch when it reaches 100.
     */
    private static int refreshCount = 0;

    /**
     * 显示通知栏
     *
     * @param context
     */
    public static Notification showResidentNotification(Context context, String desc, String btnText) {

        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A new builder is made on each call, so anything set by earlier updates is dropped.
        builder = new Notification.Builder(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的id
            String id = "1";
            // 用户可以看到的通知渠道的名字.
            CharSequence name = "清理快捷工具";
            // 重要性
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Channel "1" is created without sound; Android keeps a channel's sound and importance
            // once it exists, so changing them here has no effect where the channel was already
            // created.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setSound(null, null);
            manager.createNotificationChannel(mChannel);
            builder.setChannelId(id);
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.music_notification_layout);
        // 指定事件发生后启动的组件
        Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.putExtra("action", "start_home");
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1 is shared with updateClickIntent, and FLAG_UPDATE_CURRENT lets a later
        // matching PendingIntent replace these extras; FLAG_IMMUTABLE is required from Android 12
        // on.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //RemoteViews结合PendingIntent，使RemoteViews的某个控件执行另外一个Intent
        contentView.setOnClickPendingIntent(R.id.lay_home, contentIntent);
        // The torch icon sends the action_open_lighting broadcast limited to this package, under
        // request code 2 so it stays separate from the home PendingIntent.
        contentView.setOnClickPendingIntent(R.id.img_lighting, PendingIntent.getBroadcast(context, 2,
                new Intent("action_open_lighting").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));

        contentView.setTextViewText(R.id.tv_desc, Html.fromHtml(desc));
        contentView.setTextViewText(R.id.tv_btn, btnText);

        builder.setContent(contentView);

        // 小图标
        builder.setSmallIcon(R.drawable.logos);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSound(null, null);
        } else {
            builder.setSound(null);
        }

        Notification notification = builder.build();
        // 设置notification常驻显示
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        manager.notify(1, notification);
        NotificationHelper.manager = manager;
        NotificationHelper.builder = builder;
        return notification;
    }

    /**
     * 刷新通知
     */
    public static void updateResidentNotification(String desc, String btnText) {
        // Example: the 100th call raises refreshCount from 99 to 100 and posts the new text, then
        // the check below rebuilds the notification with barMsg as both description and button
        // text and resets the count to 0.
        if (manager != null && builder != null && refreshCount < 100) {
            refreshCount++;
            Logger.d("notification_resident_now_garbage", "update");
            Notification notification = builder.build();
            RemoteViews contentView = notification.contentView;

            contentView.setTextViewText(R.id.tv_desc, Html.fromHtml(desc));
            contentView.setTextViewText(R.id.tv_btn, btnText);
            manager.notify(1, builder.build());
        }
        if (refreshCount >= 100) {
            showResidentNotification(BaseApplication.getContext(), UserInfo.getInstance().barMsg, UserInfo.getInstance().barMsg);
            refreshCount = 0;
        }
    }

    /**
     * 更改通知点击 Intent
     *
     * @param context
     * @param isHome
     */
    public static void updateClickIntent(Context context, boolean isHome) {
        if (context != null && manager != null && builder != null) {
            Logger.d("notification_resident_now_garbage", "update");
            Notification notification = builder.build();
            RemoteViews contentView = notification.contentView;
            PendingIntent pendingIntent = null;
            Intent intent = new Intent(context, HomeActivity.class);
            if (isHome) {
                intent.putExtra("action", "start_home");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                // With isHome false the click target is an Intent with no component or action,
                // replacing the HomeActivity target set earlier.
                intent = new Intent();
            }
            pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            contentView.setOnClickPendingIntent(R.id.lay_home, pendingIntent);
            manager.notify(1, builder.build());
        }
    }
}
