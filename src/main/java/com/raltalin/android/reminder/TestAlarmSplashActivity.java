/*
 * Shows a full-screen alarm page for a reminder. onCreate wakes the screen over the lock screen,
 * fills the sender, task and time from intent extras keyed by ReminderAlarmReceiver constants,
 * loads the sender's picture with Picasso and plays the alarm sound when the extras ask for it.
 * Without extras the activity finishes at once. Back is ignored, so the close button is the way
 * out, and onDestroy then frees the player.
 */
package com.raltalin.android.reminder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.receiver.ReminderAlarmReceiver;
import com.squareup.picasso.Picasso;

public class TestAlarmSplashActivity extends Activity {

    private Animation animFadeIn;
    private Animation animBounce;
    private ImageView splashPict;
    private TextView remindBy, remindOn, remindTodo, reminderAction;
    private Button closeButton;
    private MediaPlayer mPlayerAlarm;
    private ImageView iconMascot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the page show above the lock screen, dismiss a non-secure keyguard, turn
        // the screen on, and keep it on while the page is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        AppCache.init(getApplicationContext());
        setContentView(R.layout.activity_test_alarm_page);
        this.splashPict = (ImageView) findViewById(R.id.splashPict);

        this.remindBy = (TextView) findViewById(R.id.remindBy);
        this.remindOn = (TextView) findViewById(R.id.remindOn);
        this.remindTodo = (TextView) findViewById(R.id.remindTodo);
        this.reminderAction = (TextView) findViewById(R.id.reminderAction);
        // The player is created whether or not the alarm will play, and it only starts when
        // REMINDER_ALARM is true in the extras.
        mPlayerAlarm = MediaPlayer.create(this, R.raw.alarm_ringtone);

        this.closeButton = (Button) findViewById(R.id.closeButton);
        Bundle extras = this.getIntent().getExtras();
        // The picture URL is IMAGE_URL_FRONT, then the REMINDBY_FBID value, then IMAGE_URL_BACK;
        // the placeholder shows while it loads and the error drawable shows if loading fails.
        if (extras != null) {
            // load the reminder sender's profile picture
            Picasso.with(this)
                    .load(Constants.IMAGE_URL_FRONT + extras.getString(ReminderAlarmReceiver.REMINDBY_FBID) + Constants.IMAGE_URL_BACK)
                    .placeholder(R.drawable.ic_profile_loading)
                    .error(R.drawable.ic_profile_error)
                    .into(this.splashPict);

            // fade in the sender name
            this.animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            this.remindBy.startAnimation(this.animFadeIn);

            this.remindBy.setText(extras.getString(ReminderAlarmReceiver.REMIND_BY));

            this.reminderAction.setText(getString(R.string.alarm_splash_action));

            this.remindTodo.setText(extras.getString(ReminderAlarmReceiver.REMIND_TODO));

            String remindOnDate = Util.getFormatedDate(extras.getString(ReminderAlarmReceiver.REMIND_ON), Constants.serverDateFormat, "dd MMM yyyy");
            String remindOnTime = Util.getFormatedDate(extras.getString(ReminderAlarmReceiver.REMIND_ON), Constants.serverDateFormat, "h:mm a");
            // REMIND_ON is parsed twice with serverDateFormat, once for the time and once for the
            // date. For example, 14:05 formats with "h:mm a" to "2:05 pm" or "2:05 PM" depending
            // on the locale, and toUpperCase makes it "2:05 PM" before " | " and the date.
            this.remindOn.setText(remindOnTime.toUpperCase() + " | " + remindOnDate);

            // put alarm ringtone
            if (extras.getBoolean(ReminderAlarmReceiver.REMINDER_ALARM, false))
                mPlayerAlarm.start();

        } else {
            finish();
        }

        // Closing with finish leads to onDestroy, where the player is released.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Empty and without super, so the Back key does nothing while the alarm page is open.
     */
    @Override
    public void onBackPressed() {
    }

    /** Closing the page stops the alarm and frees its player (create gives null when it fails). */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerAlarm != null) mPlayerAlarm.release();
    }
}
