/*
 * Looks up, once at construction, the views of one draw-video ad item. It has the fields of
 * KSDrawVideoAdViewHolder plus an outer ad container and a thumbnail image view.
 */
package com.liquid.union.sdk.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liquid.union.sdk.R;

/**
 * Views of the self-rendered Pangle draw-video layout (listitem_tt_ad_draw_video).
 */
public class TTDrawVideoAdViewHolder {
    /**
     * The outermost container of the item, in addition to video_layout, which sits inside the same
     * layout.
     */
    public FrameLayout layout_container_ad;
    public FrameLayout video_layout;
    public ImageView img_thumb;
    public RelativeLayout adInfoContainer;
    public LinearLayout layoutTitle;
    public TextView ad_title;
    public TextView tv_ad_desc;
    public LinearLayout layoutAction;
    public TextView ad_action;
    public TextView ad_video_time;

    /**
     * findViewById searches only the tree under view, so pass the item's root; any id missing from
     * it leaves that field null.
     */
    public TTDrawVideoAdViewHolder(View view) {
        layout_container_ad = view.findViewById(R.id.layout_container_ad);
        video_layout = view.findViewById(R.id.video_layout);
        img_thumb = view.findViewById(R.id.img_thumb);
        adInfoContainer = view.findViewById(R.id.adInfoContainer);
        layoutTitle = view.findViewById(R.id.layoutTitle);
        ad_title = view.findViewById(R.id.ad_title);
        tv_ad_desc = view.findViewById(R.id.tv_ad_desc);
        layoutAction = view.findViewById(R.id.layoutAction);
        ad_action = view.findViewById(R.id.ad_action);
        ad_video_time = view.findViewById(R.id.ad_video_time);
    }
}
