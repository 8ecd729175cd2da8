/*
 * Contract for the challenges screen, where the presenter loads challenges and users and a
 * fragment-hosted view shows the challenge list and a user count.
 */
package com.pelneto.laata.ui.challenge;

import androidx.fragment.app.Fragment;

import com.pelneto.laata.model.Challenge;
import com.pelneto.laata.ui.base.BaseContract;

import java.util.List;

public interface ChallengeContract {

    interface Presenter {
        void getChallenges();
        void getUsers();
    }

    interface View extends BaseContract.View<Fragment>{
        void showChallenges(List<Challenge> challenges);
        void setUsers(int usersNum);
    }



}
