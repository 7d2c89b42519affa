/*
 * Estimates a color's brightness from weighted red, green and blue channels, and calls the color
 * dark when the inverse is at least half.
 */
package fr.elvilor.android.calendar;

import android.graphics.Color;

public class ColorUtils {
    
    public static boolean isColorDark(int color) {
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
              >= 0.5;
    }
}
