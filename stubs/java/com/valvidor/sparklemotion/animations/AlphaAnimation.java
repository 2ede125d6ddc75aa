// Stand-in for the SparkleMotion library's AlphaAnimation (not served on Maven Central): fades a view.
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

public class AlphaAnimation extends Animation {
    private final float start, end;

    public AlphaAnimation(Page page, float start, float end) { super(page); this.start = start; this.end = end; }

    @Override
    public void apply(View view, float fraction) { view.setAlpha(lerp(start, end, fraction)); }
}
