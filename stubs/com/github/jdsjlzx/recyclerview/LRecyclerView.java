// Stand-in for the LRecyclerView library (com.github.jdsjlzx, JitPack only): a RecyclerView whose
// load-more callback fires when scrolling stops on the last row, until no more rows are announced.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

import ad.waterfall.LoadMoreScrollListener;

/**
 * The library view shows a load-more footer; this one shows none.
 */
public class LRecyclerView extends RecyclerView {
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean noMore;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                if (loadMoreListener != null && !loading && !noMore) {
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /** No caller sets a refresh listener, so there is no pull-to-refresh to switch. */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Ends the current load; a page of rows came in, so more may follow. */
    public void refreshComplete(int pageSize) {
        loading = false;
        noMore = false;
    }

    public void setNoMore(boolean noMore) {
        loading = false;
        this.noMore = noMore;
    }
}
