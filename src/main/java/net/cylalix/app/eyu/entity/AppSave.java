/*
 * Serializable holder for the values of a work entry: theme, course and selected course id, finish
 * time, content texts, resources, classes, work items, two flags and a work type. Resources come
 * in and go out as JSONObject lists but are stored as JSON strings. The other accessors store and
 * return the given objects directly.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.ui.work.bean.WorkBean;
import net.cylalix.app.eyu.ui.work.bean.WorkClassBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSave implements Serializable{
	
    private static final long serialVersionUID = 1L;
    private String theme;
    private String course;
    private String sele_course_id;
    private String finishTime;
    private String content;
    private String workContent;
    /**
     * Java serialization of this object succeeds only if the element types in these lists are also
     * Serializable.
     */
    private List<CommonVo> vos;
    /**
     * Stored as strings because org.json's JSONObject does not implement Serializable.
     */
    private List<String> resourceList;
    private List<String> resourceIds;
    private List<WorkMessageItem> workitems;
    private List<WorkClassBean> classInfoBeans;
    private List<WorkBean> workBeans;
    private boolean isOpen;
    private boolean needAnswer;

    private int workType;


    public List<WorkClassBean> getClassInfoBeans() {
		return classInfoBeans;
	}

	public void setClassInfoBeans(List<WorkClassBean> classInfoBeans) {
		this.classInfoBeans = classInfoBeans;
	}

	public List<WorkBean> getWorkBeans() {
		return workBeans;
	}

	public void setWorkBeans(List<WorkBean> workBeans) {
		this.workBeans = workBeans;
	}

	public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getSele_course_id() {
        return sele_course_id;
    }

    public void setSele_course_id(String sele_course_id) {
        this.sele_course_id = sele_course_id;
    }

    public List<CommonVo> getVos() {
        return vos;
    }

    public void setVos(List<CommonVo> vos) {
        this.vos = vos;
    }

    public List<WorkMessageItem> getWorkitems() {
        return workitems;
    }

    public void setWorkitems(List<WorkMessageItem> workitems) {
        this.workitems = workitems;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    /**
     * Parses the stored strings into a new list on each call, so changes to the returned list or
     * its objects do not touch the stored data. A string that fails to parse is skipped, and a
     * null field gives an empty list.
     */
    public List<JSONObject> getResourceList() {
        List<JSONObject> results = new ArrayList<JSONObject>();
        if(resourceList!= null){
            for(String str: resourceList){
                try {
                    results.add(new JSONObject(str));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return results;
    }

    /**
     * Each object is converted with toString. A null argument stores an empty list, not null.
     */
    public void setResourceList(List<JSONObject> resourceList) {
        List<String> results = new ArrayList<String>();
        if(resourceList != null){
            for(JSONObject object: resourceList){
                results.add(object.toString());
            }
        }
        this.resourceList = results;
    }

    /**
     * This list is not kept in step with resourceList by this class.
     */
    public List<String> getResourceIds() {
        return resourceIds;
    }

    public void setResourceIds(List<String> resourceIds) {
        this.resourceIds = resourceIds;
    }

    /**
     * An unset work type is 0.
     */
    public int getWorkType() {
        return workType;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isNeedAnswer() {
        return needAnswer;
    }

    public void setNeedAnswer(boolean needAnswer) {
        this.needAnswer = needAnswer;
    }
}
