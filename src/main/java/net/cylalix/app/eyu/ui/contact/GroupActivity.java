/*
 * Shows the user's groups and discussion groups in a list with pinned section headers, built from
 * Group rows stored in the local database. On creation the activity registers with EventBus and
 * runs GroupTask, which queries the database off the main thread and hands the rows to setupUI.
 * setupUI turns each Group into a Contact row and puts a header row before each non-empty section.
 * When the query finds nothing, a MsgGroupTask is posted, logged as the start of fetching the
 * group list. Matching group broadcasts from EventBus rerun the query, and tapping a group opens
 * ChatActivity.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.adapter.GroupHeaderAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HanziConver;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class GroupActivity extends BaseActivity {

	private PinnedSectionListView sectionlistview;
	private GroupHeaderAdapter contactAdapter; 
    /**
     * Header rows and group rows in display order, the list handed to the adapter; it is cleared
     * on each rebuild and on destroy.
     */
    private List<Contact> newContact = new ArrayList<Contact>();
    
    private ImageButton leftBtn;
	private TextView title;
	private EmptyView empty_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_contact_view);
		
		// Needed for onEventMainThread to receive events; it is paired with the unregister in
		// onDestroy so the bus stops delivering to a finished activity.
		EventBus.getDefault().register(this);
		
		initUI();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		
		newContact.clear();
		super.onDestroy();
	}
	
	/**
	 * Handles Bundle events on the main thread; only the group broadcast with action 1, 3, 4, 6,
	 * 8, 9 or 10 reloads, and any other bundle is ignored. The call passes no argument, which
	 * matches execute(8L) because doInBackground never reads params.
	 */
	public void onEventMainThread(Bundle bundle) {
		if(bundle != null) {
			String broadcast = bundle.getString("broadcast");
			if(!TextUtils.isEmpty(broadcast) && broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
				int action = bundle.getInt("action");
				switch (action) {
				case 1:
				case 3:
				case 4:
				case 6:
				case 8:
				case 9:
				case 10:
					new GroupTask().execute();
					break;
				}
			}
		}
	}
	
	private void initUI() {
		// The dialog is dismissed in setupUI, which runs when the task returns a non-null list.
		showDialog();
		findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("群组");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		sectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
		sectionlistview.setShadowVisible(false);
		sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows carry only a name and zimu, so their empty personId fails the check
				// below and taps on headers do nothing; the user's own id is skipped too.
				Contact contactItem = (Contact) parent.getAdapter().getItem(position);

				String personId = contactItem.getPersonId();
				if (!TextUtils.isEmpty(personId) 
						&& !personId.equals(EyuPreference.I().getPersonId())) {
					Intent intent = new Intent(GroupActivity.this,
							ChatActivity.class);
					intent.putExtra("chatId", personId);
					String realName = contactItem.getName();
					intent.putExtra("chatName", realName);
					intent.putExtra("chatUserType", "");
					boolean isOpen = contactItem.getIsOpen();
					intent.putExtra("isOpen", isOpen);
					intent.putExtra("isGroup", 1);
					startActivity(intent);
				}
			}
		});
		
		empty_view = (EmptyView) findViewById(R.id.empty_view);
		empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Retrying from the empty view reruns the same local query.
				new GroupTask().execute(8L);
			}
		});
		new GroupTask().execute(8L);
	}

	private void setupUI(List<Group> groups) {
		dismissdialog();
		List<Integer> sectionPos = new ArrayList<Integer>();
		List<Contact> gList = new ArrayList<Contact>();
		List<Contact> dList = new ArrayList<Contact>();
		
		HanziConver inst = HanziConver.getInst(EyuApplication.I);
		for(Group g : groups){
			Contact item = new Contact();
			String name = g.getGroupName();
			String personId = g.getGroupId();
			int isGroup = 1;
			boolean isOpen = g.getIsOpen();
			// The section is chosen only by isOpen, and the pinyin below is taken from the section
			// name rather than the group name, so every row in a section gets the same pinYin and
			// zimu.
			String sectionName = "我的群";
			if(!isOpen){
				sectionName = "我的常用讨论组";
			}
			// Uses the first element of the conversion result, upper-cased; zimu is its first
			// character, or stays empty when the pinyin is empty.
			String pinYin = inst.getPinYinFromFile(sectionName)[0].toUpperCase(Locale.getDefault());
			String zimu = pinYin;
			if (pinYin.length() > 0) {
				zimu = pinYin.substring(0, 1);
			}
			String photo = g.getPhoto();
			String state = g.getState();

			item.setName(name);
			item.setPinYin(pinYin);
			item.setZimu(zimu);
			item.setPersonId(personId);
			item.setIsGroup(isGroup);
			item.setIsOpen(isOpen);
			item.setPhoto(photo);
			item.setState(state);
			if(isOpen){
				gList.add(item);
			}else {
				dList.add(item);
			}
		}
		
		sectionPos.clear();
		newContact.clear();
		
		// With 3 open groups and 2 discussion groups, the list becomes header at 0, groups at 1 to
		// 3, header at 4 and groups at 5 to 6, and sectionPos holds [0, 4]. Those are the header
		// positions the adapter pins.
		if (gList.size() > 0) {
			Contact contact = new Contact();
			contact.setZimu("g");
			contact.setName("我的群");
			newContact.add(contact);
			sectionPos.add(newContact.indexOf(contact));
			newContact.addAll(gList);
		}
		
		if (dList.size() > 0) {
			Contact contact = new Contact();
			contact.setZimu("d");
			contact.setName("我的常用讨论组");
			newContact.add(contact);
			sectionPos.add(newContact.indexOf(contact));
			newContact.addAll(dList);
		}
		
		if(this != null) {
			// A new adapter is built on every rebuild rather than updating the old one.
			contactAdapter = new GroupHeaderAdapter(this, newContact, sectionPos);
			sectionlistview.setAdapter(contactAdapter);
		}
	}
	
	private class GroupTask extends AsyncTask<Long, Integer, List<Group>> {
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected List<Group> doInBackground(Long... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			GroupDao groupsDao = daoSession.getGroupDao();
			QueryBuilder<Group> gQb = groupsDao.queryBuilder();
			// Keeps open groups plus any group whose Often equals 1. Sorting descending on IsOpen
			// puts open groups first, matching the section order built in setupUI.
			gQb.where(gQb.or(GroupDao.Properties.IsOpen.eq(true), GroupDao.Properties.Often.eq(1)));
			gQb.orderDesc(GroupDao.Properties.IsOpen);
			return gQb.list();
		}
		
		@Override
		protected void onPostExecute(List<Group> result) {
			// The empty view's loading animation is stopped only while it is showing.
			if(empty_view != null && empty_view.getVisibility() == View.VISIBLE) {
				empty_view.stopAnimation();
			}
			if(result != null && result.size() > 0) {
				setupUI(result);
				empty_view.setVisibility(View.GONE);
			}else {
				// An empty result still goes through setupUI, which clears the old rows and
				// dismisses the dialog. The empty view is left visible.
				if(result != null) {
					setupUI(result);
				}
				Log.e("开始获取群组列表");
				MsgGroupTask msgGroupTask = new MsgGroupTask(GroupActivity.this, 1);
				msgGroupTask.postMsg();
			}
		}
	}
}
