package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * All four fields are text, each null until set.
 */
public class TeachKind implements Serializable {
    private static final long serialVersionUID = 1L;
    private String typeId;
    private String typeName;
    private String typeImage;
    /**
     * isViewSum is a string, not a number. Adding or comparing it needs parsing, and a non-numeric
     * value is not caught here.
     */
    private String isViewSum;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeImage() {
        return typeImage;
    }

    public void setTypeImage(String typeImage) {
        this.typeImage = typeImage;
    }

    public String getIsViewSum() {
        return isViewSum;
    }

    public void setIsViewSum(String isViewSum) {
        this.isViewSum = isViewSum;
    }

}
