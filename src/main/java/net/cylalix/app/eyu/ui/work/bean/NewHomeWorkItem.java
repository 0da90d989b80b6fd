/*
 * Holds one homework or guidance entry read from a JSON object: counts, owner, timing, type and
 * source codes, and the classes it was assigned to. parserNewHomeWorkItem fills each field from
 * the key of the same name, except classInfoBeans, which comes from the "hwClasses" array through
 * WorkClassInfoBean.parserList. The accessors are plain except getIsPublic, which turns the stored
 * string into a boolean.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 作业详情
 * 
 * */
public class NewHomeWorkItem implements Serializable {

    private static final long serialVersionUID = 1L;
   
    /**
     * The type codes are Strings, so callers compare them with equals rather than ==.
     */
    public static final String TYPE_GUIDANCE="1";
    public static final String TYPE_WORK="2";
    public static final String TYPE_EXAM="3";
    
    /**
     * These are int codes. hasSubmit is set straight from the JSON integer and is not checked
     * against them here.
     */
    public static final int NO_SUBMIT=1;
    public static final int HAS_SUBMIT=2;

    // {"cid":"1","cName":"1","createTime":"1466664146000","compeletNum":3,"hasSubmit":4}
    private String cid;
    /**
     * createTime and planFinishTime are stored as the strings received; no date parsing happens
     * here.
     */
    private String createTime;
    private String cName;
    /**
     * These int fields are read with optInt, and nothing here relates compeletNum or hasSubmit to
     * totalNum.
     */
    private int compeletNum;
    private int hasSubmit;
    
    private String content;
    private String gid;
    private String hgid;
    private String isPublic;
    private String ownerId;
    private String ownerName;
    private String planFinishTime;
    private int totalNum; 
    private String hwType; 
   
    private String fromType;
    private String subject;
    private String platformCode;
    /**
     * Filled from the JSON key "hwClasses", not from "classInfoBeans".
     */
    private List<WorkClassInfoBean> classInfoBeans;



    public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public int getRightNum() {
		return rightNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}

	public String getNeedAnswer() {
		return needAnswer;
	}

	public void setNeedAnswer(String needAnswer) {
		this.needAnswer = needAnswer;
	}

	/**
	 * These three fields are declared below their accessors. Java allows a field to be used before
	 * its declaration inside a class, so the order has no effect.
	 */
	private int questionNum;
    private int rightNum;
    private String needAnswer;
    
    

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getFromType()
    {
        return fromType;
    }

    public void setFromType(String fromType)
    {
        this.fromType = fromType;
    }

    public String getGid()
    {
        return gid;
    }

    public void setGid(String gid)
    {
        this.gid = gid;
    }

    public String getHgid()
    {
        return hgid;
    }

    public void setHgid(String hgid)
    {
        this.hgid = hgid;
    }

    public String getPlatformCode()
    {
        return platformCode;
    }

    public void setPlatformCode(String platformCode)
    {
        this.platformCode = platformCode;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public List<WorkClassInfoBean> getClassInfoBeans()
    {
        return classInfoBeans;
    }

    public void setClassInfoBeans(List<WorkClassInfoBean> classInfoBeans)
    {
        this.classInfoBeans = classInfoBeans;
    }

    public String getcName()
    {
        return cName;
    }

    public void setcName(String cName)
    {
        this.cName = cName;
    }

    public String getCid()
    {
        return cid;
    }

    public void setCid(String cid)
    {
        this.cid = cid;
    }

    public int getCompeletNum()
    {
        return compeletNum;
    }

    public void setCompeletNum(int compeletNum)
    {
        this.compeletNum = compeletNum;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public int getHasSubmit()
    {
        return hasSubmit;
    }

    public void setHasSubmit(int hasSubmit)
    {
        this.hasSubmit = hasSubmit;
    }

    public String getHwType()
    {
        return hwType;
    }

    public void setHwType(String hwType)
    {
        this.hwType = hwType;
    }

    /**
     * Returns true only for the exact, case-sensitive string "Y". "Y" gives true, while "y", "N"
     * or a null field all give false.
     */
    public boolean getIsPublic()
    {
        return "Y".equals(isPublic);
    }

    /**
     * Stores the raw string; the boolean is worked out on each getIsPublic call.
     */
    public void setIsPublic(String isPublic)
    {
    	this.isPublic = isPublic;
    }

    public String getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public void setOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
    }

    public String getPlanFinishTime()
    {
        return planFinishTime;
    }

    public void setPlanFinishTime(String planFinishTime)
    {
        this.planFinishTime = planFinishTime;
    }

    public int getTotalNum()
    {
        return totalNum;
    }

    public void setTotalNum(int totalNum)
    {
        this.totalNum = totalNum;
    }

    /**
     * A null argument returns a bean with null strings and zero ints. A missing numeric key also
     * becomes 0 through optInt, so an absent "totalNum" looks the same as a real zero.
     */
    public static NewHomeWorkItem parserNewHomeWorkItem(JSONObject jsonObject) {

        NewHomeWorkItem newHomeWorkItem = new NewHomeWorkItem();
        if (jsonObject != null) {

        	// Each key is read on its own with opt* calls, so a missing or mistyped key affects
        	// only its own field and never stops the rest of the parse.
        	newHomeWorkItem.setcName( jsonObject.optString("cName"));
            newHomeWorkItem.setCid( jsonObject.optString("cid"));
            newHomeWorkItem.setCompeletNum( jsonObject.optInt("compeletNum"));
            newHomeWorkItem.setCreateTime( jsonObject.optString("createTime"));
            newHomeWorkItem.setHasSubmit( jsonObject.optInt("hasSubmit"));
            
            newHomeWorkItem.setContent( jsonObject.optString("content"));
            newHomeWorkItem.setGid( jsonObject.optString("gid"));
            newHomeWorkItem.setHgid( jsonObject.optString("hgid"));
            newHomeWorkItem.setHwType( jsonObject.optString("hwType"));
            // isPublic is copied as the raw string so that getIsPublic can test it later.
            newHomeWorkItem.setIsPublic( jsonObject.optString("isPublic"));
            newHomeWorkItem.setOwnerId( jsonObject.optString("ownerId"));
            newHomeWorkItem.setOwnerName( jsonObject.optString("ownerName"));
            newHomeWorkItem.setPlanFinishTime(jsonObject.optString("planFinishTime"));
            newHomeWorkItem.setTotalNum( jsonObject.optInt("totalNum"));
            
            newHomeWorkItem.setFromType( jsonObject.optString("fromType"));
            newHomeWorkItem.setSubject( jsonObject.optString("subject"));
            newHomeWorkItem.setPlatformCode( jsonObject.optString("platformCode"));
            
            newHomeWorkItem.setNeedAnswer( jsonObject.optString("needAnswer"));
            newHomeWorkItem.setQuestionNum( jsonObject.optInt("questionNum"));
            newHomeWorkItem.setRightNum( jsonObject.optInt("rightNum"));

            // optJSONArray gives null when "hwClasses" is missing or not an array, and that null
            // is what the list parser receives.
            newHomeWorkItem.setClassInfoBeans(WorkClassInfoBean.parserList(jsonObject.optJSONArray("hwClasses")));

        }
        return newHomeWorkItem;
    }


}
