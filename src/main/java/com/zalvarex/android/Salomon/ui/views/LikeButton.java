/*
 * A button that shows a liked or not-liked icon on its left and remembers which state it was
 * given.
 */
package com.zalvarex.android.Salomon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalvarex.android.Salomon.R;

public class LikeButton extends Button {
    //region Fields
    private boolean mLiked;
    //endregion

    //region Initializing
    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region Setters
    public void setLiked(boolean liked) {
        mLiked = liked;
        if (mLiked) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.liked_button_icon, 0, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_button_icon, 0, 0, 0);
        }
    }
    //endregion

    //region Getters
    public boolean getLiked() {
        return mLiked;
    }
    //endregion
}
