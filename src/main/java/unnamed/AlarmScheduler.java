/*
 * Schedules two wall-clock alarms for a hunt, each delivered as a broadcast to its own publisher
 * class: an advance notification and a deletion. scheduleNotification first calls cancelAlarms to
 * clear any earlier pair for the hunt id. It then derives a notification time and a deletion time,
 * both cut to whole minutes, and puts the deletion time into the notification's extras.
 * scheduleDeleteHunt accepts the id and deletion time as decimal strings, the same form those
 * extras carry. Both alarms use the hunt id as their PendingIntent request code and are told apart
 * only by the publisher class they target.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import romh.arsoft.com.romhunter.Broadcaster.DeleteHuntPublisher;
import romh.arsoft.com.romhunter.Broadcaster.NotificationPublisher;

public class AlarmScheduler {

    /**
     * context builds every Intent and PendingIntent and supplies the AlarmManager; utils supplies
     * the date-time pattern used for minute truncation.
     */
    public Context context;
    public HuntUtils utils;

    /**
     * Building the HuntUtils here also replaces HuntUtils' static appContext with this context.
     */
    public AlarmScheduler(Context context) {
        this.context = context;
        utils = new HuntUtils(context);
    }

    /**
     * Both arguments must be plain decimal strings. A non-numeric id or time makes parseInt or
     * parseLong throw NumberFormatException, which this method does not catch. deletionTime is
     * read as epoch milliseconds because the alarm below uses RTC_WAKEUP.
     */
    public void scheduleDeleteHunt(String id, String deletionTime){
        int huntId = Integer.parseInt(id);
        long deletionAlarm = Long.parseLong(deletionTime);

        Intent alarmIntent = new Intent(context, DeleteHuntPublisher.class);
        alarmIntent.putExtra(DeleteHuntPublisher.EXTRA_HUNT_ID, ""+huntId);
        // With the hunt id as request code and FLAG_UPDATE_CURRENT, a second call for the same id
        // reuses the existing PendingIntent and refreshes its extras. Setting an alarm with an
        // equal PendingIntent replaces the earlier one, so no duplicate alarm results.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, huntId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // If the system returns no AlarmManager, nothing is scheduled and the caller gets no
        // signal.
        if(alarmManager != null){
            // On API 23 and above, setExactAndAllowWhileIdle fires at the exact time even while
            // the device idles. Older versions use plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, deletionAlarm, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, deletionAlarm, pendingIntent);
            }
        }
    }

    /**
     * huntAlarm.notifyTime is the event time in epoch milliseconds, and notifyBefore is how many
     * minutes earlier the notification should fire.
     */
    public void scheduleNotification(HuntAlarm huntAlarm, Monster monster){
        long time = huntAlarm.notifyTime;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Example: notifyTime 10:30:45.500 with notifyBefore 5 gives 10:25:45.500 here.
        c.add(Calendar.MINUTE, -huntAlarm.notifyBefore);

        // Formatting with the minute-precision pattern and parsing back drops seconds and
        // milliseconds. 10:25:45.500 becomes "… 10:25 AM" and parses to 10:25:00.000. If parsing
        // fails, date stays null and no alarm is set.
        SimpleDateFormat dateFormat = new SimpleDateFormat(utils.getDateTimePattern());
        String notificationDate = dateFormat.format(c.getTimeInMillis());
        Date date = null;
        try {
            date = dateFormat.parse(notificationDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Adding zero minutes leaves the time as notifyTime, so the deletion time is the event
        // time itself. The same round trip cuts it to the minute: 10:30:45.500 becomes
        // 10:30:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MINUTE, 0);

        SimpleDateFormat dateFormatDelete = new SimpleDateFormat(utils.getDateTimePattern());
        String deletionDate = dateFormatDelete.format(calendar.getTimeInMillis());
        Date dateDelete = null;
        try {
            dateDelete = dateFormat.parse(deletionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // cancelAlarms runs before the new alarm is set, so rescheduling a hunt also removes its
        // pending deletion alarm, not only the old notification.
        if(date != null){
            cancelAlarms(huntAlarm.id);
            long exactTime = date.getTime();

            Intent alarmIntent = new Intent(context, NotificationPublisher.class);
            // Example: notifyBefore 5 for a monster named "Maya" gives "Maya is coming out 5
            // minute(s) from now."
            String description = monster.name + " is coming out " + huntAlarm.notifyBefore + " minute(s) from now.";
            alarmIntent.putExtra(NotificationPublisher.EXTRA_HUNT_ID, ""+huntAlarm.id);
            alarmIntent.putExtra(NotificationPublisher.EXTRA_HUNT_NAME, monster.name);
            // The deletion time travels as the decimal string of its epoch milliseconds, e.g. the
            // 10:30:00.000 value from the trace above.
            alarmIntent.putExtra(NotificationPublisher.EXTRA_HUNT_DELETION_TIME, ""+dateDelete.getTime());
            alarmIntent.putExtra(NotificationPublisher.EXTRA_HUNT_DESCRIPTION, description);

            // Same request-code scheme as scheduleDeleteHunt: hunt id plus FLAG_UPDATE_CURRENT, so
            // a later call for this id overwrites these extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, huntAlarm.id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if(alarmManager != null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, exactTime, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, exactTime, pendingIntent);
                }
            }
        }

    }

    /**
     * A PendingIntent matches an earlier one by request code and Intent identity (component,
     * action, data, categories), not by extras. A bare Intent for each publisher with the same id
     * therefore finds the alarms made by scheduleNotification and scheduleDeleteHunt. Cancelling
     * in AlarmManager stops the alarm, and cancelling the PendingIntent itself invalidates it.
     * FLAG_UPDATE_CURRENT creates a PendingIntent when none exists, so cancelling an id with no
     * alarm is harmless.
     */
    public void cancelAlarms(int alarmId){
        try {
            //cancel notification
            Intent intent = new Intent(context, NotificationPublisher.class);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();

            //cancel deletion
            Intent intentDelete = new Intent(context, DeleteHuntPublisher.class);
            AlarmManager alarmManagerDeletion = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntentDeletion = PendingIntent.getBroadcast(context, alarmId, intentDelete, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManagerDeletion.cancel(pendingIntentDeletion);
            pendingIntentDeletion.cancel();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
