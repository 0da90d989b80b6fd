/*
 * Lets the user pick whole groups of members and returns the picks to the calling activity.
 * onCreate reads an optional classId extra, then initData loads the group list from the
 * application's object cache or, when that is empty and a user is cached, posts login credentials
 * to fetch it. steupList preselects groups named in classId, drops members whose usertype is "1",
 * and hands the groups to the adapter, whose checkboxes flag a group and all its members. The done
 * button gathers flagged members into the result. mCacheList and the adapter hold the same
 * Organize objects, so flags set in the list are what the done button reads.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseMemberActivity extends BaseActivity {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ExpandableListView listview;
	private OrganizationExpandAdapter adapter;
	private ImageButton leftBtn;
	private TextView title;
	private DisplayImageOptions options;
	private Button rightBtn2;
	private String classId;
	private User user;
	/**
	 * Groups as loaded; stays null until the cache read or the request succeeds, and steupList
	 * later replaces each group's member list in place.
	 */
	private List<Organize> mCacheList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_choose_member);
		// May be null or empty, in which case steupList preselects nothing.
		classId = getIntent().getStringExtra("classId");
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisc(true);
		builder.considerExifParams(true);
		options = builder.build();

		// initView must run first because steupList sets the adapter on listview, and with a
		// cached list steupList runs synchronously inside initData.
		initView();
		initData();
	}

	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("选择对象");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn2 = (Button) findViewById(R.id.rightBtn2);
		rightBtn2.setVisibility(View.VISIBLE);
		rightBtn2.setText("完成");
		rightBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any list has loaded the click is ignored and the activity stays open.
				if (mCacheList != null) {
					// Keyed by the group's index in mCacheList so buildMember can find the same
					// group again.
					Map<Integer, List<OrganizeMember>> map = new HashMap<Integer, List<OrganizeMember>>();
					ArrayList<OrganizeMember> mlist = new ArrayList<OrganizeMember>();
					for (int i = 0; i < mCacheList.size(); i++) {
						Organize bean = mCacheList.get(i);
						// A member is returned only when both its group and the member itself are
						// flagged. Member flags are set with their group's (its checkbox or the
						// classId preselection), so in practice whole groups are returned.
						if (bean.isChoose()) {
							for (int j = 0; j < bean.getList().size(); j++) {
								OrganizeMember member = bean.getList().get(j);
								if (member.isChoose()) {
									mlist.add(member);
									// Get or create the member list for group i before adding to
									// it.
									List<OrganizeMember> child = map.get(i);
									if(child == null){
										child = new ArrayList<OrganizeMember>();
									}
									child.add(member);
									map.put(i, child);
								}
							}

						}
					}
					// Example: groups 0 and 2 chosen with 3 and 2 members give a flat "list" of 5
					// members and a "map" of 2 groups; with nothing chosen the result is RESULT_OK
					// with no extras, so callers must treat missing extras as an empty pick.
					if (mlist.size() > 0) {
						Intent data = new Intent();
						data.putExtra("list", mlist);
						data.putExtra("map", buildMember(map));
						setResult(Activity.RESULT_OK, data);
					} else {
						setResult(Activity.RESULT_OK);
					}

					finish();
				}
			}
		});
		listview = (ExpandableListView) findViewById(R.id.expandlist);
		listview.setGroupIndicator(null);
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Consume group clicks so groups never expand
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * Turns the index map into groups whose member list holds only the chosen members, by calling
	 * setList on the cached Organize objects themselves. Output order follows the HashMap's
	 * iteration, which is not specified to match group order.
	 */
	private ArrayList<Organize> buildMember(Map<Integer, List<OrganizeMember>> map){
		
		ArrayList<Organize> list = new ArrayList<Organize>();
		
		Set<Entry<Integer, List<OrganizeMember>>> entrySet = map.entrySet();
		for (Entry<Integer, List<OrganizeMember>> entry : entrySet) {
			int organizePos = entry.getKey();			
			List<OrganizeMember> organizeMembers = entry.getValue();
			Organize organize = mCacheList.get(organizePos);
			organize.setList(organizeMembers);
			list.add(organize);
		}
		
		return list;
	}
	
	private void initData() {
		// The cached object is cast unchecked; anything other than an ArrayList of Organize would
		// throw here.
		Object read = EyuApplication.I.readObject("eyu.organize");
		if (read != null) {
			ArrayList<Organize> cachelist = (ArrayList<Organize>) read;
			mCacheList = cachelist;
			steupList(cachelist);
		} else {
			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
			if (user != null) {
				List<Organize> cacheOrganizes = (List<Organize>) EyuApplication.I.readObject("eyu.organize");
				if (cacheOrganizes == null || cacheOrganizes.size() == 0) {
					FinalHttp http = new FinalHttp();
					http.configTimeout(60 * 1000);
					AjaxParams params = new AjaxParams();

					// A stored password means an account login; otherwise the third-party login
					// type and uid saved in preferences are sent instead.
					String pwd = EyuPreference.I().getPwd();
					if (!TextUtils.isEmpty(pwd)) {
						params.put("username", EyuPreference.I().getAccount());
						params.put("password", EyuPreference.I().getPwd());
					} else {
						String opertype = EyuPreference.I().getString("third_login_type", "");
						String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
						params.put("opertype", opertype);
						params.put("thirdaccount", thirdaccount);
					}
					// The platform code is stored per account under the account name plus
					// "_loginPlatformCode", and is sent as empty when absent.
					params.put("loginPlatformCode",
							EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));

					http.post(HttpActions.GETORGANIZE, params, new AjaxCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String t) {
							// An empty body leaves mCacheList null, and failures are ignored, so
							// the list stays blank and the done button does nothing.
							if (!TextUtils.isEmpty(t)) {
								mCacheList = Organize.parseJSON(t);
								steupList(mCacheList);
							}
						}

						@Override
						public void onFailure(Throwable throwable, int errorNo, String strMsg) {
						}
					});
				}
			}
		}
	}

	/**
	 * Builds the displayed list from the same Organize objects it receives, so the preselection
	 * and member filtering below also change mCacheList.
	 */
	private void steupList(List<Organize> list) {
		List<Organize> organizes = new ArrayList<Organize>();
		for (int i = 0; i < list.size(); i++) {

			Organize organize = list.get(i);
			
			if(!TextUtils.isEmpty(classId)){
				// Matching is a substring test: classId "12,15" also preselects a group with id
				// "1" or "5".
				if (classId.contains(organize.getOrganizeId())) {
					organize.setChoose(true);
					// Members are flagged before filtering, so members with usertype "1" are
					// flagged too but are removed just below.
					for (int k = 0; k < organize.getList().size(); k++) {
						organize.getList().get(k).setChoose(true);
					}
				}
			}

			List<OrganizeMember> organizeMembers = organize.getList();
			
			List<OrganizeMember> tempOrganizeMembers = new ArrayList<OrganizeMember>();
			
			for(int j=0;j<organizeMembers.size();j++){
				
				OrganizeMember organizeMember = organizeMembers.get(j);
				
				// Members with usertype "1" are left out, so they appear neither in the shown
				// count nor in the result.
				if(!"1".equals(organizeMember.getUsertype())){
					
					tempOrganizeMembers.add(organizeMember);
					
				}
			}
			organize.setList(tempOrganizeMembers);
			
			organizes.add(organize);
		}
		adapter = new OrganizationExpandAdapter(ChooseMemberActivity.this, organizes);
		listview.setAdapter(adapter);
	}

	/**
	 * Builds members from a JSON array, reading each object's fields and its "logourl" array;
	 * entries whose "account" is missing or empty are skipped, and a null or empty array yields an
	 * empty list.
	 */
	private List<OrganizeMember> getStudentList(JSONArray users) {
		List<OrganizeMember> organizeMembers = new ArrayList<OrganizeMember>();
		if (users != null && users.length() > 0) {
			for (int i = 0; i < users.length(); i++) {
				JSONObject userObj = users.optJSONObject(i);
				OrganizeMember user = new OrganizeMember();
				user.setPersonid(userObj.optString("personid"));
				user.setName(userObj.optString("name"));
				user.setSubjectName(userObj.optString("subjectName"));
				user.setUsertype(userObj.optString("usertype"));
				user.setHeadimglist(getLogoList(userObj.optJSONArray("logourl")));
				String account = userObj.optString("account");
				if (!TextUtils.isEmpty(account)) {
					user.setAccount(account);
					organizeMembers.add(user);
				}
			}
		}
		return organizeMembers;
	}

	/**
	 * Collects each object's "logourl" value in array order; optString gives an empty string when
	 * the field is missing.
	 */
	private List<String> getLogoList(JSONArray logos) {
		List<String> headimglist = new ArrayList<String>();
		if (logos != null && logos.length() > 0) {
			for (int i = 0; i < logos.length(); i++) {
				JSONObject logoObj = logos.optJSONObject(i);
				String url = logoObj.optString("logourl");
				headimglist.add(url);
			}
		}
		return headimglist;
	}

	class OrganizationExpandAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private List<Organize> grouplist;

		public OrganizationExpandAdapter(Context context, List<Organize> grouplist) {
			inflater = LayoutInflater.from(context);
			this.grouplist = grouplist;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return grouplist.get(groupPosition).getList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions; hasStableIds below reports them as stable.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Members are not listed individually; an empty view stands in for each child
			return new View(ChooseMemberActivity.this.getBaseContext());
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Counts the members left after filtering, even though rows never expand to show them.
			return grouplist.get(groupPosition).getList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return grouplist.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return grouplist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final Organize bean = (Organize) getGroup(groupPosition);
			// A fresh row is inflated on every call and convertView is not reused.
			convertView = inflater.inflate(R.layout.app_choose_memember_groupitem, null);
			TextView name = (TextView) convertView.findViewById(R.id.groupname);
			TextView num = (TextView) convertView.findViewById(R.id.num);
			ImageView icon = (ImageView) convertView.findViewById(R.id.expand_icon);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			// The state is restored before the listener is attached, so setting it does not fire
			// the listener.
			cb.setChecked(bean.isChoose());
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					List<OrganizeMember> memlist = bean.getList();
					boolean flag = false;
					if (isChecked) {
						flag = true;
					}
					for (int i = 0; i < memlist.size(); i++) {
						memlist.get(i).setChoose(flag);
					}
					bean.setChoose(flag);
					
					notifyDataSetChanged();
				}
			});
			// Group clicks are consumed in initView, so rows normally show the collapsed icon.
			if (isExpanded) {
				icon.setImageResource(R.drawable.expand_down);
			} else {
				icon.setImageResource(R.drawable.expand_right);
			}
			name.setText(bean.getOrganizeName());
			// Shows the member count in brackets, for example "(12)".
			num.setText("(" + bean.getList().size() + ")");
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
