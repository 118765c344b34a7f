/*
 * Lists the review groups parsed from SpUtils.getTab2Json in a single-column list that grows by
 * ten as the user scrolls. loadData reparses the JSON into allEntries and restarts paging.
 * loadNextPage copies the next slice into shownEntries, the list the adapter was built over, and
 * advances pageIndex. The fragment listens to no events; onResume reloads whenever the fragment is
 * marked visible to the user.
 */
package com.belvalix.answer.home.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.appbox.retrofithttp.GsonUtils;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.belvalix.answer.home.review.adapter.Tab2Adapter;
import com.belvalix.answer.home.review.entry.Data2Entry;

import ad.waterfall.SpUtils;
import ad.waterfall.Logger;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReviewTab2Fragment extends BaseFragment {
    private View rootView;
    private LRecyclerView recyclerView;
    private Tab2Adapter adapter;
    /**
     * Created once in onCreateView and then cleared and refilled in place by loadData.
     */
    private List<Data2Entry> allEntries;
    /**
     * The adapter receives this object, so it is only cleared and appended to.
     */
    private List<Data2Entry> shownEntries;
    private LRecyclerViewAdapter wrapperAdapter;
    /**
     * Slices already copied; slice n covers indices n * 10 up to n * 10 + 9.
     */
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab2, container, false);
        shownEntries = new ArrayList<>();
        allEntries = new ArrayList<>();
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
        adapter = new Tab2Adapter(getContext(), shownEntries);
        // One span stacks the rows in a single vertical column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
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
            allEntries.clear();
            shownEntries.clear();
            pageIndex = 0;
            // Clears the no-more state left by an earlier last page, so scrolling can load again
            // after the reload.
            recyclerView.setNoMore(false);
            String jsonString = SpUtils.getTab2Json();
            Type listType = new TypeToken<ArrayList<Data2Entry>>() {}.getType();
            ArrayList<Data2Entry> returnData = GsonUtils.getGson().fromJson(jsonString, listType);
            // If parsing yields null, addAll throws; the exception is logged and the list stays
            // empty.
            allEntries.addAll(returnData);
            loadNextPage();
        } catch (Exception e) {
            Logger.log("TAB2", e.getMessage());
        }
    }

    // Appends the next page of up to 10 entries to the shown list
    private void loadNextPage() {
        int addCount = 0;
        // Last-slice branch. With exactly 20 entries, pageIndex 0 takes the else branch (20 > 10)
        // and copies 0..9. pageIndex 1 finds 20 <= 20 and copies 10..19. The third call sees 20
        // shown of 20 and marks no more.
        if (allEntries.size() <= (pageIndex + 1) * 10) {
            if (shownEntries.size() >= allEntries.size()) {
                recyclerView.setNoMore(true);
                return;
            }
            // Also stops when the next slice would start past the end of the list.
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
            // More than a page remains, so exactly ten indices are copied, from pageIndex * 10.
            for (int i = pageIndex * 10; i < (pageIndex + 1) * 10; i++) {
                shownEntries.add(allEntries.get(i));
                addCount++;
            }
            pageIndex += 1;
        }
        adapter.notifyDataSetChanged();
        // Ends the load-more state, passing how many rows this call added.
        recyclerView.refreshComplete(addCount);
        wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the visibility hint is set, so a fragment resumed off-screen keeps its
        // list; each reload starts again at the first page.
        if (getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initImmersionBar() {

        // Status bar styling is applied only while the fragment is the visible one.
        if (getUserVisibleHint()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .init();
        }
    }
}
