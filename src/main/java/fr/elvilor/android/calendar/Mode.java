/*
 * Display modes of the central view. The default-mode preferences store an index into values().
 */
package fr.elvilor.android.calendar;

public enum Mode {
    DAY, WEEK, MONTH
}
