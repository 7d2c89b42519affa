/*
 * Checked exception for an id lookup that matched several rows, carrying the id as message.
 */
package fr.elvilor.android.calendar.db;

public class NonUniqueEntityException extends Exception {

    private static final long serialVersionUID = 3629058142804116239L;

    NonUniqueEntityException(String detailMessage) {
        super(detailMessage) ;
    }
}
