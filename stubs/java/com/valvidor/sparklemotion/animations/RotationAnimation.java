// Stand-in for the SparkleMotion library's RotationAnimation (not served on Maven Central): rotates a view (degrees).
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

public class RotationAnimation extends Animation {
    private final float start, end;

    public RotationAnimation(Page page, float start, float end) { super(page); this.start = start; this.end = end; }

    @Override
    public void apply(View view, float fraction) { view.setRotation(lerp(start, end, fraction)); }
}
