package fr.elvilor.android.calendar.centralview;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.centralview.postit.Alarms;
import fr.elvilor.android.calendar.centralview.postit.Pictures;
import fr.elvilor.android.calendar.db.AgendaDTO;
import fr.elvilor.android.calendar.db.ColorDTO;
import fr.elvilor.android.calendar.db.EventDB;
import fr.elvilor.android.calendar.db.EventDTO;
import fr.elvilor.android.calendar.db.InstanceDTO;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Classes representing an event.
 * 
 */
public class Event implements Cloneable {
    
    private EventDTO event;
    private InstanceDTO instance;
    private AgendaDTO agenda;
    
    @Override
    public Event clone(){
		// The copy is a new, unsaved event with id -1 and the same times and agenda; alarms are
		// added to its list one by one.
		Event clone = new Event(getStartTimestamp(), getEndTimestamp(), agenda);
		clone.setAllDay(this.getEvent().getAllDay());
		clone.setColor(this.getEvent().getColor());
		clone.setDescription(this.getEvent().getDescription());
		clone.setLocation(this.getEvent().getLocation());
		clone.setPicture(this.getEvent().getPicture());
		clone.setTitle(this.getEvent().getTitle());
		clone.getAlarms().addAll(this.getAlarms());
		
    	return clone;
    }
    
    public Event(AgendaDTO agenda, EventDTO event, InstanceDTO instance){
    	this.agenda = agenda;
    	this.event = event;
    	this.instance = instance;
    }
    
    /**
     * Create new event.
     * 
     * @param startTimeStamp
     *            the beginning time stamp of the event
     * @param endTimeStamp
     *            the end time stamp of the event
     * @param primaryCalendar
     *            the agenda of the event
     */
    public Event(long startTimeStamp, long endTimeStamp, AgendaDTO primaryCalendar) {
        super();
        this.event = new EventDTO();
        // Id -1 marks an event not yet written by createInDB.
        this.event.setId(-1L);
        this.event.setStartDate(startTimeStamp);
        this.event.setEndDate(endTimeStamp);
        this.event.setCalendarId(primaryCalendar.getCalID());
        // Stores the id of the default time zone.
        this.event.setTimezone(Calendar.getInstance().getTimeZone().getID());
        this.event.setAllDay(Boolean.FALSE);
        this.event.setHasAlarm(Boolean.FALSE);
        
        this.instance = new InstanceDTO();
        this.instance.setStartDate(startTimeStamp);
        this.instance.setEndDate(endTimeStamp);
        this.agenda = primaryCalendar;
        
    }

