package com.raltalin.android.reminder.component;

import android.view.animation.Interpolator;

/**
 * Damped oscillation settling on 1: amplitude sets how fast it settles, frequency how often it
 * bounces.
 */
public class MyBounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
