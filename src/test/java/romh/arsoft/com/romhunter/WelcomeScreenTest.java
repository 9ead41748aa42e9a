/*
 * Launches the activity the manifest marks MAIN/LAUNCHER under Robolectric and checks the welcome
 * flow it shows: exactly one of three step views is visible, the next and back buttons on each
 * step move between them, and skip on step one or finish on step three end the activity, start
 * MainActivity and store new_user as false in the ROMHUNTER preferences. A user whose preferences
 * already hold new_user as false is sent straight to MainActivity. Each test launches its own
 * activity.
 */
package romh.arsoft.com.romhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {
    /**
     * The application both supplies the launch intent and holds the preferences and
     * started-activity queue that assertOpenedMain reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the manifest marks MAIN/LAUNCHER, as StartApp does. */
    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> c =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its layout is attached
        // and performClick reaches the listeners.
        return Robolectric.buildActivity(c, launch).setup().get();
    }

    /**
     * shown is 1-based: shown = 2 expects step1 GONE, step2 VISIBLE and step3 GONE, so a hidden
     * step must be GONE, not INVISIBLE; the message names the step that failed.
     */
    private static void assertStep(Activity a, int shown) {
        int[] steps = {R.id.step1, R.id.step2, R.id.step3};
        for (int i = 0; i < 3; i++) {
            assertEquals("step" + (i + 1), i + 1 == shown ? View.VISIBLE : View.GONE,
                    a.findViewById(steps[i]).getVisibility());
        }
    }

    /**
     * getBoolean defaults to true, so a preference that was never written fails the last check
     * just as a stored true would.
     */
    private void assertOpenedMain(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("ROMHUNTER", Context.MODE_PRIVATE)
                .getBoolean("new_user", true));
    }

    @Test
    public void launcherStartsAndShowsFirstStep() throws Exception {
        Activity a = launch();
        assertFalse(a.isFinishing());
        assertStep(a, 1);
    }

    /**
     * Each step has its own buttons, so step three is reached only through next1 and then next2.
     */
    @Test
    public void nextAndBackMoveBetweenTheThreeSteps() throws Exception {
        Activity a = launch();
        a.findViewById(R.id.next1).performClick();
        assertStep(a, 2);
        a.findViewById(R.id.back2).performClick();
        assertStep(a, 1);
        a.findViewById(R.id.next1).performClick();
        a.findViewById(R.id.next2).performClick();
        assertStep(a, 3);
        a.findViewById(R.id.back3).performClick();
        assertStep(a, 2);
    }

    @Test
    public void skipOpensMainAndMarksUserAsSeen() throws Exception {
        Activity a = launch();
        a.findViewById(R.id.skip1).performClick();
        assertOpenedMain(a);
    }

    @Test
    public void finishOnLastStepOpensMainAndMarksUserAsSeen() throws Exception {
        Activity a = launch();
        a.findViewById(R.id.next1).performClick();
        a.findViewById(R.id.next2).performClick();
        a.findViewById(R.id.finish).performClick();
        assertOpenedMain(a);
    }

    @Test
    public void returningUserGoesStraightToMain() throws Exception {
        // commit() writes synchronously, so the value is stored before the launched activity reads
        // it during setup.
        app.getSharedPreferences("ROMHUNTER", Context.MODE_PRIVATE).edit()
                .putBoolean("new_user", false).commit();
        assertOpenedMain(launch());
    }
}
