package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class PersonFourPictures implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Holds whatever list is set. Nothing here caps it at four entries or checks the URLs.
     */
    private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

}
