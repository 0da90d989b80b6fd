/*
 * Turns a JSON object holding "teacher" and "parent" arrays into two contact lists for the current
 * user and caches the result. parseJson builds one Contact per array entry, adding an upper-cased
 * pinyin form of the name and its first letter. It gathers the entries in a HashSet, then copies
 * them to a list sorted by the shared comparator. After both arrays are handled it rebuilds the
 * static key from the current person id and saves the whole object through the application under
 * that key, so readers of the cache must use the same key.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HanziConver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactClass implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Set at class load and rebuilt from the current person id on each successful parse, so it follows a
	 * change of user.
	 */
	public static String key = "eyu.contact.class"+EyuPreference.I().getPersonId();

	/**
	 * Returns null for null or empty input, and for text that is not a JSON object, because the
	 * JSONException comes from the constructor before any object is made; in those cases nothing
	 * is saved. A missing or empty array leaves that list as the empty ArrayList the field starts
	 * with.
	 */
	public static ContactClass parseJson(String json) {
		ContactClass contact = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null) {
					contact = new ContactClass();
					JSONArray teacher = jsonObject.optJSONArray("teacher");
					JSONArray parent = jsonObject.optJSONArray("parent");
					HanziConver inst = HanziConver.getInst(EyuApplication.I);
					
					// Contacts equal under Contact's equals and hashCode are kept once; the set
					// loses input order, which the later sort replaces.
					HashSet<Contact> teacherList = new HashSet<Contact>();
					HashSet<Contact> parentList = new HashSet<Contact>();
					if (teacher != null && teacher.length() > 0) {
						for (int i = 0; i < teacher.length(); i++) {
							Contact item = new Contact();
							JSONObject tObject = teacher.optJSONObject(i);
							// Entries that are not JSON objects are skipped rather than stored as
							// blank contacts.
							if (tObject == null)
								continue;
							String account = tObject.optString("account");
							String mobnum = tObject.optString("mobnum");
							String name = tObject.optString("name");
							if(TextUtils.isEmpty(name))
								name = "";
							// If the first pinyin element is "zhang", pinyin becomes "ZHANG" and
							// zimu "Z"; an empty pinyin leaves zimu empty instead of failing in
							// substring.
							String pinyin = inst.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							String zimu;
							if(pinyin.length()>0)
								zimu = pinyin.substring(0, 1);
							else
								zimu = pinyin;
							
							String personid = tObject.optString("personid");
							String usertype = tObject.optString("usertype");
							// Teachers with no usertype default to TEACHER, while the parent loop
							// below defaults to PARENT.
							if(TextUtils.isEmpty(usertype))
								usertype = UserType.TEACHER.toString();
							String postName = tObject.optString("postName");
							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							
							teacherList.add(item);
						}
						List<Contact> newTeacherList = new ArrayList<Contact>(teacherList);
						Collections.sort(newTeacherList, comparator);
						contact.setmTeacherList(newTeacherList);
					}
					if(parent != null && parent.length() > 0){
						for (int i = 0; i < parent.length(); i++) {
							Contact item = new Contact();
							JSONObject pObject = parent.optJSONObject(i);
							if (pObject == null)
								continue;
							String account = pObject.optString("account");
							String mobnum = pObject.optString("mobnum");
							String name = pObject.optString("name");
							// Only parent entries carry a class id; teacher contacts never get one
							// set.
							String classid = pObject.optString("classid");
							if(TextUtils.isEmpty(name))
								name = "";
							String pinyin = inst.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							String zimu;
							if(pinyin.length()>0)
								zimu = pinyin.substring(0, 1);
							else
								zimu = pinyin;
							
							String personid = pObject.optString("personid");
							String usertype = pObject.optString("usertype");
							if(TextUtils.isEmpty(usertype))
								usertype = UserType.PARENT.toString();
							String postName = pObject.optString("postName");
							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setClassid(classid);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							
							parentList.add(item);
						}
						List<Contact> newParentList = new ArrayList<Contact>(parentList);
						Collections.sort(newParentList, comparator);
						contact.setmParentList(newParentList);
					}
					// Rebuilt here, not only at class load, so the saved copy is filed under the
					// person id in effect when this parse ran.
					key = "eyu.contact.class"+EyuPreference.I().getPersonId();
					EyuApplication.I.saveObject(contact, key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contact;
	}
	
	/**
	 * Orders contacts by their full upper-cased pinyin string. If either side has no pinyin the
	 * pair counts as equal, and Collections.sort keeps such pairs in their existing order.
	 */
	static Comparator<Contact> comparator = new Comparator<Contact>() {

		public int compare(Contact lhs, Contact rhs) {
			int ret = 0;
			String lhsZimu = lhs.getPinYin();
			String rhsZimu = rhs.getPinYin();
			if(lhsZimu != null && rhsZimu != null){
				ret = lhsZimu.compareTo(rhsZimu);
			}
			return ret;
		}
	};

	private List<Contact> mTeacherList = new ArrayList<Contact>();
	private List<Contact> mParentList = new ArrayList<Contact>();

	public List<Contact> getmTeacherList() {
		return mTeacherList;
	}

	public void setmTeacherList(List<Contact> mTeacherList) {
		this.mTeacherList = mTeacherList;
	}

	public List<Contact> getmParentList() {
		return mParentList;
	}

	public void setmParentList(List<Contact> mParentList) {
		this.mParentList = mParentList;
	}

}
