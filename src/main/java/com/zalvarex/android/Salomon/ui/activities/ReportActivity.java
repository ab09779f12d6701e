/*
 * Collects a user report made of an optional picture, a location, four slider positions and a
 * free-text message, and posts it to the "reports" API. onCreate loads the picture, builds the
 * view, then asks for fine-location permission; once it is granted, the shared
 * UserLocationLoadManager reports back through the listener methods, and the picker screen can
 * replace that location through onActivityResult. The send button builds form fields and an
 * optional PNG part and runs an APILoadTask, whose outcome arrives in onApiLoadComplete or
 * onApiLoadError. On success the activity broadcasts REPORT_ADD_FINISH_INTENT and either closes
 * or, when the server returned a share image, offers to download it with Picasso and pass it to a
 * send intent. mProgressDialog is shared by sending, downloading and sharing, and each step
 * dismisses the one before it.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.helpers.LocalizationHelper;
import com.zalvarex.android.Salomon.helpers.SocialMediaHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.interfaces.UserLocationLoadListener;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.managers.PushManager;
import com.zalvarex.android.Salomon.managers.UserLocationLoadManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.models.UserLocation;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements UserLocationLoadListener {

    /**
     * Key of an optional extra holding a content URI string for the picture; without it the
     * picture comes from BitmapUtils.transferBitmap instead.
     */
    public static final String INTENT_EXTRA_BITMAP_URI = "bitmapUri";
    /**
     * Action broadcast through LocalBroadcastManager once a report post has returned, even if its
     * reply could not be parsed.
     */
    public static final String REPORT_ADD_FINISH_INTENT = "reportAddFinish";

    private static final String PERMISSIONS_ACCESS_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 0;

    /**
     * Request code for the location picker; onActivityResult acts on it only when the returned
     * intent is non-null and carries a "userLocation" extra.
     */
    public static final int SELECT_LOCATION_REQUEST_CODE = 0;
    private static final int SHARE_REQUEST_CODE = 0;

    /**
     * The picture to show and upload; it may stay null, which hides the image view and leaves out
     * the image part of the post.
     */
    private Bitmap _bitmap;
    private TextView _locationTextView;
    private SeekBar _powderAmountSeekBar;
    private SeekBar _windAmountSeekBar;
    private SeekBar _powderTypeSeekBar;
    private SeekBar _tracksAmountSeekBar;
    private TextView _powderAmountTextView;
    private TextView _windAmountTextView;
    private TextView _powderTypeTextView;
    private TextView _tracksAmountTextView;
    private EditText _messageEditText;
    private Button _sendButton;
    /**
     * The "response" object of a post, kept only while a share can still happen; the share steps
     * read reportId, shareText, shareLink and shareImage from it.
     */
    private JSONObject _reportResponse;
    // Picasso keeps targets only weakly, so the share target is held here until its load ends.
    private Target _shareTarget;
    /**
     * Filled either by the automatic location lookup or by the picker, whichever writes last;
     * while it is null the post carries no area or route fields.
     */
    private UserLocation _userLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);
        setTitle(R.string.UpdateTextTitle);

        showReportButton = false;

        // getString returns null when the key is absent, which selects the transferBitmap branch.
        String bitmapUriString = getIntent().getExtras().getString(INTENT_EXTRA_BITMAP_URI);
        if (bitmapUriString != null) {
            Uri bitmapUri = Uri.parse(bitmapUriString);
            // If opening the stream fails, _bitmap keeps its null value, so _setupView hides the
            // picture and _sendData sends no image.
            try (InputStream bitmapStream = getContentResolver().openInputStream(bitmapUri)) {
                _bitmap = BitmapFactory.decodeStream(bitmapStream);
                // The decoded picture goes through scaleAndCropToSize with 1200 and 630 before it
                // is shown or uploaded.
                _bitmap = BitmapUtils.scaleAndCropToSize(_bitmap, 1200, 630, 0);
            } catch (IOException e) {

            }
        } else {
            if (BitmapUtils.transferBitmap != null) {
                // The shared bitmap is used by reference; it is cleared only in onApiLoadComplete,
                // so a report that is never sent leaves it in place.
                _bitmap = BitmapUtils.transferBitmap;
            }
        }

        // The view must be set up before checkPermissions, because startLocationSearch writes to
        // _locationTextView and would find it null otherwise.
        _setupView();

        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_LOCATION:
                // Permission is re-checked instead of reading grantResults; when it is denied
                // nothing starts and the label keeps the "unknown" text from _setupView.
                if (hasPermissions()) {
                    handleGrantedPermissions();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == SELECT_LOCATION_REQUEST_CODE && intent != null) {
            UserLocation userLocation = (UserLocation)intent.getSerializableExtra("userLocation");
            if (userLocation != null) {
                _userLocation = userLocation;
                String displayName = _userLocation.areaName;
                // A routeId of 0 means no route was chosen, so the area name is shown; any other
                // value shows the route name, and _sendData only sends routeId under the same
                // test.
                if (_userLocation.routeId != 0) {
                    displayName = _userLocation.routeName;
                }
                _locationTextView.setText(displayName);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.REPORT_DETAILS_PAGEVIEW);
    }

    // Private Methods

    private void _setupView() {
        ImageView pictureImageView = (ImageView) findViewById(R.id.pictureImageView);
        // With no picture the image view is removed from the layout, so the null bitmap set
        // further down is never seen.
        if (_bitmap == null) {
            pictureImageView.setVisibility(View.GONE);
        }

        _locationTextView = (TextView) findViewById(R.id.locationTextView);
        Button locationButton = (Button) findViewById(R.id.locationButton);

        _powderAmountSeekBar = (SeekBar)findViewById(R.id.powderAmountSeekBar);
        _windAmountSeekBar = (SeekBar)findViewById(R.id.windAmountSeekBar);
        _powderTypeSeekBar = (SeekBar)findViewById(R.id.powderTypeSeekBar);
        _tracksAmountSeekBar = (SeekBar)findViewById(R.id.tracksAmountSeekBar);

        _powderAmountTextView = (TextView)findViewById(R.id.powderAmountTextView);
        _windAmountTextView = (TextView)findViewById(R.id.windAmountTextView);
        _powderTypeTextView = (TextView)findViewById(R.id.powderTypeTextView);
        _tracksAmountTextView = (TextView)findViewById(R.id.tracksAmountTextView);

        _messageEditText = (EditText)findViewById(R.id.messageEditText);
        _sendButton = (Button)findViewById(R.id.sendButton);

        locationButton.setOnClickListener(_onLocationButtonClickListener);

        _powderAmountSeekBar.setOnSeekBarChangeListener(_onSeekBarChangeListener);
        _windAmountSeekBar.setOnSeekBarChangeListener(_onSeekBarChangeListener);
        _powderTypeSeekBar.setOnSeekBarChangeListener(_onSeekBarChangeListener);
        _tracksAmountSeekBar.setOnSeekBarChangeListener(_onSeekBarChangeListener);

        _sendButton.setOnClickListener(_onSendButtonClickListener);

        pictureImageView.setImageBitmap(_bitmap);

        String powderAmountSuffix = getString(R.string.PowderAmountSuffix);
        // The labels are filled for index 0, the first entry of each array; unlike
        // onProgressChanged, the wind and type labels here carry no prefix.
        int progress = 0;

        _powderAmountTextView.setText(LocalizationHelper.getPowderAmountForIndex(progress) + " " + powderAmountSuffix);
        _windAmountTextView.setText(LocalizationHelper.getStringArray(R.array.WindAmount, progress));
        _powderTypeTextView.setText(LocalizationHelper.getStringArray(R.array.PowderType, progress));
        _tracksAmountTextView.setText(LocalizationHelper.getStringArray(R.array.TracksAmount, progress));
        // Replaced by the "busy locating" text as soon as startLocationSearch runs.
        _locationTextView.setText(getString(R.string.UserLocationUnknown));
    }


    // Permissions

    private void checkPermissions() {
        // Either asks the user, with the answer coming back in onRequestPermissionsResult, or
        // starts the lookup at once.
        if (!hasPermissions()) {
            askPermissions();
        } else {
            handleGrantedPermissions();
        }
    }

    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(this, PERMISSIONS_ACCESS_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void askPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{PERMISSIONS_ACCESS_LOCATION}, PERMISSIONS_REQUEST_ACCESS_LOCATION);
    }

    private void handleGrantedPermissions() {
        startLocationSearch();
    }

    // Location

    private void startLocationSearch() {
        // The listener is set before locating starts so that a quick result still reaches this
        // activity.
        UserLocationLoadManager.getSharedInstance().setListener(this);
        UserLocationLoadManager.getSharedInstance().startLocating();
        _locationTextView.setText(getString(R.string.UserLocationBusyLocating));
    }

    // Location Listeners

    View.OnClickListener _onLocationButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            _startReportLocationsActivity();
        }
    };

    // Seek Bar Listeners

    SeekBar.OnSeekBarChangeListener _onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Each slider's layout tag must be a numeric string, because Integer.valueOf throws on
            // anything else; a tag outside 0 to 3 matches no case and changes no label.
            String tag = (String) seekBar.getTag();
            int tagInt = Integer.valueOf(tag);
            String text = "";

            // Example: tag "1" moved to progress 2 shows the WindAmountPrefix string followed by
            // the third WindAmount entry.
            switch (tagInt) {
                // Powder Amount
                case 0:
                    String powderAmountSuffix = getString(R.string.PowderAmountSuffix);
                    // Powder amount is shown as the value LocalizationHelper gives for the index
                    // plus a space and the suffix, not as an array entry.
                    _powderAmountTextView.setText(LocalizationHelper.getPowderAmountForIndex(progress) + " " + powderAmountSuffix);
                    break;
                // Wind Amount
                case 1:
                    text = getString(R.string.WindAmountPrefix);
                    _windAmountTextView.setText(text + LocalizationHelper.getStringArray(R.array.WindAmount, progress));
                    break;
                // Powder Type
                case 2:
                    text = getString(R.string.PowderTypePrefix);
                    _powderTypeTextView.setText(text + LocalizationHelper.getStringArray(R.array.PowderType, progress));
                    break;
                // Tracks Amount
                case 3:
                    _tracksAmountTextView.setText(LocalizationHelper.getStringArray(R.array.TracksAmount, progress));
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    View.OnClickListener _onSendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _sendData();
        }
    };

    private void _sendData() {
        // The dialog is indeterminate and cannot be cancelled, so it stays up until a load
        // callback dismisses it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.FeedbackBusySending), true, false);

        HashMap<String, String> postParamsIndex = new HashMap<>();
        HashMap<String, ByteArrayBody> imageParamsIndex = new HashMap<>();

        // The user id and token come from stored defaults and are sent with every report.
        postParamsIndex.put("userId", UserDefaultsHelper.getFacebookId());
        postParamsIndex.put("fbToken", UserDefaultsHelper.getFacebookAccessToken());
        if (_userLocation != null) {
            postParamsIndex.put("areaId", String.valueOf(_userLocation.areaId));
            postParamsIndex.put("areaType", String.valueOf(_userLocation.type));
            if (_userLocation.routeId != 0) {
                postParamsIndex.put("routeId", String.valueOf(_userLocation.routeId));
            }
        }
        postParamsIndex.put("reportText", _messageEditText.getText().toString());
        // The raw slider positions are sent, not the label text shown for them.
        postParamsIndex.put("powderAmount", String.valueOf(_powderAmountSeekBar.getProgress()));
        postParamsIndex.put("windAmount", String.valueOf(_windAmountSeekBar.getProgress()));
        postParamsIndex.put("powderType", String.valueOf(_powderTypeSeekBar.getProgress()));
        postParamsIndex.put("tracksAmount", String.valueOf(_tracksAmountSeekBar.getProgress()));
        // The share text depends only on the powder and tracks positions.
        postParamsIndex.put("shareText", SocialMediaHelper.getShareText(_powderAmountSeekBar.getProgress(), _tracksAmountSeekBar.getProgress()));

        if (_bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect; the bytes go out as the
            // "powImg" part named powImg.png.
            _bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] data = bos.toByteArray();
            ByteArrayBody bab = new ByteArrayBody(data, "powImg.png");
            imageParamsIndex.put("powImg", bab);
        }

        // A POST to the "reports" endpoint; with this activity as listener, the result arrives in
        // onApiLoadComplete or onApiLoadError below.
        _apiLoadTask = APILoadHelper.apiLoadTask("reports", "POST", null, null);
        _apiLoadTask.setPostParamsIndex(postParamsIndex);
        _apiLoadTask.setImageParamsIndex(imageParamsIndex);
        _apiLoadTask.setListener(this);
        _apiLoadTask.execute();
    }

    private void _startReportLocationsActivity() {
        Intent intent = new Intent(this, ReportLocationsActivity.class);
        // Tells the picker which activity class to name as its parent.
        intent.putExtra("parent", BaseActivity.class.getName());
        startActivityForResult(intent, SELECT_LOCATION_REQUEST_CODE);
    }

    private void _shareImageDownload() {
        // Any dialog still showing is closed before the loading dialog replaces it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.FeedbackBusyLoading), true, false);

        String shareImage = null;
        try {
            // _reportResponse is only set when shareImage is non-empty, so this read normally
            // succeeds; the empty catch would leave shareImage null.
            shareImage = _reportResponse.getString("shareImage");
        } catch (JSONException e) {

        }

        // Both outcomes go to _shareImageActivity, and a null bitmap there shows the failure
        // alert.
        _shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                _shareImageActivity(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                _shareImageActivity(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Picasso loads asynchronously and calls the target back on the main thread, so the
        // dialogs can be touched there.
        Picasso.with(this).load(shareImage).into(_shareTarget);
    }

    private void _shareImageActivity(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // Any of these keys missing throws JSONException, which the outer catch turns into
                // the failure alert.
                int reportId = _reportResponse.getInt("reportId");
                String reportShareText = _reportResponse.getString("shareText");
                String reportShareLink = _reportResponse.getString("shareLink");

                // The image is written to the external cache dir under a name built from the
                // report id, for example one ending in _report_42.png for reportId 42.
                File file = new File(getExternalCacheDir(), "PowderQuest_report_" + reportId + ".png");
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                }

                // Combined text
                String shareText = "";
                // Text and link are joined with one space, for example "A" and "B" give "A B"; an
                // empty text gives just the link, and an empty link gives just the text.
                if (!TextUtils.isEmpty(reportShareText)) {
                    shareText = reportShareText;
                }

                if (!TextUtils.isEmpty(reportShareLink)) {
                    if (!shareText.equalsIgnoreCase("")) {
                        shareText += " ";
                    }
                    shareText += reportShareLink;
                }

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // The chooser of the receiving app runs as a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The receiving app reads the cached file through a file URI.
                intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("image/png");

                startActivityForResult(intent, SHARE_REQUEST_CODE);
            } catch (Exception e) {
                // A reply without its share details or a file that can't be written fails the
                // share.
                _shareImageActivity(null);
            }
        } else {
            // Failure path: the loading dialog is closed before the alert, so the user is left on
            // this screen.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.FeedbackSharingFacebookFail);
            alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
            alertDialog.show();
        }
    }

    private void _closeActivity() {
        // Tells the caller that a report was sent before the activity closes.
        setResult(RESULT_OK);
        finish();
    }

    // User Location Load Listener

    @Override
    public void onUserLocationLoadComplete(AreaModel areaModel) {
        // The automatic lookup fills only the area fields; because the picker also writes
        // _userLocation, a lookup that finishes after a manual pick replaces that choice.
        _userLocation = new UserLocation();
        _userLocation.areaId = areaModel.areaId;
        _userLocation.areaName = areaModel.areaName;
        _userLocation.type = areaModel.type;
        _locationTextView.setText(areaModel.areaName);
    }

    @Override
    public void onUserLocationLoadError() {
        // On error the label falls back to "unknown" and _userLocation is left as it was.
        _locationTextView.setText(getString(R.string.UserLocationUnknown));
    }

    /**
     * Raw position fixes are ignored; only the resolved area is used.
     */
    @Override
    public void onUserLocationLoadComplete(Location userLocation) {

    }

    @Override
    public void onApiLoadComplete(APILoadTask apiLoadTask, JSONObject response) {
        super.onApiLoadComplete(apiLoadTask, response);

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        String shareImage = null;

        try {
            // The reply is expected as an object with a "response" member holding reportId and an
            // optional shareImage; if parsing fails, analytics and the push id are skipped, but
            // the broadcast and closing still happen.
            JSONObject responseObject = response.getJSONObject("response");

            int reportId = responseObject.getInt("reportId");

            // _reportResponse is kept only when a non-empty shareImage came back, and the share
            // path reads reportId, shareText and shareLink from it.
            if (responseObject.has("shareImage") && !responseObject.getString("shareImage").equalsIgnoreCase("")) {
                shareImage = responseObject.getString("shareImage");
                _reportResponse = responseObject;
            }

            GoogleAnalyticsManager.getSharedInstance().trackEvent(GoogleAnalyticsManager.REPORT_EVENT_NAME, GoogleAnalyticsManager.REPORT_ADD_ACTION, "reportId: " + reportId, 0L);

            // The new report id is handed to PushManager.
            PushManager.setReportId(reportId);

        } catch (JSONException e) {

        }

        Intent intent = new Intent(REPORT_ADD_FINISH_INTENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // The transfer bitmap is cleared so that a later report does not reuse this picture.
        BitmapUtils.transferBitmap = null;

        if (shareImage != null) {
            // The dialog cannot be dismissed without a choice, so the activity closes only through
            // one of its two buttons.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.ActionSheetReportShareTitle)
                    .setPositiveButton(R.string.ActionSheetReportShareYesButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            _shareImageDownload();
                        }})
                    .setNegativeButton(R.string.ActionSheetReportShareNoButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Declining drops the kept response before the activity closes.
                            _reportResponse = null;
                            _closeActivity();
                        }
                    }).show();
        } else {
            _closeActivity();
        }

    }

    @Override
    public void onApiLoadError(APILoadTask apiLoadTask) {
        super.onApiLoadError(apiLoadTask);

        // The activity stays open after a failed post, so the user can press send again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.FeedbackErrorLoading);
        alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
        alertDialog.show();
    }
}
