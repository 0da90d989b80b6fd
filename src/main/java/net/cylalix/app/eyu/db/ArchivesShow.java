/*
 * Holds one published archive entry as a serializable value object: who posted it, the school,
 * class and grade section it belongs to, its text, media URLs and praise count, plus a group of
 * link-share and forwarded-file fields. Values arrive either all at once through the positional
 * constructor or one at a time through setters. The comment and praise lists are attached only
 * through setters. Identity rests on id alone, so equals and hashCode ignore every other field,
 * while toString prints all fields including both lists.
 */
package net.cylalix.app.eyu.db;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-static field, the two lists included, so writing an instance
 * throws NotSerializableException if a list or any element in it is not serializable.
 */
public class ArchivesShow implements Serializable {
	/**
	 * Fixed version id: previously serialized instances deserialize only while this value stays
	 * the same, so keep it unchanged when fields are added.
	 */
	private static final long serialVersionUID = 4990193118422942762L;
	/**
	 * Sole input to equals and hashCode, so two instances with the same id compare equal even when
	 * every other field differs.
	 */
	private String id;
	private String groupShowType;
	private String groupShowName;
	private String classId;
	private String className;
	private String schoolId;
	private String schoolName;
	private String gradeSectionId;
	private String gradeSectionName;
	private String publisherName;
	/**
	 * Numeric and flag fields are boxed and can be null; doing arithmetic, comparing or testing
	 * the getter's result unboxes it and throws NullPointerException when the value was never set.
	 */
	private Long publishDate;
	private String publisherId;
	private String publishContent;
	private String publishType;
	private Integer publishComment;
	private String userType;
	private Integer fileType;
	private Integer contentType;
	private String journeyTemplate;
	private Boolean delete;
	private String picUrl;
	private String soundUrl;
	private String grade;
	private Boolean state;
	private String publisherChildName;
	private String publisherChildId;
	private Long shareDate;
	private String webpUrl;
	private Integer praiseCount;
	private String smallPicUrl;
	private String bigPicUrl;
	private Boolean isFromNet;
	private Boolean isSendSuccess;
	
	//以下不通过构造方法传入，只保存在内存中
	private List<ArchivesComment> archivesComments;
	/**
	 * Not marked transient, so Java serialization writes both lists with the other fields; each
	 * stays null until its setter is called.
	 */
	private List<ArchivesPraise> archivesPraises;	
	
	
	private Integer isContentUrl;//外链(文件分享与分享链接)
    private String title;//外链(文件分享与分享链接)
    private String contentUrl;//外链(文件分享与分享链接)
    private String introduce;//外链(文件分享与分享链接)
    private String contentUrlType;//外链(文件分享与分享链接)
    private String fwdFileDownUrl;//外链(文件分享与分享链接)转发成电子档案的下载地址
	private String fwdFileSize;//外链(文件分享与分享链接)转发成电子档案时的文件大小
	private String fwdFileName;//外链(文件分享与分享链接)转发成电子档案时的文件名称
	private String fwdFileType;//外链(文件分享与分享链接)转发成电子档案时的文件类型
	private String fwdFileId;//外链(文件分享)转发成电子档案时的文件id
	
	/**
	 * Leaves every field null, the lists included, so getters on such an instance return null
	 * rather than defaults such as 0 or false.
	 */
	public ArchivesShow() {
		super();
	}

	/**
	 * Assigns every field except the two lists, in declaration order. The arguments are positional
	 * and many share the type String, so swapping two of them still compiles and silently stores
	 * values in the wrong fields.
	 */
	public ArchivesShow(String id, String groupShowType, String groupShowName,
			String classId, String className, String schoolId,
			String schoolName, String gradeSectionId,
			String gradeSectionName, String publisherName, Long publishDate,
			String publisherId, String publishContent, String publishType,
			Integer publishComment, String userType, Integer fileType,
			Integer contentType, String journeyTemplate, Boolean delete,
			String picUrl, String soundUrl, String grade, Boolean state,
			String publisherChildName, String publisherChildId,
			Long shareDate, String webpUrl, Integer praiseCount,
			String smallPicUrl, String bigPicUrl, Boolean isFromNet,
			Boolean isSendSuccess, Integer isContentUrl, String title,
			String contentUrl, String introduce, String contentUrlType,
			String fwdFileDownUrl, String fwdFileSize, String fwdFileName,
			String fwdFileType, String fwdFileId) {
		super();
		this.id = id;
		this.groupShowType = groupShowType;
		this.groupShowName = groupShowName;
		this.classId = classId;
		this.className = className;
		this.schoolId = schoolId;
		this.schoolName = schoolName;
		this.gradeSectionId = gradeSectionId;
		this.gradeSectionName = gradeSectionName;
		this.publisherName = publisherName;
		this.publishDate = publishDate;
		this.publisherId = publisherId;
		this.publishContent = publishContent;
		this.publishType = publishType;
		this.publishComment = publishComment;
		this.userType = userType;
		this.fileType = fileType;
		this.contentType = contentType;
		this.journeyTemplate = journeyTemplate;
		this.delete = delete;
		this.picUrl = picUrl;
		this.soundUrl = soundUrl;
		this.grade = grade;
		this.state = state;
		this.publisherChildName = publisherChildName;
		this.publisherChildId = publisherChildId;
		this.shareDate = shareDate;
		this.webpUrl = webpUrl;
		this.praiseCount = praiseCount;
		this.smallPicUrl = smallPicUrl;
		this.bigPicUrl = bigPicUrl;
		this.isFromNet = isFromNet;
		this.isSendSuccess = isSendSuccess;
		this.isContentUrl = isContentUrl;
		this.title = title;
		this.contentUrl = contentUrl;
		this.introduce = introduce;
		this.contentUrlType = contentUrlType;
		this.fwdFileDownUrl = fwdFileDownUrl;
		this.fwdFileSize = fwdFileSize;
		this.fwdFileName = fwdFileName;
		this.fwdFileType = fwdFileType;
		this.fwdFileId = fwdFileId;
	}

