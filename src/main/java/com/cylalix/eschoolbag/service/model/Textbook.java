/*
 * A plain record of six String fields describing a textbook entry. It is filled by the
 * six-argument constructor or by the setters after the no-argument one.
 */
package com.cylalix.eschoolbag.service.model;

public class Textbook {

    /**
     * A String, so any arithmetic on the size needs parsing by the caller; nothing here checks its
     * format.
     */
    String fileSize;
    String textbookName;
    String picURL;
    String resId;
    /**
     * A String rather than a boolean, and nothing here limits which values it may hold.
     */
    String isNew;
    String textbookId;

    public Textbook() {
        super();
    }

    /**
     * Argument order is fileSize, textbookName, picURL, resId, isNew, textbookId. Every parameter
     * is a String, so two swapped arguments still compile and land in the wrong fields.
     */
    public Textbook(String fileSize, String textbookName, String picURL, String resId, String isNew,
            String textbookId) {
        super();
        this.fileSize = fileSize;
        this.textbookName = textbookName;
        this.picURL = picURL;
        this.resId = resId;
        this.isNew = isNew;
        this.textbookId = textbookId;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getTextbookName() {
        return textbookName;
    }

    public void setTextbookName(String textbookName) {
        this.textbookName = textbookName;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order; unset fields appear as null.
        return "Textbook [fileSize=" + fileSize + ", textbookName=" + textbookName + ", picURL="
                + picURL + ", resId=" + resId + ", isNew=" + isNew + ", textbookId=" + textbookId
                + "]";
    }

}
