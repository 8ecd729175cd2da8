/*
 * Screen for posting one picked image with a message. The image URI arrives as a string extra, is
 * previewed, and the upload menu action passes URI and message to the presenter. The presenter
 * answers through navigateUp, which returns RESULT_OK to the launching fragment, or showError,
 * which shows a toast; progress is drawn through ProgressUtils, and the dialog callbacks are left
 * empty.
 */
package com.pelneto.laata.ui.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.pelneto.laata.R;
import com.pelneto.laata.ui.base.BaseActivity;
import com.pelneto.laata.ui.home.HomeFragment;
import com.pelneto.laata.utils.ProgressUtils;

import java.io.IOException;

public class UploadImageActivity extends BaseActivity<UploadImagePresenter> implements UploadImageContract.View {

    /**
     * Extra key under which start stores the URI and onCreate reads it back.
     */
    public static String KEY_URI = "uri";
    ImageView selectedImg;
    EditText message;
    private Uri uri;

    /**
     * The URI travels as a string, so it must not be null; the result comes back to the fragment
     * with request code 999.
     */
    public static void start(HomeFragment fragment, Uri uri) {
        Intent intent = new Intent(fragment.getContext(), UploadImageActivity.class);
        intent.putExtra(KEY_URI,uri.toString());
        fragment.startActivityForResult(intent, 999);
    }

    @Override
    protected UploadImagePresenter createPresenter() {
        return new UploadImagePresenter(this);
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.activity_upload_img;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Parsed before super.onCreate, so uri is already set for anything the base class runs
        // there; afterInflation reads it.
        uri = Uri.parse(getIntent().getStringExtra(KEY_URI));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterInflation(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.upload);
        message = findViewById(R.id.message);
        selectedImg = findViewById(R.id.selectedImg);
        Bitmap bitmap = null;
        try {
            // If the image cannot be read, the failure is printed, bitmap stays null and Glide is
            // handed null.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The 1600 by 1600 override sets the decode size for the preview instead of taking it from
        // the view.
        Glide.with(this)
                .asBitmap()
                .load(bitmap)
                .override(1600, 1600)
                .into(selectedImg);
    }

    /**
     * Logs the camera make, model, focal length and ISO read from the image's EXIF data; a read
     * failure is only printed.
     */
    private void updateImageInfo(Uri uri) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(getContentResolver().openInputStream(uri));
            Log.i("dbg", "TAG_MAKE: "+ei.getAttribute(ExifInterface.TAG_MAKE));
            Log.i("dbg", "TAG_MODEL: "+ei.getAttribute(ExifInterface.TAG_MODEL));
            Log.i("dbg", "TAG_FOCAL_LENGTH: "+ei.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            Log.i("dbg", "TAG_ISO_SPEED_RATINGS: "+ei.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the upload item starts an upload; every item is still passed to super. A picked image
        // that cannot be read or scaled takes the progress away and shows why.
        if (item.getItemId() == R.id.action_upload) {
            try {
                // uploadImg can throw while scaling, after it has already shown progress, which is
                // why the catch dismisses it.
                presenter.uploadImg(uri,message.getText().toString());
            } catch (IOException e) {
                e.printStackTrace();
                ProgressUtils.dismiss();
                showError(e.getLocalizedMessage());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Activity getViewContext() {
        return this;
    }

    @Override
    public void showProgressDialog(boolean show) {

    }

    @Override
    public void showSuccessDialog() {

    }

    @Override
    public void showFailedDialog() {

    }

    @Override
    public void navigateUp() {
        // No result data; the fragment gets only RESULT_OK for request code 999.
        setResult(RESULT_OK,null);
        finish();
    }

    @Override
    public void showError(String localizedMessage) {
        Toast.makeText(this, localizedMessage, Toast.LENGTH_SHORT).show();
    }
}
