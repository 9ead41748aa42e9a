/*
 * Exercises MainActivity's navigation drawer: each menu item must start its screen and close the
 * drawer, the welcome item sets new_user and hands over to WelcomeScreen, About shows the manifest
 * version, the event item runs a validated invite dialog, and rate-us opens the store page. select
 * opens the drawer, hands the item straight to onNavigationItemSelected, lets frames run, and
 * returns whatever activity was started, which is null for items that show a dialog instead.
 * Preferences are read from the ROMHUNTER file the activity writes.
 */
package romh.arsoft.com.romhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private DrawerLayout drawer;

    @Before
    public void start() {
        // A fresh activity per test, so drawer state does not carry over between tests.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = main.findViewById(R.id.drawer_layout);
    }

    /** Opens the drawer and picks the NavigationView's own menu item, as a tap on it would. */
    private Intent select(int itemId) {
        drawer.openDrawer(GravityCompat.START);
        idle();
        // Checked before selecting so the closed check afterwards proves the item closed the
        // drawer rather than it never opening.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
        assertFalse("drawer closed", drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs ~1 s of frames: the looper, then the drawer's scroll step as each drawn frame does. */
    private void idle() {
        // 60 steps of 16 ms come to 960 ms, enough for the drawer to finish opening or closing
        // before its state is asserted.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Throws NullPointerException when no activity was started, as for the event item.
     */
    private static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void itemsOpenTheirScreensAndCloseTheDrawer() {
        assertEquals(SettingsActivity.class.getName(), target(select(R.id.nav_settings)));
        assertEquals(MonstersActivity.class.getName(), target(select(R.id.nav_mvp_list)));
        assertEquals(About.class.getName(), target(select(R.id.nav_about)));
    }

    @Test
    public void welcomeItemMarksNewUserAndRestartsWelcome() {
        Intent welcome = select(R.id.nav_welcome);
        assertEquals(WelcomeScreen.class.getName(), target(welcome));
        assertTrue(main.isFinishing());
        // The flag is written before MainActivity finishes, so the WelcomeScreen built next from
        // the same intent sees it.
        assertTrue(prefs().getBoolean("new_user", false));
        // the welcome screen now stays on its first step instead of passing on to MainActivity
        WelcomeScreen w = Robolectric.buildActivity(WelcomeScreen.class, welcome).setup().get();
        assertFalse(w.isFinishing());
    }

    @Test
    public void aboutShowsManifestVersion() {
        // Builds About from the very intent the drawer started, so the screen is reached the way a
        // user reaches it.
        About about = Robolectric.buildActivity(About.class, select(R.id.nav_about)).setup().get();
        String shown = ((TextView) about.findViewById(R.id.app_version)).getText().toString();
        assertTrue(shown, shown.contains("1.1.18"));
    }

    /**
     * The event item starts no activity; it only shows a dialog, which must be the latest one and
     * visible.
     */
    private Dialog openEvent() {
        assertNull(select(R.id.nav_event));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void fillAndSave(Dialog d, String name, String email) {
        ((EditText) d.findViewById(R.id.char_name)).setText(name);
        ((EditText) d.findViewById(R.id.email)).setText(email);
        d.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void eventInviteValidatesStoresNameLogsAndOpensEmailChooser() {
        Dialog d = openEvent();
        fillAndSave(d, "Hero", "");
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts so the next assertion cannot pass on the toast left by the
        // first attempt.
        ShadowToast.reset();
        fillAndSave(d, "", "a@b.c");
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Invalid attempts neither store the name, close the dialog nor start anything.
        assertFalse(prefs().contains("ign"));

        fillAndSave(d, "Hero", "a@b.c");
        assertFalse(d.isShowing());
        assertEquals("Hero", prefs().getString("ign", null));
        // The valid save wraps an ACTION_SEND intent in a chooser; the address travels as the
        // first element of the EXTRA_EMAIL array.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("a@b.c", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        boolean logged = false;
        // The analytics event is found in the log under the FirebaseAnalytics tag, with name and
        // email joined by a hyphen.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged |= item.msg.startsWith("event select_content") && item.msg.contains("Hero-a@b.c");
        }
        assertTrue("analytics event logged", logged);

        // Reopening the dialog prefills the name from the stored ign preference.
        Dialog again = openEvent();
        assertEquals("Hero", ((EditText) again.findViewById(R.id.char_name)).getText().toString());
    }

    @Test
    public void eventInviteWithoutEmailAppToastsInsteadOfCrashing() {
        // unresolved intents now throw ActivityNotFoundException, as on a device without a handler
        shadowOf(app).checkActivities(true);
        Dialog d = openEvent();
        fillAndSave(d, "Hero", "a@b.c");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        // The name is still saved when no email app exists, so storing happens before the chooser
        // is tried.
        assertEquals("Hero", prefs().getString("ign", null));
    }

    @Test
    public void rateUsOpensStorePage() {
        // Rate us is a view clicked directly rather than a menu item passed through select.
        main.findViewById(R.id.nav_rate_us).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rate_now).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The store page is addressed by the app's package id.
        assertEquals("https://play.google.com/store/apps/details?id=romh.arsoft.com.romhunter",
                view.getDataString());
        assertFalse(d.isShowing());
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("ROMHUNTER", Context.MODE_PRIVATE);
    }
}
