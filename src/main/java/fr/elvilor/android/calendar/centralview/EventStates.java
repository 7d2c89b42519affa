/*
 * Modes an event view passes through while being created, dragged or selected.
 */
package fr.elvilor.android.calendar.centralview;

public enum EventStates {
	ON_CREATION,ON_MOVE,STABLE,SELECTED
}
