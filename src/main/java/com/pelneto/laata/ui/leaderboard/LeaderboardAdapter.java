/*
 * Backs a leaderboard RecyclerView with a public, mutable list of Feed items. addAll appends items
 * and removeItem drops one, and both redraw the whole list. getLastItemTimestamp reports the
 * timestamp of the last item, or -1 when the list is empty.
 */
package com.pelneto.laata.ui.leaderboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelneto.laata.R;
import com.pelneto.laata.model.Feed;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Feed> feeds = new ArrayList<>();


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leader, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ((LeaderViewHolder) holder).userName.setText(feeds.get(position).userName);
        // Binds the row inline with the same name and picture logic as the holder's setData.
        Glide.with(holder.itemView.getContext()).asBitmap().load("https://graph.facebook.com/{id}/picture?type=large".replace("{id}", feeds.get(position).getUserId())).apply(new RequestOptions().circleCrop()).into(((LeaderViewHolder) holder).userImg);


    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }


    public void addAll(List<Feed> feeds) {

        this.feeds.addAll(feeds);
        // notifyDataSetChanged rebinds every visible row, not only the appended ones.
        notifyDataSetChanged();

    }


    public long getLastItemTimestamp() {
        // With an empty list this returns -1. With three items it returns the third item's
        // timestamp, since items keep insertion order.
        if (feeds.size() == 0)
            return -1;
        else
            return feeds.get(feeds.size() - 1).getTimeStamp();

    }


    public void removeItem(int position) {
        // List.remove(int) throws IndexOutOfBoundsException for any position outside 0 to size-1.
        feeds.remove(position);
        notifyDataSetChanged();
    }

}
