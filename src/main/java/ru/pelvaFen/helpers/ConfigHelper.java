/*
 * Fixed answers to the build switches: not PRO, show the PRO rows and the automatic change, and
 * the package that store links open.
 */
package ru.pelvaFen.helpers;

/**
 * Build settings. This build is the free app.
 */
public class ConfigHelper {
    public static boolean isProVersion() {
        return false;
    }

    public static boolean isShowPRO() {
        return true;
    }

    /**
     * Package name of the PRO app, opened in the app store from the PRO rows.
     */
    public static String getPro() {
        return "ru.pelvaFen.pro";
    }

    public static boolean isShowAutoChange() {
        return true;
    }
}
