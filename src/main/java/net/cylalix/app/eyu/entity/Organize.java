/*
 * Parses a JSON array of classes, each with a member list, into Organize objects holding
 * OrganizeMember entries, and caches a non-empty result through EyuApplication.I.saveObject under
 * key. parseJSON walks each class and hands its memberList to getOrgMemberList. That method uses
 * getLogoList for each member's avatar URLs and HanziConver for the pinyin and sort letter. Every
 * member is stamped with its class name and id. equals and hashCode both depend on organizeId and
 * the choose flag.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.utils.HanziConver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Organize implements Serializable {
	private static final long serialVersionUID = 8292361771986382547L;
	/**
	 * Storage key under which parseJSON saves the parsed list with EyuApplication.I.saveObject.
	 */
	public static final String key = "eyu.organize";
	private String organizeId;// 机构Id
	private String organizeName;// 机构名字
	private boolean choose;// 是否被选中
	/**
	 * organizeNumber and organChooseNum are never set by parseJSON. They stay null and 0 until a
	 * caller sets them.
	 */
	private String organizeNumber;
	private int organChooseNum;
	/**
	 * Starts as an empty list, so getList is non-null until setList replaces it.
	 */
	private List<OrganizeMember> list = new ArrayList<OrganizeMember>();

	/**
	 * 获取机构
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<Organize> parseJSON(String json) {
		// Returned unchanged for null or empty input, so callers always get a list, possibly
		// empty.
		ArrayList<Organize> organizeList = new ArrayList<>();

		if (!TextUtils.isEmpty(json)) {
			JSONObject jsonObject;

			try {
				JSONArray array = new JSONArray(json);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						jsonObject = array.optJSONObject(i);
						// Server fields classId and className become the organize id and name.
						// optString gives "" when a key is absent.
						String organizeId = jsonObject.optString("classId");
						String organizeName = jsonObject.optString("className");
						JSONArray memberList = jsonObject
								.optJSONArray("memberList");
						List<OrganizeMember> list = getOrgMemberList(
								memberList, organizeName, organizeId);
						Organize organizeInfo = new Organize();
						organizeInfo.setOrganizeId(organizeId);
						organizeInfo.setOrganizeName(organizeName);
						organizeInfo.setList(list);
						organizeList.add(organizeInfo);
					}
					// Saves only when at least one class was parsed, so an empty array never
					// triggers a save.
					if (organizeList != null && organizeList.size() > 0) {
						EyuApplication.I.saveObject(organizeList,
								Organize.key);
					}
				}
			} catch (JSONException e) {
				// A malformed string is logged and the list is returned as built so far.
				e.printStackTrace();
			}

		}

		return organizeList;
	}

	/**
	 * 获取人员列表
	 * 
	 * @return
	 */
	private static List<OrganizeMember> getOrgMemberList(JSONArray memberList,
			String organizeName, String organizeId) {
		// Stays empty when memberList is null or has no elements.
		List<OrganizeMember> list = new ArrayList<OrganizeMember>();
		JSONObject jsonObject;
		String zimu;
		// One converter instance, fetched with the application object, serves every member in the
		// loop.
		HanziConver instance= HanziConver.getInst(EyuApplication.I);
		String pinyinStr[];
		if (memberList != null && memberList.length() > 0) {
			for (int i = 0; i < memberList.length(); i++) {
				jsonObject = memberList.optJSONObject(i);

				OrganizeMember orgMember = new OrganizeMember();

				String account = jsonObject.optString("account");
				String name = jsonObject.optString("name");
				String personid = jsonObject.optString("personid");
				String mobnum = jsonObject.optString("mobnum");
				String subjectname = jsonObject.optString("subjectName");
				String usertype = jsonObject.optString("usertype");

				JSONArray logoarray = jsonObject.optJSONArray("logourl");
				List<String> headimglist = getLogoList(logoarray);
				pinyinStr = instance.getPinYinFromFile(name);
				// The converter's first element is upper-cased with the default locale and becomes
				// the member's pinyin. For example, "zs" gives pinyin "ZS" and zimu "Z" below.
				String shortPY = pinyinStr[0].toUpperCase(Locale.getDefault());
				// Guards substring against an empty pinyin. In that case zimu stays the empty
				// string.
				if (shortPY.length() > 0) {
					zimu = shortPY.substring(0, 1);
				}else{
					zimu = shortPY;
				}
				
				orgMember.setAccount(account);
				orgMember.setName(name);
				orgMember.setPersonid(personid);
				orgMember.setMobnum(mobnum);
				orgMember.setSubjectName(subjectname);
				orgMember.setUsertype(usertype);
				orgMember.setHeadimglist(headimglist);
				// Each member carries its class name and id, so it can be traced back to its class
				// on its own.
				orgMember.setOrganizeName(organizeName);
				orgMember.setOrganizeId(organizeId);
				orgMember.setZimu(zimu);
				orgMember.setPinyin(shortPY);
				
				list.add(orgMember);
			}
		}
		return list;
	}

	private static List<String> getLogoList(JSONArray logoarray) {
		List<String> list = new ArrayList<>();
		if (logoarray != null && logoarray.length() > 0) {
			for (int i = 0; i < logoarray.length(); i++) {
				JSONObject jsonObject = logoarray.optJSONObject(i);
				// Each element is an object whose logourl field holds one URL. A missing field
				// adds "".
				list.add(jsonObject.optString("logourl"));
			}
		}

		return list;
	}

	public String getOrganizeId() {
		return organizeId;
	}

	public void setOrganizeId(String organizeId) {
		this.organizeId = organizeId;
	}

	public String getOrganizeName() {
		return organizeName;
	}

	public void setOrganizeName(String organizeName) {
		this.organizeName = organizeName;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public String getOrganizeNumber() {
		return organizeNumber;
	}

	public void setOrganizeNumber(String organizeNumber) {
		this.organizeNumber = organizeNumber;
	}

	public int getOrganChooseNum() {
		return organChooseNum;
	}

	public void setOrganChooseNum(int organChooseNum) {
		this.organChooseNum = organChooseNum;
	}

	public List<OrganizeMember> getList() {
		return list;
	}

	public void setList(List<OrganizeMember> list) {
		this.list = list;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. choose contributes 1231 when true and 1237 when false,
		// followed by organizeId's hash, or 0 for null. Because choose is mutable, toggling it on
		// an object held in a hash set or used as a map key changes its hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + (choose ? 1231 : 1237);
		result = prime * result
				+ ((organizeId == null) ? 0 : organizeId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Organize other = (Organize) obj;
		// Two instances with the same id but different choose values are not equal.
		if (choose != other.choose)
			return false;
		if (organizeId == null) {
			if (other.organizeId != null)
				return false;
		} else if (!organizeId.equals(other.organizeId))
			return false;
		return true;
	}

}
