/*
 * Stand-in for Firebase Auth (a sign-in service, not served by any registry here): it signs in
 * with a Facebook credential only when its token is the Facebook SDK's current access token.
 */
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth INSTANCE;
    /**
     * Kept in memory only, so a new process starts signed out; Firebase restores the last
     * signed-in user.
     */
    FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (INSTANCE == null)
            INSTANCE = new FirebaseAuth();
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || !token.getToken().equals(credential.token))
            return Tasks.forException(new IllegalArgumentException("The Facebook token is not valid"));
        Profile profile = Profile.getCurrentProfile();
        currentUser = new FirebaseUser(this, token.getUserId(), profile == null ? null : profile.getName(),
                profile == null ? null : profile.getProfilePictureUri(200, 200));
        return Tasks.forResult(new AuthResult());
    }
}
