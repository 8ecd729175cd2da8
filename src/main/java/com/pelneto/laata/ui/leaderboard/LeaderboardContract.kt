/*
 * Defines the leaderboard screen's contract: the view receives a ranked list of Feed items, and
 * the presenter produces it.
 */
package com.pelneto.laata.ui.leaderboard

import androidx.fragment.app.Fragment

import com.pelneto.laata.model.Feed
import com.pelneto.laata.ui.base.BaseContract

interface LeaderboardContract {

    interface View : BaseContract.View<Fragment> {
        fun loadUsersFeed(usersFeed: List<Feed>)
    }

    interface Presenter {
        fun leaderList()
    }
}
