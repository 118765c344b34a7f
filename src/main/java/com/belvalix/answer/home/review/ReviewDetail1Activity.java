/*
 * onCreate reads the two extras, shows the title, looks the question up with findEntry and hands a
 * copy of its answers to ReviewAnswerListAdapterNew. The adapter reports each pick through
 * OnAnswerListener, and this activity only turns the result into a toast, storing nothing. When
 * the question cannot be found the answer list is empty.
 */
package com.belvalix.answer.home.review;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;
import com.belvalix.answer.home.review.adapter.ReviewAnswerListAdapterNew;
import com.belvalix.answer.home.review.entry.Data1Entry;

import ad.waterfall.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One tab-1 question, opened with its "id" and "title" extras (from the liked list). It finds the
 * question in the stored tab-1 JSON and offers its answers; a tap says whether it was right.
 */
public class ReviewDetail1Activity extends AppBoxBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_detail1_activity);
        String id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        findViewById(R.id.btn_review_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_review_detail_title)).setText(title);

        Data1Entry.DetailEntry entry = findEntry(id, title);
        // A fresh list, so the adapter never gets null, and a missing question or answer list
        // gives an empty screen.
        List<Data1Entry.DetailEntry.AnswerEntry> answers = new ArrayList<>();
        if (entry != null && entry.getAnswers() != null) {
            answers.addAll(entry.getAnswers());
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_review_answers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ReviewAnswerListAdapterNew adapter = new ReviewAnswerListAdapterNew(this, answers);
        adapter.setListener(new ReviewAnswerListAdapterNew.OnAnswerListener() {
            @Override
            public void onAnswer(int result) {
                // Only result 1 counts as right; every other value shows the wrong-answer toast.
                Toast.makeText(ReviewDetail1Activity.this, result == 1 ? "回答正确" : "回答错误", Toast.LENGTH_SHORT).show();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /** The question with this id and title in the stored tab-1 groups, or null. */
    private Data1Entry.DetailEntry findEntry(String id, String title) {
        try {
            // The stored JSON is parsed anew on each lookup; no groups are cached.
            List<Data1Entry> groups = GsonUtils.getGson().fromJson(SpUtils.getTab1Json(),
                    new TypeToken<ArrayList<Data1Entry>>() {}.getType());
            // A null or empty id finds nothing, without searching the groups.
            if (groups == null || TextUtils.isEmpty(id)) {
                return null;
            }
            for (Data1Entry group : groups) {
                // Groups with no details are skipped instead of failing the loop.
                if (group.getDetails() == null) {
                    continue;
                }
                for (Data1Entry.DetailEntry entry : group.getDetails()) {
                    // Both id and title must match; Objects.equals compares nulls without
                    // dereferencing, and the first match in group order wins.
                    if (Objects.equals(entry.getId(), id) && Objects.equals(entry.getTitle(), title)) {
                        return entry;
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON is logged and ends up as not found, so the answer list stays empty.
            Log.e("ReviewDetail1Activity", "tab1 json: " + e.getMessage());
        }
        return null;
    }

    @Override
    public String getPageId() {
        return "p_tab1_detail";
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();
    }
}
