/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.cylalix.eschoolbag.teachercontroller.uploadfile;

public class UploadCommand {
}
