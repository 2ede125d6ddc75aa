/*
 * Launches SplashScreenActivity under Robolectric and runs the main looper for 1.8 s so the splash
 * can start its next screen. It then follows each started activity, giving each one 2 s, until one
 * starts nothing. It prints the last screen's class name and the texts of its visible views, and
 * those of the latest dialog if it is showing.
 */
package com.raltalin.android.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start (README): launches the app from SplashScreenActivity under Robolectric against the stand-in server,
 * lets the splash route, and prints the screen it lands on with its visible texts. Not part of `mvn test`.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        // Printed first, so the server address shows in the output before any screen does.
        System.out.println("Stand-in server at " + server.url());
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // idleFor runs every task due within the period, so delayed posts from the splash fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            // The intent is passed along, so its extras reach the next activity.
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Needs an explicit intent, because the class name is taken from its component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an unchecked one, so start needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is hidden, so a hidden branch is skipped
        // as a whole.
        if (!view.isShown()) return;
        // Buttons and edit boxes are TextViews too; any of them with empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, parents before children, in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
