package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * isView and status are ints that read 0 when absent, so an unset value looks the same as an
 * explicit 0.
 */
public class ResourceEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String resourceName;
    /**
     * Stored as given; nothing here validates it as an address.
     */
    private String resourceAddr;
    private int isView;
    private int status;
    /**
     * Null until set. An empty list and a missing one are different states here.
     */
    private List<String> imageList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceAddr() {
        return resourceAddr;
    }

    public void setResourceAddr(String resourceAddr) {
        this.resourceAddr = resourceAddr;
    }

    public int getIsView() {
        return isView;
    }

    public void setIsView(int isView) {
        this.isView = isView;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

}
