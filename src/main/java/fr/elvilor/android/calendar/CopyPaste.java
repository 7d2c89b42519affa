/*
 * Keeps one copied EventView in a static field shared across the process. setCopied replaces it,
 * and getCopied returns it, or null before the first copy.
 */
package fr.elvilor.android.calendar;

import fr.elvilor.android.calendar.centralview.EventView;

/**
 * Provides simple copy/paste API
 */

public class CopyPaste {
    private static EventView copied;

    /**
     * Copied Event View
     * @return The event view that has been copied
     */
    public static EventView getCopied(){
        return copied;
    }

    /**
     * Change copied event
     * @param copied EventView to be copied
     */
    public static void setCopied(EventView copied) {
        CopyPaste.copied = copied;
    }
}
