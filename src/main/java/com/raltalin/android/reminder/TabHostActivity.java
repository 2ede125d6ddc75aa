/*
 * Hosts the app's main five-tab screen, which sits behind two splash panels that slide apart like
 * a door on entry and slide shut before the activity finishes. onCreate builds the toolbar, the
 * shimmer text and the tabs, stores a generated device id if none exists, starts
 * RegistrationIntentService, broadcasts the APPSTART action, and then picks the opening tab from
 * the intent extras. onResume sends a user for whom AppCache.isFacebookLogin() is false to
 * IntroActivity; otherwise it runs the device-specific reminder dialogs and switches to the
 * notification tab when the intent asks for it. Back asks for confirmation and then plays the
 * closing door animation, whose end calls finish.
 */
package com.raltalin.android.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.component.MySweetAlertDialog;
import com.raltalin.android.reminder.gcm.RegistrationIntentService;

public class TabHostActivity extends AppCompatActivity {

	private FragmentTabHost mTabHost;
	/**
	 * Holds the confirmation dialog built most recently by onBackPressed or detectXiaomiPhone; the
	 * confirm listeners dismiss through this field rather than through their sDialog argument.
	 */
	private MySweetAlertDialog sweetAlertDialog;
	// default satu kali muncul
	public static boolean isFirstTimeLogin = false;

	/**
	 * Runs after onCreate and again on every return to the activity, so a logged-out user is
	 * redirected and finished before the tabs are used.
	 */
	public void onResume() {
		super.onResume();

		if (AppCache.isFacebookLogin()) {
			// Runs on every resume; the stored XIAOMI_REMIND_FLAG decides inside it whether any
			// dialog appears.
			detectXiaomiPhone();

			Intent thisIntent = getIntent();
			if (thisIntent != null) {
				if (thisIntent.getExtras() != null) {
					Bundle extras = thisIntent.getExtras();
					if (extras.getBoolean("NOTIFICATION_PARAM", false)) {
						// Removing the extra stops later resumes that still hold this same intent
						// from forcing the notification tab again.
						thisIntent.removeExtra("NOTIFICATION_PARAM");
						updateSelectedFragment(Constants.TAB_NOTIFICATION);
					}
				}
			}

		} else {
			Intent i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}

	}

	/**
	 * The two RelativeLayouts are the door halves that the open and close animations move; the
	 * ShimmerTextViews are started by the shimmer instance.
	 */
	private Shimmer shimmer;
	private ShimmerTextView splashText, splashText2;
	private RelativeLayout splashLayoutLeft, splashLayoutRight;

