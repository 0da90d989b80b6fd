/*
 * Groups a homework's details, paging information and student list parsed from one JSON response.
 * parserBean hands each part to the parser of its own bean type.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class WorkDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private WorkDetailInfoBean hwInfo; // 作业内容
	private WorkDetailPageBean pageInfo; // 分页
	private List<WorkDetailStudentBean> students; // 学生列表


	public static WorkDetailBean parserBean(JSONObject jsonObject) {
		WorkDetailBean bean = new WorkDetailBean();
		// With a null object every part stays null. With a present object, a missing hwInfo still
		// produces an empty WorkDetailInfoBean, because that parser returns a bean for null input.
		if (jsonObject != null) {
			bean.setStudents(
					WorkDetailStudentBean.parserList(jsonObject.optJSONArray("students")));
			bean.setHwInfo(
					WorkDetailInfoBean.parserBean(jsonObject.optJSONObject("hwInfo")));
			bean.setPageInfo(
					WorkDetailPageBean.parserBean(jsonObject.optJSONObject("pageInfo")));

		}
		return bean;
	}

	public List<WorkDetailStudentBean> getStudents() {
		return students;
	}

	public void setStudents(List<WorkDetailStudentBean> students) {
		this.students = students;
	}

	public WorkDetailInfoBean getHwInfo() {
		return hwInfo;
	}

	public void setHwInfo(WorkDetailInfoBean hwInfo) {
		this.hwInfo = hwInfo;
	}

	public WorkDetailPageBean getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(WorkDetailPageBean pageInfo) {
		this.pageInfo = pageInfo;
	}
}
