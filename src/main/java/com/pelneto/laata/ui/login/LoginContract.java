/*
 * Declares the login screen's contract. The presenter receives the Facebook login button and is
 * fed activity results. The view can switch to the home screen and hands back its own Fragment.
 */
package com.pelneto.laata.ui.login;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.login.widget.LoginButton;
import com.pelneto.laata.ui.base.BaseContract;

public interface LoginContract {



    interface Presenter {
        void init(LoginButton loginButton);
        void onActivityResult(int requestCode, int resultCode, Intent data);

    }

    interface View extends BaseContract.View<Fragment> {
        void navigateToHomeFragment();

        Fragment getFragment();

    }
}
