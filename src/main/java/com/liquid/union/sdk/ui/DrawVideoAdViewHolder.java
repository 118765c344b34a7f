/*
 * Finds each view once in the constructor and keeps it in a public field, so code that fills in
 * the ad can reach the views without repeated findViewById calls. findViewById returns null for
 * any id missing from the passed view, so the view must be inflated from the matching layout.
 */
package com.liquid.union.sdk.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liquid.union.sdk.R;

/**
 * Views of the generic draw-video template (listitem_ad_draw_video): the video, the detail panel
 * and the slide-in app card.
 */
public class DrawVideoAdViewHolder {
    public FrameLayout layout_container_ad;
    public FrameLayout video_layout;
    public ImageView img_thumb;
    public LinearLayout ll_ad_detail;
    public ImageView iv_head_icon;
    public TextView user_nick_name;
    public TextView tv_desc;
    public TextView tv_video_ad_action;
    public TextView btn_video_ad_action;
    public RelativeLayout rl_ad_detail_card;
    public ImageView iv_app_icon;
    public ImageView iv_close;
    public TextView tv_app_name;
    public TextView tv_app_desc;
    public ProgressBar pb_ad;

    /**
     * Pass the root of the inflated item. Each lookup searches its whole subtree once, and the
     * fields keep the found views for the life of the holder.
     */
    public DrawVideoAdViewHolder(View view) {
        layout_container_ad = view.findViewById(R.id.layout_container_ad);
        video_layout = view.findViewById(R.id.video_layout);
        img_thumb = view.findViewById(R.id.img_thumb);
        ll_ad_detail = view.findViewById(R.id.ll_ad_detail);
        iv_head_icon = view.findViewById(R.id.iv_head_icon);
        user_nick_name = view.findViewById(R.id.user_nick_name);
        tv_desc = view.findViewById(R.id.tv_desc);
        tv_video_ad_action = view.findViewById(R.id.tv_video_ad_action);
        btn_video_ad_action = view.findViewById(R.id.btn_video_ad_action);
        rl_ad_detail_card = view.findViewById(R.id.rl_ad_detail_card);
        iv_app_icon = view.findViewById(R.id.iv_app_icon);
        iv_close = view.findViewById(R.id.iv_close);
        tv_app_name = view.findViewById(R.id.tv_app_name);
        tv_app_desc = view.findViewById(R.id.tv_app_desc);
        // Nothing here sets text, images, progress or visibility; all of that is left to the code
        // that uses the holder.
        pb_ad = view.findViewById(R.id.pb_ad);
    }
}
