/*
 * Holds one calendar row from the system Calendars provider. Setters are package-private for the
 * fields AgendaDB fills while loading; only color and visibility can be changed from outside the
 * package. update() writes only the visibility flag back to the provider row identified by calID.
 */
package fr.elvilor.android.calendar.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.util.Log;

import fr.elvilor.android.calendar.Constants;

/**
 * Agenda object from the CALENDARS content provider of the provide.
 */
public class AgendaDTO {
    private Long calID = null;
    private String displayName = null;
    private String accountName = null;
    private String ownerName = null;
    private ColorDTO color = null;
    private Integer rgbColor = null;
    private String colorKey = null;
    private Integer accessLevel = null;
    private boolean isPrimary = false;
    /**
     * Stays false until AgendaDB sets it from the VISIBLE column, so a bare instance is never
     * writable.
     */
    private boolean visible = false;

    public Long getCalID() {
        return calID;
    }

    void setCalID(Long calID) {
        this.calID = calID;
    }

    public String getDisplayName() {
        return displayName;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAccountName() {
        return accountName;
    }

    void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public ColorDTO getColor() {
        return color;
    }

    public void setColor(ColorDTO color) {
        this.color = color;
    }

    public String getColorKey() {
        return colorKey;
    }

    void setColorKey(String colorKey) {
        this.colorKey = colorKey;
    }

    public Integer getAccessLevel() {
        return accessLevel;
    }

    void setAccessLevel(Integer accessLevel) {
        this.accessLevel = accessLevel;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public boolean isAbleToRead() {
        // Unboxes accessLevel, so it must have been set first. A higher provider access level is
        // treated as including every lower one.
        return accessLevel >= Calendars.CAL_ACCESS_READ;
    }

    public boolean isAbleToWrite() {
        // Visibility is part of the check, so hiding a calendar through setVisible(false) also
        // removes write access as seen by AgendaDB.
        return accessLevel >= Calendars.CAL_ACCESS_CONTRIBUTOR && this.isVisible();
    }

    public Integer getRgbColor() {
        return rgbColor;
    }

    void setRgbColor(Integer rgbColor) {
        this.rgbColor = rgbColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sends only the VISIBLE column, as 1 or 0, to the row URI built from calID. Other changed
     * fields are not written. The updated row count is only logged.
     */
    public void update (ContentResolver cr){
        ContentValues values = new ContentValues();
        values.put(Calendars.VISIBLE, isVisible()?1:0);

        Uri updateUri = ContentUris.withAppendedId(Calendars.CONTENT_URI, calID);

        int rows = cr.update(updateUri, values, null, null);
        Log.i(Constants.LOG_TAG, "Rows updated: " + rows);

    }

}