    public Date getStartTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getStartTimestamp());
        return cal.getTime();
    }

    Date getEndTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getEndTimestamp());
        return cal.getTime();
    }

    /**
     * Get the title of the event.
     * 
     * @return the title
     */
    public CharSequence getTitle() {
        return (event.getTitle() == null ? "" : event.getTitle());
    }

    /**
     * Set the title of the event.
     * 
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        event.setTitle(title);
    }

    /**
     * Get the color of the event.
     * 
     * @return the color
     */
    public Integer getColor() {
    	Integer res;
    	// A ColorDTO on the event wins; its own RGB is used only when the agenda has no color and
    	// the value is non-zero, else the agenda RGB, else the app default.
    	if(event.getColor()!=null)
    		res = event.getColor().getColor();
    	else if(agenda.getColor()==null && event.getRgbColor()!=null && event.getRgbColor()!=0)
    		res = event.getRgbColor();
    	else
    		res = agenda.getRgbColor();
    	    
        if (res == null)
            res = ApplicationContext.getApplicationContextInstance().getDefaultColor();
        return res;
    }

    /**
     * Set the color of the event.
     * 
     * @param color
     *            the color
     */
    public void setColor(ColorDTO color) {
        event.setColor(color);
    }

    /**
     * Get the event ID in the data base.
     * 
     * @return the eventID
     */
    public long getId() {
        return event.getId();
    }

    /**
     * Get the duration of the event.
     * 
     * @return the duration in millisecond
     */
    public long getDuration() {
        return getEndTimestamp() - getStartTimestamp();
    }

    /**
     * Set the duration of the event, based on the end date.
     * 
     * @param dur
     *            to set
     */
    public void setDuration(long dur) {
        // Duration is kept by moving the end; the start stays fixed.
        setEndTimestamp(getStartTimestamp() + dur);
    }

    /**
     * Get the start time stamp of the event.
     * 
     * @return the start time in milliseconds
     */
    public long getStartTimestamp() {
    	return instance.getStartDate();
    }

    /**
     * Set the start time stamp of the event. If the event is recurrent, only
     * the hour and minute of the series start are changed.
     * 
     * @param timestamp
     *            the instanceStartTs to set in millisecond
     */
    public void setStartTimestamp(long timestamp) {
    	instance.setStartDate(timestamp);

        if (event.isRecurrent()) {
        	Calendar newHour = Calendar.getInstance();
        	newHour.setTimeInMillis(timestamp);
        	Calendar oldToChange = Calendar.getInstance();
        	oldToChange.setTimeInMillis(event.getStartDate());
        	// Only hour and minute change; seconds and milliseconds are kept.
        	oldToChange.set(Calendar.HOUR_OF_DAY, newHour.get(Calendar.HOUR_OF_DAY));
        	oldToChange.set(Calendar.MINUTE, newHour.get(Calendar.MINUTE));
        	event.setStartDate(oldToChange.getTimeInMillis());
        } else {
        	event.setStartDate(timestamp);
        }
    }

    /**
     * Get the end time stamp of the event. If the event is recurrent, use the
     * end of the events corresponding to the current date.
     * 
     * @return the end time in milliseconds
     */
    public long getEndTimestamp() {
    	long res = 0;
        if (!event.isRecurrent()) {
            res = event.getEndDate();
        } else {
            // We get the last duration for recurrent events
        	Duration dur = new Duration(event.getDuration());
            res = instance.getStartDate() + dur.toMillis();
        }
        return res;
    }

    /**
     * Set the end of the event in milliseconds.
     * 
     * @param timestamp
     *            the timestamp to set
     */
    public void setEndTimestamp(long timestamp) {
    	instance.setEndDate(timestamp);
        if (event.isRecurrent()) {
            // For recurrent events the new length goes into the series duration as whole seconds.
            Duration dur = new Duration((timestamp - this.getStartTimestamp()));
            event.setDuration(dur.toRFC2445()); 
        } else {
        	event.setEndDate(timestamp);
        }
    }

    /**
     * Check weather the event is all day or not
     * 
     * @return true if the event is all day
     */
    public boolean isAllDay() {
        return event.getAllDay();
    }
    
    void setAllDay(boolean allDay){
    	event.setAllDay(allDay);
    }

    /**
     * Update the database with event.
     * 
     * @param cr
     *            ContentResolver to access the calendarProvider
     */
    public void update(ContentResolver cr) {
    	event.update(cr);
    }

    /**
     * Check if the event can be edited.
     * 
     */
    public boolean isWritable() {
        return agenda.isAbleToWrite();
    }

    /**
     * Check if the event can be viewed.
     * 
     */
    public boolean isReadable() {
        return agenda.isAbleToRead();
    }

    /**
     * Compare two events, based on their ID in the data base.
     * 
     * @param other
     *            the event to test
     * @return true if the events have the same DB ID
     */
    @Override
    public boolean equals(Object other) {
        // Non-events and null fall back to identity comparison; events match by database id, so
        // unsaved ones (id -1) all match each other.
        if (other == null || !(other instanceof Event)) {
            return super.equals(other);
        }
        return getId() == ((Event) other).getId();

    }

    /**
     * Calculate the difference between the date of the event and the currentDay
     * given as a parameter.
     * 
     * @param workingDate
     *            date to work with
     * @return the offset corresponding to the difference of days
     */
    public long nbDayBeforeToday(Calendar workingDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(instance.getStartDate());
        int res;
        // If the event starts in the year before the working date
        if (cal.get(Calendar.YEAR) + 1 == workingDate.get(Calendar.YEAR)) {
            int nbDaysLastYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR)
                    - cal.get(Calendar.DAY_OF_YEAR);
            res = nbDaysLastYear + workingDate.get(Calendar.DAY_OF_YEAR);
        }
        // Otherwise compare the days of the year
        else {
            res = workingDate.get(Calendar.DAY_OF_YEAR)
                    - cal.get(Calendar.DAY_OF_YEAR);
        }
        return res;
    }

    /**
     * Register the event in the data base.
     * 
     * @param context
     *            context
     */
    public void createInDB(Context context) {
    	EventDB eventDB = new EventDB(context);
    	// The returned DTO replaces the local one so its new id can be copied to the instance.
    	this.event = eventDB.createEvent(this.event);
    	instance.setEventId(this.event.getId());
    }

    void deleteInDB(Context context) {
    	EventDB eventDB = new EventDB(context);
    	eventDB.delete(this.event);
    }

    public CharSequence getDescription() {
        return (event.getDescription() == null ? "" : event.getDescription());
    }

    public void setDescription(String description) {
        event.setDescription(description);
    }

    public String getLocation() {
        return (event.getLocation() == null ? "" : event.getLocation());
    }

    public void setLocation(String location) {
        event.setLocation(location);

    }

    public Pictures getPicture() {
        return event.getPicture();
    }

    public void setPicture(Pictures selectedPicture) {
    	event.setPicture(selectedPicture);
    }

    public List<Alarms> getAlarms() {
        return event.getAlarms();
    }
    
    public Short getMaxReminders(){
    	return event.getMaxReminders();
    }

    public void insertReminder(ContentResolver contentResolver, Alarms alarm) {
        event.insertReminder(contentResolver, alarm);
    }

    public void removeReminder(ContentResolver contentResolver, Alarms alarm) {
        event.removeReminder(contentResolver, alarm);
    }
    
    public boolean isAllDayOnCurrentDay(Calendar currentDate){
    	Calendar cal = (Calendar) currentDate.clone();
    	// Midnight is taken in the event's own time zone.
    	cal.setTimeZone(TimeZone.getTimeZone(event.getTimezone()));
    	long lastMidnight = CalendarUtils.getLastMidnight(cal);
    	Log.d("AllDayTest : ", "Start : "+this.getStartTimestamp());
    	Log.d("AllDayTest : ", "End : "+this.getEndTimestamp());
    	Log.d("AllDayTest : ", "current : "+lastMidnight );
    	// True when the event starts exactly at that midnight or spans across it.
    	return (this.getStartTimestamp()==lastMidnight ||
    			   (this.getStartTimestamp()<lastMidnight && 
    			    lastMidnight<this.getEndTimestamp()));
    }
    
    public boolean isAllDayOnCurrentWeek(Calendar currentDate){
    	return true;
    }
    
    public boolean isAllDayOnCurrentMonth(Calendar currentDate){
    	return true;
    }

    public AgendaDTO getAgenda() {
    	return agenda;
    }

	public void setAgenda(AgendaDTO calendar) {
		this.agenda = calendar;
		event.setCalendarId(agenda.getCalID());
	}

	public EventDTO getEvent() {
		return event;
	}
	
}
