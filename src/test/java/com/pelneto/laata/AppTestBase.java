/*
 * Gives every test class the same scaffolding on Robolectric: a reset before each test, helpers
 * that read and write documents by slash path, and a login that sets both Facebook and Firebase
 * state. It also starts the app and waits by driving the main looper. Tests write data before
 * start(), so the app finds the documents when it loads; list, row and the popup helpers then
 * inspect what the app shows.
 */
package com.pelneto.laata;

import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.model.User;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.main.MainActivity;
import com.pelneto.laata.utils.TextUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared helpers: a clean server and session for each test, logging in, putting server data
 * into the stand-ins, starting the app and waiting for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void cleanServersAndSession() throws Exception {
        // Sets each class's static INSTANCE field to null by reflection, so the next getInstance
        // in this test does not return the object left by the previous test.
        for (Class<?> server : new Class<?>[]{FirebaseFirestore.class, FirebaseAuth.class}) {
            java.lang.reflect.Field instance = server.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The Facebook token, the profile and the comments switch are static too, and would
        // otherwise carry over between tests.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        La2taApp.Companion.setCommentsEnabled(false);
    }

    /** Signs in through Facebook and Firebase, stores the user and puts users/{uid} on the server. */
    protected static User logIn(String uid, String name) {
        // The same token goes into both the Facebook AccessToken and the Firebase credential.
        String token = "token-" + uid;
        // Expires one hour ahead (now plus 3,600,000 ms), so the token counts as current for the
        // whole test; the permission list is empty.
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), uid,
                new ArrayList<>(), null, null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3600_000L), new Date(), null));
        Profile.setCurrentProfile(new Profile(uid, name, null, null, name, null));
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token));
        User user = new User();
        user.setId(uid);
        user.setUsername(name);
        // To give the user a like list, a test changes the returned user and puts it again, as
        // FeedTest does.
        UserManager.getINSTANCE().logUserIn(user);
        put("users/" + uid, user);
        return user;
    }

    protected static DocumentReference doc(String path) {
        // Segments alternate between collection and document. For example, comments/p1/comments/c1
        // gives collection comments, document p1, then collection comments, document c1. A path
        // therefore needs an even number of segments.
        String[] parts = path.split("/");
        CollectionReference collection = FirebaseFirestore.getInstance().collection(parts[0]);
        DocumentReference document = collection.document(parts[1]);
        for (int i = 2; i < parts.length; i += 2)
            document = document.collection(parts[i]).document(parts[i + 1]);
        return document;
    }

    protected static void put(String path, Object data) {
        // set writes the whole object and replaces any document already at that path.
        doc(path).set(data);
    }

    /** Sets one field of a stored document, as another user's change on the server would. */
    protected static void update(String path, String field, Object value) {
        // Only the named field changes; the rest of the document, and any tag copy, keep their
        // values.
        FirebaseFirestore.getInstance().batch().update(doc(path), field, value).commit();
    }

    /** The document's fields as the server holds them, or null. */
    protected static Map<String, Object> read(String path) {
        // The result is taken immediately, without waiting; a missing document has no data, so the
        // caller gets null.
        return doc(path).get().getResult().getData();
    }

    /**
     * A post in feed/{id}, its image in the Storage stand-in, and its copy under tags/#tag/#tag for
     * each tag of its description.
     */
    protected static Feed post(String id, String userId, long timeStamp, String description, int likeCount) {
        // Three bytes are enough for the image content.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".jpg");
        try {
            Files.write(image.toPath(), new byte[]{1, 2, 3});
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        StorageReference stored = FirebaseStorage.getInstance().getReference().child("images/" + id);
        stored.putFile(Uri.fromFile(image));
        // Taken immediately, like read, and stored as the post's downloadURL.
        String url = stored.getDownloadUrl().getResult().toString();
        // The author name is always 'name of ' plus the id, which tests compare against titles and
        // profile names.
        Feed feed = new Feed(url, "name of " + userId, userId, timeStamp, description);
        // Set after construction because the constructor takes no count; commentCount stays 0
        // unless a test puts the post again.
        feed.likeCount = likeCount;
        put("feed/" + id, feed);
        // Each tag keeps its '#', so 'sunset #sun' also writes tags/#sun/#sun/p1; a description
        // without tags writes no copy.
        for (String tag : TextUtils.getHashtags(description))
            put("tags/" + tag + "/" + tag + "/" + id, feed);
        return feed;
    }

    /** Starts the app as Android does, and lets a logged-in start's splash go. */
    protected static MainActivity start() {
        // setup() drives the activity through create, start and resume, and makes it visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of looper time exceed SplashFragment's 2000 ms delay, so the splash has
        // removed itself before this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Runs what is due on the main looper, with a few frames for layout. */
    protected static void idle() {
        // Advances main-looper time by 50 ms and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles until the condition holds; background work (RxJava's io threads) takes real time. */
    protected static void waitFor(BooleanSupplier condition) {
        // This is a five-second wall-clock deadline. Looper time advances only inside idle, so the
        // real sleep between rounds gives other threads time to work.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            // The condition is checked before the deadline, so a condition that first holds in the
            // last round still passes.
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Fragment fragmentIn(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The list of the feed (or profile) fragment, once it holds the given number of rows. */
    protected static RecyclerView list(Fragment fragment, int listId, int rows) {
        // The fragment's view must exist. The wait requires exactly rows items, so one extra row
        // times out just as one missing row does.
        RecyclerView list = fragment.getView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolling and then idling lays the row out; a position that is not laid out gives null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The item ids of the last popup menu shown. */
    protected static List<Integer> popupItems() {
        List<Integer> ids = new ArrayList<>();
        // The popup's content view is searched for its ListView, whose adapter items are the menu
        // items in the order shown.
        ListView items = findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            ids.add(((MenuItem) items.getAdapter().getItem(i)).getItemId());
        return ids;
    }

    /** Taps the item of the last popup menu shown. */
    protected static void clickPopupItem(int itemId) {
        // The item's position in the shown order is passed as both position and id, and no item
        // view is given.
        int position = popupItems().indexOf(itemId);
        findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, position, position);
        idle();
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        // Searches depth-first in child order and returns the first ListView found; a view that is
        // neither a ListView nor a group gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
