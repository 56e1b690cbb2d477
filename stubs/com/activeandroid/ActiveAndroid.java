/*
 * Only stores the context; ActiveAndroid's initialize also opens its database.
 */
package com.activeandroid;

import android.content.Context;

/**
 * Stand-in for the ActiveAndroid library, which no registry here serves: the app only hands it the
 * application context at start, which Cache then returns.
 */
public final class ActiveAndroid {
    public static void initialize(Context context) {
        Cache.sContext = context.getApplicationContext();
    }
}
