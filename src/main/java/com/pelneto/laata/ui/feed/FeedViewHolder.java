/*
 * Binds one feed post to a list row and wires up what the row can do. setData fills the views from
 * a Feed: images through Glide, like and comment counts, a relative date and a description with
 * hashtags. It also installs listeners that report likes, reports, deletes and comment requests to
 * the FeedContract.FeedActions callback, or that swap fragments into R.id.container for profiles
 * and hashtag feeds. toggleLike changes the icon and count at once, then flips the Feed's liked
 * flag, so a later rebind of the same Feed shows the new state. Comment controls follow the
 * app-wide flag La2taApp.Companion.getCommentsEnabled(), which is read at each bind.
 */
package com.pelneto.laata.ui.feed;

import android.view.GestureDetector;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hendraanggrian.appcompat.widget.SocialTextView;
import com.pelneto.laata.La2taApp;
import com.pelneto.laata.R;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.profile.ProfileFragment;
import com.pelneto.laata.utils.DateFormatter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Views are looked up once in the constructor, while setData runs on every rebind, so each call
 * replaces the click and touch listeners with ones bound to the new Feed.
 */
public class FeedViewHolder extends RecyclerView.ViewHolder {
    TextView userName;
    ImageView img;
    ImageButton like;
    ImageView userImg;
    TextView likesCount;
    TextView date;
    ImageButton postInfo;
    ImageButton comment;
    TextView commentsCount;
    SocialTextView description;

    public FeedViewHolder(@NonNull View itemView) {
        super(itemView);
        userName = itemView.findViewById(R.id.userName);
        date = itemView.findViewById(R.id.date);
        likesCount = itemView.findViewById(R.id.likesCount);
        description = itemView.findViewById(R.id.description);
        userImg = itemView.findViewById(R.id.userImg);
        like = itemView.findViewById(R.id.like);
        img = itemView.findViewById(R.id.img);
        postInfo = itemView.findViewById(R.id.postInfo);
        comment = itemView.findViewById(R.id.comment);
        commentsCount = itemView.findViewById(R.id.commentsCount);
    }

    /**
     * position is the adapter position at bind time and is passed unchanged to the delete
     * callback; feed is captured by every listener, so changes made to it later, such as by
     * toggleLike, are seen at click time.
     */
    public void setData(Feed feed, FeedContract.FeedActions fragmentCallback, int position) {

        userName.setText(feed.getUserName());

        // The 0.2 thumbnail first shows a version at a fifth of the size, override caps decoding
        // at 1600 by 1600 pixels, and the progress drawable shows while the image loads.
        Glide.with(itemView.getContext())
                .asBitmap()
                .thumbnail(0.2f)
                .apply(new RequestOptions()
                        .override(1600, 1600)
                        .placeholder(R.drawable.progress_drawable))
                .load(feed.getDownloadURL())
                .into(img);

        // The avatar URL is the Facebook Graph picture template with the user id put in place of
        // {id}: id 42 gives .../42/picture?type=large. The avatar is circle-cropped.
        String link = "https://graph.facebook.com/{id}/picture?type=large".replace("{id}", feed.getUserId());
        Glide.with(itemView.getContext())
                .asBitmap()
                .thumbnail(0.2f)
                .load(link)
                .apply(new RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.progress_drawable))
                .into(userImg);

        if (feed.isLiked()) {
            like.setImageResource(R.drawable.ic_like_fill);
        } else {
            like.setImageResource(R.drawable.ic_like_outline);
        }

        // With no likes the count is taken out of the layout (GONE); toggleLike uses INVISIBLE
        // instead, which keeps its space.
        if (feed.likeCount > 0) {
            likesCount.setVisibility(View.VISIBLE);
        } else {
            likesCount.setVisibility(View.GONE);
        }


        // The comment button and count read the app-wide flag at bind time, so rows bound before
        // HomeFragment.loadSettings sets it keep the earlier value until they are rebound.
        if (La2taApp.Companion.getCommentsEnabled()) {
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
        }

        if (feed.commentCount > 0 && La2taApp.Companion.getCommentsEnabled()) {
            commentsCount.setVisibility(View.VISIBLE);
        } else {
            commentsCount.setVisibility(View.GONE);
        }

        String likeCountStr;
        // Integer division means the quotient must be above 1: 2,500,000 gives "2m", 1,500,000
        // gives "1500k", 45,300 gives "45k", and 1,999 gives "1999" because 1999 / 1000 is 1.
        if (Math.abs(feed.likeCount / 1000000) > 1) {
            likeCountStr = feed.likeCount / 1000000 + "m";
        } else if (Math.abs(feed.likeCount / 1000) > 1) {
            likeCountStr = feed.likeCount / 1000 + "k";
        } else {
            likeCountStr = feed.likeCount + "";
        }
        likesCount.setText(likeCountStr);


        String commentCountStr;
        // Same abbreviation rule as the like count.
        if (Math.abs(feed.commentCount / 1000000) > 1) {
            commentCountStr = feed.commentCount / 1000000 + "m";
        } else if (Math.abs(feed.commentCount / 1000) > 1) {
            commentCountStr = feed.commentCount / 1000 + "k";
        } else {
            commentCountStr = feed.commentCount + "";
        }
        commentsCount.setText(commentCountStr);

