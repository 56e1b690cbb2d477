/*
 * Runs a foreground service that changes the wallpaper each time the screen turns off, while both
 * auto wallpaper and the unlock-change setting are enabled. onStartCommand posts the ongoing
 * notification, enters the foreground and registers a runtime receiver for screen-off and
 * screen-on broadcasts. The receiver records the screen state in the static wasScreenOn and, at
 * screen off, runs the shared WallController on a new thread. onDestroy unregisters the receiver.
 */
package ru.pelvaFen.wallpapers.auto;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.wallpapers.auto.controller.WallController;

public class ForegroundServiceLook extends Service {

    String ChannelID = "ForegroundServiceLook";

    /**
     * Last screen state reported by the receiver: false after screen off and true after screen on.
     * It starts as true.
     */
    public static boolean wasScreenOn = true;

    /**
     * Created together with the service instance and reused for every screen-off change.
     */
    WallController wallController = new WallController(FonApplication.getInstance());

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The general auto wallpaper switch and the unlock-change setting must both be on;
        // otherwise no receiver is registered and no foreground notification is posted.
        if (wallController.isEnabledAutoWall && AutoWallpaperHelper.getUnlockChangeWall(this)) {
            // Skipping an already foreground service keeps repeated start commands from
            // registering the receiver twice.
            if (!isRunningForeground()) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(ChannelID, getString(R.string.auto_wallpaper_service_tittle), NotificationManager.IMPORTANCE_NONE);
                    channel.setDescription(getString(R.string.auto_wallpaper_service_description));
                    channel.setShowBadge(false);

                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                }

                Intent resultIntent;
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
                if (FonApplication.SUBSCRIBED_STATUS == 1 || ConfigHelper.isProVersion()) {
                    resultIntent = new Intent(this, SettingsAutoWallpaperActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                } else {
                    resultIntent = new Intent(this, MainActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                }

                // Uses the same request code 101 as the interval service's pending intent;
                // FLAG_IMMUTABLE exists from API 23, and newer Android versions require a
                // mutability flag.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(101, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder notification = null;


                // PRIORITY_MAX only governs how the notification is shown below Android O; from O
                // the IMPORTANCE_NONE channel decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new NotificationCompat.Builder(getApplicationContext(), ChannelID)
                            .setSmallIcon(R.drawable.icon_notification_sevice)
                            .setContentTitle(getString(R.string.auto_wallpaper_service_tittle))
                            .setContentText(getString(R.string.auto_wallpaper_service_description))
                            .setLargeIcon(null)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.auto_wallpaper_service_description)));
                } else {
                    notification = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.icon_notification_sevice)
                            .setContentTitle(getString(R.string.auto_wallpaper_service_tittle))
                            .setContentText(getString(R.string.auto_wallpaper_service_description))
                            .setLargeIcon(null)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.auto_wallpaper_service_description)));
                }


                startForeground(1, notification.build());

                // Screen on and off broadcasts are delivered only to receivers registered at
                // runtime, so this receiver is registered in code.
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(mScreenReceiverBroadcastReceiver, filter);


            }
        }



        // The system does not recreate the service after killing it, so the receiver stays active
        // only until then.
        return START_NOT_STICKY;
    }


    BroadcastReceiver mScreenReceiverBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                wasScreenOn = false;
                // The setting is read again here because it may have been switched off after the
                // receiver was registered.
                if (AutoWallpaperHelper.getUnlockChangeWall(FonApplication.getInstance())) {
                    // onReceive runs on the main thread, so the wallpaper change is started on a
                    // separate thread.
                    new Thread(()->wallController.start(false)).start();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) { //Turn ON screen
                wasScreenOn = true;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The receiver is registered only when onStartCommand took the branch above;
            // unregistering one that was never registered throws, and that exception is ignored.
            unregisterReceiver(mScreenReceiverBroadcastReceiver);
        } catch (Exception ignored) {}
    }

    /**
     * Returns the foreground flag of this class's entry among the running services, or false when
     * no entry matches.
     */
    public boolean isRunningForeground(){
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ForegroundServiceLook.class.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startAutoWallLook(Context context){
        try {
            Intent intent = new Intent(context, ForegroundServiceLook.class);
            // Start failures are swallowed, so callers cannot tell whether the service started.
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception ignored){}

    }
}
