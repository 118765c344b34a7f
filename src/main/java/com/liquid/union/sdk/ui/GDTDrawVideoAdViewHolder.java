/*
 * Finds each view of that layout once in the constructor and keeps it in a public field, for code
 * that fills in the ad's title, description, action and video time. findViewById returns null for
 * any id missing from the passed view.
 */
package com.liquid.union.sdk.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liquid.union.sdk.R;

/**
 * Views of the self-rendered GDT draw-video layout (listitem_gdt_ad_draw_video).
 */
public class GDTDrawVideoAdViewHolder {
    public FrameLayout layout_container_ad;
    public FrameLayout video_layout;
    public RelativeLayout adInfoContainer;
    public LinearLayout layoutTitle;
    public TextView ad_title;
    public TextView tv_ad_desc;
    public LinearLayout layoutAction;
    public TextView ad_action;
    public TextView ad_video_time;

    /**
     * Pass the root inflated from the matching layout; the holder does no inflating or binding of
     * its own.
     */
    public GDTDrawVideoAdViewHolder(View view) {
        layout_container_ad = view.findViewById(R.id.layout_container_ad);
        video_layout = view.findViewById(R.id.video_layout);
        adInfoContainer = view.findViewById(R.id.adInfoContainer);
        layoutTitle = view.findViewById(R.id.layoutTitle);
        ad_title = view.findViewById(R.id.ad_title);
        tv_ad_desc = view.findViewById(R.id.tv_ad_desc);
        layoutAction = view.findViewById(R.id.layoutAction);
        ad_action = view.findViewById(R.id.ad_action);
        ad_video_time = view.findViewById(R.id.ad_video_time);
    }
}
