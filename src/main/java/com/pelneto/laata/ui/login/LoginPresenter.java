/*
 * Signs the user in with Facebook and Firebase, then records them in Firestore. init sets up the
 * login button with a CallbackManager, and onActivityResult feeds that manager. On Facebook
 * success, the access token is exchanged for a Firebase credential. After Firebase sign-in, a User
 * is built from the Facebook provider uid and the display name and logged in through UserManager.
 * The users/{id} document is then created, or its signup date refreshed, and the view moves to
 * home only after that write succeeds. The progress dialog shown at the start is dismissed on each
 * path that follows.
 */
package com.pelneto.laata.ui.login;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.instabug.library.logging.InstabugLog;
import com.pelneto.laata.model.User;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.base.BasePresenter;
import com.pelneto.laata.utils.ProgressUtils;

import java.util.Arrays;

public class LoginPresenter extends BasePresenter<LoginContract.View>
        implements LoginContract.Presenter {

    /**
     * These two permission names are requested from Facebook by init.
     */
    final String EMAIL = "email";
    final String PUBLIC_PROFILE = "public_profile";
    private CallbackManager callbackManager;


    public LoginPresenter(LoginContract.View view) {
        super(view);
    }

    @Override
    public void init(LoginButton loginButton) {
        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        // The CallbackManager is recreated on each init call; onActivityResult needs it to exist
        // before any result arrives.
        loginButton.setPermissions(Arrays.asList(EMAIL, PUBLIC_PROFILE));
        // Setting the fragment routes the login activity's result to the fragment's
        // onActivityResult, which forwards it back here.
        loginButton.setFragment(view.getFragment());
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

                error.printStackTrace();
                // Errors are only printed and sent to the Instabug log; the user sees no message.
                InstabugLog.e(error.getMessage());

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    private void handleFacebookAccessToken(com.facebook.AccessToken token) {
        // Shown before the asynchronous sign-in; the failure, Firestore failure and navigation
        // paths each dismiss it.
        ProgressUtils.show(view.getViewContext().getContext(), "Loading...");
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(view.getFragment().getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, store the signed-in user's information
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            final User loggedInUser = new User();

                            // The id comes from getUserId, which is the Facebook provider uid
                            // rather than the Firebase uid.
                            loggedInUser.setId(getUserId());
                            loggedInUser.setUsername(user.getDisplayName());
                            loggedInUser.setSignupDate(System.currentTimeMillis());


                            // Local login happens before the Firestore read, so it stands whatever
                            // the later calls return.
                            UserManager.getINSTANCE().logUserIn(loggedInUser);
                            FirebaseFirestore.getInstance().collection("users").document(loggedInUser.getId()).get()
                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            // A null getData means the users document does not
                                            // exist yet, so the freshly built User is written as a
                                            // new record.
                                            if (documentSnapshot.getData() == null) {
                                                FirebaseFirestore.getInstance().collection("users").document(loggedInUser.getId()).set(loggedInUser)
                                                        .addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                ProgressUtils.dismiss();
                                                                view.showFailedDialog();

                                                            }
                                                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        navigateToHomeFragment();
                                                    }
                                                });
                                            } else {
                                                // For an existing record, the stored fields are kept
                                                // and only the signup date is reset to now, so each
                                                // login refreshes it.
                                                User savedUser = documentSnapshot.toObject(User.class);
                                                savedUser.setSignupDate(System.currentTimeMillis());
                                                FirebaseFirestore.getInstance().collection("users").document(loggedInUser.getId()).set(savedUser).
                                                        addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                navigateToHomeFragment();
                                                            }
                                                        }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        ProgressUtils.dismiss();
                                                        view.showFailedDialog();
                                                    }
                                                });
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    e.printStackTrace();
                                    ProgressUtils.dismiss();
                                    view.showFailedDialog();
                                }
                            });


                        } else {
                            task.getException().printStackTrace();
                            // If sign in fails, take the progress away and display a message to
                            // the user.
                            ProgressUtils.dismiss();
                            // Sign-in failure shows a toast rather than the view's failure dialog
                            // used by the Firestore paths.
                            Toast.makeText(view.getViewContext().getContext(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Scans the current user's provider entries for one whose provider id contains "facebook" and
     * returns that provider's uid. It returns null when there is no such entry. Called only after
     * a successful sign-in, when getCurrentUser is expected to be non-null.
     */
    private String getUserId() {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        for (UserInfo profile : user.getProviderData()) {
            // check the provider
            if (profile.getProviderId().contains("facebook")) {
                return profile.getUid();
            }
        }
        return null;
    }


    private void navigateToHomeFragment() {
        // Navigates first and then dismisses the progress dialog; both existing and new user
        // writes end here.
        view.navigateToHomeFragment();
        ProgressUtils.dismiss();


    }

}
