/*
 * Checked exception that carries only a message. Its constructor is package-private, so only this
 * package can create it.
 */
package fr.elvilor.android.calendar.db;

public class EntityNotFoundException extends Exception {

    private static final long serialVersionUID = -2833154966323682577L;

    EntityNotFoundException(String message) {
        super(message);
    }
}
