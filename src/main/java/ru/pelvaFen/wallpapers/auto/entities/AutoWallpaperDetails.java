/*
 * Holds the source, custom folder, interval count, unit and seek-bar step; AutoWallpaperHelper
 * fills it from the "auto_wallpaper" file and save writes it back.
 */
package ru.pelvaFen.wallpapers.auto.entities;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Source and interval of the automatic change, kept in the "auto_wallpaper" preferences.
 * source: 0 - favorite, 1 - downloaded, 2 - custom folder. Defaults: favourites, 15 minutes.
 */
public class AutoWallpaperDetails {
    public static final String PREF_NAME = "auto_wallpaper";

    private int source = 0;
    private String sourceDir;
    private int count = 15;
    private int value = 0;
    /**
     * The seek-bar step that the settings screen restores; it is stored next to count and value,
     * not derived from them.
     */
    private int position = 14;

    public void save() {
        // Each key is written with its own apply, so the five writes are not one atomic edit.
        PrefHelper pref = new PrefHelper(FonApplication.getInstance(), PREF_NAME);
        pref.saveInt("source", source);
        // A null folder goes through putString, which removes the key, so a later read gets its
        // default.
        pref.saveString("source_dir", sourceDir);
        pref.saveInt("count", count);
        pref.saveInt("value", value);
        pref.saveInt("position", position);
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
