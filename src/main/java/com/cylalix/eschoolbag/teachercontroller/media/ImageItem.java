package com.cylalix.eschoolbag.teachercontroller.media;

/**
 * One picture of the media store: id, file name, date and path.
 */
public class ImageItem {
    private int id;
    private String title;
    private String subtitle;
    private String path;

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

    /**
     * Of these fields, the gallery screen reads only path.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
