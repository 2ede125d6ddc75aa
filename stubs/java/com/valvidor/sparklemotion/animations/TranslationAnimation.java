// Stand-in for the SparkleMotion library's TranslationAnimation (not served on Maven Central): moves a view's
// translationX/Y; absolute = values in pixels, otherwise in multiples of the view's own width/height.
package com.valvidor.sparklemotion.animations;

import android.view.View;

import com.valvidor.sparklemotion.Page;

public class TranslationAnimation extends Animation {
    private final float startX, startY, endX, endY;
    private final boolean absolute;

    public TranslationAnimation(Page page, float startX, float startY, float endX, float endY, boolean absolute) {
        super(page);
        this.startX = startX; this.startY = startY; this.endX = endX; this.endY = endY; this.absolute = absolute;
    }

    @Override
    public void apply(View view, float fraction) {
        float x = lerp(startX, endX, fraction), y = lerp(startY, endY, fraction);
        view.setTranslationX(absolute ? x : x * view.getWidth());
        view.setTranslationY(absolute ? y : y * view.getHeight());
    }
}
