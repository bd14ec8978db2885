/*
 * Surface view that draws one circle of radius 50 centred at (100, 100), using a paint that every
 * constructor builds through init.
 */
package com.mireza.projector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class UVSurfaceView extends SurfaceView {

    private Paint paint;

    public UVSurfaceView(Context context) {
        super(context);
        init();
    }

    public UVSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UVSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        // Alpha 0 with full red makes the paint fully transparent, so the circle leaves no visible
        // mark.
        paint.setARGB(0, 0xff, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(100, 100, 50, paint);
    }

}
