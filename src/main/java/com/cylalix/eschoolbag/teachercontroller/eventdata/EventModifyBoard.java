/*
 * Plain event holding a board item and its id in public fields.
 */
package com.cylalix.eschoolbag.teachercontroller.eventdata;

import com.cylalix.eschoolbag.teachercontroller.bean.BoardItem;

public class EventModifyBoard {
	public BoardItem boardItem;
	public String boardId;
}
