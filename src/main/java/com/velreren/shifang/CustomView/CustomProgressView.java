/*
 * Draws a circular progress ring: a thin full circle as the track, and a thicker arc over it whose
 * sweep follows a percentage. setPercent stores the value and asks for a redraw, and onDraw
 * rebuilds the oval from the measured size on each pass. All four constructors go through
 * initPaint, which makes one stroked, round-capped paint whose color comes from resources.
 */
package com.velreren.shifang.CustomView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velreren.shifang.R;

/**
 * ***********************************
 * Des:自定义进度条控件
 * ***********************************
 */
public class CustomProgressView extends View {

    private Paint paint;
    private RectF mOval;
    private int strokeWidth = 4;
    /**
     * Meant as 0–100: each unit is 3.6 degrees, so 25 sweeps 90 degrees and 100 the full circle.
     */
    private float percent = 0;

    public CustomProgressView(Context context) {
        super(context);
        initPaint(context);
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CustomProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @TargetApi(21)
    public CustomProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The inset of 4 matches half of the progress arc's width of 8, so that thicker stroke
        // stays inside the view bounds.
        mOval.left = strokeWidth;
        mOval.top = strokeWidth;
        mOval.right = getMeasuredWidth() - strokeWidth;
        mOval.bottom = getMeasuredHeight() - strokeWidth;

        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(mOval, 0, 360, false, paint);

        paint.setStrokeWidth(strokeWidth * 2);
        // Starting at -90 puts zero at the top, and the arc runs clockwise; percent 50 gives a
        // sweep of 180, ending at the bottom.
        canvas.drawArc(mOval, -90, percent * 3.6f, false, paint);

    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(context.getResources().getColor(R.color.main_tabbar_def1));
        mOval = new RectF();
    }

    public void setPercent(float p) {
        percent = p;
        invalidate();
    }
}
