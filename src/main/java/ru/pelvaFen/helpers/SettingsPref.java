/*
 * Static readers and writers for device and wallpaper settings; the set-wall type lives under
 * "set_wall_type" in the shared "main" preferences file.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.os.Build;

import ru.pelvaFen.helpers.prefs.PrefHelper;

public class SettingsPref {
    public static boolean isXiaomi(Context context) {
        // The context is unused; the manufacturer string is compared ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * How a wallpaper is set: 0 - fill the screen, 1 - whole picture.
     */
    public static int getSetWallType(Context context) {
        return new PrefHelper(context, "main").getInt("set_wall_type", 0);
    }

    public static void setSetWallType(Context context, int type) {
        new PrefHelper(context, "main").saveInt("set_wall_type", type);
    }
}
