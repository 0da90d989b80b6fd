/*
 * Shows who has confirmed a homework notice, as an expandable list grouped by class. onCreate
 * reads a notice id and a serialized AppNoticeDetail from the launching intent, wires the back
 * button, and binds NewExpandAdapter to the notice's groups when the notice carries data. Each
 * group row shows a class name and a confirmed/sent count, and each child row shows an avatar, a
 * name and a grey or green status label. MyExpandAdapter draws the same two row layouts from
 * VerifyParentDetail records and counts confirmations per class itself.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppNoticeData;
import net.cylalix.app.eyu.entity.AppNoticeDetail;
import net.cylalix.app.eyu.entity.AppNoticeObjects;
import net.cylalix.app.eyu.entity.AppNoticeObjectsList;
import net.cylalix.app.eyu.entity.ParentInfo;
import net.cylalix.app.eyu.entity.VerifyParentDetail;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ParentStateManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.DiandiImageView;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class AppHomeworkParentActivity extends BaseActivity{
	private ImageButton leftBtn;
	private TextView title;
	private ExpandableListView listview;
	/**
	 * Notice key taken from the "workmessageid" intent extra; onCreate only stores it.
	 */
	private String workmessageid;
	/**
	 * Set once in onCreate and read again by NewExpandAdapter.getGroupView, so every group row
	 * takes its count from this one object.
	 */
	private AppNoticeDetail appNoticeDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_homework_parent_state);
		
		workmessageid = getIntent().getStringExtra("workmessageid");
		appNoticeDetail = (AppNoticeDetail) getIntent().getSerializableExtra("appNoticeDetail");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("家长确认");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		listview = (ExpandableListView) findViewById(R.id.expandlist);
		// Group rows draw their own expand_icon, so the list's built-in indicator is removed to
		// avoid showing two arrows.
		listview.setGroupIndicator(null);
		AppNoticeData appNoticeData = appNoticeDetail.getData();
		// When the notice has no data, no adapter is set and the list stays empty.
		if(appNoticeData != null){
			List<AppNoticeObjectsList> appNoticeObjectsLists = appNoticeData.getObjects();
			listview.setAdapter(new NewExpandAdapter(getBaseContext(), appNoticeObjectsLists));
		}
	}
	
	private void loadData() {
		ParentStateManager manager = new ParentStateManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<VerifyParentDetail>>()
		{
			
			@Override
			public void OnStart()
			{
				showDialog();
			}
			
			@Override
			public void OnError(String str)
			{
				if(!TextUtils.isEmpty(str)){
					dismissdialog();
					Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void OnEnd(List<VerifyParentDetail> t)
			{
				dismissdialog();
				if(t != null){
					listview.setAdapter(new MyExpandAdapter(getBaseContext(),t));
				}else{
					finish();
					Toast.makeText(getBaseContext(), "暂无该数据记录", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		manager.loadData(workmessageid);
	}
	
	/**
	 * Adapts the notice's groups: each AppNoticeObjectsList is a group and the entries of its
	 * getObject() list are its children. Group and child ids are their positions, which is what
	 * hasStableIds reports.
	 */
	class NewExpandAdapter extends BaseExpandableListAdapter{
		private LayoutInflater inflater;
		private List<AppNoticeObjectsList> appNoticeObjectsLists;
		
		
		public NewExpandAdapter(Context context,
				List<AppNoticeObjectsList> appNoticeObjectsLists)
		{
			inflater = LayoutInflater.from(context);
			this.appNoticeObjectsLists = appNoticeObjectsLists;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Positions come from the ExpandableListView and stay within the counts returned by
			// getGroupCount and getChildrenCount.
			return appNoticeObjectsLists.get(groupPosition).getObject().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
			AppNoticeObjects appNoticeObjects = (AppNoticeObjects) getChild(groupPosition, childPosition);
			// A fresh row is inflated from the layout on every call and convertView is not reused,
			// so each row starts from the layout's default state.
			View view = inflater.inflate(R.layout.app_choose_memember_childitem, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView desc =(TextView) view.findViewById(R.id.desc);
			RoundedImageView headimg = (RoundedImageView) view.findViewById(R.id.headimg);
			CheckBox cb =(CheckBox) view.findViewById(R.id.cb);
			// Both adapters use the same child layout, which includes a checkbox; it is hidden
			// here so the row only displays information.
			cb.setVisibility(View.GONE);
			// The avatar address is HttpActions.QUERYHEADBYID with the recipient id appended, and
			// it is loaded through the app's default display options.
			ImageLoader.getInstance().displayImage(
					HttpActions.QUERYHEADBYID+appNoticeObjects.getId(), headimg,
					EyuApplication.defaultOptions());
			desc.setVisibility(View.VISIBLE);
			desc.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			int state = appNoticeObjects.getIscomplete();
			// An integer state of 0 shows the grey "unconfirmed" label and 1 shows the green
			// "confirmed" label. Any other value keeps the text and colour from the layout.
			if(0 == state){
				desc.setText("未确认");
				desc.setTextColor(getResources().getColor(R.color.gray_deep));
			}else if(1 == state){
	    		desc.setTextColor(getResources().getColor(R.color.green_d));
				desc.setText("已确认");
	    	}
			name.setText(appNoticeObjects.getName());
			return view;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return appNoticeObjectsLists.get(groupPosition).getObject().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return appNoticeObjectsLists.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return appNoticeObjectsLists.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			AppNoticeObjectsList appNoticeObjectsList = (AppNoticeObjectsList) getGroup(groupPosition);
			// As with child rows, every group row is inflated new, so the icon and count are
			// always set from the current arguments.
			View convertView = inflater.inflate(R.layout.app_choose_memember_groupitem, null);
			TextView name = (TextView) convertView.findViewById(R.id.groupname);
			TextView num = (TextView) convertView.findViewById(R.id.num);
			ImageView icon = (ImageView) convertView.findViewById(R.id.expand_icon);
			icon.setVisibility(View.VISIBLE);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			cb.setVisibility(View.GONE);
			// The arrow follows the expansion state passed in by the list: down when the group is
			// open, right when it is closed.
			if (isExpanded) {
				icon.setImageResource(R.drawable.expand_down);

			} else {
				icon.setImageResource(R.drawable.expand_right);

			}

			name.setText(appNoticeObjectsList.getClassname());
			AppNoticeData appNoticeData = appNoticeDetail.getData();
			if(appNoticeData != null){
				
				// The count comes from the whole notice and not from this group, so every class
				// row shows the same text. For example, confirmnum 3 and sendnum 10 show "3/10" on
				// each group.
				num.setText(appNoticeData.getConfirmnum()+"/"+appNoticeData.getSendnum());
			}
			return convertView;

		}
		
		private String getNum(VerifyParentDetail bean) {
			List<ParentInfo> parentInfos = bean.getParentInfo();
			int verify = 0;
			for (int i = 0; i < parentInfos.size(); i++) {
				if("1".equals(parentInfos.get(i).getParentState())){
					verify ++;
				}
			}
			return verify+"/"+parentInfos.size();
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
	
	/**
	 * Adapts a list of VerifyParentDetail: each one is a class group, and its getParentInfo()
	 * entries are the child rows. It uses the same layouts as NewExpandAdapter but reads string
	 * states and computes counts per group.
	 */
	class MyExpandAdapter extends BaseExpandableListAdapter{
		private LayoutInflater inflater;
		private List<VerifyParentDetail> verifyParentDetails;
		
		
		public MyExpandAdapter(Context context,
				List<VerifyParentDetail> detailList)
		{
			inflater = LayoutInflater.from(context);
			verifyParentDetails = detailList;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return verifyParentDetails.get(groupPosition).getParentInfo().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
			ParentInfo parentInfo = (ParentInfo) getChild(groupPosition, childPosition);
			View view = inflater.inflate(R.layout.app_choose_memember_childitem, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView desc =(TextView) view.findViewById(R.id.desc);
			DiandiImageView headimg = (DiandiImageView) view.findViewById(R.id.headimg);
			CheckBox cb =(CheckBox) view.findViewById(R.id.cb);
			cb.setVisibility(View.GONE);
			// The parent id is passed to DiandiImageView, which loads the avatar itself instead of
			// going through ImageLoader here.
			headimg.displayImage(parentInfo.getParentId());
			desc.setVisibility(View.VISIBLE);
			desc.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			String state = parentInfo.getParentState();
			// Here the state is a string, so "0" and "1" are compared with equals. A null or other
			// value leaves the layout's default label.
			if("0".equals(state)){
				desc.setText("未确认");
				desc.setTextColor(getResources().getColor(R.color.gray_deep));
			}else if("1".equals(state)){
	    		desc.setTextColor(getResources().getColor(R.color.green_d));
				desc.setText("已确认");
	    	}
			name.setText(parentInfo.getParentName());
			return view;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return verifyParentDetails.get(groupPosition).getParentInfo().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return verifyParentDetails.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return verifyParentDetails.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			VerifyParentDetail bean = (VerifyParentDetail) getGroup(groupPosition);
			View convertView = inflater.inflate(R.layout.app_choose_memember_groupitem, null);
			TextView name = (TextView) convertView.findViewById(R.id.groupname);
			TextView num = (TextView) convertView.findViewById(R.id.num);
			ImageView icon = (ImageView) convertView.findViewById(R.id.expand_icon);
			icon.setVisibility(View.VISIBLE);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			cb.setVisibility(View.GONE);
			if (isExpanded) {
				icon.setImageResource(R.drawable.expand_down);

			} else {
				icon.setImageResource(R.drawable.expand_right);

			}

			name.setText(bean.getClassName());
			// Unlike NewExpandAdapter, this count is built from this group's own parents.
			num.setText(getNum(bean));
			return convertView;

		}

		/**
		 * Counts the parents whose state is the string "1" and returns confirmed/total. For
		 * example, states "1", "0", "1" give "2/3", and an empty list gives "0/0".
		 */
		private String getNum(VerifyParentDetail bean) {
			List<ParentInfo> parentInfos = bean.getParentInfo();
			int verify = 0;
			for (int i = 0; i < parentInfos.size(); i++) {
				if("1".equals(parentInfos.get(i).getParentState())){
					verify ++;
				}
			}
			return verify+"/"+parentInfos.size();
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain group and child positions, as returned by getGroupId and getChildId.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report themselves selectable, but neither adapter attaches a click handler.
			return true;
		}
		
	}
	
}
