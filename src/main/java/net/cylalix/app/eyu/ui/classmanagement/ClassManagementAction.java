/*
 * String keys for class-management events; the add-member screen posts a Bundle whose
 * ACTION_EVENTBUS_TYPE entry holds ACTION_ADD_STUDENT_SUCCESS.
 */
package net.cylalix.app.eyu.ui.classmanagement;

public class ClassManagementAction {

	public static final String ACTION_MODIFY_NAME_SUCCESS = "ACTION_MODIFY_NAME_SUCCESS";
	
	public static final String ACTION_ADD_STUDENT_SUCCESS = "ACTION_ADD_STUDENT_SUCCESS";
	
	public static final String ACTION_DELETE_STUDENT_SUCCESS = "ACTION_DELETE_STUDENT_SUCCESS";
	
	public static final String ACTION_EVENTBUS_TYPE = "ACTION_EVENTBUS_TYPE";
	
}
