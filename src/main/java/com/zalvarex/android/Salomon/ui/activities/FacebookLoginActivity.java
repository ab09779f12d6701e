/*
 * Lets the user sign in with Facebook and then either hands a result back to the screen that
 * opened it or moves on to CameraActivity. onCreate shows a spinner, registers the login callback
 * and checks for an existing token. With a token it goes straight to a profile request; without
 * one it shows the login button. A tap on the button starts a login whose outcome reaches the
 * callback only through onActivityResult. A successful login runs the same profile request. A
 * profile from that request is synced to FacebookManager and leads to the logged-in path; a
 * missing profile or a login error leads to the logged-out path.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.FacebookManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookLoginActivity extends BaseActivity {

    /**
     * Result codes handed to the calling screen: the logged-in code is set by _facebookLoggedIn
     * and the logged-out code by _facebookLoggedOut, each only for listed callers.
     */
    public static final int FACEBOOK_LOGGED_IN_RESULT_CODE = 0;
    public static final int FACEBOOK_LOGGED_OUT_RESULT_CODE = 1;

    public static final int FACEBOOK_LOGIN_REQUEST_CODE = 201;

    /**
     * Class name of the opening screen, compared case-insensitively against fixed activity class
     * names to choose between returning a result and going on to CameraActivity; null when the
     * extra is absent.
     */
    private String _callingActivity;

    private TextView _loginTextView;
    private ImageView _loginImageView;
    private ProgressBar _progressBar;

    private List<String> _defaultPermissions;

    /**
     * Login results reach it only through onActivityResult, so both that forwarding and
     * registerCallback are needed before a login can complete.
     */
    private CallbackManager mCallbackManager = CallbackManager.Factory.create();

    private Context _context;

    /**
     * callingActivity decides where a finished login goes; parent is filled with the runtime class
     * name of the given context.
     */
    public static Intent newIntent(Context context, String callingActivity) {
        Intent intent = new Intent(context, FacebookLoginActivity.class);
        intent.putExtra("callingActivity", callingActivity);
        intent.putExtra("parent", context.getClass().getName());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_login);
        setTitle(R.string.UpdateFacebookTitle);
        showReportButton = false;
        _context = this;

        _callingActivity = getIntent().getStringExtra("callingActivity");

        _defaultPermissions = new ArrayList<String>();
        _defaultPermissions.add("email");

        _progressBar = (ProgressBar) findViewById(R.id.progressBar);
        _loginTextView = (TextView) findViewById(R.id.loginTextView);
        _loginImageView = (ImageView) findViewById(R.id.loginImageView);
        _loginImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _facebookLogin();
            }
        });
        // The spinner stays up until the token check below or the profile request settles which
        // state to show.
        _facebookLoading();

        // Registered before the button can start a login, so no login result can arrive without a
        // callback in place.
        registerCallback();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            _facebookLoggedOut();
        } else {
            _facebookStartForMeRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what fires onSuccess or onError; without it a finished login would
        // leave the screen unchanged.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void registerCallback() {
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    _facebookStartForMeRequest();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException e) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
                    alertDialog.setMessage(R.string.FacebookLoginFailedMessage);
                    alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
                    alertDialog.show();
                    // Resets to the logged-out state behind the dialog, clearing the stored
                    // details and showing the button again.
                    _facebookLoggedOut();
                }
            });
    }

    private void _facebookLogin() {
        // Only the email read permission is requested; the outcome comes back through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, _defaultPermissions);
    }

    private void _facebookLoading() {
        _loginTextView.setVisibility(View.GONE);
        _loginImageView.setVisibility(View.GONE);
        _progressBar.setVisibility(View.VISIBLE);
    }

    private void _facebookLoggedIn() {
        // Listed callers get the logged-in result and this screen closes; a null or unlisted
        // caller is sent to CameraActivity, and finishing here keeps back navigation from
        // returning to the login screen.
        if (_callingActivity != null && (_callingActivity.equalsIgnoreCase(MainActivity.class.getName()) ||
                _callingActivity.equalsIgnoreCase(ForecastPowderalertActivity.class.getName()) ||
                _callingActivity.equalsIgnoreCase(CommentsActivity.class.getName()) ||
                _callingActivity.equalsIgnoreCase(ReportActivity.class.getName()))) {
            setResult(FACEBOOK_LOGGED_IN_RESULT_CODE);
            finish();
        } else {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("parent", CameraActivity.class.getName());
            startActivity(intent);
            finish();
        }
    }

    private void _facebookLoggedOut() {
        // Runs on every entry into the logged-out state, including a first open with no token.
        _clearFacebookDetails();

        _loginTextView.setVisibility(View.VISIBLE);
        _loginImageView.setVisibility(View.VISIBLE);
        _progressBar.setVisibility(View.GONE);

        // ReportActivity is matched on the logged-in path but not here, so on this path only these
        // three callers receive a result code.
        if (_callingActivity != null && (_callingActivity.equalsIgnoreCase(MainActivity.class.getName()) ||
                _callingActivity.equalsIgnoreCase(ForecastPowderalertActivity.class.getName()) ||
                _callingActivity.equalsIgnoreCase(CommentsActivity.class.getName()))) {
            setResult(FACEBOOK_LOGGED_OUT_RESULT_CODE);
        }
    }

    private void _clearFacebookDetails() {
        // Passes null for all four values.
        UserDefaultsHelper.setFacebookId(null, null, null, null);
    }

    private void _facebookStartForMeRequest() {
        // Reads the current token rather than one from a LoginResult, so this one method serves
        // both the startup path and the path after a login.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
            new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                    // A null object means no profile came back; logging out of the SDK drops the
                    // token, so the next open starts logged out.
                    if (jsonObject != null) {
                        FacebookManager.sharedInstance().syncFacebookUserData(jsonObject);
                        _facebookLoggedIn();
                    } else {
                        LoginManager.getInstance().logOut();
                        _facebookLoggedOut();
                    }
                }
            });

        Bundle parameters = new Bundle();
        // Limits the returned object to these fields, which is all syncFacebookUserData receives.
        parameters.putString("fields", "id, name, email");
        request.setParameters(parameters);
        // The request runs in the background; onCompleted then makes the next state change.
        request.executeAsync();
    }
}
