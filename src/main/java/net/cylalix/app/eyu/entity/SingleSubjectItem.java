/*
 * Holds one record of 25 String fields and two ints, and implements Parcelable so an instance can
 * travel inside an Android Bundle or Intent. The Parcel constructor and writeToParcel form a pair:
 * both handle the two ints first and then the Strings in one fixed order. CREATOR calls that
 * constructor to rebuild the object on the receiving side. The static transformQuestionTypeForJS
 * separately turns a q_type_code string into an int code.
 */
package net.cylalix.app.eyu.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleSubjectItem implements Parcelable {

    /**
     * Android's Parcelable contract requires a public static field named exactly CREATOR. It
     * rebuilds instances through the Parcel constructor, so renaming or removing it breaks
     * unparceling.
     */
    public static final Creator<SingleSubjectItem> CREATOR = new Creator<SingleSubjectItem>() {

        @Override
        public SingleSubjectItem createFromParcel(Parcel in) {
            return new SingleSubjectItem(in);
        }

        @Override
        public SingleSubjectItem[] newArray(int size) {
            return new SingleSubjectItem[size];
        }
    };

    private int    eid;
    private String usercode;
    private String ctime;

    private String subject_code;
    private String subject_name;
    private String source_code;
    private String source_name;
    private String difficulty;

    private String q_type_code;
    private String q_type_name;
    private String r_answer;
    private String w_answer;
    private String chapter_code;
    private String chapter_name;
    private String q_title;
    private String q_code;

    private String opt_1;
    private String opt_2;
    private String opt_3;
    private String opt_4;

    private String knowledge_code;
    private String knowledge_name;
    private String q_analysis1;
    private String q_analysis2;

    private String q_comment;
    private String isCommit;

    /**
     * optCount is set on its own and is not derived from how many of opt_1 to opt_4 are non-null.
     */
    private int    optCount;

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getSubject_code() {
        return subject_code;
    }

    public void setSubject_code(String subject_code) {
        this.subject_code = subject_code;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSource_code() {
        return source_code;
    }

    public void setSource_code(String source_code) {
        this.source_code = source_code;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getQ_type_code() {
        return q_type_code;
    }

    public void setQ_type_code(String q_type_code) {
        this.q_type_code = q_type_code;
    }

    public String getQ_type_name() {
        return q_type_name;
    }

    public void setQ_type_name(String q_type_name) {
        this.q_type_name = q_type_name;
    }

    public String getR_answer() {
        return r_answer;
    }

    public void setR_answer(String r_answer) {
        this.r_answer = r_answer;
    }

    public String getW_answer() {
        return w_answer;
    }

    public void setW_answer(String w_answer) {
        this.w_answer = w_answer;
    }

    public String getChapter_code() {
        return chapter_code;
    }

    public void setChapter_code(String chapter_code) {
        this.chapter_code = chapter_code;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public String getQ_title() {
        return q_title;
    }

    public void setQ_title(String q_title) {
        this.q_title = q_title;
    }

    public String getQ_code() {
        return q_code;
    }

    public void setQ_code(String q_code) {
        this.q_code = q_code;
    }

    public String getOpt_1() {
        return opt_1;
    }

    public void setOpt_1(String opt_1) {
        this.opt_1 = opt_1;
    }

    public String getOpt_2() {
        return opt_2;
    }

    public void setOpt_2(String opt_2) {
        this.opt_2 = opt_2;
    }

    public String getOpt_3() {
        return opt_3;
    }

    public void setOpt_3(String opt_3) {
        this.opt_3 = opt_3;
    }

    public String getOpt_4() {
        return opt_4;
    }

    public void setOpt_4(String opt_4) {
        this.opt_4 = opt_4;
    }

    public String getKnowledge_code() {
        return knowledge_code;
    }

    public void setKnowledge_code(String knowledge_code) {
        this.knowledge_code = knowledge_code;
    }

    public String getKnowledge_name() {
        return knowledge_name;
    }

    public void setKnowledge_name(String knowledge_name) {
        this.knowledge_name = knowledge_name;
    }

    public String getQ_analysis1() {
        return q_analysis1;
    }

    public void setQ_analysis1(String q_analysis1) {
        this.q_analysis1 = q_analysis1;
    }

    public String getQ_analysis2() {
        return q_analysis2;
    }

    public void setQ_analysis2(String q_analysis2) {
        this.q_analysis2 = q_analysis2;
    }

    public String getQ_comment() {
        return q_comment;
    }

    public void setQ_comment(String q_comment) {
        this.q_comment = q_comment;
    }

    public String getIsCommit() {
        return isCommit;
    }

    public void setIsCommit(String isCommit) {
        this.isCommit = isCommit;
    }

    public int getOptCount() {
        return optCount;
    }

    public void setOptCount(int optCount) {
        this.optCount = optCount;
    }

    /**
     * Maps codes through a chained conditional: "t0" gives 0, "t1" gives 1, "t2" gives 3 and "t4"
     * gives 2, so the result is not simply the code's digit. Any other string, such as "t3" or
     * "T0", gives -1. The comparison is case-sensitive and calls equals on the argument, so a null
     * code throws NullPointerException.
     */
    public static int transformQuestionTypeForJS(String q_type_Code) {
        return q_type_Code.equals("t0") ? 0 : q_type_Code.equals("t1") ? 1 : q_type_Code.equals("t2") ? 3 : q_type_Code.equals("t4") ? 2 : -1;
    }

    /**
     * Returns 0 because the parceled content holds only ints and Strings, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The no-arg constructor leaves every String null and both ints 0, to be filled in through the
     * setters.
     */
    public SingleSubjectItem(){}
    
    /**
     * Reads in exactly the order writeToParcel writes: eid and optCount first, then the Strings
     * from usercode to isCommit. A Parcel carries no field names, so any mismatch shifts every
     * later value into the wrong field or reads past the data. A new field must be added at the
     * same position in both methods.
     */
    public SingleSubjectItem(Parcel in) {
        eid = in.readInt();
        optCount = in.readInt();
        usercode = in.readString();
        ctime = in.readString();
        subject_code = in.readString();
        subject_name = in.readString();
        source_code = in.readString();
        source_name = in.readString();
        difficulty = in.readString();
        q_type_code = in.readString();
        q_type_name = in.readString();
        r_answer = in.readString();
        w_answer = in.readString();
        chapter_code = in.readString();
        chapter_name = in.readString();
        q_title = in.readString();
        q_code = in.readString();
        opt_1 = in.readString();
        opt_2 = in.readString();
        opt_3 = in.readString();
        opt_4 = in.readString();
        knowledge_code = in.readString();
        knowledge_name = in.readString();
        q_analysis1 = in.readString();
        q_analysis2 = in.readString();
        q_comment = in.readString();
        isCommit = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the ints before the Strings, which is why optCount comes second here although it
        // is declared last. Parcel.writeString accepts null, so unset fields come back as null
        // after the round trip.
        out.writeInt(eid);
        out.writeInt(optCount);
        out.writeString(usercode);
        out.writeString(ctime);
        out.writeString(subject_code);
        out.writeString(subject_name);
        out.writeString(source_code);
        out.writeString(source_name);
        out.writeString(difficulty);
        out.writeString(q_type_code);
        out.writeString(q_type_name);
        out.writeString(r_answer);
        out.writeString(w_answer);
        out.writeString(chapter_code);
        out.writeString(chapter_name);
        out.writeString(q_title);
        out.writeString(q_code);
        out.writeString(opt_1);
        out.writeString(opt_2);
        out.writeString(opt_3);
        out.writeString(opt_4);
        out.writeString(knowledge_code);
        out.writeString(knowledge_name);
        out.writeString(q_analysis1);
        out.writeString(q_analysis2);
        out.writeString(q_comment);
        out.writeString(isCommit);
    }

}
