/*
 * Shows the entries held by LikeDataTab1Store as a single-column list that grows by ten as the
 * user scrolls. onCreateView builds the adapter over shownEntries. loadData then takes the store's
 * list into allEntries, and loadNextPage copies the next slice of it into shownEntries, with
 * pageIndex counting the slices already copied. A ReviewMessageEvent with code 1, delivered on the
 * main thread, reruns loadData, so the list restarts from its first page; the EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.belvalix.answer.home.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.ReviewMessageEvent;
import com.belvalix.answer.home.review.adapter.Like1Adapter;
import com.belvalix.answer.home.review.entry.Data1Entry;

import ad.waterfall.LikeDataTab1Store;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import ad.waterfall.Logger;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class ReviewLike1Fragment extends BaseFragment {
    private View rootView;
    private LRecyclerView recyclerView;
    private Like1Adapter adapter;
    /**
     * Replaced in loadData by the list the store returns; this class only reads it, through size
     * and get.
     */
    private List<Data1Entry.DetailEntry> allEntries;
    /**
     * The adapter is handed this same object in initRecycler, so the code clears and appends to it
     * in place rather than replacing it.
     */
    private List<Data1Entry.DetailEntry> shownEntries;
    private LRecyclerViewAdapter wrapperAdapter;
    private TextView emptyView;
    /**
     * Number of ten-entry slices already copied into shownEntries; slice n starts at index n * 10.
     */
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists, so an event that arrives before
        // onCreateView meets a null shownEntries; loadData catches the resulting exception and
        // only logs it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_like, container, false);
        allEntries = new ArrayList<>();
        shownEntries = new ArrayList<>();
        initRecycler();
        loadData();
        return rootView;
    }

    @Override
    public String getPageId() {
        return "p_tab2";
    }

    private void initRecycler() {
        recyclerView = (LRecyclerView) rootView.findViewById(R.id.recycler);
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_data);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new Like1Adapter(getContext(), shownEntries);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        // Only load-more paging is used; reloads come from the event, not from a pull gesture.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    private void loadData() {
        try {
            shownEntries.clear();
            // Resetting pageIndex while clearing shownEntries makes the next loadNextPage start
            // again at index 0.
            pageIndex = 0;
            allEntries = LikeDataTab1Store.getInstance().getEntries();
            loadNextPage();
        } catch (Exception e) {
            Logger.log("TAB2", e.getMessage());
        }
    }

    // Appends the next page of up to 10 entries to the shown list
    private void loadNextPage() {
        // With no liked entries the empty text takes the list's place, and nothing is copied or
        // notified.
        if (allEntries == null || allEntries.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        int addCount = 0;
        // Last-slice branch, taken when what remains fits in this page. With 25 entries, the calls
        // at pageIndex 0 and 1 take the else branch and copy indices 0..9 and 10..19. At pageIndex
        // 2, 25 <= 30, so indices 20..24 are copied (addCount 5) and pageIndex becomes 3. The next
        // call finds shownEntries.size() 25 >= 25 and marks no more.
        if (allEntries.size() <= (pageIndex + 1) * 10) {
            if (shownEntries.size() >= allEntries.size()) {
                recyclerView.setNoMore(true);
                return;
            }
            // Also stops when the slice would start beyond the end of the list.
            if (allEntries.size() < pageIndex * 10) {
                recyclerView.setNoMore(true);
                return;
            }
            for (int i = (pageIndex) * 10; i < allEntries.size(); i++) {
                shownEntries.add(allEntries.get(i));
                addCount++;
            }
            pageIndex += 1;
        } else {
            // More than (pageIndex + 1) * 10 entries exist, so exactly ten are copied, for example
            // indices 10..19 when pageIndex is 1.
            for (int i = pageIndex * 10; i < (pageIndex + 1) * 10; i++) {
                shownEntries.add(allEntries.get(i));
                addCount++;
            }
            pageIndex += 1;
        }
        Logger.log("getShowData", allEntries.size() + "  " + shownEntries.size() + "  " + addCount + "  " + pageIndex);
        adapter.notifyDataSetChanged();
        // Ends the load-more state, passing the number of rows just added.
        recyclerView.refreshComplete(addCount);
        wrapperAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReviewMessageEvent event) {
        // Only code 1, which ReviewTab1Activity posts after saving a like change, triggers a
        // reload.
        if (event.code == 1) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initImmersionBar() {

    }
}
