/*
 * Records the single application object in a static field when the process starts and initialises
 * ActiveAndroid there. It also gives WorkManager a default configuration. The three static int
 * flags are process-wide state that other classes read and set, and they start at 0.
 */
package ru.pelvaFen;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.activeandroid.ActiveAndroid;

/**
 * The app. Billing and ads are not part of this build, so nothing here sets the three status
 * flags: the free app shows its PRO rows.
 */
public class FonApplication extends Application implements Configuration.Provider {
    public static int SUBSCRIBED_STATUS = 0;
    public static int AD_SHOW = 0;
    public static int AD_STOP = 0;

    private static FonApplication sInstance;

    public static FonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null until onCreate has run; AutoWallpaperHelper and
        // AutoWallpaperDetails read preferences through this instance.
        sInstance = this;
        ActiveAndroid.initialize(this);
    }

    /**
     * WorkManager initialises itself on first use from this, since no manifest merger adds the
     * library's own initialiser.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
