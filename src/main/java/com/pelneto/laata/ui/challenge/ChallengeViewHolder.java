/*
 * Binds one challenge row: its name, its hashtag with a '#' added, and a tap that opens that
 * hashtag's feed.
 */
package com.pelneto.laata.ui.challenge;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.laata.R;
import com.pelneto.laata.model.Challenge;
import com.pelneto.laata.ui.feed.FeedFragment;

public class ChallengeViewHolder extends RecyclerView.ViewHolder {

    TextView name;
    TextView hashtag;

    public ChallengeViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.name);
        hashtag = itemView.findViewById(R.id.hashtag);
    }

    /**
     * A tap opens the challenge's hashtag feed on the back stack, so Back returns here.
     */
    public void setData(Challenge challenge, ChallengeContract.View fragmentCallback) {
        name.setText(challenge.getName());
        // Challenge stores the tag without '#', so the prefix is added for display only; for
        // example, hashtag sun shows as #sun.
        hashtag.setText("#" + challenge.getHashtag());
        // FeedFragment receives the bare tag. Rebinding a recycled row replaces this listener, so
        // a tap always opens the row's current challenge.
        itemView.setOnClickListener(v -> fragmentCallback.getViewContext().getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, FeedFragment.newInstance(challenge.getHashtag()))
                .addToBackStack("challenge")
                .commit());
    }
}
