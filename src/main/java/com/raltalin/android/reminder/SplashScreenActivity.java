/*
 * Shows a splash screen with two shimmering texts, then after 1800 ms routes the user. Logged-in
 * users go to TabHostActivity with the NOTIFICATION_PARAM extra passed along, and everyone else
 * goes to IntroActivity. A logged-in user whose FORCE_LOGOUT_FLAG is still empty is logged out
 * once and sent to the intro. Both intro paths write "0" to the flag, so later launches skip that
 * step. AppCache must be initialized before the delayed routing reads it.
 */
package com.raltalin.android.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.raltalin.android.framework.utils.AppCache;

import io.fabric.sdk.android.Fabric;

public class SplashScreenActivity extends Activity {

    private ShimmerTextView splashText, splashText2;
    private RelativeLayout splashLayoutLeft, splashLayoutRight;
    private boolean notificationParam = false;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts before the rest of setup, so errors later in startup are
        // reported.
        Fabric.with(this, new Crashlytics());

        // Must run before any AppCache call, including those in the delayed runnable.
        AppCache.init(getApplicationContext());

        setContentView(R.layout.activity_splash);

        // SHIMMER TEXT
        splashText = (ShimmerTextView) findViewById(R.id.splashText);
        Shimmer splashShimmer1 = new Shimmer();
        splashShimmer1.start(splashText);

        splashText2 = (ShimmerTextView) findViewById(R.id.splashText2);
        Shimmer splashShimmer2 = new Shimmer();
        // The second text starts shimmering 200 ms after the first, which staggers the two
        // effects.
        splashShimmer2.setStartDelay(200);
        splashShimmer2.start(splashText2);

        splashLayoutLeft = (RelativeLayout) findViewById(R.id.splashLayoutLeft);
        splashLayoutRight = (RelativeLayout) findViewById(R.id.splashLayoutRight);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Defaults to false when the extra is absent. It is forwarded only on the route to
            // TabHostActivity.
            notificationParam = getIntent().getExtras().getBoolean("NOTIFICATION_PARAM", false);
        }

        // Created on the main thread, so the runnable runs on the UI thread. It is kept in a field
        // so onDestroy can cancel it.
        handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {

                if (AppCache.isFacebookLogin()) {

                    // An empty flag means it has never been written. Writing "0" before clearing
                    // user data ensures this forced logout happens only once.
                    if (AppCache.getString("FORCE_LOGOUT_FLAG").length() == 0) {
                        AppCache.putString("FORCE_LOGOUT_FLAG", "0");
                        AppCache.clearUserData();
                        Intent intent = new Intent(SplashScreenActivity.this, IntroActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashScreenActivity.this, TabHostActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("NOTIFICATION_PARAM", notificationParam);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                } else {
                    // Writing "0" for logged-out users means that, once they log in later, the
                    // forced-logout branch never applies to them.
                    AppCache.putString("FORCE_LOGOUT_FLAG", "0");
                    Intent intent = new Intent(SplashScreenActivity.this, IntroActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        };
        handler.postDelayed(r, 1800L);
    }

    /** A splash left (back) or recreated (rotation) before routing drops its pending routing. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

}
