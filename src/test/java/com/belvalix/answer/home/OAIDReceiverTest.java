package com.belvalix.answer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belvalix.answer.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ad.waterfall.AppConfig;
import ad.waterfall.PrefsHelper;

/** The "get_oaid" broadcast marks the OAID as got, reports it and counts it. */
@RunWith(RobolectricTestRunner.class)
public class OAIDReceiverTest {
    @Test
    public void getOaidBroadcastMarksReportsAndCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The count is read first; 1 is the default when the key is absent.
        int count = PrefsHelper.getInt("file_answer_data", "key_get_oaid", 1);
        // setPackage limits the broadcast to this app's receivers. The time 1234 is looked for in
        // the cache below.
        app.sendBroadcast(new Intent("get_oaid").setPackage(app.getPackageName()).putExtra("get_time", 1234L));
        // Delivers the broadcast on the main looper.
        Looping.idle(0);
        assertEquals(1, AppConfig.isGetOaid);
        assertEquals(count + 1, PrefsHelper.getInt("file_answer_data", "key_get_oaid", 1));
        // before the first entry home the report waits in the tracker cache
        assertTrue(Looping.until(() -> PrefsHelper.getString("file_user_data", "key_tracker_cache", "").matches("(?s).*u_get_oaid.*1234.*")));
    }
}
