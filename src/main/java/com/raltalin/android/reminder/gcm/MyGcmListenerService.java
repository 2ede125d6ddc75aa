/*
 * Receives GCM push messages, keeps only those meant for the logged-in user, and turns each one
 * into a system notification. onMessageReceived reads the message, me and type keys and checks
 * login state and the addressee through AppCache. For the reminder types it then parses the
 * message text as JSON into a ReminderDTO and picks one of the send methods. A request either
 * stores the reminder and sets its alarm through ReminderManager before a plain notice, or posts a
 * persistent notice with Accept and Reject buttons handled by NotificationFeedbackService. Every
 * send method builds a notice with sound and big text whose tap opens an activity.
 */
package com.raltalin.android.reminder.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.ReminderManager;
import com.raltalin.android.reminder.SplashScreenActivity;
import com.raltalin.android.reminder.TabHostActivity;
import com.raltalin.android.reminder.model.ReminderDTO;
import com.raltalin.android.reminder.receiver.NotificationFeedbackService;
import com.raltalin.android.reminder.receiver.ReminderAlarmReceiver;

import java.util.Random;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The message value is parsed as JSON for the four reminder types and used as plain text
        // for announcements; me is compared with the cached user id below.
        String message = data.getString("message");
        String id = data.getString("me");
        String type = data.getString("type");

        Util.log("DEV -- message = " + message);
        Util.log("DEV -- id = " + id);
        Util.log("DEV -- type = " + type);

        // AppCache is set up from the application context before the login and addressee checks
        // below read from it.
        AppCache.init(getApplicationContext());
        // Nothing is shown for any message while AppCache.isFacebookLogin() is false.
        if (!AppCache.isFacebookLogin()) {
            return;
        }

        // Only handle messages addressed to the logged-in user; one without an addressee is ignored
        if (!(AppCache.getOwnID() + "").equalsIgnoreCase(id)) {
            return;
        }

        // type is compared case-insensitively against the Constants values; a missing or unknown
        // type matches no branch and the message is dropped without a notice.
        if (Constants.NOTIFICATION_REMINDER_REQUEST.equalsIgnoreCase(type)) {
            try {
                // A parse failure, or a null field reached while building the text, lands in the
                // catch below and is only printed, so no notification appears for that message.
                ReminderDTO reminderDTO = DTOParser.mapper.readValue(message, ReminderDTO.class);

                // Save reminder and set alarm
                if (AppCache.isAutoAcceptReminder()) {
                    // The reminder is saved and its alarm set before the notice is posted; if this
                    // call throws, the catch skips the notice as well.
                    ReminderManager.processNewReminder(getApplicationContext(), reminderDTO);

                    sendAutoAcceptNotification(reminderDTO);

                } else {
                    // Without auto-accept the reminder is not stored here; the user decides
                    // through the notice's Accept and Reject buttons.
                    sendNonAutoAcceptNotification(reminderDTO);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (Constants.NOTIFICATION_REMINDER_ACCEPT.equalsIgnoreCase(type)) {
            try {
                // The text joins the target user's name, the accept string and the reminder's own
                // message with single spaces; the reject branch below follows the same shape.
                ReminderDTO reminderDTO = DTOParser.mapper.readValue(message, ReminderDTO.class);

                //Send Accept notification
                sendNormalNotification(getString(R.string.gcm_reminder_accept),
                        reminderDTO.getTargetReminderUser().name + " " +
                                getString(R.string.gcm_accept_msg) + " " + reminderDTO.message);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (Constants.NOTIFICATION_REMINDER_REJECT.equalsIgnoreCase(type)) {
            try {
                ReminderDTO reminderDTO = DTOParser.mapper.readValue(message, ReminderDTO.class);

                //Send rejected notification
                sendNormalNotification(getString(R.string.gcm_reminder_reject),
                        reminderDTO.getTargetReminderUser().name + " " +
                                getString(R.string.gcm_reject_msg) + " " + reminderDTO.message);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (Constants.NOTIFICATION_REMINDER_HAPPEN.equalsIgnoreCase(type)) {

            try {
                // Here the happen string comes first, then the target user's name, the "to" string
                // and the message.
                ReminderDTO reminderDTO = DTOParser.mapper.readValue(message, ReminderDTO.class);

                //Send reminder happened notification
                sendNormalNotification(getString(R.string.gcm_reminder_happen),
                        getString(R.string.gcm_reminder_happen_msg) + " " +
                                reminderDTO.getTargetReminderUser().name + " " +
                                getString(R.string.gcm_reminder_happen_msg_to) + " " +
                                reminderDTO.message);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (Constants.NOTIFICATION_ANNOUCEMENT.equalsIgnoreCase(type)) {
            // Announcements are not parsed: the raw message string becomes the notice text.
            sendAnnouncementNotification(getString(R.string.gcm_reminder_annoucemnet_title), message);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, String type, String title) {
        // Tapping opens SplashScreenActivity in a new task; unlike the TabHostActivity senders, no
        // NOTIFICATION_PARAM extra is added.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A random request code in 0..999998 keeps this PendingIntent apart from earlier ones,
        // because the system matches PendingIntents by intent and request code and would otherwise
        // return the existing one; FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(999999) /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Random rand = new Random();
        // A random id in 0..999998 posts each notice separately instead of replacing an earlier
        // one that has the same id.
        int notificationID = rand.nextInt(999999);
        notificationManager.notify(notificationID, notificationBuilder.build());
    }

    private void sendAnnouncementNotification(String title, String message) {
        // Tapping opens TabHostActivity with NOTIFICATION_PARAM set to true.
        Intent intent = new Intent(this, TabHostActivity.class);
        intent.putExtra("NOTIFICATION_PARAM", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(999999) /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Random rand = new Random();
        int notificationID = rand.nextInt(999999);
        notificationManager.notify(notificationID, notificationBuilder.build());
    }

    private void sendAutoAcceptNotification(ReminderDTO reminderDTO) {

        Intent intent = new Intent(this, TabHostActivity.class);

        // The pattern gives day, short month name, four-digit year and 12-hour time with an AM/PM
        // marker.
        String reminderAtDate = Util.getFormattedDate(reminderDTO.remindAt, "dd MMM yyyy h:mm a");
        // Text: creator's name, the auto-send string, the reminder message, the "on" string and
        // the formatted date, joined by spaces.
        String message =
                reminderDTO.createdBy.name + " " +
                        getString(R.string.gcm_reminder_auto_send_msg) + " " +
                        reminderDTO.message + " " + getString(R.string.gcm_reminder_msg_on) + " " +
                        reminderAtDate;

        intent.putExtra("NOTIFICATION_PARAM", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(999999) /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.gcm_new_reminder))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Random rand = new Random();
        int notificationID = rand.nextInt(999999);
        notificationManager.notify(notificationID, notificationBuilder.build());
    }

    private void sendNonAutoAcceptNotification(ReminderDTO reminderDTO) {
        Intent intent = new Intent(this, TabHostActivity.class);

        String reminderAtDate = Util.getFormattedDate(reminderDTO.remindAt, "dd MMM yyyy h:mm a");
        // Text: creator's name, the request string, the message, the "on" string and the date,
        // then the accept prompt string.
        String message =
                reminderDTO.createdBy.name + " " +
                        getString(R.string.gcm_request_reminder_msg) + " " +
                        reminderDTO.message + " " +
                        getString(R.string.gcm_reminder_msg_on) + " " + reminderAtDate +
                        getString(R.string.gcm_request_reminder_msg_accept);

        // No NOTIFICATION_PARAM extra is set on this intent, unlike the other TabHostActivity
        // intents in this class.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(999999) /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Random rand = new Random();
        // The notification id is the reminder id cast to int, which keeps the low 32 bits (an id
        // of 4294967297 becomes 1); the same value goes into both action intents under
        // NOTIFICATION_ID, so the handler receives the id this notice was posted under.
        int notificationID = (int) reminderDTO.id;
        // Accept and Reject get separate random request codes; two service intents with equal
        // codes would resolve to one PendingIntent, and FLAG_UPDATE_CURRENT would let the later
        // extras overwrite the earlier ones.
        int pendingIntentServiceAcceptResultCode = rand.nextInt(999999);
        int pendingIntentServiceRejectResultCode = rand.nextInt(999999);


        //Accept reminder
        Intent intentServiceAccept = new Intent(this, NotificationFeedbackService.class);
        // The extra keys come from ReminderAlarmReceiver; the action type is ACCEPTED here and
        // REJECTED for the other button.
        intentServiceAccept.putExtra(ReminderAlarmReceiver.REMINDER_ID, reminderDTO.id);
        intentServiceAccept.putExtra(ReminderAlarmReceiver.REMINDER_ACTION_TYPE, "ACCEPTED");
        intentServiceAccept.putExtra(ReminderAlarmReceiver.NOTIFICATION_ID, notificationID);
        PendingIntent pendingIntentServiceAccept = PendingIntent.getService(this, pendingIntentServiceAcceptResultCode, intentServiceAccept, PendingIntent.FLAG_UPDATE_CURRENT);

        //Reject reminder
        Intent intentServiceReject = new Intent(this, NotificationFeedbackService.class);
        intentServiceReject.putExtra(ReminderAlarmReceiver.REMINDER_ID, reminderDTO.id);
        intentServiceReject.putExtra(ReminderAlarmReceiver.REMINDER_ACTION_TYPE, "REJECTED");
        intentServiceReject.putExtra(ReminderAlarmReceiver.NOTIFICATION_ID, notificationID);
        PendingIntent pendingIntentServiceReject = PendingIntent.getService(this, pendingIntentServiceRejectResultCode, intentServiceReject, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel is off and the notice is ongoing, so neither a tap nor a swipe removes it;
        // it stays until it is cancelled by its id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.reminder_gcm_request))
                .setContentText(message)
                .setAutoCancel(false)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .addAction(R.drawable.ic_notification_accept, getString(R.string.reminder_gcm_accept), pendingIntentServiceAccept)
                .addAction(R.drawable.ic_notification_reject, getString(R.string.reminder_gcm_reject), pendingIntentServiceReject)
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the reminder-based id replaces any earlier request notice for the same
        // reminder instead of adding a second one.
        notificationManager.notify(notificationID, notificationBuilder.build());
    }

    /**
     * Shared by the accept, reject and happen branches: the caller supplies title and text, and a
     * tap opens TabHostActivity with NOTIFICATION_PARAM set to true.
     */
    private void sendNormalNotification(String title, String message) {

        Intent intent = new Intent(this, TabHostActivity.class);

        intent.putExtra("NOTIFICATION_PARAM", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(999999) /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Random rand = new Random();
        int notificationID = rand.nextInt(999999);
        notificationManager.notify(notificationID, notificationBuilder.build());
    }
}
