/*
 * Feeds a tree-shaped chapter list into a ListView and lets one chapter be marked as selected.
 * TreeListViewAdapter supplies the visible nodes, and getConvertView draws each row. That drawing
 * picks the title colour from the current selection and decides which connector lines to show from
 * the node's level, expand state and neighbour row. Selection is kept as a Node but compared by
 * chapter ID. setSelectedNode only redraws the list when the ID really changes.
 */
package net.cylalix.app.eyu.ui.resources.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterBean;
import net.cylalix.app.eyu.widget.tree.Node;
import net.cylalix.app.eyu.widget.tree.TreeListViewAdapter;

public class ResourcesChooseCourseAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Null means no chapter is selected; getSelectedChapterId then gives "".
     */
    private Node selectedNode = null;

    public ResourcesChooseCourseAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(List<Node> nodes, Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.resources_choose_course_list_item, null);
            holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
            holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.line_bottom = convertView.findViewById(R.id.line_bottom);
            holder.line_left_top = convertView.findViewById(R.id.line_left_top);
            holder.line_left_bottom = convertView.findViewById(R.id.line_left_bottom);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // isEnd marks the last row of a group. It is true when this is the final visible row and a
        // leaf, or when the next row is a top-level node. Example: for rows [A(0), A1(1), B(0)],
        // A1 at position 1 is followed by B at level 0, so isEnd is true.
        int level = node.getLevel();
        boolean isExpand = node.isExpand();
        boolean isEnd = false;
        int size = nodes.size();
        if((position + 1) == size) {
            if(node.isLeaf()) {
                isEnd = true;
            }
        } else if((position + 1) < size) {
            Node nextNode = nodes.get(position + 1);
            if(nextNode.getLevel() == 0) {
                isEnd = true;
            }
        }
        
        // The selected row's title turns green and all others dark grey. Both branches must set a
        // colour because recycled row views keep the last colour they were given.
        if (getSelectedChapterId().equals(getNodeChapterId(node))) {
            holder.tv_group_name.setTextColor(0xff45c018);
        } else {
            holder.tv_group_name.setTextColor(0xff212121);
        }
        
        // An icon of -1 means the node has no icon. Such a row hides the icon and all tree
        // connectors and shows only the bottom divider.
        if(node.getIcon() == -1) {
            holder.iv_left.setVisibility(View.INVISIBLE);
            holder.line_bottom.setVisibility(View.VISIBLE);
            holder.line_left_top.setVisibility(View.INVISIBLE);
            holder.line_left_bottom.setVisibility(View.INVISIBLE);
            
        } else {
            holder.iv_left.setImageResource(node.getIcon());
            holder.iv_left.setVisibility(View.VISIBLE);
            // An expanded root draws a line down toward its children and drops the bottom divider;
            // a collapsed root shows only the divider. A child always draws the upper connector
            // and continues it downward unless it ends its group.
            if(level == 0) {
                if(isExpand) {
                    holder.line_left_top.setVisibility(View.INVISIBLE);
                    holder.line_left_bottom.setVisibility(View.VISIBLE);
                    holder.line_bottom.setVisibility(View.GONE);
                } else {
                    holder.line_left_top.setVisibility(View.INVISIBLE);
                    holder.line_left_bottom.setVisibility(View.INVISIBLE);
                    holder.line_bottom.setVisibility(View.VISIBLE);
                }
            } else {
                if(isEnd) {
                    holder.line_left_top.setVisibility(View.VISIBLE);
                    holder.line_left_bottom.setVisibility(View.INVISIBLE);
                    holder.line_bottom.setVisibility(View.VISIBLE);
                } else {
                    holder.line_left_top.setVisibility(View.VISIBLE);
                    holder.line_left_bottom.setVisibility(View.VISIBLE);
                    holder.line_bottom.setVisibility(View.GONE);
                }
            }
        }
        
        // Every node's object is cast to WorkChapterBean, so the data list passed to the
        // constructor must hold WorkChapterBean items.
        WorkChapterBean bean = (WorkChapterBean) node.getObject();
        holder.tv_group_name.setText(bean.getChapterTitle());

        return convertView;
    }
    
    public Node getSelectedNode() {
        return selectedNode;
    }
    
    /**
     * Returns "" for a null node so callers can call equals on the result; a bean whose chapter ID
     * is null still yields null here.
     */
    private String getNodeChapterId(Node node) {
        String chapterId = "";
        if (node != null) {
            WorkChapterBean bean = (WorkChapterBean) node.getObject();
            chapterId = bean.getChapterId();
        }
        return chapterId;
    }
    
    /**
     * Maps a null chapter ID to "", so the equals calls in getConvertView and setSelectedNode
     * never run on null.
     */
    public String getSelectedChapterId() {
        String temp = getNodeChapterId(selectedNode);
        if (temp == null)
            temp = "";
        return temp;
    }
    
    /**
     * Returns early when the new node has the same chapter ID as the current one, so no redraw
     * happens. Otherwise it stores the node and refreshes every row so the highlight moves.
     */
    public void setSelectedNode(Node selectedNode) {
        if (getSelectedChapterId().equals(getNodeChapterId(selectedNode)))
            return;
        
        this.selectedNode = selectedNode;
        notifyDataSetChanged();
    }

    class ViewHolder {
        public ImageView iv_left;
        public TextView tv_group_name;
        public View line_bottom;
        public View line_left_top;
        public View line_left_bottom;
    }

}
