/*
 * Reads the tab-1 JSON from SpUtils each time the view is created, keeps each group's id and shows
 * the ids through DetailAdapter. types is shared by the adapter and the click handler, so a row's
 * adapter position indexes straight into it to choose the extra passed to ReviewTab1Activity.
 */
package com.belvalix.answer.home.review;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.belvalix.answer.home.review.adapter.DetailAdapter;
import com.belvalix.answer.home.review.entry.Data1Entry;

import ad.waterfall.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The review-mode answer tab: lists the question groups of the stored tab-1 JSON by their type
 * id, and a tap opens ReviewTab1Activity on that type.
 */
public class ReviewAnswerFragment extends BaseFragment {
    /**
     * The adapter was given this list, so loadTypes refills it in place rather than replacing it.
     */
    private final List<String> types = new ArrayList<>();
    private DetailAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review_answer, container, false);
        final RecyclerView recyclerView = rootView.findViewById(R.id.recycler_review_types);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DetailAdapter(getContext(), types);
        recyclerView.setAdapter(adapter);
        // DetailAdapter sets no click listener of its own, so each row gets one as it appears.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set on every attach, so a recycled row's new listener replaces its earlier one
                // instead of adding a second.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time rather than at attach time, so
                        // it still matches types after rows shift.
                        int position = recyclerView.getChildAdapterPosition(v);
                        // NO_POSITION comes back while the row is being removed or the data is
                        // changing; the tap is then ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            Intent intent = new Intent(getActivity(), ReviewTab1Activity.class);
                            intent.putExtra("type", types.get(position));
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        loadTypes();
        return rootView;
    }

    private void loadTypes() {
        // Cleared before parsing, so a failed or null parse leaves an empty list rather than stale
        // ids.
        types.clear();
        try {
            List<Data1Entry> groups = GsonUtils.getGson().fromJson(SpUtils.getTab1Json(),
                    new TypeToken<ArrayList<Data1Entry>>() {}.getType());
            // Gson can return null instead of a list, and this check keeps that case as no rows.
            if (groups != null) {
                for (Data1Entry group : groups) {
                    // A group without an id adds a null entry, which is later passed on as the
                    // type extra.
                    types.add(group.getId());
                }
            }
        } catch (Exception e) {
            Log.e("ReviewAnswerFragment", "tab1 json: " + e.getMessage());
        }
        // Runs after both success and failure, so the list always redraws from the current types.
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getPageId() {
        return "p_tab1";
    }

    @Override
    public void initImmersionBar() {
        // Applies the dark status-bar font only when this fragment is the page the user sees.
        if (getUserVisibleHint()) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }
}
