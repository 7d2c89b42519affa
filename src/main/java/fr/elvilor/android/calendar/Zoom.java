/*
 * Zoom level of the hour grids, shared by the whole process. Each level gives the pixel height of
 * one hour row, a multiple of 60 so that a minute is a whole number of pixels. It starts at
 * MEDIUM, as the zoom button toggles MEDIUM and HIGH.
 */
package fr.elvilor.android.calendar;

public enum Zoom {
    LOW(60), MEDIUM(120), HIGH(180);

    private static Zoom zoom = MEDIUM;

    private final int hourLineHeight;

    Zoom(int hourLineHeight) {
        this.hourLineHeight = hourLineHeight;
    }

    public static Zoom getZoom() {
        return zoom;
    }

    public static void setZoom(Zoom newZoom) {
        zoom = newZoom;
    }

    public static int getHourLineHeight() {
        return getHourLineHeightFor(zoom);
    }

    public static int getHourLineHeightFor(Zoom level) {
        return level.hourLineHeight;
    }
}
