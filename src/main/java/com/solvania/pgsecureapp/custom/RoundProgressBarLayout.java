package com.solvania.pgsecureapp.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.interfacesdata.AnimInterface;

/**
 * Round progress view: draws an arc for a progress of 0 to 100 and, when enabled, its own
 * percentage text in the middle. setProgressWithAnimation plays the arc to a value with the set
 * interpolator and tells the listener each value and the end.
 */
public class RoundProgressBarLayout extends View {

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private float mProgress = 0f;
    private boolean isTextEnabled = true;
    private Interpolator mInterpolator;
    private AnimInterface mAnimListener;

    public RoundProgressBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(6 * density);
        mArcPaint.setColor(getResources().getColor(R.color.accent, null));
        mTextPaint.setColor(getResources().getColor(R.color.accent, null));
        mTextPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextEnabled(boolean enabled) {
        isTextEnabled = enabled;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setProgressWithAnimation(float progress, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(mProgress, progress);
        animator.setDuration(duration);
        if (mInterpolator != null) {
            animator.setInterpolator(mInterpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
                if (mAnimListener != null) {
                    mAnimListener.onValueChanged(mProgress);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimListener != null) {
                    mAnimListener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public void addAnimationListener(AnimInterface listener) {
        mAnimListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mArcPaint.getStrokeWidth() / 2;
        mArcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mArcRect, -90, 360 * mProgress / 100, false, mArcPaint);
        if (isTextEnabled) {
            float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(Math.round(mProgress) + " %", getWidth() / 2f, y, mTextPaint);
        }
    }
}
