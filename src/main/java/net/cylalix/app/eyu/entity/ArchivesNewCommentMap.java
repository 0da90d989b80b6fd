/*
 * Maps a person id to that person's list of ArchivesNewComment objects and exposes the key
 * "eyu.new.comments".
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchivesNewCommentMap implements Serializable{

    private static final long serialVersionUID = 1L;
    public static final String key = "eyu.new.comments";
    private Map<String, List<ArchivesNewComment>> map = new HashMap<String,List<ArchivesNewComment>>();

    /**
     * Putting under an existing id replaces the old list instead of merging with it.
     */
    public void putArchivesComments(String personId, List<ArchivesNewComment> list){
        map.put(personId, list);
    }

    /**
     * Returns null for an id with no entry.
     */
    public List<ArchivesNewComment> getArchivesComments(String personId){
        return map.get(personId);
    }

    public void removeArchivesComments(String personId){
        map.remove(personId);
    }
}
