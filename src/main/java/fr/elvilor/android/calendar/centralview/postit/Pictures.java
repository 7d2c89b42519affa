/*
 * Fixed set of event picture categories, each holding four drawable ids. The first two are the
 * normal and selected images used by PictureView; the other two are an event picture and its white
 * variant.
 */
package fr.elvilor.android.calendar.centralview.postit;

import fr.elvilor.android.calendar.R;

public enum Pictures {
    /**
     * Argument order for every constant is picker image, picker selected image, event picture,
     * white event picture.
     */
    REPAS(R.drawable.postit_picture_repas_v2, R.drawable.postit_picture_repas_v2_selected, R.drawable.event_picture_repas, R.drawable.event_picture_repas_white),
    RENDEZ_VOUS(R.drawable.postit_picture_reunion_v2, R.drawable.postit_picture_reunion_v2_selected, R.drawable.event_picture_reunion, R.drawable.event_picture_reunion_white),
    FETE(R.drawable.postit_picture_fete_v2, R.drawable.postit_picture_fete_v2_selected, R.drawable.event_picture_fete, R.drawable.event_picture_fete_white),
    SPORT(R.drawable.postit_picture_sport_v2, R.drawable.postit_picture_sport_v2_selected, R.drawable.event_picture_sport, R.drawable.event_picture_sport_white),
    TRAVAIL(R.drawable.postit_picture_travail_v2, R.drawable.postit_picture_travail_v2_selected, R.drawable.event_picture_travail, R.drawable.event_picture_travail_white),
    CULTURE(R.drawable.postit_picture_culture_v2, R.drawable.postit_picture_culture_v2_selected, R.drawable.event_picture_culture, R.drawable.event_picture_culture_white),
    SHOPPING(R.drawable.postit_picture_shopping_v2, R.drawable.postit_picture_shopping_v2_selected, R.drawable.event_picture_shopping, R.drawable.event_picture_shopping_white),
    SANTE(R.drawable.postit_picture_sante_v2, R.drawable.postit_picture_sante_v2_selected, R.drawable.event_picture_sante, R.drawable.event_picture_sante_white),
    TRANSPORT(R.drawable.postit_picture_transports_v2, R.drawable.postit_picture_transports_v2_selected, R.drawable.event_picture_transports, R.drawable.event_picture_transports_white);

    private final int pictureId;
    private final int selectedPictureId;
    private final int eventPictureId;
    private final int eventPictureWhiteId;

    public int pictureId() {
        return this.pictureId;
    }
    public int selectedPictureId() {
        return this.selectedPictureId;
    }
    public int eventPictureId() {
        return this.eventPictureId;
    }
    public int eventPictureWhiteId() {
        return this.eventPictureWhiteId;
    }

    /**
     * Parameters map one-to-one onto the four fields in the same order, so swapping arguments in a
     * constant swaps which image is shown.
     */
    Pictures(int pic, int selectedPic, int eventPic, int eventPicWhite) {
        this.pictureId = pic;
        this.selectedPictureId = selectedPic;
        this.eventPictureId = eventPic;
        this.eventPictureWhiteId = eventPicWhite;
    }
}
