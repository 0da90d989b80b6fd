package net.cylalix.app.eyu.widget.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a list of annotated data objects into a tree and shows only the nodes whose ancestors are
 * all expanded. mAllNodes keeps depth-first order. mNodes is the visible subset in the same order
 * and is rebuilt after each toggle.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    protected List<Node> mNodes;
    protected List<Node> mAllNodes;
    protected LayoutInflater mInflater;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * Reflection errors from reading the annotated fields leave the constructor. The adapter
     * replaces any item click listener already set on the list.
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAllNodes = getSortedNodes(datas, defaultExpandLevel);
        mNodes = filterVisibleNode(mAllNodes);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views. Subtracting them maps a click onto mNodes,
                // and clicks on headers or footers are ignored.
                position -= ((ListView) parent).getHeaderViewsCount();
                if (position < 0 || position >= mNodes.size()) {
                    return;
                }
                Node node = mNodes.get(position);
                // The toggle runs before the listener, so the listener sees the changed list. The
                // position it gets still refers to the list before the toggle.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);
        if (n != null && !n.isLeaf()) {
            n.setExpand(!n.isExpand());
            mNodes = filterVisibleNode(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are visible positions, so they change when nodes expand or collapse.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getConvertView(mNodes, mNodes.get(position), position, convertView, parent);
    }

    public abstract View getConvertView(List<Node> nodes, Node node, int position, View convertView, ViewGroup parent);

    private static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isParentExpand()) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Only roots start a walk, so a node whose pId matches no id shows as a root. Nodes that sit
     * on a parent cycle with no root are left out.
     */
    private static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = convertDatas2Nodes(datas);
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    /**
     * Pre-order, so each parent comes before its children. Roots are level 1: with
     * defaultExpandLevel 2, roots and their children start open and grandchildren closed. With 0,
     * everything starts collapsed.
     */
    private static void addNode(List<Node> nodes, Node node, int defaultExpandLevel, int currentLevel) {
        nodes.add(node);
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(nodes, child, defaultExpandLevel, currentLevel + 1);
        }
    }

    private static <T> List<Node> convertDatas2Nodes(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        if (datas == null) {
            return nodes;
        }
        for (T t : datas) {
            String id = null;
            String pId = null;
            Object object = null;
            boolean end = false;
            // Only fields declared on the object's own class are read, not inherited ones. Without
            // an id annotation the id stays null. A null id value becomes the string "null", while
            // a null pId stays null and makes a root.
            for (Field f : t.getClass().getDeclaredFields()) {
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    f.setAccessible(true);
                    id = String.valueOf(f.get(t));
                }
                if (f.getAnnotation(TreeNodePid.class) != null) {
                    f.setAccessible(true);
                    Object value = f.get(t);
                    pId = value == null ? null : String.valueOf(value);
                }
                if (f.getAnnotation(TreeNodeObject.class) != null) {
                    f.setAccessible(true);
                    object = f.get(t);
                }
                if (f.getAnnotation(TreeNodeEnd.class) != null) {
                    f.setAccessible(true);
                    // The end field must be a primitive boolean; getBoolean throws
                    // IllegalArgumentException for other types.
                    end = f.getBoolean(t);
                }
            }
            nodes.add(new Node(id, pId, object, end));
        }
        // Each node with a non-null pId is attached to the first node, in data order, whose id
        // equals it. The getParent check stops a later duplicate id from taking it again. Children
        // keep data order, and the pairing is quadratic in the number of items.
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            for (int j = 0; j < nodes.size(); j++) {
                Node m = nodes.get(j);
                if (i != j && m.getpId() != null && m.getpId().equals(n.getId()) && m.getParent() == null) {
                    m.setParent(n);
                    n.getChildren().add(m);
                }
            }
        }
        return nodes;
    }
}
