/*
 * Lists students who have not submitted, each row showing a name and a small avatar loaded by
 * student id. SimpleBaseAdapter supplies the row layout from getItemResource and the holder passed
 * to getItemView.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.HomeWorUncommitkItem;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.SimpleBaseAdapter;

public class UnCommitAdapter extends SimpleBaseAdapter<HomeWorUncommitkItem> {

    /**
     * @param data 适配器要加载的数据
     */
    public UnCommitAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.item_confirm_layout;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        HomeWorUncommitkItem item = data.get(position);
        TextView tv = (TextView) holder.getView(R.id.tv_name);
        ImageView iv_photo = (ImageView) holder
                .getView(R.id.iv_photo);
        View line = holder.getView(R.id.line);
        tv.setText(item.getsName());
        // The avatar URL is the query base followed directly by the student id, loaded with
        // WorkUtil's default options.
        ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID
                + item.getSid(), iv_photo, WorkUtil.defaultOptions());

        // The divider is hidden only on the last row. With three items, position 2 hides it while
        // positions 0 and 1 show it.
        if(position == data.size() - 1){
            line.setVisibility(View.GONE);
        }else {
            line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
