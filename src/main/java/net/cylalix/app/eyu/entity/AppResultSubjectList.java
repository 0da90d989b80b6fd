package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class AppResultSubjectList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ico;
    private String name;
    /**
     * score is kept as a String; numeric use needs parsing, which fails on null or non-numeric
     * text.
     */
    private String score;

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

}
