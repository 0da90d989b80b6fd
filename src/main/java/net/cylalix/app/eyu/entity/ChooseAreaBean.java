package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class ChooseAreaBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * adminType is free text; nothing here checks it against the lists below.
     */
    private String adminType;
    private List<AreaListBean> areaList;
    private List<SchoolListBean> schoolList;

    public String getAdminType() {
        return adminType;
    }

    public void setAdminType(String adminType) {
        this.adminType = adminType;
    }

    public List<AreaListBean> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<AreaListBean> areaList) {
        this.areaList = areaList;
    }

    public List<SchoolListBean> getSchoolList() {
        return schoolList;
    }

    public void setSchoolList(List<SchoolListBean> schoolList) {
        this.schoolList = schoolList;
    }

    /**
     * Static nested, so it holds no reference to an outer ChooseAreaBean and serializes on its
     * own.
     */
    public static class AreaListBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String areaCode;
        private String areaName;
        private String orgaid;

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public String getOrgaid() {
            return orgaid;
        }

        public void setOrgaid(String orgaid) {
            this.orgaid = orgaid;
        }

    }

    /**
     * Also static and Serializable; its orgaid is a separate field from the one in AreaListBean,
     * and nothing links the two.
     */
    public static class SchoolListBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String orgaid;
        private String organame;
        private String citycode;
        /**
         * Lower-case areacode and citycode give the accessors getAreacode and getCitycode, not the
         * getAreaCode spelling used in AreaListBean.
         */
        private String areacode;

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

        public String getCitycode() {
            return citycode;
        }

        public void setCitycode(String citycode) {
            this.citycode = citycode;
        }

        public String getAreacode() {
            return areacode;
        }

        public void setAreacode(String areacode) {
            this.areacode = areacode;
        }

    }

}
