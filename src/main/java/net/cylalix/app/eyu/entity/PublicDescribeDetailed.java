/*
 * Plain data holder with public string fields for one item's id, name, images, lock flag, index
 * type, digest and message flag. toString prints all nine fields.
 */
package net.cylalix.app.eyu.entity;

public class PublicDescribeDetailed {

	public String	id;
	public String	name;
	public String	typeImage;
	public String	isLock;
	public String	subImage;
	public String	bgImage;
	public String	indexType;
	public String	typeDigest;
	public String	isSendMsg;

	public String toString() {
		return "PublicDescribeDetailed [id=" + id + ", name=" + name + ", typeImage=" + typeImage + ", isLock=" + isLock + ", subImage=" + subImage + ", bgImage=" + bgImage + ", indexType=" + indexType + ", typeDigest=" + typeDigest + ", isSendMsg=" + isSendMsg + "]";
	}

}
