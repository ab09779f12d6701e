/*
 * Shows a coloured bar whose width is proportional to expectation out of expectationTotal, labels
 * it with a readable length, and clips all children to a rounded rectangle. setData sets the bar
 * colour, sizes both the bar and the top label to the same computed width, and asks for a new
 * layout of each.
 */
package com.zalvarex.android.Salomon.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.helpers.ForecastHelper;
import com.zalvarex.android.Salomon.helpers.MeasurementHelper;

public class SnowExpectationView extends RelativeLayout {

    public SnowExpectationView(Context context) {
        super(context);
        init();
    }

    public SnowExpectationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnowExpectationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_snow_expectation, this, true);
    }


    @Override
    protected void dispatchDraw (Canvas canvas) {
        // The clip is applied before the children draw, so every child, the coloured bar included,
        // is cut to corners of this radius.
        int r = getContext().getResources().getDimensionPixelSize(R.dimen.snow_expectation_corner_radius);
        Path p = new Path();
        // The rectangle is rebuilt from the current width and height on each draw, so the clip
        // follows any resize.
        p.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
        canvas.clipPath(p);
        super.dispatchDraw (canvas);
    }

    public void setData(int expectation, int expectationTotal) {

        final RelativeLayout snowColorView = (RelativeLayout) findViewById(R.id.expectation_bg);
        final TextView bottomText = (TextView) findViewById(R.id.bottom_text_view);
        final TextView topText = (TextView) findViewById(R.id.top_text_view);

        // ForecastHelper picks the colour from the raw expectation value, not from the ratio to
        // the total.
        snowColorView.setBackgroundColor(ForecastHelper.getExpectationColor(expectation));

        int barWidth = getContext().getResources().getDimensionPixelSize(R.dimen.snow_expectation_view_width);

        // Float division keeps the fraction: an expectation of 30 out of 120 gives 0.25, and with
        // a 200px bar that yields 50px. An expectation above the total gives a width wider than
        // barWidth.
        float perc = ((float) expectation / expectationTotal);

        int width = (int) (barWidth * perc);

        ViewGroup.LayoutParams snowExpectationLayoutParams = snowColorView.getLayoutParams();
        snowExpectationLayoutParams.width = width;
        // Changing LayoutParams alone does not remeasure the view, so requestLayout is needed for
        // the new width to take effect.
        snowColorView.requestLayout();

        bottomText.setText(MeasurementHelper.lengthFromCentimersReadable(expectation));
        topText.setText(MeasurementHelper.lengthFromCentimersReadable(expectation));

        ViewGroup.LayoutParams topTextLayoutParams = topText.getLayoutParams();
        // Giving the top label the bar's width keeps it confined to the filled part.
        topTextLayoutParams.width = width;
        topText.requestLayout();
    }
}