	@Override
	public String toString() {
		// Concatenates every field, with null ones printed as "null". The lists are rendered
		// through List.toString, which calls toString on each attached comment and praise, so the
		// output grows with the number of items.
		return "ArchivesShow [id=" + id + ", groupShowType=" + groupShowType
				+ ", groupShowName=" + groupShowName + ", classId=" + classId
				+ ", className=" + className + ", schoolId=" + schoolId
				+ ", schoolName=" + schoolName + ", gradeSectionId="
				+ gradeSectionId + ", gradeSectionName=" + gradeSectionName
				+ ", publisherName=" + publisherName + ", publishDate="
				+ publishDate + ", publisherId=" + publisherId
				+ ", publishContent=" + publishContent + ", publishType="
				+ publishType + ", publishComment=" + publishComment
				+ ", userType=" + userType + ", fileType=" + fileType
				+ ", contentType=" + contentType + ", journeyTemplate="
				+ journeyTemplate + ", delete=" + delete + ", picUrl=" + picUrl
				+ ", soundUrl=" + soundUrl + ", grade=" + grade + ", state="
				+ state + ", publisherChildName=" + publisherChildName
				+ ", publisherChildId=" + publisherChildId + ", shareDate="
				+ shareDate + ", webpUrl=" + webpUrl + ", praiseCount="
				+ praiseCount + ", smallPicUrl=" + smallPicUrl + ", bigPicUrl="
				+ bigPicUrl + ", isFromNet=" + isFromNet + ", isSendSuccess="
				+ isSendSuccess + ", archivesComments=" + archivesComments
				+ ", archivesPraises=" + archivesPraises + ", isContentUrl="
				+ isContentUrl + ", title=" + title + ", contentUrl=" + contentUrl
				+ ", introduce=" + introduce + ", contentUrlType="
				+ contentUrlType + ", fwdFileDownUrl=" + fwdFileDownUrl
				+ ", fwdFileSize=" + fwdFileSize + ", fwdFileName="
				+ fwdFileName + ", fwdFileType=" + fwdFileType + ", fwdFileId="
				+ fwdFileId + "]";
	}

	/**
	 * Because these accessors are named getIsFromNet and setIsFromNet, JavaBeans introspection
	 * reports a property called isFromNet rather than fromNet.
	 */
	public Boolean getIsFromNet() {
		return isFromNet;
	}

	public void setIsFromNet(Boolean isFromNet) {
		this.isFromNet = isFromNet;
	}

	public Boolean getIsSendSuccess() {
		return isSendSuccess;
	}

	public void setIsSendSuccess(Boolean isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}

	public String getSmallPicUrl() {
		return smallPicUrl;
	}

	public void setSmallPicUrl(String smallPicUrl) {
		this.smallPicUrl = smallPicUrl;
	}

	public String getBigPicUrl() {
		return bigPicUrl;
	}

	public void setBigPicUrl(String bigPicUrl) {
		this.bigPicUrl = bigPicUrl;
	}

	public String getId() {
		return id;
	}

