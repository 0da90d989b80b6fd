package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class AppResultList implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<AppResultItem> lists;

    /**
     * Returns the stored list, not a copy; it is null if never set.
     */
    public List<AppResultItem> getLists() {
        return lists;
    }

    public void setLists(List<AppResultItem> lists) {
        this.lists = lists;
    }

}
