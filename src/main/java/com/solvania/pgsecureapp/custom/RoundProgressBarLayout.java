package com.solvania.pgsecureapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.solvania.pgsecureapp.interfacesdata.AnimInterface;

/**
 * Round progress view.
 */
public class RoundProgressBarLayout extends View {

    public RoundProgressBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTtextEnabled(boolean enabled) {
    }

    public void setInterpolator(Interpolator interpolator) {
    }

    public void setProgressWithAnimation(float progress, int duration) {
    }

    public void addAnimationListener(AnimInterface listener) {
    }
}
