/*
 * Handles taps on notification actions. The lighting action toggles the flashlight and reports a
 * u_click_clean_item event. Any other non-null action opens HomeActivity with the action string,
 * collapses the notification shade and cancels the clean or quick notification. Every broadcast,
 * including one with a null action, is then passed to NotificationHelper.handleAction.
 */
package com.belvalix.answer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalix.answer.home.HomeActivity;

import ad.waterfall.EventReporter;
import ad.waterfall.FlashlightUtils;
import ad.waterfall.NotificationHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String ACTION_OPEN_LIGHTING = "action_open_lighting";

    /**
     * Toggle state for this receiver instance, corrected from the real torch state before each
     * toggle.
     */
    private boolean isLightingOn = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (Objects.equals(action, ACTION_OPEN_LIGHTING)) {
                if (FlashlightUtils.hasFlash()) {
                    // If the torch is already on, the flag is forced to true so the branch below
                    // turns it off. Example: flag false, torch on, so the flag becomes true,
                    // turnOff runs and the flag flips back to false.
                    if (FlashlightUtils.isTorchOn()){
                        //已经开启就关闭
                        isLightingOn = true;
                    }

                    if (!isLightingOn) {
                        FlashlightUtils.turnOn();
                    } else {
                        FlashlightUtils.turnOff();
                    }
                    isLightingOn = !isLightingOn;
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("type", "lighting");
                    EventReporter.reportEvent("u_click_clean_item", dataMap);
                }
            } else {
                HomeActivity.startMainActivity(context, action);
                collapseStatusBar(context);
                if (Objects.equals(action, "action_clean")) {
                    NotificationHelper.cancelCleanGarbageNotification();
                } else if (Objects.equals(action, "action_quick")) {
                    NotificationHelper.cancelCleanRamNotification();
                }
            }
        }
        NotificationHelper.handleAction(action);
    }

    public static void collapseStatusBar(Context context) {
        try {
            // "statusbar" is not a public Context constant, so collapsePanels is looked up by
            // reflection. Any failure is printed and otherwise ignored.
            Object statusBarService = context.getSystemService("statusbar");
            statusBarService.getClass().getMethod("collapsePanels").invoke(statusBarService);//收缩通知栏
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
