/*
 * Shows, one at a time, the detail entries of the review group whose id matches the intent's
 * "type" extra: each entry's title, its position and the titles of its right answers. The position
 * is kept in PrefsHelper under "tab1_" + type, so reopening the same group resumes where the user
 * left it. The next button advances and saves it. The like button adds the shown entry to
 * LikeDataTab1Store or removes it, saves the store and posts a code-1 ReviewMessageEvent so the
 * like lists reload. shownEntry and currentTitle, set by showCurrentEntry, are what saveLikeState
 * builds its key from.
 */
package com.belvalix.answer.home.review;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appbox.retrofithttp.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;
import com.liquid.box.message.ReviewMessageEvent;
import com.belvalix.answer.home.review.entry.Data1Entry;

import ad.waterfall.LikeDataTab1Store;
import ad.waterfall.SpUtils;
import org.greenrobot.eventbus.EventBus;
import com.liquid.box.BaseApplication;
import ad.waterfall.Logger;
import ad.waterfall.PrefsHelper;
import com.gyf.immersionbar.ImmersionBar;
import ad.waterfall.ToastUtils2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReviewTab1Activity extends AppBoxBaseActivity {
    /**
     * Replaced in onCreate by the intent extra, which both picks the group and names the saved
     * position key.
     */
    private String type = "cj";
    private int currentIndex = 0;
    /**
     * Whether the shown entry is in the store; set by showCurrentEntry and flipped by the like
     * button.
     */
    private boolean isLiked = false;
    private ImageButton likeButton;
    private TextView numText;
    private TextView detailText;
    private TextView titleText;
    /**
     * Starts empty and is replaced by the matching group's details in loadEntries; if no group
     * matches it stays empty, and showCurrentEntry treats the group as finished.
     */
    private List<Data1Entry.DetailEntry> entries;
    private Data1Entry.DetailEntry shownEntry;
    private String currentTitle = "";
    private String spareText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_tab1_activity);
        type = getIntent().getStringExtra("type");
        Logger.log("ReviewTab2Activity", type);
        entries = new ArrayList<>();
        // Restores the saved position for this type, or 0 when none was saved.
        currentIndex = PrefsHelper.getInt("file_review_data", "tab1_" + type, 0);
        initViews();
        // Loads the entries and shows the current one; it needs the views found in initViews, so
        // the two calls must stay in this order.
        loadEntries();
    }

    private void initViews() {
        // 返回
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 下一条
        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Past the last entry, showCurrentEntry shows only the finished toast, and the
                // screen keeps showing the last entry.
                currentIndex++;
                PrefsHelper.putInt("file_review_data", "tab1_" + type, currentIndex);
                showCurrentEntry();
            }
        });

        numText = (TextView) findViewById(R.id.tv_num);
        detailText = (TextView) findViewById(R.id.tv_detail);

        titleText = (TextView) findViewById(R.id.tv_title);
        likeButton = (ImageButton) findViewById(R.id.btn_like);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon and toast are chosen from the state before the flip below.
                if (isLiked) {
                    likeButton.setImageResource(R.drawable.review_no_like);
                    ToastUtils2.showToast(BaseApplication.getContext(), "取消收藏成功", Toast.LENGTH_SHORT);
                } else {
                    likeButton.setImageResource(R.drawable.review_like);
                    ToastUtils2.showToast(BaseApplication.getContext(), "收藏成功", Toast.LENGTH_SHORT);
                }
                // The assignment flips isLiked first, so saveLikeState gets the new state: true
                // adds, false removes.
                saveLikeState(isLiked = !isLiked);
            }
        });
    }


    /**
     * True adds the entry on screen under the key id + title, false removes it; the store
     * is then saved and open like-list fragments are told to reload.
     */
    private void saveLikeState(boolean flag) {
        // Nothing is stored while no entry has been shown, for example when the group is empty or
        // loading failed.
        if (shownEntry == null) {
            return;
        }
        if (flag) {
            LikeDataTab1Store.getInstance().addEntry(shownEntry, shownEntry.getId() + currentTitle);
        } else {
            LikeDataTab1Store.getInstance().removeEntry("" + shownEntry.getId() + currentTitle);
        }
        LikeDataTab1Store.getInstance().save();
        EventBus.getDefault().post(new ReviewMessageEvent(1));
    }

    private void loadEntries() {
        try {
            entries.clear();
            String jsonString = SpUtils.getTab1Json();
            Type listType = new TypeToken<ArrayList<Data1Entry>>() {}.getType();
            ArrayList<Data1Entry> returnData = GsonUtils.getGson().fromJson(jsonString, listType);
            // If several groups share the id, the last one wins; the assignment replaces the list
            // cleared above rather than filling it.
            for (Data1Entry data : returnData) {
                if (Objects.equals(data.getId(), type)) {
                    entries = data.getDetails();
                }
            }
            showCurrentEntry();
        } catch (Exception e) {
            // A failed or null parse ends up here and is only logged, which leaves the views
            // unfilled.
            Logger.log("TAB2", e.getMessage());
        }
    }

    private void showCurrentEntry() {
        // Example: with 12 entries and a saved position of 12, every entry has been seen, so the
        // toast shows and the views stay as they were.
        if (currentIndex >= entries.size()) {
            ToastUtils2.showToast(BaseApplication.getContext(), "已经学完了，去学习下一个难度的内容吧", Toast.LENGTH_SHORT);
            return;
        }
        Data1Entry.DetailEntry entry = entries.get(currentIndex);
        shownEntry = entry;

        currentTitle = entry.getTitle();

        titleText.setText(currentTitle);
        // Shown one-based: index 0 of 12 entries reads "1/12".
        numText.setText((currentIndex + 1) + "/" + entries.size());
        StringBuilder rightAnswers = new StringBuilder();
        // Joins the titles of answers with is_right == 1, separated by single spaces; if there are
        // none, the detail text is empty.
        for (Data1Entry.DetailEntry.AnswerEntry answer : entry.getAnswers()) {
            if (answer.getIs_right() == 1) {
                rightAnswers.append(rightAnswers.length() > 0 ? " " : "").append(answer.getTitle());
            }
        }
        detailText.setText(rightAnswers);

        // The key is id + title, the same form saveLikeState adds and removes, so the icon
        // reflects what was stored.
        if (LikeDataTab1Store.getInstance().getIds() != null
                && LikeDataTab1Store.getInstance().getIds().contains(entry.getId() + currentTitle)) {
            isLiked = true;
            likeButton.setImageResource(R.drawable.review_like);
        } else {
            isLiked = false;
            likeButton.setImageResource(R.drawable.review_no_like);
        }
    }

    @Override
    public String getPageId() {
        return "p_tab1_list";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initImmersionBar() {
        // Colors the status bar, uses dark status icons and keeps the content clear of system
        // bars.
        ImmersionBar.with(this)
                .statusBarColor(R.color.setting_title_bg)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
    }
}
