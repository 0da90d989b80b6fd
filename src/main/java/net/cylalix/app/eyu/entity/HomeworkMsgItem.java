package net.cylalix.app.eyu.entity;

/**
 * Plain message record for a homework notification with answer, category, resource, sender and
 * course fields, and a set of subtype codes. It does not implement Serializable, unlike the other
 * entities here.
 */
public class HomeworkMsgItem {
	private String answerdesc; 	//列举答案 后面一定带#
	/**
	 * Holds the code as a string, so it is compared as text, not as a number.
	 */
	private String answertype; 	//答案类型 :0未知  1选择  2 判断  3 填空  4 解答
	private String catagoryid; 	//类型id
	private String catagoryname;	
	private String msgdesc;		//信息描述 
	private String headiconid;	//学校id
	private String workid;		//作业id
	private String workiconurl;	//头像请求地址
	/**
	 * resourceid and resourceId are separate fields with separate accessors, so a name-based
	 * mapper fills each from its own key.
	 */
	private String resourceid;
	private String resourceId;		
	private String subtype;		//作业细分类型
	private String realname;	//真实姓名
	/**
	 * Primitive long, so a missing value reads as 0 and never as null.
	 */
	private long sendtime;		//发送时间
	private String cid;			//课程id
	private String coursename;	//课程名称
	private String jobcontforshort;	//简介
	private String msgid;		//id
	
	
	public String getJobcontforshort() {
		return jobcontforshort;
	}
	public void setJobcontforshort(String jobcontforshort) {
		this.jobcontforshort = jobcontforshort;
	}
	public String getAnswerdesc() {
		return answerdesc;
	}
	public void setAnswerdesc(String answerdesc) {
		this.answerdesc = answerdesc;
	}
	public String getAnswertype() {
		return answertype;
	}
	public void setAnswertype(String answertype) {
		this.answertype = answertype;
	}
	public String getCatagoryid() {
		return catagoryid;
	}
	public void setCatagoryid(String catagoryid) {
		this.catagoryid = catagoryid;
	}
	public String getCatagoryname() {
		return catagoryname;
	}
	public void setCatagoryname(String catagoryname) {
		this.catagoryname = catagoryname;
	}
	public String getMsgdesc() {
		return msgdesc;
	}
	public void setMsgdesc(String msgdesc) {
		this.msgdesc = msgdesc;
	}
	public String getHeadiconid() {
		return headiconid;
	}
	public void setHeadiconid(String headiconid) {
		this.headiconid = headiconid;
	}
	public String getWorkid() {
		return workid;
	}
	public void setWorkid(String workid) {
		this.workid = workid;
	}
	public String getWorkiconurl() {
		return workiconurl;
	}
	public void setWorkiconurl(String workiconurl) {
		this.workiconurl = workiconurl;
	}
	public String getSubtype() {
		return subtype;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public long getSendtime() {
		return sendtime;
	}
	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getResourceid() {
		return resourceid;
	}
	public void setResourceid(String resourceid) {
		this.resourceid = resourceid;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getCoursename() {
		return coursename;
	}
	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}
	/**
	 * Lists every field except answerdesc and answertype, starting with msgid.
	 */
	@Override
	public String toString() {
		return "HomeworkMsgItem [msgid=" + this.msgid + ", catagoryid=" + this.catagoryid + 
				", catagoryname=" + this.catagoryname + ", msgdesc=" + msgdesc + 
				", headiconid=" + headiconid + ", workid=" + workid + ", workiconurl=" + this.workiconurl + 
				", resourceid=" + resourceid + ", resourceId=" + resourceId + ", subtype=" + subtype + 
				", realname=" + realname + ", sendtime=" + sendtime + ", cid=" + cid + 
				", coursename=" + coursename + ",jobcontforshort=" + jobcontforshort + "]";
	}


	/**
	 * Subtype codes: the picture, audio, video, notice and guide codes run "t1" to "t6", and the
	 * guide comment code is "t0". The fields are static but not final, so an assignment anywhere
	 * changes the value every reader sees.
	 */
	public static class SUBTYPE{
		public static String PICTURE="t1";//图片
		public static String AUDIO="t2";//音频
		public static String VIDEO="t3";//视频
		public static String WORKNOTIFY="t4";//作业通知
		public static String COUSEGUIDE="t5";//新手指导
		public static String COUSEGUIDE_PUBLISH="t6";//新手指导发布流程
		public static String COUSEGUIDE_COMMENT="t0";//新手指导评论点赞
	}
}
