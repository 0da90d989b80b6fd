/*
 * Loads the native answercard library on first use and exposes its path-based image operations.
 */
package com.cylalix.app.educloud.answercard;

public class ImageTools
{
    static 
    {
        System.loadLibrary("answercard");
    }
    
    public static native int imageCut(String pathName);
    
    public static native int imageRotate90(String pathName);
}
