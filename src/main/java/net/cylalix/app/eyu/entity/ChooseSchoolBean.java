package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class ChooseSchoolBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Null until set. The getter returns the stored list itself, so changes made through it show
     * up here. Serializing needs the list's runtime class to be serializable too.
     */
    private List<SchoolListBean> schoolList;

    public List<SchoolListBean> getSchoolList() {
        return schoolList;
    }

    public void setSchoolList(List<SchoolListBean> schoolList) {
        this.schoolList = schoolList;
    }

    /**
     * Static, so it holds no reference to an outer instance that would otherwise be serialized
     * along with it.
     */
    public static class SchoolListBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String orgaid;
        private String organame;
        private String citycode;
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
