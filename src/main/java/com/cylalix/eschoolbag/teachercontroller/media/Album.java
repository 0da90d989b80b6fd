package com.cylalix.eschoolbag.teachercontroller.media;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture folder (bucket) of the media store with its pictures.
 */
public class Album {
    private String id;
    private String name;
    /**
     * Never null: it starts empty and grows only through addImage, and getImages hands out this
     * same list.
     */
    private List<ImageItem> images = new ArrayList<ImageItem>();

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

    public List<ImageItem> getImages() {
        return images;
    }

    public void addImage(ImageItem image) {
        images.add(image);
    }
}
