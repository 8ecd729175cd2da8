/*
 * Exercises the profile tab for a signed-in user. It checks that only that user's posts are listed
 * newest first with their liked state, that an unlike writes the server's count less one, that a
 * post can be deleted from its popup menu, that the empty notice appears when there are no posts,
 * and that logging out signs out of Firebase, Facebook and UserManager and restarts on the login
 * screen.
 */
package com.pelneto.laata;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.model.User;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.feed.FeedRvAdapter;
import com.pelneto.laata.ui.main.MainActivity;
import com.pelneto.laata.ui.profile.ProfileFragment;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /**
     * Switches to the profile tab, runs the queued transaction and fails at once if another
     * fragment shows.
     */
    private static Fragment openProfile(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.navigationView)).setSelectedItemId(R.id.nav_profile);
        idle();
        Fragment profile = fragmentIn(activity, R.id.fragmentContainer);
        assertTrue(profile instanceof ProfileFragment);
        return profile;
    }

    /**
     * Reads the Feed at a position straight from the adapter's list rather than from a bound view.
     */
    private static Feed at(RecyclerView list, int position) {
        return (Feed) ((FeedRvAdapter) list.getAdapter()).feeds.get(position);
    }

    @Test
    public void ownProfileListsOwnPostsNewestFirstAndDeletesOne() {
        User user = logIn("u1", "Ann");
        user.setUsername("Ann Lee");
        // p2 is marked liked both in the user's likeList and, below, under likes/p2/users/u1.
        user.setLikeList(Collections.singletonList("p2"));
        put("users/u1", user);
        post("p1", "u1", 1000, "older", 0);
        post("p2", "u1", 2000, "newer", 1);
        // p3 belongs to u2 and must not appear on u1's profile.
        post("p3", "u2", 3000, "not mine", 0);
        put("likes/p2/users/u1", user);
        Fragment profile = openProfile(start());

        // Two rows are expected, p2 (time 2000) before p1 (time 1000).
        RecyclerView posts = list(profile, R.id.my_images, 2);
        assertEquals("Ann Lee", ((TextView) profile.getView().findViewById(R.id.userName)).getText().toString());
        assertEquals("p2", at(posts, 0).uuid);
        assertTrue(at(posts, 0).isLiked());
        assertEquals("p1", at(posts, 1).uuid);
        assertFalse(at(posts, 1).isLiked());

        update("feed/p2", "likeCount", 4); // others liked it meanwhile
        row(posts, 0).itemView.findViewById(R.id.like).performClick();
        idle();
        assertNull(read("likes/p2/users/u1"));
        // The list still shows a count of 1 for p2, but the stored count becomes 4 - 1 = 3. The
        // decrement is applied to the server's value, not to the one on screen.
        assertEquals(3, ((Number) read("feed/p2").get("likeCount")).intValue());

        // The postInfo button opens a popup menu whose delete item removes the post.
        row(posts, 1).itemView.findViewById(R.id.postInfo).performClick();
        clickPopupItem(R.id.delete);
        // The delete finishes asynchronously, so the test waits until the adapter drops to one
        // row.
        waitFor(() -> posts.getAdapter().getItemCount() == 1);
        assertNull(read("feed/p1"));
        assertEquals("p2", at(posts, 0).uuid);
    }

    @Test
    public void profileWithoutPostsShowsTheEmptyNotice() {
        logIn("u1", "Ann");
        Fragment profile = openProfile(start());
        // A list with zero rows is expected before the empty notice is checked.
        list(profile, R.id.my_images, 0);
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.info_empty).getVisibility());
    }

    @Test
    public void logOutSignsOutEverywhereAndShowsLoginAgain() {
        logIn("u1", "Ann");
        MainActivity activity = start();
        openProfile(activity).getView().findViewById(R.id.logout).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(UserManager.getINSTANCE().isLoggedIn());
        // Logout finishes the activity and starts a fresh MainActivity.
        assertTrue(activity.isFinishing());
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restarted.getComponent().getClassName());
        // A new start, with nobody signed in, shows LoginFragment.
        assertTrue(fragmentIn(start(), R.id.container) instanceof com.pelneto.laata.ui.login.LoginFragment);
    }
}
