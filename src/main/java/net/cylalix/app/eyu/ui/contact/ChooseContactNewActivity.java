/*
 * Lets the user pick contacts from the local contact store and sends the picks to the IM layer,
 * either as a new group chat, as members added to an existing group, or as a forward. On start the
 * stored user type decides which list is built from the greenDAO store, and contacts are fetched
 * over HTTP first when the store has none of the wanted type. The parent view, the teacher view
 * and the class filter all rebuild the same shared row and section lists that the pinned list and
 * the index bar read. Taps in the list or in the search popup edit mSetList, and refresh() derives
 * the avatar strip and the OK count from it. OK runs JoinGroupTask, and the group reply arrives
 * through the EventBus handler, which either returns a result to the caller or opens the chat.
 */
package net.cylalix.app.eyu.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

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
import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.ContactAll;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.MessageHistoryItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedChooseAdapter;
import net.cylalix.app.eyu.ui.contact.adapter.SearchChooseContactAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * Implements OnClickListener itself, so one onClick dispatches by view id for the choice rows, OK,
 * back, cancel and the empty view.
 */
public class ChooseContactNewActivity extends BaseActivity implements OnClickListener {
	
	private static String TAG = ChooseContactNewActivity.class.getSimpleName();
	private static final int CHAT_MEMBER_LIMIT = 16;
	/**
	 * Values of mCurrentSelectState: 0 is the default view with the choice rows, 1 the parent list
	 * by class and 2 the teacher list. The value decides what goBack, setBarText, the list
	 * builders and the search queries do.
	 */
	private static final int CHOOSE_TYPE_FOR_DEF = 0;
	private static final int CHOOSE_TYPE_FOR_PARENT = 1;
	private static final int CHOOSE_TYPE_FOR_TEACHER = 2;
	/** 教育者账号的选择状态,返回时直接关闭页面 */
	private static final int CHOOSE_TYPE_FOR_TEACHER_NO_CLASS = 3;
	private DaoSession daoSession;
	private ContactDao contactsDao;
	private GroupDao groupsDao;
	private UserDao userDao;
	private PopupWindow mFilterPopupWindow;
	private ListView mExpandListView;
	private LinearLayout mPopView;
	
	private List<ClassEntity> mClassEntities;
	private List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
	private TextView mTitleTextView, mCancelTextView,mDivider;
	private ImageView mGoBackImg ;
	private RelativeLayout mSelectGroupLine, mSelectParentLine, mSelectTeacherLine;
	private ImageButton leftButon, RightIcon; 
	private PinnedSectionListView mSectionlistview;
	private IndexBarView mIndexbarView;
	private Button mOkBtn;
	private RecyclerView mRecycler;
	private RelativeLayout tip;
	
	/**
	 * 0 starts a new chat, and JoinGroupTask then adds the current user and builds the name from
	 * the picks. Any other value adds members to the group in mChatId.
	 */
	private int isGroup = 0; //是否为群聊
	private int mCurrentSelectState = CHOOSE_TYPE_FOR_DEF;
	private String mChatId, mChatName;
	/**
	 * 1 is the member-pick mode, in which refresh() draws the strip and JoinGroupTask posts. 2
	 * caps a pick at three contacts. It is read from the "state" extra and defaults to 1.
	 */
	private int mState = 1;
	private boolean isBack = true;//true表示原来界面  false表示跳转到聊天界面	
	
	private List<MessageHistoryItem> mHistoryItems;
	
	/**
	 * Row list and section-header positions are shared by reference with PinnedChooseAdapter and
	 * the index bar. The setupUI methods therefore clear and refill them in place rather than
	 * replacing them.
	 */
	private List<Integer> mSectionPos = new ArrayList<Integer>();
	private List<Contact> mNewContact = new ArrayList<Contact>();
	/**
	 * Holds every selected contact, defaults included. The list adapter holds this same list to
	 * draw check marks, and JoinGroupTask sends it as the member list.
	 */
	private List<Contact> mSetList = new ArrayList<Contact>(); //选中列表
	/**
	 * Contacts passed in the "contacts" extra. The tap handlers never remove these from mSetList,
	 * so they stay selected.
	 */
	private List<Contact> mDefaultList = new ArrayList<Contact>(); //选中列表 没有删除功能
	/**
	 * New picks only (mSetList minus the defaults), plus an optional tip placeholder. It backs the
	 * avatar strip and gives the size checked in createChat.
	 */
	private List<Contact> mJoinList = new ArrayList<Contact>(); //选中列表
    
    private List<Message> mSearchessages;
	private List<Group> mGroups;
	private List<Contact> mContacts;
	/**
	 * Search rows: the marker strings "1" and "2", each followed by the Contact or Group entries
	 * of its section. sectionPos holds the marker indexes.
	 */
	private List<Object> adapterList;
	private EditText mEditText;
	private MessageDao messageDao;
	private ContactDao contactDao;
	Message mMessage;
	private PopupWindow popupWindow;
	private String keySearchWord;
	private InputMethodManager imm;
	private List<Integer> sectionPos;
	private PinnedSectionListView mHeaderListView;
	private boolean isClear = false;
	private EmptyView mEmptyView;
	private PinnedChooseAdapter mContactAdapter;
	
