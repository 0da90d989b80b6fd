/*
 * Shows, read-only, the members of the groups passed in the Intent extra "organize" as an
 * expandable list, with one group row per Organize and one child row per member. If the extra is
 * missing, the screen shows a toast and closes before any view is set up. steupList first removes
 * each member whose usertype is "1", replacing every group's list in place, and then hands the
 * groups to OrganizationExpandAdapter. The adapter reads those filtered lists on every row and
 * count call.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class ShowMemberActivity extends BaseActivity {

	/**
	 * The deserialized groups from the Intent; steupList replaces their member lists, so after
	 * setup they hold only the filtered members.
	 */
	private List<Organize> mCacheList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private ExpandableListView listview;
	private OrganizationExpandAdapter adapter;

	private ImageButton leftBtn;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_show_member);
		// The extra must be a serialized ArrayList of Organize; anything else fails this cast.
		mCacheList = (ArrayList<Organize>) getIntent().getSerializableExtra("organize");
		if (mCacheList == null) {
			Toast.makeText(getBaseContext(), "没有发送班级！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisc(true);
		builder.considerExifParams(true);
		options = builder.build();
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("发送对象");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ExpandableListView) findViewById(R.id.expandlist);
		// Removes the default indicator; getGroupView draws its own expand_icon instead.
		listview.setGroupIndicator(null);
		steupList(mCacheList);
	}

	/**
	 * Builds a new list of the same groups, each holding only members whose usertype is not "1". A
	 * group with members of types "1", "2", "1" keeps one member. A group whose member list is
	 * null would throw here.
	 */
	private void steupList(List<Organize> mList) {

		List<Organize> list = new ArrayList<Organize>();
		for (int i = 0; i < mList.size(); i++) {
			Organize organize = mList.get(i);
			List<OrganizeMember> os = organize.getList();
			List<OrganizeMember> oss = new ArrayList<OrganizeMember>();
			for (int j = 0; j < os.size(); j++) {
				OrganizeMember om = os.get(j);
				if (!"1".equals(om.getUsertype()))
					oss.add(om);
			}
			// Overwrites the group's list in place, so the group and the adapter share the
			// filtered list.
			organize.setList(oss);
			list.add(organize);
		}
		adapter = new OrganizationExpandAdapter(this, list);
		listview.setAdapter(adapter);

	}

	/**
	 * Adapter over the filtered groups. Group and child ids are their positions, and child rows
	 * come from each Organize's member list.
	 */
	class OrganizationExpandAdapter extends BaseExpandableListAdapter {

		private List<Organize> grouplist;
		private LayoutInflater inflater;

		public OrganizationExpandAdapter(Context context, List<Organize> list) {

			inflater = LayoutInflater.from(context);
			this.grouplist = list;
		}

		@Override
		public Object getChild(int gpPosition, int chPosition) {
			return this.grouplist.get(gpPosition).getList().get(chPosition);
		}

		@Override
		public long getChildId(int gpPosition, int chPosition) {
			return chPosition;
		}

		@Override
		public View getChildView(int gpPosition, int chPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			final OrganizeMember bean = (OrganizeMember) getChild(gpPosition, chPosition);

			// A new row is inflated on each call, and the checkbox is hidden because members can't
			// be chosen here.
			convertView = inflater.inflate(R.layout.app_choose_memember_childitem, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView desc = (TextView) convertView.findViewById(R.id.desc);
			RoundedImageView headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);

			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			cb.setVisibility(View.GONE);

			// The avatar URL is the query prefix followed directly by the member's personid.
			imageLoader.displayImage(HttpActions.QUERYHEADBYID + bean.getPersonid(), headimg, EyuApplication.defaultOptions());
			desc.setVisibility(View.VISIBLE);
			desc.setText(bean.getSubjectName());
			name.setText(bean.getName());

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this.grouplist.get(groupPosition).getList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this.grouplist.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this.grouplist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			Organize bean = (Organize) getGroup(groupPosition);
			convertView = inflater.inflate(R.layout.app_choose_memember_groupitem, null);
			TextView name = (TextView) convertView.findViewById(R.id.groupname);
			TextView num = (TextView) convertView.findViewById(R.id.num);

			ImageView iv = (ImageView) convertView.findViewById(R.id.expand_icon);
			iv.setVisibility(View.VISIBLE);

			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			cb.setVisibility(View.GONE);

			// The arrow points down for an open group and right for a closed one, matching the
			// default indicator turned off in onCreate.
			if (isExpanded) {
				iv.setImageResource(R.drawable.expand_down);
			} else {
				iv.setImageResource(R.drawable.expand_right);
			}

			name.setText(bean.getOrganizeName());
			// The count shows the filtered size, so a group left with 3 members gets "(3)". The
			// view is then hidden, so the count isn't shown.
			num.setText("(" + bean.getList().size() + ")");
			num.setVisibility(View.INVISIBLE);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

	}
}
