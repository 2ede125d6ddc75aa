// Stand-in for the SparkleMotion library's presenter (not served on Maven Central): one per ViewPager, kept under the
// view tag R.id.presenter_id; as the pager scrolls it drives each registered animation on the pages its Page covers.
package com.valvidor.sparklemotion;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.valvidor.sparklemotion.animations.Animation;

import java.util.ArrayList;
import java.util.List;

public final class SparkleMotion implements ViewPager.PageTransformer {
    private final ViewPager pager;
    private final List<Animation> animations = new ArrayList<>();
    private final List<Integer> viewIds = new ArrayList<>();

    private SparkleMotion(ViewPager pager) { this.pager = pager; }

    public static SparkleMotion with(ViewPager pager) {
        SparkleMotion presenter = (SparkleMotion) pager.getTag(R.id.presenter_id);
        if (presenter == null) {
            presenter = new SparkleMotion(pager);
            pager.setTag(R.id.presenter_id, presenter);
            pager.setPageTransformer(false, presenter);
        }
        return presenter;
    }

    public Target animate(Animation animation) { return new Target(animation); }

    public final class Target {
        private final Animation animation;

        Target(Animation animation) { this.animation = animation; }

        public SparkleMotion on(int viewId) {
            animations.add(animation);
            viewIds.add(viewId);
            return SparkleMotion.this;
        }
    }

    /** position: 0 when the page fills the pager, -1/+1 when it lies one page to the left/right. */
    @Override
    public void transformPage(View page, float position) {
        int width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight() + pager.getPageMargin();
        if (width <= 0) return;
        int index = Math.round((float) (page.getLeft() - pager.getPaddingLeft()) / width);
        float fraction = Math.min(1f, Math.abs(position));
        for (int i = 0; i < animations.size(); i++) {
            Animation animation = animations.get(i);
            if (!animation.getPage().contains(index)) continue;
            View target = page.findViewById(viewIds.get(i));
            if (target != null) animation.apply(target, fraction);
        }
    }
}
