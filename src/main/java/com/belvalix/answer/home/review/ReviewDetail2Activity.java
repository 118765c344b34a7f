/*
 * onCreate builds likeKey from the extras, looks the article up in the stored tab-2 JSON and draws
 * the like button from LikeDataTab2Store. toggleLike removes or adds the entry, then saves the
 * store, redraws the button and posts ReviewMessageEvent(1) on EventBus. The article text comes
 * from the detail extra, not from the looked-up entry.
 */
package com.belvalix.answer.home.review;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appbox.retrofithttp.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;
import com.liquid.box.message.ReviewMessageEvent;
import com.belvalix.answer.home.review.entry.Data2Entry;

import org.greenrobot.eventbus.EventBus;

import ad.waterfall.LikeDataTab2Store;
import ad.waterfall.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One tab-2 article, opened with its "id", "title" and "detail" extras. The like button keeps it
 * in LikeDataTab2Store under id + title and tells the liked lists to reload.
 */
public class ReviewDetail2Activity extends AppBoxBaseActivity {
    private String likeKey;
    private Data2Entry entry;
    private ImageButton likeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_detail2_activity);
        String id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        // Plain concatenation with no separator: id 12 and title Tea give 12Tea, and a null extra
        // becomes the text null.
        likeKey = id + title;
        // Looked up once; entry stays null when the article is not in the stored list.
        entry = findEntry(id, title);
        findViewById(R.id.btn_review_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_review_detail_title)).setText(title);
        ((TextView) findViewById(R.id.tv_review_detail)).setText(getIntent().getStringExtra("detail"));
        likeButton = findViewById(R.id.btn_review_detail_like);
        // Drawn before the listener is set, so the icon matches the store as the page opens.
        showLikeState();
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
    }

    private boolean isLiked() {
        // Membership is by the combined key, so the same id under another title counts as a
        // separate like.
        return LikeDataTab2Store.getInstance().getIds().contains(likeKey);
    }

    private void showLikeState() {
        likeButton.setImageResource(isLiked() ? R.drawable.review_like : R.drawable.review_no_like);
    }

    private void toggleLike() {
        LikeDataTab2Store store = LikeDataTab2Store.getInstance();
        if (isLiked()) {
            store.removeEntry(likeKey);
            Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
        } else if (entry != null) {
            store.addEntry(entry, likeKey);
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
        } else {
            return;
        }
        // Save, then redraw, then post, so anything reloading on the event reads the store's new
        // state.
        store.save();
        showLikeState();
        // Posted after each add or removal; unlikes need no entry, so they always reach this line.
        EventBus.getDefault().post(new ReviewMessageEvent(1));
    }

    /** The article with this id and title in the stored tab-2 list, or null. */
    private Data2Entry findEntry(String id, String title) {
        try {
            List<Data2Entry> entries = GsonUtils.getGson().fromJson(SpUtils.getTab2Json(),
                    new TypeToken<ArrayList<Data2Entry>>() {}.getType());
            if (entries != null) {
                for (Data2Entry candidate : entries) {
                    // Matches on both id and title, the same two parts as likeKey; the first match
                    // wins and none gives null.
                    if (Objects.equals(candidate.getId(), id) && Objects.equals(candidate.getTitle(), title)) {
                        return candidate;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ReviewDetail2Activity", "tab2 json: " + e.getMessage());
        }
        return null;
    }

    @Override
    public String getPageId() {
        return "p_tab2_detail";
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();
    }
}
