/*
 * Classifies a file extension, given without its dot, as picture, audio, video, office document or
 * courseware by comparing it against fixed lists. Each check stands alone and returns false for
 * null or unlisted input, because the literal is the receiver of each equals call. All checks
 * ignore case except the office check, so "JPG" passes as a picture while "PDF" fails as an office
 * file.
 */
package net.cylalix.app.eyu.ui.loacl.media;

public class MediaUtils {

	// 找出jpg, png, bmp, jpeg, gif,tiff的格式文件
	public static boolean isSupportPic(String extName) {
		if ("jpg".equalsIgnoreCase(extName)
				|| "png".equalsIgnoreCase(extName)
				|| "bmp".equalsIgnoreCase(extName)
				|| "jpeg".equalsIgnoreCase(extName)
				|| "gif".equalsIgnoreCase(extName)
				|| "tiff".equalsIgnoreCase(extName)) {
			return true;
		}
		return false;
	}

	// mp3,wma,wav,m4a
	public static boolean isSupportAudio(String extName) {
		if ("mp3".equalsIgnoreCase(extName) || "wma".equalsIgnoreCase(extName)
				|| "wav".equalsIgnoreCase(extName) || "m4a".equalsIgnoreCase(extName)) {
			return true;
		}
		return false;
	}

	// 上传视频类型：MP4、3GP、RMVB、RM、AVI、FLASH、FLV、SWF、ASF、DIVX、MPG、MPEG、MPE、WMV、MKV、VOB
	public static boolean isSupportVideo(String extName) {
		if ("mp4".equalsIgnoreCase(extName)
				|| "3gp".equalsIgnoreCase(extName)
				|| "rmvb".equalsIgnoreCase(extName)
				|| "rm".equalsIgnoreCase(extName)
				|| "avi".equalsIgnoreCase(extName)
				|| "flash".equalsIgnoreCase(extName)
				|| "flv".equalsIgnoreCase(extName)
				|| "swf".equalsIgnoreCase(extName)
				|| "asf".equalsIgnoreCase(extName)
				|| "divx".equalsIgnoreCase(extName)
				|| "mpg".equalsIgnoreCase(extName)
				|| "mpeg".equalsIgnoreCase(extName)
				|| "mpe".equalsIgnoreCase(extName)
				|| "wmv".equalsIgnoreCase(extName)
				|| "mkv".equalsIgnoreCase(extName)
				|| "vob".equalsIgnoreCase(extName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only "swf" is flagged here, and it is also on the upload video list, so one extension can
	 * pass isSupportVideo and still be reported as not playable.
	 */
	public static boolean isNoSupportVideoPlay (String extName) {
		if ("swf".equalsIgnoreCase(extName)) {
			return true;
		}
		return false;
	}

	/**
	 * Case-sensitive, unlike the other checks: "pdf" returns true but "Pdf" returns false.
	 */
	public static boolean isSupportOffice(String extName) {
		if ("ppt".equals(extName) || "pptx".equals(extName)
				|| "doc".equals(extName) || "docx".equals(extName)
				|| "xls".equals(extName) || "xlsx".equals(extName) || "pdf".equals(extName)||"txt".equals(extName)) {
			return true;
		}
		return false;
	}

	public static boolean isSupportCourseware(String extName) {
		if ("tir".equalsIgnoreCase(extName)) {
			return true;
		}
		return false;
	}

}
