/*
 * Reads every document in the Firestore "feed" collection in a single query, sorted by likeCount
 * from highest to lowest. Each document is converted to a Feed, and the list is passed to the
 * view. On failure, the only action is printing the stack trace.
 */
package com.pelneto.laata.ui.leaderboard

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.pelneto.laata.model.Feed
import com.pelneto.laata.ui.base.BasePresenter

class LeaderboardPresenter(view: LeaderboardContract.View) :
    BasePresenter<LeaderboardContract.View>(view), LeaderboardContract.Presenter {

    override fun leaderList() {

        FirebaseFirestore.getInstance().collection("feed")
            .orderBy("likeCount", Query.Direction.DESCENDING).get()
            .addOnSuccessListener { value ->
                val feeds: MutableList<Feed> = ArrayList()
                // Keeps the query's order, so the view gets the entries already ranked.
                for (feedSnap in value.documents) {
                    val feed = feedSnap.toObject(Feed::class.java)!!
                    feeds.add(feed)
                }
                view.loadUsersFeed(feeds)
            }.addOnFailureListener { e: Exception -> e.printStackTrace() }
    }
}
