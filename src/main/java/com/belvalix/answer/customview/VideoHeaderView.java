/*
 * Inflates the answer screen's header, exposes its child views as public fields for callers to
 * fill, and sizes the video player and the view behind it to a 16:9 box as wide as the screen
 * minus 27 dp per side.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liquid.box.R;
import com.belvalix.answer.player.AnswerVideoPlayer;

public class VideoHeaderView extends LinearLayout {

    /**
     * 当前宝箱等级，质量显示，视频，字母拼音，提现
     */
    public TextView levelText;     //当前宝箱等级
    public TextView totalMusicText;     //质量展示
    public LinearLayout progressLayout;     //进度条视频集合
    public TextView guessTipsText;     //字母拼音
    private ProgressBar progressBar;        //红包进度
    private LinearLayout guideLayout;       //提现按钮view
    private ImageView withdrawIcon;     //提现按钮
    public AnswerVideoPlayer videoPlayer;    //小视频
    public TextView progressText;
    public TextView progressAllText;
    private ImageView redCgIcon;        //质量展示红包


    public VideoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before initViews, which uses it for the window service and resources.
        this.context = context;
        initViews();

    }
    private Context context;

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.answer_header_video, this);
        levelText = findViewById(R.id.tv_music_level);
        totalMusicText = findViewById(R.id.tv_total_music);
        progressLayout = findViewById(R.id.layout_progress_answer);
        guessTipsText = findViewById(R.id.tv_guess_tips);
        progressBar = findViewById(R.id.progress_bar_cg);
        guideLayout = findViewById(R.id.layout_guide_red);
        withdrawIcon = findViewById(R.id.iv_tixian_icon);
        progressText = findViewById(R.id.tv_progress);
        progressAllText = findViewById(R.id.tv_progress_all);
        videoPlayer = findViewById(R.id.small_video);
        redCgIcon = findViewById(R.id.red_cg_icon);

        View view = findViewById(R.id.hide_bg);

        //设置带黑边的视频
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Uses the full display width, not this view's own width.
        int width = dm.widthPixels;

        int sideMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, context.getResources().getDisplayMetrics());

        // Height is the 16:9 height of the width between the margins, minus one pixel; e.g. width
        // 1080 at density 3 gives margins of 81 px and (1080 - 162) * 9 / 16 - 1 = 515.
        int h = (width - 2 * sideMarginPx) * 9 / 16 - 1;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);

        // RelativeLayout params assume both views sit in a RelativeLayout; one params object is
        // shared, so both get the same full width and height.
        videoPlayer.setLayoutParams(lp);
        view.setLayoutParams(lp);
    }
}
