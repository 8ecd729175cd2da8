/*
 * Feeds a list of Challenge objects to a RecyclerView. Each row is inflated from item_challenge
 * into a ChallengeViewHolder, and at bind time setData receives that row's challenge along with
 * the fragment's view. The row count is simply the list size.
 */
package com.pelneto.laata.ui.challenge;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.laata.R;
import com.pelneto.laata.model.Challenge;

import java.util.List;

public class ChallengesAdapter extends RecyclerView.Adapter<ChallengeViewHolder> {

    private final ChallengeContract.View fragmentCallback;
    private List<Challenge> challenges;

    public ChallengesAdapter(ChallengeContract.View fragmentCallback, List<Challenge> challenges) {
        this.fragmentCallback = fragmentCallback;
        // Keeps the caller's list by reference, so later changes to it show up after the
        // RecyclerView is notified.
        this.challenges = challenges;
    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches rows itself.
        return new ChallengeViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_challenge, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ChallengeViewHolder holder, int position) {
        holder.setData(challenges.get(position) , fragmentCallback);
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }
}
