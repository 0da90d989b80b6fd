/*
 * Plain event holding a board item, its id and a picture count in public fields.
 */
package com.cylalix.eschoolbag.teachercontroller.eventdata;

import com.cylalix.eschoolbag.teachercontroller.bean.BoardItem;

public class EventIndexBoard {
	public BoardItem boardItem;
	public int picNum;
	public String boardId;
}
