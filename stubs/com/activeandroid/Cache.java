package com.activeandroid;

import android.content.Context;

/**
 * Stand-in for the ActiveAndroid library's Cache: holds the context given to
 * ActiveAndroid.initialize().
 */
public final class Cache {
    static Context sContext;

    public static Context getContext() {
        return sContext;
    }
}
