/*
 * Shows up to MAX_COMMENTS comments of one report as tappable text rows inside an inflated
 * container. When some comments are hidden, a link showing the total count is placed right after
 * the first comment. Taps on an author or on the link are forwarded to a CommentsViewDelegate, and
 * the view hides itself when the list is empty.
 */
package com.zalvarex.android.Salomon.ui.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.models.Comment;

import java.util.List;

public class CommentsView extends LinearLayout {
    //region Static fields
    public static int MAX_COMMENTS = 4;
    //endregion

    //region Fields
    private CommentsViewDelegate mDelegate;
    //endregion

    //region Initializing
    public CommentsView(Context context) {
        super(context);
        init();
    }

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_comments, this, true);
    }
    //endregion

    //region Setters
    public void setDelegate(CommentsViewDelegate delegate) {
        mDelegate = delegate;
    }
    //endregion

    //region Methods
    public void setComments(final int reportId, List<Comment> commentList) {
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // Clearing first stops rows from earlier calls piling up when the view is reused.
        container.removeAllViews();
        if (commentList != null) {

            int totalComments = commentList.size();
            int length = totalComments;
            if (length > MAX_COMMENTS) {
                length = MAX_COMMENTS;
            }
            if (length > 0) {
                setVisibility(VISIBLE);
                for (int i = 0; i < length; i++) {
                    // The comment is final so that the click listener can capture it.
                    final Comment comment = commentList.get(i);
                    TextView textView = new TextView(getContext());
                    textView.setClickable(true);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The author and comment text are parsed as HTML, with the author shown in
                    // bold.
                    textView.setText(Html.fromHtml("<strong>" + comment.userName + "</strong> " + comment.comment));
                    textView.setTextColor(0xFFFFFFFF);
                    textView.setPadding(0, 0, 0, 4);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDelegate.commentLabelClicked(comment.userId);
                        }
                    });
                    container.addView(textView);
                    // After the first comment, offer a link to all comments when some are hidden
                    if (i == 0 && totalComments > MAX_COMMENTS) {
                        TextView allComments = new TextView(getContext());
                        allComments.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        allComments.setText(
                                Html.fromHtml("<strong>"+ getResources().getString(R.string.ReportAllComments, totalComments) +"</strong>"));
                        allComments.setTextColor(0xFFB3B3B3);
                        allComments.setPadding(0, 0, 0, 4);
                        allComments.setClickable(true);
                        allComments.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mDelegate.allCommentsLabelClicked(reportId);
                            }
                        });
                        container.addView(allComments);
                    }
                }
            } else {
                setVisibility(GONE);
            }
        }
    }
    //endregion
}
