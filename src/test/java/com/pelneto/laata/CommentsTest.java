/*
 * Checks the comments flow end to end: the comment button on a feed row, the intent it starts, the
 * list order, sending, and the empty state. The screen is built from the recorded intent, because
 * Robolectric records started activities instead of launching them.
 */
package com.pelneto.laata;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.laata.model.AppState;
import com.pelneto.laata.model.Comment;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.ui.comments.CommentsActivity;
import com.pelneto.laata.ui.comments.CommentsAdapter;
import com.pelneto.laata.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends AppTestBase {

    @Test
    public void commentsOpenFromThePostNewestFirstAndSendingAddsOne() {
        logIn("u1", "Ann");
        // Comments appear only when settings/AppState enables them; the second test stores no such
        // document and finds the button GONE.
        AppState state = new AppState();
        state.isAppEnabled = true;
        state.isCommentsEnabled = true;
        put("settings/AppState", state);
        Feed post = post("p1", "u2", 1000, "a post", 0);
        // post() already wrote this post with a comment count of 0, so it is put again with 2.
        post.commentCount = 2;
        put("feed/p1", post);
        // The dates are 1000 and 2000 ms, and the list must show the 2000 comment first.
        put("comments/p1/comments/c1", new Comment("older", "Bob", "u2", "pic", 1000));
        put("comments/p1/comments/c2", new Comment("newer", "Cy", "u3", "pic", 2000));
        MainActivity main = start();
        RecyclerView feed = list(fragmentIn(main, R.id.fragmentContainer), R.id.list, 1);

        View row = row(feed, 0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.commentsCount).getVisibility());
        row.findViewById(R.id.comment).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, opened).setup().get();
        idle();
        assertEquals("name of u2", activity.getSupportActionBar().getTitle());
        RecyclerView comments = activity.findViewById(R.id.comments_list);
        CommentsAdapter adapter = (CommentsAdapter) comments.getAdapter();
        assertEquals("newer", adapter.comments.get(0).getComment());
        assertEquals("older", adapter.comments.get(1).getComment());

        // The count on the server moves from 2 to 3 behind the screen. The 4 expected below shows
        // that sending adds one to the server's value, not to the 2 the screen started with.
        update("feed/p1", "commentCount", 3); // another user commented meanwhile
        EditText field = activity.findViewById(R.id.commentField);
        View send = activity.findViewById(R.id.addComment);
        // Empty text disables the send button, and any text enables it.
        field.setText("");
        assertFalse(send.isEnabled());
        field.setText("hello");
        assertTrue(send.isEnabled());
        send.performClick();
        idle();
        // The two loaded comments plus the one sent make three, with the new comment first,
        // carrying the signed-in user's name and Facebook picture.
        assertEquals(3, adapter.comments.size());
        assertEquals("hello", adapter.comments.get(0).getComment());
        assertEquals("Ann", adapter.comments.get(0).getUserName());
        assertEquals(Constants.getFBPic("u1"), adapter.comments.get(0).getUserImage());
        assertEquals(4, ((Number) read("feed/p1").get("commentCount")).intValue());
        // After sending, the field is emptied and the send button is disabled again.
        assertEquals("", field.getText().toString());
        assertFalse(send.isEnabled());
    }

    @Test
    public void withoutCommentsTheListShowsTheEmptyStateAndSwitchedOffHidesTheButton() {
        logIn("u1", "Ann");
        post("p1", "u2", 1000, "a post", 0);
        RecyclerView feed = list(fragmentIn(start(), R.id.fragmentContainer), R.id.list, 1);
        assertEquals(View.GONE, row(feed, 0).itemView.findViewById(R.id.comment).getVisibility());

        // Built by hand with the extras a feed row would pass; setClassName points it at
        // CommentsActivity.
        Intent intent = new Intent().putExtra("feedId", "p1").putExtra("username", "Bob").putExtra("feedCommentCount", 0);
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class,
                intent.setClassName("com.pelneto.laata", CommentsActivity.class.getName())).setup().get();
        idle();
        // With no comments stored, the empty state shows and the loading spinner is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyCommentState).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.commentsLoadingProgress).getVisibility());
    }
}
