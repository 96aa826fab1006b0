/*
 * setProgress clamps the value and redraws only when it changes. onDraw fits an oval inside the
 * padding, inset by half the stroke width, draws the full ring in grey and then draws a blue
 * round-capped arc whose sweep is the progress share of 360 degrees. A view that is not square
 * draws an ellipse.
 */
package com.cytavex.roadcontrol.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress ring: a grey circle with an arc from the top, clockwise, for the progress
 * (0 to 100).
 */
public class LuDonutProgress extends View {
    private static final int MAX = 100;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress = 0;

    public LuDonutProgress(Context context) {
        this(context, null);
    }

    public LuDonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuDonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 3dp converted to pixels: 6px at a density of 2.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.parseColor("#D8D8D8"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.parseColor("#2E9BFF"));
    }

    public void setProgress(int progress) {
        // 150 clamps to 100 and -5 to 0. An unchanged value skips invalidate.
        int p = Math.max(0, Math.min(MAX, progress));
        if (p != mProgress) {
            mProgress = p;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half its width to keep the
        // outer edge inside the view.
        float half = mRingPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        // -90 degrees is twelve o'clock. Progress 25 sweeps 360f*25/100 = 90 degrees, from the top
        // to three o'clock.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mArcPaint);
    }
}
