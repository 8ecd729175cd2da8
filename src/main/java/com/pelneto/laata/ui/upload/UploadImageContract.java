/*
 * Upload screen and presenter: the presenter may throw IOException before uploading starts and
 * ends by calling navigateUp or showError.
 */
package com.pelneto.laata.ui.upload;

import android.app.Activity;
import android.net.Uri;

import com.pelneto.laata.ui.base.BaseContract;

import java.io.IOException;

public interface UploadImageContract {

    interface View extends BaseContract.View<Activity>{
        void navigateUp();

        void showError(String localizedMessage);
    }

    interface Presenter {
        void uploadImg(Uri uri, String description) throws IOException;
    }
}
