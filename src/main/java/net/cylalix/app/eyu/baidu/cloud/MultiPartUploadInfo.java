package net.cylalix.app.eyu.baidu.cloud;

import java.util.List;

import com.baidubce.services.bos.model.PartETag;

/**
 * State of a multipart upload, kept so that an interrupted upload can resume.
 */
public class MultiPartUploadInfo {

	private String filePath;
	private String bucketName;
	private String destName;
	/**
	 * Id of the upload on the server; resuming needs it together with the ETags of the parts
	 * already sent.
	 */
	private String uploadId;
	private List<PartETag> partETags;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public List<PartETag> getPartETags() {
		return partETags;
	}

	/**
	 * The list is kept as given, not copied, so later changes by the caller show here.
	 */
	public void setPartETags(List<PartETag> partETags) {
		this.partETags = partETags;
	}
}
