/*
 * Shows the members of one chat group as a letter-sectioned list with an index bar, plus a popup
 * search over the same members. On create, LoadUserTask reads the group's member ids from the
 * stored Group row in the background and builds Contact rows with a pinyin initial. setupUI then
 * sorts those rows and inserts section headers into mMembersList and mSectionPos, which the
 * adapter and index bar both read. Tapping the search bar slides the screen up and opens a popup.
 * Each query there refills mContacts from the database by name, and tapping a row in either list
 * opens the current user's or another user's profile.
 */
package net.cylalix.app.eyu.ui.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.adapter.ChatPinnedAdapter;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HanziConver;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class ChatMemberActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title;
	private PinnedSectionListView listview;
	private ChatPinnedAdapter mMemberAdapter;
	private IndexBarView mIndexbarView;
	/**
	 * Indices in mMembersList where a letter header sits; filled by setupUI and handed to both the
	 * adapter and the index bar.
	 */
	private List<Integer> mSectionPos = new ArrayList<Integer>();
	/**
	 * Backing list shared with mMemberAdapter; it holds each contact once as a row and once more
	 * as a header where a new letter starts.
	 */
	private List<Contact> mMembersList = new ArrayList<Contact>();
	private ImageButton leftBtn;
	private String groupId = "";
	private String members = "";
	// search pop window
	private PopupWindow popupWindow;
	private ImageButton RightIcon;
	private ListView mHeaderListView;
	private ListAdapter adapter;	
	private EditText mEditText;
	DaoSession daoSession ;
	GroupDao groupDao ;
	UserDao userDao ;
	private LinearLayout searchView;
	private RelativeLayout tip;
	private List<User> mContacts;
	private InputMethodManager imm ;
	/**
	 * Last text searched, set both by the IME search action and by every non-empty text change.
	 */
	private String keySearchWord;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_view);
		initDb();
		initUI();
	}
	void initDb(){
		daoSession = EyuApplication.I.getDaoSession();
		userDao = daoSession.getUserDao();
		groupDao = daoSession.getGroupDao();
	}
	private void initUI() {
		// The id of the group whose members are listed; both the initial load and every search
		// query the Group row by it.
		groupId = getIntent().getStringExtra("chatId");
		members = getIntent().getStringExtra("members");
		title = (TextView) findViewById(R.id.title);
		title.setText("讨论组成员");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		listview = (PinnedSectionListView)findViewById(R.id.pinsectionlistview);
		mMemberAdapter = new ChatPinnedAdapter(this, mMembersList, mSectionPos);
		mIndexbarView = (IndexBarView)findViewById(R.id.indexbar);
		listview.setAdapter(mMemberAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index mMembersList directly, so tapping a section header opens the
				// same contact as the row that follows it.
				Contact contact = mMembersList.get(position);
				String personId = contact.getPersonId();
				if (!TextUtils.isEmpty(personId)) {
					if (personId.equals(EyuPreference.I().getPersonId())) {
						Intent intent = new Intent(ChatMemberActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ChatMemberActivity.this,
								OtherUserInfoActivity.class);
						intent.putExtra("user", structureUser(contact));
						startActivity(intent);
					}
				}
			}
			
		});

		//搜索栏监听事件
		findViewById(R.id.message_search_RelativeLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Moves the whole content view up by the title button's height over 150
						// ms; fillAfter keeps it shifted until the dismiss listener slides it
						// back.
						TranslateAnimation animation = new TranslateAnimation(
								0, 0, 0, -leftBtn.getHeight());
						animation.setDuration(150);
						animation.setFillAfter(true);
						animation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										// The popup opens only after the slide ends, so it appears
										// over the already-moved layout.
										showPopupWindow();
									}
								});
						getRootView(ChatMemberActivity.this).startAnimation(animation);

					}
				});
		// The array is only checked for being non-empty; the member ids actually come from the
		// Group row for groupId.
		new LoadUserTask().execute(new String[]{members});
	}
	/**
	 * Copies the five profile fields OtherUserInfoActivity receives from a list Contact into a new
	 * User, because the member list holds Contacts rather than Users.
	 */
	private User structureUser(Contact contact ){
		User user = new User();
		user.setPersonId(contact.getPersonId());
		user.setName(contact.getName());
		user.setMobnum(contact.getMobnum());
		user.setUserType(contact.getUserType());
		user.setAccount(contact.getAccount());
		return user;
	}
	/**
	 * Rebuilds the sectioned list from unsorted contacts. For example, sorted initials A, A, B
	 * give rows [A1, A1, A2, B1, B1] with section positions [0, 3].
	 */
	private void setupUI(List<Contact> result){
		mMembersList.clear();
		mSectionPos.clear();
		 // 对list进行排序
		Collections.sort(result, ContactEducator.comparator);
		// The starting pre carries no letter of its own, so the first contact goes through the
		// else branch and opens a section.
		Contact pre = new Contact();
		for (Contact p : result) {
			// A contact joins the current section only when its initial equals the previous
			// header's non-empty initial. A contact that follows an empty initial always gets its
			// own header.
			if (!TextUtils.isEmpty(pre.getZimu()) && pre.getZimu().equals(p.getZimu())) {
				mMembersList.add(p);
			} else {
				// The first add is the header entry, and its index is recorded; the second add is
				// the same contact as an ordinary row.
				mMembersList.add(p); // 添加字母
				mSectionPos.add(mMembersList.indexOf(p)); // 添加section的位置
				mMembersList.add(p);
				pre = p;
			}
		}
		if (mMemberAdapter != null)
			mMemberAdapter.setList(mMembersList);
		// The index bar gets the same list and positions, so it can scroll the list view to a
		// tapped letter's header.
		mIndexbarView.setData(listview, mMembersList, mSectionPos);
		listview.setIndexbarView(mIndexbarView); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	private void showPopupWindow() {
		// 获取搜索栏布局的视图
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.search_bar_view, null);
		
		// Built non-focusable and then made focusable, so the EditText inside can take keyboard
		// input; the background drawable is needed for outside taps to dismiss it.
		popupWindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 要为popupWindow设置一个背景才有效
		 popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		 popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// On dismiss, undoes what opening did: restores full window opacity and slides the content
		// view back down from minus the button height over 500 ms.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { // pop窗口关闭，触发
					public void onDismiss() {
						backgroundAlpha(1f); // 背景透明度
						TranslateAnimation animation = new TranslateAnimation(0,
								0, -leftBtn.getHeight(), 0);
						animation.setDuration(500);
						animation.setFillAfter(true);
						animation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
									}
								});
						getRootView(ChatMemberActivity.this).startAnimation(animation);

					}
				});
		 // The negative y offset lays the popup over the title bar instead of below the button.
		 popupWindow.showAsDropDown(leftBtn, 0, -leftBtn.getHeight());
		backgroundAlpha(0.5f);
		// The search setup runs after the popup is shown. initDao must run before initSearchUI
		// because the search-list click handler indexes into mContacts.
		initDao();
		initSearchUI(popupWindow_view);
		popupInputMethodWindow();
	}
	/**
	 * Returns the first child of the activity's content frame, which is the layout inflated by
	 * setContentView, so animations move the whole screen.
	 */
	private static View getRootView(Activity context)
	{
	    return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
	}
	private void popupInputMethodWindow() {

		
		// The keyboard toggle is posted rather than run inline, so it executes after the current
		// work on the main thread. imm is assigned only inside this runnable, and the
		// editor-action and touch listeners read it.
		Handler handler = new Handler();  
        handler.postDelayed(new Runnable() {  
             public void run() {  
                  imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
                  imm.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);  
             }  
        }, 0);  
	}
	/**
	 * Changes the alpha of the whole window: 0.5 dims it while the popup is open and 1 restores
	 * it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	/**
	 * Gives each popup session a fresh result list; search() later clears and refills this same
	 * list instance.
	 */
	private void initDao() {
		mContacts = new ArrayList<User>();
	}

	private void initSearchUI(View popupWindow_view) {

		RightIcon = (ImageButton) popupWindow_view
				.findViewById(R.id.search_right_icon);
		tip = (RelativeLayout) popupWindow_view.findViewById(R.id.tv_null_tip);
		mEditText = (EditText) popupWindow_view.findViewById(R.id.search);

		popupWindow_view.findViewById(R.id.search_cacel)
				.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		RightIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the text fires onTextChanged with length 0, which switches the icon
				// back to the microphone without running a search.
				mEditText.setText("");
				if (mHeaderListView != null) {
					mHeaderListView.setAdapter(null);
				}
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search key runs a query; returning false for other actions leaves them
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mEditText.requestFocus();
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					keySearchWord = mEditText.getText().toString();
					search(keySearchWord);
					return true;
				}
				return false;
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Every non-empty change re-queries the database, so typing "ab" runs a search for
				// "a" and then for "ab".
				if (arg0.length() > 0) {
					RightIcon.setBackgroundResource(R.drawable.search_clear);
					keySearchWord = arg0.toString();
					search(keySearchWord);
				} else {
					RightIcon
							.setBackgroundResource(R.drawable.reco_microphone_icon);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		mHeaderListView = (ListView) popupWindow_view
				.findViewById(R.id.pinnedListView);
		mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Relies on the adapter wrapping mContacts itself, so a row position equals its
				// index in mContacts.
				User user = mContacts.get(arg2);
				String personId = user.getPersonId();
				if (!TextUtils.isEmpty(personId)) {
					if (personId.equals(EyuPreference.I().getPersonId())) {
						Intent intent = new Intent(ChatMemberActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ChatMemberActivity.this,
								OtherUserInfoActivity.class);
						intent.putExtra("user", user);
						startActivity(intent);
					}
				}
			}

		});

		mHeaderListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Hides the keyboard on any touch of the results but returns false, so scrolling
				// and clicks still reach the list.
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
				return false;
			}
		});

	}

	
	/**
	 * Order matters: the shared list is emptied, refilled by queryContacts, and then setData reads
	 * its size to choose between the empty tip and the results.
	 */
	private void search(String keyWord) {
		if (mContacts != null) {
			mContacts.clear();
		}
		queryContacts(keyWord);
		setData(keyWord);
	}

	/**
	 * Matches users who are members of the group and whose name contains value anywhere, ordered
	 * by id; if no Group row exists, mContacts stays empty.
	 */
	private void queryContacts(String value) {
		QueryBuilder<Group> gQb = groupDao.queryBuilder();
		gQb.where(GroupDao.Properties.GroupId.eq(groupId));
		Group group = gQb.unique();
		if (group != null) {
			String ms = group.getMembers();
			List<String> inValues = StringFunction.stringToArray(ms);
			UserDao userDao = daoSession.getUserDao();
			QueryBuilder<User> uQb = userDao.queryBuilder();
			uQb.where(UserDao.Properties.PersonId.in(inValues));
			uQb.where(UserDao.Properties.Name.like("%" + value + "%"));
			uQb.orderAsc(UserDao.Properties.Id);
			if (uQb.list() != null) {
				mContacts.addAll(uQb.list());
			}
		}

	}
	private void setData(String keyWord) {
		// With no match, the popup is fixed at 500 px tall and the tip replaces the list.
		if (mContacts.size() == 0) {
			popupWindow.setHeight(500);
			tip.setVisibility(View.VISIBLE);
			mHeaderListView.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.GONE);
			mHeaderListView.setVisibility(View.VISIBLE);
			// A new adapter is created over mContacts on each non-empty search, so the rows always
			// reflect the list just refilled.
			mHeaderListView.setAdapter(new ListAdapter(ChatMemberActivity.this, mContacts));
		}
	}
	/**
	 * Removes repeats by putting the elements through a HashSet; element equality follows
	 * equals/hashCode, and the original order is not kept.
	 */
	public void removeDuplicate(List list){
		  HashSet h = new HashSet(list);
		  list.clear();
		  list.addAll(h);
		}
	/**
	 * Row adapter for search results; rows show the avatar loaded from the head-image URL for the
	 * person id, the name, and an icon chosen by user type.
	 */
	private class ListAdapter extends ArrayAdapter<User> {
		private Context context;

		class ViewHolder {
			public TextView name;
			public RoundedImageView headimg;
		}
		public ListAdapter(Context context, List<User> users) {
			super(context, 0, users);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			User user = getItem(position);
			ViewHolder holder;
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// holder stored in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_child_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.headimg = (RoundedImageView) convertView
						.findViewById(R.id.headimg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String personId = user.getPersonId();
			String name = user.getName();
			String type = user.getUserType();
			ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + personId,
					holder.headimg, displayOptions());
			holder.name.setText(name);
			// Types "0" and "1" both get the teacher icon and "2" gets the parent icon; any other
			// type leaves the name's drawables unchanged.
			if (!TextUtils.isEmpty(type)) {
				if ("0".equals(type)) {
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_teacher, 0);
				} else if ("1".equals(type)) {
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_teacher, 0);
				} else if ("2".equals(type)) {
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_parent, 0);
				}
			}

			return convertView;
		}

		/**
		 * Builds new options for every row. The default avatar is shown while loading, for an
		 * empty URL and on failure, and RGB_565 uses two bytes per pixel instead of four.
		 */
		public DisplayImageOptions displayOptions() {
			DisplayImageOptions.Builder display = new DisplayImageOptions.Builder();
			display.cacheInMemory(true);
			display.cacheOnDisk(true);
			display.considerExifParams(true);
			display.resetViewBeforeLoading(true);
			display.showImageOnLoading(R.drawable.ico_user_default);
			display.showImageForEmptyUri(R.drawable.ico_user_default);
			display.showImageOnFail(R.drawable.ico_user_default);
			display.bitmapConfig(Bitmap.Config.RGB_565);
			return display.build();
		}
	}
	private class LoadUserTask extends  AsyncTask<String, Integer, List<Contact>> {
		@Override
		protected List<Contact> doInBackground(String... params) {
			// Returns null for an empty params array and an empty list when the group row is
			// missing; onPostExecute ignores both, so the member list stays empty.
			List<Contact> contacts = null;
			if(params!=null&&params.length!=0){
				contacts = new ArrayList<Contact>();
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				GroupDao groupDao =  daoSession.getGroupDao();
				QueryBuilder<Group> gQb = groupDao.queryBuilder();
				gQb.where(GroupDao.Properties.GroupId.eq(groupId));
				Group group = gQb.unique();
				if (group != null) {
					String ms = group.getMembers();
					List<String> inValues = StringFunction.stringToArray(ms);
					UserDao userDao = daoSession.getUserDao();
					QueryBuilder<User> uQb = userDao.queryBuilder();
					uQb.where(UserDao.Properties.PersonId.in(inValues));
					uQb.orderAsc(UserDao.Properties.Id);
					List<User> mList = uQb.list();
					HanziConver inst = HanziConver.getInst(EyuApplication.I);
					for(User u :mList ){
						Contact contact = new Contact();
						String personId = u.getPersonId();
						String account =  u.getAccount();
						String name =  u.getName();
						String userType = u.getUserType();
						contact.setPersonId(personId);
						contact.setAccount(account);
						contact.setName(name);
						// Only the first reading from the converter is kept, upper-cased. A pinyin
						// of "ZHANG" gives the initial "Z", and an empty pinyin leaves the initial
						// empty.
						String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());
						String zimu = pinyin;
						if (pinyin.length() > 0) {
							zimu = pinyin.substring(0, 1);
						}
						contact.setPinYin(pinyin);
						contact.setZimu(zimu);
						contact.setUserType(userType);
						contacts.add(contact);
					}
				}
			}
			return contacts;
		}
		@Override
		protected void onPostExecute(List<Contact> result) {
			// setupUI runs on the main thread, so it can clear and refill the lists that are
			// shared with the adapter.
			if(result!=null&&result.size()>0){
				setupUI(result);
			}
		}
		
	}
}
