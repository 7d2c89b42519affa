/*
 * Plain holder filled through its setters. Each field is a boxed Long, so any of them is null
 * until it is set, and unboxing an unset one throws.
 */
package fr.elvilor.android.calendar.db;

/**
 * One occurrence of an event, as the provider's instances table gives it.
 */
public class InstanceDTO {

    private Long eventId;
    private Long startDate;
    private Long endDate;

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }
}
