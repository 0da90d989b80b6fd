/*
 * Rebuilds the locally stored address book from one JSON response. parseJson clears the contact
 * table, walks six named arrays of people, derives an uppercase pinyin and its first letter from
 * each name, and writes the entries through the shared static ContactDao via
 * setTeacherContactsDao. The DAO field is only assigned inside parseJson, so setTeacherContactsDao
 * depends on parseJson having run first. A static ReentrantLock serializes rebuilds, and each call
 * stores the current time under a per-person preference key. A static comparator orders contacts
 * by their stored pinyin.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.ContactDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HanziConver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactAll implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Evaluated once when the class loads, from whatever person id the preferences hold at that
     * moment; it does not follow later changes of the signed-in person during the same process.
     */
    public static final String key = EyuPreference.I().getPersonId();

    /**
     * Fixed at class load in the same way as key; parseJson writes the rebuild time in
     * milliseconds under this name.
     */
    public static final String ContactExpireKey = "ContactExpire" + EyuPreference.I().getPersonId();

    /**
     * Shared by all callers and assigned afresh on each parseJson call.
     */
    private static DaoSession daoSession;

    /**
     * Used by setTeacherContactsDao; it stays null until parseJson has run at least once.
     */
    private static ContactDao contactsDao;

    private static Lock writeLock = new ReentrantLock();
    /**
     * Volatile so that a thread in unlock sees the flag set by the thread that took the lock.
     */
    private static volatile boolean writeLocked = false;

    /**
     * Blocks until the lock is free, then marks it as held so unlock knows there is something to
     * release.
     */
    private static void lock() {
        writeLock.lock();
        writeLocked = true;
    }

    /**
     * Releases only while the flag is set and then clears it, so a second call without a matching
     * lock does nothing.
     */
    private static void unlock() {
        if (writeLocked) {
            writeLock.unlock();
            writeLocked = false;
        }
    }

    /**
     * Orders contacts by the uppercase pinyin stored on each one: "LI" sorts before "WANG" because
     * String.compareTo returns a negative value. If either pinyin is null the pair compares as
     * equal (0), so such contacts keep their relative order under a stable sort.
     */
    static Comparator<Contact> comparator = new Comparator<Contact>() {

        @Override
        public int compare(Contact lhs, Contact rhs) {
            String lhsZimu = lhs.getPinYin();
            String rhsZimu = rhs.getPinYin();
            int ret = 0;
            if (lhsZimu != null && rhsZimu != null) {
                ret = lhsZimu.compareTo(rhsZimu);
            }
            return ret;
        }

    };

    // 初始化通讯录
    public static void parseJson(String json) {

        // Serializes rebuilds. The lock is released in finally, even after a runtime exception.
        lock();
        // The whole rebuild runs inside this try so that the finally block always releases the
        // lock taken just above.
        try {
        // The timestamp is written before the input is checked, so even an empty json marks the
        // address book as freshly loaded.
        EyuPreference.I().putLong(ContactExpireKey, System.currentTimeMillis());
        daoSession = EyuApplication.I.getDaoSession();
        // The DAO is fetched again on every call and stored in the static field that
        // setTeacherContactsDao reads.
        contactsDao = daoSession.getContactDao();

        // With empty or null json nothing is deleted, and the contacts already stored stay as they
        // are.
        if (!TextUtils.isEmpty(json)) {
            try {
                // The table is cleared before the text is parsed, so malformed JSON that fails in
                // the constructor below leaves the table empty.
                contactsDao.deleteAll();

                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject != null) {

                    new ContactAll();
                    // 家长
                    JSONArray parent = jsonObject.optJSONArray("parent");
                    // optJSONArray returns null for a missing key or a non-array value, and each
                    // section below checks for null before looping.
                    JSONArray teacher = jsonObject.optJSONArray("teacher");
                    JSONArray classTeacher = jsonObject.optJSONArray("classTeacher");
                    JSONArray schoolTeacher = jsonObject.optJSONArray("schoolTeacher");
                    JSONArray principal = jsonObject.optJSONArray("principal");
                    JSONArray other = jsonObject.optJSONArray("other");
                    // One converter instance is shared by all six sections.
                    HanziConver inst = HanziConver.getInst(EyuApplication.I);

                    // Class teachers come first; teacher, parent, principal, school-teacher and
                    // other entries are then written in that order.
                    if (classTeacher != null && classTeacher.length() > 0){
                        for (int i = 0; i < classTeacher.length(); i++) {
                            Contact item = new Contact();
                            // optJSONObject returns null for a non-object entry, which is skipped.
                            JSONObject tObject = classTeacher.optJSONObject(i);
                            if (tObject == null) {
                                continue;
                            }
                            String account = tObject.optString("account");
                            String mobnum = tObject.optString("mobnum");
                            String name = tObject.optString("name");
                            String classid = tObject.optString("classid");
                            // A missing name becomes "", otherwise surrounding spaces are trimmed
                            // so they do not affect the pinyin.
                            if (TextUtils.isEmpty(name)) {
                                name = "";
                            } else {
                                name = name.trim();
                            }

                            // Only the first element of the returned array is used, uppercased
                            // with the device's default locale.
                            String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());

                            String zimu = pinyin;
                            // Keeps just the first letter as the index letter: a pinyin of "LI"
                            // gives "L". An empty pinyin stays "", so the contact has no index
                            // letter.
                            if (pinyin.length() > 0) {
                                zimu = pinyin.substring(0, 1);
                            }
                            String personid = tObject.optString("personid");
                            String usertype = tObject.optString("usertype");
                            String postName = tObject.optString("postName");

                            // Entries with no usertype are treated as teachers in this section.
                            if (TextUtils.isEmpty(usertype)) {
                                usertype = UserType.TEACHER.toString();
                            }
                            item.setAccount(account);
                            item.setMobnum(mobnum);
                            item.setName(name);
                            item.setPinYin(pinyin);
                            item.setZimu(zimu);
                            item.setClassid(classid);
                            item.setPersonId(personid);
                            item.setUserType(usertype);
                            item.setPostName(postName);
                            // Records which JSON section the contact came from; class teachers and
                            // teachers also keep their classid.
                            item.setType("classTeacher");

                            // insertOrReplace overwrites any row with the same primary key, so
                            // when two sections yield the same key, the section written later
                            // wins.
                            setTeacherContactsDao(item);
                        }
                    }

                    if (teacher != null && teacher.length() > 0) {
                        System.out.println("yes");
                        for (int i = 0; i < teacher.length(); i++) {
                            Contact item = new Contact();
                            // Same field mapping as the class-teacher loop, with the type set to
                            // "teacher".
                            JSONObject tObject = teacher.optJSONObject(i);
                            if (tObject == null) {
                                continue;
                            }
                            String account = tObject.optString("account");
                            String mobnum = tObject.optString("mobnum");
                            String name = tObject.optString("name");
                            String classid = tObject.optString("classid");
                            if (TextUtils.isEmpty(name)) {
                                name = "";
                            } else {
                                name = name.trim();
                            }

                            String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());

                            String zimu = pinyin;
                            if (pinyin.length() > 0) {
                                zimu = pinyin.substring(0, 1);
                            }
                            String personid = tObject.optString("personid");
                            String usertype = tObject.optString("usertype");
                            String postName = tObject.optString("postName");

                            if (TextUtils.isEmpty(usertype)) {
                                usertype = UserType.TEACHER.toString();
                            }
                            item.setAccount(account);
                            item.setMobnum(mobnum);
                            item.setName(name);
                            item.setPinYin(pinyin);
                            item.setZimu(zimu);
                            item.setClassid(classid);
                            item.setPersonId(personid);
                            item.setUserType(usertype);
                            item.setPostName(postName);
                            item.setType("teacher");

                            setTeacherContactsDao(item);
                        }
                    }


                    // Parents default to the parent user type and keep their classid.
                    if (parent != null && parent.length() > 0) {
                        for (int i = 0; i < parent.length(); i++) {
                            Contact item = new Contact();
                            JSONObject pObject = parent.optJSONObject(i);
                            if (pObject == null) {
                                continue;
                            }
                            String account = pObject.optString("account");
                            String mobnum = pObject.optString("mobnum");
                            String name = pObject.optString("name");
                            if (TextUtils.isEmpty(name)) {
                                name = "";
                            } else {
                                name = name.trim();
                            }

                            String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());

                            String zimu = pinyin;
                            if (pinyin.length() > 0) {
                                zimu = pinyin.substring(0, 1);
                            }
                            String personid = pObject.optString("personid");
                            String usertype = pObject.optString("usertype");
                            String classid = pObject.optString("classid");

                            if (TextUtils.isEmpty(usertype)) {
                                usertype = UserType.PARENT.toString();
                            }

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
                            item.setType("parent");

                            setTeacherContactsDao(item);
                        }
                    }

                    // 教育局
                    if (principal != null && principal.length() > 0) {
                        for (int i = 0; i < principal.length(); i++) {
                            Contact item = new Contact();
                            JSONObject pObject = principal.optJSONObject(i);
                            if (pObject == null) {
                                continue;
                            }
                            String account = pObject.optString("account");
                            String mobnum = pObject.optString("mobnum");
                            String name = pObject.optString("name");
                            if (TextUtils.isEmpty(name)) {
                                name = "";
                            } else {
                                name = name.trim();
                            }

                            String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());

                            String zimu = pinyin;
                            if (pinyin.length() > 0) {
                                zimu = pinyin.substring(0, 1);
                            }
                            String personid = pObject.optString("personid");
                            String usertype = pObject.optString("usertype");

                            if (TextUtils.isEmpty(usertype)) {
                                usertype = UserType.EDUCATOR.toString();
                            }
                            String postName = pObject.optString("postName");
                            item.setAccount(account);
                            item.setMobnum(mobnum);
                            item.setName(name);
                            item.setPinYin(pinyin);
                            item.setZimu(zimu);
                            item.setPersonId(personid);
                            item.setUserType(usertype);
                            item.setPostName(postName);
                            item.setType("principal");

                            // Only principals with a non-empty personid are stored; the other
                            // sections store entries without this check.
                            if (!TextUtils.isEmpty(personid)) {
                                setTeacherContactsDao(item);
                            }
                        }
                    }

                    // School teachers carry no classid and, like teachers, default to the teacher
                    // user type.
                    if (schoolTeacher != null && schoolTeacher.length() > 0) {
                        for (int i = 0; i < schoolTeacher.length(); i++) {
                            Contact item = new Contact();
                            JSONObject tObject = schoolTeacher.optJSONObject(i);
                            if (tObject == null) {
                                continue;
                            }
                            String account = tObject.optString("account");
                            String mobnum = tObject.optString("mobnum");
                            String name = tObject.optString("name");
                            if (TextUtils.isEmpty(name)) {
                                name = "";
                            } else {
                                name = name.trim();
                            }

                            String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());

                            String zimu = pinyin;
                            if (pinyin.length() > 0) {
                                zimu = pinyin.substring(0, 1);
                            }
                            String personid = tObject.optString("personid");
                            String usertype = tObject.optString("usertype");

                            if (TextUtils.isEmpty(usertype)) {
                                usertype = UserType.TEACHER.toString();
                            }
                            String postName = tObject.optString("postName");
                            item.setAccount(account);
                            item.setMobnum(mobnum);
                            item.setName(name);
                            item.setPinYin(pinyin);
                            item.setZimu(zimu);
                            item.setPersonId(personid);
                            item.setUserType(usertype);
                            item.setPostName(postName);
                            item.setType("schoolTeacher");

                            setTeacherContactsDao(item);
                        }
                    }

                    // Entries in "other" carry no classid and default to the educator user type.
                    if (other != null && other.length() > 0) {
                        for (int i = 0; i < other.length(); i++) {
                            Contact item = new Contact();
                            JSONObject oObject = other.optJSONObject(i);
                            if (oObject == null) {
                                continue;
                            }
                            String account = oObject.optString("account");
                            String mobnum = oObject.optString("mobnum");
                            String name = oObject.optString("name");
                            if (TextUtils.isEmpty(name)) {
                                name = "";
                            } else {
                                name = name.trim();
                            }

                            String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());

                            String zimu = pinyin;
                            if (pinyin.length() > 0) {
                                zimu = pinyin.substring(0, 1);
                            }
                            String personid = oObject.optString("personid");
                            String usertype = oObject.optString("usertype");

                            if (TextUtils.isEmpty(usertype)) {
                                usertype = UserType.EDUCATOR.toString();
                            }
                            String postName = oObject.optString("postName");
                            item.setAccount(account);
                            item.setMobnum(mobnum);
                            item.setName(name);
                            item.setPinYin(pinyin);
                            item.setZimu(zimu);
                            item.setPersonId(personid);
                            item.setUserType(usertype);
                            item.setPostName(postName);
                            item.setType("other");

                            setTeacherContactsDao(item);
                        }
                    }
                }
            } catch (JSONException e) {
                // After the table has been cleared, any contacts written before the failure
                // remain, so the table may hold only part of the list.
                e.printStackTrace();
            }
        }
        } finally {
            // Releases the lock even when a runtime exception, for example from the pinyin
            // conversion, escapes the loops.
            unlock();
        }
    }

    /**
     * Writes through the static DAO assigned in parseJson; calling this before any parseJson call
     * throws a NullPointerException because contactsDao is still null.
     */
    public static void setTeacherContactsDao(Contact entity) {
        contactsDao.insertOrReplace(entity);
    }

}
