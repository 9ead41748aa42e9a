/*
 * Handles a broadcast that carries a hunt id. It looks up that row in the MonsterHunt table and
 * either deletes it or, when auto-scheduling is on, rewrites its creation and notify times based
 * on the monster's type. The lookup runs only when isNumericId accepts the id, so the later
 * Integer.parseInt on the same string cannot throw. After the database work, whether or not any
 * row matched, isAppForeground decides whether MainActivity is started. Each broadcast builds a
 * new MonsterHuntDao from the receiving context.
 */
package romh.arsoft.com.romhunter.Broadcaster;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import romh.arsoft.com.romhunter.MainActivity;

import unnamed.HuntAlarm;
import unnamed.Monster;
import unnamed.MonsterHuntDao;
import unnamed.HuntUtils;

public class DeleteHuntPublisher extends BroadcastReceiver {
    /**
     * Extra key read from the incoming intent; NotificationPublisher declares the same key string.
     */
    public static String EXTRA_HUNT_ID = "MONSTER_HUNT_ID";
    MonsterHuntDao database;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public String huntModeKey = "huntMode";

    @Override
    public void onReceive(final Context context, Intent intent) {
        database = new MonsterHuntDao(context);

        // SharedPreferences.....................................................................
        prefs = context.getSharedPreferences(HuntUtils.appTag, Context.MODE_PRIVATE);

        // Process Broadcast
        String huntId = intent.getStringExtra(EXTRA_HUNT_ID);

        // Query Hunt...................................................
        String query;
        ArrayList<HuntAlarm> huntList = new ArrayList<HuntAlarm>();
        // A missing extra gives null, which isNumericId rejects, so huntList stays empty and
        // control goes straight to the foreground check.
        if (isNumericId(huntId)) {
            // The id is re-parsed and joined in as an int, so only a number reaches the SQL text;
            // for example "007" becomes "id=7".
            query = "Select * from MonsterHunt where id=" + Integer.parseInt(huntId);
            huntList = database.queryMonsterHunts(query);
        }

        if (huntList.size() > 0) { // Hunt is found.......................
            HuntAlarm hunt = huntList.get(0);

            // Any autoSchedule value other than 0 takes the refresh branch.
            if (hunt.autoSchedule == 0) { // Auto-hunt off: the hunt is only deleted
                database.deleteMonsterHunt(Integer.parseInt(huntId));
            } else { // Otherwise the hunt is refreshed
                // Query Monster ................................................
                query = "Select * from Monsters where id=" + hunt.monsterId;
                ArrayList<Monster> monsterList = database.queryMonsters(query);

                // If the hunt's monster is not found in the Monsters table, the hunt row is left
                // untouched.
                if (monsterList.size() > 0) { // Query monster by Id........................................................
                    Monster monster = monsterList.get(0);

                    // Refresh hunt
                    ContentValues values = new ContentValues();

                    // Case is ignored, so "mvp" also matches; every other type gets the 31-minute
                    // branch.
                    if (monster.type.equalsIgnoreCase("MVP")) { // MVP type
                        values.put("refresh_time", "121");

                        // Set new date for alarm...............................................................................
                        Calendar calendar = Calendar.getInstance();
                        long dateCreated = calendar.getTimeInMillis(); // just grab the current date
                        values.put("date_created", dateCreated);

                        // notify_time is date_created plus 121 minutes, both taken from one
                        // Calendar: a refresh at 10:00 stores a notify time of 12:01.
                        calendar.add(Calendar.MINUTE, 121);
                        long notifyTime = calendar.getTimeInMillis();
                        values.put("notify_time", notifyTime);
                    } else { // Other types
                        values.put("refresh_time", "31");

                        // Set new date for alarm...............................................................................
                        Calendar calendar = Calendar.getInstance();
                        long dateCreated = calendar.getTimeInMillis(); // just grab the current date
                        values.put("date_created", dateCreated);

                        // Same as the MVP case but with 31 minutes: a refresh at 10:00 stores
                        // 10:31.
                        calendar.add(Calendar.MINUTE, 31);
                        long notifyTime = calendar.getTimeInMillis();
                        values.put("notify_time", notifyTime);

                    }
                    // refresh_time is stored as a string, while both times are epoch milliseconds.
                    database.updateMonsterHunt(values, hunt.id);
                }
            }
        }

        // AppInfo Activity Foreground
        if (isAppForeground(context)) {
            Log.d("NotificationPublisher", "foreground");

            // Launch MainActivity
            Intent appintent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because a receiver's context has no activity task; CLEAR_TOP
            // closes any activities stacked above an existing MainActivity in that task.
            appintent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(appintent);

        } else {
            Log.d("NotificationPublisher", "background");
        }

    }

    /**
     * Returns true only when Integer.parseInt accepts the whole string: "42" and "-3" pass, while
     * "4a", "" and "2147483648" (beyond int range) fail.
     */
    private static boolean isNumericId(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isAppForeground(Context mContext) {

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent one.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        // No running task known: the app is not in the foreground
        if (taskInfo.isEmpty()) {
            return false;
        }

        // Verify if our app is running in foreground
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        // True only when that task's top activity belongs to this app's own package.
        if (componentInfo.getPackageName().equals(mContext.getPackageName())) {
            return true;
        }

        return false;
    }
}
