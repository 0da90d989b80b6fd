package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A member row in which every field except choose and headimglist is text, stored as given.
 */
public class OrganizeMember implements Serializable {
    private static final long serialVersionUID = 1L;
    private String personid;
    private String account;
    private String name;
    private String mobnum;
    private String usertype;
    private String subjectName;
    private String organizeId;
    private String organizeName;
    /**
     * pinyin and zimu are set separately. Nothing here derives them from name or keeps them in
     * step with it.
     */
    private String pinyin;
    private String zimu;
    /**
     * A plain boolean that defaults to false. It is not transient, so a serialized copy keeps the
     * selection state.
     */
    private boolean choose;
    /**
     * Null until set. Nothing here limits its length.
     */
    private List<String> headimglist;

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobnum() {
        return mobnum;
    }

    public void setMobnum(String mobnum) {
        this.mobnum = mobnum;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getOrganizeId() {
        return organizeId;
    }

    public void setOrganizeId(String organizeId) {
        this.organizeId = organizeId;
    }

    public String getOrganizeName() {
        return organizeName;
    }

    public void setOrganizeName(String organizeName) {
        this.organizeName = organizeName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getZimu() {
        return zimu;
    }

    public void setZimu(String zimu) {
        this.zimu = zimu;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public List<String> getHeadimglist() {
        return headimglist;
    }

    public void setHeadimglist(List<String> headimglist) {
        this.headimglist = headimglist;
    }

}
