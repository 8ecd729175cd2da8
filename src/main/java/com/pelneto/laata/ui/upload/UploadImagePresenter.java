/*
 * Posts one picked image through a chain of asynchronous steps, each started from the previous
 * step's success listener: scale the image to a file, upload it to Firebase Storage, fetch its
 * download URL, add a Feed document to "feed", then raise the user's post count and file the post
 * under each hashtag. A progress dialog is shown at the start, updated with a percentage while
 * bytes go up, and dismissed on any failure.
 */
package com.pelneto.laata.ui.upload;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.base.BasePresenter;
import com.pelneto.laata.utils.ImagesUtil;
import com.pelneto.laata.utils.ProgressUtils;
import com.pelneto.laata.utils.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class UploadImagePresenter extends BasePresenter<UploadImageContract.View> implements UploadImageContract.Presenter {

    public UploadImagePresenter(UploadImageContract.View view) {
        super(view);
    }

    @Override
    public void uploadImg(Uri uri, String description) throws IOException {
        // The Facebook provider uid, not the Firebase uid; null when the account has no Facebook
        // provider, and then stored in the post as null.
        String userId = getUserId();
        StorageReference reference = FirebaseStorage.getInstance().getReference();
        // A null uri does nothing: no progress, no error.
        if (uri != null) {
            ProgressUtils.show(view.getViewContext(), "Uploading...");
            // Random UUID plus the current millis, so object names do not repeat between uploads.
            StorageReference ref = reference.child("images/" + UUID.randomUUID().toString() + "-" + System.currentTimeMillis());
            final File sfolder = new File(view.getViewContext().getExternalFilesDir(null), "shutter");
            if (!sfolder.exists()) {
                sfolder.mkdirs();
            }
            // Scaling runs on the calling thread before any network call; its IOException leaves
            // uploadImg with progress still showing.
            File scaledImg = ImagesUtil.scale(view.getViewContext(), uri);

            ref.putFile(Uri.fromFile(scaledImg))
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                            // Asked only after the upload succeeded; the uri inside is the
                            // download URL, shadowing the parameter.
                            ref.getDownloadUrl()
                                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            // Built from the download URL, the Firebase display
                                            // name, the Facebook uid, this device's clock and the
                                            // description.
                                            final Feed feed = new Feed(uri.toString(), FirebaseAuth.getInstance().getCurrentUser().getDisplayName(), userId, System.currentTimeMillis(), description);

                                            FirebaseFirestore.getInstance().collection("feed")
                                                    .add(feed)
                                                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                                        @Override
                                                        public void onSuccess(DocumentReference documentReference) {
                                                            // The screen is closed as soon as the post exists;
                                                            // the post count and hashtag writes below run
                                                            // afterwards and their results are not observed.
                                                            view.navigateUp();

                                                            WriteBatch batch = FirebaseFirestore.getInstance().batch();

                                                            DocumentReference userReference = FirebaseFirestore.getInstance()
                                                                    .collection("users")
                                                                    .document(UserManager.getINSTANCE().getUser().getId());
                                                            // Raised on the local user, then the whole user
                                                            // overwrites its document, e.g. 4 posts becomes 5.
                                                            UserManager.getINSTANCE().getUser().setPostsCount(UserManager.getINSTANCE().getUser().getPostsCount() + 1);
                                                            batch.set(userReference, UserManager.getINSTANCE().getUser());
                                                            batch.commit();
                                                            if (description != null && !description.isEmpty()) {
                                                                List<String> hashtags = TextUtils.getHashtags(description);
                                                                if (hashtags.size() > 0) {
                                                                    for (String hashtag : hashtags) {
                                                                        // Each hashtag gets a copy of the post at
                                                                        // tags/{tag}/{tag}/{post id} with uuid set to the
                                                                        // post id; two hashtags give two copies under the
                                                                        // same id.
                                                                        feed.setUuid(documentReference.getId());
                                                                        FirebaseFirestore.getInstance().collection("tags").document(hashtag).collection(hashtag).document(feed.uuid).set(feed);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    // Adding the post failed after the image was stored;
                                                    // progress is removed and the message shown.
                                                    ProgressUtils.dismiss();
                                                    view.showError(e.getLocalizedMessage());
                                                    e.printStackTrace();
                                                }
                                            });
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            ProgressUtils.dismiss();
                                            view.showError(e.getLocalizedMessage());
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ProgressUtils.dismiss();
                    view.showError(e.getLocalizedMessage());
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot snapshot) {
                    // Percentage of bytes sent, cut to an int: 512000 of 2048000 bytes gives 25.0,
                    // shown as "Uploaded 25%"; 99.9 shows as 99.
                    double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                    ProgressUtils.setMessage("Uploaded " + (int) progress + "%");
                }
            });
        }
    }

    // Uid of the first Facebook provider entry, or null if there is none.
    private String getUserId() {
        // Needs a signed-in Firebase user; matches any provider id that contains "facebook".
        for (UserInfo user : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
            if (user.getProviderId().contains("facebook")) {
                return user.getUid();
            }
        }
        return null;
    }

}
