/*
 * Reveals text one character every 100 ms. A runnable posted to a Handler shows one more character
 * each time it runs and reposts itself until the whole text is on screen.
 */
package com.raltalin.android.reminder.component;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView that types its text in one character at a time.
 */
public class TypeWriter extends AppCompatTextView {
    private static final long CHAR_DELAY = 100;

    private final Handler handler = new Handler();
    private CharSequence fullText = "";
    private int index;

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // Pre-increment makes the first run show one character. For "Hi", it shows "H" and
            // then "Hi", and then stops posting.
            setText(fullText.subSequence(0, ++index));
            if (index < fullText.length()) {
                handler.postDelayed(characterAdder, CHAR_DELAY);
            }
        }
    };

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        // Null text is treated as empty.
        fullText = text == null ? "" : text;
        index = 0;
        setText("");
        // Cancels any step left pending from an earlier call, so the new text never mixes with the
        // old one.
        handler.removeCallbacks(characterAdder);
        // With empty text the view stays blank and nothing is posted.
        if (fullText.length() > 0) {
            handler.postDelayed(characterAdder, CHAR_DELAY);
        }
    }
}
