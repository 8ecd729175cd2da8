package com.pelneto.laata;

import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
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
        for (Class<?> server : new Class<?>[]{FirebaseFirestore.class, FirebaseAuth.class}) {
            java.lang.reflect.Field instance = server.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        La2taApp.Companion.setCommentsEnabled(false);
    }

    /** Signs in through Facebook and Firebase, stores the user and puts users/{uid} on the server. */
    protected static User logIn(String uid, String name) {
        String token = "token-" + uid;
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), uid,
                new ArrayList<>(), null, null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3600_000L), new Date(), null));
        Profile.setCurrentProfile(new Profile(uid, name, null, null, name, null));
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token));
        User user = new User();
        user.setId(uid);
        user.setUsername(name);
        UserManager.getINSTANCE().logUserIn(user);
        put("users/" + uid, user);
        return user;
    }

    protected static DocumentReference doc(String path) {
        String[] parts = path.split("/");
        CollectionReference collection = FirebaseFirestore.getInstance().collection(parts[0]);
        DocumentReference document = collection.document(parts[1]);
        for (int i = 2; i < parts.length; i += 2)
            document = document.collection(parts[i]).document(parts[i + 1]);
        return document;
    }

    protected static void put(String path, Object data) {
        doc(path).set(data);
    }

    /** The document's fields as the server holds them, or null. */
    protected static Map<String, Object> read(String path) {
        return doc(path).get().getResult().getData();
    }

    /** A post in feed/{id}, with its copy under tags/#tag/#tag for each tag of its description. */
    protected static Feed post(String id, String userId, long timeStamp, String description, int likeCount) {
        Feed feed = new Feed("https://example.invalid/" + id + ".jpg", "name of " + userId, userId, timeStamp, description);
        feed.likeCount = likeCount;
        put("feed/" + id, feed);
        for (String tag : TextUtils.getHashtags(description))
            put("tags/" + tag + "/" + tag + "/" + id, feed);
        return feed;
    }

    protected static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper, with a few frames for layout. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles until the condition holds; background work (RxJava's io threads) takes real time. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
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

    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the item of the last popup menu shown. */
    protected static void clickPopupItem(int itemId) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = findListView(content);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no such popup item");
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
