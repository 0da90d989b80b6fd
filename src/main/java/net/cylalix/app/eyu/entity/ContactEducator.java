/*
 * Parses a JSON object with "principal", "teacher" and "other" arrays into three sorted contact
 * lists and caches the result per user. Each array goes through the same steps: skip non-object
 * entries, read the contact fields, derive an upper-cased pinyin name and its first letter, and
 * collect them into a HashSet. The set is then copied to a list sorted by the public comparator.
 * Once all three arrays are done, the static key is recomputed from the current person id and the
 * object is saved through the application under it.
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

public class ContactEducator implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Built at class load and rebuilt on each successful parse, so it follows the current person id.
	 */
	public static String key = "eyu.contact.educator"+EyuPreference.I().getPersonId();
	
	/**
	 * Returns null when the input is null, empty or not a JSON object, and then saves nothing.
	 * Arrays that are absent or empty keep their field's initial empty list, so the getters return
	 * null only if a setter was given null.
	 */
	public static ContactEducator parseJson(String json) {
		ContactEducator contact = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null) {
					contact = new ContactEducator();
					JSONArray principal = jsonObject.optJSONArray("principal");
					JSONArray teacher = jsonObject.optJSONArray("teacher");
					JSONArray other = jsonObject.optJSONArray("other");
					HanziConver inst = HanziConver.getInst(EyuApplication.I);
					
					// One set per group, so a contact repeated within one array is stored once, as
					// judged by Contact's equals and hashCode; the same contact can still appear
					// in two groups.
					HashSet<Contact> principalList = new HashSet<Contact>();
					HashSet<Contact> teacherList = new HashSet<Contact>();
					HashSet<Contact> otherList = new HashSet<Contact>();
					if (principal != null && principal.length() > 0) {
						for (int i = 0; i < principal.length(); i++) {
							Contact item = new Contact();
							JSONObject pObject = principal.optJSONObject(i);
							if (pObject == null)
								continue;
							String account = pObject.optString("account");
							String mobnum = pObject.optString("mobnum");
							String name = pObject.optString("name");
							// optString yields an empty string for a missing key; this check keeps
							// name non-null before it reaches the pinyin lookup.
							if(TextUtils.isEmpty(name))
								name = "";
							String pinyin = inst.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							String zimu;
							// Guarded so an empty pinyin yields an empty first letter; for "LI"
							// the first letter is "L".
							if(pinyin.length()>0)
								zimu = pinyin.substring(0, 1);
							else
								zimu = pinyin;
							
							String personid = pObject.optString("personid");
							String usertype = pObject.optString("usertype");
							// Principals without a usertype are marked EDUCATOR, and entries in
							// "other" get the same default.
							if(TextUtils.isEmpty(usertype))
								usertype = UserType.EDUCATOR.toString();
							String postName = pObject.optString("postName");
							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							
							principalList.add(item);
						}
						// The sort gives a fixed order by pinyin; contacts with equal pinyin
						// strings keep the set's iteration order.
						List<Contact> newPrincipalList = new ArrayList<Contact>(principalList);
						Collections.sort(newPrincipalList, comparator);
						contact.setmPrincipalList(newPrincipalList);
					}
					if(teacher != null && teacher.length() > 0){
						for (int i = 0; i < teacher.length(); i++) {
							Contact item = new Contact();
							JSONObject tObject = teacher.optJSONObject(i);
							if (tObject == null)
								continue;
							String account = tObject.optString("account");
							String mobnum = tObject.optString("mobnum");
							String name = tObject.optString("name");
							if(TextUtils.isEmpty(name))
								name = "";
							String pinyin = inst.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							String zimu;
							if(pinyin.length()>0)
								zimu = pinyin.substring(0, 1);
							else
								zimu = pinyin;
							
							String personid = tObject.optString("personid");
							String usertype = tObject.optString("usertype");
							// Only the teacher group defaults to TEACHER.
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
					// "other" entries follow the same steps as principal ones, including the
					// EDUCATOR default.
					if(other != null && other.length() > 0){
						for (int i = 0; i < other.length(); i++) {
							Contact item = new Contact();
							JSONObject oObject = other.optJSONObject(i);
							if (oObject == null)
								continue;
							String account = oObject.optString("account");
							String mobnum = oObject.optString("mobnum");
							String name = oObject.optString("name");
							if(TextUtils.isEmpty(name))
								name = "";
							String pinyin = inst.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							String zimu;
							if(pinyin.length()>0)
								zimu = pinyin.substring(0, 1);
							else
								zimu = pinyin;
							
							String personid = oObject.optString("personid");
							String usertype = oObject.optString("usertype");
							if(TextUtils.isEmpty(usertype))
								usertype = UserType.EDUCATOR.toString();
							String postName = oObject.optString("postName");
							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							
							otherList.add(item);
						}
						List<Contact> newOtherList = new ArrayList<Contact>(otherList);
						Collections.sort(newOtherList, comparator);
						contact.setmOtherList(newOtherList);
					}
					
					// Recomputed before saving so the cached copy is filed under the person id
					// current at this moment, even if the user changed since class load.
					key = "eyu.contact.educator"+EyuPreference.I().getPersonId();
					EyuApplication.I.saveObject(contact, key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contact;
	}
	
	/**
	 * Compares the upper-cased pinyin strings lexicographically, so "LI" sorts before "WANG"; a
	 * null pinyin on either side makes the pair equal.
	 */
	public static Comparator<Contact> comparator = new Comparator<Contact>() {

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

	/**
	 * Each list starts empty and is replaced, not appended to, when its array has entries.
	 */
	private List<Contact> mPrincipalList = new ArrayList<Contact>();
	private List<Contact> mTeacherList = new ArrayList<Contact>();
	private List<Contact> mOtherList = new ArrayList<Contact>();

	public List<Contact> getmPrincipalList() {
		return mPrincipalList;
	}

	public void setmPrincipalList(List<Contact> mPrincipalList) {
		this.mPrincipalList = mPrincipalList;
	}

	public List<Contact> getmTeacherList() {
		return mTeacherList;
	}

	public void setmTeacherList(List<Contact> mTeacherList) {
		this.mTeacherList = mTeacherList;
	}

	public List<Contact> getmOtherList() {
		return mOtherList;
	}

	public void setmOtherList(List<Contact> mOtherList) {
		this.mOtherList = mOtherList;
	}
}
