/*
 * Row holder for one comment that looks up the user name, comment text, date and user image views
 * once at creation, so each bind reuses them.
 */
package com.pelneto.laata.ui.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.laata.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    TextView userName;
    TextView comment;
    TextView date;
    ImageView userImg;

    public CommentViewHolder(View itemView) {
        super(itemView);
        userName = itemView.findViewById(R.id.username);
        comment = itemView.findViewById(R.id.comment);
        userImg = itemView.findViewById(R.id.userImage);
        date = itemView.findViewById(R.id.date);
    }
}
