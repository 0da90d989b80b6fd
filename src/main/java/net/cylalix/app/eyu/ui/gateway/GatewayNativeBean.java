/*
 * Holds two serializable lists of plain records, one of entries carrying an image URL and one of
 * micro apps, with only getters and setters and no checks or logic. MicroAppAdapter takes the
 * micro app list and reads each record's logo URL, name, appid, summary and portal URL to draw
 * grid cells and launch them. The nested record classes implement Serializable too, because Java
 * serialization of the outer object walks into every list element and every field value it holds.
 */
package net.cylalix.app.eyu.ui.gateway;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in either nested class, so the JVM computes one from the
 * class shape; adding, removing or retyping a field changes it and makes copies serialized earlier
 * fail to read back with InvalidClassException.
 */
public class GatewayNativeBean implements Serializable {

    /**
     * Stays null until set; the getter returns this same list object, so a caller that changes the
     * returned list changes this bean's contents.
     */
    private List<FirguresBean> firgures;

    /**
     * MicroAppAdapter accepts this list type and treats a null list as zero cells.
     */
    private List<MicroappsBean> microapps;

    public List<MicroappsBean> getMicroapps() {
        return microapps;
    }

    public void setMicroapps(List<MicroappsBean> microapps) {
        this.microapps = microapps;
    }

    public List<FirguresBean> getFirgures() {
        return firgures;
    }

    public void setFirgures(List<FirguresBean> firgures) {
        this.firgures = firgures;
    }

    /**
     * One entry of the outer firgures list; its int fields read 0 until a setter runs.
     */
    public static class FirguresBean implements Serializable {
        /**
         * Typed Object, so any value fits, but serializing the outer bean throws
         * NotSerializableException if the value held here is not itself Serializable; the same
         * holds for every Object-typed field in MicroappsBean.
         */
        private Object description;
        private String imgurl;
        private String orgaid;
        private String platformcode;
        /**
         * A plain int here, while MicroappsBean keeps isdefault as a String; compare each with its
         * own type, since an int 1 and the String "1" are never equal.
         */
        private int isdefault;
        private int isplatform;
        private int id;

        public Object getDescription() {
            return description;
        }

