/*
 * Runs HomeFragment.pickImg only when both storage permissions are held, and asks for them first
 * when they are not. The request uses code 0, and the answer comes back through
 * HomeFragment.onRequestPermissionsResult into onRequestPermissionsResult here.
 */
package com.pelneto.laata.ui.home;

import android.Manifest;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class HomeFragmentPermissionsDispatcher {
    private static final int REQUEST_PICKIMG = 0;

    private static final String[] PERMISSION_PICKIMG = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private HomeFragmentPermissionsDispatcher() {
    }

    static void pickImgWithPermissionCheck(@NonNull HomeFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_PICKIMG)) {
            target.pickImg();
        } else {
            target.requestPermissions(PERMISSION_PICKIMG, REQUEST_PICKIMG);
        }
    }

    static void onRequestPermissionsResult(@NonNull HomeFragment target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PICKIMG:
                // A denial ends the flow with no message; a later tap checks and asks again.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickImg();
                }
                break;
            default:
                break;
        }
    }
}
