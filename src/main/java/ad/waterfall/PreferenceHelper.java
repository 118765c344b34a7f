/*
 * Process-wide singleton over the app's SharedPreferences file, which is named after the package.
 * The instance is created with the Context of the first getInstance call; contexts passed later
 * are ignored.
 */
package ad.waterfall;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static SharedPreferences prefs;
    private static PreferenceHelper INSTANCE = null;

    public static synchronized PreferenceHelper getInstance(Context ctx) {
        if(INSTANCE == null) {
            INSTANCE = new PreferenceHelper(ctx);
        }
        return INSTANCE;
    }

    private PreferenceHelper(Context ctx) {
        prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }
    public void putString2(final String key, final String value) {
        synchronized (prefs) {
            // commit writes synchronously, so the value is stored by the time the call returns.
            prefs.edit().putString(key, value).commit();
        }
    }
    public String getString(final String key) {
        synchronized (prefs) {
            // A missing key reads as "".
            return prefs.getString(key, "");
        }
    }
    }
