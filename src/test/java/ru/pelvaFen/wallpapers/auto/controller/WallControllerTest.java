/*
 * Runs WallController.start(false) against Robolectric's wallpaper shadow and checks what it sets
 * for each setting: picture order, source folder, target screens, double wallpapers, scaling and
 * the cases that set nothing. setUp turns auto wallpaper on, picks set type 1 and writes pictures
 * 10, 20 and 30 pixels wide plus a text file into favorites, so the width of a set wallpaper names
 * the picture. Each test writes its settings through the "main" PrefHelper keys or the app's
 * helpers before building a controller.
 */
package ru.pelvaFen.wallpapers.auto.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefHelper pref = new PrefHelper(app, "main");

    /**
     * Writes square PNGs of the given sizes, named in that order, so that the width of a set
     * wallpaper tells which picture it was.
     */
    public static File writePictures(File dir, int... sizes) throws IOException {
        // mkdirs makes nested folders such as "downloaded" or "custom" in one call; sizes 10, 20,
        // 30 give pic0 10×10, pic1 20×20, pic2 30×30.
        dir.mkdirs();
        for (int i = 0; i < sizes.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(sizes[i], sizes[i], Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "pic" + i + ".png"))) {
                // PNG is lossless and ignores the quality argument, so the pixel size survives
                // exactly.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return dir;
    }

    public static File favorites(Context context) {
        // The favorites folder under the app's external Pictures dir is the one read when no other
        // source is saved.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "favorites");
    }

    private ShadowWallpaperManager wallpapers() {
        return shadowOf(WallpaperManager.getInstance(app));
    }

    private int homeWidth() {
        // This throws NullPointerException when the home screen was not set, so tests that expect
        // nothing call getBitmap directly.
        return wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth();
    }

    @Before
    public void setUp() throws IOException {
        AutoWallpaperHelper.enabled(app, true);
        SettingsPref.setSetWallType(app, 1);
        writePictures(favorites(app), 10, 20, 30);
        // The text file sits among the pictures; the in-turn test still gets 10, 20, 30, 10, so
        // non-images are skipped.
        new File(favorites(app), "readme.txt").createNewFile();
    }

    @Test
    public void inTurnGoesThroughThePicturesAndWraps() {
        // The controller is reused; the fourth start goes back to 10 after 30, so order wraps past
        // the last picture.
        WallController controller = new WallController(app);
        int[] widths = new int[4];
        for (int i = 0; i < widths.length; i++) {
            controller.start(false);
            widths[i] = homeWidth();
        }
        assertEquals("[10, 20, 30, 10]", java.util.Arrays.toString(widths));
    }

    @Test
    public void randomStaysInTheFolder() {
        // order_wallpapers 1 picks at random; reset clears the shadow so each pass checks a
        // freshly set picture.
        pref.saveInt("order_wallpapers", 1);
        for (int i = 0; i < 10; i++) {
            ShadowWallpaperManager.reset();
            new WallController(app).start(false);
            assertTrue(homeWidth() == 10 || homeWidth() == 20 || homeWidth() == 30);
        }
    }

    @Test
    public void eachSourceReadsItsFolder() throws IOException {
        AutoWallpaperDetails details = new AutoWallpaperDetails();
        // Source 1 reads the "downloaded" folder in external Pictures; source 2 reads the saved
        // source dir, here under internal files.
        details.setSource(1);
        details.save();
        writePictures(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "downloaded"), 40);
        new WallController(app).start(false);
        assertEquals(40, homeWidth());

        details.setSource(2);
        details.setSourceDir(writePictures(new File(app.getFilesDir(), "custom"), 50).getPath());
        details.save();
        new WallController(app).start(false);
        assertEquals(50, homeWidth());
    }

    @Test
    public void installSetsTheChosenScreens() {
        // install_auto_wall 1 sets only home, 2 only lock and 0 both; each start moves to the next
        // picture, so widths run 10, 20, 30.
        pref.saveInt("install_auto_wall", 1);
        new WallController(app).start(false);
        assertEquals(10, homeWidth());
        assertNull(wallpapers().getBitmap(WallpaperManager.FLAG_LOCK));

        ShadowWallpaperManager.reset();
        pref.saveInt("install_auto_wall", 2);
        new WallController(app).start(false);
        assertNull(wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(20, wallpapers().getBitmap(WallpaperManager.FLAG_LOCK).getWidth());

        // There is no reset before this start, so both screens reading 30 shows that mode 0 writes
        // the same picture to both.
        pref.saveInt("install_auto_wall", 0);
        new WallController(app).start(false);
        assertEquals(30, homeWidth());
        assertEquals(30, wallpapers().getBitmap(WallpaperManager.FLAG_LOCK).getWidth());
    }

    @Test
    public void doubleWallpapersAtOnceOrInTurn() {
        // Double mode at once puts consecutive pictures on home (10) and lock (20) in a single
        // start.
        SettingsHelper.saveAutoDouble(app, true);
        new WallController(app).start(false);
        assertEquals(10, homeWidth());
        assertEquals(20, wallpapers().getBitmap(WallpaperManager.FLAG_LOCK).getWidth());

        ShadowWallpaperManager.reset();
        // double_auto_wallpaper 1 alternates screens: the first start sets home to 30 only, and
        // the next wraps to 10 on lock, leaving home at 30.
        pref.saveInt("double_auto_wallpaper", 1);
        new WallController(app).start(false);
        assertEquals(30, homeWidth());
        assertNull(wallpapers().getBitmap(WallpaperManager.FLAG_LOCK));
        new WallController(app).start(false);
        assertEquals(30, homeWidth());
        assertEquals(10, wallpapers().getBitmap(WallpaperManager.FLAG_LOCK).getWidth());
    }

    @Test
    public void fillScalesToTheScreen() {
        // Set type 0 scales the 10-pixel picture to the display's full width and height.
        SettingsPref.setSetWallType(app, 0);
        new WallController(app).start(false);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Bitmap home = wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(metrics.widthPixels, home.getWidth());
        assertEquals(metrics.heightPixels, home.getHeight());
    }

    @Test
    public void offEmptyOrUndecodableSetsNothing() throws IOException {
        // Nothing may be set when auto wallpaper is off, when source 1's "downloaded" folder was
        // never written, or when the custom folder holds only an undecodable .jpg.
        AutoWallpaperHelper.enabled(app, false);
        new WallController(app).start(false);
        assertNull(wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM));

        AutoWallpaperHelper.enabled(app, true);
        AutoWallpaperDetails details = new AutoWallpaperDetails();
        details.setSource(1);
        details.save();
        new WallController(app).start(false);
        assertNull(wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM));

        details.setSource(2);
        details.setSourceDir(new File(app.getFilesDir(), "broken").getPath());
        details.save();
        // The folder is made after its path is saved; only its existence at start matters.
        new File(app.getFilesDir(), "broken").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "broken/bad.jpg"))) {
            out.write("not a picture".getBytes());
        }
        new WallController(app).start(false);
        assertNull(wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
