/*
 * Chooses the first screen once the layout is inflated. A user with both a Firebase session and
 * UserManager's logged-in flag gets the home screen with a splash fragment on top of it; anyone
 * else gets the login screen.
 */
package com.pelneto.laata.ui.main;

import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.pelneto.laata.R;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.SplashFragment;
import com.pelneto.laata.ui.base.BaseActivity;
import com.pelneto.laata.ui.home.HomeFragment;
import com.pelneto.laata.ui.login.LoginFragment;

public class MainActivity extends BaseActivity {

    private FirebaseAuth mAuth;

    @Override
    protected int getResourceLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void afterInflation(Bundle savedInstanceState) {
        mAuth = FirebaseAuth.getInstance();
        // Both checks must pass; a Firebase session without the local logged-in flag still leads
        // to login.
        if (mAuth.getCurrentUser() != null && UserManager.getINSTANCE().isLoggedIn()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new HomeFragment())
                    .commit();
            // Added rather than replaced, so the home fragment stays in the container under the
            // splash.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new SplashFragment())
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, LoginFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected Object createPresenter() {
        // No presenter; this activity only picks fragments.
        return null;
    }

}
