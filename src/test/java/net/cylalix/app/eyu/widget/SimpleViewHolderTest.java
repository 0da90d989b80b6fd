package net.cylalix.app.eyu.widget;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Adapters that mix row layouts hand back a recycled row; it is reused only for the layout it was made from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleViewHolderTest {

    @Test
    public void recycledRowIsReusedOnlyForItsOwnLayout() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        SimpleViewHolder grid = SimpleViewHolder.get(context, null, parent, R.layout.app_teach_detail_grid_item);
        TextView label = grid.getView(R.id.textView1);

        SimpleViewHolder again = SimpleViewHolder.get(context, grid.getConvertView(), parent, R.layout.app_teach_detail_grid_item);
        assertSame(grid, again);
        assertSame(label, again.getView(R.id.textView1));

        SimpleViewHolder footer = SimpleViewHolder.get(context, grid.getConvertView(), parent, R.layout.load_more_footer);
        assertNotSame(grid.getConvertView(), footer.getConvertView());
    }
}
