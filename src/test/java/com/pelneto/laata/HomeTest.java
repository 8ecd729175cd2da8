/*
 * Runs the main screen under Robolectric against stored data seeded through the AppTestBase
 * helpers. The tests cover the server settings applied on start, the maintenance dialog, settings
 * that arrive after the home fragment is removed, the info tab's buttons, and the path from a
 * challenge to its hashtag feed and to the leaderboard. Tabs are swapped inside
 * R.id.fragmentContainer, while HomeFragment and the screens pushed over it sit in R.id.container.
 */
package com.pelneto.laata;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelneto.laata.model.Ad;
import com.pelneto.laata.model.AppState;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.ui.challenge.ChallengeFragment;
import com.pelneto.laata.ui.feed.FeedFragment;
import com.pelneto.laata.ui.feed.FeedRvAdapter;
import com.pelneto.laata.ui.home.HomeFragment;
import com.pelneto.laata.ui.info.InfoFragment;
import com.pelneto.laata.ui.leaderboard.LeaderboardAdapter;
import com.pelneto.laata.ui.leaderboard.LeaderboardFragment;
import com.pelneto.laata.ui.main.MainActivity;
import com.pelneto.laata.ui.profile.ProfileFragment;
import com.pelneto.laata.utils.SharedPrefHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Selecting a bottom-navigation item only queues the fragment transaction. idle() runs it, so
     * the returned fragment is the one the tab now shows.
     */
    private static Fragment tab(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigationView)).setSelectedItemId(item);
        idle();
        return fragmentIn(activity, R.id.fragmentContainer);
    }

    /**
     * Builds the AppState document that the home screen reads from settings/AppState, with only
     * its two flags set.
     */
    private static AppState appState(boolean enabled, boolean comments) {
        AppState state = new AppState();
        state.isAppEnabled = enabled;
        state.isCommentsEnabled = comments;
        return state;
    }

    @Test
    public void homeAppliesTheServerSettingsAndSwitchesTabs() {
        logIn("u1", "Ann");
        Ad ad = new Ad();
        ad.homeBanner = true;
        // The ads and AppState settings are stored before start(), so home reads them during its
        // first load.
        put("settings/ads", ad);
        put("settings/AppState", appState(true, true));
        MainActivity activity = start();

        // With homeBanner true, the banner view is made visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // The fetched Ad is also saved in shared preferences under the key "ad", so it can be read
        // there after the request.
        assertTrue(((Ad) SharedPrefHelper.getInstance().read("ad", Ad.class)).hasHomeBanner());
        // The comments flag from AppState is published app-wide through La2taApp's companion.
        assertTrue(La2taApp.Companion.getCommentsEnabled());
        // An enabled app shows no maintenance dialog: either none was ever created, or the latest
        // one is closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Each tab is checked in turn, and the last one returns to home to prove the switch goes
        // both ways.
        assertTrue(tab(activity, R.id.nav_challenges) instanceof ChallengeFragment);
        assertTrue(tab(activity, R.id.nav_info) instanceof InfoFragment);
        assertTrue(tab(activity, R.id.nav_profile) instanceof ProfileFragment);
        assertTrue(tab(activity, R.id.nav_home) instanceof FeedFragment);
    }

    @Test
    public void aDisabledAppShowsTheMaintenanceDialogWhoseOkFinishes() {
        logIn("u1", "Ann");
        // Both flags are false; only isAppEnabled decides the dialog.
        put("settings/AppState", appState(false, false));
        MainActivity activity = start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be dismissed with back or an outside tap, so OK is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        // A disabled app does not show the banner either.
        assertFalse(activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing OK finishes the activity rather than just closing the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsArrivingAfterHomeIsGoneAreLeftForItsNextView() {
        logIn("u1", "Ann");
        // The settings are written after start(), so only the two explicit loads below can pick
        // them up.
        MainActivity activity = start();
        Ad ad = new Ad();
        ad.homeBanner = true;
        put("settings/ads", ad);
        put("settings/AppState", appState(false, true));
        HomeFragment home = (HomeFragment) fragmentIn(activity, R.id.container);
        home.loadAd();
        home.loadSettings();
        // commitNow removes the fragment before idle() lets the queued loads deliver their
        // results. The disabled flag therefore reaches a fragment that is no longer attached.
        activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        idle();
        // No maintenance dialog may appear for the removed fragment, even though isAppEnabled is
        // false.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(La2taApp.Companion.getCommentsEnabled());
    }

    @Test
    public void infoScreenReachesSupportAndSharesTheApp() {
        logIn("u1", "Ann");
        MainActivity activity = start();
        View info = tab(activity, R.id.nav_info).getView();
        // The three support buttons are only clicked; the test needs them to run without throwing.
        for (int button : new int[]{R.id.reportAProblem, R.id.askAQuestion, R.id.featuerRequest})
            info.findViewById(button).performClick();
        // The version label is compared as its exact text.
        assertEquals("2.1(14)", ((TextView) info.findViewById(R.id.version)).getText().toString());

        info.findViewById(R.id.shareApp).performClick();
        // Sharing starts an ACTION_SEND activity, which the shadow records instead of launching.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must contain the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.pelneto.laata"));
    }

    @Test
    public void challengesListTheirHashtagFeedsAndLeadToTheLeaderboard() {
        logIn("u1", "Ann");
        logIn("u2", "Bob");
        Map<String, Object> challenge = new HashMap<>();
        challenge.put("name", "Sunsets");
        challenge.put("hashtag", "sun");
        put("challenges/c1", challenge);
        // Only p1's text holds "#sun", so the challenge's hashtag feed should list it alone.
        post("p1", "u1", 1000, "#sun one", 2);
        post("p2", "u2", 2000, "two", 7);
        post("p3", "u2", 3000, "three", 4);
        MainActivity activity = start();
        View challenges = tab(activity, R.id.nav_challenges).getView();
        idle();
        // After logIn for u1 and u2, the challenges screen reports two users.
        assertEquals("2 users", ((TextView) challenges.findViewById(R.id.usersCount)).getText().toString());

        RecyclerView list = challenges.findViewById(R.id.challenges);
        View row = row(list, 0).itemView;
        assertEquals("Sunsets", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Tapping a challenge row opens its hashtag feed in R.id.container, titled with "#" before
        // the stored hashtag.
        row.performClick();
        idle();
        Fragment tagFeed = fragmentIn(activity, R.id.container);
        assertEquals("#sun", ((TextView) tagFeed.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("p1", ((Feed) ((FeedRvAdapter) list(tagFeed, R.id.list, 1).getAdapter()).feeds.get(0)).uuid);

        // Back pops the hashtag feed so the challenges tab is reachable again.
        activity.onBackPressed();
        idle();
        tab(activity, R.id.nav_challenges).getView().findViewById(R.id.leaderboard).performClick();
        idle();
        Fragment leaderboard = fragmentIn(activity, R.id.container);
        assertTrue(leaderboard instanceof LeaderboardFragment);
        LeaderboardAdapter leaders = (LeaderboardAdapter) list(leaderboard, R.id.list, 3).getAdapter();
        // Leaders are ordered by likeCount, highest first, so p2 (7 likes) leads. Its timestamp
        // 2000 divided by 1000 gives 2, which rebuilds "p2".
        assertEquals("p2", "p" + leaders.feeds.get(0).getTimeStamp() / 1000);
        assertEquals(7, leaders.feeds.get(0).likeCount);
        // 7, 4, 2 follows the descending like counts of p2, p3, p1.
        assertEquals(4, leaders.feeds.get(1).likeCount);
        assertEquals(2, leaders.feeds.get(2).likeCount);
        assertEquals("name of u2", ((TextView) row(list(leaderboard, R.id.list, 3), 0).itemView.findViewById(R.id.username)).getText().toString());
    }
}
