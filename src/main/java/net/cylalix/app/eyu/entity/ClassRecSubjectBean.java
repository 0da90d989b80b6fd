package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class ClassRecSubjectBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String result;
    /**
     * Unlike ClassRecInfo, data is the list itself, not an object wrapping one. It is null until
     * set.
     */
    private List<DataBean> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested with its own serialVersionUID. It holds only an id and a name.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String subjectId;
        private String subjectName;

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

    }

}
