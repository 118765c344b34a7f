/*
 * Service whose onCreate logs under the "MonitorFileListener" tag and then runs setup; onBind
 * returns null, so binding clients get no interface.
 */
package com.belvalix.answer.home;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import ad.waterfall.Logger;

public class ScreenRecorderService extends Service {

   @Override
   public void onCreate() {
      super.onCreate();
      Logger.d("MonitorFileListener", "onCreate");
      setup();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Nullable
   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   private void setup() {

   }
}
