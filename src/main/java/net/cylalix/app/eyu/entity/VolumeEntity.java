package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * gradeId is stored beside volumeId; nothing here checks that it matches any grade.
 */
public class VolumeEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String volumeId;
    private String gradeId;
    private String name;

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The row text of the ArrayAdapter choice lists that show it. */
    @Override
    public String toString() {
        // Returns null while name is unset, because no default label is substituted.
        return name;
    }
}
