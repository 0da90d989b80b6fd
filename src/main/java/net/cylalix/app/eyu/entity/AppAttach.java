package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * length is held as a String like the other fields. Callers needing a number must parse it and
 * handle null or non-numeric text.
 */
public class AppAttach implements Serializable {
    private static final long serialVersionUID = 1L;
    private String content;
    private String length;
    private String name;
    private String type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
