/*
 * Drives Facebook sign-in end to end. A tap on the login button records the Facebook activity
 * request, a crafted success or cancel result is fed back, and the effects are checked in the
 * stored users document, in UserManager and in which fragment fills R.id.container. The
 * refused-token test reaches the presenter through reflection to hand it a token that differs from
 * the current one. The last test checks that the support controls on the login screen keep their
 * values across a restart.
 */
package com.pelneto.laata;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.FbTestResults;
import com.pelneto.laata.model.User;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.home.HomeFragment;
import com.pelneto.laata.ui.base.BaseFragment;
import com.pelneto.laata.ui.login.LoginFragment;
import com.pelneto.laata.ui.login.LoginPresenter;
import com.pelneto.laata.ui.main.MainActivity;
import com.pelneto.laata.utils.SharedPrefHelper;

import com.instabug.library.Instabug;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /** Taps the Facebook button and answers as Facebook would, with the given token. */
    private static void facebookLogin(MainActivity activity, String token, String uid, String name) {
        // The click makes the Facebook SDK start its login activity for a result, which the shadow
        // records.
        activity.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a request started from a fragment can carry
        // extra bits above them.
        assertEquals(64206, started.requestCode & 0xffff);
        // The current Profile is set before the answer arrives, so the login code can read the
        // user's name. name fills both the first-name and full-name slots.
        Profile.setCurrentProfile(new Profile(uid, name, null, null, name, null));
        Intent answer = FbTestResults.success(started.intent, token, uid);
        // Delivers the result as if Facebook's activity had returned, then idle() lets the sign-in
        // steps run.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void firstLoginCreatesTheUserAndOpensHome() {
        MainActivity activity = start();
        // Taken before login, so a signupDate at least this large proves the date was set by this
        // login.
        long before = System.currentTimeMillis();
        facebookLogin(activity, "fb-token", "fb1", "Ann Lee");

        Map<String, Object> stored = read("users/fb1");
        assertEquals("fb1", stored.get("id"));
        assertEquals("Ann Lee", stored.get("username"));
        assertTrue(((Number) stored.get("signupDate")).longValue() >= before);
        // UserManager now holds the signed-in user.
        assertEquals("fb1", UserManager.getINSTANCE().getUser().getId());
        assertTrue(fragmentIn(activity, R.id.container) instanceof HomeFragment);
    }

    @Test
    public void laterLoginKeepsTheStoredFieldsWithAFreshSignupDate() {
        User saved = new User();
        saved.setId("fb1");
        saved.setUsername("Old Name");
        saved.setPostsCount(3);
        // A signupDate of 1 lets the later check tell the stored date from a freshly written one.
        saved.setSignupDate(1);
        put("users/fb1", saved);

        facebookLogin(start(), "fb-token", "fb1", "Ann Lee");

        Map<String, Object> stored = read("users/fb1");
        // The name stored earlier wins over the Facebook name "Ann Lee", and postsCount stays 3.
        assertEquals("Old Name", stored.get("username"));
        assertEquals(3, ((Number) stored.get("postsCount")).intValue());
        // Only signupDate is rewritten on a later login.
        assertTrue(((Number) stored.get("signupDate")).longValue() > 1);
    }

    @Test
    public void aTokenThatFirebaseRefusesTakesTheProgressAway() throws Exception {
        MainActivity activity = start();
        // presenter is a private field of BaseFragment, so it is read through reflection on the
        // fragment in R.id.container.
        Field presenter = BaseFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        // handleFacebookAccessToken is private, so it is made accessible before being invoked with
        // a crafted AccessToken.
        Method handle = LoginPresenter.class.getDeclaredMethod("handleFacebookAccessToken", AccessToken.class);
        handle.setAccessible(true);
        // not the token Facebook holds now, as a revoked one would be
        handle.invoke(presenter.get(fragmentIn(activity, R.id.container)), new AccessToken("revoked",
                FacebookSdk.getApplicationId(), "fb1", null, null, null, null, null, null, null));
        idle();
        // The refusal is reported with a toast, the progress dialog is dismissed and the login
        // screen stays.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(fragmentIn(activity, R.id.container) instanceof LoginFragment);
    }

    @Test
    public void cancelledFacebookLoginChangesNothing() {
        MainActivity activity = start();
        activity.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The cancel result goes through the same receiveResult path as a success.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, FbTestResults.cancel(started.intent));
        idle();
        assertTrue(fragmentIn(activity, R.id.container) instanceof LoginFragment);
        // Nothing is signed in after a cancel.
        assertFalse(UserManager.getINSTANCE().isLoggedIn());
    }

    @Test
    public void supportControlsKeepTheirValuesForTheNextLoginScreen() {
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.appToken)).setText("app-token-2");
        // Saving the app token is what makes it survive the restart below.
        activity.findViewById(R.id.appTokenSaveBtn).performClick();
        ((EditText) activity.findViewById(R.id.surveyToken)).setText("survey-1");
        activity.findViewById(R.id.showSurveyBtn).performClick();
        Switch autoShow = activity.findViewById(R.id.surveyAutoshow);
        // The auto-show switch starts checked; one click turns it off.
        assertTrue(autoShow.isChecked());
        autoShow.performClick();
        // These buttons are clicked without their own checks. Afterwards the latest toast must
        // still read "Saved".
        for (int button : new int[]{R.id.showSurveyIfAvailable, R.id.button2, R.id.button3, R.id.button4})
            activity.findViewById(button).performClick();
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // A second MainActivity shows the login screen again, with the fields refilled from stored
        // values.
        MainActivity again = start();
        assertEquals("app-token-2", ((EditText) again.findViewById(R.id.appToken)).getText().toString());
        assertEquals("survey-1", ((EditText) again.findViewById(R.id.surveyToken)).getText().toString());
        assertFalse(((Switch) again.findViewById(R.id.surveyAutoshow)).isChecked());
        // The unchecked switch is also stored under "surveyAuto".
        assertFalse(SharedPrefHelper.getInstance().readBoolean("surveyAuto"));

        // the app applies the saved token when it starts again
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("app-token-2", Instabug.getAppToken());
    }
}
