/*
 * Shows a pull-to-refresh list of reports fetched from the server, filtered by an area, user or
 * route taken from the hosting activity's intent, or by the stored main region when none is set.
 * onCreate reads those filters and registers a local broadcast receiver so that adding a report
 * reloads the list; onViewCreated wires the list and starts the first load. The adapter is handed
 * this fragment, and the public like, unlike, share and flag methods start the matching request.
 * Like, unlike and flag reuse one API task field, and the task's type tag tells onApiLoadComplete
 * and onApiLoadError which request finished. Sharing downloads the report image with Picasso,
 * writes it as a PNG into the external cache and sends it with the report text through an
 * ACTION_SEND intent.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseFragment;
import com.zalvarex.android.Salomon.adapters.ReportsAdapter;
import com.zalvarex.android.Salomon.components.PullToRefreshListView;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.helpers.StringHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.Report;
import com.zalvarex.android.Salomon.rest.RestClient;
import com.zalvarex.android.Salomon.rest.dto.ReportsData;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.ui.activities.ReportActivity;
import com.zalvarex.android.Salomon.ui.views.ProfileView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportsFragment extends BaseFragment
        implements PullToRefreshListView.OnRefreshListener {

    private PullToRefreshListView _reportsListView;
    private ReportsAdapter _reportsAdapter;
    // Picasso keeps targets only weakly, so the share target is held here until its load ends.
    private Target _shareTarget;

    /**
     * Type tags stored on the API task so the shared completion and error callbacks can tell like,
     * unlike and flag requests apart.
     */
    private static final int API_SEND_LIKE_TYPE = 1;
    private static final int API_SEND_UNLIKE_TYPE = 2;
    private static final int API_SEND_FLAG_TYPE = 3;

    private ProfileView _profileView;
    /**
     * Filters read from the launching intent; _loadData sends only the first one that is set,
     * checking area, then user, then route.
     */
    private String _areaId;

    private String _userId;

    /**
     * Zero means no route filter, which is also the intent default when the extra is missing.
     */
    private int _routeId = 0;

    public ReportsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The area id arrives under the generic "data" extra key.
            _areaId = intent.getStringExtra("data");
            _userId = intent.getStringExtra("userId");
            _routeId = intent.getIntExtra("routeId", 0);
        }

        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the fragment's whole lifetime. Each broadcast reloads the list without showing a
        // progress dialog.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_reportAddFinishReceiver,
                new IntentFilter(ReportActivity.REPORT_ADD_FINISH_INTENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reports, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        _setupView();
        _loadData(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A null area id means the general report list, so a different page view is tracked than
        // for an area's reports.
        if (_areaId == null) {
            GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.REPORTS_PAGEVIEW);
        } else {
            GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.AREA_REPORTS_PAGEVIEW);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_reportAddFinishReceiver);
        if (_reportsAdapter != null) {
            // The adapter is destroyed here and also before each replacement in _populateList, so
            // only the current adapter outlives a reload.
            _reportsAdapter.destroy();
        }
    }

    private void _setupView() {
        _reportsListView = (PullToRefreshListView) getView().findViewById(R.id.reportsListView);
        _reportsListView.setOnRefreshListener(this);

        _reportsListView.setScrollingCacheEnabled(false);
    }

    /**
     * reload is true for pull-to-refresh and the add-finished broadcast, and both skip the dialog.
     * The first load passes false and shows an indeterminate, cancelable progress dialog.
     */
    private void _loadData(Boolean reload) {
        if (!reload) {
            _progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.FeedbackBusyLoading), true, true);
        }

        // Exactly one filter key is sent. For example, an intent with userId set and routeId 5
        // sends only userId. An intent with no filters sends mainRegionId.
        HashMap<String, String> paramsIndex = new HashMap<String, String>();
        if (_areaId != null) {
            paramsIndex.put("areaId", _areaId);
        } else if (_userId != null) {
            paramsIndex.put("userId", _userId);
        } else if (_routeId != 0) {
            paramsIndex.put("routeId", String.valueOf(_routeId));
        } else {
            paramsIndex.put("mainRegionId", String.valueOf(UserDefaultsHelper.getMainRegionForServer()));
        }

        RestClient.powderService().getReports(paramsIndex, new Callback<ReportsData>() {
            @Override
            public void success(ReportsData reportsData, Response response) {
                // Both callbacks dismiss the dialog and end the refresh spinner, so neither a
                // first load nor a pull-to-refresh stays busy once the request ends.
                dismissProgressDialog();

                _reportsListView.onRefreshComplete();

                _populateList(reportsData.reportList);
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();

                _reportsListView.onRefreshComplete();

                showErrorAlert(R.string.FeedbackErrorLoading);
            }
        });

    }

    private void _populateList(List<Report> reportList) {
        // The response can arrive after the fragment has detached; without an activity there is no
        // context to build the adapter or header.
        if (getActivity() == null) {
            return;
        }

        // The profile header is created only once, for user lists. Later reloads keep the first
        // header and the report list it was given.
        if (_userId != null && _profileView == null) {
            _profileView = new ProfileView(getActivity());
            _profileView.setReportList(reportList);

            _reportsListView.addHeaderView(_profileView);
        }

        if (_reportsAdapter != null) {
            _reportsAdapter.destroy();
        }

        _reportsAdapter = new ReportsAdapter(getActivity(), this, reportList);
        // The adapter is attached only while the fragment still has a view; otherwise the new
        // adapter is kept but not shown.
        if (_reportsListView != null && getView() != null) {
            _reportsListView = (PullToRefreshListView) getView().findViewById(R.id.reportsListView);

            _reportsListView.setAdapter(_reportsAdapter);
        }
    }

    private void _shareReport(int position) {
        _shareImageDownload(position);
    }

    /**
     * Any open dialog is closed first so only one is on screen. The new one is not cancelable, so
     * the user waits for the download to finish.
     */
    private void _shareImageDownload(int position) {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }

        _progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.FeedbackBusyLoading), true, false);

        // The report is captured as final so the target can pass it on once the bitmap arrives.
        final Report report = _reportsAdapter.getItem(position);
        String shareImage = report.shareImage;

        _shareTarget = new Target() {

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Passing nulls routes a failed download to the failure alert in
                // _shareImageActivity.
                _shareImageActivity(null, null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                _shareImageActivity(bitmap, report);
            }
        };

        // Picasso loads asynchronously and reports the result to _shareTarget's callbacks.
        Picasso.with(getActivity())
                .load(shareImage)
                .into(_shareTarget);

    }

    private void _shareImageActivity(Bitmap bitmap, Report report) {

        // A null bitmap or report is the failure signal, sent both by onBitmapFailed and by the
        // catch block below. It closes the dialog and shows a share failure alert.
        if (bitmap == null || report == null) {
            if (_progressDialog != null) {
                _progressDialog.dismiss();
                _progressDialog = null;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(R.string.FeedbackSharingFacebookFail);
            alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
            alertDialog.show();
            return;
        }

        try {
            // The file is named by report id, so sharing report 42 writes
            // PowderQuest_report_42.png and sharing it again overwrites that same file.
            File file = new File(getContext().getExternalCacheDir(),
                    "PowderQuest_report_" + report.reportId + ".png");
            // try-with-resources closes the stream even if compress or flush throws, and the
            // exception then reaches the outer catch.
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            }

            // The share text is the report text, then a space, then the link, with either part
            // left out when empty. For example, text "Fresh snow" plus a link gives "Fresh snow
            // <link>", and a link alone gives just the link.
            String shareText = "";
            if (!TextUtils.isEmpty(report.shareText)) {
                shareText = report.shareText;
            }
            if (!TextUtils.isEmpty(report.shareLink)) {
                if (!shareText.equalsIgnoreCase("")) {
                    shareText += " ";
                }
                shareText += report.shareLink;
            }

            if (_progressDialog != null) {
                _progressDialog.dismiss();
                _progressDialog = null;
            }

            // The image goes in EXTRA_STREAM as a file Uri, and the combined text goes in
            // EXTRA_TEXT.
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setType("image/png");
            startActivity(intent);
        } catch (Exception e) {
            // A file that can't be written or no app to share with fails the share.
            _shareImageActivity(null, null);
        }
    }

    /**
     * A flag sends the device id and report id. No list position is stored because a successful
     * flag changes nothing in the list.
     */
    private void _sendFlagData(int reportId) {
        _progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.FeedbackBusySending), true, true);
        _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // This cancels whichever task _apiLoadTask holds when the dialog is cancelled,
                // which is the task started just below.
                _apiLoadTask.cancel(true);
            }
        });

        HashMap<String, String> postParamsIndex = new HashMap<String, String>();
        postParamsIndex.put("deviceId", UserDefaultsHelper.getDeviceId());
        postParamsIndex.put("reportId", String.valueOf(reportId));

        _apiLoadTask = APILoadHelper.apiLoadTask("reports/flag", "POST",
                null, null);
        _apiLoadTask.setPostParamsIndex(postParamsIndex);
        _apiLoadTask.setListener(this);
        _apiLoadTask.setType(API_SEND_FLAG_TYPE);
        _apiLoadTask.execute();
    }

    /**
     * The list position is stored on the task so that, on success, onApiLoadComplete can update
     * that row's like count. userId is added only when a non-empty Facebook id is stored.
     */
    private void _sendLikeData(int position, int reportId) {
        _progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.FeedbackBusySending), true, true);
        _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                _apiLoadTask.cancel(true);
            }
        });

        HashMap<String, String> postParamsIndex = new HashMap<String, String>();
        postParamsIndex.put("reportId", String.valueOf(reportId));

        String facebookId = UserDefaultsHelper.getFacebookId();
        if (StringHelper.filterEmptyString(facebookId) != null) {
            postParamsIndex.put("userId", facebookId);
        }

        _apiLoadTask = APILoadHelper.apiLoadTask("reports/likes", "POST",
                null, null);
        _apiLoadTask.setPostParamsIndex(postParamsIndex);
        _apiLoadTask.setListener(this);
        _apiLoadTask.setPosition(position);
        _apiLoadTask.setType(API_SEND_LIKE_TYPE);
        _apiLoadTask.execute();
    }

    /**
     * Mirrors _sendLikeData, but posts to the unlike endpoint and tags the task as an unlike so
     * success lowers the row's count instead.
     */
    private void _sendUnlikeData(int position, int reportId) {
        _progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.FeedbackBusySending), true, true);
        _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                _apiLoadTask.cancel(true);
            }
        });

        HashMap<String, String> postParamsIndex = new HashMap<String, String>();
        postParamsIndex.put("reportId", String.valueOf(reportId));

        String facebookId = UserDefaultsHelper.getFacebookId();
        if (StringHelper.filterEmptyString(facebookId) != null) {
            postParamsIndex.put("userId", facebookId);
        }

        _apiLoadTask = APILoadHelper.apiLoadTask("reports/unlike", "POST",
                null, null);
        _apiLoadTask.setPostParamsIndex(postParamsIndex);
        _apiLoadTask.setListener(this);
        _apiLoadTask.setPosition(position);
        _apiLoadTask.setType(API_SEND_UNLIKE_TYPE);
        _apiLoadTask.execute();
    }

    @Override
    public void onApiLoadComplete(APILoadTask apiLoadTask, JSONObject response) {
        super.onApiLoadComplete(apiLoadTask, response);

        // Only like and unlike update the adapter, using the position stored on the task. A
        // successful flag has no branch here.
        int type = apiLoadTask.getType();
        if (type == API_SEND_LIKE_TYPE) {
            if (_reportsAdapter != null) {
                _reportsAdapter.updateLikesCount(apiLoadTask.getPosition());
            }
        } else if (type == API_SEND_UNLIKE_TYPE) {
            if (_reportsAdapter != null) {
                _reportsAdapter.updateUnlikeCount(apiLoadTask.getPosition());
            }
        }
    }

    @Override
    public void onApiLoadError(APILoadTask apiLoadTask) {
        super.onApiLoadError(apiLoadTask);

        // The message stays empty for a task type not listed below.
        String message = "";
        switch (apiLoadTask.getType()) {
            case API_SEND_LIKE_TYPE:
                message = getString(R.string.FeedbackReportLikeSendFail);
                break;
            case API_SEND_UNLIKE_TYPE:
                message = getString(R.string.FeedbackReportUnlikeSendFail);
                break;
            case API_SEND_FLAG_TYPE:
                message = getString(R.string.FeedbackReportInappropriateSendError);
                break;
        }

        // No alert is built once the activity is gone or finishing, since AlertDialog needs a live
        // activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
        alertDialog.show();
    }

    private void showErrorAlert(int messageRes) {
        // Same guard as in onApiLoadError, because a load failure can arrive after the user has
        // left.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(messageRes);
        alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
        alertDialog.show();
    }

    // PullToRefreshListView.OnRefreshListener

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads with the same filters. It shows no dialog, since the list's own
        // indicator marks progress.
        _loadData(true);
    }

    /**
     * Takes the list position and the report's server id: the id goes to the server and the
     * position is used to update the row.
     */
    public void likeReport(int position, int reportId) {
        _sendLikeData(position, reportId);
    }

    public void unlikeReport(int position, int reportId) {
        _sendUnlikeData(position, reportId);
    }

    /**
     * Only the position is needed, because the adapter's report at that position supplies the
     * image, text, link and id.
     */
    public void shareReport(int position) {
        _shareReport(position);
    }

    public void flagReport(int reportId) {
        _sendFlagData(reportId);
    }

    /**
     * Any local broadcast with the report-add-finished action triggers a dialog-free reload with
     * the current filters.
     */
    BroadcastReceiver _reportAddFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            _loadData(true);
        }
    };

}
