// Stand-in for the NewbieGuide library (com.app.hubert.guide, JitPack only): a guide overlay laid
// over an activity, shown once per label unless asked to show always.
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
