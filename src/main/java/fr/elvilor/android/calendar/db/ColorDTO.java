/*
 * Holds one row from the system Colors provider: the color as an Integer plus its key and type.
 * ColorDB sorts rows by type and logs them with toString(); the key and type accessors are
 * package-private.
 */
package fr.elvilor.android.calendar.db;

/**
 * Color object from the COLORS content provider.
 */
public class ColorDTO {

    private Integer color;

    private String colorKey;
    /**
     * Kept as the provider's string, so ColorDB parses it before comparing it with the type
     * constants.
     */
    private String colorType;
    public Integer getColor() {
        return color;
    }
    public void setColor(Integer color) {
        this.color = color;
    }
    String getColorKey() {
        return colorKey;
    }
    void setColorKey(String colorKey) {
        this.colorKey = colorKey;
    }
    String getColorType() {
        return colorType;
    }
    void setColorType(String colorType) {
        this.colorType = colorType;
    }
    @Override
    public String toString() {
        return "ColorDTO [color=" + color + ", colorKey=" + colorKey + ", colorType=" + colorType + "]";
    }


}
