/*
 * Shows up to MAX_LIKES liked-user avatars as Facebook profile pictures inside an inflated
 * container, plus one text line counting likes that are not shown. Each setLikes call rebuilds the
 * container from scratch. A tap on an avatar is forwarded to the delegate given through
 * setDelegate, so that delegate has to be set before any avatar can be tapped.
 */
package com.zalvarex.android.Salomon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.models.Like;

import java.util.List;

public class LikesView extends LinearLayout {

    /**
     * Caps how many list entries setLikes reads, counting any "0" entry among them. For example,
     * with 12 likes, only indices 0 to 7 are read, so a "0" entry at index 10 never sets the
     * extra-likes text.
     */
    public static int MAX_LIKES = 8;

    private LikesViewDelegate mDelegate;

    public LikesView(Context context) {
        super(context);
        init();
    }

    public LikesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaches view_likes as a child of this view, which is what lets the container and
        // extraLikesTextView lookups in setLikes resolve.
        inflater.inflate(R.layout.view_likes, this, true);
    }

    public void setDelegate(LikesViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setLikes(List<Like> likeList) {

        final LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // Dropping the previous avatars first keeps repeated calls from stacking up duplicate
        // pictures.
        container.removeAllViews();
        ((TextView) findViewById(R.id.extraLikesTextView)).setText("");

        // A null list leaves the view emptied but does not change its visibility; an empty list
        // instead reaches the branch below that hides it.
        if (likeList == null) {
            return;
        }

        int count = likeList.size();
        if (count > MAX_LIKES) {
            count = MAX_LIKES;
        }

        if (count > 0) {

            setVisibility(VISIBLE);

            // Size and margin values in pixels
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

            for (int i = 0; i < count; i++) {

                final Like like = likeList.get(i);

                final String userId = like.userId;

                // A user id of "0" carries the number of likes that are not shown
                if (!userId.equalsIgnoreCase("0")) {


                    // Converted pixel values are truncated to int, so a 30dp size at a 1.5 density
                    // gives a 45px square.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) size, (int) size);
                    layoutParams.setMargins(0, 0, (int) margin, 0);

                    ProfilePictureView imageView = new ProfilePictureView(getContext());
                    imageView.setClickable(true);
                    imageView.setCropped(true);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setProfileId(userId);

                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // userId is a final local captured for each iteration, so every
                            // listener reports the id of its own avatar.
                            mDelegate.likeAvatarClicked(userId);
                        }
                    });

                    container.addView(imageView);
                }
                else {

                    int count_more = like.total;

                    // The quantity string uses count_more both to pick the plural form and as the
                    // formatted number.
                    String string = getResources().getQuantityString(R.plurals.ReportExtraLike, count_more, count_more);

                    // The text is cleared at the start, so a later list with no "0" entry shows
                    // none.
                    TextView text = (TextView) findViewById(R.id.extraLikesTextView);
                    text.setText(string);
                }
            }
        }
        else {
            setVisibility(GONE);
        }
    }
}
