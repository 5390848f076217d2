/*
 * Plain data holder for one photo: the media-store id, the file name, the added-date text and the
 * file path, plus a selected flag that the picker flips as the user checks and unchecks the photo.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

/**
 * One photo of the media store. subtitle holds the date it was added, as a number.
 */
public class ImageItem {
    private int id;
    private String title;
    private String subtitle;
    private String path;
    /**
     * Picker UI state that is not read from the media store; it stays false until something sets
     * it.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
