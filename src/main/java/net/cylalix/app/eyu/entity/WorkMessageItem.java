/*
 * Holds one homework message entry as a serializable bean: a flag, the student's avatar and the
 * voice recording each as raw bytes with a file name and extension, a voice file string, its
 * duration text and an image path. Callers fill it through setters and read it back through
 * getters, and no field is validated or derived. equals and hashCode cover the same ten fields and
 * compare the two byte arrays by content, so two items holding equal bytes in separate arrays
 * count as equal and hash alike.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.Arrays;

public class WorkMessageItem implements Serializable {
    
    /**
     * Stream version for Java serialization; a serialized item reads back only into a class whose
     * value matches.
     */
    private static final long serialVersionUID = 1L;
    //消息标识
    private boolean sign;
    //作业学生头像流对象byte[]
    private byte[] workHeadLogoFile;
    //作业学生头像文件的名称：xxx.jpg
    private String headLogoName;
    //作业学生头像文件的扩展名：jpg
    private String headLogoExt;
    //作业语音文件流对象byte[]
    private byte[] workSoundFile;
    //作业语音文件的名称：xxx.mp3
    private String soundFileName;
    //作业语音文件的扩展名：mp3
    private String soundFileExt;
    //作业语音文件
    private String soundFile;
    //作业语音时长
    private String timeLength;
    //作业图片文件的路径
    private String imageFilePath;
    
    public boolean isSign() {
        return sign;
    }
    public void setSign(boolean sign) {
        this.sign = sign;
    }
    /**
     * Returns the stored array itself, not a copy, so writing into it changes this item and its
     * hashCode.
     */
    public byte[] getWorkHeadLogoFile() {
        return workHeadLogoFile;
    }
    /**
     * Keeps the caller's array by reference, so the caller's later writes show up here and in
     * equals and hashCode; the voice bytes below follow the same rule.
     */
    public void setWorkHeadLogoFile(byte[] workHeadLogoFile) {
        this.workHeadLogoFile = workHeadLogoFile;
    }
    public String getHeadLogoName() {
        return headLogoName;
    }
    public void setHeadLogoName(String headLogoName) {
        this.headLogoName = headLogoName;
    }
    public String getHeadLogoExt() {
        return headLogoExt;
    }
    public void setHeadLogoExt(String headLogoExt) {
        this.headLogoExt = headLogoExt;
    }
    public byte[] getWorkSoundFile() {
        return workSoundFile;
    }
    public void setWorkSoundFile(byte[] workSoundFile) {
        this.workSoundFile = workSoundFile;
    }
    public String getSoundFileName() {
        return soundFileName;
    }
    public void setSoundFileName(String soundFileName) {
        this.soundFileName = soundFileName;
    }
    public String getSoundFileExt() {
        return soundFileExt;
    }
    public void setSoundFileExt(String soundFileExt) {
        this.soundFileExt = soundFileExt;
    }
    public String getSoundFile() {
        return soundFile;
    }
    public void setSoundFile(String soundFile) {
        this.soundFile = soundFile;
    }
    public String getTimeLength() {
        return timeLength;
    }
    public void setTimeLength(String timeLength) {
        this.timeLength = timeLength;
    }
    public String getImageFilePath() {
        return imageFilePath;
    }
    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }
    @Override
    public int hashCode() {
        // Folds each field into result using the multiply-by-31 pattern, in the same field order
        // that equals checks, and a null String or null array adds 0. For example, with
        // headLogoExt and headLogoName both null, result goes 1, then 31, then 961 before
        // imageFilePath is mixed in.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((headLogoExt == null) ? 0 : headLogoExt.hashCode());
        result = prime * result + ((headLogoName == null) ? 0 : headLogoName.hashCode());
        result = prime * result + ((imageFilePath == null) ? 0 : imageFilePath.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the flag
        // hashes like a boxed Boolean.
        result = prime * result + (sign ? 1231 : 1237);
        result = prime * result + ((soundFile == null) ? 0 : soundFile.hashCode());
        result = prime * result + ((soundFileExt == null) ? 0 : soundFileExt.hashCode());
        result = prime * result + ((soundFileName == null) ? 0 : soundFileName.hashCode());
        result = prime * result + ((timeLength == null) ? 0 : timeLength.hashCode());
        // Arrays.hashCode hashes the byte contents, which matches the Arrays.equals comparison in
        // equals; hashing the array reference instead would let equal items hash differently.
        result = prime * result + Arrays.hashCode(workHeadLogoFile);
        result = prime * result + Arrays.hashCode(workSoundFile);
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        // The same instance returns true at once. null and any other runtime class, subclasses
        // included, are never equal because getClass is compared exactly.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WorkMessageItem other = (WorkMessageItem) obj;
        // Each String pair counts as equal when both are null or when equals agrees, and the first
        // pair that differs returns false.
        if (headLogoExt == null) {
            if (other.headLogoExt != null)
                return false;
        } else if (!headLogoExt.equals(other.headLogoExt))
            return false;
        if (headLogoName == null) {
            if (other.headLogoName != null)
                return false;
        } else if (!headLogoName.equals(other.headLogoName))
            return false;
        if (imageFilePath == null) {
            if (other.imageFilePath != null)
                return false;
        } else if (!imageFilePath.equals(other.imageFilePath))
            return false;
        if (sign != other.sign)
            return false;
        if (soundFile == null) {
            if (other.soundFile != null)
                return false;
        } else if (!soundFile.equals(other.soundFile))
            return false;
        if (soundFileExt == null) {
            if (other.soundFileExt != null)
                return false;
        } else if (!soundFileExt.equals(other.soundFileExt))
            return false;
        if (soundFileName == null) {
            if (other.soundFileName != null)
                return false;
        } else if (!soundFileName.equals(other.soundFileName))
            return false;
        if (timeLength == null) {
            if (other.timeLength != null)
                return false;
        } else if (!timeLength.equals(other.timeLength))
            return false;
        // Byte arrays are compared element by element, and two null arrays count as equal.
        if (!Arrays.equals(workHeadLogoFile, other.workHeadLogoFile))
            return false;
        if (!Arrays.equals(workSoundFile, other.workSoundFile))
            return false;
        return true;
    }
}
