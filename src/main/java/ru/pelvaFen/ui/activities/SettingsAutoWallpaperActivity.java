/*
 * Shows the stored auto-wallpaper settings and writes each change straight back to storage: the
 * on/off switch, interval, image source, change order, install target, double mode, unlock change,
 * setting type, favourites sync and scheduler type. The settings go to several stores: the
 * AutoWallpaperDetails record (saved with save()), the "main" PrefHelper keys, SettingsHelper,
 * SettingsPref and AutoWallpaperHelper. onCreate binds the views and builds the interval list.
 * setup() then fills the controls before attaching their listeners. Most listeners end in
 * restartAutoWallpapers, which delays and merges restarts through mHandlerRestartAutoWallpapers.
 * The enabled state drives enableParameters/disableParameters, which set mControlsColor, the
 * shared colour that the spinner adapters read when they draw.
 */
package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.activeandroid.Cache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.dialogs.HelpDialogFragment;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.utils.DrawableHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.ForegroundService;
import ru.pelvaFen.wallpapers.auto.ForegroundServiceLook;
import ru.pelvaFen.wallpapers.auto.WallTaskService;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;
import ru.pelvaFen.wallpapers.auto.entities.Interval;

public class SettingsAutoWallpaperActivity extends BaseActivity {
    public static final String TAG = "SettingsAutoWallpaperActivity";
    /**
     * Serves three roles: the fallback count when an interval has count 0, the first entry of the
     * 5-minute steps in initInterval, and the count at which the minute tolerance grows from ±2 to
     * ±5.
     */
    public static final int DEFAULT_COUNT = 15;

    Toolbar mToolbar;
    AppCompatSeekBar mSeekBarInterval;
    TextView mTxtIntervalCount;
    TextView mTxtIntervalValue;
    LinearLayout mLLChooseFolder;
    TextView mDirPath;
    SwitchCompat mChBxIsEnabledAuto, mChBxIsEnabledDouble;
    AppCompatCheckBox mChBxAutoWallpaperFavorite, mChBxAutoWallpaperDownloaded, mChBxAutoWallpaperCustom;
    TextView lbl_favorite_folder, lbl_downloaded_folder, lbl_choose_folder;
    LinearLayout lbl_change_on_dis;
    AppCompatSpinner mSpOrderChangeWallpaper, mSpInstall, spinner_wallpaper_double, mSpinnerSettingWall, mSpinnerSyncFav;
    TextView lbl_interval, lbl_order_change_wallpaper, lbl_order_double_wallpaper, lbl_ch_double_wallpaper;
    TextView lbl_install, pm_min;
    TextView ttGoneDouble, ttGoneDoublePRO, ttGoneSFav, ttGoneSFavPRO;
    LinearLayout llGoneSFav, llGoneDouble, llWievDouble, llch_doudle_wallpaper, llainstall;
    View divider1, divider2, dividerD, dividerT, mBoxWarning;
    AppCompatCheckBox ch_change_wall_unlock, ch_change_lock;
    TextView lbl_change_wall_unlock, lbl_change_lock, lbl_setting_wall;
    LinearLayout mBoxSettingWall;
    String mCustomFolder;
    TextView mTxtAutoChangeNotWorking;
    LinearLayout boxSyncFav;

    AppCompatCheckBox mChWorkManager, mChAlarmManager, mCh7FonManager;
    TextView lbl_service, lbl_WorkManager, lbl_AlarmManager, lbl_7FonManager;

    ImageView mWarningInterval, mWarningIntervalNo, mWarningService, mWarningServiceNo;
    TextView lbl_download_fav;

    /**
     * The seek bar's steps, filled by initInterval. A seek bar progress is an index into this
     * list, and that index is also stored as the details position.
     */
    List<Interval> mListInterval = new ArrayList<>();
    CSpinnerAdapter adapter;
    CSpinnerAdapter mSettingWallAdapter;
    CSpinnerAdapter mInstallAdapter;
    CSpinnerAdapter mDoubleAdapter;
    CSpinnerAdapter mSyncFavAdapter;

    /**
     * Read once in setup and then changed in place and saved by the seek bar, source and folder
     * handlers. setSourceDir and the source listener create a fresh record if it is still null.
     */
    AutoWallpaperDetails details;
    AutoWallpaperHelper mHelper;
    File mDefaultCustomFolder;
    /**
     * Counts every callback of the order spinner during this activity's life and is never reset.
     * The order listener uses it to ignore its first callback.
     */
    int countSpOrder = 0;
    /**
     * The colour the CSpinnerAdapter getView calls read on every redraw. enableParameters,
     * disableParameters, enabledInterval and disableInterval overwrite it, so closed spinners take
     * whichever of these ran last.
     */
    int mControlsColor = 0;
    boolean isChangeAutoWallpaperSettings;
    /** Set by setup() where the platform can't use the install box; it then stays hidden. */
    boolean isInstallUnsupported;

    /**
     * Request code that onActivityResult matches to the FileManagerActivity started by
     * openSelectManualFolder.
     */
    private static final int REQUEST_DIRECTORY = 1;

