/*
 * Robolectric tests of SettingsActivity's voice switch and subscription buttons. At creation the
 * activity asks for a TTS data check through startActivityForResult; startWithTtsResult answers it
 * with a pass or fail code, which decides whether turning the switch on stores is_voice_enabled in
 * the ROMHUNTER preferences or opens a dialog offering the installer. Subscriptions are DAO rows:
 * the tests insert one and check both the buttons' toasts and that starting the activity removes
 * it.
 */
package romh.arsoft.com.romhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MonsterHuntDao;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The Robolectric application, so preferences and DAO rows written here are the ones the
     * activity reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final MonsterHuntDao dao = new MonsterHuntDao(ctx);

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Answers the TTS data check the activity started at creation with the given result. */
    private SettingsActivity startWithTtsResult(int result) {
        SettingsActivity a = start();
        // Takes the check request the activity issued while being created.
        ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        // Clearing the queue leaves only starts made later, such as the installer.
        shadowOf(a).clearNextStartedActivities();
        // Delivers the result code as the answer to that check, with an empty data intent.
        shadowOf(a).receiveResult(check.intent, result, new Intent());
        return a;
    }

    private void storeSubscription() {
        ContentValues v = new ContentValues();
        v.put("name", "rom_premium_user_monthly_subscription");
        v.put("subscription_date", "2020-01-01");
        // One row with a name and a date is enough for hasSubscriptions to report true, as the
        // later asserts show.
        dao.insertSubscription(v);
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("ROMHUNTER", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voiceSwitchStoresPreferenceWhenTtsCheckPasses() {
        SettingsActivity a = startWithTtsResult(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        Switch voice = a.findViewById(R.id.voice_switch);

        voice.performClick();
        assertTrue(voice.isChecked());
        assertTrue(prefs().getBoolean("is_voice_enabled", false));
        // A passed check opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        voice.performClick();
        // The default of true means a false here was written by the second click.
        assertFalse(prefs().getBoolean("is_voice_enabled", true));
    }

    @Test
    public void failedTtsCheckOffersInstallOnSwitchOn() {
        SettingsActivity a = startWithTtsResult(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
        Switch voice = a.findViewById(R.id.voice_switch);

        // Cancel turns the switch back off and stores no enabled voice.
        voice.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(prefs().getBoolean("is_voice_enabled", false));
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Cancel sits on the neutral button.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(voice.isChecked());
        assertFalse(dialog.isShowing());
        // Cancelling starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Enable starts the TTS data installer and turns the switch off again.
        voice.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Enable sits on the negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(voice.isChecked());
        assertFalse(prefs().getBoolean("is_voice_enabled", true));
        List<String> started = new ArrayList<>();
        // Drains every started intent, since the installer need not be the first one.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) started.add(i.getAction());
        assertTrue(started.contains(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
    }

    @Test
    public void subscribeButtonsReportFailedPurchaseOrExistingPremium() {
        SettingsActivity a = start();

        a.findViewById(R.id.subscribe).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Feature Purchase Failed: "));
        // Reset so the yearly button's toast is not mistaken for the monthly one.
        ShadowToast.reset();
        a.findViewById(R.id.subscribeYearly).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Feature Purchase Failed: "));

        storeSubscription();
        // With a stored row, both buttons report premium status.
        for (int id : new int[] {R.id.subscribe, R.id.subscribeYearly}) {
            ShadowToast.reset();
            a.findViewById(id).performClick();
            assertEquals("You are already a PREMIUM USER. Thank you.", ShadowToast.getTextOfLatestToast());
        }
        // The clicks leave the stored row in place.
        assertTrue(dao.hasSubscriptions());
    }

    @Test
    public void inventoryCheckClearsUnheldSubscriptionAndBannerShows() {
        storeSubscription();
        assertTrue(dao.hasSubscriptions());

        SettingsActivity a = start();

        // Starting the activity cleared the row stored beforehand.
        assertFalse(dao.hasSubscriptions());
        // The ad banner shows once no subscription row is stored.
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
    }
}
