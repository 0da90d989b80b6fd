/*
 * Parses a user response into a tree of objects. User keeps the result code and message, Data
 * wraps one SessionUser, and SessionUser keeps profile fields plus lists of TeachingInfoList and
 * TextbookList entries, each TeachingInfoList in turn holding ClassList entries. The outer JSON
 * constructor drives the whole parse: each level builds its children from the matching JSON
 * sub-object, so a single call fills the tree. List fields accept either a JSON array or one lone
 * object, and array items that are not objects are dropped. Every nested type is an inner class,
 * so creating one outside the parsers needs an enclosing User instance.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only result and resultMsg are read at this level; everything else comes from the "data" object.
 */
public class User {

    /**
     * Kept as text; an absent key reads as an empty string, so callers compare strings rather than
     * test for null.
     */
    private String result;
    private Data data;
    private String resultMsg;

    public User() {

    }

    /**
     * Requires a non-null object with a "data" object inside. optJSONObject yields null when that
     * key is absent or is not an object, and Data's constructor then calls optJSONObject on that
     * null.
     */
    public User(JSONObject json) {
        result = json.optString("result");
        data = new Data(json.optJSONObject("data"));
        resultMsg = json.optString("resultMsg");
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public String toString() {
        return "User [result=" + result + ", data=" + data + ", resultMsg=" + resultMsg + "]";
    }

    /**
     * Holds just the session user. Like every nested type here, it is bound to an enclosing User
     * instance.
     */
    public class Data {

        private SessionUser sessionUser;

        public Data() {

        }

        /**
         * The same rule applies one level down: "sessionUser" must be an object, because
         * SessionUser's constructor reads from the value it is given without a null check.
         */
        public Data(JSONObject json) {
            sessionUser = new SessionUser(json.optJSONObject("sessionUser"));
        }

        public SessionUser getSessionUser() {
            return sessionUser;
        }

        public void setSessionUser(SessionUser sessionUser) {
            this.sessionUser = sessionUser;
        }

        @Override
        public String toString() {
            return "Data [sessionUser=" + sessionUser + "]";
        }

    }

    /**
     * Profile fields are all kept as strings, even ids, counts and times, so no number or date
     * parsing happens here; any conversion is left to whoever reads them.
     */
    public class SessionUser {

        private String birthday;
        private String nickName;
        private String usessionid;
        private String userTypeName;
        private String userSource;
        private String schoolId;
        private String motto;
        private String status;
        private String classId;
        /**
         * Stored as text like every other scalar here; a JSON number such as 5 is read back as
         * "5".
         */
        private String limitCount;
        private String realName;
        private String schoolName;
        private String semesterType;
        private String endTime;
        private String nowTime;
        private String userType;
        private String mobilePhone;
        /**
         * Filled by the JSON constructor from "teachingInfoList"; null after the no-argument
         * constructor until the setter runs.
         */
        private ArrayList<TeachingInfoList> teachingInfoList;
        private String gradeId;
        private String gender;
        private String email;
        private ArrayList<TextbookList> textbookList;
        private String className;
        private String gradeName;
        private String userName;
        private String startTime;
        private String userLogoUrl;
        private String address;
        private String userId;

        public SessionUser() {

        }

        /**
         * Needs a non-null object. Each list gets a fresh ArrayList before its key is read, so
         * after this constructor both lists are non-null, though possibly empty.
         */
        public SessionUser(JSONObject json) {
            birthday = json.optString("birthday");
            nickName = json.optString("nickName");
            usessionid = json.optString("usessionid");
            userTypeName = json.optString("userTypeName");
            userSource = json.optString("userSource");
            schoolId = json.optString("schoolId");
            motto = json.optString("motto");
            status = json.optString("status");
            classId = json.optString("classId");
            limitCount = json.optString("limitCount");
            realName = json.optString("realName");
            schoolName = json.optString("schoolName");
            semesterType = json.optString("semesterType");
            endTime = json.optString("endTime");
            nowTime = json.optString("nowTime");
            userType = json.optString("userType");
            mobilePhone = json.optString("mobilePhone");
            teachingInfoList = new ArrayList<TeachingInfoList>();
            // optJSONArray returns null when the key is missing or holds something other than an
            // array, which sends control to the single-object branch below.
            JSONArray arrayTeachingInfoList = json.optJSONArray("teachingInfoList");
            if (arrayTeachingInfoList != null) {
                int teachingInfoListLength = arrayTeachingInfoList.length();
                for (int i = 0; i < teachingInfoListLength; i++) {
                    // Items that are not objects, such as numbers or nested arrays, give null here
                    // and are skipped, so the list can be shorter than the array. For example,
                    // [{...}, 3, {...}] yields two entries.
                    JSONObject item = arrayTeachingInfoList.optJSONObject(i);
                    if (item != null) {
                        teachingInfoList.add(new TeachingInfoList(item));
                    }
                }
            } else {
                // Accepts a lone object in place of an array and wraps it as a one-entry list; a
                // missing key or a string value leaves the list empty.
                JSONObject item = json.optJSONObject("teachingInfoList");
                if (item != null) {
                    teachingInfoList.add(new TeachingInfoList(item));
                }
            }
            gradeId = json.optString("gradeId");
            gender = json.optString("gender");
            email = json.optString("email");
            textbookList = new ArrayList<TextbookList>();
            // Uses the same array-or-single-object handling as the teaching list above, with the
            // same skipping of non-object items.
            JSONArray arrayTextbookList = json.optJSONArray("textbookList");
            if (arrayTextbookList != null) {
                int textbookListLength = arrayTextbookList.length();
                for (int i = 0; i < textbookListLength; i++) {
                    JSONObject item = arrayTextbookList.optJSONObject(i);
                    if (item != null) {
                        textbookList.add(new TextbookList(item));
                    }
                }
            } else {
                // A single textbook object becomes a one-entry list, which spares callers a
                // separate case for the lone-object form.
                JSONObject item = json.optJSONObject("textbookList");
                if (item != null) {
                    textbookList.add(new TextbookList(item));
                }
            }
            className = json.optString("className");
            gradeName = json.optString("gradeName");
            userName = json.optString("userName");
            startTime = json.optString("startTime");
            userLogoUrl = json.optString("userLogoUrl");
            address = json.optString("address");
            userId = json.optString("userId");
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUsessionid() {
            return usessionid;
        }

        public void setUsessionid(String usessionid) {
            this.usessionid = usessionid;
        }

        public String getUserTypeName() {
            return userTypeName;
        }

        public void setUserTypeName(String userTypeName) {
            this.userTypeName = userTypeName;
        }

        public String getUserSource() {
            return userSource;
        }

        public void setUserSource(String userSource) {
            this.userSource = userSource;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getMotto() {
            return motto;
        }

        public void setMotto(String motto) {
            this.motto = motto;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getLimitCount() {
            return limitCount;
        }

        public void setLimitCount(String limitCount) {
            this.limitCount = limitCount;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getSemesterType() {
            return semesterType;
        }

        public void setSemesterType(String semesterType) {
            this.semesterType = semesterType;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getNowTime() {
            return nowTime;
        }

        public void setNowTime(String nowTime) {
            this.nowTime = nowTime;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public void setMobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }

        /**
         * Returns the stored list itself, so changes made through it change this object.
         */
        public ArrayList<TeachingInfoList> getTeachingInfoList() {
            return teachingInfoList;
        }

        /**
         * Stores the given reference as is, including null, which undoes the non-null guarantee
         * the JSON constructor gives.
         */
        public void setTeachingInfoList(ArrayList<TeachingInfoList> teachingInfoList) {
            this.teachingInfoList = teachingInfoList;
        }

        public String getGradeId() {
            return gradeId;
        }

        public void setGradeId(String gradeId) {
            this.gradeId = gradeId;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public ArrayList<TextbookList> getTextbookList() {
            return textbookList;
        }

        public void setTextbookList(ArrayList<TextbookList> textbookList) {
            this.textbookList = textbookList;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getGradeName() {
            return gradeName;
        }

        public void setGradeName(String gradeName) {
            this.gradeName = gradeName;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getUserLogoUrl() {
            return userLogoUrl;
        }

        public void setUserLogoUrl(String userLogoUrl) {
            this.userLogoUrl = userLogoUrl;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            // The lists print through ArrayList's toString, which calls toString on each entry, so
            // nested class lists appear in the output too.
            return "SessionUser [birthday=" + birthday + ", nickName=" + nickName + ", usessionid=" + usessionid
                    + ", userTypeName=" + userTypeName + ", userSource=" + userSource + ", schoolId=" + schoolId
                    + ", motto=" + motto + ", status=" + status + ", classId=" + classId + ", limitCount=" + limitCount
                    + ", realName=" + realName + ", schoolName=" + schoolName + ", semesterType=" + semesterType
                    + ", endTime=" + endTime + ", nowTime=" + nowTime + ", userType=" + userType + ", mobilePhone="
                    + mobilePhone + ", teachingInfoList=" + teachingInfoList + ", gradeId=" + gradeId + ", gender="
                    + gender + ", email=" + email + ", textbookList=" + textbookList + ", className=" + className
                    + ", gradeName=" + gradeName + ", userName=" + userName + ", startTime=" + startTime
                    + ", userLogoUrl=" + userLogoUrl + ", address=" + address + ", userId=" + userId + "]";
        }

    }

    /**
     * One textbook entry. All six fields are strings, fileSize included, and absent keys read as
     * empty strings.
     */
    public class TextbookList {

        private String picURL;
        private String fileSize;
        private String textbookName;
        private String textbookId;
        private String isNew;
        private String resId;

        public TextbookList() {

        }

        /**
         * Requires a non-null object; SessionUser passes only items that have already passed a
         * null check.
         */
        public TextbookList(JSONObject json) {
            picURL = json.optString("picURL");
            fileSize = json.optString("fileSize");
            textbookName = json.optString("textbookName");
            textbookId = json.optString("textbookId");
            isNew = json.optString("isNew");
            resId = json.optString("resId");
        }

        public String getPicURL() {
            return picURL;
        }

        public void setPicURL(String picURL) {
            this.picURL = picURL;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public String getTextbookName() {
            return textbookName;
        }

        public void setTextbookName(String textbookName) {
            this.textbookName = textbookName;
        }

        public String getTextbookId() {
            return textbookId;
        }

        public void setTextbookId(String textbookId) {
            this.textbookId = textbookId;
        }

        public String getIsNew() {
            return isNew;
        }

        public void setIsNew(String isNew) {
            this.isNew = isNew;
        }

        public String getResId() {
            return resId;
        }

        public void setResId(String resId) {
            this.resId = resId;
        }

        @Override
        public String toString() {
            return "TextbookList [picURL=" + picURL + ", fileSize=" + fileSize + ", textbookName=" + textbookName
                    + ", textbookId=" + textbookId + ", isNew=" + isNew + ", resId=" + resId + "]";
        }

    }

    /**
     * One teaching assignment for a subject and grade, with the classes it covers parsed into
     * classList the same way SessionUser parses its lists.
     */
    public class TeachingInfoList {

        private String subjectId;
        private String gradeId;
        private String gradeName;
        private String subjectName;
        private ArrayList<ClassList> classList;

        public TeachingInfoList() {

        }

        /**
         * Reads the scalars first, then classList, which always ends non-null here: an array gives
         * one entry per object item, a lone object gives one entry, and anything else gives an
         * empty list.
         */
        public TeachingInfoList(JSONObject json) {
            subjectId = json.optString("subjectId");
            gradeId = json.optString("gradeId");
            gradeName = json.optString("gradeName");
            subjectName = json.optString("subjectName");
            classList = new ArrayList<ClassList>();
            // For example, {"classList": {"classId": "7"}} skips this branch because optJSONArray
            // returns null there, and the else branch adds one ClassList.
            JSONArray arrayClassList = json.optJSONArray("classList");
            if (arrayClassList != null) {
                int classListLength = arrayClassList.length();
                for (int i = 0; i < classListLength; i++) {
                    JSONObject item = arrayClassList.optJSONObject(i);
                    if (item != null) {
                        classList.add(new ClassList(item));
                    }
                }
            } else {
                JSONObject item = json.optJSONObject("classList");
                if (item != null) {
                    classList.add(new ClassList(item));
                }
            }
        }

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public String getGradeId() {
            return gradeId;
        }

        public void setGradeId(String gradeId) {
            this.gradeId = gradeId;
        }

        public String getGradeName() {
            return gradeName;
        }

        public void setGradeName(String gradeName) {
            this.gradeName = gradeName;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public ArrayList<ClassList> getClassList() {
            return classList;
        }

        public void setClassList(ArrayList<ClassList> classList) {
            this.classList = classList;
        }

        @Override
        public String toString() {
            return "TeachingInfoList [subjectId=" + subjectId + ", gradeId=" + gradeId + ", gradeName=" + gradeName
                    + ", subjectName=" + subjectName + ", classList=" + classList + "]";
        }

    }

    /**
     * The leaf of the tree: a class id and a class name, both read as strings.
     */
    public class ClassList {

        private String classId;
        private String className;

        public ClassList() {

        }

        /**
         * Requires a non-null object; TeachingInfoList passes only items already checked for null.
         */
        public ClassList(JSONObject json) {
            classId = json.optString("classId");
            className = json.optString("className");
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        @Override
        public String toString() {
            return "ClassList [classId=" + classId + ", className=" + className + "]";
        }

    }
}