    /**
     * Runs the delayed restart posted by restartAutoWallpapers. It is created while the activity
     * is constructed, so messages are handled on that thread's looper.
     */
    Handler mHandlerRestartAutoWallpapers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Does nothing when auto-change has been switched off before the delay ran out.
            // Otherwise it stops both foreground services and then starts the task service again
            // with the current settings.
            if (AutoWallpaperHelper.isEnabled(SettingsAutoWallpaperActivity.this)) {
                Intent serviceIntent = new Intent(SettingsAutoWallpaperActivity.this, ForegroundService.class);
                stopService(serviceIntent);

                Intent serviceIntent2 = new Intent(SettingsAutoWallpaperActivity.this, ForegroundServiceLook.class);
                stopService(serviceIntent2);

                WallTaskService.startTaskService(SettingsAutoWallpaperActivity.this, true);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_DIRECTORY is handled, and only with RESULT_OK. A cancelled chooser leaves
        // the stored folder and the label as they were.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DIRECTORY: {
                if (resultCode == RESULT_OK) {
                    // The chosen directory is kept in mCustomFolder as well, so a later tap on a
                    // source checkbox also writes it into details.
                    mCustomFolder = data.getStringExtra("selected_dir");
                    // Saves the folder first, then updates the label, which shows the formatted
                    // path for DocFIle entries.
                    setSourceDir(mCustomFolder);
                    updateCustomPath(mCustomFolder);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.primaryDarkTheme));

        }
        // Any stored sync-favourites mode above 1 is reset to 0 before the spinner reads it in
        // setup. Example: a stored 2 becomes 0 and the spinner opens on item 0.
        if (SettingsHelper.getSyncFavMode(Cache.getContext()) > 1)
            SettingsHelper.saveSyncFavMode(Cache.getContext(), 0);
        setContentView(R.layout.activity_settings_auto_wallpaper);

        mToolbar = findViewById(R.id.toolbar);
        mSeekBarInterval = findViewById(R.id.interval);
        mTxtIntervalCount = findViewById(R.id.txt_interval_count);
        mTxtIntervalValue = findViewById(R.id.txt_interval_value);
        mLLChooseFolder = findViewById(R.id.choose_folder);
        mDirPath = findViewById(R.id.dirPath);

        mChBxIsEnabledAuto = findViewById(R.id.ch_auto_wallpaper);
        mChBxIsEnabledDouble = findViewById(R.id.ch_double_wallpaper);

        mChBxAutoWallpaperFavorite = findViewById(R.id.ch_auto_wallpaper_favorite);
        mChBxAutoWallpaperDownloaded = findViewById(R.id.ch_auto_wallpaper_downloaded);
        mChBxAutoWallpaperCustom = findViewById(R.id.ch_auto_wallpaper_custom);

        lbl_favorite_folder = findViewById(R.id.lbl_favorite_folder);
        lbl_downloaded_folder = findViewById(R.id.lbl_downloaded_folder);
        lbl_choose_folder = findViewById(R.id.lbl_choose_folder);
        lbl_change_on_dis = findViewById(R.id.lbl_change_on_dis);

        mSpOrderChangeWallpaper = findViewById(R.id.spinner_order_change_wallpapers);
        mSpInstall = findViewById(R.id.spinner_install);
        spinner_wallpaper_double = findViewById(R.id.spinner_wallpaper_double);

        lbl_interval = findViewById(R.id.lbl_interval);
        lbl_order_change_wallpaper = findViewById(R.id.lbl_order_change_wallpaper);
        lbl_order_double_wallpaper = findViewById(R.id.lbl_order_double_wallpaper);
        lbl_ch_double_wallpaper = findViewById(R.id.lbl_ch_double_wallpaper);

        lbl_install = findViewById(R.id.lbl_install);
        pm_min = findViewById(R.id.pm_min);
        ttGoneDouble = findViewById(R.id.ttGoneDouble);
        ttGoneDoublePRO = findViewById(R.id.ttGoneDoublePRO);

        ttGoneSFav = findViewById(R.id.ttGoneSFav);
        ttGoneSFavPRO = findViewById(R.id.ttGoneSFavPRO);

        llGoneSFav = findViewById(R.id.llGoneSFav);

        llGoneDouble = findViewById(R.id.llGoneDouble);
        llWievDouble = findViewById(R.id.llWievDouble);
        llch_doudle_wallpaper = findViewById(R.id.llch_doudle_wallpaper);
        llainstall = findViewById(R.id.llainstall);

        divider1 = findViewById(R.id.divider_1);
        divider2 = findViewById(R.id.divider_2);
        dividerD = findViewById(R.id.divider_d);
        dividerT = findViewById(R.id.divider_t);
        mBoxWarning = findViewById(R.id.box_warning);

        ch_change_wall_unlock = findViewById(R.id.ch_change_wall_unlock);
        lbl_change_wall_unlock = findViewById(R.id.lbl_change_wall_unlock);

        ch_change_lock = findViewById(R.id.ch_change_lock);
        lbl_change_lock = findViewById(R.id.lbl_change_lock);

        mSpinnerSettingWall = findViewById(R.id.spinner_setting_wall);
        mBoxSettingWall = findViewById(R.id.box_setting_wall);
        lbl_setting_wall = findViewById(R.id.lbl_setting_wall);
        lbl_download_fav = findViewById(R.id.lbl_download_fav);
        mTxtAutoChangeNotWorking = findViewById(R.id.txt_autochange_not_working);
        boxSyncFav = findViewById(R.id.box_sync_fav);
        mSpinnerSyncFav = findViewById(R.id.spinner_sync_fav);

        // Starts as the enabled colour. setup replaces it through enableParameters or
        // disableParameters.
        mControlsColor = ContextCompat.getColor(this, R.color.white);

        mChWorkManager = findViewById(R.id.ch_WorkManager);
        mChAlarmManager = findViewById(R.id.ch_AlarmManager);
        mCh7FonManager = findViewById(R.id.ch_7FonManager);

        lbl_service = findViewById(R.id.lbl_service);
        lbl_WorkManager = findViewById(R.id.lbl_WorkManager);
        lbl_AlarmManager = findViewById(R.id.lbl_AlarmManager);
        lbl_7FonManager = findViewById(R.id.lbl_7FonManager);

        mWarningInterval = findViewById(R.id.WarningInterval);
        mWarningIntervalNo = findViewById(R.id.WarningIntervalNo);
        mWarningService = findViewById(R.id.WarningService);
        mWarningServiceNo = findViewById(R.id.WarningServiceNo);


        // From Android Q on, the custom-folder checkbox and the folder row are hidden. A stored
        // custom source is still checked in updateUI, but it isn't shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mChBxAutoWallpaperCustom.setVisibility(View.GONE);
            mLLChooseFolder.setVisibility(View.GONE);
        }

        // initInterval must run before setup. updateUI inside setup calls setProgress, and the
        // position stored in details only maps onto the right list entry once the list and the
        // seek bar max exist.
        setupToolbar(mToolbar);
        initInterval();
        setup();
    }

    /**
     * The result arrives in onActivityResult under REQUEST_DIRECTORY. It is called both from the
     * folder row and whenever the custom-source checkbox fires.
     */
    private void openSelectManualFolder() {
        Intent i = new Intent(SettingsAutoWallpaperActivity.this, FileManagerActivity.class);
        startActivityForResult(i, REQUEST_DIRECTORY);
    }

    /**
     * All stored values are pushed into the views before the matching listeners are attached. The
     * setChecked and setProgress calls in updateUI therefore save nothing and trigger no restart.
     * The spinners still fire once on layout, which their listeners handle themselves.
     */
    private void setup() {
        getSupportActionBar().setTitle(getString(R.string.title_settings_auto_wallpaper));
        // The empty first branch keeps everything visible on API 24+ or on Xiaomi from API 21.
        // From API 21 to 23 on other devices, the install box is hidden and flagged. Below API 21,
        // the setting-type box is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || SettingsPref.isXiaomi(this))) {
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isInstallUnsupported = true;
            llainstall.setVisibility(View.GONE);
        } else {
            mBoxSettingWall.setVisibility(View.GONE);
        }

        // These views are always hidden here. Their listeners are still attached below, so they
        // remain wired even though they can't be seen.
        lbl_change_on_dis.setVisibility(View.GONE);

        lbl_change_lock.setVisibility(View.GONE);
        ch_change_lock.setVisibility(View.GONE);
        // External storage root, shown in the folder label only when details holds no source
        // directory.
        mDefaultCustomFolder = new File(Environment.getExternalStorageDirectory().getPath());

        mLLChooseFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectManualFolder();
            }
        });

        mHelper = new AutoWallpaperHelper();
        // The stored record is loaded once. Every later change goes through this same instance.
        details = mHelper.getAutoWallpaperDetails();
        // Runs before the seek bar and checkbox listeners exist, so its setChecked/setProgress
        // calls don't write back or restart anything.
        updateUI(details);

        // Created after updateUI. Only enableParameters/disableParameters and the spinner's own
        // drawing need it, and both run later.
        mSettingWallAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.set_wall_list));

        mSeekBarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar max is the last index; a progress outside the list is skipped, but a
                // restart is still scheduled.
                if (mListInterval.size() > progress) {

                    Interval interval = mListInterval.get(progress);
                    updateIntervalUI(interval);
                    details.setPosition(progress);
                    details.setCount(interval.count);
                    details.setValue(interval.value);
                    details.save();
                }
                // A 3000 ms delay rather than the 100 ms used elsewhere. During a drag each step
                // cancels the previous pending message, so only one restart runs, 3 seconds after
                // the last movement.
                restartAutoWallpapers(3000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Persists the master switch and starts or tears down the schedule. It also recolours and
        // enables or disables every other control to match.
        mChBxIsEnabledAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // The broadcast goes out only when auto-change is switched on, with this app's
                    // package name as an extra.
                    Intent intentBroadcastAW = new Intent("ru.pelvaFen.autochange");
                    intentBroadcastAW.putExtra("extra_package_name", getApplicationContext().getPackageName());
                    sendBroadcast(intentBroadcastAW);
                }

                // Shows the warning box only while auto-change is on. The PRO hint labels switch
                // between the accent and disabled colours to follow the same state.
                if (isChecked) {
                    mBoxWarning.setVisibility(View.VISIBLE);
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));

                } else {
                    mBoxWarning.setVisibility(View.GONE);
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));

                }
                // Stored before the services are started or stopped, so the delayed restart
                // handler, which checks AutoWallpaperHelper.isEnabled, sees the new state.
                AutoWallpaperHelper.enabled(SettingsAutoWallpaperActivity.this, isChecked);

                if (isChecked) {
                    WallTaskService.startTaskService(SettingsAutoWallpaperActivity.this, true);
                    enableParameters();
                } else {
                        // Switching off cancels the scheduled tasks and stops both foreground
                        // services. Without this, a running service would keep changing
                        // wallpapers.
                        WallTaskService.cancelAllTasks(SettingsAutoWallpaperActivity.this);

                    Intent serviceIntent = new Intent(SettingsAutoWallpaperActivity.this, ForegroundService.class);
                    stopService(serviceIntent);

                    Intent serviceIntent2 = new Intent(SettingsAutoWallpaperActivity.this, ForegroundServiceLook.class);
                    stopService(serviceIntent2);
                    disableParameters();
                }
            }

        });

        // One shared listener makes the three source checkboxes act as a single choice.
        mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mChBxAutoWallpaperCustom.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // Local "main" preferences holding order_wallpapers, install_auto_wall and
        // double_auto_wallpaper. The spinner listeners below open their own instance of the same
        // file.
        PrefHelper pref = new PrefHelper(this, "main");

        // Defaults to 0, the first item, when nothing is stored.
        int orderOfChangeWallpapers = pref.getInt("order_wallpapers", 0);

        adapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.order_change_wallpapers_list));
        mSyncFavAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.place_sync_fav));
        mInstallAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.install_wallpaper));
        mDoubleAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.double_wallpaper));

        mSpOrderChangeWallpaper.setAdapter(adapter);
        mSpInstall.setAdapter(mInstallAdapter);
        spinner_wallpaper_double.setAdapter(mDoubleAdapter);
        mSpinnerSettingWall.setAdapter(mSettingWallAdapter);

        mSettingWallAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();

        // Set before the listener is attached. The Spinner still reports this selection once after
        // layout, which countSpOrder absorbs.
        mSpOrderChangeWallpaper.setSelection(orderOfChangeWallpapers);

        mSpOrderChangeWallpaper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                countSpOrder++;
                PrefHelper pref = new PrefHelper(SettingsAutoWallpaperActivity.this, "main");
                // Only the second and later callbacks can be user choices, and the Spinner may
                // repeat its initial selection while laying out. Saving on those would restart
                // auto-change every time the screen opens, so only a new choice is saved.
                if (countSpOrder > 1 && pref.getInt("order_wallpapers", 0) != position) {
                    pref.saveInt("order_wallpapers", position);
                    restartAutoWallpapers(100);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Unlike the order and double spinners, this listener saves on every callback, including
        // the initial one, and never schedules a restart.
        int install_auto_wall = pref.getInt("install_auto_wall", 0);
        mSpInstall.setSelection(install_auto_wall);

        mSpInstall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefHelper pref = new PrefHelper(SettingsAutoWallpaperActivity.this, "main");
                pref.saveInt("install_auto_wall", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Must run after all five adapters exist, because enableParameters and disableParameters
        // call notifyDataSetChanged on each of them.
        boolean isAutoWallpaperEnabled = AutoWallpaperHelper.isEnabled(this);

        if (isAutoWallpaperEnabled) {
            enableParameters();
        } else {
            disableParameters();
        }

        boolean isAutoDoubleEnabled = SettingsHelper.isAutoDouble(this);
        // Set before its listener is attached, so the saved value is not written back or followed
        // by a restart.
        mChBxIsEnabledDouble.setChecked(isAutoDoubleEnabled);

        mChBxIsEnabledDouble.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Double mode and the install box are mutually exclusive: one is shown and the
                // other hidden. Where the install box is unsupported, it stays hidden.
                if (isChecked) {
                    llWievDouble.setVisibility(View.VISIBLE);
                    llainstall.setVisibility(View.GONE);
                } else {
                    llWievDouble.setVisibility(View.GONE);
                    llainstall.setVisibility(isInstallUnsupported ? View.GONE : View.VISIBLE);
                }
                SettingsHelper.saveAutoDouble(SettingsAutoWallpaperActivity.this, isChecked);
                restartAutoWallpapers(100);
            }
        });

        // When AD_SHOW, AD_STOP and SUBSCRIBED_STATUS are all 0, the sync and double rows are
        // hidden, and the install box keeps whatever setup gave it earlier. In every other case,
        // the promo rows are hidden and the double/install rows follow the stored double flag.
        if (FonApplication.AD_SHOW == 0 && FonApplication.AD_STOP == 0 && FonApplication.SUBSCRIBED_STATUS == 0) {

            boxSyncFav.setVisibility(View.GONE);
            llWievDouble.setVisibility(View.GONE);
            llch_doudle_wallpaper.setVisibility(View.GONE);

            // With isShowPRO false, both promo rows and their divider are hidden. With it true,
            // they are shown and their PRO labels are coloured to match the current enabled state.
            if (!ConfigHelper.isShowPRO()) {
                llGoneDouble.setVisibility(View.GONE);
                dividerD.setVisibility(View.GONE);
                llGoneSFav.setVisibility(View.GONE);
            } else {
                llGoneDouble.setVisibility(View.VISIBLE);
                llGoneSFav.setVisibility(View.VISIBLE);

                if (isAutoWallpaperEnabled) {
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                } else {
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
                }
            }
        } else {
            // Same rule as the double switch listener: double mode shows its row and hides the
            // install box. The install box is never shown when isInstallUnsupported is set.
            llGoneDouble.setVisibility(View.GONE);
            llGoneSFav.setVisibility(View.GONE);
            if (isAutoDoubleEnabled) {
                llWievDouble.setVisibility(View.VISIBLE);
                llainstall.setVisibility(View.GONE);
            } else {
                llWievDouble.setVisibility(View.GONE);
                llainstall.setVisibility(isInstallUnsupported ? View.GONE : View.VISIBLE);
            }
        }

        // Both promo rows open the market page of the package returned by ConfigHelper.getPro().
        llGoneDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openAppInMarket(SettingsAutoWallpaperActivity.this, ConfigHelper.getPro(), false);
            }
        });

        llGoneSFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openAppInMarket(SettingsAutoWallpaperActivity.this, ConfigHelper.getPro(), false);
            }
        });

        // Defaults to item 0 when nothing is stored.
        int double_auto_wallpaper = pref.getInt("double_auto_wallpaper", 0);
        spinner_wallpaper_double.setSelection(double_auto_wallpaper);

        spinner_wallpaper_double.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefHelper pref = new PrefHelper(SettingsAutoWallpaperActivity.this, "main");
                // The Spinner's initial callback repeats the stored choice; only a new choice is
                // saved and restarts auto-change.
                if (pref.getInt("double_auto_wallpaper", 0) != position) {
                    pref.saveInt("double_auto_wallpaper", position);
                    restartAutoWallpapers(100);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One shared listener makes the three scheduler checkboxes act as a single choice.
        mChWorkManager.setOnCheckedChangeListener(mChServiceListener);
        mChAlarmManager.setOnCheckedChangeListener(mChServiceListener);
        mCh7FonManager.setOnCheckedChangeListener(mChServiceListener);

        // When the wallpaper changes on unlock, the interval is greyed and the seek bar disabled.
        // The interval setting no longer applies, and the schedule is restarted.
        ch_change_wall_unlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AutoWallpaperHelper.setUnlockChangeWall(SettingsAutoWallpaperActivity.this, isChecked);
                if (isChecked) {
                    // disableInterval and enabledInterval also overwrite mControlsColor, which the
                    // spinner adapters read when they next draw.
                    disableInterval();
                    restartAutoWallpapers(100);
                } else {
                    enabledInterval();
                    restartAutoWallpapers(100);
                }
            }
        });

        // Only stores the flag. This switch is hidden by setup and causes no restart.
        ch_change_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AutoWallpaperHelper.setLockChangeWall(SettingsAutoWallpaperActivity.this, isChecked);
            }
        });

        // SettingsPref holds this value, not the "main" preferences. It is saved on every
        // callback, including the initial one, and never restarts anything.
        int typeSetWall = SettingsPref.getSetWallType(this);
        mSpinnerSettingWall.setSelection(typeSetWall);

        mSpinnerSettingWall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsPref.setSetWallType(SettingsAutoWallpaperActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int color = ContextCompat.getColor(this, R.color.white);
        mTxtAutoChangeNotWorking.setTextColor(color);

        // The adapter is always set, so the spinner shows its items. Selections are stored only
        // when ConfigHelper.isShowAutoChange() attaches the listener below.
        mSpinnerSyncFav.setAdapter(mSyncFavAdapter);
        if (ConfigHelper.isShowAutoChange()) {
            int syncFavMode = SettingsHelper.getSyncFavMode(this);
            mSpinnerSyncFav.setSelection(syncFavMode);

            mSpinnerSyncFav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Comparing against the stored value skips the write caused by the Spinner's
                    // initial callback, and still saves a return to the value read at opening.
                    if (SettingsHelper.getSyncFavMode(SettingsAutoWallpaperActivity.this) != position) {
                        SettingsHelper.saveSyncFavMode(SettingsAutoWallpaperActivity.this, position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

    }

    /**
     * Enables the seek bar and colours the interval texts white. It overwrites the shared
     * mControlsColor as well.
     */
    private void enabledInterval() {
        mControlsColor = ContextCompat.getColor(this, R.color.white);
        mSeekBarInterval.setEnabled(true);
        lbl_interval.setTextColor(mControlsColor);
        pm_min.setTextColor(mControlsColor);
        mTxtIntervalCount.setTextColor(mControlsColor);
        mTxtIntervalValue.setTextColor(mControlsColor);
    }

    /**
     * Disables the seek bar and greys the interval texts. The shared mControlsColor becomes the
     * disabled colour too.
     */
    private void disableInterval() {
        mControlsColor = ContextCompat.getColor(this, R.color.disabled_dark);
        mSeekBarInterval.setEnabled(false);
        lbl_interval.setTextColor(mControlsColor);
        pm_min.setTextColor(mControlsColor);
        mTxtIntervalCount.setTextColor(mControlsColor);
        mTxtIntervalValue.setTextColor(mControlsColor);
    }

    /**
     * Copies stored state into the views. It is called from setup before any listener is attached,
     * so nothing here writes back.
     */
    private void updateUI(AutoWallpaperDetails details) {

        boolean isEnabled = AutoWallpaperHelper.isEnabled(this);

        // Checked silently here. The switch's listener is attached later, so no broadcast, service
        // start or recolouring happens at this point.
        mChBxIsEnabledAuto.setChecked(isEnabled);

        if (isEnabled) {
            mBoxWarning.setVisibility(View.VISIBLE);
        } else {
            mBoxWarning.setVisibility(View.GONE);
        }


        // Both flags come from AutoWallpaperHelper, not from details.
        boolean isUnlockWallpaperChange = AutoWallpaperHelper.getUnlockChangeWall(this);
        ch_change_wall_unlock.setChecked(isUnlockWallpaperChange);

        boolean isLockWallpaperChange = AutoWallpaperHelper.getLockChangeWall(this);
        ch_change_lock.setChecked(isLockWallpaperChange);

        // source: 0 - favorite, 1 - downloaded, 2 - custom folder
        if (details.getSource() == 1) {
            mChBxAutoWallpaperDownloaded.setChecked(true);
            mChBxAutoWallpaperFavorite.setChecked(false);
            mChBxAutoWallpaperCustom.setChecked(false);
        } else if (details.getSource() == 0) {
            mChBxAutoWallpaperDownloaded.setChecked(false);
            mChBxAutoWallpaperFavorite.setChecked(true);
            mChBxAutoWallpaperCustom.setChecked(false);
        } else if (details.getSource() == 2) {
            mChBxAutoWallpaperDownloaded.setChecked(false);
            mChBxAutoWallpaperFavorite.setChecked(false);
            mChBxAutoWallpaperCustom.setChecked(true);
        }

        // An empty stored directory leaves the default external-storage path in the label. A
        // stored path goes through updateCustomPath to get its display form.
        if (!TextUtils.isEmpty(details.getSourceDir())) {
            updateCustomPath(details.getSourceDir());
        } else {
            mDirPath.setText(mDefaultCustomFolder.getAbsolutePath());
        }

        // The interval text is built from the stored count and value, while the seek bar uses the
        // stored position. Both show the same interval only while initInterval keeps its current
        // order.
        updateIntervalUI(new Interval(details.getCount(), details.getValue()));
        mSeekBarInterval.setProgress(details.getPosition());

        // Any value other than 0 or 2 checks AlarmManager, so an unknown stored type falls back to
        // it.
        int typeOfService = AutoWallpaperHelper.getTypeOfService(this);

        // service type: 0 - 7Fon manager, 1 - AlarmManager, 2 - WorkManager
        if (typeOfService == 0) {
            mCh7FonManager.setChecked(true);
            mChWorkManager.setChecked(false);
            mChAlarmManager.setChecked(false);
        } else if (typeOfService == 2) {
            mCh7FonManager.setChecked(false);
            mChWorkManager.setChecked(true);
            mChAlarmManager.setChecked(false);
        } else {
            mCh7FonManager.setChecked(false);
            mChWorkManager.setChecked(false);
            mChAlarmManager.setChecked(true);
        }
    }

    /**
     * Makes the three source checkboxes behave like radio buttons and saves the picked source.
     * Tapping a checked box to clear it fires too, and that box is checked again, so one source
     * always stays selected.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Listeners are removed before the setChecked calls. Otherwise each call would
            // re-enter this listener and save the source and restart again.
            mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(null);
            mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(null);
            mChBxAutoWallpaperCustom.setOnCheckedChangeListener(null);

            int id = buttonView.getId();
            int type = 0;

            // type falls back to 0 (favourites) if the id matches none of the three boxes.
            if (id == R.id.ch_auto_wallpaper_favorite) {
                mChBxAutoWallpaperFavorite.setChecked(true);
                mChBxAutoWallpaperDownloaded.setChecked(false);
                mChBxAutoWallpaperCustom.setChecked(false);
                type = 0;
            } else if (buttonView.getId() == R.id.ch_auto_wallpaper_downloaded) {
                mChBxAutoWallpaperFavorite.setChecked(false);
                mChBxAutoWallpaperDownloaded.setChecked(true);
                mChBxAutoWallpaperCustom.setChecked(false);
                type = 1;
            } else if (buttonView.getId() == R.id.ch_auto_wallpaper_custom) {
                // The chooser opens every time the custom box fires, including a tap that tries to
                // clear it. Its result is saved later by onActivityResult through setSourceDir.
                openSelectManualFolder();

                mChBxAutoWallpaperFavorite.setChecked(false);
                mChBxAutoWallpaperDownloaded.setChecked(false);
                mChBxAutoWallpaperCustom.setChecked(true);
                type = 2;
            }

            // Reattached only after all three boxes are in their final state.
            mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mChBxAutoWallpaperCustom.setOnCheckedChangeListener(mOnCheckedChangeListener);

            if (details == null) {
                details = new AutoWallpaperDetails();
            }

            details.setSource(type);
            // mCustomFolder is only set by an earlier chooser result in this activity's life.
            // Without one, the stored directory is left as it is.
            if (!TextUtils.isEmpty(mCustomFolder)) {
                details.setSourceDir(mCustomFolder);
            }
            details.save();

            isChangeAutoWallpaperSettings = true;
            // isChangeAutoWallpaperSettings is set here, and a restart is scheduled 100 ms later.
            restartAutoWallpapers(100);

        }
    };

    /**
     * Removing any pending message with the same code before posting means only the last call in a
     * burst runs. Example: three calls within 100 ms give one restart, 100 ms after the last.
     */
    private void restartAutoWallpapers(int time) {
        mHandlerRestartAutoWallpapers.removeMessages(301);
        mHandlerRestartAutoWallpapers.sendEmptyMessageDelayed(301, time);
    }

    /**
     * Fills the count text, the unit text and pm_min, the timing tolerance that depends on the
     * scheduler type. It is called on start, on each seek bar step and after a scheduler change.
     */
    private void updateIntervalUI(Interval interval) {
        int value = 0;
        int count = DEFAULT_COUNT;

        if (interval != null) {
            value = interval.getValue();
            count = interval.getCount();
        }

        // A count of 0 is shown as DEFAULT_COUNT and also picks the plural form for 15.
        if (count == 0) {
            count = DEFAULT_COUNT;
        }

        mTxtIntervalCount.setText(String.valueOf(count));

        String txtValue = "";

        // Scheduler type 0 shows no tolerance in any unit.
        int typeOfService = AutoWallpaperHelper.getTypeOfService(this);

        // value: 0 - minutes, 1 - hours, 2 - days
        if (value == 0) {
            txtValue = getResources().getQuantityString(R.plurals.interval_minute, count);
            if (typeOfService == 0) {
                pm_min.setText("");
            } else if (count >= DEFAULT_COUNT) {
                pm_min.setText("± 5 " + getResources().getQuantityString(R.plurals.interval_minute, 5));
            } else if (count > 0) {
                pm_min.setText("± 2 " + getResources().getQuantityString(R.plurals.interval_minute, 2));
            }
        } else if (value == 1) {
            txtValue = getResources().getQuantityString(R.plurals.interval_hour, count);
            if (typeOfService == 0) {
                pm_min.setText("");
            } else if (typeOfService == 2) {
                pm_min.setText("± 15 " + getResources().getQuantityString(R.plurals.interval_minute, 15));
            } else {
                pm_min.setText("± 10 " + getResources().getQuantityString(R.plurals.interval_minute, 10));
            }
        } else if (value == 2) {
            txtValue = getResources().getQuantityString(R.plurals.interval_day, count);
            if (typeOfService == 0) {
                pm_min.setText("");
            } else {
                pm_min.setText("± 20 " + getResources().getQuantityString(R.plurals.interval_minute, 20));
            }
        }

        mTxtIntervalValue.setText(txtValue);
    }

    /**
     * Builds 53 steps: indices 0–13 are 1–14 minutes, 14–22 are 15–55 minutes in fives, 23–45 are
     * 1–23 hours and 46–52 are 1–7 days. Example: index 23 is Interval(1, 1), one hour. Stored
     * positions are indices into this list, so inserting or reordering entries changes what saved
     * positions mean.
     */
    private void initInterval() {
        mListInterval.clear();

        // Clearing first keeps the list at 53 entries if this runs again.
        for (int i = 1; i < DEFAULT_COUNT; i++) {
            mListInterval.add(new Interval(i, 0));
        }

        for (int i = DEFAULT_COUNT; i < 60; i += 5) {
            mListInterval.add(new Interval(i, 0));
        }

        for (int i = 1; i < 24; i++) {
            mListInterval.add(new Interval(i, 1));
        }

        for (int i = 1; i <= 7; i++) {
            mListInterval.add(new Interval(i, 2));
        }

        // max = 52, the last index.
        mSeekBarInterval.setMax(mListInterval.size() - 1);
    }

    /**
     * An empty or null path leaves the label unchanged. DocFIle entries show
     * getFormattedFullPath(), and any other file shows the raw string.
     */
    private void updateCustomPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            IFile file = FHelper.parse(path);
            if (file instanceof DocFIle) {
                String fullPath = ((DocFIle) file).getFormattedFullPath();
                mDirPath.setText(fullPath);
            } else {
                mDirPath.setText(path);
            }
        }
    }

    /**
     * Creates details if needed and saves right away, so a chosen folder is stored even if no
     * source checkbox fires afterwards.
     */
    public void setSourceDir(String path) {
        if (details == null) {
            details = new AutoWallpaperDetails();
        }

        details.setSourceDir(path);
        details.save();
    }

    /**
     * The closed spinner uses mControlsColor so it greys out together with the other controls. The
     * dropdown list is always drawn white.
     */
    private class CSpinnerAdapter extends ArrayAdapter<String> {
        public CSpinnerAdapter(Context context, int resource, String[] strings) {
            super(context, resource, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Closed spinner text is looked up by android.R.id.text1 in the dropdown layout,
            // coloured with mControlsColor and sized to 14 sp.
            View v = super.getView(position, convertView, parent);
            TextView tv = v.findViewById(android.R.id.text1);
            tv.setTextColor(mControlsColor);
            tv.setTextSize(14);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The whole row is cast to TextView, which holds for
            // android.R.layout.simple_spinner_dropdown_item as used by every adapter created here.
            View v = super.getDropDownView(position, convertView, parent);
            ((TextView) v).setTextColor(getEnableColor());
            return v;
        }
    }

    /**
     * Resolved each time from R.color.white. It is used for enabled controls and dropdown rows.
     */
    public int getEnableColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    /**
     * Resolved each time from R.color.disabled_dark. It is used for greyed controls and for the
     * interval while change-on-unlock is set.
     */
    public int getDisableColor() {
        return ContextCompat.getColor(this, R.color.disabled_dark);
    }

    /**
     * Order matters: mControlsColor must be set before the adapters are notified, since getView reads it
     * when redrawing.
     */
    private void enableParameters() {
        mControlsColor = getEnableColor();
        setEnableControlls(true);
        changeColorForControlls(true, mControlsColor);

        mWarningInterval.setVisibility(View.VISIBLE);
        mWarningService.setVisibility(View.VISIBLE);
        mWarningIntervalNo.setVisibility(View.GONE);
        mWarningServiceNo.setVisibility(View.GONE);

        mSpOrderChangeWallpaper.getBackground().setColorFilter(mControlsColor, PorterDuff.Mode.SRC_ATOP);
        mSpInstall.getBackground().setColorFilter(mControlsColor, PorterDuff.Mode.SRC_ATOP);
        spinner_wallpaper_double.getBackground().setColorFilter(mControlsColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSettingWall.getBackground().setColorFilter(mControlsColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSyncFav.getBackground().setColorFilter(mControlsColor, PorterDuff.Mode.SRC_ATOP);

        adapter.notifyDataSetChanged();
        mSettingWallAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();
        mSyncFavAdapter.notifyDataSetChanged();

    }

    /**
     * Mirrors enableParameters with the disabled colour. The warning icons switch to their "No"
     * variants, and the adapters are notified after mControlsColor is set so closed spinners
     * redraw grey.
     */
    private void disableParameters() {
        mControlsColor = getDisableColor();
        changeColorForControlls(false, mControlsColor);

        mWarningInterval.setVisibility(View.GONE);
        mWarningService.setVisibility(View.GONE);
        mWarningIntervalNo.setVisibility(View.VISIBLE);
        mWarningServiceNo.setVisibility(View.VISIBLE);

        // Disabling controls after colouring gives the same final state as enableParameters'
        // order, since the two steps touch different properties.
        setEnableControlls(false);
        mSpOrderChangeWallpaper.getBackground().setColorFilter(mControlsColor, PorterDuff.Mode.SRC_ATOP);
        mSpInstall.getBackground().setColorFilter(mControlsColor, PorterDuff.Mode.SRC_ATOP);
        spinner_wallpaper_double.getBackground().setColorFilter(mControlsColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSettingWall.getBackground().setColorFilter(mControlsColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSyncFav.getBackground().setColorFilter(mControlsColor, PorterDuff.Mode.SRC_ATOP);

        adapter.notifyDataSetChanged();
        mSettingWallAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();
        mSyncFavAdapter.notifyDataSetChanged();


    }

    /**
     * Tints every checkbox and colours every label with color. The interval texts follow their own
     * rule below, because change-on-unlock greys them even while auto-change is on.
     */
    private void changeColorForControlls(boolean isEnabled, int color) {

        DrawableHelper.setTint(mChBxAutoWallpaperFavorite, color);
        DrawableHelper.setTint(mChBxAutoWallpaperDownloaded, color);
        DrawableHelper.setTint(mChBxAutoWallpaperCustom, color);
        DrawableHelper.setTint(ch_change_wall_unlock, color);
        DrawableHelper.setTint(ch_change_lock, color);

        DrawableHelper.setTint(mChAlarmManager, color);
        DrawableHelper.setTint(mChWorkManager, color);
        DrawableHelper.setTint(mCh7FonManager, color);

        lbl_favorite_folder.setTextColor(color);
        lbl_downloaded_folder.setTextColor(color);
        lbl_choose_folder.setTextColor(color);
        mDirPath.setTextColor(color);
        lbl_order_change_wallpaper.setTextColor(color);
        lbl_order_double_wallpaper.setTextColor(color);
        lbl_ch_double_wallpaper.setTextColor(color);
        lbl_install.setTextColor(color);
        pm_min.setTextColor(color);
        lbl_setting_wall.setTextColor(color);
        lbl_download_fav.setTextColor(color);
        lbl_change_wall_unlock.setTextColor(color);
        lbl_change_lock.setTextColor(color);

        lbl_service.setTextColor(color);
        lbl_7FonManager.setTextColor(color);
        lbl_WorkManager.setTextColor(color);
        lbl_AlarmManager.setTextColor(color);

        // Interval colours by case: when disabled, all four texts get color. When enabled with
        // unlock change on, they get the disabled colour. When enabled with it off, they get
        // white. The second block decides the final colour in every case.
        if (!isEnabled || !AutoWallpaperHelper.getUnlockChangeWall(this)) {
            lbl_interval.setTextColor(color);
            pm_min.setTextColor(color);
            mTxtIntervalCount.setTextColor(color);
            mTxtIntervalValue.setTextColor(color);
        }

        if (isEnabled) {
            if (AutoWallpaperHelper.getUnlockChangeWall(this)) {
                int colorDisable = getDisableColor();
                lbl_interval.setTextColor(colorDisable);
                pm_min.setTextColor(colorDisable);
                mTxtIntervalCount.setTextColor(colorDisable);
                mTxtIntervalValue.setTextColor(colorDisable);
            } else {
                int colorEnable = getEnableColor();
                lbl_interval.setTextColor(colorEnable);
                pm_min.setTextColor(colorEnable);
                mTxtIntervalCount.setTextColor(colorEnable);
                mTxtIntervalValue.setTextColor(colorEnable);
            }
        } else {
            lbl_interval.setTextColor(color);
            pm_min.setTextColor(color);
            mTxtIntervalCount.setTextColor(color);
            mTxtIntervalValue.setTextColor(color);
        }

    }

    /**
     * Enables or disables every setting control together. The interval seek bar is enabled only
     * when auto-change is on and change-on-unlock is off.
     */
    private void setEnableControlls(boolean enable) {
        mChBxAutoWallpaperFavorite.setEnabled(enable);
        mChBxAutoWallpaperDownloaded.setEnabled(enable);
        mChBxIsEnabledDouble.setEnabled(enable);
        mChBxAutoWallpaperCustom.setEnabled(enable);
        mSpOrderChangeWallpaper.setEnabled(enable);
        mSpInstall.setEnabled(enable);
        spinner_wallpaper_double.setEnabled(enable);
        mLLChooseFolder.setEnabled(enable);
        mSpinnerSettingWall.setEnabled(enable);
        mSpinnerSyncFav.setEnabled(enable);
        mChAlarmManager.setEnabled(enable);
        mChWorkManager.setEnabled(enable);
        mCh7FonManager.setEnabled(enable);

        // Keeps the seek bar in line with ch_change_wall_unlock's listener, which disables it
        // while unlock change is on.
        if (enable) {
            if (AutoWallpaperHelper.getUnlockChangeWall(this)) {
                mSeekBarInterval.setEnabled(false);
            } else {
                mSeekBarInterval.setEnabled(true);
            }
        } else {
            mSeekBarInterval.setEnabled(false);
        }

        // The lock switch follows the same state, although setup keeps it hidden.
        ch_change_wall_unlock.setEnabled(enable);
        ch_change_lock.setEnabled(enable);
    }

    /**
     * Public with a single View parameter, the signature a layout's android:onClick needs. It
     * shows HelpDialogFragment tagged "not_work".
     */
    public void onWarningBoxAutoWall(View view) {
        HelpDialogFragment fragment = new HelpDialogFragment();
        fragment.show(getSupportFragmentManager(), "not_work");
    }

    /**
     * Same pattern with the fragment tag "interval".
     */
    public void onWarningInterval(View view) {
        HelpDialogFragment fragment = new HelpDialogFragment();
        fragment.show(getSupportFragmentManager(), "interval");
    }

    /**
     * Same pattern with the fragment tag "service".
     */
    public void onWarningService(View view) {
        HelpDialogFragment fragment = new HelpDialogFragment();
        fragment.show(getSupportFragmentManager(), "service");
    }

    /**
     * Makes the three scheduler checkboxes act as a single choice. Codes: 7Fon 0, AlarmManager 1,
     * WorkManager 2. Tapping the checked box re-checks it, so one type always stays selected.
     */
    private final CompoundButton.OnCheckedChangeListener mChServiceListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Detached so the setChecked calls below don't re-enter this listener and store or
            // restart again.
            mChWorkManager.setOnCheckedChangeListener(null);
            mChAlarmManager.setOnCheckedChangeListener(null);
            mCh7FonManager.setOnCheckedChangeListener(null);

            // The type is saved before the checkboxes are updated. updateIntervalUI below reads it
            // back through AutoWallpaperHelper.getTypeOfService.
            if (buttonView.getId() == mCh7FonManager.getId()) {
                mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 0);
                mCh7FonManager.setChecked(true);
                mChWorkManager.setChecked(false);
                mChAlarmManager.setChecked(false);
            } else if (buttonView.getId() == mChWorkManager.getId()) {
                mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 2);
                mChWorkManager.setChecked(true);
                mCh7FonManager.setChecked(false);
                mChAlarmManager.setChecked(false);
            } else if (buttonView.getId() == mChAlarmManager.getId()) {
                mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 1);
                mCh7FonManager.setChecked(false);
                mChWorkManager.setChecked(false);
                mChAlarmManager.setChecked(true);
            }

            // Reattached only after all three boxes hold their final state.
            mChWorkManager.setOnCheckedChangeListener(mChServiceListener);
            mChAlarmManager.setOnCheckedChangeListener(mChServiceListener);
            mCh7FonManager.setOnCheckedChangeListener(mChServiceListener);

            // The tolerance text depends on the scheduler type. Example: 2 hours shows ±10 minutes
            // on AlarmManager, ±15 on WorkManager and nothing on type 0.
            updateIntervalUI(new Interval(details.getCount(), details.getValue()));

            // The schedule is restarted after 100 ms so the new scheduler type takes effect.
            restartAutoWallpapers(100);

        }
    };
}
