/*
 * A RecyclerView scroll listener that calls onLoadMore when scrolling settles with the last
 * adapter item visible. On each scroll-state change it reads the layout manager and finds the last
 * visible position, taking the largest across spans for a staggered grid. It then compares that
 * position with the item count.
 */
package ad.waterfall;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private int lastVisiblePosition;
    private int totalItemCount;
    private int[] lastPositions;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // A GridLayoutManager extends LinearLayoutManager, so it takes this branch too.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            staggeredLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // Passing null lets the manager allocate an array with one entry per span.
            lastPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
        }

        int childCount = recyclerView.getChildCount();

        if (null != linearLayoutManager) {
            totalItemCount = linearLayoutManager.getItemCount();
            //计算最后一个可见的view
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        } else if (null != staggeredLayoutManager) {
            totalItemCount = staggeredLayoutManager.getItemCount();
            // 因为StaggeredGridLayoutManager的特殊性可能导致最后显示的item存在多个，所以这里取到的是一个数组，这里取其中的最大值
            lastVisiblePosition = lastPositions[0];
            for (int position : lastPositions) {
                lastVisiblePosition = Math.max(lastVisiblePosition, position);
            }
        }

        // Needs at least one child, a last position of itemCount - 1, and the idle state. For
        // example, with 20 items, position 19 visible once a fling stops triggers a load; an empty
        // list never does.
        if (childCount > 0
                //最后一个可见的item是列表的最后一项
                && (totalItemCount - 1) == lastVisiblePosition
                //滚动状态为静止
                && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                ) {
            //触发onLoadMore抽象函数
            onLoadMore();
        }
    }

    /**
     * Called from the scroll-state callback, and called again on each later idle state while the
     * last item stays visible.
     */
    public abstract void onLoadMore();
}
