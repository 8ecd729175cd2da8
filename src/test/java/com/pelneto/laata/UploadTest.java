/*
 * Covers the photo upload path. The picker is opened after permissions are granted, and the picked
 * content Uri is scaled and re-encoded when large. The file goes to storage and a feed post is
 * written together with the user's post count and the hashtag entry; the feed then reloads to show
 * it. It also covers the failure cases, where a toast explains the error and the progress dialog
 * closes. Picked bytes are served through Robolectric's content resolver, and uploaded files land
 * under the temp directory, where the tests read or delete them.
 */
package com.pelneto.laata;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.ui.feed.FeedRvAdapter;
import com.pelneto.laata.ui.main.MainActivity;
import com.pelneto.laata.ui.upload.UploadImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics, as the app's start uses: the real decoder and encoder scale the photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends AppTestBase {

    /**
     * Robolectric's native graphics fill their JNI class cache on the first file decode; when two of
     * Glide's threads get there at once the JVM aborts ("Class not found: java/nio/..."). One decode
     * here, before the feed starts, fills it first.
     */
    @Before
    public void fillNativeGraphicsClassCache() throws Exception {
        // The temp file is empty, so the decode yields no bitmap; only the attempt matters.
        try (FileInputStream empty = new FileInputStream(File.createTempFile("empty", ".jpg"))) {
            BitmapFactory.decodeFileDescriptor(empty.getFD());
        }
    }

    /** The upload screen for a picked file of these bytes, as the home screen starts it. */
    private static UploadImageActivity uploadOf(byte[] picked) {
        // The Uri carries the byte count, so each picked array gets its own Uri: picked-400000.jpg
        // and picked-3.jpg do not clash.
        Uri picture = Uri.parse("content://media/external/images/picked-" + picked.length + ".jpg");
        ActivityController<UploadImageActivity> controller = Robolectric.buildActivity(UploadImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadImageActivity.class).putExtra(UploadImageActivity.KEY_URI, picture.toString()));
        // The activity is created but not yet set up, so the stream supplier is registered before
        // onCreate can read the Uri. Each call returns a fresh stream, so the bytes can be read
        // more than once.
        shadowOf(controller.get().getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(picked));
        return controller.setup().get();
    }

    @Test
    public void anUnreadablePickOrAnUploadWithoutLinkShowsWhyAndTakesTheProgressAway() {
        logIn("u1", "Ann");
        // 400,000 bytes that are no image: scaling cannot decode them
        UploadImageActivity upload = uploadOf(new byte[400000]);
        // Choosing the upload menu item starts the scale-and-upload sequence.
        shadowOf(upload).clickMenuItem(R.id.action_upload);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The picked file is not an image that can be read", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open so the user can try again.
        assertFalse(upload.isFinishing());

        // a small file is uploaded as it is, but the stored object is gone before its link is asked for
        upload = uploadOf(new byte[]{1, 2, 3});
        shadowOf(upload).clickMenuItem(R.id.action_upload);
        // The stored files are deleted before idle(), so the upload's queued steps have not yet
        // asked for the download link.
        for (File stored : new File(System.getProperty("java.io.tmpdir"), "firebase-storage/images").listFiles())
            stored.delete();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Object does not exist"));
        assertFalse(upload.isFinishing());
        // Neither failure writes a feed document.
        assertTrue(FirebaseFirestore.getInstance().collection("feed").get().getResult().getDocuments().isEmpty());
    }

    @Test
    public void aPickedPhotoIsUploadedPostedAndShownInTheFeed() throws Exception {
        logIn("u1", "Ann");
        post("p1", "u2", 1000, "old post", 0);
        MainActivity main = start();
        // The feed tab starts with the single seeded post p1.
        RecyclerView feed = list(fragmentIn(main, R.id.fragmentContainer), R.id.list, 1);

        // without the storage permissions they are asked for; the picker opens once granted
        main.findViewById(R.id.add_img).performClick();
        // The first tap only requests the storage permissions.
        assertTrue(shadowOf(main).getLastRequestedPermission() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.add_img).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The picker is started as a chooser that wraps the actual GET_CONTENT intent in
        // EXTRA_INTENT.
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // the gallery's part: a full-size photo (400,000 bytes or more, so it is scaled) behind a content Uri
        int[] pixels = new Random(1).ints(700 * 700).toArray();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 700, 700, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Guards the precondition that the photo is big enough to be scaled.
        assertTrue(png.size() >= 400000);
        Uri picture = Uri.parse("content://media/external/images/photo.png");
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();

        // After the pick, the home screen starts UploadImageActivity for a result; the test builds
        // that activity from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class, started.intent).setup().get();
        ((EditText) upload.findViewById(R.id.message)).setText("my new photo #sun");
        shadowOf(upload).clickMenuItem(R.id.action_upload);
        idle();
        // The progress dialog's last message shows the upload reached 100%.
        assertEquals("Uploaded 100%", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // Filtering by userId u1 leaves out u2's p1, so exactly one post must match.
        List<DocumentSnapshot> posts = FirebaseFirestore.getInstance().collection("feed").whereEqualTo("userId", "u1").get().getResult().getDocuments();
        assertEquals(1, posts.size());
        Feed added = posts.get(0).toObject(Feed.class);
        assertEquals("my new photo #sun", added.getDescription());
        assertEquals("Ann", added.getUserName());
        // The download URL points at a local file, so its bytes can be read back directly.
        byte[] stored = Files.readAllBytes(new File(Uri.parse(added.getDownloadURL()).getPath()).toPath());
        // The stored image is smaller than the picked PNG, which shows it was scaled and
        // re-encoded.
        assertTrue(stored.length < png.size());
        // The first two bytes, read big-endian, must equal the expected header value of the
        // re-encoded image.
        assertEquals(0xFFD8, ((stored[0] & 0xFF) << 8) | (stored[1] & 0xFF));
        // The single post raises the user's postsCount to 1.
        assertEquals(1, ((Number) read("users/u1").get("postsCount")).intValue());
        // The "#sun" in the message files the post under tags/#sun/#sun, keyed by the new post's
        // id.
        assertEquals("my new photo #sun", read("tags/#sun/#sun/" + posts.get(0).getId()).get("description"));

        // Passing the upload's result back to the home screen triggers the feed reload.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> feed.getAdapter().getItemCount() == 2);
        // The new post sorts first, ahead of p1 at time 1000.
        assertEquals(posts.get(0).getId(), ((Feed) ((FeedRvAdapter) feed.getAdapter()).feeds.get(0)).uuid);
    }
}
