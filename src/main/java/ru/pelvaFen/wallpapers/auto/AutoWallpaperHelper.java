/*
 * Reads and writes the automatic-change settings, which are split over two preference files. The
 * on flag, the change on unlock, the change on lock and the scheduler type are in "main". The
 * source and interval are in "auto_wallpaper", through AutoWallpaperDetails. WallTaskService and
 * WallController read these to decide whether and how to change the wallpaper.
 */
package ru.pelvaFen.wallpapers.auto;

import android.content.Context;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

/**
 * The flags of the automatic change, kept in the "main" preferences.
 */
public class AutoWallpaperHelper {

    /**
     * The saved details, or the defaults when none were saved.
     */
    public AutoWallpaperDetails getAutoWallpaperDetails() {
        // Uses the application instance rather than a passed context, so FonApplication.onCreate
        // must have run.
        PrefHelper pref = new PrefHelper(FonApplication.getInstance(), AutoWallpaperDetails.PREF_NAME);
        // A fresh object supplies each fallback, so a missing key reads as that field's initial
        // value; with nothing saved, for example, count is 15 and position is 14.
        AutoWallpaperDetails details = new AutoWallpaperDetails();
        details.setSource(pref.getInt("source", details.getSource()));
        details.setSourceDir(pref.getString("source_dir", details.getSourceDir()));
        details.setCount(pref.getInt("count", details.getCount()));
        details.setValue(pref.getInt("value", details.getValue()));
        details.setPosition(pref.getInt("position", details.getPosition()));
        return details;
    }

    public static boolean isEnabled(Context context) {
        return new PrefHelper(context, "main").getBoolean("auto_wallpaper_enabled", false);
    }

    public static void enabled(Context context, boolean isEnabled) {
        new PrefHelper(context, "main").saveBoolean("auto_wallpaper_enabled", isEnabled);
    }

    public static boolean getUnlockChangeWall(Context context) {
        return new PrefHelper(context, "main").getBoolean("unlock_change_wall", false);
    }

    public static void setUnlockChangeWall(Context context, boolean isUnlock) {
        new PrefHelper(context, "main").saveBoolean("unlock_change_wall", isUnlock);
    }

    public static boolean getLockChangeWall(Context context) {
        return new PrefHelper(context, "main").getBoolean("lock_change_wall", false);
    }

    public static void setLockChangeWall(Context context, boolean isLock) {
        new PrefHelper(context, "main").saveBoolean("lock_change_wall", isLock);
    }

    /**
     * service type: 0 - 7Fon manager, 1 - AlarmManager, 2 - WorkManager
     */
    public static int getTypeOfService(Context context) {
        // The default of 1 makes startTaskService use AlarmManager when nothing is saved.
        return new PrefHelper(context, "main").getInt("type_of_service", 1);
    }

    /**
     * Unlike its getter this is an instance method, so callers need an object.
     */
    public void setTypeOfService(Context context, int type) {
        new PrefHelper(context, "main").saveInt("type_of_service", type);
    }
}
