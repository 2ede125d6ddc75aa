/*
 * Shows a full-screen reminder page when a reminder fires, waking the device and appearing over
 * the lock screen. onCreate reads the reminder's details from the launching intent's extras, fills
 * the text views and loads the sender's picture with Picasso. It plays the bundled ringtone only
 * when the alarm flag is set, and closes at once when there are no extras. onDestroy then releases
 * the player.
 */
package com.raltalin.android.reminder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.component.MyBounceInterpolator;
import com.raltalin.android.reminder.receiver.ReminderAlarmReceiver;
import com.squareup.picasso.Picasso;

public class AlarmSplashActivity extends Activity {

    private ImageView iconMascot;
    private TextView remindTodo;
    private TextView remindOn;
    private ImageView splashPict;
    private TextView remindBy;
    private TextView userName;
    private TextView reminderAction;
    private Animation animFadeIn;
    private Animation animBounce;
    private MediaPlayer mPlayerAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These window flags let the page show over the lock screen, dismiss a non-secure
        // keyguard, turn the screen on and keep it on while shown. They are added before
        // setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // AppCache is initialised here because AppCache.getOwnName is read for the greeting below.
        AppCache.init(getApplicationContext());

        setContentView(R.layout.activity_reminder_splash);

        iconMascot = (ImageView) findViewById(R.id.iconMascot);
        userName = (TextView) findViewById(R.id.userName);
        splashPict = (ImageView) findViewById(R.id.splashPict);
        remindBy = (TextView) findViewById(R.id.remindBy);
        remindOn = (TextView) findViewById(R.id.remindOn);
        remindTodo = (TextView) findViewById(R.id.remindTodo);
        reminderAction = (TextView) findViewById(R.id.reminderAction);
        // The player is made before the extras check, so it exists even when the page finishes
        // straight away, and onDestroy frees it either way.
        mPlayerAlarm = MediaPlayer.create(AlarmSplashActivity.this, R.raw.alarm_ringtone);

        Bundle extras = getIntent().getExtras();

        // Without extras there is no reminder to show, so the activity closes.
        if (extras != null) {

            animBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_splash);
            MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
            animBounce.setInterpolator(interpolator);

            userName.startAnimation(animBounce);
            userName.setText(getString(R.string.alarm_splash_oii) + " " + AppCache.getOwnName() + "!");

            // The picture URL is IMAGE_URL_FRONT, then the sender id from REMINDBY_FBID, then
            // IMAGE_URL_BACK. The placeholder shows while it loads and the error drawable shows if
            // the load fails.
            Picasso.with(AlarmSplashActivity.this)
                    .load(Constants.IMAGE_URL_FRONT + extras.getString(ReminderAlarmReceiver.REMINDBY_FBID) + Constants.IMAGE_URL_BACK)
                    .placeholder(R.drawable.ic_profile_loading)
                    .error(R.drawable.ic_profile_error)
                    .into(splashPict);

            animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            remindBy.startAnimation(animFadeIn);
            remindBy.setText(extras.getString(ReminderAlarmReceiver.REMIND_BY));
            reminderAction.setText(getString(R.string.alarm_splash_action));
            remindTodo.setText(extras.getString(ReminderAlarmReceiver.REMIND_TODO));
            // The same REMIND_ON value, in Constants.serverDateFormat, is turned into a date
            // string and a time string. They are joined below as the time in capitals, a bar, then
            // the date, for example "7:05 PM | " followed by the "dd MMM yyyy" date.
            String date = Util.getFormatedDate(extras.getString(ReminderAlarmReceiver.REMIND_ON), Constants.serverDateFormat, "dd MMM yyyy");
            String time = Util.getFormatedDate(extras.getString(ReminderAlarmReceiver.REMIND_ON), Constants.serverDateFormat, "h:mm a");
            remindOn.setText(time.toUpperCase() + " | " + date);

            // Sound plays only when the REMINDER_ALARM extra is true. A missing extra counts as
            // false, and the page then opens silently.
            if (extras.getBoolean(ReminderAlarmReceiver.REMINDER_ALARM, false)) {
                mPlayerAlarm.start();
            }
        } else {
            finish();
        }
    }

    /** Closing the page stops the alarm and frees its player (create gives null when it fails). */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerAlarm != null) mPlayerAlarm.release();
    }

}
