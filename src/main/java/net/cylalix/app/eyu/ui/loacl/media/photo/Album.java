/*
 * Holds one bucket's id, name, photos and its shown-now flag, all filled by callers through
 * setters and addImage. addImage appends without dropping duplicates, and getThumbPath uses the
 * first photo added, or null for an empty album.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * A media store bucket and its photos. check marks the album shown now.
 */
public class Album {
    private String id;
    private String name;
    private boolean check;
    private final ArrayList<ImageItem> images = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * The album's own list, not a copy.
     */
    public ArrayList<ImageItem> getImages() {
        return images;
    }

    /**
     * The items keep the order given and go after those already present.
     */
    public void addImage(List<ImageItem> items) {
        images.addAll(items);
    }

    public String getThumbPath() {
        return images.isEmpty() ? null : images.get(0).getPath();
    }
}
