// Stand-in for the SparkleMotion library's animation base (not served on Maven Central): a view property moved from its
// start to its end value as the page holding the view scrolls out of place (fraction 0 = page in place, 1 = one page away).
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

public abstract class Animation {
    private final Page page;

    protected Animation(Page page) { this.page = page; }

    public Page getPage() { return page; }

    public abstract void apply(View view, float fraction);

    static float lerp(float start, float end, float fraction) { return start + (end - start) * fraction; }
}
