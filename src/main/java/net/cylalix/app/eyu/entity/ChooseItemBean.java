package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A node of a selection tree. Its list holds children of the same type, so one instance can carry
 * a whole subtree, and serializing it writes every descendant.
 */
public class ChooseItemBean implements Serializable {
    /**
     * Changing this value makes instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String type;
    private String areacode;
    private String orgaid;
    private String organame;
    private String organizeId;
    /**
     * Both flags are primitive, so they read false until set.
     */
    private boolean choose;
    private boolean organize;
    /**
     * Typed as ArrayList, which is serializable. Null until set. getList returns this same list,
     * not a copy.
     */
    private ArrayList<ChooseItemBean> list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getOrgaid() {
        return orgaid;
    }

    public void setOrgaid(String orgaid) {
        this.orgaid = orgaid;
    }

    public String getOrganame() {
        return organame;
    }

    public void setOrganame(String organame) {
        this.organame = organame;
    }

    public String getOrganizeId() {
        return organizeId;
    }

    public void setOrganizeId(String organizeId) {
        this.organizeId = organizeId;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public boolean isOrganize() {
        return organize;
    }

    public void setOrganize(boolean organize) {
        this.organize = organize;
    }

    public ArrayList<ChooseItemBean> getList() {
        return list;
    }

    public void setList(ArrayList<ChooseItemBean> list) {
        this.list = list;
    }

}
