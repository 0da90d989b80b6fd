package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Holds only name, which is null until set.
 */
public class ChildEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
