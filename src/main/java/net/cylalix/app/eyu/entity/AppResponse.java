package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Holds only code, which stays null until set.
 */
public class AppResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