        date.setText(DateFormatter.getTimeAgo(feed.getTimeStamp()));

        // Returning true consumes every touch on the image. The gesture detector still sees each
        // event, so a double tap toggles the like and a single tap is the image's click.
        img.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap toggles the like just as the like button does; whatever super
                    // returns is ignored, because the touch listener always returns true.
                    toggleLike(feed, fragmentCallback);
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Fires only for a single tap that is not the start of a double tap, and runs
                    // img's click listener set below, which opens the author's profile.
                    return img.performClick();
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        like.setOnClickListener(v -> toggleLike(feed, fragmentCallback));

        postInfo.setOnClickListener(v -> {

            // The menu is rebuilt on every tap: the post's owner gets R.menu.user_post and anyone
            // else gets R.menu.post.
            PopupMenu popup = new PopupMenu(itemView.getContext(), v);
            MenuInflater inflater = popup.getMenuInflater();

            if (UserManager.getINSTANCE().getUser().getId().equals(feed.getUserId())) {
                inflater.inflate(R.menu.user_post, popup.getMenu());
            } else {
                inflater.inflate(R.menu.post, popup.getMenu());
            }

            // report is looked up with no null check, so both menus must contain it; returning
            // false lets the menu's default handling go on.
            popup.getMenu().findItem(R.id.report).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    fragmentCallback.report(feed);
                    return false;
                }
            });

            // The delete listener is attached only when the inflated menu has a delete item.
            MenuItem delete = popup.getMenu().findItem(R.id.delete);

            if (delete != null) {
                delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        fragmentCallback.delete(feed, position);
                        return false;
                    }
                });
            }

            popup.show();

        });

        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the post id, the author name and the comment count as it stands at click
                // time.
                fragmentCallback.openComments(feed.uuid, feed.userName, feed.commentCount);
            }
        });

        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // no need to open a profile of the current logged in user
                if (feed.getUserId().equals(UserManager.getINSTANCE().getUser().getId())) {
                    return;
                }

                openProfile(fragmentCallback, feed);
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // no need to open a profile of the current logged in user
                if (feed.getUserId().equals(UserManager.getINSTANCE().getUser().getId())) {
                    return;
                }

                openProfile(fragmentCallback, feed);
            }
        });

        // Only hashtags are coloured and clickable; mentions are turned off.
        description.setMentionEnabled(false);

        description.setHashtagColor(ContextCompat.getColor(fragmentCallback.getViewContext().getContext(), R.color.colorPrimary_));

        description.setOnHashtagClickListener(new Function2<TextView, String, Unit>() {
            @Override
            public Unit invoke(TextView view, String hashtag) {
                // A hashtag click replaces the whole container with a FeedFragment built for that
                // tag and adds it to the back stack, under the same name the profile uses, so Back
                // returns here.
                fragmentCallback.getViewContext().getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, FeedFragment.newInstance(hashtag))
                        .addToBackStack("user-profile")
                        .commit();

                return null;
            }
        });

        description.setText(feed.getDescription());
    }

    private void openProfile(FeedContract.FeedActions fragmentCallback, Feed feed) {
        // Puts the author's profile on the back stack so Back returns to the feed; both callers
        // skip this for the logged-in user's own posts.
        fragmentCallback.getViewContext().getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ProfileFragment.newInstance(feed.getUserId(), feed.getUserName()))
                .addToBackStack("user-profile")
                .commit();
    }


    /**
     * Updates the icon and count right after notifying the callback, without waiting for a result.
     * The new count is feed.likeCount, which the callback has already changed (the displayed text
     * may be abbreviated, such as "2k"). The liked flag is flipped last, so the next call goes the
     * other way.
     */
    private void toggleLike(Feed feed, FeedContract.FeedActions fragmentCallback) {
        if (feed.isLiked()) {
            fragmentCallback.triggerUnLike(feed);
            like.setImageResource(R.drawable.ic_like_outline);
            int likes = feed.likeCount;
            if (likes > 0) {
                likesCount.setVisibility(View.VISIBLE);
                likesCount.setText(likes + "");
            } else {
                likesCount.setVisibility(View.INVISIBLE);
                likesCount.setText("0");
            }
            feed.setLiked(false);
        } else {
            fragmentCallback.triggerLike(feed);
            like.setImageResource(R.drawable.ic_like_fill);
            int likes = feed.likeCount;

            if (likes > 0) {
                likesCount.setVisibility(View.VISIBLE);
                likesCount.setText(likes + "");
            } else {
                likesCount.setVisibility(View.INVISIBLE);
                likesCount.setText("0");
            }

            feed.setLiked(true);
        }
        animateHeart(like);
    }

    public void animateHeart(ImageView heart) {
        // The heart grows from half size to full size around its centre while fading in, over 300
        // ms; with fillAfter false it is left at its normal size and opacity afterwards.
        final ScaleAnimation growAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.addAnimation(growAnim);
        set.setDuration(300);
        set.setFillAfter(false);

        heart.startAnimation(set);
    }
}
