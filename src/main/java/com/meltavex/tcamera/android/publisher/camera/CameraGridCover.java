/*
 * Draws a framing grid over the preview: two vertical and two horizontal lines at the thirds of
 * the view, in translucent white, one density-independent pixel wide.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The preview's 3x3 framing grid.
 */
public class CameraGridCover extends View {

    private final Paint paint = new Paint();

    public CameraGridCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // i takes only 1 and 2, so no line is drawn on the edges; on a 300 by 600 view the lines
        // fall at x 100 and 200 and at y 200 and 400.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(width * i / 3, 0, width * i / 3, height, paint);
            canvas.drawLine(0, height * i / 3, width, height * i / 3, paint);
        }
    }
}
