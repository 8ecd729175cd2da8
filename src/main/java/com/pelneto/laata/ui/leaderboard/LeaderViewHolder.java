/*
 * Holds the views of one item_leader row, looked up once in the constructor so later binding does
 * not repeat findViewById. setData shows the user's name and loads a circle-cropped profile
 * picture whose address is built from the user id.
 */
package com.pelneto.laata.ui.leaderboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelneto.laata.R;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.ui.feed.FeedContract;

public class LeaderViewHolder extends RecyclerView.ViewHolder {

    TextView userName;
    TextView likesCount;
    ImageView userImg;

    public LeaderViewHolder(View itemView) {
        super(itemView);
        userName = itemView.findViewById(R.id.username);
        likesCount = itemView.findViewById(R.id.likesCount);
        userImg = itemView.findViewById(R.id.userImg);

    }


    public void setData(Feed data, FeedContract.View view, int position) {

        userName.setText(data.getUserName());
        // The address template's {id} placeholder is replaced with the user id. Glide decodes it
        // as a bitmap, crops it to a circle, and cancels any earlier load into the same view when
        // the row is reused.
        Glide.with(itemView.getContext()).asBitmap().load("https://graph.facebook.com/{id}/picture?type=large".replace("{id}", data.getUserId())).apply(new RequestOptions().circleCrop()).into(userImg);


    }

}
