/*
 * Reads and writes the profile screen's data in Firestore: the current user's document in "users",
 * one user's posts in "feed", reports, likes and post deletion. Each Firestore call is
 * asynchronous; results reach the view through its callbacks, and most failures are only printed.
 * Liking, unliking and deleting first change the user object held by UserManager and then write
 * that whole object over its "users" document, so the in-memory user is what gets stored.
 */
package com.pelneto.laata.ui.profile;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.model.User;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class ProfilePresenter extends BasePresenter<ProfileContract.View> implements ProfileContract.Presenter {


    public ProfilePresenter(ProfileContract.View view) {
        super(view);
    }

    @Override
    public void loadProfileHeader() {
        // The document id is the id of UserManager's current user; if no such document exists,
        // toObject gives null and the view receives null.
        FirebaseFirestore.getInstance()
                .collection("users")
                .document(UserManager.getINSTANCE().getUser().getId())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        User user = documentSnapshot.toObject(User.class);
                        view.loadProfileHeader(user);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failure is only printed; the view is not told, so the header stays as it was.
                e.printStackTrace();
            }
        });
    }

    @Override
    public void loadMyImages(String userId) {
        // Equality on userId plus descending order on timeStamp, so the view gets that user's
        // posts newest first; Firestore needs a composite index on these two fields for such a
        // query.
        FirebaseFirestore.getInstance()
                .collection("feed")
                .whereEqualTo("userId", userId)
                .orderBy("timeStamp", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        List<Feed> myImages = new ArrayList<>();
                        List<DocumentSnapshot> documents = documentSnapshots.getDocuments();
                        for (DocumentSnapshot document : documents) {
                            myImages.add(document.toObject(Feed.class));
                            // The uuid comes from the document id; like, unlike and delete later
                            // use it as the key of the post.
                            Feed feed = myImages.get(myImages.size() - 1);
                            feed.setUuid(document.getId());
                            // A post is marked liked when its id equals any entry in the current
                            // user's like list; each post scans the whole list, so 3 posts and 10
                            // likes cost 30 comparisons.
                            for (String like : UserManager.getINSTANCE().getUser().getLikeList()) {
                                if(feed.uuid.equals(like)){
                                    feed.setLiked(true);
                                }
                            }
                        }
                        view.loadUsersFeed(myImages);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Stores the whole post as a new auto-id document in "reports", then shows the success or
     * failed dialog; this method hides the progress dialog but does not show it.
     */
    public void report(Feed feed) {
        FirebaseFirestore.getInstance()
                .collection("reports")
                .add(feed)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        view.showProgressDialog(false);
                        view.showSuccessDialog();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                view.showProgressDialog(false);
                view.showFailedDialog();
            }
        });
    }

    /**
     * The like list and the local likeCount change first, so the screen can reflect the like
     * before the commit; if the commit fails these local changes stay.
     */
    public void triggerLike(Feed feed) {
        UserManager.getINSTANCE().getUser().addFeedToLikes(feed.uuid);
        feed.likeCount++;
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        // One record per user per post at likes/{post id}/users/{user id}, holding a copy of the
        // user object; liking twice overwrites the same record.
        DocumentReference likeReference = FirebaseFirestore.getInstance()
                .collection("likes")
                .document(feed.uuid)
                .collection("users")
                .document(UserManager.getINSTANCE().getUser().getId());
        batch.set(likeReference, UserManager.getINSTANCE().getUser());

        DocumentReference feedReference = FirebaseFirestore.getInstance()
                .collection("feed")
                .document(feed.uuid);
        // Raises the stored count by one on the server, so likes that others added meanwhile are
        // kept; the local count only feeds the screen.
        batch.update(feedReference, "likeCount", FieldValue.increment(1));

        // The whole local user, with the new like already in its list, overwrites its users
        // document.
        DocumentReference userReference = FirebaseFirestore.getInstance()
                .collection("users")
                .document(UserManager.getINSTANCE().getUser().getId());
        batch.set(userReference, UserManager.getINSTANCE().getUser());
        // The three writes apply together or not at all; the outcome is only logged.
        batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.i("dbg", "onSuccess: ");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same sequence as triggerLike, except the like record is deleted and the count goes down by
     * one.
     */
    public void triggerUnLike(Feed feed) {
        // Removed from the list before the user is written below, so the stored like list drops
        // this post.
        UserManager.getINSTANCE().getUser().removeFeedFromLikes(feed.uuid);
        feed.likeCount--;
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        DocumentReference likeReference = FirebaseFirestore.getInstance()
                .collection("likes")
                .document(feed.uuid)
                .collection("users")
                .document(UserManager.getINSTANCE().getUser().getId());
        // Deleting a like record that does not exist still succeeds in a Firestore batch.
        batch.delete(likeReference);

        DocumentReference feedReference = FirebaseFirestore.getInstance()
                .collection("feed")
                .document(feed.uuid);
        batch.update(feedReference, "likeCount", FieldValue.increment(-1));

        DocumentReference userReference = FirebaseFirestore.getInstance()
                .collection("users")
                .document(UserManager.getINSTANCE().getUser().getId());
        batch.set(userReference, UserManager.getINSTANCE().getUser());
        batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.i("dbg", "onSuccess: ");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Shows progress, deletes the post and its likes document with separate requests, then commits
     * a batch that only rewrites the user document without this post in its like list.
     */
    public void deleteFeed(Feed feed, int adapterPosition) {
        view.showProgressDialog(true);

        WriteBatch batch = FirebaseFirestore.getInstance().batch();

        FirebaseFirestore.getInstance()
                .collection("likes")
                .document(feed.uuid).delete();

        // Neither delete is waited for; hiding progress and removing the row depend only on the
        // batch commit.
        FirebaseFirestore.getInstance()
                .collection("feed")
                .document(feed.uuid).delete();

        DocumentReference userReference = FirebaseFirestore.getInstance()
                .collection("users")
                .document(UserManager.getINSTANCE().getUser().getId());
        UserManager.getINSTANCE().getUser().getLikeList().remove(feed.uuid);
        batch.set(userReference, UserManager.getINSTANCE().getUser());
        batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        view.showProgressDialog(false);
                        // adapterPosition was taken when the delete started and is used as it
                        // stands after the commit.
                        view.getAdapter().removeItem(adapterPosition);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                // On failure progress is hidden and the row stays in the list.
                view.showProgressDialog(false);
            }
        });
    }
}
