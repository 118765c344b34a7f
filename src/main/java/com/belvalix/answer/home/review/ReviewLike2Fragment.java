/*
 * Shows the entries held by LikeDataTab2Store as a single-column list that is extended ten at a
 * time on scroll. The views and the adapter over shownEntries are set up in onCreateView, before
 * loadData reads the store's list into allEntries. loadNextPage then copies the next slice into
 * shownEntries and advances pageIndex. Any code-1 ReviewMessageEvent, handled on the main thread
 * while the fragment is registered between onCreate and onDestroy, clears the list and pages it in
 * again from the start.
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
import com.belvalix.answer.home.review.adapter.Like2Adapter;
import com.belvalix.answer.home.review.entry.Data2Entry;

import ad.waterfall.LikeDataTab2Store;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import ad.waterfall.Logger;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class ReviewLike2Fragment extends BaseFragment {
    private View rootView;
    private LRecyclerView recyclerView;
    private Like2Adapter adapter;
    /**
     * Replaced by the store's list on each load; it is only read here.
     */
    private List<Data2Entry> allEntries;
    /**
     * This is the list the adapter is built over, so it is changed in place; a new list would not
     * reach the adapter.
     */
    private List<Data2Entry> shownEntries;
    private LRecyclerViewAdapter wrapperAdapter;
    private TextView emptyView;
    /**
     * Slices already shown; the next slice begins at pageIndex * 10.
     */
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An event that arrives before onCreateView finds shownEntries still null; the exception
        // is caught in loadData and logged.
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
        adapter = new Like2Adapter(getContext(), shownEntries);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        // Pull-to-refresh is off; only scrolling to the end asks for more rows.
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
            // pageIndex goes back to 0 together with the cleared shownEntries, so paging starts
            // again from the first entry.
            pageIndex = 0;
            allEntries = LikeDataTab2Store.getInstance().getEntries();
            loadNextPage();
        } catch (Exception e) {
            Logger.log("TAB2", e.getMessage());
        }
    }

    // Appends the next page of up to 10 entries to the shown list
    private void loadNextPage() {
        // An empty or missing store list hides the recycler and shows the empty text instead.
        if (allEntries == null || allEntries.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        int addCount = 0;
        // The remaining entries fit in this page. With 13 entries, the first call (13 > 10) copies
        // indices 0..9 through the else branch. The second call, with 13 <= 20, copies 10..12
        // (addCount 3) and sets pageIndex to 2. A third call finds 13 shown of 13 and marks no
        // more.
        if (allEntries.size() <= (pageIndex + 1) * 10) {
            if (shownEntries.size() >= allEntries.size()) {
                recyclerView.setNoMore(true);
                return;
            }
            // Also stops when the start index pageIndex * 10 is already past the list's end.
            if (allEntries.size() < pageIndex * 10) {
                recyclerView.setNoMore(true);
                return;
            }
            for (int i = pageIndex * 10; i < allEntries.size(); i++) {
                shownEntries.add(allEntries.get(i));
                addCount++;
            }
            pageIndex += 1;
        } else {
            // A full page remains, so exactly ten entries are copied, starting at pageIndex * 10.
            for (int i = pageIndex * 10; i < (pageIndex + 1) * 10; i++) {
                shownEntries.add(allEntries.get(i));
                addCount++;
            }
            pageIndex += 1;
        }
        Logger.log("getShowData", allEntries.size() + "  " + shownEntries.size() + "  " + addCount + "  " + pageIndex);
        adapter.notifyDataSetChanged();
        // Tells the list that loading finished, with the count of rows added.
        recyclerView.refreshComplete(addCount);
        wrapperAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReviewMessageEvent event) {
        // Reloads only on code 1, the code posted after a like is added or removed.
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
