/*
 * Reads and writes a feed item's comments in Firestore under comments/{feedId}/comments.
 * getComments shows the loader, fetches comments newest first by date, maps each document to a
 * Comment and passes the list to the view; failures are only printed. addComment stores the new
 * comment, then raises the feed document's commentCount by one in a batch, clears the typed text
 * and reloads the list through getComments.
 */
package com.pelneto.laata.ui.comments;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.pelneto.laata.model.Comment;
import com.pelneto.laata.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class CommentsPresenter extends BasePresenter<CommentsContract.View> implements CommentsContract.Presenter {

    public CommentsPresenter(CommentsContract.View view) {
        super(view);
    }

    @Override
    public void getComments(String feedId) {

        // Shown before the asynchronous query starts; this method does not hide it on either
        // outcome.
        view.showLoader();
        // Firestore's orderBy leaves out documents that have no date field, so such comments never
        // reach the view.
        FirebaseFirestore.getInstance().collection("comments/").document(feedId).
                collection("comments")
                .orderBy("date", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<Comment> comments = new ArrayList<>();
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                            // Fields are mapped by name onto Comment.
                            Comment comment = documentSnapshot.toObject(Comment.class);
                            comments.add(comment);
                        }
                        // Called once with the whole list, which is empty when the feed has no
                        // comments; Firestore runs these listeners on the main thread, so the view
                        // can be updated directly.
                        view.showComments(comments);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only logged, so the view gets no failure dialog.
                e.printStackTrace();
            }
        });

    }

    /**
     * feedCommentCount is the count the caller holds; it is not written. The stored count is raised
     * by one on the server, so comments that others added meanwhile stay counted.
     */
    public void addComment(Comment comment, final String feedId, final int feedCommentCount) {

        // Created up front but only filled inside the add's success callback, so the count changes
        // only after the comment itself is stored.
        final WriteBatch batch = FirebaseFirestore.getInstance().batch();

        FirebaseFirestore.getInstance().collection("comments/")
                .document(feedId)
                .collection("comments")
                .add(comment)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {

                        DocumentReference feedReference = FirebaseFirestore.getInstance().collection("feed").document(feedId);
                        // Updating a feed document that does not exist makes the commit fail,
                        // while the comment stays stored.
                        batch.update(feedReference, "commentCount", FieldValue.increment(1));
                        // The commit is not awaited, so the reload below can run before the count
                        // is raised.
                        batch.commit();

                        view.clearCommentText();
                        // Refetches the whole list instead of inserting locally, which also shows
                        // the loader again.
                        getComments(feedId);
                    }

                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });

    }
}
