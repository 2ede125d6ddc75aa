/*
 * Clips the image drawing it inherits to a circle centred in the view. The clip is rebuilt from
 * the current width and height on every draw, and it is undone once the image has been drawn.
 */
package com.raltalin.android.framework.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose picture is clipped to the largest circle that fits the view.
 */
public class RoundedImageView extends AppCompatImageView {
	/**
	 * Reset and refilled on each draw rather than allocated per frame.
	 */
	private final Path clipPath = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		clipPath.reset();
		// For a 200×100 view, the circle is centred at (100, 50) with radius 50, so the longer
		// side is cut at both ends.
		clipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip, so later drawing on the same canvas is
		// not cut to the circle.
		canvas.restoreToCount(saved);
	}
}
