/*
 * Robolectric tests for the automatic-change settings screen. They check that each control shows
 * the saved preferences when the screen opens and writes back what the user picks. Each test opens
 * a fresh activity through open, which runs the full lifecycle and then idles the main looper.
 * Preferences are set directly through the app's helpers before opening and read back through them
 * afterwards.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

@RunWith(RobolectricTestRunner.class)
public class SettingsAutoWallpaperActivityTest {
    /**
     * Every preference read and write in these tests goes through this application, the same one
     * the activities use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** WorkManager keeps its instance in statics, which outlive each test's application. */
    @Before
    public void resetWorkManager() {
        // With both fields cleared, the next WorkManager.getInstance builds an instance for this
        // test's application.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
    }

    @After
    public void unsubscribe() {
        // Static flags are not reset between tests, so the subscriber test's value must not reach
        // later tests.
        FonApplication.SUBSCRIBED_STATUS = 0;
    }

    private SettingsAutoWallpaperActivity open() {
        SettingsAutoWallpaperActivity activity = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 200 ms, which covers posted and briefly
        // delayed UI updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Follows the launcher button's intent and recognises the settings screen by its action-bar
     * title.
     */
    @Test
    public void launcherOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_auto_wallpaper).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingsAutoWallpaperActivity settings = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class, next).setup().get();
        assertEquals("Automatic wallpaper change", settings.getSupportActionBar().getTitle());
    }

    /**
     * Saves a complete state before opening: the change on, WorkManager, random order, downloaded
     * source, a tree-URI folder, and 3 hours at step 25. The screen must check the matching boxes,
     * show the folder as a plain path, restore the bar and the spinner, and stop no service just
     * by opening.
     */
    @Test
    public void opensWithSavedState() {
        AutoWallpaperHelper.enabled(app, true);
        new AutoWallpaperHelper().setTypeOfService(app, 2);
        new PrefHelper(app, "main").saveInt("order_wallpapers", 1);
        AutoWallpaperDetails details = new AutoWallpaperDetails();
        details.setSource(1);
        details.setSourceDir("content://com.android.externalstorage.documents/tree/primary%3APictures%2FWalls");
        details.setCount(3);
        details.setValue(1);
        details.setPosition(25);
        details.save();

        SettingsAutoWallpaperActivity activity = open();
        assertTrue(((CompoundButton) activity.findViewById(R.id.ch_auto_wallpaper)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.ch_auto_wallpaper_downloaded)).isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.ch_auto_wallpaper_favorite)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.ch_WorkManager)).isChecked());
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Pictures/Walls", text(activity, R.id.dirPath));
        // The three texts are joined with spaces so one comparison checks count, unit and
        // tolerance together.
        assertEquals("3 hours ± 15 minutes", text(activity, R.id.txt_interval_count) + " "
                + text(activity, R.id.txt_interval_value) + " " + text(activity, R.id.pm_min));
        assertEquals(25, ((SeekBar) activity.findViewById(R.id.interval)).getProgress());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_order_change_wallpapers)).getSelectedItemPosition());
        assertTrue(activity.findViewById(R.id.ch_auto_wallpaper_favorite).isEnabled());
        // A null here means that opening the screen called stopService on nothing.
        assertNull("opening the screen restarted the change", shadowOf(app).getNextStoppedService());
    }

    /**
     * With nothing saved, the change is off and the source boxes and interval bar are greyed.
     * Turning it on must store the flag, enable them and send a broadcast that carries the package
     * name. Turning it off must grey the scheduler boxes again and hide the warning box.
     */
    @Test
    public void switchGreysControlsStoresFlagAndBroadcasts() {
        SettingsAutoWallpaperActivity activity = open();
        assertFalse(activity.findViewById(R.id.ch_auto_wallpaper_favorite).isEnabled());
        assertFalse(activity.findViewById(R.id.interval).isEnabled());

        click(activity, R.id.ch_auto_wallpaper);
        assertTrue(AutoWallpaperHelper.isEnabled(app));
        assertTrue(activity.findViewById(R.id.ch_auto_wallpaper_favorite).isEnabled());
        assertTrue(activity.findViewById(R.id.interval).isEnabled());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("ru.pelvaFen.autochange", broadcast.getAction());
        assertEquals(app.getPackageName(), broadcast.getStringExtra("extra_package_name"));

        click(activity, R.id.ch_auto_wallpaper);
        assertFalse(AutoWallpaperHelper.isEnabled(app));
        assertFalse(activity.findViewById(R.id.ch_WorkManager).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.box_warning).getVisibility());
    }

    /**
     * The bar runs from step 0 to 52. Step 52 must store 7 days at position 52 and show ± 20
     * minutes; step 5 shows a count of 6 with ± 2 minutes. Picking the app's manager must store
     * type 0 and uncheck AlarmManager; picking WorkManager must store 2.
     */
    @Test
    public void seekBarStoresIntervalAndShowsTolerance() {
        SettingsAutoWallpaperActivity activity = open();
        SeekBar seekBar = activity.findViewById(R.id.interval);
        assertEquals(52, seekBar.getMax());

        // Setting the progress from code fires the bar's change listener, so the values are saved
        // at once.
        seekBar.setProgress(52);
        AutoWallpaperDetails details = new AutoWallpaperHelper().getAutoWallpaperDetails();
        assertEquals(7, details.getCount());
        assertEquals(2, details.getValue());
        assertEquals(52, details.getPosition());
        assertEquals("days", text(activity, R.id.txt_interval_value));
        assertEquals("± 20 minutes", text(activity, R.id.pm_min));

        seekBar.setProgress(5);
        assertEquals("6", text(activity, R.id.txt_interval_count));
        assertEquals("± 2 minutes", text(activity, R.id.pm_min));

        // The app's own manager keeps time, so it shows no tolerance.
        click(activity, R.id.ch_7FonManager);
        assertEquals(0, AutoWallpaperHelper.getTypeOfService(app));
        assertFalse(((CompoundButton) activity.findViewById(R.id.ch_AlarmManager)).isChecked());
        assertEquals("", text(activity, R.id.pm_min));
        click(activity, R.id.ch_WorkManager);
        assertEquals(2, AutoWallpaperHelper.getTypeOfService(app));
        assertFalse(((CompoundButton) activity.findViewById(R.id.ch_7FonManager)).isChecked());
    }

    /**
     * Checking downloaded must uncheck favourites and store source 1; tapping it again must leave
     * it checked, so exactly one source stays chosen.
     */
    @Test
    public void sourceBoxesActAsRadioGroup() {
        SettingsAutoWallpaperActivity activity = open();
        click(activity, R.id.ch_auto_wallpaper_downloaded);
        assertFalse(((CompoundButton) activity.findViewById(R.id.ch_auto_wallpaper_favorite)).isChecked());
        assertEquals(1, new AutoWallpaperHelper().getAutoWallpaperDetails().getSource());

        // Tapping the checked box keeps it checked.
        click(activity, R.id.ch_auto_wallpaper_downloaded);
        assertTrue(((CompoundButton) activity.findViewById(R.id.ch_auto_wallpaper_downloaded)).isChecked());
        assertEquals(1, new AutoWallpaperHelper().getAutoWallpaperDetails().getSource());
    }

    /**
     * Tapping the custom box must start FileManagerActivity; the returned "/sdcard/Walls" must be
     * stored as source 2 with that folder and shown unchanged.
     */
    @Test
    public void customFolderFromPickerIsSavedAndShown() {
        SettingsAutoWallpaperActivity activity = open();
        click(activity, R.id.ch_auto_wallpaper_custom);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), picker.getComponent().getClassName());

        // receiveResult delivers the result to the activity as if the picker had finished.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_dir", "/sdcard/Walls"));
        AutoWallpaperDetails details = new AutoWallpaperHelper().getAutoWallpaperDetails();
        assertEquals(2, details.getSource());
        assertEquals("/sdcard/Walls", details.getSourceDir());
        assertEquals("/sdcard/Walls", text(activity, R.id.dirPath));
    }

    /**
     * The order, install-screen and set-wall spinners must store their positions and show them
     * again on a freshly opened screen.
     */
    @Test
    public void spinnersStoreChoicesAndShowThemAgain() {
        SettingsAutoWallpaperActivity activity = open();
        ((Spinner) activity.findViewById(R.id.spinner_order_change_wallpapers)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinner_install)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.spinner_setting_wall)).setSelection(1);
        // The selection listeners run from the main looper, so it has to run before the
        // preferences are read.
        idle();
        PrefHelper pref = new PrefHelper(app, "main");
        assertEquals(1, pref.getInt("order_wallpapers", 0));
        assertEquals(2, pref.getInt("install_auto_wall", 0));
        assertEquals(1, SettingsPref.getSetWallType(app));

        SettingsAutoWallpaperActivity reopened = open();
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.spinner_order_change_wallpapers)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.spinner_install)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.spinner_setting_wall)).getSelectedItemPosition());
    }

    /**
     * With the change on, checking change-on-unlock must store the flag, disable the interval bar
     * and give its label the disabled colour; unchecking it re-enables the bar.
     */
    @Test
    public void unlockModeGreysInterval() {
        AutoWallpaperHelper.enabled(app, true);
        SettingsAutoWallpaperActivity activity = open();
        click(activity, R.id.ch_change_wall_unlock);
        assertTrue(AutoWallpaperHelper.getUnlockChangeWall(app));
        assertFalse(activity.findViewById(R.id.interval).isEnabled());
        assertEquals(ContextCompat.getColor(app, R.color.disabled_dark),
                ((TextView) activity.findViewById(R.id.lbl_interval)).getCurrentTextColor());

        click(activity, R.id.ch_change_wall_unlock);
        assertTrue(activity.findViewById(R.id.interval).isEnabled());
    }

    /**
     * Each help icon must open a dialog whose message is its own string; each dialog is dismissed
     * before the next icon is tapped.
     */
    @Test
    public void helpIconsShowTheirTexts() {
        AutoWallpaperHelper.enabled(app, true);
        SettingsAutoWallpaperActivity activity = open();
        // Pairs of an icon id and the expected message resource.
        int[][] helps = {{R.id.box_warning, R.string.help_not_work}, {R.id.WarningInterval, R.string.help_interval},
                {R.id.WarningService, R.string.help_service}};
        for (int[] help : helps) {
            click(activity, help[0]);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(help[1]), message.getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /**
     * With status 0, the sync box stays hidden and the PRO row opens the store page of the package
     * that ConfigHelper.getPro names.
     */
    @Test
    public void proRowOpensStore() {
        SettingsAutoWallpaperActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.box_sync_fav).getVisibility());
        click(activity, R.id.llGoneSFav);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.pelvaFen.pro", store.getDataString());
    }

    /**
     * With status 1, the double PRO row hides and the sync box shows. Checking double must store
     * the flag, show the double settings and hide the install row. Both spinners store their
     * choices, and the sync mode can be set back to 0.
     */
    @Test
    public void subscriberStoresDoubleAndSyncModes() {
        FonApplication.SUBSCRIBED_STATUS = 1;
        SettingsAutoWallpaperActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.llGoneDouble).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.box_sync_fav).getVisibility());

        click(activity, R.id.ch_double_wallpaper);
        assertTrue(SettingsHelper.isAutoDouble(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llWievDouble).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llainstall).getVisibility());

        ((Spinner) activity.findViewById(R.id.spinner_wallpaper_double)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinner_sync_fav)).setSelection(1);
        idle();
        assertEquals(1, new PrefHelper(app, "main").getInt("double_auto_wallpaper", 0));
        assertEquals(1, SettingsHelper.getSyncFavMode(app));
        ((Spinner) activity.findViewById(R.id.spinner_sync_fav)).setSelection(0);
        idle();
        assertEquals(0, SettingsHelper.getSyncFavMode(app));

        // Turning the change on before reopening makes the no-restart check cover the case where
        // the change is active.
        AutoWallpaperHelper.enabled(app, true);
        SettingsAutoWallpaperActivity reopened = open();
        assertNull("opening the screen restarted the change", shadowOf(app).getNextStoppedService());
        assertTrue(((CompoundButton) reopened.findViewById(R.id.ch_double_wallpaper)).isChecked());
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.spinner_wallpaper_double)).getSelectedItemPosition());
    }
}
