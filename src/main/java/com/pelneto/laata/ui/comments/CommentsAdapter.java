/*
 * RecyclerView adapter for comments. Each row is inflated from item_comment and filled with the
 * comment text, the user name, a relative time from DateFormatter and a circle-cropped user image
 * that Glide loads with the stored context. The list starts empty. add and clear change it without
 * notifying the RecyclerView, so callers must call a notify method themselves.
 */
package com.pelneto.laata.ui.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelneto.laata.R;
import com.pelneto.laata.model.Comment;
import com.pelneto.laata.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and mutable, so outside code can change the rows directly, which likewise needs a
     * notify call to show.
     */
    public List<Comment> comments = new ArrayList<>();
    Context context;

    public CommentsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new CommentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only builds CommentViewHolder, so every holder this adapter creates
        // passes this check.
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            commentHolder.comment.setText(comments.get(position).getComment());
            commentHolder.userName.setText(comments.get(position).getUserName());
            commentHolder.date.setText(DateFormatter.getTimeAgo(comments.get(position).getDate()));

            // Glide's request is tied to the stored context, and into() replaces any earlier load
            // on a recycled image view, so a reused row does not show the previous user's picture.
            Glide.with(context)
                    .asBitmap()
                    .load(comments.get(position).getUserImage())
                    .apply(new RequestOptions().circleCrop())
                    .into(commentHolder.userImg); // imageview object

        }

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void add(Comment comment) {
        this.comments.add(comment);
    }

    /**
     * Appends after the existing items, keeping the given order.
     */
    public void add(List<Comment> comments) {
        this.comments.addAll(comments);
    }

    public void clear() {
        if (comments != null)
            comments.clear();
    }
}
