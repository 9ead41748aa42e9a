/*
 * Turns a hunt broadcast into an alert for the user. It can queue the hunt description for
 * text-to-speech, then posts a high-priority notification that opens MainActivity, and finally
 * passes the hunt id and deletion time to AlarmScheduler.scheduleDeleteHunt. Whether speech runs
 * depends only on the flag SettingsActivity stores under HuntUtils.voiceEnabledKey in the
 * HuntUtils.appTag preferences. The description extra feeds the speech text, the channel
 * description, the expanded text and the collapsed text.
 */
package romh.arsoft.com.romhunter.Broadcaster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import romh.arsoft.com.romhunter.MainActivity;
import romh.arsoft.com.romhunter.R;
import romh.arsoft.com.romhunter.Services.ServiceTextToSpeech;

import unnamed.AlarmScheduler;
import unnamed.HuntUtils;
import unnamed.MonsterHuntDao;

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * Used both to create the channel and to build the notification, so the two must stay equal
     * for the notification to land in the channel created below.
     */
    public String notificationChannelId = "ROMhuntMode";
    public static String EXTRA_HUNT_ID = "MONSTER_HUNT_ID";
    public static String EXTRA_HUNT_NAME = "MONSTER_HUNT_NAME";
    public static String EXTRA_HUNT_DESCRIPTION = "MONSTER_HUNT_DESCRIPTION";
    public static String EXTRA_HUNT_DELETION_TIME = "MONSTER_HUNT_DELETION_TIME";

    MonsterHuntDao database;
    HuntUtils utils;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    @Override
    public void onReceive(final Context context, Intent intent) {
        database = new MonsterHuntDao(context);
        utils = new HuntUtils(context);

        // SharedPreferences.....................................................................
        prefs = context.getSharedPreferences(HuntUtils.appTag, Context.MODE_PRIVATE);

        // Read Shared Preference data for Voice................................................
        boolean voiceEnabled = prefs.getBoolean(HuntUtils.voiceEnabledKey, false);

        // Process Broadcast
        String huntId = intent.getStringExtra(EXTRA_HUNT_ID);
        String monsterName = intent.getStringExtra(EXTRA_HUNT_NAME);
        String description = intent.getStringExtra(EXTRA_HUNT_DESCRIPTION);
        // Not read here; it is passed along with huntId to the delete-hunt scheduling at the end.
        String deletionTime = intent.getStringExtra(EXTRA_HUNT_DELETION_TIME);

        // Read out Notification
        if (voiceEnabled) {
            Intent speechIntent = new Intent();
            speechIntent.putExtra("speechText", description);
            ServiceTextToSpeech.enqueueSpeech(context, speechIntent);
        }

        // Notification Intent
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // If on Oreo then notification required a notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "ROM Hunter", importance);
            notificationChannel.setDescription(description);
            // Channel creation runs on every broadcast; recreating an existing id does not change
            // its importance but can update its name and description, here to the latest hunt's
            // description.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent appintent = new Intent(context, MainActivity.class);
        appintent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 and no flags make every broadcast reuse the same PendingIntent for
        // MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appintent, 0);

        // Add the BigTextStyle() to enable multiple line texts
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(description);
        bigTextStyle.setBigContentTitle("MVP/MINI Boss Hunt");
        bigTextStyle.setSummaryText("Notification");

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(
                context.getApplicationContext(), notificationChannelId)
                .setContentTitle("MVP/MINI Boss Notification")
                .setStyle(bigTextStyle)
                .setContentText(description)
                .setAutoCancel(true);

        notificationCompatBuilder.setContentIntent(pendingIntent);
        notificationCompatBuilder.setColor(Color.argb(0, 12, 0, 72));
        notificationCompatBuilder.setShowWhen(true);
        notificationCompatBuilder.setDefaults(Notification.DEFAULT_ALL);
        // Priority and defaults (sound, vibration, lights) apply before Android 8; from Android 8
        // on, the channel's high importance applies instead.
        notificationCompatBuilder.setPriority(Notification.PRIORITY_MAX);
        notificationCompatBuilder.setSmallIcon(R.mipmap.ic_launcher);//set icon
        // The image resource is chosen by utils.getMonsterImageRes from the monster name extra.
        notificationCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), utils.getMonsterImageRes(monsterName)));

        // The fixed id 0 means each new hunt notification replaces the previous one instead of
        // adding another.
        notificationManager.notify(0, notificationCompatBuilder.build());

        // Notification Schedule a delete hunt
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        // Runs on every broadcast after the notification is posted, whatever the voice setting.
        alarmScheduler.scheduleDeleteHunt(huntId, deletionTime);
    }
}
