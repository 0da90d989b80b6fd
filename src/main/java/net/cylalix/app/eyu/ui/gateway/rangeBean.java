package net.cylalix.app.eyu.ui.gateway;

import java.util.List;

/**
 * The range chosen for a gateway page, sent to it as JSON: the level and either areas, schools,
 * classes or people, or the text for "everything".
 */
public class rangeBean {

    private String level;
    private String allText;
    /**
     * Lists that are never set stay null.
     */
    private List<AreasBean> areas;
    private List<SchoolsBean> schools;
    private List<ClassesBean> classes;
    private List<PeoplesBean> peoples;

    public void setLevel(String level) {
        this.level = level;
    }

    public void setAllText(String allText) {
        this.allText = allText;
    }

    public void setAreas(List<AreasBean> areas) {
        this.areas = areas;
    }

    public void setSchools(List<SchoolsBean> schools) {
        this.schools = schools;
    }

    public void setClasses(List<ClassesBean> classes) {
        this.classes = classes;
    }

    public void setPeoples(List<PeoplesBean> peoples) {
        this.peoples = peoples;
    }

    /**
     * An area, by id, name and area code.
     */
    public static class AreasBean {
        private String id;
        private String name;
        /**
         * Spelt areacode here, unlike areaCode in SchoolsBean.
         */
        private String areacode;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAreacode(String areacode) {
            this.areacode = areacode;
        }
    }

    /**
     * A school, with the code and name of the area it belongs to.
     */
    public static class SchoolsBean {
        private String id;
        private String name;
        private String areaCode;
        private String areaName;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }
    }

    /**
     * A class, by id and name.
     */
    public static class ClassesBean {
        private String id;
        private String name;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * A person, by id and name.
     */
    public static class PeoplesBean {
        private String id;
        private String name;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
