/*
 * Lets the user build a reminder from three parts, a friend, a date and time, and a message, and
 * send it to the server. The parts live in AppCache under shared keys: the date and time pickers
 * store "DATETIME_PREF", the EditMessageActivity result stores "MESSAGE_PREF", and the friend keys
 * are read from the cache. createAllTooltip reads these keys, updates the three icons and shows a
 * tooltip on each with the value or a default prompt; the done button appears only when none of
 * them is a default. Pressing done rejects a time in the past; otherwise it shows a progress
 * dialog and calls AppApi.createReminder, whose callback turns that dialog into the success or
 * failure message.
 */
package com.raltalin.android.reminder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalin.android.framework.component.RoundedImageView;
import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.component.MySweetAlertDialog;
import com.raltalin.android.reminder.http.AppApi;
import com.raltalin.android.reminder.model.ReminderDTO;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateReminderFragment extends Fragment {
    /**
     * Set to true after the user confirms a created reminder, and back to false whenever the view
     * is built or reused in onCreateView.
     */
    public static boolean isCreated = false;

    /**
     * Request code that ties the EditMessageActivity result to onActivityResult.
     */
    static final int MESSAGE_REQUEST = 999;

    /**
     * The calendar and the this* fields start as the current date and time. Later picks overwrite
     * the this* fields, so each picker opens on the previous choice.
     */
    private Calendar calendar;
    private int thisYear;
    private int thisMonth;
    private int thisDay;
    private int thisHour;
    private int thisMinute;
    /**
     * Guards against opening the time picker twice from one date pick. It is cleared when a time
     * is set or the time picker is cancelled.
     */
    private boolean dateIsClick = false;

    /**
     * The tooltips are static, so every instance shares them. dismissAllToolTip sets each one to
     * null after dismissing it, so a second call does nothing.
     */
    static SimpleTooltip datetimeTooltip;
    static SimpleTooltip userTooltip;
    static SimpleTooltip msgTooltip;
    /**
     * Text for each tooltip, either the stored value or its default prompt, filled by
     * createAllTooltip and compared against the prompts in createTooltip.
     */
    private String username;
    private String datetime;
    private String message;

    /**
     * False until the tooltips have been scheduled once for a newly built view. While it is false,
     * createAllTooltip may delay the first showing.
     */
    private boolean isFinishAnimated;

    private View rootView = null;
    private RoundedImageView roundImg;
    private ImageView dateTimeImg;
    private ImageView msgImg;
    private ImageView userImg;
    private RelativeLayout reminderWrapper;
    private Button doneButton;
    /**
     * Set to a new random ID for each create request and handed to that request's callback.
     */
    private int currentHttpCallID = -1;

    // Loading handler
    private MySweetAlertDialog sweetAlertDialog;
    private TextView toolbarTitleText;
    // Runs the delayed first showing of the tooltips; onStop drops it.
    private final Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        Util.analyticLogScreen(getActivity(), Constants.ANALYTICS_SCREEN_CREATE_REMINDER);

        toolbarTitleText.setText(getString(R.string.create_reminder_toolbar_title));
        // Runs on every return to this screen, so the icons and tooltips pick up values stored
        // while away, such as a friend chosen on the friend list tab or a message from
        // EditMessageActivity.
        createAllTooltip();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The view is kept across calls. When it is reused, no widgets are rebuilt, the first-show
        // delay is skipped by marking the animation finished, and the tooltips are rebuilt from
        // scratch.
        if (rootView != null) {
            Util.log("MILO : onCreateView");
            isCreated = false;
            isFinishAnimated = true;
            dismissAllToolTip();
            createAllTooltip();
        } else {
            // The toolbar title belongs to the hosting TabHostActivity, so it is looked up from
            // the activity rather than from this fragment's layout.
            Toolbar toolbar = (Toolbar) ((TabHostActivity)getActivity()).findViewById(R.id.toolbar);
            toolbarTitleText = (TextView) toolbar.findViewById(R.id.toolbarTitleText);

            rootView = inflater.inflate(R.layout.fragment_create_reminder, container, false);

            reminderWrapper = (RelativeLayout) rootView.findViewById(R.id.reminderWrapper);

            doneButton = (Button) rootView.findViewById(R.id.doneButton);
            // Hidden until createTooltip finds all three parts set.
            doneButton.setVisibility(View.GONE);

            isCreated = false;
            isFinishAnimated = false;

            calendar = Calendar.getInstance();
            thisYear = calendar.get(Calendar.YEAR);
            thisMonth = calendar.get(Calendar.MONTH);
            thisDay = calendar.get(Calendar.DAY_OF_MONTH);
            thisHour = calendar.get(Calendar.HOUR_OF_DAY);
            thisMinute = calendar.get(Calendar.MINUTE);

            roundImg = (RoundedImageView) rootView.findViewById(R.id.profilePhotoImageView);
            // Both the round photo and the placeholder image send the user to the friend list tab
            // to pick who gets the reminder. createAllTooltip makes only one of the two visible at
            // a time.
            roundImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TabHostActivity) getActivity()).updateSelectedFragment(Constants.TAB_FRIEND_LIST);
                }
            });

            userImg = (ImageView) rootView.findViewById(R.id.user_image);
            userImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TabHostActivity) getActivity()).updateSelectedFragment(Constants.TAB_FRIEND_LIST);
                }
            });

            dateTimeImg = (ImageView) rootView.findViewById(R.id.datetime_image);
            dateTimeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDate();
                }
            });

            msgImg = (ImageView) rootView.findViewById(R.id.edit_msg_image);
            msgImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), EditMessageActivity.class);
                    // The current cached message is passed as the "Message" extra, so the editor
                    // can start from it.
                    intent.putExtra("Message", AppCache.getString("MESSAGE_PREF"));
                    startActivityForResult(intent, MESSAGE_REQUEST);
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.log("milo : CACHE DATE = " + AppCache.getString("DATETIME_PREF"));

                    // The stored text is parsed with the same "dd MMM yyyy hh:mm a" pattern that
                    // chooseTime writes it in. If the chosen moment is before now, an info alert
                    // is shown and nothing is sent.
                    Date onDate = Util.getFormatDate(AppCache.getString("DATETIME_PREF"), "dd MMM yyyy hh:mm a");
                    Date nowDate = new Date();

                    if (onDate != null && nowDate != null && onDate.getTime() < nowDate.getTime()) {

                        Util.showNewAlertDialog(
                                getActivity(),
                                MySweetAlertDialog.CUSTOM_IMAGE_TYPE,
                                getString(R.string.general_info),
                                getString(R.string.create_reminder_alert_dialog_datetime),
                                getResources().getDrawable(R.drawable.ic_information));

                    } else {

                        // This progress dialog cannot be cancelled and stays open during the
                        // request. The callback reuses the same dialog to show the outcome.
                        sweetAlertDialog = new MySweetAlertDialog(getActivity(), MySweetAlertDialog.PROGRESS_TYPE);
                        sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.my_primary_light_color));
                        sweetAlertDialog.setTitleText("");
                        sweetAlertDialog.setContentText(getString(R.string.general_please_wait));
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();

                        // Sends the cached friend id, the date and time converted from the display
                        // pattern to Constants.serverDateFormat, and the trimmed message.
                        createReminder(
                                AppCache.getLong("FRIENDS_ID_PREF"),
                                Util.getFormatedDate(AppCache.getString("DATETIME_PREF"), "dd MMM yyyy hh:mm a", Constants.serverDateFormat),
                                AppCache.getString("MESSAGE_PREF").trim());
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Reads the three cached parts and sets each icon and tooltip text, then shows the tooltips
     * now or after a delay.
     */
    private void createAllTooltip() {
        // Each of the three blocks uses the stored value when it is non-empty, with a transparent
        // icon background and a dark tint. Otherwise it uses the default prompt, the placeholder
        // icon, the create_reminder_img_bg background and a white tint.
        if (AppCache.getString("MESSAGE_PREF") != null && AppCache.getString("MESSAGE_PREF").length() != 0) {
            message = AppCache.getString("MESSAGE_PREF");
            msgImg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            msgImg.setImageResource(R.drawable.ic_reminder_todo);
            msgImg.setColorFilter(getResources().getColor(R.color.my_primary_dark_color));
        } else {
            message = getString(R.string.create_reminder_default_tooltips_what);
            msgImg.setBackgroundColor(getResources().getColor(R.color.create_reminder_img_bg));
            msgImg.setImageResource(R.drawable.ic_invite_friend);
            msgImg.setColorFilter(Color.WHITE);
        }

        if (AppCache.getString("DATETIME_PREF") != null && AppCache.getString("DATETIME_PREF").length() != 0) {
            datetime = AppCache.getString("DATETIME_PREF");
            dateTimeImg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            dateTimeImg.setImageResource(R.drawable.ic_reminder_alarm);
            dateTimeImg.setColorFilter(getResources().getColor(R.color.my_primary_dark_color));
        } else {
            datetime = getString(R.string.create_reminder_default_tooltips_when);
            dateTimeImg.setBackgroundColor(getResources().getColor(R.color.create_reminder_img_bg));
            dateTimeImg.setImageResource(R.drawable.ic_invite_friend);
            dateTimeImg.setColorFilter(Color.WHITE);
        }

        // The friend counts as chosen when its FBID is non-empty. The round photo then replaces
        // the placeholder icon, loaded from IMAGE_URL_FRONT, the FBID and IMAGE_URL_BACK.
        if (AppCache.getString("FRIENDS_FBID_PREF") != null
                && AppCache.getString("FRIENDS_FBID_PREF").length() != 0) {
            Util.log("User ID : " + AppCache.getLong("FRIENDS_ID_PREF"));
            username = AppCache.getString("FRIENDS_NAME_PREF");

            roundImg.setVisibility(View.VISIBLE);
            userImg.setVisibility(View.INVISIBLE);
            Picasso.with(getActivity()).load(Constants.IMAGE_URL_FRONT + AppCache.getString("FRIENDS_FBID_PREF") + Constants.IMAGE_URL_BACK)
                    .error(R.drawable.ic_profile_error)
                    .placeholder(R.drawable.ic_profile_loading)
                    .into(roundImg);
        } else {
            username = getString(R.string.create_reminder_default_tooltips_who);
            roundImg.setVisibility(View.INVISIBLE);
            userImg.setVisibility(View.VISIBLE);
        }

        // On the first call for a freshly built view, the tooltips show at once right after a
        // first login, clearing that flag; otherwise they show after 1000 ms on the handler. Every
        // later call shows them immediately.
        if (!isFinishAnimated) {
            isFinishAnimated = true;
            if (TabHostActivity.isFirstTimeLogin) {
                TabHostActivity.isFirstTimeLogin = false;
                createTooltip(username, datetime, message);
            } else {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        createTooltip(username, datetime, message);
                    }
                };

                handler.postDelayed(runnable, 1000);
            }
        } else {
            createTooltip(username, datetime, message);
        }
    }

    private void createTooltip(String username, String datetime, String message) {
        // Old tooltips are dismissed first, so repeated calls, as onCreateView and onResume can
        // both make, never stack duplicates.
        dismissAllToolTip();
        userTooltip = new SimpleTooltip.Builder(getActivity())
                .anchorView(userImg)
                .text(username)
                .gravity(Gravity.TOP)
                .dismissOnInsideTouch(false)
                .dismissOnOutsideTouch(false)
                .animated(true)
                .contentView(R.layout.component_tooltip_bubble, R.id.custom_tooltips_text)
                .build();
        userTooltip.show();

        datetimeTooltip = new SimpleTooltip.Builder(getActivity())
                .anchorView(dateTimeImg)
                .text(datetime)
                .gravity(Gravity.END)
                .dismissOnInsideTouch(false)
                .dismissOnOutsideTouch(false)
                .animated(true)
                .contentView(R.layout.component_tooltip_bubble, R.id.custom_tooltips_text)
                .build();
        datetimeTooltip.show();

        msgTooltip = new SimpleTooltip.Builder(getActivity())
                .anchorView(msgImg)
                .text(message)
                .gravity(Gravity.BOTTOM)
                .dismissOnInsideTouch(false)
                .dismissOnOutsideTouch(false)
                .animated(true)
                .contentView(R.layout.component_tooltip_bubble, R.id.custom_tooltips_text)
                .build();
        msgTooltip.show();

        // The done button shows only if none of the three texts equals its default prompt,
        // compared ignoring case. For example, with the friend and time set but the message still
        // on its prompt, the button stays hidden.
        if (username.equalsIgnoreCase(getString(R.string.create_reminder_default_tooltips_who))
                || datetime.equalsIgnoreCase(getString(R.string.create_reminder_default_tooltips_when))
                || message.equalsIgnoreCase(getString(R.string.create_reminder_default_tooltips_what))) {
            doneButton.setVisibility(View.GONE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
        }
    }

    private void chooseDate() {

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        thisYear = year;
                        thisMonth = monthOfYear;
                        thisDay = dayOfMonth;

                        Calendar cal = Calendar.getInstance();
                        // Only year, month and day are set, so the time of day from getInstance
                        // stays; only the date part is formatted into pickDate.
                        cal.set(thisYear, thisMonth, thisDay);
                        Date date = cal.getTime();

                        // Only the first date pick before a time is set or cancelled opens the
                        // time picker.
                        if (!dateIsClick) {
                            dateIsClick = true;
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                            String pickDate = dateFormatter.format(date);

                            Util.log("Selected Date is : " + pickDate);
                            // Enter time
                            chooseTime(pickDate);
                        }
                    }
                }, thisYear, thisMonth, thisDay
        );

        datePickerDialog.vibrate(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.my_primary_light_color));
        datePickerDialog.show(getActivity().getFragmentManager(), Constants.TAB_CREATE_REMINDER);
    }

    private void chooseTime(final String pickDate) {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute, int second) {

                        String am_pm;
                        String estimatedTime;
                        if (hourOfDay < 12) {
                            am_pm = "AM";
                        } else {
                            am_pm = "PM";
                        }

                        thisHour = hourOfDay;
                        thisMinute = minute;

                        // The hour becomes a 12-hour text: 15 gives "03", 22 gives "10", 9 gives
                        // "09", and 12 stays "12". The AM or PM chosen above is appended after the
                        // minutes.
                        if (thisHour < 10) {
                            estimatedTime = "0" + thisHour;
                        } else if (12 < thisHour && thisHour < 22) {
                            estimatedTime = "0" + (thisHour - 12);
                        } else if (thisHour > 21) {
                            estimatedTime = "" + (thisHour - 12);
                        } else {
                            estimatedTime = "" + thisHour;
                        }

                        // Minutes are padded to two digits. For example, 15:05 becomes "03:05 PM",
                        // and after pickDate and a space it is stored under "DATETIME_PREF" in the
                        // pattern the done button parses.
                        if (thisMinute < 10) {
                            estimatedTime = estimatedTime + ":0" + thisMinute + " " + am_pm;
                        } else {
                            estimatedTime = estimatedTime + ":" + thisMinute + " " + am_pm;
                        }

                        Util.log("milo : thisHour = " + thisHour);
                        Util.log("milo : thisMinute = " + thisMinute);
                        Util.log("milo : estimateTime = " + estimatedTime);

                        String selectedDateTime = pickDate + " " + estimatedTime;
                        AppCache.putString("DATETIME_PREF", selectedDateTime);

                        // Redraws icons and tooltips so the new date and time appear and the done
                        // button can become visible. The guard is released afterwards for the next
                        // pick.
                        createAllTooltip();
                        dateIsClick = false;
                    }
                }, thisHour, thisMinute, false
        );
        timePickerDialog.enableMinutes(true);
        timePickerDialog.setAccentColor(getResources().getColor(R.color.my_primary_light_color));
        // Cancelling the time picker also frees the guard, so a later date pick can open a time
        // picker again.
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dateIsClick = false;
            }
        });
        timePickerDialog.show(getActivity().getFragmentManager(), Constants.TAB_CREATE_REMINDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for this request stores the returned "Message" extra. The icons and
        // tooltips change at the next createAllTooltip, such as from onResume.
        if (requestCode == MESSAGE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                Util.log("Data : " + bundle.getString("Message"));
                AppCache.putString("MESSAGE_PREF", bundle.getString("Message"));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_create_reminder, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_reset:
                resetReminder();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The static tooltips are dismissed on stop so they don't stay on screen while the
        // fragment is not visible, and a pending first showing is dropped: onResume shows them
        // again.
        handler.removeCallbacksAndMessages(null);
        dismissAllToolTip();
    }

    /**
     * After AppCache.clearReminderData, the tooltips are rebuilt from whatever the cache then
     * holds.
     */
    private void resetReminder() {
        AppCache.clearReminderData();
        dismissAllToolTip();
        createAllTooltip();
    }

    private void dismissAllToolTip() {
        Util.log("MILO == DISMISS ALL TOOLTIP");
        if (userTooltip != null) {
            userTooltip.dismiss();
            userTooltip = null;
        }
        if (datetimeTooltip != null) {
            datetimeTooltip.dismiss();
            datetimeTooltip = null;
        }
        if (msgTooltip != null) {
            msgTooltip.dismiss();
            msgTooltip = null;
        }
    }

    private void createReminder(long receiver, String remindDateTime, String message) {
        // Each request gets a fresh ID, which is stored and passed to its callback.
        currentHttpCallID = Util.getRandomID();

        AppApi.createReminder(receiver, remindDateTime, message, new AppHttpCallback(currentHttpCallID) {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log("Response Message : " + response.getMessage());
                // The screen is gone (e.g. recreated): its dialog went with it.
                if (getActivity() == null) return;

                // On success, the progress dialog becomes a confirmation naming the cached friend.
                // Otherwise it shows the server's message with the failure image.
                DTOParser dtoHandler = DTOParser.parse(response.getMessage());

                if (dtoHandler.isSuccess) {
                    ReminderDTO model = dtoHandler.result(ReminderDTO.class);
                    Util.log("Reminder Info : " + model.message);

                    if (sweetAlertDialog != null) {
                        sweetAlertDialog
                                .setTitleText(getString(R.string.general_success))
                                .setContentText(
                                        getString(R.string.create_reminder_alert_dialog_success_frontmsg) + " "
                                                + AppCache.getString("FRIENDS_NAME_PREF") + " "
                                                + getString(R.string.create_reminder_alert_dialog_success_backmsg))
                                .setConfirmText(getString(R.string.general_ok))
                                .setCustomImage(R.drawable.ic_success)
                                .setConfirmClickListener(new MySweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(MySweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        // Only when the user confirms is the reminder marked
                                        // created, the cached parts cleared and the home tab
                                        // selected.
                                        isCreated = true;
                                        AppCache.clearReminderData();
                                        ((TabHostActivity) getActivity()).updateSelectedFragment(Constants.TAB_HOME_PAGE);
                                    }
                                })
                                .changeAlertType(MySweetAlertDialog.CUSTOM_IMAGE_TYPE);
                    }
                } else {
                    if (sweetAlertDialog != null) {
                        sweetAlertDialog.setTitleText(getString(R.string.general_info))
                                .setContentText(dtoHandler.message)
                                .setCustomImage(R.drawable.ic_failed)
                                .setConfirmText(getString(R.string.general_ok))
                                .changeAlertType(MySweetAlertDialog.CUSTOM_IMAGE_TYPE);
                    }
                }
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                // Like onSuccess, this does nothing once the fragment has no activity. Otherwise
                // it shows the parsed message in the dialog with the failure image.
                if (getActivity() == null) return;

                DTOParser dtoHandler = DTOParser.parse(response.getMessage());

                if (sweetAlertDialog != null) {
                    sweetAlertDialog.setTitleText(getString(R.string.general_info))
                            .setContentText(dtoHandler.message)
                            .setCustomImage(R.drawable.ic_failed)
                            .setConfirmText(getString(R.string.general_ok))
                            .changeAlertType(MySweetAlertDialog.CUSTOM_IMAGE_TYPE);
                }

            }
        });
    }
}
