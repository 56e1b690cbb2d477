/*
 * Static access to two settings in the shared "main" preferences: the favourites sync mode (int,
 * default 0) and the double-wallpaper switch (default off), which WallController reads before
 * choosing screens.
 */
package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

public class SettingsHelper {
    public static int getSyncFavMode(Context context) {
        return new PrefHelper(context, "main").getInt("sync_fav_mode", 0);
    }

    public static void saveSyncFavMode(Context context, int mode) {
        new PrefHelper(context, "main").saveInt("sync_fav_mode", mode);
    }

    public static boolean isAutoDouble(Context context) {
        return new PrefHelper(context, "main").getBoolean("auto_double", false);
    }

    public static void saveAutoDouble(Context context, boolean isDouble) {
        new PrefHelper(context, "main").saveBoolean("auto_double", isDouble);
    }
}
