package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * name is a list despite the singular field name.
 */
public class ResultDetailEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String teacherName;
    private List<String> name;
    /**
     * name and resultDetail are separate lists. Nothing here keeps their lengths equal or their
     * entries paired.
     */
    private List<ResultDetail> resultDetail;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public List<String> getName() {
        return name;
    }

    public void setName(List<String> name) {
        this.name = name;
    }

    public List<ResultDetail> getResultDetail() {
        return resultDetail;
    }

    public void setResultDetail(List<ResultDetail> resultDetail) {
        this.resultDetail = resultDetail;
    }

}
