/*
 * Holds one static method, setstartTag, whose body is empty.
 */
package com.cylalix.eschoolbag.teachercontroller.util;

public class TimeUtil {
  public static void setstartTag(){
  }
}
