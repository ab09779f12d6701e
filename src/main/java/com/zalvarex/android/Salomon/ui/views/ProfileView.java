/*
 * Inflates view_profile and fills its avatar, user name and report count from a list of reports.
 * The count reflects the whole list, while the avatar and name are taken only from the first
 * report.
 */
package com.zalvarex.android.Salomon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.models.Report;

import java.util.List;

public class ProfileView extends RelativeLayout {

    public ProfileView(Context context) {
        super(context);
        init();
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_profile, this, true);
    }

    public void setReportList(List<Report> reportList) {

        // A null list leaves all three fields as they were, including the total.
        if (reportList == null) {
            return;
        }

        ProfilePictureView avatarImageView = (ProfilePictureView) findViewById(R.id.avatarImageView);
        TextView userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        TextView totalReportsTextView = (TextView) findViewById(R.id.totalReportsTextView);

        final int size = reportList.size();

        // ReportsTotal is formatted with the list size, so an empty list still shows a total of
        // zero.
        totalReportsTextView.setText(getResources().getString(R.string.ReportsTotal, size));

        // With no reports, the avatar and name keep whatever they showed before.
        if (size > 0) {
            final Report report = reportList.get(0);
            avatarImageView.setProfileId(report.userId);
            userNameTextView.setText(report.userName);
        }
    }
}
