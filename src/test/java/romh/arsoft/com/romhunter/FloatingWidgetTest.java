/*
 * Covers two halves of the floating widget. Through MainActivity's toolbar action it checks the
 * overlay-permission request, the rewarded-video dialog with its watch, retry and close paths, and
 * the direct start for subscribers. Through FloatingWidgetService it drives the bubble window with
 * synthetic touches: tap to expand the soonest hunts, drag and snap to an edge, long press and
 * drop on the remove target, and the buttons that stop the service. Posted work and animations run
 * only when a test advances the main looper, and startWidget fills the service, bubble and remove
 * fields that later helpers use.
 */
package romh.arsoft.com.romhunter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import romh.arsoft.com.romhunter.Services.FloatingWidgetService;
import unnamed.MonsterHuntDao;

@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private FloatingWidgetService service;
    private View bubble, remove;

    // ---- hunt list toolbar action (MainActivity) ----

    private MainActivity openWidgetAction(boolean overlay) {
        // The overlay permission is set before the activity is built, so the activity sees it from
        // the start of the action.
        ShadowSettings.setCanDrawOverlays(overlay);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_open_fa);
        return a;
    }

    /**
     * The watch button marks the latest dialog as the widget offer.
     */
    private static Dialog widgetDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing() && d.findViewById(R.id.watch) != null);
        return d;
    }

    private void assertWidgetStarted(Activity a) {
        Intent s = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWidgetService.class.getName(), s.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutOverlayPermissionAsksForItAndGrantingLeadsToDialog() {
        MainActivity a = openWidgetAction(false);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, req.intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), req.intent.getData());
        // A cancelled result while the permission is still missing shows nothing.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(a).clickMenuItem(R.id.action_open_fa);
        req = shadowOf(a).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true); // granted: the settings screen still returns cancelled
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        // The second return is also RESULT_CANCELED, yet the dialog appears, so the outcome
        // follows the permission state at return, not the result code.
        widgetDialog();
    }

    @Test
    public void watchAfterVideoLoadedRewardsWithWidget() {
        MainActivity a = openWidgetAction(true);
        Dialog d = widgetDialog();
        // 600 ms passes the pending video load, which the retry test places at 500 ms after the
        // action.
        looper.idleFor(Duration.ofMillis(600));
        d.findViewById(R.id.watch).performClick();
        assertFalse(d.isShowing());
        // The dialog closes at once, but the widget starts only after the looper runs the posted
        // work.
        assertNull(shadowOf(app).peekNextStartedService());
        looper.idle();
        assertWidgetStarted(a);
    }

    @Test
    public void videoClosedBeforeRewardIsReloaded() {
        MainActivity a = openWidgetAction(true);
        looper.idleFor(Duration.ofMillis(600));
        // Reflection reaches the activity's private video ad and the listener it registered; the
        // replacement below is a proxy that returns null for onRewarded and forwards every other
        // method to that listener by reflection.
        RewardedVideoAd video = ReflectionHelpers.getField(a, "rewardedVideoAd");
        RewardedVideoAdListener listener = ReflectionHelpers.getField(video, "listener");
        // the user closes the video before the reward: the app's listener never hears onRewarded
        video.setRewardedVideoAdListener((RewardedVideoAdListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {RewardedVideoAdListener.class},
                (proxy, m, args) -> m.getName().equals("onRewarded") ? null : m.invoke(listener, args)));
        widgetDialog().findViewById(R.id.watch).performClick();
        looper.idle();
        assertNull(shadowOf(app).peekNextStartedService());
        // The real listener goes back so the second watch can reward.
        video.setRewardedVideoAdListener(listener);
        looper.idleFor(Duration.ofMillis(600)); // a new video loads
        shadowOf(a).clickMenuItem(R.id.action_open_fa);
        widgetDialog().findViewById(R.id.watch).performClick();
        looper.idle();
        assertWidgetStarted(a);
    }

    @Test
    public void closeDismissesWidgetDialog() {
        openWidgetAction(true);
        Dialog d = widgetDialog();
        d.findViewById(R.id.close).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void noVideoThirdTapReloadsFifthStartsWidget() {
        MainActivity a = openWidgetAction(true);
        Dialog d = widgetDialog();
        looper.idleFor(Duration.ofMillis(100)); // initial load still pending at +500
        View watch = d.findViewById(R.id.watch);
        for (int tap = 1; tap <= 5; tap++) {
            watch.performClick();
            assertEquals("No video yet. Please try again.", ShadowToast.getTextOfLatestToast());
            assertEquals(tap, ShadowToast.shownToastCount());
            // With no time passing between taps, a reload posted by a tap lands exactly at now +
            // 500. After the 100 ms idle, now is start + 100, so reloadAt is start + 600 while the
            // initial load sits at start + 500; tap 2 still sees that as the latest task, and tap
            // 3 posts one at start + 600.
            long reloadAt = SystemClock.uptimeMillis() + 500;
            long last = looper.getLastScheduledTaskTime().toMillis();
            if (tap == 2) assertTrue("no reload before 3rd tap", last < reloadAt);
            if (tap == 3) assertEquals("3rd tap reloads", reloadAt, last);
            // Taps 1 to 4 keep the dialog and start nothing; tap 5 dismisses it and starts the
            // widget.
            if (tap < 5) {
                assertTrue(d.isShowing());
                assertNull(shadowOf(app).peekNextStartedService());
            }
        }
        assertFalse(d.isShowing());
        assertWidgetStarted(a);
    }

    @Test
    public void subscriberGetsWidgetAtOnce() {
        // The subscription row is added after the activity is up, so it is checked when the action
        // is clicked.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentValues sub = new ContentValues();
        sub.put("name", "rom_premium_user_monthly_subscription");
        new MonsterHuntDao(app).insertSubscription(sub);
        shadowOf(a).clickMenuItem(R.id.action_open_fa);
        assertNull(ShadowDialog.getLatestDialog());
        assertWidgetStarted(a);
    }

    // ---- the widget service ----

    private void seed(int monsterId, int hour, int minute) {
        // Stores a one-off hunt due tomorrow at hour:minute; seconds and milliseconds stay as now,
        // and tomorrow keeps the time in the future.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        ContentValues v = new ContentValues();
        v.put("monster_id", monsterId);
        v.put("refresh_time", "60");
        v.put("notify_before", "2");
        v.put("notify_time", c.getTimeInMillis());
        v.put("auto_schedule", 0);
        v.put("date_created", System.currentTimeMillis());
        assertTrue(new MonsterHuntDao(app).insertMonsterHunt(v) > 0);
    }

    private void startWidget() {
        service = Robolectric.buildService(FloatingWidgetService.class).create().get();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Tells the two windows the service added apart by the child each one contains.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.root_container) != null) bubble = v;
            if (v.findViewById(R.id.remove_img) != null) remove = v;
        }
        // Runs work the service posted while starting.
        looper.idle();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; the event is recycled once dispatched, since
        // obtain takes it from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        bubble.findViewById(R.id.root_container).dispatchTouchEvent(e);
        e.recycle();
    }

    private void dragAndRelease(int fromX, int toX) {
        touch(MotionEvent.ACTION_DOWN, fromX, 300);
        touch(MotionEvent.ACTION_MOVE, toX, 320);
        touch(MotionEvent.ACTION_UP, toX, 320);
        // 600 ms gives the release time to finish snapping.
        looper.idleFor(Duration.ofMillis(600));
    }

    private int bubbleX() {
        return ((WindowManager.LayoutParams) bubble.getLayoutParams()).x;
    }

    private int screenWidth() {
        Point p = new Point();
        ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
        return p.x;
    }

    private int visibility(int id) {
        return bubble.findViewById(id).getVisibility();
    }

    @Test
    public void tapExpandsToThreeSoonestHuntsAndCloseExpandedCollapses() {
        MonsterHuntDao dao = new MonsterHuntDao(app);
        seed(1, 13, 30);
        seed(2, 23, 45);
        seed(3, 9, 5);
        seed(4, 10, 15);
        startWidget();
        assertEquals(View.VISIBLE, visibility(R.id.collapse_view));
        assertEquals(View.GONE, visibility(R.id.expanded_container));
        // Down then up at the same point with no move counts as a tap, which swaps the collapsed
        // view for the expanded one.
        touch(MotionEvent.ACTION_DOWN, 20, 280);
        touch(MotionEvent.ACTION_UP, 20, 280);
        assertEquals(View.GONE, visibility(R.id.collapse_view));
        assertEquals(View.VISIBLE, visibility(R.id.expanded_container));
        ViewGroup rows = bubble.findViewById(R.id.monster_hunting_container);
        assertEquals(3, rows.getChildCount());
        // Times 09:05, 10:15, 13:30 and 23:45 sort to ids 3, 4, 1, 2; only three rows are shown,
        // so id 2 is left out.
        int[] ids = {3, 4, 1};
        String[] times = {"09:05 AM", "10:15 AM", "01:30 PM"};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            String name = dao.queryMonsters("Select * from Monsters where id=" + ids[i]).get(0).name;
            assertEquals(name, ((TextView) row.findViewById(R.id.monster_name)).getText().toString());
            String respawn = ((TextView) row.findViewById(R.id.respawn_time)).getText().toString();
            // Compared ignoring case, so only the 12-hour time and its AM or PM marker must match.
            assertTrue(respawn, respawn.equalsIgnoreCase("Respawn at " + times[i]));
        }
        bubble.findViewById(R.id.close_expanded_view).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.collapse_view));
        assertEquals(View.GONE, visibility(R.id.expanded_container));
    }

    @Test
    public void closeStopsWidget() {
        startWidget();
        bubble.findViewById(R.id.close_floating_view).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void dragMovesBubbleAndReleaseSnapsLeft() {
        startWidget();
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        // The move shifts x by the finger's 80 px travel, 10 to 90, and y by its 40 px, landing at
        // 290.
        touch(MotionEvent.ACTION_MOVE, 90, 340);
        assertEquals(80, bubbleX());
        assertEquals(290, ((WindowManager.LayoutParams) bubble.getLayoutParams()).y);
        touch(MotionEvent.ACTION_UP, 90, 340);
        looper.idleFor(Duration.ofMillis(600));
        // Released left of the middle, the bubble snaps to x 0 and stays collapsed.
        assertEquals(0, bubbleX());
        assertEquals(View.VISIBLE, visibility(R.id.collapse_view));
    }

    @Test
    public void releaseAtHalfSnapsLeftOnePastSnapsRight() {
        startWidget();
        // Half the screen width is the split: on a 480 px wide screen, a release at 241 snaps
        // right to width minus bubble width, and a release at 240 snaps left to 0.
        int half = screenWidth() / 2;
        dragAndRelease(10, half + 1);
        assertEquals(screenWidth() - bubble.getWidth(), bubbleX());
        assertTrue(bubbleX() > half);
        dragAndRelease(half + 1, half);
        assertEquals(0, bubbleX());
    }

    @Test
    public void longPressShowsRemoveTargetAndDropThereStops() {
        startWidget();
        touch(MotionEvent.ACTION_DOWN, 20, 280);
        // After 300 ms the press is not yet long; by 600 ms it is, so the threshold lies between.
        looper.idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, remove.getVisibility());
        looper.idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, remove.getVisibility());
        Point p = new Point();
        ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
        // Moving onto the remove target near the bottom centre does not stop the service; only the
        // release there does, which also hides the target.
        touch(MotionEvent.ACTION_MOVE, p.x / 2, p.y - 5);
        assertFalse(shadowOf(service).isStoppedBySelf());
        touch(MotionEvent.ACTION_UP, p.x / 2, p.y - 5);
        assertEquals(View.GONE, remove.getVisibility());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void openAppStartsHuntListAndStops() {
        startWidget();
        bubble.findViewById(R.id.open_activity_button).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // NEW_TASK is needed because the activity is started from a service context rather than
        // from an activity.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void addHuntOpensFloatingAddScreen() {
        startWidget();
        bubble.findViewById(R.id.addBossHunting).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(AddBossFloatingActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The service stops here; the add screen starts it again when it finishes.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
