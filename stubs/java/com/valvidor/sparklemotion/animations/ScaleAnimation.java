// Stand-in for the SparkleMotion library's ScaleAnimation (not served on Maven Central): scales a view.
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

public class ScaleAnimation extends Animation {
    private final float startScaleX, startScaleY, endScaleX, endScaleY;

    public ScaleAnimation(Page page, float startScaleX, float startScaleY, float endScaleX, float endScaleY) {
        super(page);
        this.startScaleX = startScaleX; this.startScaleY = startScaleY; this.endScaleX = endScaleX; this.endScaleY = endScaleY;
    }

    @Override
    public void apply(View view, float fraction) {
        view.setScaleX(lerp(startScaleX, endScaleX, fraction));
        view.setScaleY(lerp(startScaleY, endScaleY, fraction));
    }
}
