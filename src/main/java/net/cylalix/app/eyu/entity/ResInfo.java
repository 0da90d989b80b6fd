/*
 * Describes one resource item, combining fields from a shared listing, a web API and local file
 * records. parseDataFromBoutiqueJson fills an instance from a server JSON object, deriving resId,
 * a fallback title and the isCollect flag. The icon methods map fileExt to drawable ids.
 * getDownLoadFilePath builds the local path from fid or md5 under FileUtil's resources folder.
 * isShare, isCollect and getPreviewUrl turn stored strings into values ready for callers.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.utils.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源信息
 */
public class ResInfo implements Serializable {

    // 共有
    public String productCode; // 资源ID
    public String productName; // 资源名称
    public String fileLength; // 文件大小
    public String creatorName; // 创建人名称
    public String classficationName; // 所属分类名称
    public String score; // 平均分
    public int scoreCount; // 评论数
    public int downCount; // 下载数
    public String fileName; // 文件名称
    public String fileSize;
    public String fileExt; // 扩展名
    public String createTime; // 创建时间
    public String previewUrl;
    public String downUrl; // 下载地址
    public String fid; // fdfs的id
    public String md5; // md5
    public String source; // 资源来源
    public String imageUrl; // 图片地址

    // web接口
    public ArrayList<String> resIdList; // 资源id列表
    /**
     * Set by parseDataFromBoutiqueJson to the first entry of resIdList. It stays null when that
     * list is empty or null.
     */
    public String resId; // 资源id
    public ArrayList<String> thumbnailUrlList; // 缩略图地址列表
    public String thumbnailUrl; // 缩略图地址
    public String classfiitonId; // 资源分类ID
    public int collectedCount; // 收藏数
    public String intro; // 描述
    /**
     * Boolean form of the collection state. parseDataFromBoutiqueJson mirrors it into the string
     * isCollect.
     */
    public boolean collect; // 是否收藏

    // 本地文件信息
    public String title; // 标题
    public String chapterId; // 章节id
    public String chapterName; // 章节名称
    public String modifyTime; // 修改时间
    public int viewCount; // 浏览量
    /**
     * isShare and isCollect hold "1" for true. The matching methods treat any other value, null
     * included, as false.
     */
    public String isShare; // 是否分享
    public String isCollect; // 是否收藏
    public String shareId;
    public String courseId; // 课程ID
    /**
     * getPreviewUrl returns this instead of previewUrl for office-type files.
     */
    public String resPreviewUrlPhone; // 移动端转换URL
    public String platformCode; //平台编码
    public String creatorId;