	protected void onCreate(Bundle savedInstanceState) {

		Util.log("TUNG ON CREATE");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Initialised here, before the first AppCache read in this method.
		AppCache.init(getApplicationContext());
		// set toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// An empty title keeps the toolbar from showing any title text.
		getSupportActionBar().setTitle("");

		splashText = (ShimmerTextView) findViewById(R.id.splashText);
		splashText2 = (ShimmerTextView) findViewById(R.id.splashText2);

		splashLayoutLeft = (RelativeLayout) findViewById(R.id.splashLayoutLeft);
		splashLayoutRight = (RelativeLayout) findViewById(R.id.splashLayoutRight);

		// this 2 line put a start on shimmer
		shimmer = new Shimmer();
		shimmer.start(splashText);
		shimmer.setStartDelay(200);
		shimmer.start(splashText2);

		// setup with the support fragment manager and the tabcontent container must run before
		// createNewTab adds tabs and before any tab is selected by tag.
		mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		// set how tabhost already created fragment / view
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		mTabHost.getTabWidget().setStripEnabled(true);

		// add tab
		createNewTab();

		// generate and store a device id once
		if (AppCache.getString("DEVICE_ID_PREF").length() == 0) {
			// An empty stored value means no id yet; once one is written, later launches skip this
			// step and keep the same id.
			String uniqueID = Util.generateID(this);
			AppCache.putString("DEVICE_ID_PREF", uniqueID);
		}

		// start register GCM service
		Util.log("Start GCM Registration Token from Main");
		Intent i = new Intent(this, RegistrationIntentService.class);
		startService(i);

		// Runs on every creation of this activity, so the APPSTART broadcast goes out on each
		// launch.
		initReminder();

		// whether have notification param
		Intent thisIntent = getIntent();

		// Three outcomes are possible. If NOTIFICATION_PARAM is true, the door opens and the
		// notification tab is shown. Otherwise, if IsFirstTimeLogin is true, both panels are
		// hidden at once with no animation and the static flag is set. Otherwise the door opens.
		// Both non-notification paths land on the create-reminder tab. With no extras, no door
		// animation runs and no tab is chosen here.
		if (thisIntent != null) {
			if (thisIntent.getExtras() != null) {
				Bundle extras = thisIntent.getExtras();
				if (extras.getBoolean("NOTIFICATION_PARAM", false)) {
					openDoorAnimation();
					updateSelectedFragment(Constants.TAB_NOTIFICATION);
				} else {
					if (extras.getBoolean("IsFirstTimeLogin")) {
						// instruction for first time user
						isFirstTimeLogin = true;

						// GONE removes the panels without animating them, which is why the Back
						// confirmation makes them VISIBLE again before closing the door.
						splashLayoutLeft.setVisibility(View.GONE);
						splashLayoutRight.setVisibility(View.GONE);

					} else
						openDoorAnimation();

					updateSelectedFragment(Constants.TAB_CREATE_REMINDER);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The order of the addTab calls is the order of the indicators: home, friend list, create
	 * reminder, notification, setting. Each Constants tag is the key updateSelectedFragment
	 * selects by, and no fragment gets an arguments bundle.
	 */
	private void createNewTab() {
		// add fragment
		mTabHost.addTab(
				mTabHost.newTabSpec(Constants.TAB_HOME_PAGE).setIndicator(
						getTabIndicator(mTabHost.getContext(),
								R.drawable.tab_home)), HomeFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(Constants.TAB_FRIEND_LIST).setIndicator(
						getTabIndicator(mTabHost.getContext(),
								R.drawable.tab_friend_list)),
				FriendListFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(Constants.TAB_CREATE_REMINDER).setIndicator(
						getTabIndicator(mTabHost.getContext(),
								R.drawable.tab_create_reminder)),
				CreateReminderFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(Constants.TAB_NOTIFICATION).setIndicator(
						getTabIndicator(mTabHost.getContext(),
								R.drawable.tab_notification)),
				NotificationFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(Constants.TAB_SETTING).setIndicator(
						getTabIndicator(mTabHost.getContext(),
								R.drawable.tab_setting)), SettingFragment.class,
				null);
	}

	/**
	 * Inflates a new custome_tab_host view for each tab with no parent, so every indicator is its
	 * own view and shows only the given icon.
	 */
	private View getTabIndicator(Context context, int icon) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.custome_tab_host, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tab_icon);
		iv.setImageResource(icon);
		return view;
	}

	/**
	 * Switches tabs by the tags registered in createNewTab; onCreate and onResume use it with the
	 * create-reminder and notification tags.
	 */
	public void updateSelectedFragment(String selectedTabTag) {
		mTabHost.setCurrentTabByTag(selectedTabTag);
	}

	/**
	 * Sends a broadcast with the APPSTART action and no extras; any receiver registered for that
	 * action gets it.
	 */
	public void initReminder() {
		Intent intent = new Intent();
		intent.setAction("com.raltalin.android.reminder.receiver.action.APPSTART");
		sendBroadcast(intent);
	}

	/**
	 * Does not call super, so Back never closes the activity directly. Only the Yes button ends
	 * it, by showing the panels and running closeDoorAnimation, whose end calls finish; Cancel
	 * only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		sweetAlertDialog = new MySweetAlertDialog(this, MySweetAlertDialog.CUSTOM_IMAGE_TYPE);
		sweetAlertDialog.setTitleText(getString(R.string.general_confirm));
		sweetAlertDialog.setCustomImage(R.drawable.ic_information);
		sweetAlertDialog
				.setContentText(getString(R.string.tabhost_dialog_content));
		sweetAlertDialog.setConfirmText(getString(R.string.general_yes))
				.setConfirmClickListener(
						new MySweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(MySweetAlertDialog sDialog) {

								if (sweetAlertDialog != null)
									sweetAlertDialog.dismiss();

								// The panels may be GONE from the first-time-login path; without
								// this, the closing animation would play on views that are not
								// shown.
								splashLayoutLeft.setVisibility(View.VISIBLE);
								splashLayoutRight.setVisibility(View.VISIBLE);

								closeDoorAnimation();

							}
						});
		sweetAlertDialog.showCancelButton(true);
		sweetAlertDialog.setCancelText(getString(R.string.general_cancel));
		sweetAlertDialog
				.setCancelClickListener(new MySweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(MySweetAlertDialog sDialog) {
						// just dismiss
						sDialog.cancel();
					}
				});
		sweetAlertDialog.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume follows onNewIntent, so replacing the stored intent lets it read
		// NOTIFICATION_PARAM from the newest intent instead of the one that created the activity.
		setIntent(intent);
	}

	/**
	 * Both halves start 100 ms after the call. fillAfter keeps them at the end of their slide,
	 * since the views themselves are never moved or hidden here.
	 */
	private void openDoorAnimation() {
		Animation animationLeft = AnimationUtils.loadAnimation(this,
				R.anim.translate_left);
		animationLeft.setFillAfter(true);
		animationLeft.setStartOffset(100);
		splashLayoutLeft.startAnimation(animationLeft);

		Animation animationRight = AnimationUtils.loadAnimation(this,
				R.anim.translate_right);
		animationRight.setFillAfter(true);
		animationRight.setStartOffset(100);
		splashLayoutRight.startAnimation(animationRight);
	}

	/**
	 * Both halves close together, but only the right animation has a listener. Its end is the
	 * single place finish is called, and its start dismisses any first-use tooltips that
	 * CreateReminderFragment holds in static fields.
	 */
	public void closeDoorAnimation() {
		Animation animationLeft = AnimationUtils.loadAnimation(this,
				R.anim.close_door_left);
		animationLeft.setFillAfter(true);
		splashLayoutLeft.startAnimation(animationLeft);

		Animation animationRight = AnimationUtils.loadAnimation(this,
				R.anim.close_door_right);
		animationRight.setFillAfter(true);
		animationRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
                // dismiss firstime user tips
                if (CreateReminderFragment.userTooltip != null)
                    CreateReminderFragment.userTooltip.dismiss();

                if (CreateReminderFragment.datetimeTooltip != null)
                    CreateReminderFragment.datetimeTooltip.dismiss();

                if (CreateReminderFragment.msgTooltip != null)
                    CreateReminderFragment.msgTooltip.dismiss();
            }
		});
		splashLayoutRight.startAnimation(animationRight);
	}

	/**
	 * Uses the stored XIAOMI_REMIND_FLAG as a small state machine. An empty value means first
	 * visit: the method stores "0" and shows a message with only an OK button. Later, when
	 * Util.isXiaomiDevice() is true and the value is still "0", every resume asks again until Yes
	 * stores "1", after which nothing is shown. On other devices only the first-visit message ever
	 * appears, because the value is no longer empty afterwards.
	 */
	private void detectXiaomiPhone() {
		if (Util.isXiaomiDevice()) {
			// ini pertama kali berarti belum tau kalau dia xiaomi
            if (AppCache.getString("XIAOMI_REMIND_FLAG").length() == 0) {
				// disini harus ngomongin auto start kalo reminder ngga jalan
				AppCache.putString("XIAOMI_REMIND_FLAG", "0");

				sweetAlertDialog = new MySweetAlertDialog(this, MySweetAlertDialog.CUSTOM_IMAGE_TYPE);
				sweetAlertDialog.setTitleText(
						getString(R.string.tabhost_app_permission_title));
				sweetAlertDialog.setCustomImage(R.drawable.ic_information);
				// The text is the greeting, a space, the name from AppCache.getOwnName(), and then
				// the permission explanation.
				sweetAlertDialog
						.setContentText(getString(R.string.tabhost_app_permission_hi)
								+ " "
								+ AppCache.getOwnName()
								+ getString(R.string.tabhost_app_permission_content));
				sweetAlertDialog.setConfirmText(getString(R.string.general_ok))
						.setConfirmClickListener(
								new MySweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											MySweetAlertDialog sDialog) {
										if (sweetAlertDialog != null)
											sweetAlertDialog.dismiss();
									}
								});
				sweetAlertDialog.showCancelButton(false);
				sweetAlertDialog.show();

			} else {
				// sudah tau kalau dia xiaomi dan menunggu konfirmasi

				// add flag apabila "Ya" akan diset =1
                if (AppCache.getString("XIAOMI_REMIND_FLAG")
                    .equalsIgnoreCase("0")) {

					sweetAlertDialog = new MySweetAlertDialog(this, MySweetAlertDialog.CUSTOM_IMAGE_TYPE);
					sweetAlertDialog.setTitleText(
							getString(R.string.tabhost_app_permission_title));
					sweetAlertDialog.setCustomImage(R.drawable.ic_information);
					sweetAlertDialog
							.setContentText(getString(R.string.tabhost_permission_confirm_content));
					sweetAlertDialog
							.setConfirmText(getString(R.string.general_yes))
							.setConfirmClickListener(
									new MySweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												MySweetAlertDialog sDialog) {
											if (sweetAlertDialog != null)
												sweetAlertDialog.dismiss();

                                            // With "1" stored, the equalsIgnoreCase("0") check
                                            // fails on later resumes, so the question stops;
                                            // choosing not-yet leaves "0" and the dialog returns
                                            // on the next resume.
                                            AppCache.putString("XIAOMI_REMIND_FLAG", "1");

										}
									});
					sweetAlertDialog.showCancelButton(true);
					sweetAlertDialog
							.setCancelText(getString(R.string.tabhost_not_yet));
					sweetAlertDialog
							.setCancelClickListener(new MySweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(MySweetAlertDialog sDialog) {
									// just dismiss
									sDialog.cancel();
								}
							});
					sweetAlertDialog.show();

				}

			}
		} else {
			// ini pertama kali berarti belum tau kalau dia xiaomi
			if (AppCache.getString("XIAOMI_REMIND_FLAG").length() == 0) {
                // The flag is written before the dialog is shown, so a second resume while the
                // dialog is open will not build another one.
                AppCache.putString("XIAOMI_REMIND_FLAG", "0");

				sweetAlertDialog = new MySweetAlertDialog(this, MySweetAlertDialog.CUSTOM_IMAGE_TYPE);
				sweetAlertDialog.setTitleText("");
				sweetAlertDialog.setCustomImage(R.drawable.ic_information);
				sweetAlertDialog
						.setContentText(getString(R.string.tabhost_app_permission_hi)
								+ " "
								+ AppCache.getOwnName()
								+ getString(R.string.tabhost_permission_kill_app));
				sweetAlertDialog.setConfirmText(getString(R.string.general_ok))
						.setConfirmClickListener(
								new MySweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											MySweetAlertDialog sDialog) {
										if (sweetAlertDialog != null)
											sweetAlertDialog.dismiss();
									}
								});
				sweetAlertDialog.showCancelButton(false);
				sweetAlertDialog.show();

			}
		}
	}

}
