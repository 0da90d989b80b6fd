/*
 * Holder for one gallery entry: an external-storage path and a selection flag that starts false.
 */
package com.cylalix.eschoolbag.teachercontroller.media;

public class CustomGallery {
	public boolean isSeleted = false;
	public String sdcardPath;
}
