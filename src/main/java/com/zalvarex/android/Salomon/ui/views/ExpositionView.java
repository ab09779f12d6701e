/*
 * Draws an eight-sector compass rose for an Exposition, filling sectors that are exposed in blue
 * and the rest in light grey. After drawing the fills, it strokes a dark outline over all eight
 * sectors. The rose sits in the largest square centred in the view.
 */
package com.zalvarex.android.Salomon.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalvarex.android.Salomon.models.Exposition;

public class ExpositionView extends View {
    //region Fields
    private Exposition mExposition;
    /**
     * Reused square that the arcs are drawn into, recomputed on each size change.
     */
    private RectF rect = new RectF();
    //endregion

    //region Initializing
    public ExpositionView(Context context) {
        super(context);
    }

    public ExpositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region Setters
    public void setExposition(Exposition exposition) {
        // The new data can change what is drawn, so a redraw is requested.
        mExposition = exposition;
        requestLayout();
        invalidate();
    }
    //endregion

    //region Override
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > h) {
            rect.set(w / 2 - h / 2, 0, w / 2 + h / 2, h);
        } else {
            rect.set(0, h / 2 - w / 2, w, h / 2 + w / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no exposition set, nothing is drawn.
        if (mExposition != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#3B3B3B"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);

            Paint paintFill = new Paint();
            paintFill.setAntiAlias(true);
            paintFill.setColor(Color.parseColor("#E0E0E0"));

            Paint paintExposed = new Paint();
            paintExposed.setAntiAlias(true);
            paintExposed.setColor(Color.parseColor("#3B85C4"));

            // Eight 45° sectors, starting at east and going clockwise
            boolean exposed;
            for (int i = 0; i < 8; i++) {
                switch (i) {
                    case 0:
                        exposed = mExposition.getE();
                        break;
                    case 1:
                        exposed = mExposition.getSE();
                        break;
                    case 2:
                        exposed = mExposition.getS();
                        break;
                    case 3:
                        exposed = mExposition.getSW();
                        break;
                    case 4:
                        exposed = mExposition.getW();
                        break;
                    case 5:
                        exposed = mExposition.getNW();
                        break;
                    case 6:
                        exposed = mExposition.getN();
                        break;
                    case 7:
                        exposed = mExposition.getNE();
                        break;
                    default:
                        exposed = false;
                }
                // Canvas angles start at east and grow clockwise, so offsetting by half a sector
                // centres each wedge on its direction. For example, i=0 spans -22.5° to 22.5° and
                // i=2 centres on 90°, which is south.
                float start = i * 45 - 45.0f / 2;
                canvas.drawArc(rect, start, 45.0f, true, exposed ? paintExposed : paintFill);
            }

            // The outlines are drawn in a second pass so that every border lies on top of all
            // fills.
            for (int i = 0; i < 8; i++) {
                float start = i * 45 - 45.0f / 2;
                canvas.drawArc(rect, start, 45.0f, true, paint);
            }
        }
    }
    //endregion
}
