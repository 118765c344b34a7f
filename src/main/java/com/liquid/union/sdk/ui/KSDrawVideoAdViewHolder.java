/*
 * Holds the views of one inflated draw-video ad item, found by id once so that binding code can
 * set the title, description, action text and video duration without repeating the lookups.
 */
package com.liquid.union.sdk.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liquid.union.sdk.R;

/**
 * Views of the self-rendered Kuaishou draw-video layout (listitem_ks_ad_draw_video).
 */
public class KSDrawVideoAdViewHolder {
    public FrameLayout video_layout;
    public RelativeLayout adInfoContainer;
    public LinearLayout layoutTitle;
    public TextView ad_title;
    public TextView tv_ad_desc;
    public LinearLayout layoutAction;
    public TextView ad_action;
    public TextView ad_video_time;

    /**
     * Each field is looked up by id under the given view, so view must be the item's root; an id
     * absent from that tree leaves its field null.
     */
    public KSDrawVideoAdViewHolder(View view) {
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