        public void setDescription(Object description) {
            this.description = description;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getOrgaid() {
            return orgaid;
        }

        public void setOrgaid(String orgaid) {
            this.orgaid = orgaid;
        }

        public String getPlatformcode() {
            return platformcode;
        }

        public void setPlatformcode(String platformcode) {
            this.platformcode = platformcode;
        }

        public int getIsdefault() {
            return isdefault;
        }

        public void setIsdefault(int isdefault) {
            this.isdefault = isdefault;
        }

        public int getIsplatform() {
            return isplatform;
        }

        public void setIsplatform(int isplatform) {
            this.isplatform = isplatform;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Data for one grid cell in MicroAppAdapter: appid chooses between starting a built-in screen
     * and opening appportalurl in a browser screen.
     */
    public static class MicroappsBean implements Serializable {
        private int id;
        private String name;
        private String summary;
        /**
         * Passed straight to the image loader as the cell's icon source.
         */
        private String logourl;
        private int isplatform;
        /**
         * Object here although FirguresBean stores orgaid as a String, so code reading both must
         * cast or convert this one.
         */
        private Object orgaid;
        private int istop;
        /**
         * Raw longs that default to 0 when unset; the matching ...timestr fields are separate
         * Object values and are never derived from these.
         */
        private long topstarttime;
        private Object topstarttimestr;
        private long topendtime;
        private Object topendtimestr;
        private Object type;
        private String manageurl;
        private Object portalurl;
        /**
         * Used only when appid is null or empty; MicroAppAdapter appends a query string with the
         * user's platform code and person id to it.
         */
        private String appportalurl;
        private String sight;
        private Object createtime;
        private Object createtimestr;
        private long updatetime;
        private Object updatetimestr;
        private int logosize;
        private int logoclass;
        private String phonecode;
        /**
         * Null or empty selects the web branch in MicroAppAdapter; any other value must equal one
         * of the NativeAppConstant ids the adapter tests, or a click on the cell does nothing.
         */
        private String appid;
        private Object platformCode;
        private String isdefault;
        private Object createuser;
        private String updateuser;
        private int activate;
        /**
         * MicroAppAdapter does not sort by this; cells follow the order of the list.
         */
        private int seq;
        private String sightrole;
        private int islock;
        private Object spName;
        private Object appCode;
        private Object isAdded;
        private Object isUpApp;
        private String apptype;
        /**
         * Unrelated in type to the outer List<FirguresBean> firgures: this is an untyped Object
         * per micro app and is not turned into FirguresBean instances.
         */
        private Object firgures;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getLogourl() {
            return logourl;
        }

        public void setLogourl(String logourl) {
            this.logourl = logourl;
        }

        public int getIsplatform() {
            return isplatform;
        }

        public void setIsplatform(int isplatform) {
            this.isplatform = isplatform;
        }

        public Object getOrgaid() {
            return orgaid;
        }

        public void setOrgaid(Object orgaid) {
            this.orgaid = orgaid;
        }

        public int getIstop() {
            return istop;
        }

        public void setIstop(int istop) {
            this.istop = istop;
        }

        public long getTopstarttime() {
            return topstarttime;
        }

        public void setTopstarttime(long topstarttime) {
            this.topstarttime = topstarttime;
        }

        public Object getTopstarttimestr() {
            return topstarttimestr;
        }

        public void setTopstarttimestr(Object topstarttimestr) {
            this.topstarttimestr = topstarttimestr;
        }

        public long getTopendtime() {
            return topendtime;
        }

        public void setTopendtime(long topendtime) {
            this.topendtime = topendtime;
        }

        public Object getTopendtimestr() {
            return topendtimestr;
        }

        public void setTopendtimestr(Object topendtimestr) {
            this.topendtimestr = topendtimestr;
        }

        public Object getType() {
            return type;
        }

        public void setType(Object type) {
            this.type = type;
        }

        public String getManageurl() {
            return manageurl;
        }

        public void setManageurl(String manageurl) {
            this.manageurl = manageurl;
        }

        public Object getPortalurl() {
            return portalurl;
        }

        public void setPortalurl(Object portalurl) {
            this.portalurl = portalurl;
        }

        public String getAppportalurl() {
            return appportalurl;
        }

        public void setAppportalurl(String appportalurl) {
            this.appportalurl = appportalurl;
        }

        public String getSight() {
            return sight;
        }

        public void setSight(String sight) {
            this.sight = sight;
        }

        public Object getCreatetime() {
            return createtime;
        }

        public void setCreatetime(Object createtime) {
            this.createtime = createtime;
        }

        public Object getCreatetimestr() {
            return createtimestr;
        }

        public void setCreatetimestr(Object createtimestr) {
            this.createtimestr = createtimestr;
        }

        public long getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(long updatetime) {
            this.updatetime = updatetime;
        }

        public Object getUpdatetimestr() {
            return updatetimestr;
        }

        public void setUpdatetimestr(Object updatetimestr) {
            this.updatetimestr = updatetimestr;
        }

        public int getLogosize() {
            return logosize;
        }

        public void setLogosize(int logosize) {
            this.logosize = logosize;
        }

        public int getLogoclass() {
            return logoclass;
        }

        public void setLogoclass(int logoclass) {
            this.logoclass = logoclass;
        }

        public String getPhonecode() {
            return phonecode;
        }

        public void setPhonecode(String phonecode) {
            this.phonecode = phonecode;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public Object getPlatformCode() {
            return platformCode;
        }

        public void setPlatformCode(Object platformCode) {
            this.platformCode = platformCode;
        }

        public String getIsdefault() {
            return isdefault;
        }

        public void setIsdefault(String isdefault) {
            this.isdefault = isdefault;
        }

        public Object getCreateuser() {
            return createuser;
        }

        public void setCreateuser(Object createuser) {
            this.createuser = createuser;
        }

        public String getUpdateuser() {
            return updateuser;
        }

        public void setUpdateuser(String updateuser) {
            this.updateuser = updateuser;
        }

        public int getActivate() {
            return activate;
        }

        public void setActivate(int activate) {
            this.activate = activate;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public String getSightrole() {
            return sightrole;
        }

        public void setSightrole(String sightrole) {
            this.sightrole = sightrole;
        }

        public int getIslock() {
            return islock;
        }

        public void setIslock(int islock) {
            this.islock = islock;
        }

        public Object getSpName() {
            return spName;
        }

        public void setSpName(Object spName) {
            this.spName = spName;
        }

        public Object getAppCode() {
            return appCode;
        }

        public void setAppCode(Object appCode) {
            this.appCode = appCode;
        }

        public Object getIsAdded() {
            return isAdded;
        }

        public void setIsAdded(Object isAdded) {
            this.isAdded = isAdded;
        }

        public Object getIsUpApp() {
            return isUpApp;
        }

        public void setIsUpApp(Object isUpApp) {
            this.isUpApp = isUpApp;
        }

        public String getApptype() {
            return apptype;
        }

        public void setApptype(String apptype) {
            this.apptype = apptype;
        }

        public Object getFirgures() {
            return firgures;
        }

        public void setFirgures(Object firgures) {
            this.firgures = firgures;
        }
    }
}
