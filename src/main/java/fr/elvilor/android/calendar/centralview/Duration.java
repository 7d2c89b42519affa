package fr.elvilor.android.calendar.centralview;

/**
 * This class represent the duration in ICS format.
 * 
 */
class Duration {
    /**
     * StartTime of the duration.
     */
    private static final String START = "P";

    /**
     * Negative duration means move back.
     */
    private static final String NEGATIVE = "-";

    /**
     * Positive duration means move forward.
     */
    private static final String POSITIVE = "+";

    /**
     * Single day units.
     */
    private static final String DAY = "D";

    /**
     * Single hour units.
     */
    private static final String HOUR = "H";

    /**
     * Single minute units.
     */
    private static final String MINUTE = "M";

    /**
     * Single second units.
     */
    private static final String SECOND = "S";

    /**
     * Single week units.
     */
    private static final String WEEK = "W";

    /**
     * Starts the time part.
     */
    private static final String TIME = "T";
    /**
     * The duration in milliseconds.
     */
    private long durationInMillis;

    /**
     * Constructor based on the milliseconds.
     * 
     */
    Duration(long millis) {
        durationInMillis = millis;
    }

    /**
     * Constructor based on the ICS format.
     * 
     */
    Duration(String duration) {
        durationInMillis = parse(duration);
    }

    /**
     * Get the milliseconds corresponding to the ics duration given.
     * 
     * @return the duration in milliseconds
     */
    Long toMillis() {
        return durationInMillis;
    }

    /**
     * Parse the duration given.
     * 
     * @param durationExpression
     *            the duration to parse
     * @return the number of milliseconds corresponding to the ics duration
     *         given
     */
    private Long parse(String durationExpression) {
        // Null, or input with P anywhere but the first or second character, gives 0 ms.
        durationInMillis = 0L;
        int startIndex = 0;
        if (durationExpression != null) {
            startIndex = durationExpression.indexOf(START);
            if (startIndex == 0) {
                // Duration without negative or positive sign
                durationInMillis = readValues(durationExpression);
            } else if (startIndex == 1) {
                // A sign before the P is required here; any other first character leaves the value
                // 0.
                if (durationExpression.startsWith(NEGATIVE)) {
                    durationInMillis = readValues(durationExpression);
                    durationInMillis = 0 - durationInMillis;
                } else if (durationExpression.startsWith(POSITIVE)) {
                    durationInMillis = readValues(durationExpression);
                }
            }
        }
        return durationInMillis;
    }

    /**
     * Read the units from a the duration given.
     * 
     * @param durationExpression
     *            the duration to read
     * @return the total number of milliseconds
     */
    private long readValues(final String durationExpression) {
        long res = 0;
        // indexOf finds the first match, so the M of minutes is found only if no earlier M exists;
        // "PT1H30M" has no M before the minutes.
        int weekIndex = durationExpression.indexOf(WEEK);
        int dayIndex = durationExpression.indexOf(DAY);
        int hourIndex = durationExpression.indexOf(HOUR);
        int minuteIndex = durationExpression.indexOf(MINUTE);
        int secondIndex = durationExpression.indexOf(SECOND);
        int lastIndex = durationExpression.indexOf(START);
        if (weekIndex != -1) {
            // Each unit reads the digits between the previous unit letter and its own, so units
            // must come in W, D, H, M, S order.
            Long nbOfWeeks = Long.parseLong(durationExpression.substring(
                    lastIndex + 1, weekIndex));
            // One week is 7 * 24 * 60 * 60 * 1000 = 604800000 ms; the Long operand keeps the
            // product in long range.
            res += nbOfWeeks * 7 * 24 * 60 * 60 * 1000;
            lastIndex = weekIndex;
        }
        if (dayIndex != -1) {
            Long nbOfDays = Long.parseLong(durationExpression.substring(
                    lastIndex + 1, dayIndex));
            res += nbOfDays * 24 * 60 * 60 * 1000;
            lastIndex = dayIndex;
        }
        // The time part starts after the T, as in "PT2H".
        int timeIndex = durationExpression.indexOf(TIME);
        if (timeIndex != -1) {
            lastIndex = timeIndex;
        }
        if (hourIndex != -1) {
            Long nbOfHours = Long.parseLong(durationExpression.substring(
                    lastIndex + 1, hourIndex));
            res += nbOfHours * 60 * 60 * 1000;
            lastIndex = hourIndex;
        }
        if (minuteIndex != -1) {
            Long nbOfMinutes = Long.parseLong(durationExpression.substring(
                    lastIndex + 1, minuteIndex));
            res += nbOfMinutes * 60 * 1000;
            lastIndex = minuteIndex;
        }
        if (secondIndex != -1) {
            Long nbOfSeconds = Long.parseLong(durationExpression.substring(
                    lastIndex + 1, secondIndex));
            res += nbOfSeconds * 1000;
        }
        return res;
    }

    /**
     * Get the workingDuration in RFC 2445 format.
     * 
     * @return The corresponding string.
     */
    String toRFC2445() {
        // Always written as whole seconds, so 5400000 ms becomes "P5400S"; the remaining
        // milliseconds are dropped.
        return START + durationInMillis / 1000 + SECOND;
    }
}
