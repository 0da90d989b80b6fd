package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * A display name paired with an int.
 */
public class TemplateBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * Reads 0 when unset.
     */
    private int resId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

}