    /**
     * Required keys are read with getString and getBoolean, so any missing key throws
     * JSONException. Integer.parseInt on commentCount, downCount, collectedCount and viewCount
     * throws NumberFormatException for non-numeric text. Only platformCode and resPreviewUrlPhone
     * are optional.
     */
    public static ResInfo parseDataFromBoutiqueJson(JSONObject boutiqueJsonobj)
            throws JSONException {
        
        Gson gson = new Gson();
        
        ResInfo info = new ResInfo();
        info.productCode = boutiqueJsonobj.getString("productCode");
        info.productName = boutiqueJsonobj.getString("productName");
        info.score = boutiqueJsonobj.getString("score");

        info.createTime = boutiqueJsonobj.getString("createTime");
        // The server's commentCount key fills scoreCount.
        info.scoreCount = Integer.parseInt(boutiqueJsonobj.getString("commentCount"));

        info.downCount = Integer.parseInt(boutiqueJsonobj.getString("downCount"));
        info.fileName = boutiqueJsonobj.getString("fileName");

        info.fileSize = boutiqueJsonobj.getString("fileSize");
        info.fileLength = boutiqueJsonobj.getString("fileLength");
        info.downUrl = boutiqueJsonobj.getString("downloadUrl");
        info.fileExt = boutiqueJsonobj.getString("fileExt");
        
        // Gson decodes the text of the resIdList value into a string list. The first id is then
        // copied to resId.
        info.resIdList = gson.fromJson(boutiqueJsonobj.getString("resIdList"), new TypeToken<ArrayList<String>>(){}.getType());
        if(info.resIdList!=null && info.resIdList.size()>0) {
            info.resId = info.resIdList.get(0);
        }
        
        info.imageUrl = boutiqueJsonobj.getString("imageUrl");
        info.thumbnailUrlList = gson.fromJson(boutiqueJsonobj.getString("thumbnailUrlList"), new TypeToken<ArrayList<String>>(){}.getType());
        
        info.fileSize = boutiqueJsonobj.getString("fileSize");
        info.classfiitonId = boutiqueJsonobj.getString("classificationId");
        info.classficationName = boutiqueJsonobj.getString("classificationName");
        info.collectedCount = Integer.parseInt(boutiqueJsonobj.getString("collectedCount"));
        info.fid = boutiqueJsonobj.getString("fid");
        info.title = boutiqueJsonobj.getString("title");
        info.intro = boutiqueJsonobj.getString("intro");
        info.chapterId = boutiqueJsonobj.getString("chapterId");
        info.chapterName = boutiqueJsonobj.getString("chapterName");
        info.modifyTime = boutiqueJsonobj.getString("modifyTime");
        info.viewCount = Integer.parseInt(boutiqueJsonobj.getString("viewCount"));
        info.collect = boutiqueJsonobj.getBoolean("collect");
        // The creator name comes from the userName key.
        info.creatorName = boutiqueJsonobj.getString("userName");
        
        // Optional keys are read only when present, so these fields stay null otherwise.
        if (boutiqueJsonobj.has("platformCode")) {
			info.platformCode = boutiqueJsonobj.getString("platformCode");
		}
        
        if (boutiqueJsonobj.has("resPreviewUrlPhone")) {
            info.resPreviewUrlPhone = boutiqueJsonobj.getString("resPreviewUrlPhone");
        }
        
		// An empty title falls back to productName.
		if (TextUtils.isEmpty(info.title)) {
			info.title = info.productName;
		}
        
        // Both time fields end up holding createTime, because the modifyTime read earlier is
        // overwritten here.
        info.modifyTime = info.createTime;
        
        // Keeps the string flag in step with collect, so isCollect() agrees with it.
        if (info.collect) {
            info.isCollect = "1";
        } else {
            info.isCollect = "0";
        }

        return info;
    }

    /**
     * Compares extensions lower-cased and in a fixed order, and the first match wins. For example,
     * "DOCX" lowers to "docx" and returns the doc icon. Audio, video and picture types are decided
     * by MediaUtils. A null or unmatched extension keeps the generic icon.
     */
    public int getResourceIcon() {
        int iconDrawableId = R.drawable.icon_work_extra_other;
        if (fileExt != null) {
            String file_ext = fileExt.toLowerCase();
            if (file_ext.equals("doc") || file_ext.equals("docx")) {
                iconDrawableId = R.drawable.icon_work_extra_doc;
            }
            else if (file_ext.equals("ppt") || file_ext.equals("pptx")) {
                iconDrawableId = R.drawable.icon_work_extra_ppt;
            }
            else if (file_ext.equals("xls") || file_ext.equals("xlsx")) {
                iconDrawableId = R.drawable.icon_work_extra_xls;
            }
            else if (MediaUtils.isSupportAudio(file_ext)) {
                iconDrawableId = R.drawable.icon_work_extra_audio;
            }
            else if (MediaUtils.isSupportVideo(file_ext)) {
                iconDrawableId = R.drawable.icon_work_extra_video;
            }
            else if (file_ext.equals("pdf")) {
                iconDrawableId = R.drawable.icon_work_extra_pdf;
            }
            else if (MediaUtils.isSupportPic(file_ext)) {
                iconDrawableId = R.drawable.icon_work_extra_image;
            }
            else if (file_ext.equals("txt")) {
                iconDrawableId = R.drawable.icon_work_extra_txt;
            }
            else if (file_ext.equals("html")) {
                iconDrawableId = R.drawable.icon_work_extra_html;
            }
            else if (file_ext.equals("tir")) {
                iconDrawableId = R.drawable.icon_work_extra_courseware;
            }
        }

        return iconDrawableId;
    }

