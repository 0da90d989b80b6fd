/*
 * Response wrapper that pairs result and success strings with one PublicDescribeDetailed. toString
 * nests that object's own toString.
 */
package net.cylalix.app.eyu.entity;

public class PublicDescribeDetailedList {
	public String					result;
	public PublicDescribeDetailed	typeInfo;
	public String					success;
	
	@Override
	public String toString() {
		return "PublicDescribeDetailedList [result=" + result + ", typeInfo=" + typeInfo + ", success=" + success + "]";
	}
}
