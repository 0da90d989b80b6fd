package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ArchivesGood implements Serializable {
    private static final long serialVersionUID = 1L;
    private String grade;
    /**
     * count is a primitive int, so it reads 0 when never set.
     */
    private int count;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
