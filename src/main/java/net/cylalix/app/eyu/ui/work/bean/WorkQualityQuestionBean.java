/*
 * Holds one quality-check question parsed from the server's JSON, and turns its difficulty and
 * type into the integer codes passed to JavaScript. paserList walks a JSON array and hands each
 * element to paserBean. paserBean copies the fields through the setters and passes the option
 * array to WorkQuatilyQuestionOptionBean.paserList. The two static transform methods need no
 * instance; they take a degree or type string read from a bean. The class is Serializable with a
 * fixed serialVersionUID.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkQualityQuestionBean implements Serializable {
    /**
     * The constants step down by 0.2 from 0.8 to 0.0. In transformDegreeForJS, DEGREE_ONE to
     * DEGREE_THREE give codes 1 to 3, while DEGREE_FOUR and DEGREE_FIVE both give 4.
     */
    public static final double DEGREE_ONE = 0.8;//容易
    public static final double DEGREE_TWO = 0.6;//稍难
    public static final double DEGREE_THREE = 0.4;//较难
    public static final double DEGREE_FOUR = 0.2;//难
    public static final double DEGREE_FIVE = 0.0;//很难
    /**
     * Maps a degree to a code from 0 to 4 using bands 0.2 wide that are open below and closed
     * above, so 0.9 gives 0, 0.8 gives 1 and 0.55 gives 2. Anything outside (0.2, 1.0] falls
     * through to 4: 0.2 itself, negative values, values above 1.0 and NaN. A bean whose degree was
     * missing from the JSON therefore also yields 4.
     */
    public static int transformDegreeForJS(double degree) {//转化难度系数，给js回调的时候使用
        int result = 0;
        if (degree > 0.8 && degree <= 1.0) {//很容易
            result = 0;
        } else if (degree > 0.6 && degree <= 0.8) {//容易
            result = 1;
        } else if (degree > 0.4 && degree <= 0.6) {//较难
            result = 2;
        } else if (degree > 0.2 && degree <= 0.4) {//难
            result = 3;
        } else {//很难
            result = 4;
        }
        return result;
    }

    /**
     * Maps "t0", "t1" and "t4" to 0, 1 and 2, and every other string to -1. The match is
     * case-sensitive, and a null questionType throws NullPointerException because equals is called
     * on it.
     */
    public static int transformQuestionTypeForJS(String questionType) {
        int result = 0;
        if (questionType.equals("t0")) {
            result = 0;
        } else if (questionType.equals("t1")) {
            result = 1;
        } else if (questionType.equals("t4")) {
            result = 2;
        } else {
            result = -1;
        }
        return result;
    }

    private static final long serialVersionUID = 1L;
    private String quesId;//题id
    private String createDate;//创建日期
    /**
     * paserBean stores NaN here when the key is absent, because optDouble returns NaN for a
     * missing value.
     */
    private double degree;//难度系数
    /**
     * Starts as an empty string rather than null. paserBean does not assign it, so a parsed bean
     * keeps the empty value until setQuesComment is called.
     */
    private String quesComment = "";
    private String answers;//答案
    private String subjectEnname;//学科英文名称
    private String difficId;
    private String questypeId;//试题类型id, t0, t1等
    private String quesStatus;//试题状态
    private String quesContent;//试题信息
    private String checkStatus;//审核状态
    private String paperId;//试卷id
    private String paperName;//试卷name
    private int collectCount;//该题的收藏次数
    private String periodId;//学段id
    private double score;//试题总成绩
    private String subjectId;//学科id
    private int scoreCount;//答题次数
    /**
     * paserBean does not read this field, so it stays 0 on a parsed bean unless setIsJoin is
     * called.
     */
    private int isJoin;
    private List<WorkQuatilyQuestionOptionBean> optList;

    /**
     * A null object yields a bean with every field at its initial value. Missing string keys
     * become empty strings. A missing degree or score becomes NaN, and a missing count becomes 0,
     * following the optString, optDouble and optInt defaults.
     */
    public static WorkQualityQuestionBean paserBean(JSONObject obj) {
        WorkQualityQuestionBean bean = new WorkQualityQuestionBean();
        if (obj != null) {
            bean.setQuesId(obj.optString("quesId"));
            bean.setCreateDate(obj.optString("createDate"));
            bean.setDegree(obj.optDouble("degree"));
            bean.setAnswers(obj.optString("answers"));
            bean.setSubjectEnname(obj.optString("subjectEnname"));
            bean.setDifficId(obj.optString("difficId"));
            bean.setQuestypeId(obj.optString("questypeId"));
            bean.setQuesStatus(obj.optString("quesStatus"));
            bean.setQuesContent(obj.optString("quesContent"));
            bean.setCheckStatus(obj.optString("checkStatus"));
            bean.setPaperId(obj.optString("paperId"));
            bean.setPaperName(obj.optString("paperName"));
            bean.setCollectCount(obj.optInt("collectCount"));
            bean.setScore(obj.optDouble("score"));
            bean.setSubjectId(obj.optString("subjectId"));
            bean.setPeriodId(obj.optString("periodId"));
            bean.setScoreCount(obj.optInt("scoreCount"));
            // optJSONArray gives null when "optList" is missing or is not an array; that null is
            // passed on to the option bean's paserList.
            bean.setOptionList(WorkQuatilyQuestionOptionBean.paserList(obj.optJSONArray("optList")));
        }
        return bean;
    }

    /**
     * Returns an empty list for a null array, and otherwise one bean per element in array order.
     * An element that is not a JSON object still adds a default bean, because optJSONObject gives
     * null and paserBean accepts it, so the list length always equals arr.length().
     */
    public static List<WorkQualityQuestionBean> paserList(JSONArray arr) {
        List<WorkQualityQuestionBean> list = new ArrayList<WorkQualityQuestionBean>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                list.add(paserBean(arr.optJSONObject(i)));
            }
        }
        return list;
    }

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public double getDegree() {
        return degree;
    }

    public void setDegree(double degree) {
        this.degree = degree;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getSubjectEnname() {
        return subjectEnname;
    }

    public void setSubjectEnname(String subjectEnname) {
        this.subjectEnname = subjectEnname;
    }

    public String getDifficId() {
        return difficId;
    }

    public void setDifficId(String difficId) {
        this.difficId = difficId;
    }

    public String getQuestypeId() {
        return questypeId;
    }

    public void setQuestypeId(String questypeId) {
        this.questypeId = questypeId;
    }

    public String getQuesStatus() {
        return quesStatus;
    }

    public void setQuesStatus(String quesStatus) {
        this.quesStatus = quesStatus;
    }

    public String getQuesContent() {
        return quesContent;
    }

    public void setQuesContent(String quesContent) {
        this.quesContent = quesContent;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public List<WorkQuatilyQuestionOptionBean> getOptionList() {
        return optList;
    }

    public void setOptionList(List<WorkQuatilyQuestionOptionBean> optList) {
        this.optList = optList;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public String getQuesComment() {
        return quesComment;
    }

    public void setQuesComment(String quesComment) {
        this.quesComment = quesComment;
    }
}
