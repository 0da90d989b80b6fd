package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * iscomplete and isread are ints that default to 0, so a value that was never set reads the same
 * as an explicit 0.
 */
public class AppNoticeObjects implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String photo;
    private int iscomplete;
    private int isread;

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getIscomplete() {
        return iscomplete;
    }

    public void setIscomplete(int iscomplete) {
        this.iscomplete = iscomplete;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

}
