/*
 * Describes one recorded audio attachment and converts it between three JSON shapes: the upload
 * response, homework attachments and guidance comment attachments. A locally recorded file starts
 * from the public constructor with its path and gets its server fields from
 * initDataFromUploadJson. It is written back out with getHomeworkJson or getGuidanceJson.
 * Attachments read from the server come from the two static parsers, which then point filePath at
 * a same-named file in the audio directory when one exists.
 */
package net.cylalix.app.eyu.ui.work.bean;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import net.cylalix.app.eyu.utils.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PostilRecorderFileInfo {
    public String creatTime, fid, fileType, hwIdAnsId, md5, ext, resourceId, fileSize, id;
    private String resourceOldName;
    public String fileName;
    public long fileLength;
    public String fileUrl;
    private String fileUrl1;
    public int timeLength;
    public String filePath;
    public String commentId;
    public String platformCode;
    public String h5Data;
    public boolean isRecorder;

    /**
     * Only the two static parsers call this, so every parsed attachment has isRecorder false,
     * while the public constructor sets it true.
     */
    private PostilRecorderFileInfo(boolean isRecorder) {
        Log.i("PostilRecorderFileInfo", "init from json");
        this.isRecorder = isRecorder;
    }

    public PostilRecorderFileInfo(String filePath, String platformCode) {
        this.filePath = filePath;
        this.platformCode = platformCode;
        isRecorder = true;
    }

    /**
     * Runs only when filePath is still empty and fileName is set. The candidate path is the audio
     * directory joined with fileName, and it is kept only if that file exists, so otherwise
     * filePath stays empty.
     */
    private void initFilePathFromName() {
        if (TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
            String path = FileUtil.getAudioFilePath() + File.separator + fileName;
            if (new File(path).exists()) {
                filePath = path;
            }
        }
    }

    /**
     * Each getString throws on a missing key, and the exception is caught and printed. Fields read
     * before the missing key keep their new values, and later ones keep their old values. In the
     * mapping, fid takes resourceUrl, fileUrl takes downUrl, and fileSize is the formatted
     * resourceSize.
     */
    public void initDataFromUploadJson(JSONObject object) {
        try {
            md5 = object.getString("md5");
            fileLength = object.getLong("resourceSize");
            fileSize = FileUtil.formatFileSize(fileLength);
            ext = object.getString("resourceExt");
            fid = object.getString("resourceUrl");
            fileUrl = object.getString("downUrl");
            fileName = object.getString("resourceName");

            resourceId = object.getString("resourceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析作业中的录音附件，解析失败时返回 null
     *
     * @param object
     */
    public static PostilRecorderFileInfo parseHomeworkJsonToObject(JSONObject object) {
        // Every key except platformCode is required. One missing or mistyped value makes
        // getString, getLong or getInt throw, and the whole result becomes null. The object itself
        // must not be null, because only JSONException is caught.
        PostilRecorderFileInfo file = null;
        try {
            file = new PostilRecorderFileInfo(false);
            file.creatTime = object.getString("creatTime");
            file.fid = object.getString("fid");
            file.fileType = object.getString("fileType");
            // The URL is read from the key fileUrl1, while getHomeworkJson writes it back under
            // fileUrl.
            file.fileUrl = object.getString("fileUrl1");
            file.h5Data = object.getString("h5Data");

            file.hwIdAnsId = object.getString("hwIdAnsId");
            file.md5 = object.getString("md5");
            if (object.has("platformCode")) {
                file.platformCode = object.getString("platformCode");
            }

            file.ext = object.getString("resourceExt");
            file.resourceId = object.getString("resourceId");
            // The server's resourceOldName becomes fileName, which initFilePathFromName then uses
            // to look for a local file.
            file.fileName = object.getString("resourceOldName");
            file.fileLength = object.getLong("resourceSize");

            file.timeLength = object.getInt("timeLength");

            file.initFilePathFromName();
        } catch (JSONException e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }


    /**
     * commentId	String		指导批注ID
     ext	String	必须	文件后缀
     fid	String	必须	文件fid
     fileName	String	必须	文件名称
     fileSize	String	必须	文件大小（已转换）
     fileUrl	String	必须	文件URL
     id	String	必须	指导批注附件ID
     length	long	必须	文件大小（未转换）
     timeLength	int	必须	录音时长
     */
    public static PostilRecorderFileInfo parseGuidanceJsonToObject(JSONObject object) {
        PostilRecorderFileInfo file = null;
        try {
            file = new PostilRecorderFileInfo(false);
            // Unlike the homework parser, every key here is required, commentId included. fileSize
            // is taken as given instead of being computed from length.
            file.commentId = object.getString("commentId");
            file.ext = object.getString("ext");
            file.fid = object.getString("fid");
            file.fileName = object.getString("fileName");
            file.fileUrl = object.getString("fileUrl");
            file.timeLength = object.getInt("timeLength");
            file.fileSize = object.getString("fileSize");
            file.fileLength = object.getLong("length");
            file.id = object.getString("id");

            file.initFilePathFromName();
        } catch (JSONException e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }

    //作业提交时录音对应的 json
    public JSONObject getHomeworkJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();

            // With Android's JSONObject, putting a null value removes the key, so unset string
            // fields are absent from the result.
            object.put("resourceOldName", fileName);
            object.put("resourceExt", ext);
            object.put("resourceSize", fileLength);
            object.put("fid", fid);
            object.put("md5", md5);
            // fileType is always sent as the string 2, whatever was parsed into the fileType
            // field.
            object.put("fileType", "2");
            object.put("timeLength", timeLength);
            if (!TextUtils.isEmpty(platformCode)) {
                object.put("platformCode", platformCode);
            }
            object.put("fileUrl", fileUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }

        return object;
    }

    public JSONObject getGuidanceJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("fid", fid);
            object.put("length", fileLength);
            // fileSize is recomputed from fileLength rather than taken from the fileSize field,
            // and id and commentId are not written.
            object.put("fileSize", FileUtil.formatFileSize(fileLength));
            object.put("fileName", fileName);
            object.put("ext", ext);
            object.put("fileUrl", fileUrl);
            object.put("timeLength", timeLength);

        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }

        return object;
    }
}
