/*
 * Sets one colour for all states as the button tint of a checkbox or switch, using the compat call
 * that works across API levels.
 */
package ru.pelvaFen.utils;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;

public class DrawableHelper {
    /**
     * Tints the box of a checkbox or switch.
     */
    public static void setTint(CompoundButton button, int color) {
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color));
    }
}
