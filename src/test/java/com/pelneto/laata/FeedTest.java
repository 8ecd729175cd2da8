/*
 * Exercises the home feed through MainActivity: paging, refresh, ad rows, likes, deletion,
 * reports, hashtag links and profile links. Each test writes posts through AppTestBase before
 * start() and finds the list in R.id.fragmentContainer. It then checks both the rows and the
 * documents the app leaves on the server; navigation results show up in R.id.container.
 */
package com.pelneto.laata;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.pelneto.laata.model.Ad;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.model.User;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.feed.FeedFragment;
import com.pelneto.laata.ui.feed.FeedRvAdapter;
import com.pelneto.laata.ui.home.HomeFragment;
import com.pelneto.laata.ui.main.MainActivity;
import com.pelneto.laata.ui.profile.ProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTestBase {

    private static RecyclerView feed(MainActivity activity, int rows) {
        return list(fragmentIn(activity, R.id.fragmentContainer), R.id.list, rows);
    }

    private static Object item(RecyclerView list, int position) {
        // The adapter's list mixes Feed and Ad objects, so item returns Object, and uuidAt throws
        // ClassCastException on an ad row.
        return ((FeedRvAdapter) list.getAdapter()).feeds.get(position);
    }

    private static String uuidAt(RecyclerView list, int position) {
        return ((Feed) item(list, position)).uuid;
    }

    /** Scrolls to the last row and moves the list, so that its scroll state changes. */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        list.smoothScrollBy(0, 10);
        idle();
    }

    /** Touches the view with events of {milliseconds after the first, action}. */
    private static void touch(View view, int[]... events) {
        // All events share one down time, and each event time is that plus its offset; every event
        // is at x 10, y 10 with no meta state.
        long now = SystemClock.uptimeMillis();
        for (int[] event : events)
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + event[0], event[1], 10, 10, 0));
    }

    private static String likesOf(View row) {
        return ((TextView) row.findViewById(R.id.likesCount)).getText().toString();
    }

    private static int iconOf(View row) {
        // The drawable resource the like button shows, for example ic_like_fill for a liked post.
        return shadowOf(((ImageButton) row.findViewById(R.id.like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesComeNewestFirstTenAtATimeUntilTheEnd() throws Exception {
        logIn("u1", "Ann");
        // Timestamps run from 1000 to 12000 ms, so p12 is the newest post.
        for (int i = 1; i <= 12; i++)
            post("p" + i, "u2", 1000L * i, "post " + i, 0);
        // The first page holds ten rows, from p12 at the top down to p3.
        RecyclerView list = feed(start(), 10);
        assertEquals("p12", uuidAt(list, 0));
        assertEquals("p3", uuidAt(list, 9));

        // Reaching the end loads the two remaining posts, p2 and p1.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("p1", uuidAt(list, 11));

        // the next page is empty: paging stops, and a post older than all is not asked for
        scrollToEnd(list);
        // Fixed sleeps are used here because there is no change to wait for: the test checks that
        // nothing gets loaded.
        Thread.sleep(300);
        idle();
        // p0, with timestamp 1, is older than every shown post; after the earlier empty page it
        // must never appear.
        post("p0", "u2", 1, "older", 0);
        scrollToEnd(list);
        Thread.sleep(300);
        idle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() throws Exception {
        logIn("u1", "Ann");
        post("p1", "u2", 1000, "first", 0);
        post("p0", "u2", 500, "older", 0);
        MainActivity activity = start();
        RecyclerView list = feed(activity, 2);
        // Written after the first load, so only a refresh can show it.
        post("p2", "u2", 2000, "newer", 0);

        SwipeRefreshLayout refresh = fragmentIn(activity, R.id.fragmentContainer).getView().findViewById(R.id.swipeRefreshLayout);
        // The private mListener is read by reflection and its onRefresh is called, as a pull
        // gesture would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refreshed page replaces the rows instead of adding to them, giving three posts with
        // p2 first, even though the list was scrolled in the meantime.
        list.scrollBy(0, 3000); // the user scrolls before the new page arrives
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("p2", uuidAt(list, 0));
        assertEquals("p1", uuidAt(list, 1));
    }

    @Test
    public void listBannerGoesBeforeTheLastPostOfAPage() {
        logIn("u1", "Ann");
        Ad ad = new Ad();
        // With listBanner set, an Ad row is inserted into the page.
        ad.listBanner = true;
        put("settings/ads", ad);
        for (int i = 1; i <= 3; i++)
            post("p" + i, "u2", 1000L * i, "post " + i, 0);
        // Three posts plus one ad make four rows, with the ad at index 2, just before the last
        // post, p1.
        RecyclerView list = feed(start(), 4);
        assertTrue(item(list, 2) instanceof Ad);
        assertEquals("p1", uuidAt(list, 3));
        assertTrue(row(list, 2).itemView.findViewById(R.id.adView) != null);
    }

    @Test
    public void likeAndUnlikeWriteThePostTheTagCopyTheLikeAndTheUser() {
        User user = logIn("u1", "Ann");
        // The stored like list names p2, so p2's row shows the filled icon from the start.
        user.setLikeList(Collections.singletonList("p2"));
        put("users/u1", user);
        // By timestamp the order is p1, p2, p3; p1 carries #sun and so has a tag copy, and p3
        // starts at 2500 likes.
        post("p1", "u2", 2000, "sunset #sun", 2);
        post("p2", "u2", 1000, "liked before", 5);
        post("p3", "u2", 500, "popular", 2500);
        RecyclerView list = feed(start(), 3);
        assertEquals(R.drawable.ic_like_fill, iconOf(row(list, 1).itemView));

        View row = row(list, 0).itemView;
        assertEquals(R.drawable.ic_like_outline, iconOf(row));
        // Only the feed document changes to 3; the tag copy keeps 2.
        update("feed/p1", "likeCount", 3); // another user liked it after the page was read
        row.findViewById(R.id.like).performClick();
        idle();
        assertEquals(R.drawable.ic_like_fill, iconOf(row));
        // The row shows 2 + 1 = 3, based on the page it read. The feed document goes to 3 + 1 = 4
        // from the server's value, and the tag copy to 2 + 1 = 3.
        assertEquals("3", likesOf(row));
        assertEquals(4, ((Number) read("feed/p1").get("likeCount")).intValue());
        assertEquals(3, ((Number) read("tags/#sun/#sun/p1").get("likeCount")).intValue());
        // A like also writes likes/p1/users/u1 with the user's id, and appends p1 to both the
        // stored and the in-memory like list.
        assertEquals("u1", read("likes/p1/users/u1").get("id"));
        assertEquals(Arrays.asList("p2", "p1"), read("users/u1").get("likeList"));
        assertTrue(UserManager.getINSTANCE().getUser().getLikeList().contains("p1"));

        // a double tap on the image unlikes it
        touch(row.findViewById(R.id.img), new int[]{0, MotionEvent.ACTION_DOWN}, new int[]{50, MotionEvent.ACTION_UP}, new int[]{120, MotionEvent.ACTION_DOWN});
        // The second down comes 120 ms after the first and falls inside the double-tap window,
        // which is what makes this a double tap.
        idle();
        assertEquals(R.drawable.ic_like_outline, iconOf(row));
        // Each count drops by one: the row to 2, the feed document to 3 and the tag copy to 2. The
        // like document is gone, and the like list holds p2 alone again.
        assertEquals("2", likesOf(row));
        assertEquals(3, ((Number) read("feed/p1").get("likeCount")).intValue());
        assertEquals(2, ((Number) read("tags/#sun/#sun/p1").get("likeCount")).intValue());
        assertNull(read("likes/p1/users/u1"));
        assertEquals(Collections.singletonList("p2"), read("users/u1").get("likeList"));

        // a count shown abbreviated is liked as well
        View popular = row(list, 2).itemView;
        // 2500 is shown as '2k'; after a like the full 2501 appears on screen at once, without
        // idling, and is also stored on the server.
        assertEquals("2k", likesOf(popular));
        popular.findViewById(R.id.like).performClick();
        assertEquals("2501", likesOf(popular));
        assertEquals(2501, ((Number) read("feed/p3").get("likeCount")).intValue());
    }

    @Test
    public void deletingOwnPostRemovesItsDocumentsImageAndRow() {
        logIn("u1", "Ann");
        post("p1", "u2", 2000, "theirs", 0);
        Feed mine = post("p2", "u1", 1000, "mine #sun", 0);
        RecyclerView list = feed(start(), 2);

        // Row 1 is p2, the user's own post, so its menu offers report and delete; another user's
        // post offers only report.
        row(list, 1).itemView.findViewById(R.id.postInfo).performClick();
        assertEquals(Arrays.asList(R.id.report, R.id.delete), popupItems());
        clickPopupItem(R.id.delete);
        // Deletion removes the row, the feed document, the tag copy and the stored image, and the
        // last dialog shown is no longer showing.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("p1", uuidAt(list, 0));
        assertNull(read("feed/p2"));
        assertNull(read("tags/#sun/#sun/p2"));
        assertFalse(FirebaseStorage.getInstance().getReferenceFromUrl(mine.downloadURL).getDownloadUrl().isSuccessful());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reportingAPostFilesACopyAndShowsSuccess() {
        logIn("u1", "Ann");
        post("p1", "u2", 2000, "theirs", 0);
        RecyclerView list = feed(start(), 1);

        row(list, 0).itemView.findViewById(R.id.postInfo).performClick();
        assertEquals(Collections.singletonList(R.id.report), popupItems());
        clickPopupItem(R.id.report);
        idle();
        // Exactly one reports document is expected, carrying the post's description.
        List<DocumentSnapshot> reports = FirebaseFirestore.getInstance().collection("reports").get().getResult().getDocuments();
        assertEquals(1, reports.size());
        assertEquals("theirs", reports.get(0).getData().get("description"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // BaseFragment's success alert shows the success string as its message.
        assertEquals(dialog.getContext().getString(R.string.success),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void tappingAHashtagOpensItsFeedWithBack() {
        logIn("u1", "Ann");
        post("p1", "u2", 2000, "evening #sun", 0);
        post("p2", "u2", 1000, "no tag", 0);
        MainActivity activity = start();
        RecyclerView list = feed(activity, 2);

        TextView description = row(list, 0).itemView.findViewById(R.id.description);
        // The #sun in the description is a ClickableSpan, and clicking the first span opens that
        // tag's feed.
        Spanned text = (Spanned) description.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);
        idle();
        // The tag feed replaces R.id.container, with the tag, '#' included, as its title; it lists
        // only p1, because p2 has no tag.
        Fragment tagFeed = fragmentIn(activity, R.id.container);
        assertTrue(tagFeed instanceof FeedFragment);
        assertEquals("#sun", ((TextView) tagFeed.getView().findViewById(R.id.title)).getText().toString());
        RecyclerView tagList = list(tagFeed, R.id.list, 1);
        assertEquals("p1", uuidAt(tagList, 0));

        // The feed's back button pops the back stack to HomeFragment.
        tagFeed.getView().findViewById(R.id.back).performClick();
        idle();
        assertTrue(fragmentIn(activity, R.id.container) instanceof HomeFragment);
    }

    @Test
    public void tappingAnotherUsersNameOpensTheirProfileButNotOnesOwn() {
        logIn("u1", "Ann");
        post("p1", "u2", 3000, "theirs", 0);
        post("p2", "u1", 2000, "mine", 0);
        post("p3", "u2", 1000, "theirs too", 0);
        MainActivity activity = start();
        RecyclerView list = feed(activity, 3);

        // Row 1 is p2, posted by u1 itself, so tapping the name leaves HomeFragment in place.
        row(list, 1).itemView.findViewById(R.id.userName).performClick();
        idle();
        assertTrue(fragmentIn(activity, R.id.container) instanceof HomeFragment);

        row(list, 0).itemView.findViewById(R.id.userName).performClick();
        idle();
        // Row 0 is p1 by u2: the profile shows u2's name, hides logout, and lists u2's posts p1
        // and p3, newest first.
        Fragment profile = fragmentIn(activity, R.id.container);
        assertTrue(profile instanceof ProfileFragment);
        View view = profile.getView();
        assertEquals("name of u2", ((TextView) view.findViewById(R.id.userName)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.logout).getVisibility());
        RecyclerView posts = list(profile, R.id.my_images, 2);
        assertEquals("p1", uuidAt(posts, 0));
        assertEquals("p3", uuidAt(posts, 1));

        view.findViewById(R.id.backBtn).performClick();
        idle();
        assertTrue(fragmentIn(activity, R.id.container) instanceof HomeFragment);

        // a single tap on their image opens it too
        touch(row(feed(activity, 3), 0).itemView.findViewById(R.id.img), new int[]{0, MotionEvent.ACTION_DOWN}, new int[]{50, MotionEvent.ACTION_UP});
        // 400 ms of looper time passes the double-tap timeout, so the single down and up count as
        // one tap; the list is looked up again after Back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(fragmentIn(activity, R.id.container) instanceof ProfileFragment);
    }
}
