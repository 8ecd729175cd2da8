/*
 * Keeps the banner's AdView, found once in the row layout, so binding code can reach it without
 * another lookup.
 */
package com.pelneto.laata.ui.feed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.pelneto.laata.R;

/**
 * The banner row that FeedRvAdapter puts between posts.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {
    AdView adView;

    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        adView = itemView.findViewById(R.id.adView);
    }
}
