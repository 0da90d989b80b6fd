/*
 * Shows the settings screen for one chat, either a one-to-one chat or a group (isGroup 1), with a
 * member grid, rename, favourite and notification toggles, history and an exit action. Launch
 * extras fill the chat fields, initUI reads the local Group row, and MemberTask builds the member
 * list off the main thread before setupUI fills the grid. Taps either open other screens or send
 * MsgGroupTask requests. Their results come back as EventBus Bundles in onEventMainThread, which
 * updates the shared fields and views. The grid list always ends with placeholder entries whose
 * personId is "+" (add) and, for the group creator, "-" (remove).
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.ui.contact.ChooseContactActivity;
import net.cylalix.app.eyu.ui.contact.DelContactActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.widget.PriGridView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

/**
 * 聊天详情
 */
public class ChatDetailActivity extends SwipeBackActivity implements
		OnClickListener {
	private TextView title;
	private ImageButton leftBtn;

	/**
	 * Passed on unchanged to ChatActivity, ChangeNameActivity and ChatHistoryActivity.
	 */
	private boolean isOpen = false;
	/**
	 * 0 for a one-to-one chat, 1 for a group. It switches to 1 once members come back from the
	 * choose or delete screens.
	 */
	private int isGroup = 0;

	private LinearLayout gridlayout;
	private PriGridView gridview;
	private GridAdapter adapter;
	/**
	 * Backing list owned by the adapter; every refresh clears and refills this same instance, then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	private TextView chatNumber;

	private LinearLayout name_ll;
	private TextView name;
	private LinearLayout often_ll;
	private CheckBox oftenBox;
	private CheckBox messageNotifyBox;
	private TextView look_chat_message;
	private Button exitBtn;

	private String chatId;
	private String chatName;
	private String chatUserType;
	/**
	 * Last state value reported by a group event with action 8.
	 */
	private String currentState;
	/**
	 * Written by MemberTask for groups and read by isCreater and setChatNum; stays null for
	 * one-to-one chats, so those count as not created by the current user.
	 */
	private String createrId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_detail);

		// Registration must stay paired with the unregister in onDestroy, or the bus keeps a
		// reference to this finished activity.
		EventBus.getDefault().register(this);
		initUI();
	}

	private void initUI() {

		chatId = getIntent().getStringExtra("chatId");
		chatName = getIntent().getStringExtra("chatName");
		chatUserType = getIntent().getStringExtra("chatUserType");
		isOpen = getIntent().getBooleanExtra("isOpen", false);
		isGroup = getIntent().getIntExtra("isGroup", 0);

		title = (TextView) findViewById(R.id.title);
		title.setText("聊天详情");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		gridview = (PriGridView) findViewById(R.id.gridview);
		adapter = new GridAdapter(this, contacts);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(gridItemListener);
		gridlayout = (LinearLayout) findViewById(R.id.gridlayout);
		chatNumber = (TextView) findViewById(R.id.chatmember_number);
		findViewById(R.id.chatmember_ll).setOnClickListener(this);

		name_ll = (LinearLayout) findViewById(R.id.name_ll);
		name = (TextView) findViewById(R.id.name);
		name_ll.setOnClickListener(this);
		often_ll = (LinearLayout) findViewById(R.id.often_ll);
		oftenBox = (CheckBox) findViewById(R.id.oftenBox);
		oftenBox.setOnClickListener(this);
		messageNotifyBox = (CheckBox) findViewById(R.id.messageNotifyBox);
		messageNotifyBox.setOnClickListener(this);
		look_chat_message = (TextView) findViewById(R.id.look_chat_message);
		look_chat_message.setOnClickListener(this);
		exitBtn = (Button) findViewById(R.id.exit);
		exitBtn.setOnClickListener(this);

		// A local Group row for chatId means this is a known group: the member row is shown and
		// notifications count as on for any non-empty state other than "0".
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		GroupDao groupDao = daoSession.getGroupDao();
		QueryBuilder<Group> groupQb = groupDao.queryBuilder();
		groupQb.where(GroupDao.Properties.GroupId.eq(chatId));
		Group g = groupQb.unique();
		if (g != null) {
			findViewById(R.id.chatmember_ll).setVisibility(View.VISIBLE);
			String state = g.getState();
			if (TextUtils.isEmpty(state) == false && !state.equals("0")) {
				messageNotifyBox.setChecked(true);
			}
		}

		// Retry 1 lets the task ask the server for the group when it is missing locally.
		new MemberTask().execute(1);
	}

	/**
	 * Builds the grid entries in the background. often and retry are written in doInBackground and
	 * read by onPostExecute on the same task instance.
	 */
	private class MemberTask extends
			AsyncTask<Integer, Integer, List<Contact>> {
		int often = 0;
		int retry = 0;

		@Override
		protected List<Contact> doInBackground(Integer... params) {
			List<Contact> mList = new ArrayList<Contact>();
			if (params != null && params.length > 0) {
				// The retry value is what passing 0 from the action-11 event uses to stop a second
				// server request.
				retry = params[0];
			}
			// A one-to-one chat has exactly two entries: the peer taken from the launch extras and
			// the "+" item.
			if (isGroup == 0) {
				Contact chatItem = new Contact();
				chatItem.setPersonId(chatId);
				chatItem.setName(chatName);
				chatItem.setUserType(chatUserType);
				chatItem.setIsGroup(0);
				mList.add(chatItem);

				Contact addItem = new Contact();
				addItem.setPersonId("+");
				addItem.setName("+");
				mList.add(addItem);
			} else {
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				GroupDao groupDao = daoSession.getGroupDao();
				QueryBuilder<Group> gQb = groupDao.queryBuilder();
				gQb.where(GroupDao.Properties.GroupId.eq(chatId));

				Group group = gQb.unique();
				if (group != null) {
					often = group.getOften();
					String ms = group.getMembers();
					// The group's members string is split into person ids, and the users with
					// those ids are loaded ordered by local Id.
					List<String> inValues = StringFunction.stringToArray(ms);

					UserDao userDao = daoSession.getUserDao();
					QueryBuilder<User> uQb = userDao.queryBuilder();
					uQb.where(UserDao.Properties.PersonId.in(inValues));
					uQb.orderAsc(UserDao.Properties.Id);
					List<User> uList = uQb.list();
					createrId = group.getCreaterId();
					if (uList != null && uList.size() > 0) {
						mList.clear();
						for (User u : uList) {
							Contact contact = new Contact();

							String personId = u.getPersonId();
							String account = u.getAccount();
							String name = u.getName();
							String userType = u.getUserType();
							contact.setPersonId(personId);
							contact.setAccount(account);
							contact.setName(name);
							contact.setUserType(userType);
							// A member is flagged as creator when createrId matches either its
							// account or its personId.
							if (!TextUtils.isEmpty(createrId)) {
								if (createrId.equals(account)
										|| createrId.equals(personId)) {
									contact.setIsCreater(true);
								}
							}
							mList.add(contact);
						}
					}
					// "+" is always appended; "-" only when the current user created the group, so
					// the trailing placeholder count is 2 for the creator and 1 otherwise.
					mList.add(addContact());
					if (isCreater(createrId)) {// 创建者才有显示移除的按钮
						mList.add(delContact());
					}
				} else {
					// With no local group, the returned list is empty and setupUI hides the grid;
					// only the first run asks the server.
					if (retry == 1) {
						// 本地没有该群时向服务器请求群信息
						MsgGroupTask groupTask = new MsgGroupTask(
								ChatDetailActivity.this, 11);
						groupTask.setGroupId(chatId);
						groupTask.postMsg();
					}
				}
			}
			return mList;
		}

		@Override
		protected void onPostExecute(List<Contact> result) {
			setupUI(result, often);
		}
	}

	/**
	 * An empty list hides the grid but still updates the group-only rows and the member count
	 * below.
	 */
	private void setupUI(List<Contact> list, int often) {
		if (list != null && list.size() > 0) {
			gridlayout.setVisibility(View.VISIBLE);
			contacts.clear();
			contacts.addAll(list);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				notifyGridHeight();
			}
		} else {
			gridlayout.setVisibility(View.GONE);
		}

		if (isGroup == 1) {
			name.setText(chatName);
			name_ll.setVisibility(View.VISIBLE);
			exitBtn.setText("退出讨论组");
			exitBtn.setVisibility(View.VISIBLE);
			often_ll.setVisibility(View.VISIBLE);
			// often comes from the Group row; 1 means checked.
			oftenBox.setChecked(often == 1 ? true : false);
		} else {
			name_ll.setVisibility(View.GONE);
			exitBtn.setVisibility(View.GONE);
			often_ll.setVisibility(View.GONE);
		}
		setChatNum(list.size());
	}

	/**
	 * Subtracts the placeholder items from the grid size. Example: a creator of a 3-member group
	 * has 3 + "+" + "-" = 5 entries, shown as 3; a one-to-one chat has peer + "+" = 2, shown as 1.
	 */
	private void setChatNum(int size) {
		if (isCreater(createrId)) {// 创建者才有显示移除的按钮
			chatNumber.setText((size - 2) + "人");
		} else {
			chatNumber.setText((size - 1) + "人");
		}
	}

	/**
	 * True when the given id matches the logged-in user's account or personId; an empty or null id
	 * is never a creator.
	 */
	private boolean isCreater(String createrId) {
		String account = EyuPreference.I().getAccount();
		String personId = EyuPreference.I().getPersonId();
		boolean isCreater = false;
		if (!TextUtils.isEmpty(createrId)) {
			if (createrId.equals(account) || createrId.equals(personId)) {
				isCreater = true;
			}
		}
		return isCreater;
	}

	@Override
	protected void onResume() {
		super.onResume();
		notifyGridHeight();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		resetChat();
	}

	/**
	 * For a group with both id and name known, reopens ChatActivity with the possibly updated
	 * chatId and chatName before closing. Other cases just close.
	 */
	private void resetChat() {
		if (isGroup == 1) {
			if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(chatName)) {
				finish();
			} else {
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("chatId", chatId);
				intent.putExtra("chatName", chatName);
				intent.putExtra("isGroup", 1);
				intent.putExtra("isOpen", isOpen);
				startActivity(intent);
			}
		}
		finish();
	}

	private void notifyGridHeight() {
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Resource id 0 is passed because getView inflates its own layout.
	 */
	private class GridAdapter extends ArrayAdapter<Contact> {

		public GridAdapter(Context context, List<Contact> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Contact contact = getItem(position);

			ViewHolder holder;
			// Rows are recycled through a ViewHolder stored in the view tag, so every branch below
			// must reset what another branch set.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.chat_info_grid_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.itemImage);
				holder.text = (TextView) convertView
						.findViewById(R.id.itemName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String personId = contact.getPersonId();
			String name = contact.getName();
			// Placeholder cells cancel any pending avatar load on the recycled ImageView, so a
			// late download cannot paint over the add or remove icon, and they hide the label.
			if (personId.equals("+")) {
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				holder.image.setImageDrawable(null);
				holder.image
						.setBackgroundResource(R.drawable.chat_member_add_selector);
				holder.text.setVisibility(View.INVISIBLE);
			} else if (personId.equals("-")) {
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				holder.image.setImageDrawable(null);
				holder.image
						.setBackgroundResource(R.drawable.chat_member_less_selector);
				holder.text.setVisibility(View.INVISIBLE);
			} else {
				holder.text.setVisibility(View.VISIBLE);
				// The current user's own cell shows the real name from preferences rather than the
				// member's stored name.
				if (personId.equals(EyuPreference.I().getPersonId())) {
					// On devices whose brand is meizu, names are shortened by getNameWithMeiZu;
					// other brands show them in full.
					if (android.os.Build.BRAND.equalsIgnoreCase("meizu")) {
						holder.text
								.setText(getNameWithMeiZu(EyuPreference.I()
										.getRealName()));
					} else {
						holder.text.setText(EyuPreference.I().getRealName());
					}
				} else {
					if (android.os.Build.BRAND.equalsIgnoreCase("meizu")) {
						holder.text.setText(getNameWithMeiZu(name));
					} else {
						holder.text.setText(name);
					}
				}
				// The avatar URL is the head-by-id endpoint followed by the person id. Loading,
				// empty and failed loads all show the default avatar.
				ImageLoader.getInstance().displayImage(
						HttpActions.QUERYHEADBYID + personId, holder.image,
						displayOptions());
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView image;
			public TextView text;
		}

		/**
		 * Names longer than 4 characters keep the first 3 plus "...". For example "Alexander"
		 * becomes "Ale...", while a 4-character name is unchanged; empty or null gives "".
		 */
		public String getNameWithMeiZu(String name) {
			String meizuName = name;
			if (TextUtils.isEmpty(name)) {
				meizuName = "";
			} else {
				if (meizuName.length() > 4) {
					meizuName = meizuName.substring(0, 3);
					meizuName = meizuName + "...";
				}
			}
			return meizuName;
		}

		/**
		 * Builds new options on each call. RGB_565 uses 2 bytes per pixel instead of 4 for
		 * ARGB_8888, at the cost of transparency.
		 */
		public DisplayImageOptions displayOptions() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.resetViewBeforeLoading(true);
			builder.showImageOnLoading(R.drawable.ico_user_default);
			builder.showImageForEmptyUri(R.drawable.ico_user_default);
			builder.showImageOnFail(R.drawable.ico_user_default);
			// Memory and disk caching let scrolled-back cells reuse the avatar without downloading
			// it again.
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			return builder.build();
		}
	}

	private OnItemClickListener gridItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Contact contact = (Contact) parent.getAdapter().getItem(position);
			String personId = contact.getPersonId();
			Intent intent = null;
			// "+" and "-" open the choose and delete screens and return early; any other id opens
			// a profile screen.
			if (!TextUtils.isEmpty(personId)) {
				if (personId.equals("+")) {
					intent = new Intent(ChatDetailActivity.this,
							ChooseContactActivity.class);
					// The receiving screens get only real members, without the placeholder items.
					intent.putExtra("contacts", getContact(contacts));
					intent.putExtra("isBack", isGroup == 1);
					intent.putExtra("chatId", chatId);
					intent.putExtra("chatName", chatName);
					intent.putExtra("isGroup", isGroup);
					EyuPreference.I().setJoinGroupEntrance(2);
					// Only groups wait for a result, with request codes 33 (add) and 34 (remove)
					// matched in onActivityResult.
					if (isGroup == 1) {
						startActivityForResult(intent, 33);
					} else {
						startActivity(intent);
					}
					return;
				} else if (personId.equals("-")) {
					intent = new Intent(ChatDetailActivity.this,
							DelContactActivity.class);
					intent.putExtra("contacts", getContact(contacts));
					intent.putExtra("isBack", isGroup == 1);
					intent.putExtra("chatId", chatId);
					intent.putExtra("chatName", chatName);
					intent.putExtra("isGroup", isGroup);
					if (isGroup == 1) {
						startActivityForResult(intent, 34);
					} else {
						startActivity(intent);
					}
					return;
				} else if (personId.equals(EyuPreference.I().getPersonId())) {
					intent = new Intent(ChatDetailActivity.this,
							UserInfoActivity.class);
				} else {
					intent = new Intent(ChatDetailActivity.this,
							OtherUserInfoActivity.class);
					// The other user's profile gets a User built from the grid entry's id, name
					// and type.
					User user = new User();
					user.setPersonId(contact.getPersonId());
					user.setName(contact.getName());
					user.setUserType(contact.getUserType());
					intent.putExtra("user", user);
				}

				startActivity(intent);
			}
		}

	};

	/**
	 * Copies the list and drops entries whose personId is "+" or "-". Any entry with a null
	 * personId would throw here.
	 */
	private ArrayList<Contact> getContact(ArrayList<Contact> list) {
		ArrayList<Contact> setList = new ArrayList<Contact>(list);
		ArrayList<Contact> delList = new ArrayList<Contact>();
		for (int i = 0; i < setList.size(); i++) {
			Contact contact = setList.get(i);
			if (contact.getPersonId().equals("+")
					|| contact.getPersonId().equals("-")) {
				delList.add(contact);
			}
		}
		if (delList.size() > 0) {
			setList.removeAll(delList);
		}
		return setList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After adding members, the returned list replaces the grid only if it is longer than the
		// current one. Example: 4 current entries (3 members + "+") and 4 members returned give 5
		// entries, so the grid is replaced.
		if (requestCode == 33
				&& resultCode == RESULT_OK) {
			Serializable obj = data.getSerializableExtra("data");
			if (obj instanceof ArrayList) {
				ArrayList<Contact> cList = (ArrayList<Contact>) obj;
				// Either result turns the screen into a group screen, adopting the chatId and
				// chatName from the result.
				isGroup = 1;
				chatId = data.getStringExtra("chatId");
				chatName = data.getStringExtra("chatName");
				cList.add(addContact());// 添加item
				if (isCreater(createrId)) {
					cList.add(delContact());// 删除item
				}
				if (cList.size() > contacts.size()) {
					contacts.clear();
					contacts.addAll(cList);
				}
				adapter.notifyDataSetChanged();
				notifyGridHeight();
				setChatNum(contacts.size());
			}
		} else if (requestCode == 34
				&& resultCode == RESULT_OK) {
			Serializable obj = data.getSerializableExtra("data");
			if (obj instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<Contact> cList = (ArrayList<Contact>) obj;
				isGroup = 1;
				chatId = data.getStringExtra("chatId");
				chatName = data.getStringExtra("chatName");
				cList.add(addContact());// 添加item
				// The remove result always re-adds "-", without the creator check used for the add
				// result.
				cList.add(delContact());// 删除item
				contacts.clear();
				contacts.addAll(cList);
				if (name != null
						&& TextUtils.isEmpty(chatName) == false) {
					name.setText(chatName);
				}
				adapter.notifyDataSetChanged();
				notifyGridHeight();
				setChatNum(contacts.size());
			}
		}
	}

	/**
	 * The add placeholder; GridAdapter, getContact and gridItemListener recognise it by personId
	 * "+".
	 */
	private Contact addContact() {
		Contact addItem = new Contact();
		addItem.setPersonId("+");
		addItem.setName("+");
		return addItem;
	}

	/**
	 * The remove placeholder, recognised by personId "-".
	 */
	private Contact delContact() {
		Contact delItem = new Contact();
		delItem.setPersonId("-");
		delItem.setName("-");
		return delItem;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.leftBtn:
			resetChat();
			break;
		case R.id.name_ll:
			intent = new Intent(this, ChangeNameActivity.class);
			intent.putExtra("chatId", chatId);
			intent.putExtra("chatName", chatName);
			intent.putExtra("isGroup", isGroup);
			intent.putExtra("isOpen", isOpen);
			startActivity(intent);
			break;
		case R.id.chatmember_ll:
			Intent mintent = new Intent(this, ChatMemberActivity.class);
			mintent.putExtra("chatId", chatId);
			startActivity(mintent);
			break;
		case R.id.look_chat_message:
			intent = new Intent(this, ChatHistoryActivity.class);
			intent.putExtra("chatId", chatId);
			intent.putExtra("isGroup", isGroup);
			intent.putExtra("isOpen", isOpen);
			startActivity(intent);
			break;
		// When a CheckBox click fires, isChecked already holds the new value, so it is sent as 1
		// or 0.
		case R.id.oftenBox:
			setGroupOften(oftenBox.isChecked() ? 1 : 0);
			break;
		case R.id.messageNotifyBox:
			setGroupState(messageNotifyBox.isChecked() ? 1 : 0);
			break;
		case R.id.exit:
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
					.getInstance(this);
			dialogBuilder.withTitle("确定退出讨论组");
			dialogBuilder
					.withMessage("退出后不会通知讨论组其他成员，且无法继续接收此讨论组的聊天消息");
			dialogBuilder.withDividerColor(null);
			dialogBuilder.withButtonLeftText("取消");
			dialogBuilder.withButtonRightText("确定");
			dialogBuilder.setButtonLeftClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
				}
			});
			// Confirming sends an exit request naming the current user; the outcome arrives later
			// as a group event with action 3.
			dialogBuilder.setButtonRightClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
					if (isGroup == 1) {
						MsgGroupTask msgGroupTask = new MsgGroupTask(
								ChatDetailActivity.this);
						msgGroupTask.setAction(3);
						msgGroupTask.setDelUserName(EyuPreference.I()
								.getPersonId());
						msgGroupTask.setGroupId(chatId);
						msgGroupTask.postMsg();
					}
				}
			});
			dialogBuilder.show();
			break;
		}

	}

	/**
	 * Sets the checkbox to the requested value right away. The event with action 10 later sets it
	 * to the value the server reports.
	 */
	private void setGroupOften(int often) {

		MsgGroupTask msgGroupTask = new MsgGroupTask(this, 10);
		msgGroupTask.setGroupId(chatId);
		msgGroupTask.setOften(often);
		msgGroupTask.postMsg();
		oftenBox.setChecked(often == 1);
	}

	/**
	 * Sends the new notification state as the string "1" or "0"; the event with action 8 only
	 * records it and shows a toast.
	 */
	private void setGroupState(int state) {

		MsgGroupTask msgGroupTask = new MsgGroupTask(this, 8);
		msgGroupTask.setGroupId(chatId);
		msgGroupTask.setState(String.valueOf(state));
		msgGroupTask.postMsg();
	}

	/**
	 * EventBus calls this on the main thread for every posted Bundle. Only Bundles whose broadcast
	 * is the Group broadcast are handled, switched on their action.
	 */
	public void onEventMainThread(Bundle extras) {
		if (extras != null) {
			String broadcast = extras.getString("broadcast");
			if (!TextUtils.isEmpty(broadcast)) {
				if (broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
					int action = extras.getInt("action");
					String groupId = null;
					switch (action) {
					case 2:
						// Action 2 only replaces the chat id and name, without touching the views.
						chatId = extras.getString("groupId");
						chatName = extras.getString("groupName");
						break;
					case 4:
						groupId = extras.getString("groupId");
						String groupName = extras.getString("groupName");
						// Action 4 renames this screen only when the event is for the current chat
						// and carries a non-empty name.
						if (TextUtils.isEmpty(groupName) == false
								&& chatId.equals(groupId)) {
							chatName = groupName;
							name.setText(chatName);
						}
						break;
					case 3:// 用户主动退出
						groupId = extras.getString("groupId");
						if (chatId.equals(groupId)) {
							int code = extras.getInt("code", -1);
							String members = extras.getString("members");
							// For action 3, code 0 is a failure. Code 1 counts as success only
							// when the returned members string no longer contains the current
							// user's id; then both ChatActivity and this screen close.
							if (code == 0) {
								Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT)
										.show();
							} else if (code == 1
									&& !(members.contains(EyuPreference.I()
											.getPersonId()))) {
								Toast.makeText(this, "操作成功",
										Toast.LENGTH_SHORT).show();
								EyuApplication.I
										.finishActivity(ChatActivity.class);
								finish();
							}
						}
						break;
					case 10:
						groupId = extras.getString("groupId");
						int often = extras.getInt("often", 0);
						if (chatId.equals(groupId)) {
							oftenBox.setChecked(often == 1 ? true : false);

							// Passes the often change on as a Group broadcast with action 1. This
							// activity receives it too, but no case handles action 1.
							Bundle mbundle = new Bundle();
							mbundle.putString("broadcast",
									"net.cylalix.app.eyu.broadcast.Group");
							mbundle.putInt("action", 1);
							EventBus.getDefault().post(mbundle);
						}
						break;
					case 8:
						String state = extras.getString("state");
						currentState = state;
						Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
						break;
					case 11:
						// The group data has arrived after MemberTask asked the server; reloading
						// with retry 0 rebuilds the grid without asking again.
						new MemberTask().execute(0);
						break;
					case 6:
						groupId = extras.getString("groupId");
						int code = extras.getInt("code", -1);
						// For action 6, a missing createrId becomes "" so the equals check below
						// cannot throw. Success also requires that id to be the current user's.
						String createrId = extras.getString("createrId");
						if (TextUtils.isEmpty(createrId)) {
							createrId = "";
						}
						if (chatId.equals(groupId)) {
							if (code == 0) {
								Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT)
										.show();
							} else if (code == 1
									&& createrId.equals(EyuPreference.I()
											.getPersonId())) {
								Toast.makeText(this, "操作成功",
										Toast.LENGTH_SHORT).show();
								EyuApplication.I
										.finishActivity(ChatActivity.class);
								finish();
							}
						}
						break;
					}
				}
			}
		}
	}
}