	/**
	 * While there are fewer new picks than this, refresh() appends a tip placeholder to the strip.
	 */
	private static final int SELECT_DISPLAY_MAX_NUM = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contact_new_view);
		EventBus.getDefault().register(this);
		// initDB must run before LoadDataByUserType, whose queries use contactsDao. initUI must
		// also run before it, since it finds the views and reads the selection extras.
		initDB();
		initUI();
		LoadDataByUserType();
	}

	private void initDB() {
		daoSession = EyuApplication.I.getDaoSession();
		contactsDao = daoSession.getContactDao();
	}

	private void initUI() {
		// Intent extras set the chat target, how a successful join ends the screen, new versus
		// existing group, and the mode. All are optional and take the defaults shown.
		mChatId = getIntent().getStringExtra("chatId");
		mChatName = getIntent().getStringExtra("chatName");
		isBack = getIntent().getBooleanExtra("isBack", true);
		isGroup = getIntent().getIntExtra("isGroup", 0);
		mState = getIntent().getIntExtra("state", 1);
		mMessage = (Message)getIntent().getSerializableExtra("message");
		
		// Copies of the passed contacts go into both lists, so later removals from mSetList leave
		// mDefaultList intact. This must happen before the adapter is built below, because the
		// adapter keeps a reference to mSetList.
		ArrayList<Contact> cList = (ArrayList)getIntent().getSerializableExtra("contacts");
		if(cList != null && cList.size() > 0) {
			mDefaultList = new ArrayList<Contact>(cList);
			mSetList = new ArrayList<Contact>(cList);
		}
		
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText(R.string.send_group_chat);

		mDivider = (TextView) findViewById(R.id.divider);
		
		mGoBackImg = (ImageView)findViewById(R.id.leftBtn);
		mGoBackImg.setOnClickListener(this);

		mSelectGroupLine = (RelativeLayout) findViewById(R.id.selectgroupline);
		mSelectGroupLine.setOnClickListener(this);
		
		mSelectParentLine = (RelativeLayout) findViewById(R.id.selectparentLine);
		mSelectParentLine.setOnClickListener(this);
		
		mSelectTeacherLine = (RelativeLayout) findViewById(R.id.selectteachertLine);
		mSelectTeacherLine.setOnClickListener(this);
		
		mSectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
		// Over-scroll is turned off only when Build.BRAND matches this value, ignoring case.
		if (Build.BRAND.equalsIgnoreCase("meizu")) {
			mSectionlistview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mSectionlistview.setShadowVisible(false);
		mSectionlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped row's holder decides the toggle. A checked contact is unchecked and
				// dropped from mSetList unless it is one of the defaults, which cannot be removed.
				Contact contact = (Contact) arg0.getAdapter().getItem(arg2);
				PinnedChooseAdapter.ViewHolder holder = (PinnedChooseAdapter.ViewHolder) arg1.getTag();
				
				if (holder.cb.isChecked()) {
					if(mDefaultList.size() == 0 || !mDefaultList.contains(contact)) {
						mSetList.remove(contact);
					holder.cb.setChecked(false);
					}
				} else {
					// Adding is refused in mode 2 once three contacts are picked: a fourth tap
					// while mSetList has size 3 only shows the limit toast.
					if(mSetList.size() >2 
							&& mState == 2) {
						Toast.makeText(ChooseContactNewActivity.this, "一次转发至多3个对象", Toast.LENGTH_SHORT).show();
					} else {
						contact.setIsSelected(false);
						mSetList.add(contact);
						holder.cb.setChecked(true);
					}
				}
				
				// Redraws the strip and the OK count from the updated mSetList.
				refresh();
			}
			
		});
		
		// Same view id as mGoBackImg. Its height is the slide distance of the search animation and
		// the vertical offset of the search popup.
		leftButon = (ImageButton) findViewById(R.id.leftBtn);
		
		mOkBtn = (Button) findViewById(R.id.okBtn);
		mOkBtn.setOnClickListener(this);
		
		mCancelTextView = (TextView) findViewById(R.id.cancel);
		mCancelTextView.setText(R.string.app_cancel);
		mCancelTextView.setOnClickListener(this);
		
		mEmptyView = (EmptyView) findViewById(R.id.empty_view);
		mEmptyView.setOnClickListener(this);
		
		// The adapter reads mNewContact, mSectionPos and mSetList directly, so in-place edits
		// followed by notifyDataSetChanged are enough to redraw.
		mContactAdapter = new PinnedChooseAdapter(this,mNewContact,mSectionPos,mSetList);
		mSectionlistview.setAdapter(mContactAdapter);
		mIndexbarView = (IndexBarView) findViewById(R.id.indexbar);
		
		mPopView = (LinearLayout)findViewById(R.id.popView);
		mRecycler = (RecyclerView) findViewById(R.id.recycler);
		// A horizontal strip whose layout manager sizes the view to its items. Its adapter is
		// replaced by refresh() whenever mJoinList is rebuilt.
		WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(ChooseContactNewActivity.this);  
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecycler.setLayoutManager(linearLayoutManager);
		mRecycler.setAdapter(new RvAdapter(this, mJoinList));
		
		findViewById(R.id.message_search_RelativeLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The whole screen slides up by the header button's height over 150 ms and stays
				// there because fill-after is set. The search popup opens only when the slide
				// ends.
				TranslateAnimation animation=new TranslateAnimation(0f,0f,0f,-leftButon.getHeight());
				animation.setDuration(150);
				animation.setFillAfter(true);
				animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {	
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						showPopupWindow();
					}
					});
				ChooseContactNewActivity.getRootView(ChooseContactNewActivity.this).startAnimation(animation);
			}
		});
	}
	
	public void onClick(View v) {
		// Choosing a group hands off to ChooseGroupActivity without changing this screen.
		if(v.getId() == R.id.selectgroupline) {
			mCurrentSelectState = CHOOSE_TYPE_FOR_DEF;
			Intent intent = new Intent(this,ChooseGroupActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.selectparentLine) {
			// Parent view: it retitles the bar, hides the choice rows, builds the class filter,
			// then lists the parents of the first class. If the store holds no parent, it fetches
			// contacts instead.
			mCurrentSelectState = CHOOSE_TYPE_FOR_PARENT;
			showDialog();
			setBarText();
			setLineGone();
			//默认显示第一个班级的家长
			initFilterMenu();
			// initFilterMenu must come first, because initClass fills mExpandListView, which
			// initFilterMenu creates.
			initClass();
			QueryBuilder<Contact> qb = contactsDao.queryBuilder();
			qb.where( ContactDao.Properties.Type.eq("parent"));
			// When the store has no parent, a fetch runs. ContactDbTask then shows every parent
			// through setupUIByClass, not one class, because the state is parent.
			if(qb.count() < 0 || qb.count() == 0) {
				loadNetContact();
			}else {
				// Shows the parents of the first class. With no class an empty class id is used,
				// which lists no parents.
				setupUIByClass2(archivesFilters.isEmpty() ? "" : archivesFilters.get(0).getId());
			}

		} else if(v.getId() == R.id.selectteachertLine) {
			
			// The teacher view lists teachers, school teachers and class teachers. Principals are
			// left out because the state is teacher.
			mCurrentSelectState = CHOOSE_TYPE_FOR_TEACHER;
			showDialog();
			setBarText();
			setLineGone();
			QueryBuilder<Contact> qb = contactsDao.queryBuilder();
			qb.whereOr(
					ContactDao.Properties.Type.eq("teacher"),
					ContactDao.Properties.Type.eq("schoolTeacher"),
					ContactDao.Properties.Type.eq("classTeacher"));
			if(qb.count() < 0 || qb.count() == 0) {
				loadNetContact();
			}else {
				setupUIByEducator();
			}
		} else if (v.getId() == R.id.okBtn) {
			createChat();
			
		}else if (v.getId() == R.id.leftBtn || v.getId() == R.id.cancel) {
			goBack();
		}else if(v.getId() == R.id.empty_view) {
			// The empty view doubles as a retry button. The teacher state recounts educator types,
			// and every other state counts all contacts, then rebuilds the class list or fetches
			// again.
			if(mCurrentSelectState == CHOOSE_TYPE_FOR_PARENT) {
				new ContactClassTask().execute();
			} else if(mCurrentSelectState == CHOOSE_TYPE_FOR_TEACHER) {
				new ContactEducatorTask().execute();
			}else {
				new ContactClassTask().execute();
			}
		}
	}

	/**
	 * Picks the first list from the stored user type. A type not matched below only shows the
	 * choice rows and loads nothing until one is tapped.
	 */
	private void LoadDataByUserType() {
		String userType = EyuPreference.I().getUserType();
		// Parents and students get a single list of teachers and parents, with no choice rows.
		if (userType.equals(UserType.PARENT.toString()) || userType.equals(UserType.STUDENT.toString())) {
			//家长和学生显示老师、家长联系人列表
			mSelectParentLine.setVisibility(View.GONE);
			mSelectTeacherLine.setVisibility(View.GONE);
			mDivider.setVisibility(View.GONE);
			QueryBuilder<Contact> qb = contactsDao.queryBuilder();
			qb.whereOr(ContactDao.Properties.Type.eq("teacher"), ContactDao.Properties.Type.eq("parent"));
			if(qb.count() < 0 || qb.count() == 0) {
				loadNetContact();
			}else {
				setupUIByClass();
			}
			
		} else if(userType.equals(UserType.TEACHER.toString())) {
			// Teachers can pick parents by class through the parent row. Their default list is
			// educators plus principals.
			mSelectParentLine.setVisibility(View.VISIBLE);
			mSelectTeacherLine.setVisibility(View.GONE);
			mDivider.setVisibility(View.VISIBLE);
			mCurrentSelectState = CHOOSE_TYPE_FOR_DEF;
			QueryBuilder<Contact> qb = contactsDao.queryBuilder();
			qb.whereOr(
					ContactDao.Properties.Type.eq("teacher"),
					ContactDao.Properties.Type.eq("schoolTeacher"),
					ContactDao.Properties.Type.eq("classTeacher"));
			if(qb.count() < 0 || qb.count() == 0) {
				loadNetContact();
			}else {
				setupUIByEducator();
			}
			
		}  else if(userType.equals(UserType.EDUCATOR.toString())) {
			// Educator accounts get a fixed educator list, and the NO_CLASS state makes back close
			// the page.
			mCurrentSelectState = CHOOSE_TYPE_FOR_TEACHER_NO_CLASS;
			mSelectParentLine.setVisibility(View.GONE);
			mSelectTeacherLine.setVisibility(View.GONE);
			mDivider.setVisibility(View.GONE);
			QueryBuilder<Contact> qb = contactsDao.queryBuilder();
			qb.whereOr(
					ContactDao.Properties.Type.eq("teacher"),
					ContactDao.Properties.Type.eq("schoolTeacher"),
					ContactDao.Properties.Type.eq("classTeacher"));
			if(qb.count() < 0 || qb.count() == 0) {
				loadNetContact();
			}else {
				setupUIByEducator();
			}
		}  
		else {
			mSelectParentLine.setVisibility(View.VISIBLE);
			mSelectTeacherLine.setVisibility(View.VISIBLE);
			mDivider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the user's contacts over HTTP and stores them through ContactDbTask, which then
	 * builds the list for the current user type and state.
	 */
	private void loadNetContact() {
		showDialog("正在加载");
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		// Request type "2" is sent for a parent real type and "4" for all others. userType is sent
		// only when a stored user object exists.
		if(UserType.PARENT.toString().equals(EyuPreference.I().getRealType())) {
			params.put("type", "2");
		} else {
			params.put("type", "4");
		}
		
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (user != null) {
			params.put("userType", user.getUsertype());
		}
		FinalHttp http = new FinalHttp();
		// 60 000 ms, that is, one minute.
		http.configTimeout(60000);
		http.post(HttpActions.USER_CONTACTS, params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onSuccess(String t) {
						Log.d(t);
						if (!TextUtils.isEmpty(t)) {
							// Parsing and storing run off the main thread, and the list is built
							// in the task's onPostExecute.
							new ContactDbTask().execute(t);
						}  else {
							mEmptyView.stopAnimation();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dismissdialog();
						mEmptyView.stopAnimation();
						Toast.makeText(ChooseContactNewActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						
					}
				});
	}
	
	/**
	 * Rebuilds the teacher/parent list in place: it clears the shared lists, regenerates them,
	 * notifies the adapter, shows the empty view by row count, then hands the same lists to the
	 * index bar.
	 */
	private void setupUIByClass() {
		dismissdialog();
		mNewContact.clear();
		mSectionPos.clear();
		generatorListForParentType(); 
		mContactAdapter.notifyDataSetChanged();
		//如果没有联系人显示空白页面
		if(mContactAdapter.getCount() > 0) {
			mEmptyView.setVisibility(View.GONE);
		}else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		mEmptyView.stopAnimation();
		
		mIndexbarView.setData(mSectionlistview, mNewContact, mSectionPos);
		mSectionlistview.setIndexbarView(mIndexbarView);
	}
	
	/**
	 * Same sequence as setupUIByClass, restricted to parents whose class id equals classId. An
	 * empty id matches only parents whose class id is also empty.
	 */
	private void setupUIByClass2(String classId) {
		dismissdialog();
		mNewContact.clear();
		mSectionPos.clear();
		generatorListForParentType2(classId); 
		mContactAdapter.notifyDataSetChanged();
		//如果没有联系人显示空白页面
		if(mContactAdapter.getCount() > 0) {
			mEmptyView.setVisibility(View.GONE);
		}else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		mEmptyView.stopAnimation();
		
		mIndexbarView.setData(mSectionlistview, mNewContact, mSectionPos);
		mSectionlistview.setIndexbarView(mIndexbarView);
	}
	
	/**
	 * Builds the educator rows: an optional principal section, then the sorted teachers grouped by
	 * their zimu letter.
	 */
	void generatorListForTeacherAccount() {
		List<Contact> principalList = queryDbForprincipal();
		List<Contact> mlContacts = queryDbForTeacherType();
		Collections.sort(mlContacts, ContactEducator.comparator);
		
		// pre carries the letter of the last section opened, so each teacher is compared against
		// it to decide whether a new section starts.
		Contact pre = new Contact();
		
		//当前不是选择老师时,显示校长分组
		if((mCurrentSelectState == CHOOSE_TYPE_FOR_PARENT || mCurrentSelectState == CHOOSE_TYPE_FOR_DEF) 
				&& principalList != null && principalList.size() > 0) {
			pre.setZimu("#");
			pre.setName("校长");
			mNewContact.add(pre);
			mSectionPos.add(mNewContact.indexOf(pre));
			mNewContact.addAll(principalList);
		}
		
		//过滤掉自己
		Contact me = new Contact();
		me.setPersonId(EyuPreference.I().getPersonId());
		me.setName(EyuPreference.I().getRealName());
		mlContacts.remove(me);
		
		// When a contact's zimu differs from the last section, the contact is added twice, and the
		// first copy's index goes into mSectionPos as the section row. Example: on an empty list,
		// with a1 starting the first section, letters A, A, B give rows a1, a1, a2, b1, b1 with
		// sections at 0 and 3.
		for(Contact t : mlContacts) {
			 if(pre == null  || pre.getZimu() == null || !pre.getZimu().equals(t.getZimu())) {
				mNewContact.add(t);
				mSectionPos.add(mNewContact.indexOf(t));
				mNewContact.add(t);
				pre = t;
			} else {
				mNewContact.add(t);
				continue;
			}
		}
	}
	
	/**
	 * Rows for parent and student users, and for the parent view. A teacher section headed "师" is
	 * added unless the state is parent, then the parents follow, grouped by letter as in
	 * generatorListForTeacherAccount.
	 */
	void generatorListForParentType() {
		List<Contact> teacher = queryDbForTeacher();
		List<Contact> mlContacts = queryDbForparent();
		Collections.sort(mlContacts, ContactEducator.comparator);
		Contact pre = new Contact();
		if(mCurrentSelectState != CHOOSE_TYPE_FOR_PARENT && teacher != null && teacher.size() > 0) {
			pre.setZimu("师");
			pre.setName("老师");
			mNewContact.add(pre);
			mSectionPos.add(mNewContact.indexOf(pre));
			mNewContact.addAll(teacher);
		}
		//过滤掉自己
		Contact me = new Contact();
		me.setPersonId(EyuPreference.I().getPersonId());
		me.setName(EyuPreference.I().getRealName());
		mlContacts.remove(me);
		
		for(Contact t : mlContacts) {
			 if(pre == null  || pre.getZimu() == null || !pre.getZimu().equals(t.getZimu())) {
				mNewContact.add(t);
				mSectionPos.add(mNewContact.indexOf(t));
				mNewContact.add(t);
				pre = t;
			} else {
				mNewContact.add(t);
				continue;
			}
		}
	}
	
	/**
	 * Like generatorListForParentType, but only parents whose class id equals classId are sorted
	 * and listed. classId must not be null.
	 */
	void generatorListForParentType2(String classId) {
		List<Contact> teacher = queryDbForTeacher();
		List<Contact> mlContacts = queryDbForparent();
		List<Contact> mtempParent = new ArrayList<Contact>();
		for(Contact contact:mlContacts){
			if(classId.equals(contact.getClassid())){
				mtempParent.add(contact);
			}
		}
		Collections.sort(mtempParent, ContactEducator.comparator);
		Contact pre = new Contact();
		if(mCurrentSelectState != CHOOSE_TYPE_FOR_PARENT && teacher != null && teacher.size() > 0) {
			pre.setZimu("师");
			pre.setName("老师");
			mNewContact.add(pre);
			mSectionPos.add(mNewContact.indexOf(pre));
			mNewContact.addAll(teacher);
		}
		//过滤掉自己
		Contact me = new Contact();
		me.setPersonId(EyuPreference.I().getPersonId());
		me.setName(EyuPreference.I().getRealName());
		mlContacts.remove(me);
		
		for(Contact t : mtempParent) {
			 if(pre == null  || pre.getZimu() == null || !pre.getZimu().equals(t.getZimu())) {
				mNewContact.add(t);
				mSectionPos.add(mNewContact.indexOf(t));
				mNewContact.add(t);
				pre = t;
			} else {
				mNewContact.add(t);
				continue;
			}
		}
	}
	
	/**
	 * Matches the three educator types. Principals and parents are queried by the separate methods
	 * below.
	 */
	public List<Contact> queryDbForTeacherType() {
		QueryBuilder<Contact> qb = contactsDao.queryBuilder();
		qb.whereOr(ContactDao.Properties.Type.eq("teacher"),
        		ContactDao.Properties.Type.eq("schoolTeacher"),
        		ContactDao.Properties.Type.eq("classTeacher"));
		return qb.list();
	}
	
	public List<Contact> queryDbForTeacher() {
		QueryBuilder<Contact> qb = contactsDao.queryBuilder();
		qb.where(ContactDao.Properties.Type.eq("teacher"));
		return qb.list();
	}
	
	public List<Contact> queryDbForprincipal() {
		QueryBuilder<Contact> qb = contactsDao.queryBuilder();
		qb.where(ContactDao.Properties.Type.eq("principal"));
		return qb.list();
	}
	
	public List<Contact> queryDbForparent() {
		QueryBuilder<Contact> qb = contactsDao.queryBuilder();
		qb.where(ContactDao.Properties.Type.eq("parent"));
		return qb.list();
	}
	
	/**
	 * Same rebuild sequence as setupUIByClass, using the educator rows.
	 */
	private void setupUIByEducator() {
		dismissdialog();
		mNewContact.clear();
		mSectionPos.clear();
		generatorListForTeacherAccount(); 
		mContactAdapter.notifyDataSetChanged();
		//如果没有联系人显示空白页面
		if(mContactAdapter.getCount() > 0) {
			mEmptyView.setVisibility(View.GONE);
		}else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		mEmptyView.stopAnimation();
		
		mIndexbarView.setData(mSectionlistview, mNewContact, mSectionPos);
		mSectionlistview.setIndexbarView(mIndexbarView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Back always goes through goBack and is reported as handled, so from a sub-list it steps back
	 * to the default view instead of leaving the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        } else {
            b = super.onKeyDown(keyCode, event);
        }
		return b;
	}
	
	/**
	 * Draws mJoinList as avatars. A tip entry shows the riv_tip view instead of a photo.
	 */
	class RvAdapter extends RecyclerView.Adapter<RvViewHolder> {
		
		Context context;
		List<Contact> contact;
		
		public RvAdapter(Context context, List<Contact> contact) {
			this.context = context;
			this.contact = contact;
		}
		
		@Override
		public RvViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_pop_view_item, parent, false);
			return new RvViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RvViewHolder holder, int position) {
			String personId = contact.get(position).getPersonId();
			boolean isTips = contact.get(position).getIsTips();
			
			if(isTips) {
				holder.riv_tips.setVisibility(View.VISIBLE);
				holder.riv.setVisibility(View.GONE);
			}else {
				holder.riv_tips.setVisibility(View.GONE);
				holder.riv.setVisibility(View.VISIBLE);
				// The avatar URL is the head-image action with the personId appended.
				ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + personId, holder.riv,
						displayOptions());
			}
			
		}
		
		/**
		 * Caches in memory and on disk and shows the default icon while loading, for an empty URI
		 * and on failure. RGB_565 uses half the memory of ARGB_8888 per pixel.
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
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			return builder.build();
		}

		@Override
		public int getItemCount() {
			return contact.size();
		}
	}
	
	class RvViewHolder extends RecyclerView.ViewHolder {
		public RoundedImageView riv;
		public RoundedImageView riv_tips;
		
		public RvViewHolder(View itemView) {
			super(itemView);
			riv = (RoundedImageView) itemView.findViewById(R.id.riv);
			riv_tips = (RoundedImageView) itemView.findViewById(R.id.riv_tip);
		}
	}
	
	/**
	 * EventBus delivers Bundles here on the main thread. Only group broadcasts with action 2 are
	 * handled, and only while the join-entrance flag is 1, which createChat sets, so replies meant
	 * for other screens are ignored.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		String broadcast = bundle.getString("broadcast");
		if(!TextUtils.isEmpty(broadcast) && broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
			int action = bundle.getInt("action", -1);
			if(EyuPreference.I().getJoinGroupEntrance() != 1) return;
			switch (action) {
			
			case 2:
				dismissdialog();
				String groupId = bundle.getString("groupId");
				String groupName = bundle.getString("groupName");
				String plus = bundle.getString("plus");
				int code = bundle.getInt("code", -1);
				// Success needs a non-empty group id and any code other than 0.
				if(!TextUtils.isEmpty(groupId) && code != 0) {
					mChatId = groupId;
					mChatName = groupName;
					// Posts the history refresh and clears the strip off the main thread.
					new MessageTipTask().execute(groupId);
					
					// When isBack is true, the picked contacts, the name and the id go back to the
					// caller; for a new chat these contacts include the current user. When it is
					// false, the chat screen opens instead.
					if (isBack) {
						Intent data = new Intent();
						data.putExtra("data", new ArrayList<Contact>(mSetList) );
						data.putExtra("chatName", groupName);
						data.putExtra("chatId", groupId);
						setResult(RESULT_OK,data);
						this.finish();
					} else {
						Intent intent = new Intent(this,ChatActivity.class);
						intent.putExtra("chatId", mChatId);
						intent.putExtra("isOpen", false);
						intent.putExtra("chatName", mChatName);
						intent.putExtra("isGroup", 1);
						startActivity(intent);
						finish();
					}
				} else {
					// On failure OK is enabled again, the join list is dropped, the own entry
					// added by JoinGroupTask is removed and the join list is rebuilt, so a retry
					// starts from the user's own picks; the strip is frozen.
					Toast.makeText(this, "创建组失败", Toast.LENGTH_SHORT).show();
					mOkBtn.setClickable(true);
					clearJoinList();
					removeMyself();
					refresh();
					disableRecyclerView();
				}
				break;
				
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Re-enables touch on the strip, then, in mode 1 only, rebuilds mJoinList as mSetList minus
	 * the defaults and redraws the strip and the OK label.
	 */
	public void refresh() {
		onableRecyclerView();
		if(mState == 1) {
			mJoinList = new ArrayList<Contact>(mSetList);
			mJoinList.removeAll(mDefaultList);
			int joinSize = mJoinList.size();
			if(joinSize > 0) {
				boolean isAddTips = false;
				// Example: 2 new picks give [a, b, tip] and the label 确定(2), while 5 picks add no
				// tip and show 确定(5).
				if (joinSize < SELECT_DISPLAY_MAX_NUM) {
				addContactTips();
					isAddTips = true;
				}
				mPopView.setVisibility(View.VISIBLE);
				mRecycler.setAdapter(new RvAdapter(this, mJoinList));
				// Scrolls to the last entry so that the tip or the newest pick is in view.
				mRecycler.scrollToPosition(mJoinList.size()-1);
				int actual = mJoinList.size();
				mOkBtn.setText("确定("+(isAddTips ? actual-1 : actual)+")");
			}else {
				mPopView.setVisibility(View.GONE);
				mOkBtn.setText("确定");
			}
		}
	}
	
	/**
	 * Appends a single tip Contact unless mJoinList already holds one, so repeated calls add at
	 * most one.
	 */
	public void addContactTips() {
		boolean isAdd = true;
		int size = mJoinList.size();
		for (int i = 0; i < size; i++) {
			Contact contact = mJoinList.get(i);
			if(contact.getIsTips()){
				isAdd = false;
			}
		}
		if (isAdd) {
		Contact contact = new Contact();
		contact.setIsTips(true);
		mJoinList.add(contact);
		}
	}
	
	/**
	 * Refuses when the network is down or the IM connection is not up, each with its own toast.
	 */
	private void createChat() {
		if(!NetWorkUtil.isAvailable(this)) {
			Toast.makeText(this, R.string.network_offline, Toast.LENGTH_SHORT).show();
			return;
		}
		if(!IMConnectorManager.getInstance().isConnected()) {
			Toast.makeText(this, R.string.network_nogood, Toast.LENGTH_SHORT).show();
			return;
		}
		// The size includes the tip entry: 4 picks plus the tip make 5, 15 picks (no tip) pass,
		// and 16 are refused.
		if(this.mJoinList != null && this.mJoinList.size() < 16) {
			// Marks this screen as the entrance, so that onEventMainThread accepts the group
			// reply.
			EyuPreference.I().setJoinGroupEntrance(1);
			new JoinGroupTask().execute(mSetList);
		} else {
			Toast.makeText(this, "每次邀请成员不超过15人", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so events stop arriving once the screen is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Switches from the choice rows to the contact list and index bar.
	 */
	private void setLineGone() {
		if(mSelectGroupLine != null) 
			mSelectGroupLine.setVisibility(View.GONE);
		if(mSelectParentLine != null)
			mSelectParentLine.setVisibility(View.GONE);
		if(mSelectTeacherLine != null)
			mSelectTeacherLine.setVisibility(View.GONE);
		if(mDivider != null)
			mDivider.setVisibility(View.GONE);
		if(mSectionlistview != null)
			mSectionlistview.setVisibility(View.VISIBLE);
		if(mIndexbarView != null)
			mIndexbarView.setVisibility(View.VISIBLE);
		
		
	}
	
	/**
	 * Returns to the choice rows: it hides the empty view, shows the group row, sets the parent
	 * and teacher rows by user type, and shows the divider.
	 */
	private void setLineVisible() {
		if(null != mEmptyView && mEmptyView.getVisibility() == View.VISIBLE)
			mEmptyView.setVisibility(View.GONE);
		
		if(mSelectGroupLine != null) 
			mSelectGroupLine.setVisibility(View.VISIBLE);
		if(EyuPreference.I().getUserType().equals(UserType.EDUCATOR.toString())){
			if(mSelectParentLine != null) 
				mSelectParentLine.setVisibility(View.GONE);
			if(mSelectTeacherLine != null)
				mSelectTeacherLine.setVisibility(View.GONE);
		}
		
		//检查用户类别 确认显示什么样的列表	            
		if(EyuPreference.I().getUserType().equals(UserType.TEACHER.toString())) {
			//老师没有老师对象的选择。
			if(mSelectParentLine != null) 
				mSelectParentLine.setVisibility(View.VISIBLE);
			if(mSelectTeacherLine != null)
				mSelectTeacherLine.setVisibility(View.GONE);
		} else {

			if(mSelectParentLine != null) 
				mSelectParentLine.setVisibility(View.VISIBLE);
			if(mSelectTeacherLine != null)
				mSelectTeacherLine.setVisibility(View.VISIBLE);
		}
		
		if(mDivider != null)
			mDivider.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the title and cancel label for each state. The educator state changes neither.
	 */
	private void setBarText() {
		if (mCurrentSelectState == CHOOSE_TYPE_FOR_DEF) {
			if(mTitleTextView != null) {
				mTitleTextView.setText(R.string.send_group_chat);
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			if (this.mExpandListView != null)
				this.mExpandListView.setVisibility(View.GONE);
			
			if(mCancelTextView != null)
				mCancelTextView.setText(R.string.app_cancel);
		} else if (mCurrentSelectState == CHOOSE_TYPE_FOR_PARENT) {
			
			if(mTitleTextView != null)
				mTitleTextView.setText(R.string.select_parent);
			
			if(mCancelTextView != null)
				mCancelTextView.setText(R.string.goback);
		} else if (mCurrentSelectState == CHOOSE_TYPE_FOR_TEACHER) {
			
			if(mTitleTextView != null)
				mTitleTextView.setText(R.string.select_teacher);
			
			if(mCancelTextView != null)
				mCancelTextView.setText(R.string.goback);
		}
		
	}
	
	
	
	/**
	 * From the default and educator states the page closes. From the parent or teacher list it
	 * returns to the default rows and reloads the teacher list.
	 */
	private void goBack() {
		if(mCurrentSelectState == CHOOSE_TYPE_FOR_DEF) {
			finish();
		} else if (mCurrentSelectState == CHOOSE_TYPE_FOR_PARENT || mCurrentSelectState == CHOOSE_TYPE_FOR_TEACHER) {
			mCurrentSelectState = CHOOSE_TYPE_FOR_DEF;
			setBarText();
			setLineVisible();
			
			// Leaving a sub-list always redraws the educator list, and fetches first when the
			// store holds no educator type.
			QueryBuilder<Contact> qb = contactsDao.queryBuilder();
			qb.whereOr( ContactDao.Properties.Type.eq("teacher"),
					ContactDao.Properties.Type.eq("schoolTeacher"),
					ContactDao.Properties.Type.eq("classTeacher"));
			if(qb.count() < 0 || qb.count() == 0) {
				loadNetContact();
			}else {
				setupUIByEducator();
			}
		} else if (mCurrentSelectState == CHOOSE_TYPE_FOR_TEACHER_NO_CLASS) {
			mCurrentSelectState = CHOOSE_TYPE_FOR_DEF;
			finish();
		} 
		
	}
	
	/**
	 * Posts an update request for the history table to EventBus subscribers, then empties the
	 * strip. This screen's own handler ignores the request because the bundle has no broadcast
	 * key.
	 */
	private class MessageTipTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			Bundle hisBundle = new Bundle();
			hisBundle.putString("operate", "update");
			hisBundle.putString("table", "history");
			EventBus.getDefault().post(hisBundle);
			clearJoinList();
			return true;
		}
		
	}
	
	/**
	 * Sends the membership change in mode 1. The reply comes back as a group broadcast to
	 * onEventMainThread.
	 */
	public class JoinGroupTask extends AsyncTask<List<Contact>, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			showDialog();
			// OK stays disabled until the failure branch of onEventMainThread makes it clickable
			// again.
			mOkBtn.setClickable(false);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(List<Contact>... params) {
			Boolean b = false;
			if(params != null && params.length != 0 && mState == 1) {
				// Probe for the current user. For a new chat it joins mSetList unless an equal
				// entry is already there.
				Contact me = new Contact();
				me.setAccount(EyuPreference.I().getAccount());
				me.setPersonId(EyuPreference.I().getPersonId());
				me.setName(EyuPreference.I().getRealName());
				me.setUserType(EyuPreference.I().getUserType());
				
				if (isGroup == 0 && !mSetList.contains(me)) {
					mSetList.add(me);
				}
				
				MsgGroupTask msgGroup = new MsgGroupTask(ChooseContactNewActivity.this, 2);
				msgGroup.setGroupId(mChatId);
				// For a new chat, the name is the new picks' names joined by commas, with tips
				// skipped.
				if(isGroup == 0 ) {
					mChatName = "";
					for(int i = 0; i < mJoinList.size(); i++) {
						Contact c = mJoinList.get(i);
						if(!c.getIsTips()) {
							mChatName += c.getName();
							if(i < mJoinList.size() - 1) {
								mChatName += ",";
							}
						}
					}
				} else {
					msgGroup.setPlusList(mJoinList);
				}
				
				//去掉末尾多余的逗号
				int index = mChatName.lastIndexOf(",");
				if (index > 0 && index == mChatName.length() - 1) {
					mChatName = mChatName.substring(0, index);
				}
					msgGroup.setGroupname(mChatName);
					msgGroup.setGroupTempName("");
					msgGroup.setPlusList(mJoinList);
					
				// The member list is all of mSetList, while the plus list carries only the new
				// picks from mJoinList.
				msgGroup.setChangeUser(EyuPreference.I().getPersonId());
				msgGroup.setMemberList(mSetList);
				msgGroup.postMsg();
				// true only means the message was handed over. The outcome arrives later as an
				// event.
				b = true;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissdialog();
			// false means the task was not in mode 1 or got no parameter list.
			if(result == null || !result.booleanValue()) {
				Toast.makeText(ChooseContactNewActivity.this, "您还没有添加成员", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	/**
	 * A touch listener that returns true swallows every touch and freezes the strip. It is
	 * attached only while the strip is visible.
	 */
	private void disableRecyclerView () {
		if (mRecycler != null && mRecycler.getVisibility() == View.VISIBLE) {
			mRecycler.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
			});	
		}
	}
	
	/**
	 * Restores normal touch handling by returning false.
	 */
	private void onableRecyclerView () {
		if (mRecycler != null && mRecycler.getVisibility() == View.VISIBLE) {
			mRecycler.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});	
		}
	}
	
	/**
	 * The strip is told about the change on the main thread, since this may run in the background.
	 */
	private void clearJoinList() {
		if (mJoinList != null && mJoinList.size() > 0) {
			mJoinList.clear();
			mRecycler.post(new Runnable() {
				@Override
				public void run() {
					mRecycler.getAdapter().notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Removes the first entry whose name equals the user's real name, matching by name alone, and
	 * stops there.
	 */
	private void removeMyself() {
		if (mSetList != null && mSetList.size() > 0) {
			for (int i = 0; i < mSetList.size(); i++) {
				Contact contact = mSetList.get(i);
				if (contact.getName().equals(EyuPreference.I().getRealName())) {
					mSetList.remove(contact);
					return;
				}
			}
		}
	}
	
	/**
	 * Lets the RecyclerView take the size of its content. In a horizontal strip the width is the
	 * sum of the item widths and the height is the first item's height.
	 */
	public static class WrappingLayoutManager extends LinearLayoutManager {

	    private int[] mMeasuredDimension = new int[2];

	    public WrappingLayoutManager(Context context) {
	        super(context);
	    }

	    @Override
	    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
	                          int widthSpec, int heightSpec) {
	        final int widthMode = View.MeasureSpec.getMode(widthSpec);
	        final int heightMode = View.MeasureSpec.getMode(heightSpec);
	        final int widthSize = View.MeasureSpec.getSize(widthSpec);
	        final int heightSize = View.MeasureSpec.getSize(heightSpec);

	        int width = 0;
	        int height = 0;
	        // Example: three items 40 px wide with 4 px side margins give a width of 3 × 48 = 144
	        // under AT_MOST or UNSPECIFIED.
	        for (int i = 0; i < state.getItemCount(); i++) {
	            measureScrapChild(recycler, i,
	                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
	                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
	                    mMeasuredDimension);

	            if (getOrientation() == HORIZONTAL) {
	                width = width + mMeasuredDimension[0];
	                if (i == 0) {
	                    height = mMeasuredDimension[1];
	                }
	            } else {
	                height = height + mMeasuredDimension[1];
	                if (i == 0) {
	                    width = mMeasuredDimension[0];
	                }
	            }
	        }
	        // An EXACTLY spec replaces the summed size, and the other modes keep it.
	        switch (widthMode) {
	            case View.MeasureSpec.EXACTLY:
	                width = widthSize;
	            case View.MeasureSpec.AT_MOST:
	            case View.MeasureSpec.UNSPECIFIED:
	        }

	        switch (heightMode) {
	            case View.MeasureSpec.EXACTLY:
	                height = heightSize;
	            case View.MeasureSpec.AT_MOST:
	            case View.MeasureSpec.UNSPECIFIED:
	        }

	        setMeasuredDimension(width, height);
	    }

	    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
	                                   int heightSpec, int[] measuredDimension) {
	        // Each item view is fetched, measured inside the padding, sized with its margins and
	        // then recycled, so measuring leaves no views attached.
	        View view = recycler.getViewForPosition(position);
	        if (view != null) {
	            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
	            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
	                    getPaddingLeft() + getPaddingRight(), p.width);
	            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
	                    getPaddingTop() + getPaddingBottom(), p.height);
	            view.measure(childWidthSpec, childHeightSpec);
	            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
	            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
	            recycler.recycleView(view);
	        }
	    }
	}

	/**
	 * Counts all stored contacts: any count shows the class list, and zero starts a network fetch.
	 */
	private class LoadParentsContactTask extends AsyncTask<Void, Integer, Long>{
		
		@Override
		protected Long doInBackground(Void... params) {
			long count = contactsDao.count();
			count = contactsDao.count();
			
			return count;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			if(result > 0) {
				setupUIByClass();
			} else {
				loadNetContact();
			}
		}
	}
	
	/**
	 * Retry path for the parent and default states: the class list when the store has any contact,
	 * otherwise a fetch.
	 */
	private class ContactClassTask extends AsyncTask<Void, Integer, Long>{
		
		@Override
		protected Long doInBackground(Void... params) {
			long count = contactsDao.count();
			count = contactsDao.count();
			
			return count;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			if(result > 0) {
				setupUIByClass();
			} else {
				loadNetContact();
			}
		}
		
	}
	
	/**
	 * Retry path for the teacher state: the educator list is rebuilt when teacher, other,
	 * schoolTeacher or parent rows exist. With none, nothing happens.
	 */
	private class ContactEducatorTask extends AsyncTask<Void, Integer, Long>{
		
		@Override
		protected Long doInBackground(Void... params) {
			QueryBuilder<Contact> qb = contactsDao.queryBuilder();
			qb.whereOr(ContactDao.Properties.Type.eq("teacher"),
					ContactDao.Properties.Type.eq("other"),
					ContactDao.Properties.Type.eq("schoolTeacher"),
					ContactDao.Properties.Type.eq("parent"));
			return qb.count();
		}
		
		@Override
		protected void onPostExecute(Long result) {
			if(result > 0) {
				setupUIByEducator();
			}
		}
		
	}
	
	private class ContactDbTask extends AsyncTask<String, Integer,Long >{
		
		@Override
		protected Long doInBackground(String... params) {
			// Parsing and storing are left to ContactAll.parseJson, and the returned value is not
			// used.
			ContactAll.parseJson(params[0]);
			return null;
		} 
		
		@Override
		protected void onPostExecute(Long result) {
			String userType = EyuPreference.I().getUserType();
			// Parent or student users, and the parent view, get the teacher/parent list. Teacher
			// and educator users get the educator list, and any other type gets no rebuild.
			if (userType.equals(UserType.PARENT.toString()) || userType.equals(UserType.STUDENT.toString())
					|| mCurrentSelectState == CHOOSE_TYPE_FOR_PARENT) {
			    setupUIByClass();
			} else if(userType.equals(UserType.TEACHER.toString())
					|| userType.equals(UserType.EDUCATOR.toString())) {
				setupUIByEducator();
			}
		}
	}

	@SuppressLint("NewApi")
	private void showPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.search_activity, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setFocusable(true);

		// A background drawable is set so that the popup closes on outside touches and back on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Dismissal restores full opacity and slides the screen back down over 500 ms.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 设置背景颜色变
				backgroundAlpha(1f);
				TranslateAnimation animation = new TranslateAnimation(0f, 0f,
						-leftButon.getHeight(), 0f);
				animation.setDuration(500);
				animation.setFillAfter(true);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				ChooseContactNewActivity.getRootView(ChooseContactNewActivity.this).startAnimation(
						animation);
			}
		});
		// Anchored to the header button with a negative y offset of its height, so the popup sits
		// over the header.
		popupWindow.showAsDropDown(leftButon, 0, -leftButon.getHeight());
		backgroundAlpha(0.5f);// 设置屏幕透明度
		initDao();
		initSearchUI(contentView);
		popupInputMethodWindow();
	}

	/**
	 * Returns the first child of the content frame, which is the root of the layout set in
	 * onCreate.
	 */
	private static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	/**
	 * Posted with zero delay, so the keyboard toggle runs after the popup is shown. It also sets
	 * imm, which the search and touch listeners use.
	 */
	private void popupInputMethodWindow() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 0);
	}

	/**
	 * Window alpha runs from 0 to 1, and 0.5 dims the screen behind the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Fresh lists are made for each popup, so results from an earlier search session do not carry
	 * over.
	 */
	private void initDao() {
		daoSession = EyuApplication.I.getDaoSession();
		messageDao = daoSession.getMessageDao();
		contactDao = daoSession.getContactDao();
		groupsDao = daoSession.getGroupDao();
		userDao = daoSession.getUserDao();

		mSearchessages = new ArrayList<Message>();
		mContacts = new ArrayList<Contact>();
		mGroups = new ArrayList<Group>();
		mHistoryItems = new ArrayList<MessageHistoryItem>();
		sectionPos = new ArrayList<Integer>();
		adapterList = new ArrayList<Object>();
	}
	/**
	 * 初始化搜索页面
	 * 
	 * @param contentView
	 **/
	private void initSearchUI(View contentView) {
		RightIcon = (ImageButton) contentView
				.findViewById(R.id.search_right_icon);
		tip = (RelativeLayout) contentView.findViewById(R.id.tv_null_tip);
		mEditText = (EditText) contentView.findViewById(R.id.search);
		contentView.findViewById(R.id.search_cacel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
					}
				});
		RightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears only when text is present. The adapter is dropped so the old results
				// disappear.
				if (isClear) {
					mEditText.setText("");
					if (mHeaderListView != null) {
						mHeaderListView.setAdapter(null);
					}
				}
			}
		});
		mEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The search key hides the keyboard and searches on the current text.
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
				// Every non-empty change searches at once. Emptying the text hides the clear icon
				// but keeps the last results.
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
				// Positions map directly to adapterList, from which the search adapter was built.
				// Marker strings match neither branch and are ignored.
				Object mobj = adapterList.get(arg2);

				if (mobj instanceof Contact) {
					Contact contact = (Contact) mobj;

					Contact mContact = (Contact) arg0.getAdapter().getItem(arg2);
					// queryContacts flags contacts already in mSetList, so tapping one that is
					// already picked only shows a toast.
					if(mContact.getSelectedOther()){
						ToastUtil.showToast(ChooseContactNewActivity.this, R.string.contact_is_selected);
					} else {
						SearchChooseContactAdapter.SearchHolder holder = (SearchChooseContactAdapter.SearchHolder) arg1.getTag();
						if (holder.cb.isChecked()) {
							if((mDefaultList.size() == 0 || !mDefaultList.contains(mContact))) {
								mSetList.remove(mContact);
								holder.cb.setChecked(false);
							}
						} else {
							// The same three-contact limit in mode 2 as in the main list.
							if(mSetList.size() >2 
									&& mState == 2) {
								Toast.makeText(ChooseContactNewActivity.this, "一次转发至多3个对象", Toast.LENGTH_SHORT).show();
							} else {
								mSetList.add(mContact);
								holder.cb.setChecked(true);
							}
						}

						refresh();
						mContactAdapter.notifyDataSetChanged();
						// After a toggle the popup closes, which also slides the screen back.
						popupWindow.dismiss();
					}
				} else if (mobj instanceof Group) {
					Group groupItem = (Group) mobj;
					String personId = groupItem.getGroupId();
					if (!TextUtils.isEmpty(personId)) {
						// The group id is compared with the user's personId, and no chat opens
						// when they are equal.
						if (!personId.equals(EyuPreference.I().getPersonId())) {
							Intent intent = new Intent(
									ChooseContactNewActivity.this, ChatActivity.class);
							intent.putExtra("chatId", personId);
							intent.putExtra("chatName", groupItem.getGroupName());
							intent.putExtra("chatUserType", "");
							intent.putExtra("isOpen", groupItem.getIsOpen());
							intent.putExtra("isGroup", 1);
							
							startActivity(intent);
						}
					}

				}
			
			}
		});
		mHeaderListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Any touch on the results hides the keyboard. Returning false lets the list still
				// scroll and take clicks.
				if (imm != null && imm.isActive()) { // 隐藏软式键盘
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);// 强制隐藏键盘
				}
				return false;
			}
		});
	}

	/**
	 * 搜索联系人和群组
	 **/
	private void search(String keyWord) {
		// All result lists are cleared first, so each search shows only its own matches.
		if (mSearchessages != null)
			mSearchessages.clear();
		if (mContacts != null)
			mContacts.clear();
		if (mGroups != null)
			mGroups.clear();
		if (sectionPos != null)
			sectionPos.clear();
		if (adapterList != null)
			adapterList.clear();

		queryContacts(keyWord);
		queryGroups(keyWord);

		setData(keyWord);

	}

	/**
	 * 按名称查询联系人,并标记已选中的联系人
	 ***/
	private void queryContacts(String value) {
		// The state narrows the type: teachers and school teachers in the teacher view, parents in
		// the parent view, any type otherwise. The name must contain value.
		QueryBuilder<Contact> qb = contactDao.queryBuilder();
		if (mCurrentSelectState == CHOOSE_TYPE_FOR_TEACHER) {
			qb.whereOr(
					ContactDao.Properties.Type.eq("teacher"),
					ContactDao.Properties.Type.eq("schoolTeacher"));
		}
		if(mCurrentSelectState == CHOOSE_TYPE_FOR_PARENT) {
			qb.where(ContactDao.Properties.Type.eq("parent"));
		}
		qb.where(ContactDao.Properties.Name.like("%" + value + "%"));
		if (qb.list() != null)
			mContacts.addAll(qb.list());
		
		// Marks results whose personId matches a selected contact. With nothing selected, all
		// results are unmarked.
		if(mSetList != null && mSetList.size() > 0) {
			//处理搜索页面已选人
			if(mContacts != null && mContacts.size() > 0) {
					for(Contact mc : mSetList) {
					for(Contact mg : mContacts) {
						if(mc.getPersonId().equals(mg.getPersonId())) {
							mg.setSelectedOther(true);
						}
					}
				}
			}
		} else {
			if(mContacts != null && mContacts.size() > 0) {
				for(Contact mg : mContacts) {
					mg.setSelectedOther(false);
				}
			}
		}
	}

	/**
	 * 按成员名称查询所在的群组
	 ***/
	private void queryGroups(String value) {
		// Group results appear only in the default and educator states.
		if (mCurrentSelectState == CHOOSE_TYPE_FOR_TEACHER) {
			return;
		}
		if (mCurrentSelectState == CHOOSE_TYPE_FOR_PARENT) {
			return;
		}
		// Finds users whose name contains value, takes each of their group ids once and loads
		// those groups. For example, users in g1, g1 and g2 load g1 and g2.
		QueryBuilder<User> uQb = userDao.queryBuilder();
		uQb.where(UserDao.Properties.Name.like("%" + value + "%"));
		List<User> list = uQb.list();
		List<String> mgid = new ArrayList<String>();
		for (User usr : list) {
			mgid.add(usr.getGroupId());
		}
		removeDuplicate(mgid);
		for (String id : mgid) {
			QueryBuilder<Group> gQb = groupsDao.queryBuilder();
			gQb.where(GroupDao.Properties.GroupId.eq(id));
			if (gQb.list() != null && gQb.list().size() > 0) {
				mGroups.addAll(gQb.list());
			}
		}
	}

	private void setData(String keyWord) {
		if (mContacts != null && mContacts.size() > 0) {
			// Example: two contacts and one group give ["1", c1, c2, "2", g1] with section
			// positions [0, 3].
			adapterList.add("1");
			sectionPos.add(adapterList.indexOf("1"));
			for (Contact mContact : mContacts) {
				adapterList.add(mContact);
			}
		}
		if (mGroups != null && mGroups.size() > 0) {
			adapterList.add("2");
			sectionPos.add(adapterList.indexOf("2"));
			for (Group mContact : mGroups) {
				adapterList.add(mContact);
			}
		}
		if (adapterList.size() == 0) {
			// With no match, the tip shows and the popup height is set to 500 px.
			popupWindow.setHeight(500);
			tip.setVisibility(View.VISIBLE);
			mHeaderListView.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.GONE);
			mHeaderListView.setVisibility(View.VISIBLE);
			mHeaderListView.setAdapter(new SearchChooseContactAdapter(this,
					adapterList, sectionPos, keyWord));
		}
	}

	/**
	 * Removes duplicates in place through a HashSet, so the original order is not kept.
	 */
	public List removeDuplicate(List list) {
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
		return list;
	}
	
	/**
	 * Builds the class picker as a full-screen popup that closes on back or menu, or on a release
	 * outside the list.
	 */
	private void initFilterMenu() {
		LayoutInflater minflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View menuView = minflater.inflate(R.layout.archives_filter_panel, null);
		mExpandListView = (ListView) menuView.findViewById(R.id.listView1);
		mFilterPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mExpandListView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();
					}
				}
				return false;
			}
		});
		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		menuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				View v1 = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect mRect = new Rect();
				v1.getHitRect(mRect);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!mRect.contains(x, y)) {
						if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
							mFilterPopupWindow.dismiss();
						}
					}
				}
				// Returning true consumes every touch on the panel background.
				return true;
			}
		});
		mFilterPopupWindow.setOutsideTouchable(true); // 设置可允许在PopupWindow之外触摸
		mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPopupWindow.update();
		
		mFilterPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// After the picker closes, the filter icon is restored on the title.
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_zone_filter), null);
			}
		});
	}
	
	/**
	 * Turns the user's classes into filter entries. The stored user must be present; with no class
	 * the title keeps its text.
	 */
	private void initClass() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		mClassEntities = ClassEntitysManager.paserClassEntities(user.getClassEntitys());
		archivesFilters.clear();
		// One filter per class, in parsed order. The first one is the class the parent view opens
		// on.
		for (int i = 0; i < mClassEntities.size(); i++) {
			ArchivesFilter archivesFilter = new ArchivesFilter();
			ClassEntity classEntity = mClassEntities.get(i);
			archivesFilter.setId(classEntity.getClassId());
			archivesFilter.setName(classEntity.getClassName());
			archivesFilters.add(archivesFilter);
		}
		// The menu is filled before the title changes, so the adapter still receives the state
		// title at this point.
		showFilterMenu(archivesFilters);
		initTitleFilter();
	}
	
	private void initTitleFilter() {
		mTitleTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterMenu(archivesFilters);
				mFilterPopupWindow.showAsDropDown(mTitleTextView);
			}
		});
		// Only with two or more classes does the title look and act like a dropdown.
		// setClickable(false) must come after setOnClickListener, which makes the view clickable,
		// so with a single class the title stays inert.
		if (archivesFilters.size() > 1) {
			mTitleTextView.setBackgroundResource(R.drawable.button_selector);
			mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_zone_filter), null);
			mTitleTextView.setText(archivesFilters.get(0).getName());
		} else {
			mTitleTextView.setClickable(false);
			if (archivesFilters.size() > 0) {
				mTitleTextView.setText(archivesFilters.get(0).getName());
			}
		}
	}
	
	private void showFilterMenu(final List<ArchivesFilter> archivesFilters) {
		ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(ChooseContactNewActivity.this, archivesFilters);
		mExpandListView.setAdapter(adapter);
		// The adapter receives the current title text, which after a pick is the chosen class
		// name.
		adapter.setTitle(mTitleTextView.getText().toString());
		mExpandListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mFilterPopupWindow.dismiss();
				// Closes the picker first, then shows the parents of the picked class.
				onClickFilter(archivesFilters.get(position).getName(),archivesFilters.get(position).getId());
			}
		});
	}
	
	/**
	 * The title and the list both follow the picked class.
	 */
	private void onClickFilter(String titleName, String id) {
		mTitleTextView.setText(titleName);
		setupUIByClass2(id);
	}
}
