package com.pelneto.laata.ui.base;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {


    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0;                  // The total number of items in the dataset after the last load
    private boolean loading = true;                 // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5;            // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Starts at 1 and is incremented before each onLoadMore call, so the first request is page 2.
     */
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;


    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // While loading, wait until the item count grows past the last known total.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Fires when no more than visibleThreshold items lie past the visible ones. For example,
        // 20 total, 4 visible, first 11: 16 <= 16.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            current_page++;

            onLoadMore(current_page);

            // Blocks repeat requests until the item count rises above previousTotal.
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
