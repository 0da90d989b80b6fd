/*
 * Wraps a chapter as a tree node. Its id, parent id, payload and end flag are tagged with
 * annotations from the tree widget package, and the static method finds the top-level chapter
 * above any node in a flat list.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import net.cylalix.app.eyu.widget.tree.TreeNodeEnd;
import net.cylalix.app.eyu.widget.tree.TreeNodeId;
import net.cylalix.app.eyu.widget.tree.TreeNodeObject;
import net.cylalix.app.eyu.widget.tree.TreeNodePid;

public class WorkChapterNode implements Serializable {
	private static final long serialVersionUID = 1L;

	@TreeNodeId
	private String _id;

	@TreeNodePid
	private String parentId;
	@TreeNodeObject
	private WorkChapterBean bean;
	@TreeNodeEnd
	private boolean isEnd;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void setIsEnd(boolean end) {
		isEnd = end;
	}

	public WorkChapterBean getBean() {
		return bean;
	}

	public void setBean(WorkChapterBean bean) {
		this.bean = bean;
	}

	//根据子节点查询父节点
	public static String getParentChapterId(List<WorkChapterNode> list, WorkChapterNode chapterNode)  {
		// Top level means depth 1 or parentId "0". Example: A (depth 1, parent "0"), B (depth 2,
		// parent A) and C (depth 3, parent B). For C, the scan finds B, which is not top level, so
		// it recurses on B. That scan finds A and returns A's bean chapterId. Called on A itself,
		// it returns A's _id instead. It returns null when a parent is missing from the list, and
		// parent links must not form a cycle.
		if(chapterNode.bean.getDepth() == 1 || "0".equals(chapterNode.getParentId())){
			return chapterNode._id;
		}
		Iterator<WorkChapterNode> iterator = list.iterator();
		while (iterator.hasNext()) {
			WorkChapterNode node = iterator.next();
			if(node._id.equals(chapterNode.getParentId())){
				if(node.bean.getDepth() != 1 && !"0".equals(node.getParentId())){
					return WorkChapterNode.getParentChapterId(list, node);
				}else {
					return node.getBean().getChapterId();
				}
			}
		}
		return null;
	}
}
