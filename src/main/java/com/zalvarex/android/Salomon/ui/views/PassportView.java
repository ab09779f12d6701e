/*
 * Inflates view_passport and, through setPassport, recolours its background shape and sets its
 * title from a Passport enum constant chosen by ordinal.
 */
package com.zalvarex.android.Salomon.ui.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.enums.Passport;

public class PassportView extends RelativeLayout {

    public PassportView(Context context) {
        super(context);
        init();
    }

    public PassportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PassportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_passport, this, true);
    }

    public void setPassport(int index) {

        // index is an ordinal into Passport.values(), so it must lie between 0 and values().length
        // minus 1; 0 selects the first declared constant.
        Passport passport = Passport.values()[index];

        final RelativeLayout passportLayout = (RelativeLayout) findViewById(R.id.passport_bg);
        // The cast requires passport_bg to have a GradientDrawable background, such as a shape
        // drawable, so that its fill colour can be replaced without swapping the background
        // itself.
        final GradientDrawable passportDrawable = (GradientDrawable) passportLayout.getBackground();
        passportDrawable.setColor(passport.getColor());

        final TextView passportTitle = (TextView) findViewById(R.id.passport_title);
        // The title text is looked up from the string resource id that the same Passport constant
        // supplies, so colour and title always come from one constant.
        passportTitle.setText(getResources().getString(passport.getStringResId()));
    }
}
