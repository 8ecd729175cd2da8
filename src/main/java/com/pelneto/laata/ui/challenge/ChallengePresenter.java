/*
 * Runs two independent one-shot reads. The first reads the whole challenges collection and maps
 * each document to a Challenge; the second reads the whole users collection and passes on only its
 * document count. Each result reaches the view from its own Firestore callback, in whichever order
 * the reads finish.
 */
package com.pelneto.laata.ui.challenge;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.pelneto.laata.model.Challenge;
import com.pelneto.laata.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the challenges collection and counts the users. A failure is only printed.
 */
public class ChallengePresenter extends BasePresenter<ChallengeContract.View> implements ChallengeContract.Presenter {

    public ChallengePresenter(ChallengeContract.View view) {
        super(view);
    }

    @Override
    public void getChallenges() {
        FirebaseFirestore.getInstance().collection("challenges")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // The list keeps the snapshot's document order, and an empty collection
                        // still produces a call with an empty list.
                        List<Challenge> challenges = new ArrayList<>();
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                            challenges.add(documentSnapshot.toObject(Challenge.class));
                        }
                        view.showChallenges(challenges);
                    }
                }).addOnFailureListener(PRINT_FAILURE);
    }

    @Override
    public void getUsers() {
        FirebaseFirestore.getInstance().collection("users")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Counts every fetched document, so 120 user documents show as 120; the
                        // whole collection is downloaded to get this number.
                        view.setUsers(queryDocumentSnapshots.getDocuments().size());
                    }
                }).addOnFailureListener(PRINT_FAILURE);
    }

    /**
     * Static, so both reads share this one listener; on failure the view gets no call, and the
     * list and count keep their previous contents.
     */
    private static final OnFailureListener PRINT_FAILURE = Exception::printStackTrace;
}
