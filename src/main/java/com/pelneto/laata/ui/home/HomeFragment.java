/*
 * Hosts the main screen: a bottom navigation that swaps the Feed, Challenge, Info and Profile
 * fragments into fragmentContainer, the signed-in user's avatar, and a button that picks an image
 * to upload. Each time the view is inflated it starts two Firestore reads from the settings
 * collection. One stores the ads document in preferences and may show a banner. The other may
 * block the app with a maintenance dialog and sets the app-wide comments flag that FeedViewHolder
 * reads. Picking an image goes through HomeFragmentPermissionsDispatcher, then pickImg, then
 * onActivityResult, which hands the chosen Uri to UploadImageActivity.
 */
package com.pelneto.laata.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.pelneto.laata.La2taApp;
import com.pelneto.laata.R;
import com.pelneto.laata.model.Ad;
import com.pelneto.laata.model.AppState;
import com.pelneto.laata.ui.base.BaseFragment;
import com.pelneto.laata.ui.challenge.ChallengeFragment;
import com.pelneto.laata.ui.feed.FeedFragment;
import com.pelneto.laata.ui.info.InfoFragment;
import com.pelneto.laata.ui.profile.ProfileFragment;
import com.pelneto.laata.ui.upload.UploadImageActivity;
import com.pelneto.laata.utils.SharedPrefHelper;

public class HomeFragment extends BaseFragment {

    /**
     * Request code for the image chooser; onActivityResult uses it to tell this result apart from
     * the 999 code that refreshes the feed.
     */
    private final int PICK_IMAGE_REQUEST = 71;
    ImageView userImg;
    private Uri filePath;
    private BottomNavigationView bottomNavigation;
    private ProgressBar progressBar;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object createPresenter() {
        return null;
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected void afterInflation(View view, Bundle savedInstanceState) {

        // Both reads are asynchronous, and their callbacks check getView() or getActivity(), since
        // the fragment may be gone by the time they finish.
        loadAd();
        loadSettings();
        userImg = view.findViewById(R.id.iv_user);
        bottomNavigation = view.findViewById(R.id.navigationView);
        progressBar = view.findViewById(R.id.progress_bar);


        // Home always opens on the feed; neither this replace nor the tab switches below are added
        // to the back stack.
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new FeedFragment()).commit();

        // A signed-in user is needed here, since the result of getCurrentUser() is used with no
        // null check.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        Glide.with(this).load(firebaseUser.getPhotoUrl()).apply(new RequestOptions().circleCrop()).into(userImg);

        // Goes through the permission dispatcher, which calls pickImg at once when storage access
        // is already granted, or after the user grants it.
        view.findViewById(R.id.add_img).setOnClickListener(v -> HomeFragmentPermissionsDispatcher.pickImgWithPermissionCheck(this));

        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        // Each selection builds a new fragment, so switching tabs drops the
                        // previous tab's state; returning true shows the item as selected.
                        switch (item.getItemId()) {
                            case R.id.nav_challenges:
                                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new ChallengeFragment()).commit();
                                break;
                            case R.id.nav_home:
                                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new FeedFragment()).commit();
                                break;
                            case R.id.nav_info:
                                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new InfoFragment()).commit();
                                break;
                            case R.id.nav_profile:
                                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new ProfileFragment()).commit();

                                break;
                        }

                        return true;
                    }
                });
    }

    public void pickImg() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can call pickImg once the storage permissions are
        // granted.
        HomeFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs RESULT_OK and a non-null Uri, so a cancelled pick does nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            filePath = data.getData();
            UploadImageActivity.start(this, filePath);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 999) {
            // Only the tab shown in fragmentContainer is checked (the activity's last fragment may be
            // Glide's). Any other FeedFragment is not refreshed.
            Fragment lastFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (lastFragment instanceof FeedFragment) {
                ((FeedFragment) lastFragment).refreshFeed();
            }
        }
    }

    public void loadAd() {

        // The result is written to preferences even when the document is missing, in which case ad
        // is null. The banner is shown only when the settings ask for a home banner and the view is
        // still there (a new view asks again). A failure is only logged.
        FirebaseFirestore.getInstance().collection("settings").document("ads")
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Ad ad = documentSnapshot.toObject(Ad.class);
                        SharedPrefHelper.getInstance().write("ad", ad);

                        if (ad != null && ad.hasHomeBanner() && getView() != null) {
                            showAd();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                });

    }

    public void loadSettings() {

        // Source.SERVER skips the local cache, so an offline read goes to the failure listener
        // instead of returning cached settings.
        FirebaseFirestore.getInstance().collection("settings").document("AppState")
                .get(Source.SERVER)
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        AppState state = documentSnapshot.toObject(AppState.class);
                        final Activity activity = getActivity();
                        // A missing document gives null, which leaves both the maintenance check
                        // and the comments flag untouched.
                        if (state != null) {
                            // Once detached there is no activity to show it in; the next home view
                            // asks again.
                            if (!state.isEnabled() && activity != null) {
                                // The dialog cannot be dismissed with Back or an outside tap, and
                                // its only button finishes the activity.
                                new AlertDialog.Builder(activity)
                                        .setCancelable(false)
                                        .setTitle(R.string.maintenance)
                                        .setMessage(R.string.maintenance_msg)
                                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                activity.finish();
                                            }
                                        })
                                        .show();
                            }
                            // Set whether or not maintenance is on; feed rows read it the next
                            // time they are bound.
                            La2taApp.Companion.setCommentsEnabled(state.isCommentsEnabled());

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                });

    }

    void showAd() {
        // Called only after loadAd has checked getView(); the banner is made visible as its
        // request starts, not once it has loaded.
        AdView mAdView = getView().findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);
    }
}
