/*
 * Holds a list of ArchivesNewComment objects and a result string, with plain accessors.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class ArchivesNewCommentList implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ArchivesNewComment> cmlist;
    private String result;

    public List<ArchivesNewComment> getCmlist() {
        return cmlist;
    }

    public void setCmlist(List<ArchivesNewComment> cmlist) {
        this.cmlist = cmlist;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
