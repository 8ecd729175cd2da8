/*
 * Checks the first screen after launch. A signed-out start shows LoginFragment. A signed-in start
 * adds HomeFragment first, covers it with SplashFragment in R.id.container, and removes the splash
 * once three seconds of looper time have passed.
 */
package com.pelneto.laata;

import com.pelneto.laata.ui.SplashFragment;
import com.pelneto.laata.ui.home.HomeFragment;
import com.pelneto.laata.ui.login.LoginFragment;
import com.pelneto.laata.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void loggedOutStartShowsLogin() {
        // start() with nobody signed in leaves LoginFragment in the container.
        assertTrue(fragmentIn(start(), R.id.container) instanceof LoginFragment);
    }

    @Test
    public void loggedInStartShowsHomeUnderTheSplashUntilItGoes() {
        logIn("u1", "Ann");
        // Built directly so that only work due immediately runs before the first checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // HomeFragment is the first fragment added, underneath the splash.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertTrue(fragmentIn(activity, R.id.container) instanceof SplashFragment);

        // idleFor moves the main looper's clock forward three seconds and runs the delayed tasks
        // due by then, including the one that removes the splash.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(fragmentIn(activity, R.id.container) instanceof SplashFragment);
        assertTrue(fragmentIn(activity, R.id.container) instanceof HomeFragment);
    }
}
