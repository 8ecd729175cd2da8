/*
 * Binds the challenge screen. afterInflation finds the views and then asks the presenter for the
 * challenges and the user count; the answers arrive later through showChallenges and setUsers. A
 * tap on the leaderboard button, or on a challenge row, replaces the R.id.container content and
 * adds it to the back stack, so Back returns here.
 */
package com.pelneto.laata.ui.challenge;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.laata.R;
import com.pelneto.laata.model.Challenge;
import com.pelneto.laata.ui.base.BaseFragment;
import com.pelneto.laata.ui.leaderboard.LeaderboardFragment;

import java.util.List;

/**
 * The challenges, the number of users, and the way to the leaderboard.
 */
public class ChallengeFragment extends BaseFragment<ChallengePresenter> implements ChallengeContract.View {

    private RecyclerView list;
    private TextView usersCount;

    @Override
    protected void afterInflation(View rootView, Bundle savedInstanceState) {
        list = rootView.findViewById(R.id.challenges);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        usersCount = rootView.findViewById(R.id.usersCount);
        rootView.findViewById(R.id.leaderboard).setOnClickListener(v -> getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new LeaderboardFragment())
                .addToBackStack("leaderboard")
                .commit());
        // The requests are sent only after list and usersCount are assigned, because the callbacks
        // write into them.
        presenter.getChallenges();
        presenter.getUsers();
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_challenge;
    }

    @Override
    protected ChallengePresenter createPresenter() {
        return new ChallengePresenter(this);
    }

    @Override
    public void showChallenges(List<Challenge> challenges) {
        // Each answer installs a new adapter, and this fragment is passed as the callback that
        // rows use to navigate.
        list.setAdapter(new ChallengesAdapter(this, challenges));
    }

    @Override
    public void setUsers(int usersNum) {
        // getString formats usersNum into the users_count resource string.
        usersCount.setText(getString(R.string.users_count, usersNum));
    }

    @Override
    public Fragment getViewContext() {
        // Rows use this fragment to reach its FragmentManager.
        return this;
    }
}
