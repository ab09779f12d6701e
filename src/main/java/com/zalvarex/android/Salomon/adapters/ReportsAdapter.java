/*
 * Binds a list of Report models to list rows: either a full report row, or a single "no reports"
 * row when the list given at construction is empty. The constructor puts one blank placeholder
 * Report into an empty list and starts background loads for report and avatar images that are not
 * already cached; each completed load calls notifyDataSetChanged so the rows redraw. getView
 * inflates a layout by view type, and _setReportContent fills a cached view holder, cancels stale
 * image reads and wires click listeners. Those listeners either call the hosting fragment, cast to
 * ReportsFragment, or start activities. updateLikesCount and updateUnlikeCount change the shared
 * report list in place, and destroy detaches the adapter from its image loader.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.helpers.LocalizationHelper;
import com.zalvarex.android.Salomon.helpers.StringHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.interfaces.ImageLoadListener;
import com.zalvarex.android.Salomon.managers.ImageCacheManager;
import com.zalvarex.android.Salomon.managers.ImageLoadManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.models.Like;
import com.zalvarex.android.Salomon.models.Report;
import com.zalvarex.android.Salomon.tasks.ImageLoadTask;
import com.zalvarex.android.Salomon.tasks.ImageReadTask;
import com.zalvarex.android.Salomon.ui.activities.CommentsActivity;
import com.zalvarex.android.Salomon.ui.activities.FragmentLoaderActivity;
import com.zalvarex.android.Salomon.ui.activities.ResortActivity;
import com.zalvarex.android.Salomon.ui.activities.RouteActivity;
import com.zalvarex.android.Salomon.ui.fragments.ReportsFragment;
import com.zalvarex.android.Salomon.ui.views.CommentsView;
import com.zalvarex.android.Salomon.ui.views.CommentsViewDelegate;
import com.zalvarex.android.Salomon.ui.views.LikeButton;
import com.zalvarex.android.Salomon.ui.views.LikesView;
import com.zalvarex.android.Salomon.ui.views.LikesViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as delegate for every LikesView and CommentsView it binds, so taps inside those views
 * open the same screens that the row's own listeners open.
 */
public class ReportsAdapter extends ArrayAdapter<Report> implements ImageLoadListener, LikesViewDelegate, CommentsViewDelegate
{
    /**
     * View type ids; the empty type is one past the report type.
     */
    private static final int TYPE_REPORT_ITEM = 0;
    private static final int TYPE_EMPTY_ITEM  = TYPE_REPORT_ITEM + 1;

    /**
     * Holds the subviews of one inflated report row, found once and stored as the row's tag;
     * reportImageReadTask remembers the last image read started for the row so a recycled row can
     * cancel it.
     */
    public static class ReportItemViewHolder
    {
        public TextView        usernameTextView;
        public TextView        locationTextView;
        public TextView        routeTextView;
        public TextView        timeTextView;
        public TextView        powderAmountTextView;
        public TextView        powderTypeTextView;
        public TextView        windAmountTextView;
        public TextView        tracksAmountTextView;
        public TextView        reportTextView;
        public ImageView       reportImageView;
        public ProfilePictureView avatarImageView;
        public LikeButton      likeButton;
        public LikesView       likesView;
        public CommentsView    commentsView;
        public Button          commentsButton;
        public Button          shareButton;
        public Button          extraButton;
        public ImageReadTask   reportImageReadTask;
    }

    /**
     * Created in _loadImages during construction and released in destroy.
     */
    private ImageLoadManager _imageLoadManager;
    private Fragment         _fragment;
    /**
     * The caller's own list, mutated here: the placeholder is added to it and like counts change
     * in place. Only this list feeds getCount and getItem.
     */
    private List<Report>     _items;
    /**
     * Set only in the constructor; while true, every position renders as the empty row.
     */
    private Boolean          _itemsIsEmpty;

