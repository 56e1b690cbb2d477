/*
 * Starts the scheduler for the automatic change from the saved settings. startTaskService checks
 * the on flag, optionally clears the alarm and the queued work, and then starts exactly one path:
 * the unlock service, ForegroundService, a chain of one-time WorkManager requests, or a repeating
 * RTC_WAKEUP alarm. Both the alarm and the work end in WallController.start(false), which checks
 * the on flag again. Each time they schedule, both paths read the interval from getIntervalChange.
 */
package ru.pelvaFen.wallpapers.auto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.wallpapers.auto.controller.WallController;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

/**
 * Starts and stops the scheduler of the automatic change that the user picked: the change on
 * unlock, the app's own manager (ForegroundService), AlarmManager or WorkManager.
 */
public class WallTaskService {
    public static final String WORK_NAME = "auto_wallpaper";

    /**
     * The saved interval in seconds. A stored count of 0 counts as 15, as the screen shows it.
     */
    public static int getIntervalChange() {
        AutoWallpaperDetails details = new AutoWallpaperHelper().getAutoWallpaperDetails();
        int count = details.getCount() == 0 ? SettingsAutoWallpaperActivity.DEFAULT_COUNT : details.getCount();
        // value: 0 - minutes, 1 - hours, 2 - days
        if (details.getValue() == 1) {
            // For example, count 3 with value 1 gives 3 × 3600 = 10800 seconds.
            return count * 3600;
        } else if (details.getValue() == 2) {
            return count * 86400;
        }
        // Any value other than 1 or 2 counts as minutes; the defaults 15 and 0 give 900 seconds.
        return count * 60;
    }

    /**
     * Does nothing while the change is off. replace cancels what is scheduled first.
     */
    public static void startTaskService(Context context, boolean replace) {
        if (!AutoWallpaperHelper.isEnabled(context)) {
            return;
        }
        // Even without replace, a new alarm supersedes the old one because both use the same
        // PendingIntent, whereas queued work stays because of KEEP.
        if (replace) {
            cancelAllTasks(context);
        }

        // Unlock mode takes precedence over the scheduler type, so no timed path starts while it
        // is on.
        if (AutoWallpaperHelper.getUnlockChangeWall(context)) {
            ForegroundServiceLook.startAutoWallLook(context);
            return;
        }

        int typeOfService = AutoWallpaperHelper.getTypeOfService(context);
        if (typeOfService == 0) {
            ForegroundService.startAutoWall(context);
        } else if (typeOfService == 2) {
            // KEEP leaves an existing chain untouched, so calling this again does not reset its
            // delay.
            enqueueWork(context, ExistingWorkPolicy.KEEP);
        } else {
            long interval = getIntervalChange() * 1000L;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first change comes one interval from now, and the alarm then repeats at that
            // interval.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, getAlarmIntent(context));
        }
    }

    /**
     * Cancels the alarm and the work. The services are stopped by their caller.
     */
    public static void cancelAllTasks(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
        // Cancels the whole unique chain, including a request that a running worker has appended.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The component is the same each time, with request code 0 and no extras, so cancel
        // matches the PendingIntent the alarm holds; FLAG_IMMUTABLE exists only from Android 6.
        return PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * One run after the interval; each run enqueues the next, since a periodic request cannot be
     * shorter than 15 minutes.
     */
    private static void enqueueWork(Context context, ExistingWorkPolicy policy) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WallWorker.class)
                .setInitialDelay(getIntervalChange(), TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, policy, request);
    }

    /**
     * Target of the alarm: changes the wallpaper off the main thread.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // goAsync keeps the broadcast alive after onReceive returns, so the change can run on
            // the new thread; finish releases it.
            PendingResult result = goAsync();
            new Thread(() -> {
                new WallController(context).start(false);
                result.finish();
            }).start();
        }
    }

    public static class WallWorker extends Worker {
        public WallWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            // Runs on WorkManager's background thread, so the change may block here.
            new WallController(getApplicationContext()).start(false);
            // A cancelled run schedules nothing more.
            if (!isStopped()) {
                // The delay is read again, so an interval changed on the screen applies from the
                // next run; APPEND_OR_REPLACE chains the new request after this one, which is
                // still unfinished.
                enqueueWork(getApplicationContext(), ExistingWorkPolicy.APPEND_OR_REPLACE);
            }
            return Result.success();
        }
    }
}
