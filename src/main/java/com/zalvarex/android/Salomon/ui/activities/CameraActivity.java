/*
 * Shows a two-choice dialog on start, then launches either the camera or an image picker and waits
 * for the result. A camera photo arrives as a small bitmap and is placed in
 * BitmapUtils.transferBitmap; a picked image is passed on as a URI string extra. Either way,
 * ReportActivity starts with this class name as its parent, and this screen finishes. Cancelling
 * the dialog, a result other than OK or a missing Intent only finishes it.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.utils.BitmapUtils;

/**
 * First step of a new report: the user takes a photo or picks one from the library, and the
 * picture is handed on to ReportActivity.
 */
public class CameraActivity extends BaseActivity {

    private static final int TAKE_PHOTO_REQUEST_CODE = 1;
    private static final int PICK_PHOTO_REQUEST_CODE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showReportButton = false;
        super.onCreate(savedInstanceState);

        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.REPORT_CAMERA_PAGEVIEW);

        String[] choices = {getString(R.string.CameraTakeButton), getString(R.string.CameraChooseButton)};
        new AlertDialog.Builder(this)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first choice, taking a photo; any other index picks from
                        // the library.
                        if (which == 0) {
                            // Without EXTRA_OUTPUT the camera returns only a thumbnail bitmap in
                            // the "data" extra, which onActivityResult reads.
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO_REQUEST_CODE);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both a cancelled activity and a null Intent end here, so the code below can read data.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }

        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("parent", CameraActivity.class.getName());
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            // The bitmap goes through a static field, not an extra, so the Intent carries no image
            // on this path.
            BitmapUtils.transferBitmap = (Bitmap) data.getExtras().get("data");
        } else if (data.getData() != null) {
            intent.putExtra(ReportActivity.INTENT_EXTRA_BITMAP_URI, data.getData().toString());
        }
        startActivity(intent);
        // Finishing removes this screen, so going back from ReportActivity does not return here.
        finish();
    }
}
