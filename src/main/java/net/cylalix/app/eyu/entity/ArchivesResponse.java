package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ArchivesResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private String result;
    /**
     * id stays null unless set, whatever result holds.
     */
    private String id;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
