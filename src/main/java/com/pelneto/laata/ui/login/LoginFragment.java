/*
 * Shows the login screen along with a set of survey and review controls. afterInflation restores
 * the stored app token, survey token and surveyAuto flag from SharedPrefHelper. It wires buttons
 * that show Instabug surveys or start the Play in-app review flow, loads the logo, and finally
 * passes the Facebook login button to the presenter. onActivityResult forwards results to the
 * presenter so the Facebook callback can fire. navigateToHomeFragment then replaces the container
 * with HomeFragment.
 */
package com.pelneto.laata.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.login.widget.LoginButton;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.instabug.survey.Surveys;
import com.pelneto.laata.R;
import com.pelneto.laata.ui.base.BaseFragment;
import com.pelneto.laata.ui.home.HomeFragment;
import com.pelneto.laata.utils.SharedPrefHelper;

public class LoginFragment extends BaseFragment<LoginPresenter> implements LoginContract.View {

    /**
     * Assigned at the start of afterInflation, before presenter.init receives it.
     */
    LoginButton loginButton;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_login;
    }


    @Override
    protected void afterInflation(View rootView, Bundle savedInstanceState) {
        loginButton = rootView.findViewById(R.id.login_button);

        // The app token is only written here by the save button below, which stores whatever text
        // the field holds, including an empty string.
        String appToken = SharedPrefHelper.getInstance().readString("appToken");
        ((EditText) rootView.findViewById(R.id.appToken)).setText(appToken);

        ((EditText) rootView.findViewById(R.id.surveyToken)).setText(SharedPrefHelper.getInstance().readString("surveyToken"));

        rootView.findViewById(R.id.showSurveyIfAvailable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Surveys.showSurveyIfAvailable();
            }
        });

        rootView.findViewById(R.id.appTokenSaveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefHelper.getInstance().writeString("appToken", ((EditText) rootView.findViewById(R.id.appToken)).getText().toString());
                Toast.makeText(getActivity(), "Saved", Toast.LENGTH_LONG).show();
            }
        });
        rootView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of these two buttons passes a fixed token string to showSurvey instead of
                // reading the token field.
                Surveys.showSurvey("redirectRatingToken");
            }
        });
        rootView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Surveys.showSurvey("appRatingToken");
            }
        });

        rootView.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A review manager is created on each click. requestReviewFlow runs
                // asynchronously, and the complete, success and failure listeners are all attached
                // to that one request task, so a successful request logs from both onComplete and
                // onSuccess.
                final ReviewManager manager = ReviewManagerFactory.create(getActivity());
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(@NonNull Task<ReviewInfo> task) {
                        // Only a successful request yields the ReviewInfo that launchReviewFlow
                        // requires.
                        if (task.isSuccessful()) {
                            // We can get the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();

                            Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Completing the launched flow only logs; nothing else waits
                                    // on it.
                                    Log.i("ReviewFlow", "oncomplete");
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.i("ReviewFlow", "on failure");

                                }
                            });
                        } else {
                            Log.i("ReviewFlow", "on failure  -----");
                        }
                    }
                }).addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
                    @Override
                    public void onSuccess(ReviewInfo reviewInfo) {
                        Log.i("ReviewFlow", "on success   tada");

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i("ReviewFlow", "on onFailure");

                    }
                });
            }

        });


        rootView.findViewById(R.id.showSurveyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is saved before the survey is shown, so the field is refilled with it
                // the next time this screen inflates.
                SharedPrefHelper.getInstance().writeString("surveyToken", ((EditText) rootView.findViewById(R.id.surveyToken)).getText().toString());
                Surveys.showSurvey(((EditText) rootView.findViewById(R.id.surveyToken)).getText().toString());
            }
        });

        ((Switch) rootView.findViewById(R.id.surveyAutoshow)).setChecked(SharedPrefHelper.getInstance().readBoolean("surveyAuto"));
        ((Switch) rootView.findViewById(R.id.surveyAutoshow)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked runs before this listener is attached, so restoring the saved value
                // does not trigger a write. After that, each toggle is persisted at once.
                SharedPrefHelper.getInstance().writeBoolean("surveyAuto", isChecked);
            }
        });


        ImageView logoView = rootView.findViewById(R.id.logo);
        // Glide.with(this) ties the load to the fragment's lifecycle.
        Glide.with(this).load(R.drawable.ic_logo).into(logoView);

        // Must come after loginButton is assigned, because the presenter sets permissions and the
        // callback on it.
        presenter.init(loginButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on presenter.init having already created its callback manager, which happens
        // during afterInflation.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }


    @Override
    public void navigateToHomeFragment() {
        // The replace is committed without addToBackStack, so Back does not return to the login
        // screen.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
    }


    @Override
    public Fragment getViewContext() {
        return this;
    }

    @Override
    public Fragment getFragment() {
        // Returns this, like getViewContext; the presenter uses it to bind the login button and to
        // scope task listeners to the activity.
        return this;
    }
}
