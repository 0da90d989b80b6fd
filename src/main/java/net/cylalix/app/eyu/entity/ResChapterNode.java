/*
 * Serializable node of a chapter tree. Each node keeps a numeric id, a chapter id, a title and a
 * depth, and holds its children in childChapterList.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节节点
 */
public class ResChapterNode implements Serializable {

    public ResChapterNode() {
        super();
    }

    private static final long serialVersionUID = 1L;

    /**
     * Numeric id kept separate from the string chapterId. Nothing here links the two.
     */
    private int _id;

    private String chapterId;

    private String chapterTitle;

    /**
     * Stored rather than computed from the tree, so whoever builds the nodes must keep it
     * consistent with their nesting.
     */
    private int depth;

    /**
     * Starts empty rather than null, so children can be added at once. setChildChapterList can
     * replace it with any list, null included.
     */
    private List<ResChapterNode> childChapterList = new ArrayList<ResChapterNode>();

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public List<ResChapterNode> getChildChapterList() {
        return childChapterList;
    }

    public void setChildChapterList(List<ResChapterNode> childChapterList) {
        this.childChapterList = childChapterList;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

}
