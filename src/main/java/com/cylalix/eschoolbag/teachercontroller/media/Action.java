/*
 * Shared media-picking constants. Two request codes tell camera results (1) apart from gallery
 * results (2), and four intent action strings cover single and multiple picks of images and
 * videos.
 */
package com.cylalix.eschoolbag.teachercontroller.media;

public class Action {
    /** camera request */
    public final static int REQ_CAMERA = 1;
    /** gallery request */
    public final static int REQ_GALLERY = 2;

    public static final String ACTION_MULTIPLE_PICK = "com.cylalix.eschoolbag.teachercontroller.ACTION_MULTIPLE_PICK_NEW";
    public static final String ACTION_PICK = "com.cylalix.eschoolbag.teachercontroller.ACTION_PICK_NEW";
    public static final String ACTION_VIDEO_PICK = "com.cylalix.eschoolbag.teachercontroller.ACTION_VIDEO_PICK_NEW";
    public static final String ACTION_VIDEO_MULTIPLE_PICK = "com.cylalix.eschoolbag.teachercontroller.ACTION_VIDEO_MULTIPLE_PICK_NEW";
}