	/**
	 * Changing id changes both equals and hashCode, so do not call this on an instance held in a
	 * hash-based set or used as a map key, or later lookups will miss it.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getGroupShowType() {
		return groupShowType;
	}

	public void setGroupShowType(String groupShowType) {
		this.groupShowType = groupShowType;
	}

	public String getGroupShowName() {
		return groupShowName;
	}

	public void setGroupShowName(String groupShowName) {
		this.groupShowName = groupShowName;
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

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getGradeSectionId() {
		return gradeSectionId;
	}

	public void setGradeSectionId(String gradeSectionId) {
		this.gradeSectionId = gradeSectionId;
	}

	public String getGradeSectionName() {
		return gradeSectionName;
	}

	public void setGradeSectionName(String gradeSectionName) {
		this.gradeSectionName = gradeSectionName;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public Long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Long publishDate) {
		this.publishDate = publishDate;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public String getPublishContent() {
		return publishContent;
	}

	public void setPublishContent(String publishContent) {
		this.publishContent = publishContent;
	}

	public String getPublishType() {
		return publishType;
	}

	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}

	public Integer getPublishComment() {
		return publishComment;
	}

	public void setPublishComment(Integer publishComment) {
		this.publishComment = publishComment;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public Integer getFileType() {
		return fileType;
	}

	public void setFileType(Integer fileType) {
		this.fileType = fileType;
	}

	public Integer getContentType() {
		return contentType;
	}

	public void setContentType(Integer contentType) {
		this.contentType = contentType;
	}

	public String getJourneyTemplate() {
		return journeyTemplate;
	}

	public void setJourneyTemplate(String journeyTemplate) {
		this.journeyTemplate = journeyTemplate;
	}

	public Boolean getDelete() {
		return delete;
	}

	public void setDelete(Boolean delete) {
		this.delete = delete;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public Boolean getState() {
		return state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

	public String getPublisherChildName() {
		return publisherChildName;
	}

	public void setPublisherChildName(String publisherChildName) {
		this.publisherChildName = publisherChildName;
	}

	public String getPublisherChildId() {
		return publisherChildId;
	}

	public void setPublisherChildId(String publisherChildId) {
		this.publisherChildId = publisherChildId;
	}

	public Long getShareDate() {
		return shareDate;
	}

	public void setShareDate(Long shareDate) {
		this.shareDate = shareDate;
	}

	public String getWebpUrl() {
		return webpUrl;
	}

	public void setWebpUrl(String webpUrl) {
		this.webpUrl = webpUrl;
	}

	public Integer getPraiseCount() {
		return praiseCount;
	}

	/**
	 * Stores only the number; archivesPraises is not touched, so nothing here keeps the count and
	 * the length of that list in step.
	 */
	public void setPraiseCount(Integer praiseCount) {
		this.praiseCount = praiseCount;
	}

	public Integer getIsContentUrl() {
		return isContentUrl;
	}

	public void setIsContentUrl(Integer isContentUrl) {
		this.isContentUrl = isContentUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getContentUrlType() {
		return contentUrlType;
	}

	public void setContentUrlType(String contentUrlType) {
		this.contentUrlType = contentUrlType;
	}

	public String getFwdFileDownUrl() {
		return fwdFileDownUrl;
	}

	public void setFwdFileDownUrl(String fwdFileDownUrl) {
		this.fwdFileDownUrl = fwdFileDownUrl;
	}

	public String getFwdFileSize() {
		return fwdFileSize;
	}

	public void setFwdFileSize(String fwdFileSize) {
		this.fwdFileSize = fwdFileSize;
	}

	public String getFwdFileName() {
		return fwdFileName;
	}

	public void setFwdFileName(String fwdFileName) {
		this.fwdFileName = fwdFileName;
	}

	public String getFwdFileType() {
		return fwdFileType;
	}

	public void setFwdFileType(String fwdFileType) {
		this.fwdFileType = fwdFileType;
	}

	public String getFwdFileId() {
		return fwdFileId;
	}

	public void setFwdFileId(String fwdFileId) {
		this.fwdFileId = fwdFileId;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes the caller makes to it show up
	 * in this object and in toString.
	 */
	public List<ArchivesComment> getArchivesComments() {
		return archivesComments;
	}

	/**
	 * Keeps a reference to the caller's list; later changes by either side are shared.
	 */
	public void setArchivesComments(List<ArchivesComment> archivesComments) {
		this.archivesComments = archivesComments;
	}

	public List<ArchivesPraise> getArchivesPraises() {
		return archivesPraises;
	}

	public void setArchivesPraises(List<ArchivesPraise> archivesPraises) {
		this.archivesPraises = archivesPraises;
	}

	@Override
	public int hashCode() {
		// Built only from id so it stays consistent with equals: equal ids always give equal
		// hashes.
		final int prime = 31;
		int result = 1;
		// Worked example: a null id gives 31 * 1 + 0 = 31; any other id gives 31 + id.hashCode(),
		// and int overflow simply wraps.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Same reference returns true before any field is read.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so an instance of a subclass never equals a plain
		// ArchivesShow, even with the same id.
		if (getClass() != obj.getClass())
			return false;
		ArchivesShow other = (ArchivesShow) obj;
		// Two instances whose ids are both null count as equal; a null id never equals a non-null
		// one.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	

}
