/*
 * Robolectric tests of MainActivity's hunt list and its add, edit and delete dialogs, checked
 * against the MonsterHuntDao table and the shadow AlarmManager. Setup makes AsyncTask work run
 * inline, and save() and idle() then run the main looper so results posted back are applied before
 * any assertion. Hunts are seeded straight through the DAO with addHunt, while the controller kept
 * in ctl lets a test pause, resume or recreate the screen it built. Times are checked by
 * bracketing a save with clock reads and by comparing alarm triggers to the notify time cut to the
 * whole minute.
 */
package romh.arsoft.com.romhunter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import romh.arsoft.com.romhunter.Broadcaster.NotificationPublisher;
import unnamed.HuntAlarm;
import unnamed.MonsterHuntDao;

/** Hunt list, add, edit and delete dialogs of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HuntListTest {
    /**
     * Toast text the add and edit checks expect when the refresh time is not strictly greater than
     * the notify-before minutes.
     */
    private static final String EQUAL = "Refresh time cannot be less than or equal to Notify time.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MonsterHuntDao dao = new MonsterHuntDao(app);
    /**
     * Set in setUp; its shadow lists the alarms the app scheduled, with their trigger times and
     * PendingIntents.
     */
    private AlarmManager am;
    /**
     * Holds the controller of the activity under test so a test can pause, resume or recreate it;
     * start() replaces it.
     */
    private ActivityController<MainActivity> ctl;

    @Before
    public void setUp() {
        // Background work of the app's AsyncTasks now runs on the calling thread; callbacks posted
        // to the main looper still wait until idle() runs them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void returningUserSeesBlankThenHuntsSoonestRespawnFirst() {
        // With new_user false the welcome screen starts the next activity at once, and that
        // started intent is reused to open MainActivity as a returning user would see it.
        app.getSharedPreferences("ROMHUNTER", 0).edit().putBoolean("new_user", false).commit();
        Intent next = shadowOf(Robolectric.buildActivity(WelcomeScreen.class).setup().get()).getNextStartedActivity();
        ctl = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity a = ctl.get();
        // The Monsters table comes seeded with 78 rows while MonsterHunt starts empty, so the
        // blank view shows and the list stays hidden.
        assertEquals(78, dao.queryMonsters("Select * from Monsters").size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.monster_hunting_blank).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.monster_hunting_container).getVisibility());

        addHunt(dao, "Eddga", 60, 3, 0);
        addHunt(dao, "Hatii", 30, 2, 1);
        // The hunts were written behind the activity's back, so the pause and resume cycle is what
        // makes it read the table again; without it the blank view would remain.
        ctl.pause().resume();

        ViewGroup list = a.findViewById(R.id.monster_hunting_container);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.monster_hunting_blank).getVisibility());
        assertEquals(2, list.getChildCount());
        // Hatii's 30 minutes give an earlier notify time than Eddga's 60, so it is row 0; ordering
        // by refresh_time matches because both hunts were created at almost the same moment.
        List<HuntAlarm> hunts = dao.queryMonsterHunts("Select * from MonsterHunt order by refresh_time");
        assertRow(list.getChildAt(0), R.drawable.hatii, "Hatii", "(Brute)", "Water", "#0061ff", hunts.get(0).notifyTime, 2);
        assertRow(list.getChildAt(1), R.mipmap.edgga, "Eddga", "(Brute)", "Fire", "#ff0000", hunts.get(1).notifyTime, 3);
    }

    @Test
    public void addHuntFromPickerStoresRowSetsAlarmAndRemembersNotifyBefore() {
        MainActivity a = start();
        a.findViewById(R.id.addBossHunting).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Each help icon opens its own dialog on top of the add dialog, and that dialog's close
        // button must dismiss it.
        for (int help : new int[] {R.id.help_autohunt, R.id.help_refreshtime}) {
            add.findViewById(help).performClick();
            Dialog h = ShadowDialog.getLatestDialog();
            assertTrue(h != add && h.isShowing());
            h.findViewById(R.id.close).performClick();
            assertFalse(h.isShowing());
        }
        add.findViewById(R.id.ic_monsters).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup rows = picker.findViewById(R.id.monsters_container);
        // Scans the picker's rows for Eddga and clicks its inner monster_row; the test expects
        // that pick to close the picker and copy the name into the add dialog.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text(row, R.id.monster_name).equals("Eddga")) row.findViewById(R.id.monster_row).performClick();
        }
        assertFalse(picker.isShowing());
        assertEquals("Eddga", text(add, R.id.monster_name));
        set(add, R.id.refresh_time, "45");
        ((Spinner) add.findViewById(R.id.spinnerNotifyBefore)).setSelection(1); // "2"
        ((Switch) add.findViewById(R.id.switchAutoHunt)).setChecked(true);
        // Reading the clock before and after the save brackets the moment the app stamped the
        // hunt, so notifyTime minus 45 minutes (2,700,000 ms) must fall in that window.
        long before = System.currentTimeMillis();
        save(add);
        long after = System.currentTimeMillis();

        assertFalse(add.isShowing());
        HuntAlarm h = onlyHunt();
        // The stored row refers to Eddga by its Monsters id, not by name.
        assertEquals(dao.queryMonsters("Select * from Monsters where monster_name='Eddga'").get(0).id, h.monsterId);
        assertEquals(45, h.refreshTime);
        assertEquals(2, h.notifyBefore);
        assertEquals(1, h.autoSchedule);
        assertBetween(before, after, h.notifyTime - 45 * 60000L);
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The alarm is due notifyBefore minutes ahead of notifyTime, compared at minute precision
        // through minute().
        assertEquals(minute(h.notifyTime - 2 * 60000L), alarms.get(0).triggerAtTime);
        // The PendingIntent targets NotificationPublisher and carries the hunt id as a String
        // extra.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), fired.getComponent().getClassName());
        assertEquals("" + h.id, fired.getStringExtra(NotificationPublisher.EXTRA_HUNT_ID));
        ViewGroup list = a.findViewById(R.id.monster_hunting_container);
        assertEquals(1, list.getChildCount());
        assertEquals("Eddga", text(list.getChildAt(0), R.id.monster_name));

        // The preference keeps the spinner position as a String, "1", not the minutes value "2",
        // and a fresh add dialog restores that position.
        assertEquals("1", app.getSharedPreferences("ROMHUNTER", 0).getString("spf_notify_before", null));
        a.findViewById(R.id.addBossHunting).performClick();
        Spinner again = ShadowDialog.getLatestDialog().findViewById(R.id.spinnerNotifyBefore);
        assertEquals(1, again.getSelectedItemPosition());
    }

    @Test
    public void addChecksRunInOrderAndNotifyMustBeStrictlyBelowRefresh() {
        start().findViewById(R.id.addBossHunting).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spinnerNotifyBefore)).setSelection(1); // 2 minutes
        // each step also fails every later check, so only the order decides the message
        expectToast(d, "", "", "Select Monster first");
        // An empty name fails first; from here "Nobody" passes the name-present check, so each
        // later check can be reached in turn.
        expectToast(d, "Nobody", "", "Please fill Refresh Time");
        expectToast(d, "Nobody", "x", "Invalid Refresh Time");
        // The rule is strict: refresh 2 against notify 2 is rejected, while 3 against 2 passes on
        // to the monster lookup.
        expectToast(d, "Nobody", "2", EQUAL);
        expectToast(d, "Nobody", "3", "Monster does not exist");
        // None of the rejected saves wrote a row.
        assertTrue(dao.queryMonsterHunts("Select * from MonsterHunt").isEmpty());
        // Only a name found in the Monsters table lets the save go through.
        expectToast(d, "Eddga", "3", "You have added Eddga in hunting list.");
        assertEquals(3, onlyHunt().refreshTime);
    }

    @Test
    public void editRowChecksThenUpdatesHuntAndSetsAlarmAgain() {
        // The seeded hunt has notify 3 and auto-schedule off, which the edit dialog must show
        // before anything changes.
        addHunt(dao, "Smokie", 30, 3, 0);
        MainActivity a = start();
        row(a).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner spinner = d.findViewById(R.id.spinnerNotifyBefore);
        assertEquals("30", text(d, R.id.refresh_time));
        // The spinner's items are minute values as Strings, and position 1 holds "2", so a
        // position is not the minute count.
        assertEquals("3", spinner.getSelectedItem());
        assertFalse(((Switch) d.findViewById(R.id.switchAutoHunt)).isChecked());
        spinner.setSelection(1); // 2 minutes
        // The edit dialog runs the same refresh and monster checks as the add dialog, in the same
        // order, with notify now at 2.
        expectToast(d, "Nobody", "", "Please fill Refresh Time");
        expectToast(d, "Nobody", "x", "Invalid Refresh Time");
        expectToast(d, "Nobody", "2", EQUAL);
        expectToast(d, "Nobody", "3", "Monster does not exist");
        // Every rejected edit left the stored refresh time at its original 30.
        assertEquals(30, onlyHunt().refreshTime);

        ((Switch) d.findViewById(R.id.switchAutoHunt)).setChecked(true);
        long before = System.currentTimeMillis();
        // 20 is above the notify value of 2 and Smokie exists, so the update goes through with the
        // switch now on.
        expectToast(d, "Smokie", "20", "You have updated Smokie in hunting list.");
        long after = System.currentTimeMillis();
        assertFalse(d.isShowing());
        HuntAlarm h = onlyHunt();
        assertEquals(20, h.refreshTime);
        assertEquals(2, h.notifyBefore);
        assertEquals(1, h.autoSchedule);
        assertBetween(before, after, h.notifyTime - 20 * 60000L);
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // One alarm remains after the edit, and it sits at the new notify time minus 2 minutes,
        // cut to the minute.
        assertEquals(1, alarms.size());
        assertEquals(minute(h.notifyTime - 2 * 60000L), alarms.get(0).triggerAtTime);
        // The visible row shows the new notify-before value without a restart of the activity.
        assertEquals("Notify 2 minute(s) before respawn time", text(row(a), R.id.notify_before));
    }

    @Test
    public void deleteRowRemovesHuntAndCancelsBothAlarms() {
        addHunt(dao, "Smokie", 30, 3, 0);
        // addHunt alone left this notify alarm scheduled, before any activity was started.
        ScheduledAlarm notify = shadowOf(am).getScheduledAlarms().get(0);
        // Calls the receiver directly with the alarm's saved intent, as the alarm would on firing.
        new NotificationPublisher().onReceive(app, shadowOf(notify.operation).getSavedIntent());
        assertEquals(2, shadowOf(am).getScheduledAlarms().size()); // notification + spawn-time alarm
        MainActivity a = start();
        row(a).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnDelete).performClick();
        // Idling lets the posted delete result close the dialog and rebuild the list.
        idle();
        assertFalse(d.isShowing());
        assertTrue(dao.queryMonsterHunts("Select * from MonsterHunt").isEmpty());
        // The notify alarm and the one the receiver added are both gone.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.monster_hunting_blank).getVisibility());
        ctl.recreate(); // the deleted hunt's edit dialog is not reopened
        assertEquals(View.VISIBLE, ctl.get().findViewById(R.id.monster_hunting_blank).getVisibility());
    }

    @Test
    public void openAddAndEditDialogsComeBackAfterRecreate() {
        addHunt(dao, "Smokie", 30, 3, 0);
        // The add dialog is left open across a recreate; the activity is expected to show it
        // again.
        start().findViewById(R.id.addBossHunting).performClick();
        ctl.recreate();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.ic_monsters)); // the add dialog
        // Cancelling closes the add dialog, so the next dialog found is the edit one.
        d.findViewById(R.id.btnCancel).performClick();

        // ctl.get() now returns the recreated activity, whose list holds the Smokie row.
        row(ctl.get()).performClick();
        ctl.recreate();
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.btnDelete)); // the edit dialog
        assertEquals("Smokie", text(d, R.id.monster_name));
        assertEquals("30", text(d, R.id.refresh_time));
    }

    /**
     * Builds MainActivity without the welcome screen and keeps the controller in ctl for later
     * lifecycle calls.
     */
    private MainActivity start() {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        return ctl.get();
    }

    /** Stores a hunt through the app's own DAO, as the add dialog does, and returns its id. */
    static int addHunt(MonsterHuntDao dao, String name, int minutes, int notifyBefore, int auto) {
        // One timestamp feeds both date_created and notify_time, so the two differ by exactly the
        // given minutes in milliseconds.
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        // The monster is found by exact name; get(0) throws if the name is not in the Monsters
        // table.
        v.put("monster_id", dao.queryMonsters("Select * from Monsters where monster_name='" + name + "'").get(0).id);
        v.put("refresh_time", minutes);
        v.put("notify_before", notifyBefore);
        v.put("date_created", now);
        // The long literal makes the product long: 30 minutes gives 1,800,000 ms.
        v.put("notify_time", now + minutes * 60000L);
        v.put("auto_schedule", auto);
        // The row id from the insert is narrowed to int; a positive value confirms a row was
        // stored.
        int id = (int) dao.insertMonsterHunt(v);
        assertTrue(id > 0);
        return id;
    }

    private HuntAlarm onlyHunt() {
        List<HuntAlarm> all = dao.queryMonsterHunts("Select * from MonsterHunt");
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Returns the clickable monster_row inside the first list entry, the view that opens the edit
     * dialog.
     */
    private View row(MainActivity a) {
        return ((ViewGroup) a.findViewById(R.id.monster_hunting_container)).getChildAt(0).findViewById(R.id.monster_row);
    }

    /**
     * The name field is a TextView set directly, so a name can be typed even when no monster was
     * picked from the list.
     */
    private void expectToast(Dialog d, String name, String refresh, String toast) {
        set(d, R.id.monster_name, name);
        set(d, R.id.refresh_time, refresh);
        save(d);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicking save and then idling applies what the app posts back to the main looper before the
     * caller asserts.
     */
    private static void save(Dialog d) {
        d.findViewById(R.id.btnSave).performClick();
        idle();
    }

    private static void assertRow(View row, int image, String name, String race, String element,
            String colour, long respawn, int notify) {
        ImageView img = row.findViewById(R.id.monster_image);
        // The shadow records which resource the drawable came from, so the row image is checked by
        // id.
        assertEquals(image, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertEquals(name, text(row, R.id.monster_name));
        assertEquals(race, text(row, R.id.race));
        assertEquals(element, text(row, R.id.element));
        assertEquals(Color.parseColor(colour), ((TextView) row.findViewById(R.id.element)).getCurrentTextColor());
        // Both bosses in this list are Large, so the size column is fixed here.
        assertEquals("Large", text(row, R.id.size));
        // The respawn text is notifyTime as 12-hour time with AM/PM, formatted with UK symbols in
        // the default time zone.
        assertEquals("Respawn at " + new SimpleDateFormat("hh:mm a", Locale.UK).format(respawn), text(row, R.id.respawn_time));
        assertEquals("Notify " + notify + " minute(s) before respawn time", text(row, R.id.notify_before));
    }

    static void assertBetween(long low, long high, long actual) {
        assertTrue(actual + " not in " + low + ".." + high, low <= actual && actual <= high);
    }

    /**
     * Drops seconds and milliseconds in the default time zone: 10:43:37.250 becomes 10:43:00.000.
     */
    static long minute(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String text(Object parent, int id) {
        // Works on a Dialog or a View; any other argument fails the cast.
        View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void set(Dialog d, int id, String s) {
        ((TextView) d.findViewById(id)).setText(s);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including results posted by the inline
        // AsyncTasks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
