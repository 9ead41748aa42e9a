/*
 * Fires the hunt alarms by hand: each test finds the alarm AlarmManager holds for a receiver,
 * takes the intent saved in its PendingIntent and passes it to that receiver's onReceive. The
 * chain checked is: adding a hunt schedules a NotificationPublisher alarm; that receiver posts the
 * notification, queues a speech job when voice is on, and schedules a DeleteHuntPublisher alarm at
 * respawn; that one renews or deletes the hunt and starts MainActivity when the app's activity is
 * the top task, and nothing otherwise. The running-task list is faked through the ActivityManager
 * shadow.
 */
package romh.arsoft.com.romhunter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import romh.arsoft.com.romhunter.Broadcaster.DeleteHuntPublisher;
import romh.arsoft.com.romhunter.Broadcaster.NotificationPublisher;
import romh.arsoft.com.romhunter.Services.ServiceTextToSpeech;
import unnamed.AlarmScheduler;
import unnamed.HuntAlarm;
import unnamed.Monster;
import unnamed.MonsterHuntDao;

/** Alarm to notification, spawn-time renewal or deletion, and the spoken alert. */
@RunWith(RobolectricTestRunner.class)
public class HuntAlarmsTest {
    private static final long MIN = 60000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final MonsterHuntDao dao = new MonsterHuntDao(app);
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void notifyAlarmPostsNotificationSpeaksWhenVoiceOnAndSetsSpawnAlarm() {
        int id = HuntListTest.addHunt(dao, "Eddga", 30, 2, 0);
        Intent fired = savedIntent(alarm(NotificationPublisher.class));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        new NotificationPublisher().onReceive(app, fired);
        assertTrue(jobs.getAllPendingJobs().isEmpty()); // voice is off by default

        // Enabling voice and firing the same intent again queues exactly one job, for
        // ServiceTextToSpeech.
        app.getSharedPreferences("ROMHUNTER", 0).edit().putBoolean("is_voice_enabled", true).commit();
        new NotificationPublisher().onReceive(app, fired);
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(ServiceTextToSpeech.class.getName(), pending.get(0).getService().getClassName());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is read; its text gives the two minutes before respawn.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Eddga is coming out 2 minute(s) from now.",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getLargeIcon());

        ScheduledAlarm spawn = alarm(DeleteHuntPublisher.class);
        HuntAlarm h = hunt(id);
        // The respawn alarm fires at the hunt's notify time cut to the minute and names the hunt
        // by id.
        assertEquals(HuntListTest.minute(h.notifyTime), spawn.triggerAtTime);
        assertEquals("" + id, savedIntent(spawn).getStringExtra(DeleteHuntPublisher.EXTRA_HUNT_ID));
    }

