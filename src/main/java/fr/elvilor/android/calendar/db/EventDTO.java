/*
 * Mutable holder for one calendar event, filled mostly by EventDB through package-private setters,
 * with methods that write it back to the calendar provider. update rewrites the main columns, then
 * syncs the picture row through createOrUpdatePicture. insertReminder and removeReminder manage
 * reminder rows keyed by the event id, method and minutes. Boxed fields stay null until set, and
 * every write method depends on id.
 */
package fr.elvilor.android.calendar.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import fr.elvilor.android.calendar.centralview.postit.Alarms;
import fr.elvilor.android.calendar.centralview.postit.Pictures;

import java.util.ArrayList;
import java.util.List;

public class EventDTO {
    /**
     * Null until read from the provider or taken from the insert URI; update,
     * createOrUpdatePicture and the reminder methods all filter on it.
     */
    private Long id;
    private Boolean hasAlarm;
    private Long startDate;
    private Long endDate;
    private String description;
    private String location;
    private Boolean allDay;
    private Long lastDate;
    private String title;
    private Long calendarId;
    private Short maxReminders;
    private String duration;
    /**
     * Null means no color key; update then writes an empty key, which EventDB reads back as null.
     */
    private ColorDTO color ;
    private String rrule;
    private String rdate;
    private String timezone;
    /**
     * Set to 0 by EventDB when the provider's color column is null.
     */
    private Integer rgbColor;
    private Pictures picture;
    /**
     * Created lazily by getAlarms, which is the only way callers reach it.
     */
    private List<Alarms> alarms;

    public Integer getRgbColor() {
        return rgbColor;
    }

    void setRgbColor(Integer rgbColor) {
        this.rgbColor = rgbColor;
    }

    public Pictures getPicture() {
        return picture;
    }

    public void setPicture(Pictures picture) {
        this.picture = picture;
    }

    public String getRdate() {
        return rdate;
    }

    void setRdate(String rdate) {
        this.rdate = rdate;
    }

    public String getRrule() {
        return rrule;
    }

    void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    Boolean getHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(Boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(Boolean allDay) {
        this.allDay = allDay;
    }

    public Long getLastDate() {
        return lastDate;
    }

    void setLastDate(Long lastDate) {
        this.lastDate = lastDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    Long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(Long calendarId) {
        this.calendarId = calendarId;
    }

    public Short getMaxReminders() {
        return maxReminders;
    }

    void setMaxReminders(Short maxReminders) {
        this.maxReminders = maxReminders;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ColorDTO getColor() {
        return color;
    }

    public void setColor(ColorDTO color) {
        this.color = color;
    }

    /**
     * Writes title, description, location, start, calendar, color key, all-day flag and either
     * DURATION or DTEND. Recurrence rule, timezone and reminders are not written here, and the
     * picture row is synced afterward.
     */
    public void update(ContentResolver cr) {
        ContentValues values = new ContentValues();
        values.put(Events.TITLE, this.getTitle());
        values.put(Events.DESCRIPTION, this.getDescription());
        values.put(Events.EVENT_LOCATION, this.getLocation());
        values.put(Events.DTSTART, this.getStartDate());
        values.put(Events.CALENDAR_ID, this.getCalendarId());
        if (this.getColor() != null) {
            values.put(Events.EVENT_COLOR_KEY, this.getColor().getColorKey());
        }
        else {
            values.put(Events.EVENT_COLOR_KEY, "");
        }
        // Recurring events carry DURATION and non-recurring ones DTEND, so only the matching
        // column is written.
        if (this.isRecurrent() ) {
            values.put(Events.DURATION,this.getDuration());
        }
        else {
            values.put(Events.DTEND, this.getEndDate());
        }
        values.put(Events.ALL_DAY, this.getAllDay() ? 1 : 0);
        Log.i("PERSIST", "Update " + this.getTitle() + " : dateStart = "+ this.getStartDate()+" ; dateEnd : "+ this.getEndDate()+" ; calendar_id : "+ this.getCalendarId());
        Uri updateCalendar = ContentUris.withAppendedId(Events.CONTENT_URI, this.getId());
        try  {
            // If the provider rejects the values with IllegalArgumentException, the update is
            // retried once without the color key; a second failure propagates.
            cr.update(updateCalendar, values, null, null);
        } catch (IllegalArgumentException e) {
            values.remove(Events.EVENT_COLOR_KEY);
            cr.update(updateCalendar, values, null, null);
        }
        createOrUpdatePicture(cr);
    }

    /**
     * Uses the row count to choose an action. A set picture is inserted when no row exists or
     * updated by event_id when one does. A null picture deletes an existing row, and does nothing
     * otherwise. The enum name is stored so readPicture can parse it back.
     */
    void createOrUpdatePicture(ContentResolver cr) {
        Cursor res = cr.query(CalendarDB.EVENTS_URI, null, "event_id = "
                + this.getId(), null, null);
        assert (res != null);
        if (this.getPicture() != null) {
            if (res.getCount() == 0) {
                ContentValues cv = new ContentValues();
                cv.put(CalendarDB.EVENT_ID, this.getId());
                cv.put(CalendarDB.PICTURE, this.getPicture().name());
                cr.insert(CalendarDB.EVENTS_URI, cv);
            }
            else {
                ContentValues cv = new ContentValues();
                cv.put(CalendarDB.PICTURE, this.getPicture().name());
                cr.update(CalendarDB.EVENTS_URI, cv, "event_id = "
                        + this.getId(), null);
            }
        }
        else {
            if (res.getCount() != 0) {
                cr.delete(CalendarDB.CONTENT_URI, "event_id = " + this.getId(),
                        null);
            }
        }
        res.close();
    }

    /**
     * Recurrence is decided by a non-null duration alone, not by rrule.
     */
    public boolean isRecurrent() {
        return this.getDuration() != null ;
    }

    /**
     * Never returns null and returns the live list, so adding to it changes this DTO.
     */
    public List<Alarms> getAlarms() {
        if (alarms == null) {
            alarms = new ArrayList<Alarms>();
        }
        return alarms;
    }

    /**
     * Removes every reminder row of this event with the default method and the alarm's minutes,
     * duplicates included; rows with other methods stay.
     */
    public void removeReminder(ContentResolver contentResolver, Alarms alarm) {
        contentResolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID
                + "=" + this.getId()
                + " AND " + Reminders.METHOD + "=" + Reminders.METHOD_DEFAULT
                + " AND " + Reminders.MINUTES + "=" + alarm.minutes(), null);
    }

    /**
     * Adds one default-method reminder row without checking for an existing identical one, so id
     * must already be set.
     */
    public void insertReminder(ContentResolver contentResolver, Alarms alarm) {
        ContentValues reminderValues = new ContentValues();
        reminderValues.put(Reminders.EVENT_ID, this.getId());
        reminderValues.put(Reminders.METHOD, Reminders.METHOD_DEFAULT);
        reminderValues.put(Reminders.MINUTES, alarm.minutes());
        contentResolver.insert(Reminders.CONTENT_URI, reminderValues);
    }

}
