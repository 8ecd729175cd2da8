/*
 * Holds the mixed list of posts and ad markers that the presenter appends page by page, and
 * inflates a post row or an ad row by item type. Post rows receive the fragment's action callback,
 * so likes, deletes, reports and comment taps go back to the fragment.
 */
package com.pelneto.laata.ui.feed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.pelneto.laata.R;
import com.pelneto.laata.model.Ad;
import com.pelneto.laata.model.Feed;

import java.util.ArrayList;
import java.util.List;

public class FeedRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FeedContract.FeedActions fragmentCallback;
    public List<Object> feeds = new ArrayList<>();
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. Any type
     * other than FEED gets an ad row.
     */
    private final int AD = 1;
    private final int FEED = 0;

    public FeedRvAdapter(FeedContract.FeedActions fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public int getItemViewType(int position) {
        if (feeds.get(position) instanceof Ad) {
            return AD;
        }
        return FEED;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == FEED) {
            return new FeedViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_feed, viewGroup, false));
        } else {
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_adview, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An ad row requests a new ad every time it is bound, including when it scrolls back into
        // view.
        if (this.getItemViewType(position) == AD) {
            ((AdViewHolder) holder).adView.loadAd(new AdRequest.Builder().build());
        } else {
            ((FeedViewHolder) holder).setData((Feed) feeds.get(position), fragmentCallback, position);
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    public void addAll(List<?> feeds) {
        this.feeds.addAll(feeds);
        notifyDataSetChanged();
    }

    /**
     * Returns -1 for an empty list, which getFeed reads as a first page. The cast needs the last
     * element to be a post, which holds because ads are inserted before a page's last item.
     */
    public long getLastItemTimestamp() {
        return this.feeds.size() == 0 ? -1 : ((Feed) feeds.get(feeds.size() - 1)).getTimeStamp();
    }

    /**
     * Like addAll, this redraws the whole list through notifyDataSetChanged instead of a
     * single-item notification.
     */
    public void removeItem(int indexToRemove) {
        feeds.remove(indexToRemove);
        notifyDataSetChanged();
    }

}