    public ReportsAdapter(Context context, Fragment fragment, List<Report> items)
    {
        // Passes layout resource 0 and no items, because getView inflates its own layouts and the
        // overrides below read _items instead of ArrayAdapter's internal storage.
        super(context, 0);

        _fragment = fragment;
        _items = items;
        _itemsIsEmpty = false;

        // A placeholder item lets the list show the "no reports" row
        if(_items.size() == 0) {
            // The caller's list gains this blank Report, so getCount returns 1 and the single
            // empty row shows. The list must therefore accept add.
            _items.add(new Report());
            _itemsIsEmpty = true;
        }

        // Runs after the placeholder is added because it walks _items.
        _loadImages();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored; the type depends only on the empty flag.
        int type = TYPE_REPORT_ITEM;

        if(_itemsIsEmpty) {
            type = TYPE_EMPTY_ITEM;
        }

        return type;
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);

        // Inflates only when there is no recycled view; a recycled view is reused as it is.
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch(type) {
                case TYPE_REPORT_ITEM:
                    convertView = layoutInflater.inflate(R.layout.list_item_reports, parent, false);
                break;
                case TYPE_EMPTY_ITEM:
                    convertView = layoutInflater.inflate(R.layout.list_view_item_empty, parent, false);
                break;
            }
        }

        // Content is bound on every call, whether the view was just inflated or recycled.
        switch(type) {
            case TYPE_REPORT_ITEM:
                _setReportContent(position, convertView);
            break;
            case TYPE_EMPTY_ITEM:
                _setEmptyContent(convertView);
            break;
        }

        return convertView;
    }

    @Override
    public Report getItem(int position)
    {
        // A position past the end returns null instead of throwing.
        return position < _items.size() ? _items.get(position) : null;
    }

    public void destroy()
    {
        // The listener is cleared before the manager is destroyed, so this adapter stops being its
        // callback target.
        if(_imageLoadManager != null) {
            _imageLoadManager.setListener(null);
            _imageLoadManager.destroy();
        }
    }

    /**
     * Local update after a like: for example, totalLikes goes from 4 to 5 and liked becomes 1. A
     * Like for the current user is appended only when a non-empty Facebook id is stored, and the
     * list is then redrawn.
     */
    public void updateLikesCount(int position){
        Report report = _items.get(position);
        report.totalLikes++;
        report.liked = 1;

        if(StringHelper.filterEmptyString(UserDefaultsHelper.getFacebookId()) != null){
            Like newLike = new Like();
            newLike.userId = UserDefaultsHelper.getFacebookId();
            newLike.total = 1;

            report.likeList.add(newLike);
        }

        notifyDataSetChanged();
    }

    /**
     * Reverses a like: decrements totalLikes and sets liked to 0. When a Facebook id is stored,
     * likeList is rebuilt without every entry whose userId matches it, ignoring case. For example,
     * likes from ids A, me and B become A and B.
     */
    public void updateUnlikeCount(int position){
        Report report = _items.get(position);
        report.totalLikes--;
        report.liked = 0;

        if(StringHelper.filterEmptyString(UserDefaultsHelper.getFacebookId()) != null){
            List<Like> likes = report.likeList;
            List<Like> newLikes = new ArrayList<>();
            int itemsCount = likes.size();

            for(int i = 0; i < itemsCount; i++){
                Like tempLike = likes.get(i);

                if(!tempLike.userId.equalsIgnoreCase(UserDefaultsHelper.getFacebookId())){
                    newLikes.add(tempLike);
                }
            }

            report.likeList = newLikes;
        }

        notifyDataSetChanged();
    }

    /**
     * For each report, queues the report image URL and the avatar URL for loading, unless the URL
     * is already cached or is null, empty or the literal text "null". Both loads for a report use
     * the same index, so each report gives at most two loads.
     */
    private void _loadImages()
    {
        _imageLoadManager = new ImageLoadManager();
        _imageLoadManager.setListener(this);

        int itemsCount = _items.size();

        for(int i = 0; i < itemsCount; i++) {
            Report tempReport = _items.get(i);

            String reportImageUrl = tempReport.reportImageUrl;
            String avatarImageUrl = tempReport.userAvatarUrl;

            if(!ImageCacheManager.getSharedInstance().imageExistsForUrl(reportImageUrl)) {
                if(!(reportImageUrl == null || reportImageUrl.equals("") || reportImageUrl.equals("null"))){
                    _imageLoadManager.loadImageForUrl(reportImageUrl, i);
                }
            }

            if(!ImageCacheManager.getSharedInstance().imageExistsForUrl(avatarImageUrl)) {
                if(!(avatarImageUrl == null || avatarImageUrl.equals("") || avatarImageUrl.equals("null"))){
                    _imageLoadManager.loadImageForUrl(avatarImageUrl, i);
                }
            }
        }
    }

    /**
     * Fills the empty row's title with the localized "no reports" text.
     */
    private void _setEmptyContent(View view)
    {
        TextView titleTextView = (TextView)view.findViewById(R.id.titleTextView);

        titleTextView.setText(getContext().getString(R.string.ReportsNoReports));
    }

    private void _setReportContent(int position, View convertView)
    {
        ReportItemViewHolder viewHolder = (ReportItemViewHolder) convertView.getTag();

        // A freshly inflated row has no tag yet, so its subviews are looked up once and both
        // delegates are set here. Later recycles reuse the holder.
        if(viewHolder == null) {
            viewHolder = new ReportItemViewHolder();
            viewHolder.usernameTextView = (TextView)convertView.findViewById(R.id.usernameTextView);
            viewHolder.locationTextView = (TextView)convertView.findViewById(R.id.locationTextView);
            viewHolder.routeTextView = (TextView)convertView.findViewById(R.id.routeTextView);
            viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
            viewHolder.powderAmountTextView = (TextView)convertView.findViewById(R.id.powderAmountTextView);
            viewHolder.powderTypeTextView = (TextView)convertView.findViewById(R.id.powderTypeTextView);
            viewHolder.windAmountTextView = (TextView)convertView.findViewById(R.id.windAmountTextView);
            viewHolder.tracksAmountTextView = (TextView)convertView.findViewById(R.id.tracksAmountTextView);
            viewHolder.reportTextView = (TextView)convertView.findViewById(R.id.reportTextView);
            viewHolder.likesView = (LikesView)convertView.findViewById(R.id.likesView);
            viewHolder.commentsView = (CommentsView)convertView.findViewById(R.id.commentsView);
            viewHolder.likeButton = (LikeButton)convertView.findViewById(R.id.likeButton);
            viewHolder.commentsButton = (Button)convertView.findViewById(R.id.commentsButton);
            viewHolder.shareButton = (Button)convertView.findViewById(R.id.shareButton);
            viewHolder.extraButton = (Button)convertView.findViewById(R.id.extraButton);
            viewHolder.reportImageView = (ImageView)convertView.findViewById(R.id.reportImageView);
            viewHolder.avatarImageView = (ProfilePictureView)convertView.findViewById(R.id.avatarImageView);

            viewHolder.likesView.setDelegate(this);
            viewHolder.commentsView.setDelegate(this);

            convertView.setTag(viewHolder);
        }

        final Report report = _items.get(position);

        // The final locals are what the click listeners below capture.
        final int areaId = report.areaId;
        final int routeId = report.routeId;

        // A username makes both the avatar and the name open that user's reports. The else branch
        // clears the text and the listeners, because a recycled row would otherwise keep the
        // previous report's handlers.
        if(report.userName != null) {
            viewHolder.avatarImageView.setClickable(true);
            viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                _startReportsFragment(report.userId);
                }
            });
            viewHolder.usernameTextView.setText(report.userName);
            viewHolder.usernameTextView.setClickable(true);
            viewHolder.usernameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                _startReportsFragment(report.userId);
                }
            });
        } else {
            viewHolder.avatarImageView.setClickable(false);
            viewHolder.avatarImageView.setOnClickListener(null);
            viewHolder.usernameTextView.setClickable(false);
            viewHolder.usernameTextView.setText("");
            viewHolder.usernameTextView.setOnClickListener(null);
        }

        // With no area name the location line is removed from layout (GONE) and its listener is
        // cleared.
        if(report.areaName != null) {
            viewHolder.locationTextView.setText(report.areaName);
            viewHolder.locationTextView.setVisibility(View.VISIBLE);
            viewHolder.locationTextView.setClickable(true);
            viewHolder.locationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                _startAreaActivity(areaId, report.areaName);
                }
            });
        } else {
            viewHolder.locationTextView.setText("");
            viewHolder.locationTextView.setVisibility(View.GONE);
            viewHolder.locationTextView.setClickable(false);
            viewHolder.locationTextView.setOnClickListener(null);
        }

        // The route line needs both an area name and a route name; a route without an area name
        // stays hidden.
        if(report.areaName != null && report.routeName != null){
            viewHolder.routeTextView.setText(LocalizationHelper.getString(R.string.ReportRouteName, report.routeName));
            viewHolder.routeTextView.setVisibility(View.VISIBLE);
            viewHolder.routeTextView.setClickable(true);
            viewHolder.routeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _startRouteActivity(routeId, report.routeName);
                }
            });
        } else {
            viewHolder.routeTextView.setText("");
            viewHolder.routeTextView.setVisibility(View.GONE);
            viewHolder.routeTextView.setClickable(false);
            viewHolder.routeTextView.setOnClickListener(null);
        }

        // Empty report text collapses the view to zero by zero through layout params instead of
        // visibility; non-empty text restores full width and wrapped height.
        if(!report.reportText.equals("")){
            viewHolder.reportTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder.reportTextView.setText(report.reportText);
        } else {
            viewHolder.reportTextView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            viewHolder.reportTextView.setText("");
        }

        // The powder amount uses its own helper, while powder type, wind and tracks index into
        // localized string arrays by their stored values.
        viewHolder.timeTextView.setText(LocalizationHelper.getReportCreationTime(report.createDate));
        viewHolder.powderAmountTextView.setText(LocalizationHelper.getPowderAmountForIndex(report.powderAmount));
        viewHolder.powderTypeTextView.setText(LocalizationHelper.getStringArray(R.array.PowderType, report.powderType));
        viewHolder.windAmountTextView.setText(LocalizationHelper.getStringArray(R.array.WindAmount, report.windAmount));
        viewHolder.tracksAmountTextView.setText(LocalizationHelper.getStringArray(R.array.TracksAmount, report.tracksAmount));

        // TextUtils.isEmpty counts null as empty, so the share button shows only when shareImage
        // has text.
        if(TextUtils.isEmpty(report.shareImage)){
            viewHolder.shareButton.setVisibility(View.GONE);
        } else {
            viewHolder.shareButton.setVisibility(View.VISIBLE);
        }

        viewHolder.likesView.setLikes(report.likeList);
        viewHolder.commentsView.setComments(report.reportId, report.commentList);

        String reportImageUrl = report.reportImageUrl;
        // The screen width sizes the report image.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();

        // A usable URL gives a square image area as wide as the screen, for example 1080 by 1080
        // on a 1080-pixel-wide screen. Otherwise the height is 0, which hides the image.
        if(StringHelper.filterEmptyString(reportImageUrl) != null && !"null".equals(reportImageUrl)) {
            viewHolder.reportImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        } else {
            viewHolder.reportImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, 0));
        }

        // A recycled holder may still be loading another report's image, or none. That load is
        // cancelled and the old bitmap cleared, so it never shows on this row. A new read task is
        // started every time, even when the URL is the same.
        if(viewHolder.reportImageReadTask != null) {
            String previousUrl = viewHolder.reportImageReadTask.getUrl();
            if(previousUrl == null || !previousUrl.equalsIgnoreCase(reportImageUrl)) {
                viewHolder.reportImageReadTask.cancel(true);
                viewHolder.reportImageView.setImageBitmap(null);
            }
        }

        // The new task is stored in the holder so the next binding of this row can compare its URL
        // and cancel it.
        ImageReadTask reportImageReadTask = new ImageReadTask(reportImageUrl, viewHolder.reportImageView);

        viewHolder.reportImageReadTask = reportImageReadTask;
        reportImageReadTask.execute();

        // The Facebook ProfilePictureView shows the avatar from the user id, not from
        // userAvatarUrl.
        viewHolder.avatarImageView.setProfileId(report.userId);
        // This tag holds the reportId, while the like, comments and share buttons hold the row
        // position.
        viewHolder.extraButton.setTag(report.reportId);

        boolean liked = report.liked != 0;

        viewHolder.likeButton.setLiked(liked);
        // Positions are stored as tags so each listener reads the row's current position when
        // clicked, not the one from an earlier binding.
        viewHolder.likeButton.setTag(position);
        viewHolder.commentsButton.setTag(position);
        viewHolder.shareButton.setTag(position);

        // The button's current liked state decides whether to unlike or like. The position comes
        // from the tag, but the reportId comes from the captured report. The host fragment must be
        // a ReportsFragment.
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            int position = (int)view.getTag();
            ReportsFragment fragment = (ReportsFragment)_fragment;
            LikeButton likeButton = (LikeButton)view;

            if(likeButton.getLiked()) {
                    fragment.unlikeReport(position, report.reportId);
            } else {
                    fragment.likeReport(position, report.reportId);
            }
            }
        });

        // Looks the report up again in _items by the tagged position when clicked.
        viewHolder.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            int position = (int)view.getTag();
            Report report = _items.get(position);

            _startCommentsActivity(report.reportId);
            }
        });

        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            int position = (int)view.getTag();

            _shareReport(position);
            }
        });

        // Reads the reportId from the tag set above and opens the report menu.
        viewHolder.extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            int reportId = (int)view.getTag();

            _showExtraContextMenu(reportId);
            }
        });
    }

    /**
     * Leaves sharing to the fragment, by position.
     */
    private void _shareReport(int position){
        ReportsFragment fragment = (ReportsFragment)_fragment;
        fragment.shareReport(position);
    }

    /**
     * Shows a two-item dialog. Only the first item, the inappropriate-content choice, acts by
     * flagging the report; the second is the cancel label and only closes the dialog.
     */
    private void _showExtraContextMenu(final int reportId)
    {
        ArrayList<String> listItems = new ArrayList<String>();

        listItems.add(getContext().getString(R.string.ActionSheetInappropriateButton));
        listItems.add(getContext().getString(R.string.ActionSheetCancelButton));

        CharSequence cs[] = listItems.toArray(new CharSequence[listItems.size()]);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            if(which == 0){
                ReportsFragment fragment = (ReportsFragment)_fragment;
              fragment.flagReport(reportId);
            }
            }
        });
        alertDialog.show();
    }

    /**
     * Opens the comments screen for the report, with ReportsFragment's class name passed as the
     * parent.
     */
    private void _startCommentsActivity(int reportId)
    {
        getContext().startActivity(CommentsActivity.newIntent(getContext(), reportId, ReportsFragment.class.getName()));
    }

    /**
     * Opens FragmentLoaderActivity showing ReportsFragment filtered to the given user, with
     * ReportsFragment as both parent and fragment and the reports tab title as the title.
     */
    private void _startReportsFragment(String userId)
    {
        Intent intent = new Intent(getContext(), FragmentLoaderActivity.class);
        intent.putExtra("parent", ReportsFragment.class.getName());
        intent.putExtra("fragment", ReportsFragment.class.getName());
        intent.putExtra("title", getContext().getResources().getString(R.string.IndexTabBarReports));
        intent.putExtra("userId", userId);

        getContext().startActivity(intent);
    }

    /**
     * Builds the AreaModel the resort screen needs from the id and name only, with type fixed at
     * 1.
     */
    private void _startAreaActivity(int areaId, String areaName)
    {
        AreaModel areaModel = new AreaModel();
        areaModel.areaId = areaId;
        areaModel.areaName = areaName;
        areaModel.type = 1;

        getContext().startActivity(ResortActivity.newIntent(getContext(), areaModel));
    }

    /**
     * Opens the route screen by id and name; the fourth argument is passed as null.
     */
    private void _startRouteActivity(int routeId, String routeName)
    {
        getContext().startActivity(RouteActivity.newIntent(getContext(), routeId, routeName, null));
    }

    /**
     * A tapped avatar in a likes view opens that user's reports, the same as tapping a row's
     * username.
     */
    @Override
    public void likeAvatarClicked(String userId){
        _startReportsFragment(userId);
    }

    /**
     * Opens the full comments screen for the report.
     */
    @Override
    public void allCommentsLabelClicked(int reportId){
        _startCommentsActivity(reportId);
    }

    /**
     * A tapped comment author opens that user's reports.
     */
    @Override
    public void commentLabelClicked(String userId){
        _startReportsFragment(userId);
    }

    /**
     * Any completed load, whatever its URL or index, redraws every row, and each rebind starts a
     * new image read task.
     */
    @Override
    public void onImageLoadComplete(ImageLoadTask imageLoadTask, Bitmap bitmap) {
        notifyDataSetChanged();
    }

    /**
     * Load errors are ignored; the row keeps whatever it already shows.
     */
    @Override
    public void onImageLoadError(ImageLoadTask imageLoadTask) {

    }
}
