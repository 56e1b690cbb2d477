/*
 * Runs a foreground service that changes the wallpaper at a fixed interval while auto wallpaper is
 * enabled. onStartCommand posts the ongoing notification, enters the foreground and launches one
 * worker thread that calls WallController.start(false) between sleeps. onDestroy stops that thread
 * through the shared volatile RunThread flag, and isRunningForeground both prevents a second
 * worker and ends the loop once the service leaves the foreground.
 */
package ru.pelvaFen.wallpapers.auto;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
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

public class ForegroundService extends Service {

    String ChannelID = "ForegroundService";

    /**
     * Written on the main thread by onDestroy and read by the worker thread; volatile makes that
     * write visible to the worker.
     */
    volatile boolean RunThread = true;

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        WallController wallController = new WallController(FonApplication.getInstance());

        if (wallController.isEnabledAutoWall) {
            // If this service is already in the foreground, repeated start commands create no
            // second notification or worker thread.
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
                // Tapping the notification opens the auto wallpaper settings when the subscription
                // status is 1 or the pro flag is set, and the main screen otherwise.
                if (FonApplication.SUBSCRIBED_STATUS == 1 || ConfigHelper.isProVersion()) {
                    resultIntent = new Intent(this, SettingsAutoWallpaperActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                } else {
                    resultIntent = new Intent(this, MainActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                }

                // Request code 101 with FLAG_UPDATE_CURRENT reuses a matching pending intent;
                // FLAG_IMMUTABLE exists from API 23, and newer Android versions require a
                // mutability flag.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(101, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder notification = null;


                // Below Android O the builder takes no channel and the priority set here governs
                // how the notification is shown; from O the channel importance does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new NotificationCompat.Builder(getApplicationContext(), ChannelID)
                            .setSmallIcon(R.drawable.icon_notification_sevice)
                            .setContentTitle(getString(R.string.auto_wallpaper_service_tittle))
                            .setContentText(getString(R.string.auto_wallpaper_service_description))
                            .setLargeIcon(null)
                            .setVibrate(new long[]{0L})
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(resultPendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.auto_wallpaper_service_description)));
                } else {
                    notification = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.icon_notification_sevice)
                            .setContentTitle(getString(R.string.auto_wallpaper_service_tittle))
                            .setContentText(getString(R.string.auto_wallpaper_service_description))
                            .setLargeIcon(null)
                            .setVibrate(new long[]{0L})
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(resultPendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.auto_wallpaper_service_description)));
                }


                // From Android O, a service started through startForegroundService must make this
                // call soon after it starts.
                startForeground(1, notification.build());


                // The loop conditions are checked only after each sleep, so after onDestroy the
                // thread may stay asleep for up to one interval before it ends.
                new Thread(() -> {
                    while(RunThread && isRunningForeground()){
                        wallController.start(false);


                        try {
                            // The cast makes the multiplication happen in long: an interval of 900
                            // seconds gives 900000 ms.
                            Thread.sleep((long) WallTaskService.getIntervalChange() * 1000);
                        } catch (InterruptedException ignored) {
                        }

                    }
                }).start();

            }
        }



        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        RunThread = false;
    }

    /**
     * Returns the foreground flag of this class's entry among the running services, or false when
     * no entry matches.
     */
    public boolean isRunningForeground(){
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ForegroundService.class.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startAutoWall(Context context){
        try {
            Intent intent = new Intent(context, ForegroundService.class);
            // ContextCompat calls startForegroundService from Android O and startService below it;
            // any exception is discarded, so callers get no sign of failure.
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception ignored){}
    }
}
