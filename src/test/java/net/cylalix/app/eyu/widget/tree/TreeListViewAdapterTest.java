package net.cylalix.app.eyu.widget.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import start.AppRun;

/** The chapter pickers build their tree from the annotated WorkChapterNode fields and open a chapter on tap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TreeListViewAdapterTest {

    /**
     * Id and title go to the bean, id and parent id to the node. Parent "0" matches no node here,
     * so such nodes are top-level.
     */
    private static WorkChapterNode node(String id, String pid, String title) {
        WorkChapterBean bean = new WorkChapterBean();
        bean.setChapterId(id);
        bean.setChapterTitle(title);
        WorkChapterNode node = new WorkChapterNode();
        node.set_id(id);
        node.setParentId(pid);
        node.setBean(bean);
        return node;
    }

    @Test
    public void tapOnChapterExpandsItAndReportsTheNode() throws Exception {
        List<WorkChapterNode> nodes = new ArrayList<WorkChapterNode>();
        nodes.add(node("1", "0", "Unit 1"));
        nodes.add(node("2", "0", "Unit 2"));
        nodes.add(node("11", "1", "Lesson 1.1"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        final Node[] clicked = new Node[1];
        TreeListViewAdapter<WorkChapterNode> adapter = new TreeListViewAdapter<WorkChapterNode>(list,
                activity, nodes, 0) {
            @Override
            public View getConvertView(List<Node> all, Node node, int position, View convertView, ViewGroup parent) {
                // Each call builds a fresh row. The minimum height gives it a size, so the row can
                // be reached and pressed.
                TextView row = new TextView(parent.getContext());
                row.setText(((WorkChapterBean) node.getObject()).getChapterTitle());
                row.setMinHeight(96);
                return row;
            }
        };
        adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                clicked[0] = node;
            }
        });
        list.setAdapter(adapter);
        // Only the two top-level units are shown; the lesson stays hidden under the collapsed unit
        // 1.
        assertEquals(2, adapter.getCount());
        Node unit1 = (Node) adapter.getItem(0);
        // A collapsed node with children shows the right-pointing icon.
        assertEquals(R.drawable.expand_right, unit1.getIcon());

        // The tap goes through the list's item click. It reports unit 1 and expands it, which
        // inserts the lesson at position 1.
        AppRun.press(AppRun.row(list, 0));
        assertSame(unit1, clicked[0]);
        assertEquals(3, adapter.getCount());
        Node lesson = (Node) adapter.getItem(1);
        assertEquals("Lesson 1.1", ((WorkChapterBean) lesson.getObject()).getChapterTitle());
        assertEquals(1, lesson.getLevel());
        assertTrue(lesson.isLeaf());
        // A leaf shows no icon, given as -1.
        assertEquals(-1, lesson.getIcon());
        assertEquals(R.drawable.expand_down, unit1.getIcon());

        // Collapsing unit 1 again hides the lesson.
        adapter.expandOrCollapse(0);
        assertEquals(2, adapter.getCount());
    }
}
