/*
 * Acts only on the "get_oaid" action. It sets AppConfig.isGetOaid to 1 and reports a "u_get_oaid"
 * event with the sender's time and a persisted count of these broadcasts.
 */
package com.belvalix.answer.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ad.waterfall.AppConfig;
import ad.waterfall.EventReporter;
import ad.waterfall.PrefsHelper;

import java.util.HashMap;
import java.util.Objects;

public class OAIDReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      if (Objects.equals(intent.getAction(), "get_oaid")) {
         AppConfig.isGetOaid = 1;
         // A broadcast without the time extra reports "-1".
         long time = intent.getLongExtra("get_time", -1);
         HashMap<String, String> params = new HashMap<>();
         params.put("get_oaid_time", time + "");
         // The count defaults to 1 and is raised after reporting, so the third broadcast reports
         // 3.
         int count = PrefsHelper.getInt("file_answer_data", "key_get_oaid", 1);
         params.put("get_count", count + "");
         EventReporter.reportEvent("u_get_oaid", params);
         PrefsHelper.putInt("file_answer_data", "key_get_oaid", count + 1);
      }
   }
}
