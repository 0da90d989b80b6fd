package net.cylalix.app.eyu.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.Subnumber;
import net.cylalix.app.eyu.db.SubnumberDao;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

/**
 * The subscriptions (history types 24 and 25): one row per category from the Subnumber table,
 * newest first; a row opens that category's articles.
 */
public class SubnumberActivity extends SwipeBackActivity {

    /**
     * The adapter and the click handler both read this list; onResume refills it in place, so
     * neither ever holds a stale copy.
     */
    private final List<Subnumber> mSubnumbers = new ArrayList<Subnumber>();
    private SubnumberAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subnumber);
        ((TextView) findViewById(R.id.title)).setText("订阅号");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new SubnumberAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view has no header rows added here, so position maps directly to an
                // index in mSubnumbers.
                Subnumber subnumber = mSubnumbers.get(position);
                Intent intent = new Intent(SubnumberActivity.this, AppTeachPushActivity.class);
                intent.putExtra("subType", subnumber.getSubType());
                intent.putExtra("subTypeName", subnumber.getSubTypeName());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not just on create, so categories that arrived while another
        // screen was on top show up on return.
        SubnumberDao dao = EyuApplication.I.getDaoSession().getSubnumberDao();
        // Clear before addAll; otherwise each resume would append a second copy of every row.
        mSubnumbers.clear();
        mSubnumbers.addAll(dao.queryBuilder().orderDesc(SubnumberDao.Properties.CreateTime).list());
        // Notify only after the refill, so the list never draws a count that disagrees with the
        // data.
        mAdapter.notifyDataSetChanged();
    }

    private class SubnumberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSubnumbers.size();
        }

        @Override
        public Object getItem(int position) {
            return mSubnumbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is only the row position, not a database key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SubnumberActivity.this)
                        .inflate(R.layout.subnumber_list_item, parent, false);
            }
            Subnumber subnumber = mSubnumbers.get(position);
            ImageView photo = (ImageView) convertView.findViewById(R.id.iv_icon);
            // Reset to the default icon first because rows are recycled. Without this, a row whose
            // photo is null or empty would keep the previous row's picture.
            photo.setImageResource(R.drawable.main_subnumber_ico);
            if (subnumber.getPhoto() != null && subnumber.getPhoto().length() > 0) {
                ImageLoader.getInstance().displayImage(subnumber.getPhoto(), photo);
            }
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(subnumber.getSubTypeName());
            // the pushed articles, kept as the account's message holds them: the row shows the first one's title
            Message pushed = new Message();
            // Built as a type 25 message so the row summary is formed the same way the message
            // list forms it.
            pushed.setType(25);
            pushed.setContent(subnumber.getSubTitle());
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(MessageFragment.summaryOf(pushed));
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                    WorkDateUtil.formatDate(subnumber.getCreateTime(), WorkDateUtil.format4));
            return convertView;
        }
    }
}
