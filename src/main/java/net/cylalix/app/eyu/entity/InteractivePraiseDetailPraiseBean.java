/*
 * Holds a businessSubId, a praise flag and a list of detail entries parsed from a JSON object;
 * parserBean hands the nested detailList array to
 * InteractivePraiseDetailPraiseInfoBean.parserList, and parserList here maps a JSON array to these
 * beans.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractivePraiseDetailPraiseBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String businessSubId = "";
	private boolean hasPraise;
	private List<InteractivePraiseDetailPraiseInfoBean> detailList;
	
	
	
	/**
	 * The detail list starts empty so a bean built without parsing, or from a null object, has a
	 * non-null list.
	 */
	public InteractivePraiseDetailPraiseBean() {
		detailList = new ArrayList<InteractivePraiseDetailPraiseInfoBean>();
	}

	public static InteractivePraiseDetailPraiseBean parserBean(final JSONObject jsonObject) {
		InteractivePraiseDetailPraiseBean bean = new InteractivePraiseDetailPraiseBean();
		if (jsonObject != null) {
			bean.setBusinessSubId(jsonObject.optString("businessSubId"));
			// optBoolean yields false when the key is missing or not a boolean, and it also
			// accepts the text "true".
			bean.setHasPraise(jsonObject.optBoolean("hasPraise"));
			jsonObject.optJSONArray("detailList");
			// Whatever list parserList returns replaces the empty one made by the constructor.
			bean.setDetailList(InteractivePraiseDetailPraiseInfoBean.parserList(jsonObject.optJSONArray("detailList")));
		}		
		return bean;
	}

	/**
	 * A null array gives an empty list; otherwise there is one bean per element, and a non-object
	 * element becomes a bean with an empty businessSubId, a false flag and an empty detail list.
	 */
	public static List<InteractivePraiseDetailPraiseBean> parserList(
			JSONArray jsonArray) {
		List<InteractivePraiseDetailPraiseBean> list = new ArrayList<InteractivePraiseDetailPraiseBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				InteractivePraiseDetailPraiseBean bean = parserBean(jsonArray.optJSONObject(i));
				if (bean != null) {
					list.add(bean);
				}
			}
		}
		return list;
	}
	public String getBusinessSubId() {
		return businessSubId;
	}

	public void setBusinessSubId(String businessSubId) {
		this.businessSubId = businessSubId;
	}

	public boolean isHasPraise() {
		return hasPraise;
	}

	public void setHasPraise(boolean hasPraise) {
		this.hasPraise = hasPraise;
	}

	public List<InteractivePraiseDetailPraiseInfoBean> getDetailList() {
		return detailList;
	}

	public void setDetailList(
			List<InteractivePraiseDetailPraiseInfoBean> detailList) {
		this.detailList = detailList;
	}

}
