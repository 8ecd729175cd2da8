/*
 * Loads feed pages from Firestore and writes likes, unlikes, deletions and reports for the view it
 * was built with. getFeed builds a query for either the main feed or one tag's collection, ten
 * posts per page, newest first. onFeedSuccess maps the documents to posts on an IO thread, then
 * hands them to the view's adapter on the main thread. The view's loading flag, loader and scroll
 * listeners are driven from here, so paging stops once a page brings nothing new. Like changes
 * edit the cached user and the post locally, then send the related writes in one batch.
 */
package com.pelneto.laata.ui.feed;

import android.os.Bundle;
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
import com.google.firebase.storage.FirebaseStorage;
import com.pelneto.laata.model.Ad;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.base.BasePresenter;
import com.pelneto.laata.utils.SharedPrefHelper;
import com.pelneto.laata.utils.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FeedPresenter extends BasePresenter<FeedContract.View> implements FeedContract.Presenter {

    public FeedPresenter(FeedContract.View view) {
        super(view);
    }

    @Override
    public void getFeed(long lastTimeStampParam, Bundle args) {
        Query query;
        if (args == null) {
            // -1 marks a first page, so the loader is shown and no cursor is used. A later page
            // resumes after the given timestamp, which is the value the adapter reports for its
            // last post.
            if (lastTimeStampParam == -1) {
                view.showLoader(true);
                query = FirebaseFirestore.getInstance()
                        .collection("feed")
                        .orderBy("timeStamp", Query.Direction.DESCENDING)
                        .limit(10);
            } else {
                query = FirebaseFirestore.getInstance()
                        .collection("feed")
                        .limit(10)
                        .orderBy("timeStamp", Query.Direction.DESCENDING)
                        .startAfter(lastTimeStampParam);
            }
        } else {
            // Tagged posts live in a subcollection named by the tag with a leading #, under a
            // document of the same name in tags. For the tag "cats" the query reads
            // tags/#cats/#cats.
            if (lastTimeStampParam == -1) {
                view.showLoader(true);
                query = FirebaseFirestore.getInstance()
                        .collection("tags").document("#" + args.getString("tag"))
                        .collection("#" + args.getString("tag"))
                        .orderBy("timeStamp", Query.Direction.DESCENDING)
                        .limit(10);
            } else {
                query = FirebaseFirestore.getInstance()
                        .collection("tags").document("#" + args.getString("tag"))
                        .collection("#" + args.getString("tag"))
                        .limit(10)
                        .orderBy("timeStamp", Query.Direction.DESCENDING)
                        .startAfter(lastTimeStampParam);
            }
        }

        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(final QuerySnapshot queryDocumentSnapshots) {
                onFeedSuccess(queryDocumentSnapshots);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Clearing the flag lets the next scroll state change request the page again.
                view.setLoading(false);
                e.printStackTrace();
            }
        });
    }

    /**
     * Document mapping runs on the IO scheduler, and the adapter is changed only in the
     * main-thread consumer.
     */
    private void onFeedSuccess(final QuerySnapshot queryDocumentSnapshots) {
        Observable.fromCallable(new Callable<List<Object>>() {
            @Override
            public List<Object> call() throws Exception {
                List<Object> list = new ArrayList<>();
                for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                    list.add(documentSnapshot.toObject(Feed.class));
                    // Only a mapped Feed gets an id and a liked flag. The document id becomes the
                    // post's uuid, which the like and delete writes use as the key.
                    if (list.get(list.size() - 1) instanceof Feed) {
                        Feed feed = (Feed) list.get(list.size() - 1);
                        feed.setUuid(documentSnapshot.getId());
                        // Scans the cached user's like list once per post. A match marks the post
                        // liked so its row shows it.
                        for (String feedUuid : UserManager.getINSTANCE().getUser().getLikeList()) {
                            if (feed.uuid.equals(feedUuid)) {
                                feed.setLiked(true);
                            }
                        }
                    }
                }
                return list;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(List<Object> feeds) throws Exception {
                // An empty page means the collection is used up, so the scroll listeners are
                // removed and no more pages are requested.
                if (feeds.size() == 0) {
                    view.clearOnScrollListeners();
                } else if (view.getAdapter().getItemCount() > 0 && view.getAdapter().getLastItemTimestamp() == ((Feed) feeds.get(feeds.size() - 1)).getTimeStamp()) {
                    // the page ends with the item already shown last, so there is nothing more to load
                    view.clearOnScrollListeners();
                } else {
                    // The ad setting is read from shared preferences each time a page is about to
                    // be added.
                    Ad ad = SharedPrefHelper.getInstance().read("ad", Ad.class);
                    if (ad != null && ad.hasListBanner()) {
                        // the ad goes before the last item so the list always ends with a feed
                        feeds.add(feeds.size() - 1, new Ad());
                    }
                    view.getAdapter().addAll(feeds);
                    // The loading flag and the loader are reset on this path only, after the page
                    // has been appended.
                    view.setLoading(false);

                    view.showLoader(false);
                }
            }
        });

    }

    @Override
    public void triggerLike(Feed feed) {
        // The local user and count change first, so the batch below writes the updated like list;
        // the stored counts are raised by one on the server, keeping others' likes meanwhile.
        UserManager.getINSTANCE().getUser().addFeedToLikes(feed.uuid);
        feed.likeCount++;

        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        // The like record is keyed by user id under the post, so a second like of the same post
        // overwrites one record instead of adding another.
        batch.set(FirebaseFirestore.getInstance()
                        .collection("likes")
                        .document(feed.uuid)
                        .collection("users")
                        .document(UserManager.getINSTANCE().getUser().getId()),
                UserManager.getINSTANCE().getUser());

        batch.update(FirebaseFirestore.getInstance().collection("feed").document(feed.uuid),
                "likeCount", FieldValue.increment(1));

        // Each hashtag copy of the post under tags keeps its own likeCount, so the copy for every
        // hashtag found in the description is raised too. The batch commits all of these writes
        // together or none of them.
        for (String hashTag : TextUtils.getHashtags(feed.description)) {
            batch.update(FirebaseFirestore.getInstance().collection("tags").document(hashTag).collection(hashTag).document(feed.uuid),
                    "likeCount", FieldValue.increment(1));
        }

        // The full user object, with the like list already changed above, replaces the stored user
        // document.
        batch.set(FirebaseFirestore.getInstance().collection("users").document(UserManager.getINSTANCE().getUser().getId()),
                UserManager.getINSTANCE().getUser());

        // The result is only logged. The local count and like list stay changed whether or not the
        // commit succeeds.
        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("FeedPresenter", "onSuccess: ");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void triggerUnLike(Feed feed) {
        UserManager.getINSTANCE().getUser().removeFeedFromLikes(feed.uuid);
        // Same writes as triggerLike, with the like record deleted, the counts decreased and the
        // post removed from the user's likes.
        feed.likeCount--;

        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        // Deleting the per-user like record undoes the set done in triggerLike.
        batch.delete(FirebaseFirestore.getInstance()
                        .collection("likes")
                        .document(feed.uuid)
                        .collection("users")
                        .document(UserManager.getINSTANCE().getUser().getId()));

        batch.update(FirebaseFirestore.getInstance().collection("feed").document(feed.uuid),
                "likeCount", FieldValue.increment(-1));

        for (String hashTag : TextUtils.getHashtags(feed.description)) {
            batch.update(FirebaseFirestore.getInstance().collection("tags").document(hashTag).collection(hashTag).document(feed.uuid),
                    "likeCount", FieldValue.increment(-1));
        }

        batch.set(FirebaseFirestore.getInstance().collection("users").document(UserManager.getINSTANCE().getUser().getId()),
                UserManager.getINSTANCE().getUser());
        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("FeedPresenter", "onSuccess: ");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * The like, post, tag and storage deletes below are sent at once and are not awaited. Only the
     * user update goes through the batch, so the dialog closes and the row is removed when that
     * single write commits.
     */
    @Override
    public void deleteFeed(final Feed feed, final int position) {
        view.showProgressDialog(true);

        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        FirebaseFirestore.getInstance()
                .collection("likes")
                .document(feed.uuid)
                .delete();
        FirebaseFirestore.getInstance()
                .collection("feed").document(feed.uuid)
                .delete();

        for (String hashTag : TextUtils.getHashtags(feed.description)) {
            FirebaseFirestore.getInstance().collection("tags")
                    .document(hashTag)
                    .collection(hashTag)
                    .document(feed.uuid).delete();
        }

        // The stored file is located from the post's download URL.
        FirebaseStorage.getInstance().getReferenceFromUrl(feed.downloadURL)
                .delete();

        DocumentReference users = FirebaseFirestore.getInstance().collection("users")
                .document(UserManager.getINSTANCE().getUser().getId());
        // Drops the post from the cached user's like list, so the user document written next no
        // longer names it.
        UserManager.getINSTANCE().getUser().getLikeList().remove(feed.uuid);
        batch.set(users, UserManager.getINSTANCE().getUser());

        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                view.showProgressDialog(false);
                // position is the index passed in by the row, and the adapter removes whatever
                // item sits at that index when the commit completes.
                view.getAdapter().removeItem(position);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                // On failure the dialog closes and the row stays in the list.
                view.showProgressDialog(false);

            }
        });
    }

    /**
     * Stores a copy of the whole post as a new document with a generated id in reports, then shows
     * a success or failure dialog.
     */
    public void report(Feed feed) {
        FirebaseFirestore.getInstance().collection("reports")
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

}
