package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ImageEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String url;
    /**
     * The array is stored and returned as is, so writes to it change this entity.
     */
    private byte[] bitmap;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getBitmap() {
        return bitmap;
    }

    public void setBitmap(byte[] bitmap) {
        this.bitmap = bitmap;
    }

}