    @Test
    public void spawnAlarmRenewsAutoMvpBy121MinutesAndOpensTheApp() {
        topActivity(new ComponentName(app, MainActivity.class));
        int id = HuntListTest.addHunt(dao, "Eddga", 30, 2, 1);
        new NotificationPublisher().onReceive(app, savedIntent(alarm(NotificationPublisher.class)));
        Intent spawn = savedIntent(alarm(DeleteHuntPublisher.class));
        // Clock readings around the call bound the new date_created.
        long before = System.currentTimeMillis();
        new DeleteHuntPublisher().onReceive(app, spawn);
        long after = System.currentTimeMillis();

        HuntAlarm h = hunt(id);
        assertEquals(121, h.refreshTime);
        HuntListTest.assertBetween(before, after, h.dateCreated);
        // Renewal restarts the cycle from now: notify time is dateCreated plus 121 minutes,
        // 7,260,000 ms, and the next notification alarm sits 2 minutes before that, cut to the
        // minute.
        assertEquals(h.dateCreated + 121 * MIN, h.notifyTime);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size()); // only the next notification alarm
        assertEquals(HuntListTest.minute(h.notifyTime - 2 * MIN), alarm(NotificationPublisher.class).triggerAtTime);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("app not opened", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void spawnRenewsOtherTypesBy31DeletesOneOffsAndStaysQuietInBackground() {
        // Another app on top means the renewal must not start any activity.
        topActivity(new ComponentName("com.other.app", "com.other.app.Main"));
        int mini = HuntListTest.addHunt(dao, "Smokie", 30, 3, 1);
        int once = HuntListTest.addHunt(dao, "Eddga", 30, 3, 0);
        spawn("" + mini);
        spawn("" + once);

        HuntAlarm h = hunt(mini);
        // This auto hunt renews by 31 minutes rather than 121, while the one-off row is deleted.
        assertEquals(31, h.refreshTime);
        assertEquals(h.dateCreated + 31 * MIN, h.notifyTime);
        assertTrue(dao.queryMonsterHunts("Select * from MonsterHunt where id=" + once).isEmpty());
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size()); // the one-off's alarm is cancelled
        assertEquals("" + mini, savedIntent(alarms.get(0)).getStringExtra(NotificationPublisher.EXTRA_HUNT_ID));
        assertNull(shadowOf(app).getNextStartedActivity());
        topActivity(null); // the app is closed: no task at all
        // Even with no running task at all, renewal opens nothing.
        spawn("" + mini);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void spawnWithMissingNonNumericOrUnknownIdChangesNothing() {
        int id = HuntListTest.addHunt(dao, "Smokie", 30, 3, 0);
        HuntAlarm was = hunt(id);
        spawn(null);
        spawn("abc");
        spawn("" + (id + 1));
        HuntAlarm now = hunt(id);
        assertEquals(was.refreshTime, now.refreshTime);
        assertEquals(was.notifyTime, now.notifyTime);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void notifyAlarmIsRoundedDownToTheMinuteOnA12HourClock() {
        Calendar c = Calendar.getInstance();
        // 13:07:45.500 is cut to 13:07:00.000, and the alarm fires notifyBefore minutes earlier.
        c.set(2024, Calendar.MAY, 10, 13, 7, 45);
        c.set(Calendar.MILLISECOND, 500);
        HuntAlarm h = new HuntAlarm();
        h.id = 7;
        h.notifyBefore = 3;
        h.notifyTime = c.getTimeInMillis();
        Monster m = new Monster();
        m.name = "Eddga";
        new AlarmScheduler(app).scheduleNotification(h, m);

        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        ScheduledAlarm a = alarm(NotificationPublisher.class);
        assertEquals(c.getTimeInMillis() - 3 * MIN, a.triggerAtTime); // 13:04:00.000
        // The deletion-time extra is the cut respawn time as a decimal string, not the raw
        // notifyTime.
        assertEquals("" + c.getTimeInMillis(),
                savedIntent(a).getStringExtra(NotificationPublisher.EXTRA_HUNT_DELETION_TIME));
    }

    @Test(timeout = 30000)
    public void speechServiceSpeaksEachGivenTextWithoutBlockingInit() throws Exception {
        String say = "Eddga is coming out 2 minute(s) from now.", next = "Smokie is coming out now.";
        ServiceTextToSpeech service = Robolectric.buildService(ServiceTextToSpeech.class).create().get();
        Thread worker = speak(service, say);
        // Waiting until speechText holds the text shows the worker has taken the request before
        // init is reported.
        while (!say.equals(service.speechText)) {
            Thread.sleep(10);
        }
        // Robolectric's engine never reports init by itself: report it as the engine would
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        long start = System.currentTimeMillis();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // onInit runs on the test thread and must return within 2 s, so it cannot wait on the
        // worker.
        assertTrue("init blocked the main thread", System.currentTimeMillis() - start < 2000);
        worker.join(5000);
        assertFalse(worker.isAlive());
        speak(service, next).join(5000); // a second request to the running service
        // Both texts are spoken, in request order, by the one engine.
        assertEquals(Arrays.asList(say, next), shadowOf(tts).getSpokenTextList());
        ServiceTextToSpeech noEngine = Robolectric.buildService(ServiceTextToSpeech.class).create().get();
        // A second service whose engine reports ERROR at init; its job must still end within the
        // join.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        Thread failed = speak(noEngine, say);
        failed.join(5000);
        assertFalse("a failed engine left the job waiting", failed.isAlive());
    }

    /**
     * onHandleWork runs on its own thread because it may wait for the engine, which would block
     * the test thread.
     */
    private static Thread speak(ServiceTextToSpeech service, String text) {
        Thread worker = new Thread(() -> service.onHandleWork(new Intent().putExtra("speechText", text)));
        worker.start();
        return worker;
    }

    /**
     * null gives an empty task list rather than a task without a top activity.
     */
    private void topActivity(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(top == null ? Collections.emptyList() : Collections.singletonList(task));
    }

    /**
     * get(0) fails if the row is gone.
     */
    private HuntAlarm hunt(int id) {
        return dao.queryMonsterHunts("Select * from MonsterHunt where id=" + id).get(0);
    }

    private void spawn(String id) {
        Intent i = new Intent(app, DeleteHuntPublisher.class);
        // With null the intent carries no id extra at all.
        if (id != null) i.putExtra(DeleteHuntPublisher.EXTRA_HUNT_ID, id);
        new DeleteHuntPublisher().onReceive(app, i);
    }

    private ScheduledAlarm alarm(Class<?> receiver) {
        // Returns the first scheduled alarm whose intent targets the receiver class, and fails the
        // test when none does.
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (savedIntent(a).getComponent().getClassName().equals(receiver.getName())) return a;
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private static Intent savedIntent(ScheduledAlarm a) {
        return shadowOf(a.operation).getSavedIntent();
    }
}
