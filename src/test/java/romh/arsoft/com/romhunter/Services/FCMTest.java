/*
 * Tests the FCM service by starting it with an Intent whose extras form a push message and reading
 * back the lines it logs under the "FCM" tag.
 */
package romh.arsoft.com.romhunter.Services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCMTest {

    /** Delivers a push message to the app's messaging service, as the messaging host does. */
    private List<String> deliver(Intent message) {
        // create() and then startCommand hand the intent to the service with flags 0 and start id
        // 1.
        Robolectric.buildService(FCM.class, message).create().startCommand(0, 1);
        List<String> lines = new ArrayList<>();
        // ShadowLog keeps entries per tag in the order they were written.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FCM")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void logsTheSenderTheDataAndTheNotificationBody() {
        Intent message = new Intent()
                .putExtra("from", "/topics/hunts")
                .putExtra("boss", "Drake")
                .putExtra("notification_body", "Drake respawns soon");

        List<String> lines = deliver(message);

        // The from and notification_body extras are kept out of the data map, so only boss appears
        // in the payload line.
        assertEquals(3, lines.size());
        assertEquals("From: /topics/hunts", lines.get(0));
        assertEquals("Message data payload: {boss=Drake}", lines.get(1));
        assertEquals("Message Notification Body: Drake respawns soon", lines.get(2));
    }

    @Test
    public void aMessageWithNoDataAndNoNotificationLogsOnlyTheSender() {
        List<String> lines = deliver(new Intent().putExtra("from", "12345"));

        // With no other extras, the data and notification lines are both skipped.
        assertEquals(1, lines.size());
        assertEquals("From: 12345", lines.get(0));
    }
}
