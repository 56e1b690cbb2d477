/*
 * Loads the saved source, lists its image files, picks the next one by the saved order and hands
 * the decoded bitmap to WallpaperManager for the home screen, the lock screen or both. The place
 * in the sequence is kept as the path of the last picture set, under "last_auto_wallpaper" in
 * "main". That lets runs from any scheduler or process continue one order. In double mode, the
 * screen that gets the next picture is kept there too.
 */
package ru.pelvaFen.wallpapers.auto.controller;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

/**
 * Sets the next picture of the saved source as the wallpaper, as the settings screen says.
 */
public class WallController {
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "webp", "bmp", "gif");

    private final Context mContext;
    /**
     * Whether the automatic change was on when the controller was built.
     */
    public boolean isEnabledAutoWall;

    public WallController(Context context) {
        // The application context lets a receiver or worker use the controller on a background
        // thread.
        mContext = context.getApplicationContext();
        isEnabledAutoWall = AutoWallpaperHelper.isEnabled(mContext);
    }

    /**
     * Changes the wallpaper once; force changes it even while the automatic change is off. An
     * empty folder or a picture that does not decode sets nothing.
     */
    public void start(boolean force) {
        // The flag is read again here rather than from isEnabledAutoWall, so switching the change
        // off after construction is honoured.
        if (!force && !AutoWallpaperHelper.isEnabled(mContext)) {
            return;
        }
        List<File> pictures = getPictures(new AutoWallpaperHelper().getAutoWallpaperDetails());
        if (pictures.isEmpty()) {
            return;
        }

        PrefHelper pref = new PrefHelper(mContext, "main");
        if (SettingsHelper.isAutoDouble(mContext)) {
            // double_auto_wallpaper: 0 - both screens at once, 1 - screens in turn
            if (pref.getInt("double_auto_wallpaper", 0) == 0) {
                // Two calls advance the order twice; for example, with the last picture at index 2
                // of 5, home gets index 3 and lock gets index 4.
                setWallpaper(nextPicture(pictures, pref), WallpaperManager.FLAG_SYSTEM);
                setWallpaper(nextPicture(pictures, pref), WallpaperManager.FLAG_LOCK);
            } else {
                int which = pref.getInt("double_next_screen", WallpaperManager.FLAG_SYSTEM);
                // The screen flips only on success; the picture advances regardless, because
                // nextPicture has already saved it.
                if (setWallpaper(nextPicture(pictures, pref), which)) {
                    pref.saveInt("double_next_screen", which == WallpaperManager.FLAG_SYSTEM ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM);
                }
            }
        } else {
            // install_auto_wall: 0 - home and lock screens, 1 - home screen, 2 - lock screen
            int install = pref.getInt("install_auto_wall", 0);
            // FLAG_SYSTEM | FLAG_LOCK is 1 | 2 = 3, meaning both screens; any stored value other
            // than 1 or 2 keeps both.
            int which = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
            if (install == 1) {
                which = WallpaperManager.FLAG_SYSTEM;
            } else if (install == 2) {
                which = WallpaperManager.FLAG_LOCK;
            }
            setWallpaper(nextPicture(pictures, pref), which);
        }
    }

    /**
     * The image files of the source, sorted by name: 0 favourites and 1 downloaded in the app's
     * pictures storage, 2 the custom folder (the external storage root when none is saved).
     */
    private List<File> getPictures(AutoWallpaperDetails details) {
        File dir;
        if (details.getSource() == 2) {
            String path = details.getSourceDir();
            if (TextUtils.isEmpty(path)) {
                path = Environment.getExternalStorageDirectory().getPath();
            }
            IFile file = FHelper.parse(path);
            if (file instanceof DocFIle) {
                // A tree URI is turned into a plain path so java.io.File can list it; a tree for
                // Pictures/Walls on the primary volume becomes the storage root plus
                // "/Pictures/Walls".
                path = ((DocFIle) file).getFormattedFullPath();
            }
            dir = new File(path);
        } else {
            File pictures = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir = new File(pictures, details.getSource() == 1 ? "downloaded" : "favorites");
        }

        List<File> list = new ArrayList<>();
        // This is null for a missing or unreadable folder, which leaves the list empty so that
        // start sets nothing.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // The part after the last dot is the extension, and a name with no dot is compared
                // whole; isFile skips sub-folders.
                if (file.isFile() && IMAGE_TYPES.contains(name.substring(name.lastIndexOf('.') + 1))) {
                    list.add(file);
                }
            }
        }
        // Sorting by path gives a stable order between runs, which the in-turn mode relies on to
        // find the last picture again.
        Collections.sort(list);
        return list;
    }

    /**
     * order_wallpapers: 0 - in turn after the last picture set, round again at the end; 1 - random.
     */
    private File nextPicture(List<File> pictures, PrefHelper pref) {
        File next;
        if (pref.getInt("order_wallpapers", 0) == 1) {
            next = pictures.get(new Random().nextInt(pictures.size()));
        } else {
            // A missing or unlisted saved path gives -1, so the order restarts at index 0; with
            // the last picture at 4 of 5, (4 + 1) % 5 = 0.
            int last = pictures.indexOf(new File(pref.getString("last_auto_wallpaper", "")));
            next = pictures.get((last + 1) % pictures.size());
        }
        // The path is saved in both modes, so switching from random to in turn continues after the
        // last random pick.
        pref.saveString("last_auto_wallpaper", next.getPath());
        return next;
    }

    private boolean setWallpaper(File file, int which) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return false;
        }
        // set-wall type: 0 - fill the screen, 1 - whole picture
        if (SettingsPref.getSetWallType(mContext) == 0) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // extractThumbnail scales and centre-crops to the display's pixel size; type 1 passes
            // the whole bitmap.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, metrics.widthPixels, metrics.heightPixels);
        }
        try {
            WallpaperManager manager = WallpaperManager.getInstance(mContext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager.setBitmap(bitmap, null, true, which);
            } else {
                // Before Android 7 there is no screen flag, so which is ignored and only the home
                // wallpaper is set.
                manager.setBitmap(bitmap);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
