/*
 * A key-value pair of public strings for one row of a class showcase album, with toString printing
 * both values.
 */
package net.cylalix.app.eyu.entity;

/*
 * 班级风采相册bean 可压缩成一行数据
 */
public class ClassShowBean {
	
	public String key;
	
	public String value;

	@Override
	public String toString() {
		return "ClassShowBean [key=" + key + ", value=" + value + "]";
	}
	
	
}
