// Stand-in for the maker's ad-exchange (ADX) client SDK: its count-down timer, Android's.
package com.liquid.adx.sdk.utils;

import android.os.CountDownTimer;

public abstract class CountDownTimerUtils extends CountDownTimer {

    public CountDownTimerUtils(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
