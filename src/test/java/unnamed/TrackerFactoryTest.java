/*
 * Checks that TrackerFactory.create, with the SDK never started, hands out trackers that accept
 * every lifecycle call without reporting anything through their listener, and whose trackPlayer
 * returns false. It also checks that resolving a ReactiveVideoTrackerProvider yields a
 * VideoTracker that behaves the same way.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackerFactoryTest {

    /** Fails the test if a no-op tracker ever reports anything. */
    private final TrackerListener silent = new TrackerListener() {
        @Override
        public void onMessage(String message) {
            // Each callback throws, so any report from a tracker fails the test at the call that
            // made it.
            throw new AssertionError(message);
        }

        @Override
        public void onEvent(String event) {
            throw new AssertionError(event);
        }

        @Override
        public void onError(String error) {
            throw new AssertionError(error);
        }
    };

    @Test
    public void withTheSdkNotStartedEveryTrackerTakesEveryCall() {
        Application app = RuntimeEnvironment.getApplication();
        TrackerFactory factory = TrackerFactory.create();
        Map<String, String> tags = new HashMap<>();
        tags.put("level", "1");

        WebAdTracker web = factory.createWebAdTracker(new WebView(app));
        WebAdTracker container = factory.createAdContainerTracker(new FrameLayout(app));
        // The WebView and FrameLayout trackers share the WebAdTracker type, so one loop runs the
        // same set, start, stop, release order on both.
        for (WebAdTracker tracker : new WebAdTracker[]{web, container}) {
            tracker.setListener(silent);
            tracker.start();
            tracker.stop();
            tracker.release();
        }

        View adView = new View(app);
        DisplayTracker display = factory.createDisplayTracker(adView, tags);
        display.setListener(silent);
        display.start();
        // A CLICK interaction between start and stop must also pass without a report.
        display.trackInteraction(DisplayTracker.InteractionType.CLICK);
        display.stop();
        display.release();

        NativeVideoTracker nativeVideo = factory.createNativeVideoTracker("ad-container");
        nativeVideo.setListener(silent);
        nativeVideo.attachView(adView);
        nativeVideo.start();
        // false means the player is not tracked; a null second argument is accepted without an
        // exception.
        assertFalse(nativeVideo.trackPlayer(tags, null, adView));
        nativeVideo.pause();
        nativeVideo.stop();
    }

    @Test
    public void resolveGivesAVideoTrackerThatTracksNothing() {
        // resolve returns Object, so the type is checked before the cast.
        Object resolved = TrackerFactory.create().resolve(new ReactiveVideoTrackerProvider("placement-1"));
        assertTrue(resolved instanceof VideoTracker);

        VideoTracker video = (VideoTracker) resolved;
        View adView = new View(RuntimeEnvironment.getApplication());
        video.setListener(silent);
        video.setVolume(0.5);
        video.start();
        // An empty tag map with 1 as the player still tracks nothing.
        assertFalse(video.trackPlayer(Collections.<String, String>emptyMap(), 1, adView));
        video.stop();
    }
}
