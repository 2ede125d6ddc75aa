// Stand-in for the SimpleTooltip library (not served on Maven Central): a PopupWindow holding the given content layout,
// its TextView showing the text, placed beside the anchor on the given side.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Inflates the content layout, sets the text on its TextView and wraps it in a PopupWindow. show
 * posts to the anchor and, once it has a window token, places the measured content left, right,
 * above or below the anchor by gravity, centred on the other axis. dismiss sets a flag, so a
 * still-pending show does nothing.
 */
public class SimpleTooltip {
    private final View anchor, content;
    private final int gravity;
    private final PopupWindow popup;
    private boolean dismissed;

    private SimpleTooltip(Builder b) {
        anchor = b.anchor;
        gravity = b.gravity;
        content = LayoutInflater.from(b.context).inflate(b.layoutRes, null, false);
        ((TextView) content.findViewById(b.textViewId)).setText(b.text);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setClippingEnabled(false);
        popup.setOutsideTouchable(b.dismissOnOutsideTouch);
        if (b.animated) popup.setAnimationStyle(android.R.style.Animation_Dialog);
        if (b.dismissOnInsideTouch) popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                dismiss();
                return true;
            }
        });
    }

    /** Shown once the anchor is attached and laid out (the show is posted to the anchor). */
    public void show() {
        dismissed = false;
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (dismissed || popup.isShowing() || anchor.getWindowToken() == null) return;
                int[] at = new int[2];
                anchor.getLocationOnScreen(at);
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
                int x = at[0] + (anchor.getWidth() - w) / 2, y = at[1] + (anchor.getHeight() - h) / 2;
                switch (Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.LEFT: x = at[0] - w; break;
                    case Gravity.RIGHT: x = at[0] + anchor.getWidth(); break;
                    default:
                        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) y = at[1] - h;
                        else y = at[1] + anchor.getHeight();
                }
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            }
        });
    }

    public void dismiss() {
        dismissed = true;
        if (popup.isShowing()) popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM, layoutRes, textViewId;
        private boolean dismissOnInsideTouch = true, dismissOnOutsideTouch = true, animated;

        public Builder(Context context) { this.context = context; }

        public Builder anchorView(View anchor) { this.anchor = anchor; return this; }

        public Builder text(CharSequence text) { this.text = text; return this; }

        public Builder gravity(int gravity) { this.gravity = gravity; return this; }

        public Builder dismissOnInsideTouch(boolean dismiss) { dismissOnInsideTouch = dismiss; return this; }

        public Builder dismissOnOutsideTouch(boolean dismiss) { dismissOnOutsideTouch = dismiss; return this; }

        public Builder animated(boolean animated) { this.animated = animated; return this; }

        public Builder contentView(int layoutRes, int textViewId) { this.layoutRes = layoutRes; this.textViewId = textViewId; return this; }

        public SimpleTooltip build() { return new SimpleTooltip(this); }
    }
}
