/*
 * Draws a chapter tree for choosing course content, where each visible Node becomes a row with its
 * icon, chapter title, connector lines and an arrow button. getConvertView works out whether the
 * node closes its top-level group. From that, the node's level and its expanded state, it chooses
 * which connector lines to show so the lines join parents to children. Arrow taps go to the
 * OnBtnClickListener set by the host, and a spacer view appears above the first row only.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("InflateParams")
public class WorkChooseCourseAdapter<T> extends TreeListViewAdapter<T> {

    private OnBtnClickListener mOnBtnClickListener;

    /**
     * Tree building and the default expand level are handled by TreeListViewAdapter; its declared
     * reflection exceptions pass to the caller.
     */
    public WorkChooseCourseAdapter(ListView mTree, Context context, List<T> datas,
                            int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }



    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.mOnBtnClickListener = onBtnClickListener;
    }

    /**
     * Receives the tapped node and its position in the visible list.
     */
    public interface OnBtnClickListener {
        public void onArrowClicked(Node node, int position);
    }

    @SuppressWarnings("unused")
    @Override
    public View getConvertView(final List<Node> nodes, final Node node, final int position, View convertView,
                               ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Child views are looked up only when a row is first inflated; a reused row brings its
        // holder back in the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.work_choose_course_list_chapter_item, null);
            viewHolder.iv_left = (ImageView) convertView
                    .findViewById(R.id.iv_left);
            viewHolder.tv_group_name = (TextView) convertView
                    .findViewById(R.id.tv_group_name);
            viewHolder.line_bottom = convertView
                    .findViewById(R.id.line_bottom);
            viewHolder.line_left_top = convertView
                    .findViewById(R.id.line_left_top);
            viewHolder.line_left_bottom = convertView
                    .findViewById(R.id.line_left_bottom);
            viewHolder.iv_arrow = (ImageView) convertView
                    .findViewById(R.id.iv_arrow);
            viewHolder.topView = convertView
                    .findViewById(R.id.top_view);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final int level = node.getLevel();
        final boolean isExpand = node.isExpand();
        // isEnd marks a row that closes its group: the last row when it is a leaf, or any row
        // followed by a level-0 node. Example: for rows A(0), A1(1), A2(1), B(0), A2 at position 2
        // is followed by B, so isEnd is true, while A1 is followed by A2 and is not. A last row
        // that is not a leaf stays false.
        boolean isEnd = false;

        final int size = nodes.size();
        if (position + 1 == size) {

            if (node.isLeaf()) {
                isEnd = true;
            }

        }else if(position + 1 < size ){

            Node nextNode = nodes.get(position + 1);

            if (nextNode.getLevel() == 0) {
                isEnd = true;
            }

        }

        viewHolder.iv_left.setImageResource(node.getIcon());
        // An icon of -1 gets only the bottom line, with both left connectors hidden; INVISIBLE
        // keeps their space in the layout.
        if (node.getIcon() == -1) {
            viewHolder.line_bottom.setVisibility(View.VISIBLE);
            viewHolder.line_left_top.setVisibility(View.INVISIBLE);
            viewHolder.line_left_bottom.setVisibility(View.INVISIBLE);

        } else {
            // A root row shows the downward connector when expanded and the bottom line when
            // collapsed. A child row always shows the upward connector, and adds the bottom line
            // when it closes its group or the downward connector otherwise. Every branch sets all
            // three lines, because a reused row keeps its old visibility.
            if (level == 0) {
                if (isExpand) {
                    viewHolder.line_left_top.setVisibility(View.INVISIBLE);
                    viewHolder.line_left_bottom.setVisibility(View.VISIBLE);
                    viewHolder.line_bottom.setVisibility(View.GONE);
                } else {
                    viewHolder.line_left_top.setVisibility(View.INVISIBLE);
                    viewHolder.line_left_bottom.setVisibility(View.INVISIBLE);
                    viewHolder.line_bottom.setVisibility(View.VISIBLE);
                }
            } else {
                if (isEnd) {
                    viewHolder.line_left_top.setVisibility(View.VISIBLE);
                    viewHolder.line_left_bottom.setVisibility(View.INVISIBLE);
                    viewHolder.line_bottom.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.line_left_top.setVisibility(View.VISIBLE);
                    viewHolder.line_left_bottom.setVisibility(View.VISIBLE);
                    viewHolder.line_bottom.setVisibility(View.GONE);
                }
            }
        }

        // The node's object must be a WorkChapterBean whatever T is, or the cast fails.
        WorkChapterBean bean = (WorkChapterBean) node.getObject();

        viewHolder.tv_group_name.setText(bean.getChapterTitle());
        viewHolder.iv_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(null != mOnBtnClickListener){
                mOnBtnClickListener.onArrowClicked(node,position);
            }
            }
        });

        if(position == 0){
            viewHolder.topView.setVisibility(View.VISIBLE);
        }else{

            viewHolder.topView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView iv_left, iv_arrow;
        public TextView tv_group_name;
        public View line_bottom;
        public View line_left_top;
        public View line_left_bottom;
        public View topView;

    }

}