    /**
     * Uses the same order as getResourceIcon but draws from the square icon set. Video and image
     * types come from fixed lists (mp4, avi, swf and png, bmp, gif, jpg, jpeg) instead of
     * MediaUtils, while audio still uses MediaUtils.
     */
    public int getWorkExtraIcon() {
        int iconDrawableId = R.drawable.icon_work_extra_square_other;
        if (fileExt != null) {
            String file_ext = fileExt.toLowerCase();
            if (file_ext.equals("doc") || file_ext.equals("docx")) {
                iconDrawableId = R.drawable.icon_work_extra_square_doc;
            }
            else if (file_ext.equals("ppt") || file_ext.equals("pptx")) {
                iconDrawableId = R.drawable.icon_work_extra_square_ppt;
            }
            else if (file_ext.equals("xls") || file_ext.equals("xlsx")) {
                iconDrawableId = R.drawable.icon_work_extra_square_xls;
            }
            else if (MediaUtils.isSupportAudio(file_ext)) {
                iconDrawableId = R.drawable.icon_work_extra_square_audio;
            }
            else if (file_ext.equals("mp4") || file_ext.equals("avi") || file_ext.equals("swf")) {
                iconDrawableId = R.drawable.icon_work_extra_video;
            }
            else if (file_ext.equals("pdf")) {
                iconDrawableId = R.drawable.icon_work_extra_square_pdf;
            }
            else if (file_ext.equals("png") || file_ext.equals("bmp") || file_ext.equals("gif")
                    || file_ext.equals("jpg") || file_ext.equals("jpeg")) {
                iconDrawableId = R.drawable.icon_work_extra_image;
            }
            else if (file_ext.equals("txt")) {
                iconDrawableId = R.drawable.icon_work_extra_square_txt;
            }
            else if (file_ext.equals("html")) {
                iconDrawableId = R.drawable.icon_work_extra_square_html;
            }
            else if (file_ext.equals("tir")) {
                iconDrawableId = R.drawable.icon_work_extra_square_courseware;
            }
        }

        return iconDrawableId;
    }

    /**
     * Names the file by fid when it is present, otherwise by "fff" followed by md5, and appends
     * "." plus fileExt when an extension exists. For example, fid "a1" with fileExt "pdf" gives
     * the resources folder plus separator plus "a1.pdf". Every branch assigns a path.
     */
    public String getDownLoadFilePath() {
        String filePath = "";

        if (!TextUtils.isEmpty(fid)) {
            if (!TextUtils.isEmpty(fileExt)) {
                filePath = FileUtil.getResourcesFilePath() + File.separator + fid + "." + fileExt;
            }
            else {
                filePath = FileUtil.getResourcesFilePath() + File.separator + fid;
            }
        }
        else {
            if (!TextUtils.isEmpty(fileExt)) {
                filePath = FileUtil.getResourcesFilePath() + File.separator + "fff" + md5 + "." + fileExt;
            }
            else {
                filePath = FileUtil.getResourcesFilePath() + File.separator + "fff" + md5;
            }
        }

        return filePath;
    }
    
    public boolean isShare() {
        if ("1".equals(isShare)) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isCollect() {
        if ("1".equals(isCollect)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Office files, as decided by MediaUtils.isSupportOffice, use the mobile conversion URL. All
     * others use previewUrl, which parseDataFromBoutiqueJson does not set.
     */
    public String getPreviewUrl() {
    	if (MediaUtils.isSupportOffice(fileExt)) {
			return resPreviewUrlPhone;
		} else {
			return previewUrl;
		}
    }

}
