/*
 * Shows one report with its comments, and lets the user like it, unlike it and add a comment.
 * onCreate reads the report id and fetches the report through the REST client. On success the
 * report is kept in _report, and _displayData rebuilds a header for it above a list of its
 * comments. Like and unlike requests run as an APILoadTask whose type tag routes the result back
 * to onApiLoadComplete or onApiLoadError, where the local report is patched and redrawn.
 * Commenting needs a Facebook login first: tapping the comment box starts the login activity, its
 * result sets _facebookLoggedIn, and a successful send reloads everything from the server.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.adapters.CommentsAdapter;
import com.zalvarex.android.Salomon.adapters.ReportsAdapter;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.helpers.LocalizationHelper;
import com.zalvarex.android.Salomon.helpers.StringHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.managers.PushManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.models.Like;
import com.zalvarex.android.Salomon.models.Report;
import com.zalvarex.android.Salomon.rest.RestClient;
import com.zalvarex.android.Salomon.rest.dto.ReportData;
import com.zalvarex.android.Salomon.rest.dto.ResponseData;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.tasks.ImageReadTask;
import com.zalvarex.android.Salomon.ui.fragments.ReportsFragment;
import com.zalvarex.android.Salomon.ui.views.CommentsView;
import com.zalvarex.android.Salomon.ui.views.LikeButton;
import com.zalvarex.android.Salomon.ui.views.LikesView;
import com.zalvarex.android.Salomon.ui.views.LikesViewDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentsActivity extends BaseActivity implements LikesViewDelegate {

	/**
	 * Intent key for the report id; onCreate reads it back with 0 as the fallback when it is
	 * missing.
	 */
	private static final String INTENT_EXTRA_REPORT_ID = "reportId";

	/**
	 * Type tags set on the APILoadTask so the shared completion and error callbacks can tell a
	 * like request from an unlike request.
	 */
	private static final int API_SEND_LIKE_TYPE         = 2;
	private static final int API_SEND_UNLIKE_TYPE       = 3;

	/**
	 * Null until the first fetch succeeds; the view setup, list and like update methods all
	 * dereference it, and they are reached only after that success.
	 */
	private Report _report;
	private ListView _commentsListView;
	private EditText _commentEditText;
	private Button _sendButton;
	private CommentsAdapter _commentsAdapter;
	private int _reportId;
    /**
     * The header currently attached to the list, kept so that a redraw can remove it before adding
     * a fresh one.
     */
    private View _headerView;
	
	/**
	 * Read from the "areaId" extra, which newIntent does not set; only whether it is null is used,
	 * to choose the analytics pageview.
	 */
	private String _areaId;
    /**
     * Starts false on each creation and changes only in onActivityResult, so a user must log in
     * through the login activity before typing here.
     */
    private Boolean _facebookLoggedIn;

	/**
	 * Builds the launch intent; the "parent" extra is stored but not read in this class.
	 */
	public static Intent newIntent(final Context context, final int reportId, String parent){
        final Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra(INTENT_EXTRA_REPORT_ID, reportId);
        intent.putExtra("parent", parent);
        return intent;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		setTitle(R.string.ReportRepliesTitle);

		_reportId     = getIntent().getIntExtra(INTENT_EXTRA_REPORT_ID, 0);
		_areaId       = getIntent().getStringExtra("areaId");
        _facebookLoggedIn = false;
		// The fetch starts at once; views are looked up and wired only once it returns, in
		// _displayData.
		_loadData();
		
	}
	
	@Override
    public void onStart() {

        super.onStart();
        // Google Analytics
        if (_areaId == null) {
            GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.REPORTS_COMMENTS_PAGEVIEW);
        } else {
            GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.AREA_REPORTS_COMMENTS_PAGEVIEW);
        }
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than logged in or logged out leaves the login state unchanged.
        if (requestCode == FacebookLoginActivity.FACEBOOK_LOGIN_REQUEST_CODE) {
            if (resultCode == FacebookLoginActivity.FACEBOOK_LOGGED_IN_RESULT_CODE) {
                _commentEditText.requestFocus();
                _facebookLoggedIn = true;
            } else if (resultCode == FacebookLoginActivity.FACEBOOK_LOGGED_OUT_RESULT_CODE) {
                _commentEditText.clearFocus();
                _facebookLoggedIn = false;
            }
        }
    }
	
	/**
	 * Called after each fetch and after each like change, so every redraw rebuilds the header and
	 * adapter from the current _report.
	 */
	private void _displayData() {
		_setupView();
		_populateList();
	}

	private void _setupView() {
		_commentsListView = (ListView)findViewById(R.id.commentsListView);
		// Without removing the old header, each redraw would stack another copy of the report
		// above the comments.
		if (_headerView != null) {
			_commentsListView.removeHeaderView(_headerView);
			_headerView = null;
		}
        final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the report list row layout so the header looks like a row of the reports list;
        // false keeps inflate from attaching it, because addHeaderView does that.
        _headerView = layoutInflater.inflate(R.layout.list_item_reports, _commentsListView, false);
        final ReportsAdapter.ReportItemViewHolder viewHolder = new ReportsAdapter.ReportItemViewHolder();
        viewHolder.usernameTextView    = (TextView)_headerView.findViewById(R.id.usernameTextView);
        viewHolder.locationTextView    = (TextView)_headerView.findViewById(R.id.locationTextView);
        viewHolder.routeTextView       = (TextView)_headerView.findViewById(R.id.routeTextView);
        viewHolder.timeTextView        = (TextView)_headerView.findViewById(R.id.timeTextView);
        viewHolder.powderAmountTextView = (TextView)_headerView.findViewById(R.id.powderAmountTextView);
        viewHolder.powderTypeTextView  = (TextView)_headerView.findViewById(R.id.powderTypeTextView);
        viewHolder.windAmountTextView  = (TextView)_headerView.findViewById(R.id.windAmountTextView);
        viewHolder.tracksAmountTextView  = (TextView)_headerView.findViewById(R.id.tracksAmountTextView);
        viewHolder.reportTextView      = (TextView)_headerView.findViewById(R.id.reportTextView);
        viewHolder.likesView           = (LikesView)_headerView.findViewById(R.id.likesView);
        viewHolder.commentsView        = (CommentsView)_headerView.findViewById(R.id.commentsView);
        viewHolder.likeButton          = (LikeButton)_headerView.findViewById(R.id.likeButton);
        viewHolder.commentsButton      = (Button)_headerView.findViewById(R.id.commentsButton);
        viewHolder.shareButton         = (Button)_headerView.findViewById(R.id.shareButton);
        viewHolder.extraButton         = (Button)_headerView.findViewById(R.id.extraButton);
        viewHolder.reportImageView     = (ImageView)_headerView.findViewById(R.id.reportImageView);
        viewHolder.avatarImageView     = (ProfilePictureView)_headerView.findViewById(R.id.avatarImageView);
        // Taps on a liker's avatar come back through likeAvatarClicked.
        viewHolder.likesView.setDelegate(this);
        _commentsListView.addHeaderView(_headerView);
       
        
        // Ids are copied into finals for the click handlers, while names are read from _report at
        // the time of the click.
        final int areaId = _report.areaId;
        final int routeId = _report.routeId;
        
        // Username
        if (_report.userName != null) {
            viewHolder.usernameTextView.setText(_report.userName);
            viewHolder.usernameTextView.setClickable(true);
            viewHolder.usernameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _startReportsFragment(_report.userId);
                }
            });
        } else {
        	viewHolder.usernameTextView.setClickable(false);
            viewHolder.usernameTextView.setText("");
            viewHolder.usernameTextView.setOnClickListener(null);
        }
        // Location
        if (_report.areaName != null) {
            viewHolder.locationTextView.setText(_report.areaName);
            viewHolder.locationTextView.setVisibility(View.VISIBLE);
            viewHolder.locationTextView.setClickable(true);
            viewHolder.locationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _startAreaActivity(areaId,_report.areaName);
                }
            });
        } else {
            viewHolder.locationTextView.setText("");
            viewHolder.locationTextView.setVisibility(View.GONE);
            viewHolder.locationTextView.setClickable(false);
            viewHolder.locationTextView.setOnClickListener(null);
        }
        
        // Route name
        if (_report.areaName != null && _report.routeName != null) {
            viewHolder.routeTextView.setText(LocalizationHelper.getString(R.string.ReportRouteName, _report.routeName));
            viewHolder.routeTextView.setVisibility(View.VISIBLE);
            viewHolder.routeTextView.setClickable(true);
            viewHolder.routeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _startRouteActivity(routeId, _report.routeName);
                }
            });
        } else {
            viewHolder.routeTextView.setText("");
            viewHolder.routeTextView.setVisibility(View.GONE);
            viewHolder.routeTextView.setClickable(false);
            viewHolder.routeTextView.setOnClickListener(null);
        }
        
        // Report text
        if(!_report.reportText.equals("")) {
        	viewHolder.reportTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        	viewHolder.reportTextView.setText(_report.reportText);
        } else {
        	viewHolder.reportTextView.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        	viewHolder.reportTextView.setText("");
        }
        
        // Time    
        viewHolder.timeTextView.setText(LocalizationHelper.getReportCreationTime(_report.createDate));
        // Amount of powder
        viewHolder.powderAmountTextView.setText(LocalizationHelper.getPowderAmountForIndex(_report.powderAmount));
        // Powder quality
        viewHolder.powderTypeTextView.setText(LocalizationHelper.getStringArray(R.array.PowderType, _report.powderType));
        // Wind amount
        viewHolder.windAmountTextView.setText(LocalizationHelper.getStringArray(R.array.WindAmount, _report.windAmount));
        // Tracks amount
        viewHolder.tracksAmountTextView.setText(LocalizationHelper.getStringArray(R.array.TracksAmount, _report.tracksAmount));
        // Likes
        viewHolder.likesView.setLikes(_report.likeList);
        // Comments
        viewHolder.commentsView.setVisibility(View.GONE);
        // Like button
        boolean liked = _report.liked != 0;
        // liked is stored as an int, and any non-zero value counts as liked by the current user.
        viewHolder.likeButton.setLiked(liked);
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final LikeButton likeButton = (LikeButton)view;
                // The button's own state, not _report.liked, decides which request goes out; after
                // success both are redrawn from the patched report.
                final boolean liked = likeButton.getLiked();
                if (liked) {
                    _sendUnlikeData(_report.reportId);
                } else {
                    _sendLikeData(_report.reportId);
                }				
			}
		});
        // Comments button
        viewHolder.commentsButton.setVisibility(View.GONE);
        // Share button
        viewHolder.shareButton.setVisibility(View.GONE);
        // Extra button
        viewHolder.extraButton.setVisibility(View.GONE);
        // Report image
        final String reportImageUrl = _report.reportImageUrl;
        final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The image is made square at full screen width, for example 1080 by 1080 pixels on a
        // display 1080 pixels wide, or 1080 by 0 when the URL is unusable.
        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // A URL counts as missing when it is null, rejected by filterEmptyString, or the literal
        // text "null".
        if (reportImageUrl == null || StringHelper.filterEmptyString(reportImageUrl) == null || "null".equals(reportImageUrl)) {
            viewHolder.reportImageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, 0));
        } else {
        	viewHolder.reportImageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth));
        }

        // Cancel any active load tasks
        if (viewHolder.reportImageReadTask != null && (viewHolder.reportImageReadTask.getUrl() == null
                || !viewHolder.reportImageReadTask.getUrl().equalsIgnoreCase(reportImageUrl))) {
            viewHolder.reportImageReadTask.cancel(true);
            viewHolder.reportImageView.setImageBitmap(null);
        }
        // A load task is started even when the URL was judged missing; in that case the image view
        // has zero height.
        ImageReadTask reportImageReadTask = new ImageReadTask(reportImageUrl, viewHolder.reportImageView);
        viewHolder.reportImageReadTask = reportImageReadTask;
        reportImageReadTask.execute();
        
        // Avatar image
        viewHolder.avatarImageView.setClickable(true);
        // The report's userId is used as the profile id for the avatar picture.
        viewHolder.avatarImageView.setProfileId(_report.userId);
        viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                _startReportsFragment(_report.userId);
			}
		});
        
        
        _commentEditText = (EditText)findViewById(R.id.commentEditText);
        _commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before login, tapping the box drops focus and opens the login screen instead of
                // letting the user type.
                if (!_facebookLoggedIn) {
                    _commentEditText.clearFocus();
                    _doFacebookLogin();
                }
            }
        });
		_commentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text made only of whitespace keeps Send disabled, which matches the trimmed
				// comment that _sendData sends.
				int length = s.toString().trim().length();
				_sendButton.setEnabled(!(length == 0));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Do nothing
			}
		});
		
		_sendButton = (Button)findViewById(R.id.sendButton);
		// Starts disabled because the box is empty until the watcher sees real text.
		_sendButton.setEnabled(false);
		_sendButton.setOnClickListener(_onSendButtonClickListener);

	}
	
	private void _loadData() {
		
		// The dialog is indeterminate and cancelable; cancelling it closes the activity, both on
		// the first load and on the reload after a comment is sent.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.FeedbackBusyLoading), true, true);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                
            	finish();
            }
        });
		
        // Retrofit delivers these callbacks on the Android main thread, so views can be changed
        // directly inside them.
        RestClient.powderService().getReportComments(_reportId, new retrofit.Callback<ReportData>() {

			@Override
			public void success(ReportData data, Response response) {
				
				dismissProgressDialog();
				// Replaces any earlier report, so like changes made locally give way to the
				// server's data.
				_report = data.report;
		    	
		    	_displayData();				
			}

			@Override
			public void failure(RetrofitError error) {
				dismissProgressDialog();
				// On failure no header or list is built, and the activity stays open behind the
				// alert.
				showErrorAlert(R.string.FeedbackErrorLoading);
			}						
		});
	}


    /**
     * Posts reportId, plus userId when a Facebook id is stored; the result comes back through
     * onApiLoadComplete or onApiLoadError tagged API_SEND_LIKE_TYPE.
     */
    private void _sendLikeData(int reportId) {
        final String apiPath = "reports/likes";
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.FeedbackBusySending), true, true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the running task and clears the reference, so a
                // second cancel has nothing to act on.
                if (_apiLoadTask != null) {
                    _apiLoadTask.cancel(true);
                    _apiLoadTask = null;
                }
            }
        });
        HashMap<String, String> postParamsIndex = new HashMap<String, String>();
        postParamsIndex.put("reportId",String.valueOf(reportId));
        String facebookId = UserDefaultsHelper.getFacebookId();
        if (StringHelper.filterEmptyString(facebookId) != null) {
            postParamsIndex.put("userId", facebookId);
        }
        _apiLoadTask = APILoadHelper.apiLoadTask(apiPath,"POST",null,null);
        _apiLoadTask.setPostParamsIndex(postParamsIndex);
        _apiLoadTask.setListener(this);
        _apiLoadTask.setType(API_SEND_LIKE_TYPE);
        _apiLoadTask.execute();
    }
    
    /**
     * Same request shape as _sendLikeData but on the unlike path, tagged API_SEND_UNLIKE_TYPE.
     */
    private void _sendUnlikeData(int reportId) {
        final String apiPath = "reports/unlike";
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.FeedbackBusySending), true, true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (_apiLoadTask != null) {
                    _apiLoadTask.cancel(true);
                    _apiLoadTask = null;
                }
            }
        });
        HashMap<String, String> postParamsIndex = new HashMap<String, String>();
        postParamsIndex.put("reportId",String.valueOf(reportId));
        String facebookId = UserDefaultsHelper.getFacebookId();
        if (StringHelper.filterEmptyString(facebookId) != null) {
        	postParamsIndex.put("userId", facebookId);
        }
        _apiLoadTask = APILoadHelper.apiLoadTask(apiPath,"POST",null,null);
        _apiLoadTask.setPostParamsIndex(postParamsIndex);
        _apiLoadTask.setListener(this);
        _apiLoadTask.setType(API_SEND_UNLIKE_TYPE);
        _apiLoadTask.execute();
    }
    
    
	
	/**
	 * Kept as a field and attached to the Send button on each redraw.
	 */
	View.OnClickListener _onSendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _sendData();
        }
    };
    
    private void _sendData() {
    	mProgressDialog = ProgressDialog.show(this, null, getString(R.string.FeedbackBusySending), true, true);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (_apiLoadTask != null) {
                    _apiLoadTask.cancel(true);
                }
            }
        });
        
        // Unlike the like requests, the Facebook id is passed here without an emptiness check; the
        // comment is trimmed before it is sent.
        String fbUserId = UserDefaultsHelper.getFacebookId();
        String comment = _commentEditText.getText().toString().trim();
        
        RestClient.powderService().addReportComment(_reportId, fbUserId, comment, new retrofit.Callback<ResponseData>() {

			@Override
			public void success(ResponseData data, Response response) {
				dismissProgressDialog();

		        PushManager.setReportId(_reportId);
		        // Clearing the box fires the text watcher, which disables Send again until new
		        // text is typed.
		        _commentEditText.setText("");
		        _commentEditText.clearFocus();
		        // Reloading rebuilds the header and list from the server, which is how the new
		        // comment appears.
		        _loadData();	
			}

			@Override
			public void failure(RetrofitError error) {
				dismissProgressDialog();

				getFeedbackDialog(getString(R.string.FeedbackCommentSendFail)).show();	
			}			
		});
    }
    
	private void _populateList() {
		// A new adapter is built on each redraw rather than the old one being updated.
		_commentsAdapter = new CommentsAdapter(this, _report.commentList);
		_commentsListView.setAdapter(_commentsAdapter);
	}

    private void _doFacebookLogin() {

        final Intent intent = FacebookLoginActivity.newIntent(this, CommentsActivity.class.getName());
        startActivityForResult(intent, FacebookLoginActivity.FACEBOOK_LOGIN_REQUEST_CODE);
    }

    @Override
	public void onApiLoadComplete(APILoadTask task, JSONObject result) {
		// The base handling runs first; then the type tag picks the local update, and other types
		// are left untouched.
		super.onApiLoadComplete(task, result);
		int type = task.getType();
		
        if (type == API_SEND_LIKE_TYPE) {
        	_updateLikesCount();
        } else if (type == API_SEND_UNLIKE_TYPE) {
            _updateUnlikeCount();
        }
	}

    @Override
    public void onApiLoadError(APILoadTask task) {
        super.onApiLoadError(task);
        
        int type = task.getType();
        if (type == API_SEND_LIKE_TYPE) {
            getFeedbackDialog(getString(R.string.FeedbackReportLikeSendFail)).show();
        } else if (type == API_SEND_UNLIKE_TYPE) {
            getFeedbackDialog(getString(R.string.FeedbackReportUnlikeSendFail)).show();
        }
    }

	/**
	 * Returns early while finishing so that no dialog attaches to a closing window.
	 */
	private void showErrorAlert(int message) {
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(message);
		alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
		alertDialog.show();		
	}
	/**
	 * Patches _report locally instead of fetching it again: totalLikes 4 becomes 5, liked is set,
	 * and a Like for the stored Facebook id is appended. Without a stored id only the count and
	 * the flag change.
	 */
	private void _updateLikesCount() {
		_report.totalLikes += 1;
		_report.liked = 1;
		
		String facebookId = UserDefaultsHelper.getFacebookId();
        if (StringHelper.filterEmptyString(facebookId) != null) {
        	Like like = new Like();
        	like.userId = facebookId;
        	like.total = 1;
        	_report.likeList.add(like);
        }
        
		_displayData();
	}
	/**
	 * Reverses a like locally: totalLikes 5 becomes 4 and liked is cleared, and with a stored id a
	 * new list is built that leaves out every Like whose userId matches it, ignoring case.
	 */
	private void _updateUnlikeCount() {
		_report.totalLikes -= 1;
		_report.liked = 0;
		
        String facebookId = UserDefaultsHelper.getFacebookId();
        if (StringHelper.filterEmptyString(facebookId) != null) {
        	List<Like> currentLikes = _report.likeList;
        	List<Like> newLikes     = new ArrayList<Like>();
            int length  = currentLikes.size();
            for (int i = 0; i < length; i++) {
                Like like = currentLikes.get(i);
                // Each Like in the list must have a non-null userId for this comparison to work.
                if (!like.userId.equalsIgnoreCase(UserDefaultsHelper.getFacebookId())) {
                	newLikes.add(like);
                }
            }
            _report.likeList = newLikes;
        }
		
		_displayData();
	}
	
	/**
	 * Opens ReportsFragment inside FragmentLoaderActivity, passing the fragment class, the title
	 * and the user id as extras.
	 */
	private void _startReportsFragment(String userId) {
        final Intent intent = new Intent(this, FragmentLoaderActivity.class);
        // Extras
        intent.putExtra("parent", ReportsFragment.class.getName());
        intent.putExtra("fragment", ReportsFragment.class.getName());
        intent.putExtra("title", getResources().getString(R.string.IndexTabBarReports));
        intent.putExtra("userId", userId);
        // Start activity
        startActivity(intent);
    }
	
	/**
	 * Builds an AreaModel holding only the id, the name and type 1 for ResortActivity.
	 */
	private void _startAreaActivity(final int areaId, final String title) {
        AreaModel area   = new AreaModel();
        area.areaId        = areaId;
        area.areaName      = title;
        area.type          = 1;
        startActivity(ResortActivity.newIntent(this, area));
    }
	
	/**
	 * The last argument to RouteActivity.newIntent is passed as null.
	 */
	private void _startRouteActivity(int routeId,String routeName) {
        final Intent intent = RouteActivity.newIntent(this, routeId, routeName,null);
        startActivity(intent);

    }

	/**
	 * Called by LikesView when a liker's avatar is tapped, and opens that user's reports just as a
	 * tap on the username does.
	 */
	@Override
	public void likeAvatarClicked(String userId) {
		_startReportsFragment(userId);
	}

}
