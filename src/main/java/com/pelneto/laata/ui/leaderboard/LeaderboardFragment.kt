/*
 * Shows feed entries in ranked order in a vertical list with dividers, using the fragment_feed
 * layout. afterInflation first asks the presenter for the leaderboard and then attaches the layout
 * manager, divider and adapter. The presenter answers through loadUsersFeed, which passes the
 * items to the adapter.
 */
package com.pelneto.laata.ui.leaderboard

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelneto.laata.R
import com.pelneto.laata.model.Feed
import com.pelneto.laata.ui.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_feed.*

class LeaderboardFragment : BaseFragment<LeaderboardPresenter>(), LeaderboardContract.View {

    lateinit var adapter: LeaderboardAdapter

    override fun afterInflation(view: View, savedInstanceState: Bundle?) {
        presenter?.leaderList()
        val layoutManager = LinearLayoutManager(context)
        list.layoutManager = layoutManager
        list.addItemDecoration(
            DividerItemDecoration(
                context,
                layoutManager.orientation
            )
        )
        adapter = LeaderboardAdapter()
        list.adapter = adapter
    }

    override fun getResourceLayout(): Int = R.layout.fragment_feed

    override fun createPresenter(): LeaderboardPresenter = LeaderboardPresenter(this)

    override fun getViewContext(): Fragment = this

    override fun loadUsersFeed(usersFeed: List<Feed>) {
        // Receives the list in the order the presenter built it, highest likeCount first.
        adapter.addAll(usersFeed)
    }
}
