package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * beginDate, beginStr and endStr are all text. Nothing here checks that begin comes before end.
 */
public class TeachPlan implements Serializable {
    private static final long serialVersionUID = 1L;
    private String beginDate;
    private String beginStr;
    private String endStr;
    /**
     * Reads 0 when unset.
     */
    private int periodWeek;
    /**
     * Null until set, not empty.
     */
    private List<AppKnowledges> appKnowledges;

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getBeginStr() {
        return beginStr;
    }

    public void setBeginStr(String beginStr) {
        this.beginStr = beginStr;
    }

    public String getEndStr() {
        return endStr;
    }

    public void setEndStr(String endStr) {
        this.endStr = endStr;
    }

    public int getPeriodWeek() {
        return periodWeek;
    }

    public void setPeriodWeek(int periodWeek) {
        this.periodWeek = periodWeek;
    }

    public List<AppKnowledges> getAppKnowledges() {
        return appKnowledges;
    }

    public void setAppKnowledges(List<AppKnowledges> appKnowledges) {
        this.appKnowledges = appKnowledges;
    }

}
