/*
 * Enumerates the post-it kinds that showPostIt takes as its argument, including a NONE value.
 */
package fr.elvilor.android.calendar.centralview.postit;

public enum PostItType {

	TITLE,
	COLOR,
	AGENDA,
	PICTURE,
	ALARMS,
	NOTES,
	NONE;
	
}
