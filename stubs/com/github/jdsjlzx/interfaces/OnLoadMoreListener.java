// Stand-in for the LRecyclerView library (com.github.jdsjlzx, JitPack only): the load-more callback.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
