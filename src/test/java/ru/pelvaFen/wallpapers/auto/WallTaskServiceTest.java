/*
 * Clicks the switches on the auto-wallpaper settings screen and checks each way of changing
 * wallpaper: an own foreground loop, a repeating alarm, WorkManager and a service that listens for
 * screen-off. The last test checks that switching off cancels them all. setUp clears WorkManager's
 * statics, writes pictures to favorites and builds a fresh activity for each test. click idles the
 * main looper after each tap. awaitWallpaper polls the shadow WallpaperManager because the change
 * can finish on another thread.
 */
package ru.pelvaFen.wallpapers.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.wallpapers.auto.controller.WallControllerTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallTaskServiceTest {
    /**
     * Fifteen minutes in milliseconds, 15 × 60 × 1000 = 900000: the alarm's exact repeat interval
     * and the upper bound for the work's first delay.
     */
    private static final long INTERVAL = 15 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsAutoWallpaperActivity activity;

    @Before
    public void setUp() throws Exception {
        // WorkManager keeps its instance in statics, which outlive each test's application.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Two square pictures, 10 and 20 pixels wide, give every mode something to set; which one
        // is set is not checked here.
        WallControllerTest.writePictures(WallControllerTest.favorites(app), 10, 20);
        activity = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // 200 ms of simulated main-looper time lets handlers posted by the click run before the
        // test looks at services, alarms or work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void awaitWallpaper() throws InterruptedException {
        WallpaperManager manager = WallpaperManager.getInstance(app);
        // Up to 100 polls at 50 ms, about five seconds, before the final assertion fails.
        for (int i = 0; i < 100 && shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    private List<WorkInfo> works() throws Exception {
        // get() blocks on the future; only entries under the unique work name are returned, so
        // their count shows whether a next run was enqueued.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(WallTaskService.WORK_NAME).get();
    }

    @Test
    public void ownManagerRunsForegroundLoop() throws Exception {
        click(R.id.ch_7FonManager);
        click(R.id.ch_auto_wallpaper);
        // With the own-manager box ticked first, enabling starts ForegroundService, whose start
        // intent is picked up here.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());

        // A device lists the service as foreground once it has called startForeground; the loop
        // thread is held at its first look until the test has listed it so.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, start).create().get();
        Object cache = ReflectionHelpers.getField(service.getBaseContext(), "mServiceCache");
        synchronized (cache) {
            service.onStartCommand(start, 0, 1);
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, ForegroundService.class);
            info.foreground = true;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        }
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        awaitWallpaper();
        // The service was built by hand, so nothing else ends it; onDestroy is called here to
        // finish its lifecycle.
        service.onDestroy();
    }

    @Test
    public void alarmFiresAtTheInterval() throws Exception {
        click(R.id.ch_auto_wallpaper);
        // With no scheduler box ticked, enabling schedules a repeating alarm, and its interval
        // must equal INTERVAL exactly.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(INTERVAL, alarm.getIntervalMs());

        // Sending the PendingIntent by hand plays the alarm firing; idling the main looper then
        // delivers it.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        awaitWallpaper();
    }

    @Test
    public void workRunsAndSchedulesTheNext() throws Exception {
        click(R.id.ch_WorkManager);
        click(R.id.ch_auto_wallpaper);
        assertEquals(WorkInfo.State.ENQUEUED, works().get(0).getState());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        long delay = jobs.getAllPendingJobs().get(0).getMinLatencyMillis();
        // The first run waits at most one interval and more than one minute less, so between
        // 840000 and 900000 ms.
        assertTrue(delay > INTERVAL - 60000 && delay <= INTERVAL);

        // A random id, empty input and a direct executor (Runnable::run) let doWork run on this
        // thread without WorkManager scheduling it.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        new WallTaskService.WallWorker(app, params).doWork();
        awaitWallpaper();
        // Two entries under the unique name: the run enqueued on enabling plus the one doWork
        // enqueued for the next change.
        assertEquals(2, works().size());
    }

    @Test
    public void unlockModeChangesOnScreenOff() throws Exception {
        click(R.id.ch_auto_wallpaper);
        click(R.id.ch_change_wall_unlock);
        Intent start = shadowOf(app).getNextStartedService();
        // Enabling may start other services first, so the queue is read until the look service's
        // intent turns up.
        while (!ForegroundServiceLook.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        ForegroundServiceLook service = Robolectric.buildService(ForegroundServiceLook.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        awaitWallpaper();

        click(R.id.ch_change_wall_unlock);
        // Clears the stored bitmaps so the null check below sees only what the second screen-off
        // might set.
        ShadowWallpaperManager.reset();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // A real 300 ms sleep leaves time for a change on another thread; with unlock change off,
        // none may arrive.
        Thread.sleep(300);
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void switchingOffCancelsEverything() throws Exception {
        click(R.id.ch_auto_wallpaper);
        // A new service type restarts the change with that scheduler.
        click(R.id.ch_WorkManager);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // No alarm is left after the scheduler switch, so the restart dropped the alarm set on
        // enabling.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals(WorkInfo.State.ENQUEUED, works().get(0).getState());

        click(R.id.ch_auto_wallpaper);
        assertEquals(WorkInfo.State.CANCELLED, works().get(0).getState());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        // Switching off stops both services, ForegroundService first and then
        // ForegroundServiceLook.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ForegroundServiceLook.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
