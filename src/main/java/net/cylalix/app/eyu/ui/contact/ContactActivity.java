/*
 * Shows the address book: a letter-indexed contact list built from the local greenDAO contact
 * table, plus a pop-up search over contacts, groups and chat messages. onCreate gets the DAO
 * session, then initUI registers a connectivity receiver, wires the header entries and, for
 * non-visitor types, starts ContactTask. ContactTask counts cached contacts; setupUI builds the
 * list from the database when there are any, and loadNetContact fetches from the server when the
 * cache is empty or stale, with ContactDbTask parsing the reply and calling setupUI again. The
 * search popup reruns search on every text change.
 */
package net.cylalix.app.eyu.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.ContactDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.entity.ContactAll;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.MessageHistoryItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.eyu.ui.contact.adapter.SearchAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.CustomEmptyView.OnLoadListener;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * 通讯录
 */
public class ContactActivity extends BaseActivity {

	private EditText mEditText;
	
	/**
	 * Banner shown while the connectivity receiver finds no available network; tapping it opens
	 * the system settings screen.
	 */
	private Button networkTip;
	private ImageButton RightIcon;
	private RelativeLayout tip;
	// 搜索框输入的内容
	private String keySearchWord;
	/**
	 * Assigned only when the runnable posted by popupInputMethodWindow runs; the search box's
	 * editor action and the result list's touch listener use it afterwards.
	 */
	private InputMethodManager imm;
	// 消息
	private List<Message> mSearchessages;
	// 搜索到的联系人
	private List<Contact> mContacts;
	// 搜索到的群组
	private List<Group> mGroups;
	private List<String> chatTypeList;
	// 所有消息列表
	private List<MessageHistoryItem> mHistoryItems;

	/**
	 * Set in initDB and again in initDao, both times from EyuApplication.I.getDaoSession().
	 */
	private DaoSession daoSession;
	private MessageDao messageDao;
	private ContactDao contactDao;
	private GroupDao groupsDao;
	private UserDao userDao;

	// UI
	private PinnedSectionListView mHeaderListView;
	private PinnedSectionListView sectionlistview;// 联系人主列表
	private List<Object> adapterList;// 搜索框内的联系人列表
	/**
	 * Indexes into adapterList of the search section marker rows, rebuilt by setData on each
	 * search.
	 */
	private List<Integer> sectionPosS;
	private View headerView;// 联系人列表的头部
	private TextView con_parent;
	private TextView con_teacher;

	private TextView title;
	private ImageButton leftBtn;
	private CustomEmptyView customEmptyView;

