/*
 * Maps animation time t to 1 − e^(−t/damping)·cos(frequency·t), so the value starts at 0 when t =
 * 0, swings around 1 and settles there. The constructor always overwrites the field defaults of 1
 * and 10.
 */
package com.galnonia.secretsofsuccess.support;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private double damping = 1;
    private double frequency = 10;
    public ElasticInterpolator(double damping, double frequency){
        this.damping = damping;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time/ damping) * Math.cos(frequency * time) + 1);
    }
}
