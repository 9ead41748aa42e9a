/*
 * Runs MainActivity and SettingsActivity under Robolectric to check how owned subscriptions decide
 * ads: each test fills the static BillingClient.ownedSkus, then reads the Subscription table, the
 * adView visibility, the interstitial request logs and the ad_counter preference. Purchase checks
 * store an owned SKU as a row and hide the banner, or delete a row whose SKU is not owned. Saving
 * a hunt raises ad_counter, and the count carries across activity instances. Advancing the paused
 * main looper delivers the ad load and preload callbacks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import romh.arsoft.com.romhunter.MainActivity;
import romh.arsoft.com.romhunter.R;
import romh.arsoft.com.romhunter.Services.FloatingWidgetService;
import romh.arsoft.com.romhunter.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * These SKU names go into ownedSkus and are what storedNames expects to read back as rows.
     */
    private static final String MONTHLY = "rom_premium_user_monthly_subscription";
    private static final String YEARLY = "rom_premium_user_yearly_subscription";

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Seeds and inspects subscription rows from outside the activities.
     */
    private final MonsterHuntDao dao = new MonsterHuntDao(ctx);

    @Before
    public void setUp() {
        // ownedSkus is static and outlives a test, so it is emptied before and after each one.
        BillingClient.ownedSkus.clear();
        // Any AsyncTask the activities start runs its background work on the calling thread at
        // once, so its result only waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        BillingClient.ownedSkus.clear();
    }

    /**
     * idle() runs only tasks already due; delayed ad callbacks need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T launch(Class<T> type) {
        T a = Robolectric.buildActivity(type).setup().get();
        // One second passes the 500 ms delay after which InterstitialAd, RewardedVideoAd and a
        // preloading AerServInterstitial report loaded or ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // ads report loaded
        return a;
    }

    /**
     * Makes the database look as if a monthly subscription had been stored on an earlier run.
     */
    private void storeSubscription() {
        ContentValues v = new ContentValues();
        v.put("name", MONTHLY);
        v.put("subscription_date", "2020-01-01");
        dao.insertSubscription(v);
    }

    /**
     * Reads the table with a separate helper; the cursor closes first, then the finally block
     * closes the helper.
     */
    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        MonsterDatabaseHelper helper = new MonsterDatabaseHelper(ctx);
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.rawQuery("Select name from Subscription", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        } finally {
            helper.close();
        }
        return names;
    }

    /**
     * Each interstitial request logs once under this tag, and ShadowLog keeps the logs for the
     * whole test.
     */
    private static int interstitialRequests() {
        return ShadowLog.getLogsForTag("Requesting.Main").size();
    }

    /**
     * Returns -1 when the key was never written, which tells "no save yet" apart from a stored 0.
     */
    private static int adCounter() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ROMHUNTER", 0).getInt("ad_counter", -1);
    }

    /** Adds a hunt through the add dialog: picker row, refresh time, Save. */
    private static void saveHunt(MainActivity a) {
        a.findViewById(R.id.addBossHunting).performClick();
        // The add dialog is held here because clicking ic_monsters shows the picker, which then
        // becomes the latest dialog.
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.ic_monsters).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.monster_row).performClick();
        ((EditText) add.findViewById(R.id.refresh_time)).setText("60");
        add.findViewById(R.id.btnSave).performClick();
        idle();
        assertFalse(add.isShowing()); // saved
    }

    private static void openFloatingWidget(MainActivity a) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // Calls the menu handler directly with the toolbar's item; true means the activity handled
        // it.
        assertTrue(a.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_open_fa)));
    }

    /**
     * A stored row whose SKU the store no longer holds is deleted by the launch check, so the
     * banner shows and the launch makes one interstitial request.
     */
    @Test
    public void mainPurchaseCheckClearsStaleSubscriptionAndShowsBanner() {
        storeSubscription();

        MainActivity a = launch(MainActivity.class);

        assertFalse(dao.hasSubscriptions());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        assertEquals(1, interstitialRequests());
    }

    /**
     * Exactly one non-empty debug line under FBB is logged once the main looper has run.
     */
    @Test
    public void mainLogsInstanceIdTokenAtStart() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FBB");
        assertEquals(1, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertFalse(logs.get(0).msg.isEmpty());
    }

    @Test
    public void interstitialShowsOnEverySecondSaveAcrossLaunches() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Requests made during launch are the baseline, so only requests made after a save are
        // counted.
        int requests = interstitialRequests();

        saveHunt(first.get()); // count 1: nothing shown, so no reload after a close
        assertEquals(1, adCounter());
        idle();
        assertEquals(requests, interstitialRequests());
        // Read after more than a second of looper time, false means no AerServ preload has
        // reported ready.
        assertFalse(aerServReady(first.get()));
        // The first instance is destroyed before the second launches, so only the stored
        // ad_counter carries the 1 over.
        first.pause().stop().destroy();

        MainActivity second = launch(MainActivity.class);
        requests = interstitialRequests();
        saveHunt(second); // count 2: shown, closed, and a new ad requested
        assertEquals(2, adCounter());
        idle();
        assertEquals(requests + 1, interstitialRequests());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(aerServReady(second)); // the AerServ interstitial preloads beside it
    }

    private static boolean aerServReady(MainActivity a) {
        try {
            java.lang.reflect.Field ready = MainActivity.class.getDeclaredField("aerServReady");
            ready.setAccessible(true);
            return ready.getBoolean(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * storedNames equal to a one-element list means exactly one row, so an earlier row must be
     * gone.
     */
    @Test
    public void mainPurchaseCheckStoresEitherSubscriptionAndHidesBanner() {
        // Monthly held at launch: stored before the ads check, so the banner never shows.
        BillingClient.ownedSkus.add(MONTHLY);
        MainActivity a = launch(MainActivity.class);
        assertEquals(Collections.singletonList(MONTHLY), storedNames());
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());

        // Yearly bought while the hunt list runs: the next purchase check stores it and hides the banner.
        BillingClient.ownedSkus.clear();
        // Deleting the monthly row lets the second launch start with no subscription and show the
        // banner.
        dao.deleteSubscriptions();
        MainActivity b = launch(MainActivity.class);
        assertEquals(View.VISIBLE, b.findViewById(R.id.adView).getVisibility());
        BillingClient.ownedSkus.add(YEARLY);
        // Called directly to run the purchase check again while the activity is up.
        b.checkSubscription();
        assertEquals(Collections.singletonList(YEARLY), storedNames());
        assertEquals(View.GONE, b.findViewById(R.id.adView).getVisibility());
    }

    /**
     * SettingsActivity runs its check at launch and again through initBilling, with yearly held at
     * launch and monthly added later.
     */
    @Test
    public void settingsInventoryCheckStoresEitherSubscriptionAndHidesBanner() {
        BillingClient.ownedSkus.add(YEARLY);
        SettingsActivity a = launch(SettingsActivity.class);
        assertEquals(Collections.singletonList(YEARLY), storedNames());
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());

        BillingClient.ownedSkus.clear();
        dao.deleteSubscriptions();
        SettingsActivity b = launch(SettingsActivity.class);
        assertEquals(View.VISIBLE, b.findViewById(R.id.adView).getVisibility());
        BillingClient.ownedSkus.add(MONTHLY);
        b.initBilling();
        assertEquals(Collections.singletonList(MONTHLY), storedNames());
        assertEquals(View.GONE, b.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void floatingWidgetStartsAtOnceOnlyForSubscribers() {
        // With overlay drawing allowed, only the subscription decides whether the widget starts.
        ShadowSettings.setCanDrawOverlays(true);

        // Non-subscriber: ads are set up and the widget waits behind the rewarded-video offer.
        MainActivity free = launch(MainActivity.class);
        assertEquals(1, interstitialRequests());
        openFloatingWidget(free);
        assertNull(shadowOf(free).getNextStartedService());
        assertFalse(free.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.watch));
        // Clearing the logs makes the paid part count only its own launch's interstitial requests.
        ShadowLog.clear();

        // Subscriber stored before launch (and held by the store): no ads, widget at once.
        BillingClient.ownedSkus.add(MONTHLY);
        storeSubscription();
        MainActivity paid = launch(MainActivity.class);
        assertEquals(0, interstitialRequests());
        // The SKU is both held and already stored, yet the launch check leaves a single row.
        assertEquals(1, storedNames().size()); // no duplicate row
        openFloatingWidget(paid);
        Intent service = shadowOf(paid).getNextStartedService();
        assertEquals(FloatingWidgetService.class.getName(), service.getComponent().getClassName());
        assertTrue(paid.isFinishing());

        // Subscriber at launch whose subscription the next purchase check clears: no video was
        // set up, so the watch taps go without one and the fifth starts the widget.
        MainActivity lapsed = launch(MainActivity.class);
        // The paid part's row is still stored at this launch, so no ads were set up; emptying
        // ownedSkus makes the next check delete it.
        BillingClient.ownedSkus.clear();
        lapsed.checkSubscription();
        openFloatingWidget(lapsed);
        for (int tap = 1; tap <= 5; tap++) {
            ShadowDialog.getLatestDialog().findViewById(R.id.watch).performClick();
        }
        service = shadowOf(lapsed).getNextStartedService();
        assertEquals(FloatingWidgetService.class.getName(), service.getComponent().getClassName());
    }
}