	/**
	 * Rows of the main list: section header rows followed by their contacts. setupUI clears and
	 * refills this same object rather than replacing it, so the list passed to PinnedHeaderAdapter
	 * and IndexBarView on the first build is the one refilled on later builds.
	 */
	private List<Contact> newContact = new ArrayList<>();
	/**
	 * Indexes into newContact of the section header rows, appended by the generator methods in
	 * step with newContact.
	 */
	private List<Integer> sectionPos = new ArrayList<>();
	private PinnedHeaderAdapter contactAdapter;
	/**
	 * True while the search box holds text; the right icon acts as a clear button only then.
	 */
	private boolean isClear = false;
	private PopupWindow popupWindow;
	/**
	 * Contact DAO for the main list and for ContactTask's count, set in initDB; contactDao is the
	 * separate field initDao sets for searching.
	 */
	private ContactDao contactsDao;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_view);
		initDB();
		initUI();
	}

	/**
	 * Must run before initUI, since initUI may start ContactTask, whose background query uses
	 * contactsDao.
	 */
	private void initDB() {
		daoSession = EyuApplication.I.getDaoSession();
		contactsDao = daoSession.getContactDao();
	}

	// 定义一个BroadcastReceiver，用于接收连接发生变化时发出的广播
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
                // Delivered on the main thread after initUI has returned, so networkTip has
                // already been looked up when this runs.
                final String action=intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){//如果捕捉到的action是“手机网络状态改变”
                        //获得ConnectivityManager对象
                        ConnectivityManager connMgr=(ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                        //获取ConnectivityManager对象对应的NetworkInfo对象
                        //判断网络是否已经连接
                        NetworkInfo info=connMgr.getActiveNetworkInfo();
                        // A null NetworkInfo means no active network and is treated like an
                        // unavailable one: a toast plus the visible banner.
                        if (info!=null && info.isAvailable()) {
                        	networkTip.setVisibility(View.GONE);
                        }else{
                        	ToastUtil.showToast(ContactActivity.this, "没有网络");
                        	 networkTip.setVisibility(View.VISIBLE);
                        }
                }
        	
        }
    };

    @Override
    public void onDestroy() {
    	// initUI registers the receiver before any user-type branch, so every created instance has
    	// one to unregister here.
    	if(broadcastReceiver!=null){
    		unregisterReceiver(broadcastReceiver);
    	}
	    super.onDestroy();
    }
	
	/**
	 * 初始化界面
	 */
	void initUI() {
		
		// Registered ahead of the visitor checks, so the network banner also works on the
		// no-permission screens.
		IntentFilter intentFilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
		
		networkTip = (Button) findViewById(R.id.con_networkTip);
		networkTip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		
		customEmptyView = (CustomEmptyView) findViewById(R.id.empty_layout);
		// Inflated without a parent and later added as a non-selectable list header; only its
		// con_public entry is wired for visitor types too.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.contacts_header, null);
		headerView.findViewById(R.id.con_public).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ContactActivity.this,
								PublicSubscribedActivity.class);
						startActivity(intent);
					}
				});

		title = (TextView) findViewById(R.id.title);
		title.setText("通讯录");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		// Both visitor types get the no-permission empty view and no search bar, and skip the
		// whole else branch: the list, its click handling, ContactTask and the search entry.
		if (UserType.VISITOR.toString().equals(
				EyuPreference.I().getUserType())) {
			customEmptyView.setText(R.string.nopermission_teacher);
			customEmptyView.setVisibility(View.VISIBLE);
			customEmptyView.setImage(R.drawable.teacher_visitor);
			findViewById(R.id.contact_search).setVisibility(View.GONE);
		} else if (UserType.PVISITOR.toString().equals(
				EyuPreference.I().getUserType())) {
			customEmptyView.setVisibility(View.VISIBLE);
			customEmptyView.setText(R.string.nopermission_parent);
			customEmptyView.setImage(R.drawable.pvisitor_emptyview);
			findViewById(R.id.contact_search).setVisibility(View.GONE);
		} else {
			con_parent = (TextView) headerView.findViewById(R.id.con_parent);
			con_teacher = (TextView) headerView.findViewById(R.id.con_teacher);
			// Only teachers see the parent entry and its icon; for other types their visibility
			// stays as the layout sets it.
			if (UserType.TEACHER.toString().equals(
					EyuPreference.I().getUserType())) {
				con_parent.setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.con_parent_image01)
						.setVisibility(View.VISIBLE);
			}

			// A tap on the empty view reruns the whole load, starting again with the cache count.
			customEmptyView.setOnLoadListener(new OnLoadListener() {
				@Override
				public void onLoad() {
					new ContactTask().execute();
				}
			});

			headerView.findViewById(R.id.con_group).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(ContactActivity.this,
									GroupActivity.class);
							startActivity(intent);
						}
					});
			headerView.findViewById(R.id.con_parent).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(ContactActivity.this,
									ParentActivity.class);
							startActivity(intent);
						}
					});
			headerView.findViewById(R.id.con_teacher).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(ContactActivity.this,
									TeacherActivity.class);
							startActivity(intent);
						}
					});

			sectionlistview = (PinnedSectionListView) findViewById(R.id.con_sectionlistview);
			// Because a header view is added, parent.getAdapter() in the click listener is the
			// list's wrapping adapter, so getItem(position) already accounts for the header row.
			sectionlistview.addHeaderView(headerView, null, false);
			sectionlistview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Section header rows are Contact objects too; the synthetic 校长 and 老师 headers
					// are never given a personId here, and the empty check below skips any row
					// without one.
					Contact contactItem = (Contact) parent.getAdapter()
							.getItem(position);
					String personId = contactItem.getPersonId();
					if (!TextUtils.isEmpty(personId)) {
						// Tapping one's own entry opens the own-profile screen; any other contact
						// is copied into a User with id, name, mobile number and type and sent to
						// OtherUserInfoActivity.
						if (personId.equals(EyuPreference.I().getPersonId())) {
							Intent intent = new Intent(ContactActivity.this,
									UserInfoActivity.class);
							startActivity(intent);
						} else {
							User contact = new User();
							contact.setPersonId(contactItem.getPersonId());
							contact.setName(contactItem.getName());
							contact.setMobnum(contactItem.getMobnum());
							contact.setUserType(contactItem.getUserType());
							Intent intent = new Intent(ContactActivity.this,
									OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							startActivity(intent);
						}
					}
				}
			});

			if (UserType.EDUCATOR.toString().equals(
					EyuPreference.I().getUserType())
					|| UserType.PVISITOR.toString().equals(
							EyuPreference.I().getUserType())) {
			} else if (UserType.VISITOR.toString().equals(
					EyuPreference.I().getUserType())) {
			}
			// Started only after sectionlistview is set, since setupUI, run from its post-execute
			// step, binds that list.
			new ContactTask().execute();

			// 搜索
			findViewById(R.id.message_search_RelativeLayout).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Moves the root view up by the title button's height over 150 ms;
							// fill-after keeps it there until the dismiss animation brings it
							// back, and the popup opens only once this slide ends.
							TranslateAnimation animation = new TranslateAnimation(
									Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
									0, Animation.ABSOLUTE, 0,
									Animation.ABSOLUTE,
									-leftBtn.getHeight());
							animation.setDuration(150);
							animation.setFillAfter(true);
							animation
									.setAnimationListener(new AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation arg0) {

										}
										@Override
										public void onAnimationRepeat(
												Animation arg0) {

										}
										@Override
										public void onAnimationEnd(Animation arg0) {
											showPopupWindow();
										}
									});
							getRootView(ContactActivity.this).startAnimation(
									animation);
						}
					});
		}

	}

	// 获取界面的根视图
	private static View getRootView(Activity context) {
		// The first child of the content frame is the layout set by setContentView, so the
		// animations move the whole screen body.
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	void setIntentInfo(Contact contactItem) {
		// Passes the contact's personId, userType and name on to ArchivesGroupUpActivity.launch.
		ArchivesGroupUpActivity.launch(this, contactItem.getPersonId(),
				contactItem.getUserType(), contactItem.getName());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private class ContactTask extends AsyncTask<Void, Integer, Long> {

		@Override
		protected Long doInBackground(Void... arg0) {
			// Counts only the contact types the current real user type can see: teacher and parent
			// rows for a parent; principal, other, schoolTeacher and parent rows otherwise.
			QueryBuilder<Contact> qb = contactsDao.queryBuilder();
			if (UserType.PARENT.toString().equals(
					EyuPreference.I().getRealType())) {
				qb.whereOr(ContactDao.Properties.Type.eq("teacher"),
						ContactDao.Properties.Type.eq("parent"));
			} else {
				qb.whereOr(ContactDao.Properties.Type.eq("principal"),
						ContactDao.Properties.Type.eq("other"),
						ContactDao.Properties.Type.eq("schoolTeacher"),
						ContactDao.Properties.Type.eq("parent"));
			}
			return qb.count();
		}

		@Override
		protected void onPostExecute(Long result) {
			// With cached rows the list is shown at once and refreshed from the network only when
			// the saved timestamp is more than 600000 ms (ten minutes) old; a saved time of 0, the
			// default when none is stored, always counts as stale. With no rows a loading dialog
			// covers the fetch.
			if (result > 0) {
				setupUI();
				if ((System.currentTimeMillis() - EyuPreference.I().getLong(
						ContactAll.ContactExpireKey, 0)) > 600000) {
					loadNetContact();
				}
			} else {
				showDialog("正在加载...");
				loadNetContact();
			}
		}
	}

	private void loadNetContact() {
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());

		// The type parameter is 2 for a parent real type and 4 for every other type; userType is
		// added only when a user object is stored under eyu.user.
		if (UserType.PARENT.toString()
				.equals(EyuPreference.I().getRealType())) {
			params.put("type", "2");
		} else {
			params.put("type", "4");
		}

		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (user != null) {
			params.put("userType", user.getUsertype());
		}

		FinalHttp http = new FinalHttp();
		// 60 * 1000 gives a 60-second timeout.
		http.configTimeout(60 * 1000);
		Log.i("url=" + HttpActions.USER_CONTACTS);
		Log.i("params=" + params.toString());
		http.post(HttpActions.USER_CONTACTS, params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String t) {
						Log.d(t);
						// An empty reply only dismisses the loading dialog; only a non-empty
						// body is parsed into the database.
						if (!TextUtils.isEmpty(t)) {
							new ContactDbTask().execute(t);
						} else {
							dismissdialog();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// The dialog is dismissed on failure too; the empty view's text changes
						// only while it is visible, so a list already on screen stays as it was.
						dismissdialog();
						if (customEmptyView != null
								&& customEmptyView.getVisibility() == View.VISIBLE) {
							customEmptyView.setText("加载失败，请稍后再试\n点击刷新");
						}
					}
				});
	}

	private class ContactDbTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... arg0) {
			// Parsing runs in the background step and the task returns null; onPostExecute then
			// rebuilds from the database queries, so the list shows whatever parseJson leaves in
			// the contact table.
			ContactAll.parseJson(arg0[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			dismissdialog();
			setupUI();
		}
	}

	private void setupUI() {
		// Clearing first matters because the generators only append; without it a refresh would
		// stack a second copy of every section.
		if (newContact != null && newContact.size() > 0) {
			newContact.clear();
		}
		if (sectionPos != null && sectionPos.size() > 0) {
			sectionPos.clear();
		}
		// Teachers and educators get the principal-first layout; every other type, parents
		// included, gets the teacher-first one.
		if (UserType.TEACHER.toString().equals(
				EyuPreference.I().getUserType())
				|| UserType.EDUCATOR.toString().equals(
						EyuPreference.I().getUserType())) {
			generatorTeacher();
		} else {
			generatorParent();
		}

		// 如果已经加载过联系人
		if (contactAdapter != null && contactAdapter.getCount() > 0) {
			// newContact and sectionPos are the same objects passed to this adapter's constructor,
			// so after refilling them a refresh only needs notifyDataSetChanged.
			contactAdapter.notifyDataSetChanged();
		} else {
			// Reached on the first build, or when the previous build was empty; the adapter and
			// the index bar are created and bound to the current lists.
			contactAdapter = new PinnedHeaderAdapter(this, newContact,
					sectionPos, true);
			sectionlistview.setAdapter(contactAdapter);
			IndexBarView indexbarView = (IndexBarView) findViewById(R.id.con_indexbar);
			indexbarView.setData(sectionlistview, newContact, sectionPos);
			sectionlistview.setIndexbarView(indexbarView);
		}
	}

	// 教师主界面的联系人
	void generatorTeacher() {
		// Worked example with no principals and sorted zimu values A, A, B: the first A goes to
		// rows 0 and 1 with 0 recorded, the second A to row 2, B to rows 3 and 4 with 3 recorded,
		// giving five rows and section positions [0, 3]. With principals, a # header row named 校长
		// and the principals come first.
		List<Contact> principalList = queryDbForprincipal();
		List<Contact> mlContacts = queryDbForTeacherType();
		Collections.sort(mlContacts, ContactEducator.comparator);

		// pre tracks the current section's first contact; it starts as a blank Contact, which
		// becomes the 校长 header with zimu # when principals exist.
		Contact pre = new Contact();

		if (principalList != null && principalList.size() > 0) {
			pre.setZimu("#");
			pre.setName("校长");
			newContact.add(pre);
			sectionPos.add(newContact.indexOf(pre));
			newContact.addAll(principalList);
		}

		// 每个新字母先加入一次作为分组头，再加入一次作为联系人
		for (Contact t : mlContacts) {
			// The null check means a null zimu never matches: with no principals the first contact
			// always opens a section, and a contact whose zimu is null opens its own section, as
			// does the one after it.
			if (pre != null && pre.getZimu() != null
					&& pre.getZimu().equals(t.getZimu())) {
				newContact.add(t);
			} else {
				newContact.add(t);
				// indexOf is taken right after the first add, so for a contact not already in the
				// list it gives that header copy's index.
				sectionPos.add(newContact.indexOf(t));
				newContact.add(t);
				pre = t;
			}
		}
	}

	// 家长主界面的联系人
	void generatorParent() {
		// Same layout as generatorTeacher, but the fixed first section is a 师 header named 老师 over
		// the teacher rows, followed by the letter sections of parents.
		List<Contact> teacher = queryDbForTeacher();
		List<Contact> mlContacts = queryDbForparent();
		// The comparator must keep equal zimu values together, since the loop below opens a new
		// section whenever a letter differs from the current section's.
		Collections.sort(mlContacts, ContactEducator.comparator);

		Contact pre = new Contact();

		if (teacher != null && teacher.size() > 0) {
			pre.setZimu("师");
			pre.setName("老师");
			newContact.add(pre);
			sectionPos.add(newContact.indexOf(pre));
			newContact.addAll(teacher);
		}

		for (Contact t : mlContacts) {
			if (pre != null && pre.getZimu() != null
					&& pre.getZimu().equals(t.getZimu())) {
				newContact.add(t);
			} else {
				newContact.add(t);
				sectionPos.add(newContact.indexOf(t));
				newContact.add(t);
				pre = t;
			}
		}
	}

	// 数据库中查询非校长和老师数据
	public List<Contact> queryDbForTeacherType() {
		// Principals are left out here because generatorTeacher puts them in their own section;
		// other and schoolTeacher rows fill the letter sections.
		QueryBuilder<Contact> qb = contactsDao.queryBuilder();
		qb.whereOr(
				ContactDao.Properties.Type.eq("other"),
				ContactDao.Properties.Type
						.eq("schoolTeacher"));
		return qb.list();
	}

	// 数据库中查询老师数据
	public List<Contact> queryDbForTeacher() {
		QueryBuilder<Contact> qb = contactsDao.queryBuilder();
		qb.where(ContactDao.Properties.Type
				.eq("teacher"));
		return qb.list();
	}

	// 数据库中查询校长数据
	public List<Contact> queryDbForprincipal() {
		QueryBuilder<Contact> qb = contactsDao.queryBuilder();
		qb.where(ContactDao.Properties.Type
				.eq("principal"));
		return qb.list();
	}

	// 数据库中查询家长数据
	public List<Contact> queryDbForparent() {
		QueryBuilder<Contact> qb = contactsDao.queryBuilder();
		qb.where(ContactDao.Properties.Type
				.eq("parent"));
		return qb.list();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void showPopupWindow() {

		// Builds a new popup, new search lists and new listeners on every open; focusable with
		// INPUT_METHOD_NEEDED and ADJUST_RESIZE so the search box can take the keyboard.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.search_activity, null);
		// 设置好参数之后再show
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Restores full brightness and slides the screen back down from the title button's height
		// over 500 ms, undoing the 150 ms slide that opened the popup.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
				TranslateAnimation animation = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, -leftBtn.getHeight(),
						Animation.ABSOLUTE, 0);
				animation.setDuration(500);
				animation.setFillAfter(true);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {

					}
				});
				getRootView(ContactActivity.this).startAnimation(animation);
			}
		});

		// Anchored below the title button and shifted up by its height, so the popup sits where
		// the title bar was before the screen slid away.
		popupWindow.showAsDropDown(leftBtn, 0, -leftBtn.getHeight());
		// Dims the whole activity window to half opacity while the popup is up.
		backgroundAlpha(0.5f);

		// initDao must come before initSearchUI, since the search listeners use the DAOs and
		// result lists it creates.
		initDao();
		initSearchUI(contentView);
		popupInputMethodWindow();
	}

	private void popupInputMethodWindow() {
		Handler handler = new Handler();
		// Posting with a zero delay runs the toggle after the current message, once the popup has
		// been shown.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 0);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// lp.alpha applies to the whole activity window; 1f is fully opaque, 0.5f half
		// transparent.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void initDao() {
		daoSession = EyuApplication.I.getDaoSession();
		messageDao = daoSession.getMessageDao();
		contactDao = daoSession.getContactDao();
		groupsDao = daoSession.getGroupDao();
		userDao = daoSession.getUserDao();

		// Created here, so search and setData can rely on these lists once a popup is open.
		mSearchessages = new ArrayList<Message>();
		mContacts = new ArrayList<Contact>();
		mGroups = new ArrayList<Group>();
		mHistoryItems = new ArrayList<MessageHistoryItem>();
		sectionPosS = new ArrayList<Integer>();
		adapterList = new ArrayList<Object>();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initSearchUI(View contentView) {
		RightIcon = (ImageButton) contentView.findViewById(R.id.search_right_icon);
		tip = (RelativeLayout) contentView.findViewById(R.id.tv_null_tip);
		mEditText = (EditText) contentView.findViewById(R.id.search);
		contentView.findViewById(R.id.search_cacel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
					}
				});

		// 清空搜索输入框内容
		RightIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Works only while text is present. Setting empty text fires onTextChanged with
				// length 0, which hides this icon and resets isClear but runs no search, so the
				// old results are removed by nulling the adapter here.
				if (isClear) {
					mEditText.setText("");
					if (mHeaderListView != null) {
						mHeaderListView.setAdapter(null);
					}
				}

			}
		});

		// 搜索点击事件
		mEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isSearch = false;
				// Only the search key is handled and consumed; other actions return false and keep
				// their default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mEditText.requestFocus();
					// 隐藏键盘
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					keySearchWord = mEditText.getText().toString();
					search(keySearchWord);
					isSearch = true;
				}
				return isSearch;
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Every non-empty change reruns the full search; emptying the box leaves the last
				// results in place and only hides the clear icon.
				if (arg0.length() > 0) {
					isClear = true;
					RightIcon.setVisibility(View.VISIBLE);
					RightIcon.setBackgroundResource(R.drawable.search_clear);
					keySearchWord = arg0.toString();
					search(keySearchWord);
				} else {
					isClear = false;
					RightIcon.setVisibility(View.GONE);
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

		mHeaderListView = (PinnedSectionListView) contentView
				.findViewById(R.id.pinnedListView);
		mHeaderListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes adapterList directly; the string section markers match none
				// of the three types below, so tapping a section header does nothing.
				Object mobj = adapterList.get(arg2);
				if (mobj instanceof Contact) {
					Contact contactItem = (Contact) mobj;
					String personId = contactItem.getPersonId();
					if (!TextUtils.isEmpty(personId)) {
						if (personId.equals(EyuPreference.I().getPersonId())) {
							Intent intent = new Intent(ContactActivity.this,
									UserInfoActivity.class);
							startActivity(intent);
						} else {
							User contact = new User();
							contact.setPersonId(contactItem.getPersonId());
							contact.setName(contactItem.getName());
							contact.setMobnum(contactItem.getMobnum());
							contact.setUserType(contactItem.getUserType());
							Intent intent = new Intent(ContactActivity.this,
									OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							startActivity(intent);
						}
					}
				} else if (mobj instanceof Group) {
					Group groupItem = (Group) mobj;
					// A group opens as a group chat with isGroup 1 and an empty chatUserType; a
					// group whose id is empty or equals one's own personId is not opened.
					String personId = groupItem.getGroupId();
					if (!TextUtils.isEmpty(personId)
							&& !personId.equals(EyuPreference.I()
									.getPersonId())) {
						Intent intent = new Intent(ContactActivity.this,
								ChatActivity.class);
						intent.putExtra("chatId", personId);
						intent.putExtra("chatName", groupItem.getGroupName());
						intent.putExtra("chatUserType", "");
						intent.putExtra("isOpen", groupItem.getIsOpen());
						intent.putExtra("isGroup", 1);
						startActivity(intent);
					}
				} else if (mobj instanceof MessageHistoryItem) {
					MessageHistoryItem messageHistoryItem = (MessageHistoryItem) mobj;
					Intent intent = new Intent(ContactActivity.this,
							MessageHistoryActivity.class);
					intent.putExtra("title", messageHistoryItem.name);
					intent.putExtra("key", keySearchWord);
					// The grouped messages go along as the extra; the cast needs a Serializable
					// list, which the ArrayList built in filterMessages is.
					intent.putExtra("list",
							(Serializable) messageHistoryItem.list);
					startActivity(intent);
				}
			}
		});
		mHeaderListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Touching the results hides the keyboard; returning false leaves the touch to the
				// list's own scrolling and clicks.
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	// 搜索
	private void search(String keyWord) {
		// All result and section lists are cleared first, since the queries and setData only
		// append; setData must come last, after all three queries have filled their lists.
		if (mSearchessages != null) {
			mSearchessages.clear();
		}
		if (mContacts != null) {
			mContacts.clear();
		}
		if (mGroups != null) {
			mGroups.clear();
		}
		if (mHistoryItems != null) {
			mHistoryItems.clear();
		}
		if (sectionPosS != null) {
			sectionPosS.clear();
		}
		if (adapterList != null) {
			adapterList.clear();
		}

		queryContacts(keyWord);
		queryGroups(keyWord);
		queryChatMessage(keyWord);

		setData(keyWord);
	}

	// 搜索消息
	private void queryChatMessage(String value) {
		QueryBuilder<Message> mQb = messageDao.queryBuilder();
		// Both where conditions must hold: content contains the keyword and type equals 0. The
		// keyword goes straight into the LIKE pattern, so a typed % or _ acts as a wildcard.
		mQb.where(MessageDao.Properties.Content.like("%" + value + "%"));
		mQb.where(MessageDao.Properties.Type.eq(0));
		if (mQb.list() != null) {
			mSearchessages.addAll(mQb.list());
		}
		// filterMessages reads the first element without a check, so it is reached only when at
		// least one message matched.
		if (mSearchessages == null || mSearchessages.size() == 0) {
		} else {
			// 过滤
			filterMessages();
		}
	}

	// 搜索联系人
	private void queryContacts(String value) {
		QueryBuilder<Contact> qb = contactDao.queryBuilder();
		// Matches the keyword anywhere in the name, with no filter on contact type, so search
		// covers every cached contact.
		qb.where(ContactDao.Properties.Name.like("%" + value + "%"));
		if (qb.list() != null) {
			mContacts.addAll(qb.list());
		}
	}

	// 搜索群组
	private void queryGroups(String value) {
		// Groups are found two ways: groups of any user whose name matches, and groups whose own
		// name matches.
		QueryBuilder<User> uQb = userDao.queryBuilder();
		uQb.where(UserDao.Properties.Name.like("%" + value + "%"));
		List<User> list = uQb.list();
		List<String> mgid = new ArrayList<String>();
		for (User usr : list) {
			mgid.add(usr.getGroupId());
		}
		// Deduplicating ids first means one query per group, not per member; two matching users in
		// the same group give one id and one query.
		removeDuplicate(mgid);
		for (String id : mgid) {
			QueryBuilder<Group> gQb = groupsDao.queryBuilder();
			gQb.where(GroupDao.Properties.GroupId.eq(id));
			if (gQb.list() != null && gQb.list().size() > 0) {
				mGroups.addAll(gQb.list());
			}
		}

		QueryBuilder<Group> mgQb = groupsDao.queryBuilder();
		mgQb.where(GroupDao.Properties.GroupName.like("%" + value + "%"));
		if (mgQb.list() != null && mgQb.list().size() > 0) {
			mGroups.addAll(mgQb.list());
		}
		// The two sources can return the same group; removeDuplicate drops entries that are equal
		// and also reorders the list into HashSet iteration order.
		removeDuplicate(mGroups);
	}

	// 设置数据
	private void setData(String keyWord) {
		// The strings 1, 2 and 3 are marker rows for the contact, group and message-history
		// sections; each appears once, so indexOf finds its own position. Example: two contacts,
		// no groups and one history give adapterList [1, c1, c2, 3, h1] and sectionPosS [0, 3].
		if (mContacts != null && mContacts.size() > 0) {
			adapterList.add("1");
			sectionPosS.add(adapterList.indexOf("1"));
			for (Contact mContact : mContacts) {
				adapterList.add(mContact);
			}
		}

		if (mGroups != null && mGroups.size() > 0) {
			adapterList.add("2");
			sectionPosS.add(adapterList.indexOf("2"));
			for (Group mContact : mGroups) {
				adapterList.add(mContact);
			}
		}
		if (mHistoryItems != null && mHistoryItems.size() > 0) {
			adapterList.add("3");
			sectionPosS.add(adapterList.indexOf("3"));
			for (MessageHistoryItem mHistoryItem : mHistoryItems) {
				adapterList.add(mHistoryItem);
			}
		}
		if (adapterList.size() == 0) {
			// With no result of any kind the popup is sized to 500 pixels and shows the empty tip
			// in place of the list.
			popupWindow.setHeight(500);
			tip.setVisibility(View.VISIBLE);
			mHeaderListView.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.GONE);
			mHeaderListView.setVisibility(View.VISIBLE);
			// A new SearchAdapter is made on each search and also gets the keyword.
			mHeaderListView.setAdapter(new SearchAdapter(this, adapterList,
					sectionPosS, keyWord));
		}
	}

	// 消息title过滤
	private void filterMessages() {
		// Groups the matched messages by toName: names are collected and deduplicated, then each
		// name gets the messages sent to it. Example: messages to A, B, A give an item A with two
		// messages and an item B with one, in HashSet order.
		chatTypeList = new ArrayList<String>();
		chatTypeList.add(mSearchessages.get(0).getToName());

		for (int i = 1; i < mSearchessages.size(); i++) {
			chatTypeList.add(mSearchessages.get(i).getToName());
		}
		removeDuplicate(chatTypeList);

		for (String key : chatTypeList) {
			List<Message> mtList = new ArrayList<Message>();
			for (Message msg : mSearchessages) {
				if (key.equals(msg.getToName())) {
					mtList.add(msg);
				} else {
					continue;
				}
			}
			MessageHistoryItem messageHistoryItem = new MessageHistoryItem();
			messageHistoryItem.name = key;
			messageHistoryItem.list = mtList;
			mHistoryItems.add(messageHistoryItem);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void removeDuplicate(List list) {
		// Rebuilds the list in place through a HashSet, so duplicates are decided by equals and
		// hashCode and the original order is lost; callers rely on the same list object being
		// changed.
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
	}

}
