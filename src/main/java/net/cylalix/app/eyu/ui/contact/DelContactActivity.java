/*
 * Lets the user pick members of a group chat to remove. The list arrives as the "contacts" extra,
 * a full copy is kept for searching, and the first contact flagged as creator is dropped from the
 * displayed list. Tapping a row toggles its contact in mRemoveList, and the delete button shows
 * how many are selected. Pressing delete checks the network and the IM connection, then
 * JoinGroupTask posts a group message with action 3 that lists the selected person ids. The screen
 * closes with a result only when an EventBus Bundle with operate "insertOrReplace" arrives,
 * carrying the remaining members, the group name and the chat id.
 */
package net.cylalix.app.eyu.ui.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class DelContactActivity extends SwipeBackActivity implements
		View.OnClickListener {

	/**
	 * Filled before the creator is removed, so it still contains the creator, whose row then shows
	 * a hidden checkbox.
	 */
	private List<Contact> mDefList = new ArrayList<Contact>();// 保存所有成员，用于检索
	/**
	 * Holds the same Contact objects that the list shows; contains and remove rely on Contact's
	 * equals.
	 */
	private List<Contact> mRemoveList = new ArrayList<Contact>();// 保存待删除成员
	private List<Contact> mMembersList = new ArrayList<Contact>();// 保存聊天成员

	private String mChatId;// 聊天ID
	private ListView mListView;

	private TextView mTitleTextView;
	private TextView mCancelTextView;
	private TextView mDelBtn;
	private JyUser mJyUser;
	private LayoutInflater mLayoutInflater;
	private EditText mEditText;
	private MemberAdapter mMemberAdapter;
	private String mKeySearchWord;// 模糊查询关键字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.del_contact_view);
		EventBus.getDefault().register(this);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {

		// The logged-in user, whose person id is sent as the changing user in JoinGroupTask.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mChatId = getIntent().getStringExtra("chatId");

		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText(R.string.chat_members);
		mTitleTextView.setOnClickListener(this);

		mCancelTextView = (TextView) findViewById(R.id.cancel);
		mCancelTextView.setText(R.string.app_cancel);
		mCancelTextView.setOnClickListener(this);

		mDelBtn = (TextView) findViewById(R.id.delBtn);
		mDelBtn.setVisibility(View.VISIBLE);
		mDelBtn.setText(R.string.del_members);
		mDelBtn.setClickable(false);
		mDelBtn.setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.search);
		mEditText.setEnabled(true);

		// A missing extra becomes an empty list, so the adapter is never given null.
		mMembersList = (ArrayList<Contact>) getIntent().getSerializableExtra(
				"contacts");
		if (mMembersList == null) {
			mMembersList = new ArrayList<Contact>();
		}
		if (mMembersList != null && mMembersList.size() > 0) {
			// 复制数据
			copyData();
			Log.d("T9", " mDefList = " + mDefList.size());
			// 移除自己
			removeMyself(mMembersList);
		}

		mListView = (ListView) findViewById(R.id.listview);
		mMemberAdapter = new MemberAdapter();
		mMemberAdapter.setList(mMembersList);
		mListView.setAdapter(mMemberAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Contact contact = (Contact) arg0.getAdapter().getItem(arg2);
				// Creator rows cannot be selected.
				if (contact.getIsCreater()) {
					return;
				}
				// The tapped row's checkbox and mRemoveList are flipped together; getView later
				// rebuilds each checkbox from mRemoveList, so the two stay consistent.
				ViewHolder holder = (ViewHolder) arg1.getTag();
				if (holder.cb.isChecked()) {
					holder.cb.setChecked(false);
					if (mRemoveList != null && mRemoveList.size() > 0
							&& mRemoveList.contains(contact)) {
						mRemoveList.remove(contact);
					}
				} else {
					mRemoveList.add(contact);
					holder.cb.setChecked(true);
				}
				// For example, selecting two members labels the button with the delete text
				// followed by "(2)"; deselecting both restores the plain label and makes it
				// unclickable.
				int selectedLength = mRemoveList.size();
				if (selectedLength > 0) {
					mDelBtn.setClickable(true);
					mDelBtn.setText(getResources().getString(
							R.string.del_members)
							+ "(" + selectedLength + ")");
				} else {
					mDelBtn.setClickable(false);
					mDelBtn.setText(R.string.del_members);
				}

			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each non-empty edit filters mDefList again from scratch; clearing the field
				// shows the whole of mDefList, including the creator, rather than mMembersList.
				if (s.length() > 0) {
					mKeySearchWord = s.toString();
					search(mKeySearchWord);
				} else {
					noSearchResult();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void copyData() {
		for (int i = 0; i < mMembersList.size(); i++) {
			mDefList.add(mMembersList.get(i));
		}

	}

	/**
	 * Removes only the first creator found and stops at once, so the loop never continues over a
	 * list it has just shortened.
	 */
	private void removeMyself(List<Contact> contacts) {
		List<Contact> tempList = new ArrayList<Contact>();
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			if (contact.getIsCreater()) {
				contacts.remove(contact);
				tempList.add(contact);
				break;
			}
		}
	}

	/**
	 * Case-sensitive substring match on the name: key "Li" matches "Li Ming" but not "li ming".
	 * The adapter receives a new list, so mDefList itself is never filtered.
	 */
	private void search(String key) {
		List<Contact> newList = new ArrayList<Contact>();
		for (int i = 0; i < mDefList.size(); i++) {
			Contact contact = mDefList.get(i);
			if (contact.getName().contains(key)) {
				newList.add(contact);
			}
		}
		if (mMemberAdapter != null) {
			mMemberAdapter.setList(newList);
		}
	}

	private void noSearchResult() {
		if (mMemberAdapter != null) {
			mMemberAdapter.setList(mDefList);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// 判断是否是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public static class ViewHolder {
		public RoundedImageView headimg;
		public TextView name;
		public CheckBox cb;
		public TextView section;
	}

	public class MemberAdapter extends BaseAdapter {

		/**
		 * The list currently shown; setList replaces the reference rather than copying it.
		 */
		private List<Contact> selectedList = new ArrayList<Contact>();
		public MemberAdapter() {

		}

		@Override
		public int getCount() {
			return selectedList.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setList(List<Contact> Result) {
			this.selectedList = Result;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Contact contact = (Contact) getItem(position);
			ViewHolder holder = null;

			// Rows are inflated once and recycled afterwards, with their child views cached in the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.choose_row_item,
						null);
				holder.headimg = (RoundedImageView) convertView
						.findViewById(R.id.headimg);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String personId = contact.getPersonId();
			// 头像
			if (holder.headimg != null && !TextUtils.isEmpty(personId)) {
				ImageLoader.getInstance().displayImage(
						HttpActions.QUERYHEADBYID + personId, holder.headimg,
						displayOptions());
			}

			// 名字
			String name = contact.getName();
			if (holder.name != null && !TextUtils.isEmpty(name)) {
				holder.name.setText(name);
			}
			// 选择框
			boolean isCreater = contact.getIsCreater();
			// INVISIBLE keeps the checkbox's space, so creator rows stay aligned. Other rows take
			// their checked state from mRemoveList on every bind, so a recycled row never carries
			// over the previous row's check.
			if (holder.cb != null && isCreater) {
				holder.cb.setVisibility(View.INVISIBLE);
			} else {
				holder.cb.setVisibility(View.VISIBLE);
				boolean ischeck = false;
				if (mRemoveList.contains(contact)) {
					ischeck = true;
				}
				holder.cb.setChecked(ischeck);
			}

			return convertView;
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cancel) {
			finish();
		} else if (view.getId() == R.id.delBtn) {
			createChat();
		}
	}

	/**
	 * Offline and IM-disconnected states each show a toast and send nothing. The list argument
	 * only has to be present; the ids actually sent come from mRemoveList.
	 */
	private void createChat() {
		if (!NetWorkUtil.isAvailable(DelContactActivity.this)) {
			Toast.makeText(DelContactActivity.this, R.string.network_offline,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!IMConnectorManager.getInstance().isConnected()) {
			Toast.makeText(DelContactActivity.this, R.string.network_nogood,
					Toast.LENGTH_SHORT).show();
			return;
		}
		new JoinGroupTask().execute(mDefList);

	}

	public class JoinGroupTask extends AsyncTask<List<Contact>, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			showDialog();
			// Disabled so that repeated taps cannot post the message twice while it is pending.
			mDelBtn.setClickable(false);
		}

		@Override
		protected Boolean doInBackground(List<Contact>... param) {
			boolean isSuccess = false;
			if (param != null && param.length != 0) {

				if (mRemoveList != null && mRemoveList.size() > 0) {
					// For selected ids a, b and c this builds "a,b,c"; the comma is skipped after
					// the last entry.
					StringBuffer stringBuffer = new StringBuffer();
					for (int i = 0; i < mRemoveList.size(); i++) {
						stringBuffer.append(mRemoveList.get(i).getPersonId());
						if (i != mRemoveList.size() - 1) {
							stringBuffer.append(",");
						}
					}
					Log.d("T9", " remove name = " + stringBuffer.toString());
					MsgGroupTask msgGroupTask = new MsgGroupTask(
							DelContactActivity.this);
					// The message carries action 3, the logged-in user's id, the joined id string,
					// the selected contacts and mChatId as the group.
					msgGroupTask.setAction(3);
					msgGroupTask.setChangeUser(mJyUser.getPersonid());
					msgGroupTask.setDelUserName(stringBuffer.toString());
					List<Contact> delIds = mRemoveList;
					msgGroupTask.setRemoveList(delIds);
					msgGroupTask.setGroupId(mChatId);
					msgGroupTask.postMsg();
				}
				// True whenever an argument was given, even if nothing was selected; onPostExecute
				// only closes the dialog, and the screen stays open until the EventBus reply.
				isSuccess = true;
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissdialog();
		}
	}

	/**
	 * Under EventBus's naming convention this runs on the main thread. The selected contacts are
	 * dropped from mDefList and the rest are sent back as a new ArrayList: with 5 members and 2
	 * selected, 3 are returned.
	 */
	public void onEventMainThread(Bundle event) {
		if (event != null) {
			String operate = event.getString("operate");
			String groupName = event.getString("groupname");
			if (!TextUtils.isEmpty(operate)
					&& operate.equals("insertOrReplace")) {
				Intent intent = new Intent();
				mDefList.removeAll(mRemoveList);
				intent.putExtra("data", new ArrayList<Contact>(mDefList));
				intent.putExtra("chatName", groupName);
				intent.putExtra("chatId", mChatId);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * All three placeholders use the small default avatar; RGB_565 stores 2 bytes per pixel, half
	 * of ARGB_8888.
	 */
	public static DisplayImageOptions displayOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);// 图片缓存在内存中
		builder.cacheOnDisk(true);// 图片缓存在SD中
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		builder.showImageOnLoading(R.drawable.ico_user_default_small);
		builder.showImageForEmptyUri(R.drawable.ico_user_default_small);
		builder.showImageOnFail(R.drawable.ico_user_default_small);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the bus stops delivering events to this
		// finished activity.
		EventBus.getDefault().unregister(this);
	}

}
