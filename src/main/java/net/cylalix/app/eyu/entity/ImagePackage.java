/*
 * Serializable bundle passed between screens that show images or answers: URL and file-name lists,
 * a title, and answer content in two forms. These are a single item and a list of
 * InteractiveClassCAnswer, and a single item and a list of
 * ClassRecDetailInfo.DataBean.ResListBean.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class ImagePackage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * urls and fileNameList are set independently; nothing here keeps their lengths or order in
	 * step.
	 */
	private List<String> urls;
	private List<String> fileNameList;
	private String title;
	private InteractiveClassCAnswer content;
	private ClassRecDetailInfo.DataBean.ResListBean contentbean;
	/**
	 * Written by both setObjectBeanList and setmAnswerClass, so either setter replaces the same
	 * list.
	 */
	private List<ClassRecDetailInfo.DataBean.ResListBean> mAnswerClass;
	private List<InteractiveClassCAnswer> objectList;
	public InteractiveClassCAnswer getContent() {
		return content;
	}

	public ClassRecDetailInfo.DataBean.ResListBean getContentbean() {
		return contentbean;
	}

	public void setContentbean(ClassRecDetailInfo.DataBean.ResListBean contentbean) {
		this.contentbean = contentbean;
	}

	public void setContent(InteractiveClassCAnswer content) {
		this.content = content;
	}

	public List<InteractiveClassCAnswer> getObjectList() {
		return objectList;
	}
	public void setObjectList(List<InteractiveClassCAnswer> objectList) {
		this.objectList = objectList;
	}
	public void setObjectBeanList(List<ClassRecDetailInfo.DataBean.ResListBean> answerClass) {
		this.mAnswerClass = answerClass;
	}
	public List<ClassRecDetailInfo.DataBean.ResListBean> getmAnswerClass() {
		return mAnswerClass;
	}
	public void setmAnswerClass(List<ClassRecDetailInfo.DataBean.ResListBean> objectList) {
		this.mAnswerClass = objectList;
	}
	public List<String> getUrls() {
		return urls;
	}
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
	public List<String> getFileNameList() {
		return fileNameList;
	}
	public void setFileNameList(List<String> fileNameList) {
		this.fileNameList = fileNameList;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	
}
