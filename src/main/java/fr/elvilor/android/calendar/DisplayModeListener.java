/*
 * Receives each new Mode. DaysTabs rewires its tab handlers on every call.
 */
package fr.elvilor.android.calendar;

interface DisplayModeListener {
  void onDisplayModeChange(Mode displayMode);
}
