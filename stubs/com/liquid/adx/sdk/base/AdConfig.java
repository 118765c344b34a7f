// Stand-in for the maker's ad-exchange (ADX) client SDK: the networks' media (app) ids that the
// cached waterfall setting carries.
package com.liquid.adx.sdk.base;

import android.content.Context;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.entity.AdSetting;

import ad.waterfall.PreferenceHelper;

public class AdConfig {

    /** The media id of a network ("gdt", "tt", "ks"...) in the cached setting, or null. */
    public static String getMediaId(Context context, String source) {
        AdSetting setting = AdSetting.parse(PreferenceHelper.getInstance(context).getString(AdTool.CONFIG_PREF));
        if (setting == null || setting.getData().getAs() == null || setting.getData().getAs().getMid() == null) {
            return null;
        }
        return setting.getData().getAs().getMid().get(source);
    }
}
