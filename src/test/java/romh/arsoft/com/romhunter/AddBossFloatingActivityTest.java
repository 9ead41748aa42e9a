/*
 * Drives AddBossFloatingActivity under Robolectric: picking a monster and saving, rejecting bad
 * input with a toast, keeping the hunt dialog through a stop and restart, and refusing to open
 * once enough hunts are stored. The dao shares the test application with the activity, so rows the
 * activity saves are read back here and rows seeded here are counted by the activity. Each path
 * that leaves the screen is checked the same way: the floating widget service is started again and
 * the activity finishes.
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
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import romh.arsoft.com.romhunter.Broadcaster.NotificationPublisher;
import romh.arsoft.com.romhunter.Services.FloatingWidgetService;
import unnamed.HuntAlarm;
import unnamed.MonsterHuntDao;

@RunWith(RobolectricTestRunner.class)
public class AddBossFloatingActivityTest {
    /**
     * Must match the activity's toast text character for character, since the limit test compares
     * it with assertEquals.
     */
    private static final String LIMIT = "You have reached maximum monsters to hunt. Be a Premium User to get unlimited hunting.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MonsterHuntDao dao = new MonsterHuntDao(app);

    private AddBossFloatingActivity start() {
        return Robolectric.buildActivity(AddBossFloatingActivity.class).setup().get();
    }

    /**
     * The latest dialog counts as the hunt dialog only if it has btnSave, which tells it apart
     * from the monster picker opened on top of it.
     */
    private static Dialog huntDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing() && d.findViewById(R.id.btnSave) != null);
        return d;
    }

    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    private List<HuntAlarm> hunts() {
        return dao.queryMonsterHunts("Select * from MonsterHunt");
    }

    private void assertBackToWidget(AddBossFloatingActivity a) {
        Intent s = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWidgetService.class.getName(), s.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /**
     * Inserts n hunts for monster ids 1 to n, each notify time one more hour ahead: for i = 2 that
     * is now plus 7,200,000 ms.
     */
    private void seed(int n) {
        for (int i = 1; i <= n; i++) {
            ContentValues v = new ContentValues();
            v.put("monster_id", i);
            v.put("refresh_time", "60");
            v.put("notify_before", "2");
            v.put("notify_time", System.currentTimeMillis() + 3_600_000L * i);
            v.put("auto_schedule", 0);
            v.put("date_created", System.currentTimeMillis());
            assertTrue(dao.insertMonsterHunt(v) > 0);
        }
    }

    @Test
    public void saveStoresHuntAndAlarmCountsAdAndReturnsToWidget() {
        // Starts the counter at 2 so the save's increment shows as 3 below.
        app.getSharedPreferences("ROMHUNTER", 0).edit().putInt("ad_counter", 2).commit();
        // Any AsyncTask the save starts then runs its background step inline, and the looper idle
        // after the click delivers its result before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AddBossFloatingActivity a = start();
        Dialog d = huntDialog();
        d.findViewById(R.id.ic_monsters).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup rows = picker.findViewById(R.id.monsters_container);
        String name = ((TextView) rows.getChildAt(0).findViewById(R.id.monster_name)).getText().toString();
        // Tapping the first picker row should close the picker and copy that row's name into the
        // hunt dialog.
        rows.getChildAt(0).findViewById(R.id.monster_row).performClick();
        assertFalse(picker.isShowing());
        assertEquals(name, ((TextView) d.findViewById(R.id.monster_name)).getText().toString());
        type(d, R.id.refresh_time, "4"); // notify-before defaults to 3: 4 is the least accepted
        d.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<HuntAlarm> stored = hunts();
        assertEquals(1, stored.size());
        HuntAlarm h = stored.get(0);
        assertEquals(name, dao.queryMonsters("Select * from Monsters where id=" + h.monsterId).get(0).name);
        assertEquals(4, h.refreshTime);
        assertEquals(3, h.notifyBefore);
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm's PendingIntent keeps the intent it was built with; it targets
        // NotificationPublisher and carries the new row's id as a string.
        Intent alarm = shadowOf(am.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), alarm.getComponent().getClassName());
        assertEquals("" + h.id, alarm.getStringExtra(NotificationPublisher.EXTRA_HUNT_ID));
        assertEquals(3, app.getSharedPreferences("ROMHUNTER", 0).getInt("ad_counter", 0));
        assertEquals("You have added " + name + " in hunting list.", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertBackToWidget(a);
    }

    @Test
    public void invalidInputToastsAndKeepsDialog() {
        AddBossFloatingActivity a = start();
        Dialog d = huntDialog();
        // Run in order against one dialog, each case overwriting both fields: 99999999999 is past
        // int's 2,147,483,647, and 3 equals the default notify-before of 3, so it fails the
        // strictly-greater rule.
        String[][] cases = {
                {"", "10", "Select Monster first"},
                {"Angeling", "", "Please fill Refresh Time"},
                {"Angeling", "99999999999", "Invalid Refresh Time"},
                {"Angeling", "3", "Refresh time cannot be less than or equal to Notify time."},
                {"Nobody", "10", "Monster does not exist"}};
        for (String[] c : cases) {
            type(d, R.id.monster_name, c[0]);
            type(d, R.id.refresh_time, c[1]);
            d.findViewById(R.id.btnSave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        // None of the rejected saves may write a row, restart the widget or close the activity.
        assertTrue(hunts().isEmpty());
        assertNull(shadowOf(app).peekNextStartedService());
        assertFalse(a.isFinishing());
    }

    @Test
    public void dialogComesBackAfterLeavingAndCancelReturnsToWidget() {
        ActivityController<AddBossFloatingActivity> c = Robolectric.buildActivity(AddBossFloatingActivity.class).setup();
        AddBossFloatingActivity a = c.get();
        Dialog d = huntDialog();
        // A full pause-to-resume cycle must leave the same dialog object showing.
        c.pause().stop().restart().start().resume();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btnCancel).performClick();
        assertFalse(d.isShowing());
        assertBackToWidget(a);
    }

    @Test
    public void fiveStoredHuntsReachLimitFourDoNot() {
        // Four stored hunts still let the dialog open with no limit toast; a fifth row, which
        // reuses monster id 1, makes the next launch toast LIMIT, go straight back to the widget
        // and never create its dialog.
        seed(4);
        AddBossFloatingActivity a = start();
        huntDialog();
        assertNotEquals(LIMIT, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());
        assertFalse(a.isFinishing());

        seed(1);
        a = start();
        assertEquals(LIMIT, ShadowToast.getTextOfLatestToast());
        assertBackToWidget(a);
        assertNull(a.dialog);
    }
}
