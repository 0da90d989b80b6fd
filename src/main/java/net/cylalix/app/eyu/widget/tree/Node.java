package net.cylalix.app.eyu.widget.tree;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;

/**
 * One entry of the tree list, built from annotated fields. Parent and children are linked after
 * construction, so a node is a root until setParent is called.
 */
public class Node {

    private final String id;
    private final String pId;
    private final Object object;
    private final boolean end;
    private boolean isExpand;
    private Node parent;
    private final List<Node> children = new ArrayList<Node>();

    public Node(String id, String pId, Object object, boolean end) {
        this.id = id;
        this.pId = pId;
        this.object = object;
        this.end = end;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public Object getObject() {
        return object;
    }

    public boolean isEnd() {
        return end;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * True only when every ancestor up to the root is expanded. A root always counts as visible.
     */
    public boolean isParentExpand() {
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * Depth from the root: a root is 0 and its child is 1.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Collapsing recurses, so a node that is opened again shows its children collapsed. Expanding
     * changes only this node.
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    public int getIcon() {
        if (isLeaf()) {
            // Leaves have no icon, shown by -1.
            return -1;
        }
        return isExpand ? R.drawable.expand_down : R.drawable.expand_right;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }
}
