package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class CommonMember implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * Typed as Object, so anything can be stored. Serializing throws NotSerializableException
     * unless the value is serializable or null.
     */
    private Object object;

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

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

}
