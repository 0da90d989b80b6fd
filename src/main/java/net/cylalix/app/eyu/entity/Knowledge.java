package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Holds only a resource list, stored by reference. It stays null, not empty, until set.
 */
public class Knowledge implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ResourceEntity> resourceList;

    public List<ResourceEntity> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<ResourceEntity> resourceList) {
        this.resourceList = resourceList;
    }

}
