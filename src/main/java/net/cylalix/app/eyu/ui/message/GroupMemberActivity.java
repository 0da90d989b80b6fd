/*
 * Shows the members of one group chat as a list sorted by pinyin with letter section headers, plus
 * a popup search by name. The "members" extra is parsed by LoadUserTask, and each listed person id
 * is looked up in the local User table. The matches become Contacts tagged with their pinyin and
 * its first letter. onPostExecute keeps them in mCurrentGroupMembers, and setupUI builds the
 * sectioned list that the pinned adapter and the index bar share by reference. Tapping the search
 * bar slides the screen up, then opens a popup that filters mCurrentGroupMembers as the user
 * types. Tapping a member opens either the user's own profile or the other person's profile.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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

/**
 * Member list activity; the back button is its only click handled through the activity-level
 * onClick.
 */
public class GroupMemberActivity extends BaseActivity implements OnClickListener {

    private TextView title;
    private ImageButton leftBtn;
    private InputMethodManager imm;

    private PinnedSectionListView listview;

    /**
     * Index bar drawn beside the list; setupUI gives it the same member and section lists the
     * adapter uses.
     */
    private IndexBarView mIndexbarView;
    /**
     * Positions in mMembersList of the header entries, one per first letter; the adapter reads
     * this same list object, so it is cleared and refilled rather than replaced.
     */
    private List<Integer> mSectionPos = new ArrayList<Integer>();

    /**
     * Sorted members with an extra entry in front of each letter group for its header, so its size
     * is the member count plus the number of letter groups.
     */
    private List<Contact> mMembersList = new ArrayList<Contact>();

    private ChatPinnedAdapter mMemberAdapter;

    DaoSession daoSession;

    UserDao userDao;

    /**
     * Takes the DAO from the application-wide session; LoadUserTask queries userDao, so this must
     * run before initUI starts that task.
     */
    void initDb() {
        daoSession = EyuApplication.I.getDaoSession();
        userDao = daoSession.getUserDao();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_view);
        initDb();
        initUI();
    }
    
    private String groupId = "";
    private String members = "";
    private void initUI() {
        groupId = getIntent().getStringExtra("chatId");
        // Person ids packed into one string, later split by StringFunction.stringToArray in
        // LoadUserTask.
        members = getIntent().getStringExtra("members");
        title = (TextView)findViewById(R.id.title);
        title.setText("群成员");
        leftBtn = (ImageButton)findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        leftBtn.setVisibility(View.VISIBLE);

        listview = (PinnedSectionListView)findViewById(R.id.pinsectionlistview);
        // The adapter is built around mMembersList and mSectionPos themselves, so setupUI's later
        // refill of those lists reaches it.
        mMemberAdapter = new ChatPinnedAdapter(this, mMembersList, mSectionPos);

        mIndexbarView = (IndexBarView)findViewById(R.id.indexbar);
        listview.setAdapter(mMemberAdapter);
        
        listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows hold the same Contact as the first member of their group, so tapping
				// a header opens that member's profile.
				Contact contact = mMembersList.get(position);
				final String personId = contact.getPersonId();
				// Entries without a person id do nothing; the signed-in user's own id opens their
				// own profile, and any other id opens the other-user screen with a User built from
				// the contact.
				if(!TextUtils.isEmpty(personId)){
					if (personId.equals(EyuPreference.I().getPersonId())) {
						Intent intent = new Intent(GroupMemberActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(GroupMemberActivity.this,
								OtherUserInfoActivity.class);
						intent.putExtra("user", structureUser(contact));
						startActivity(intent);
					}
				}
			}
		});
        
        findViewById(R.id.message_search_RelativeLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Slides the whole content view up by the back button's height over 150 ms;
				// fillAfter keeps it there until the popup's dismiss listener slides it back.
				TranslateAnimation trans = new TranslateAnimation(0, 0, 0, - leftBtn.getHeight());
				trans.setDuration(150);
				trans.setFillAfter(true);
				trans.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The popup opens only after the slide finishes, so it appears in the
						// space the title bar left.
						showPopupWindow();
					}
				});
				getRootView(GroupMemberActivity.this).startAnimation(trans);

			}
		});
        // Started last, once the list, adapter and index bar exist, because its result goes
        // straight into setupUI.
        new LoadUserTask().execute(members);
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
        }
    }

    /**
     * Copies five contact fields into a User for the other-user screen; the photo is not copied
     * here, unlike the search-result click handler.
     */
    private User structureUser(Contact contact){
        User user = new User();
        user.setPersonId(contact.getPersonId());
        user.setName(contact.getName());
        user.setMobnum(contact.getMobnum());
        user.setUserType(contact.getUserType());
        user.setAccount(contact.getAccount());
        return user;
    }
    /**
     * Sorts the loaded members, inserts one header entry per first letter and records where each
     * header landed. For example, sorted members A1, A2, B1 give mMembersList [A1, A1, A2, B1, B1]
     * and mSectionPos [0, 3].
     */
    private void setupUI(List<Contact> result) {
        mMembersList.clear();
        mSectionPos.clear();
        // Sorts in place, and result is the same list as mCurrentGroupMembers, so the search
        // source is sorted too.
        Collections.sort(result, ContactEducator.comparator);
        // Starts from a blank Contact so the first member opens a section whenever that blank
        // Contact's zimu is empty; a member with an empty zimu also makes the next member open a
        // new section.
        Contact pre = new Contact();
        for(Contact p : result) {
            if(TextUtils.isEmpty(pre.getZimu()) || !pre.getZimu().equals(p.getZimu())) {
                mMembersList.add(p);
                // The value stored is whatever index indexOf returns for p; for a Contact not yet
                // in the list, that is the header entry appended just above.
                mSectionPos.add(mMembersList.indexOf(p));
            }
            mMembersList.add(p);
            pre = p;
        }
        if(mMemberAdapter != null) {
            mMemberAdapter.setList(mMembersList);
        }

        // The index bar is handed the list view and the refilled lists each time, then attached,
        // so letter taps can scroll to the recorded header positions.
        mIndexbarView.setData(listview, mMembersList, mSectionPos);
        listview.setIndexbarView(mIndexbarView);
    }
    private PopupWindow popupWindow;
    
    /**
     * Builds a fresh search popup each time. It dims the activity while open, and on dismiss it
     * restores full brightness and slides the content back down over 500 ms.
     */
    @SuppressLint("NewApi")
	private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.search_bar_view, null);
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        popupWindow.setFocusable(true);
        // The background drawable plus focusability let outside touches and the back key dismiss
        // the popup and run the listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
		        TranslateAnimation trans = new TranslateAnimation(0, 0, - leftBtn.getHeight(), 0);
		        trans.setDuration(500);
		        trans.setFillAfter(true);
		        trans.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
		        getRootView(GroupMemberActivity.this).startAnimation(trans);
			}
		});
        // The negative y offset of one button height lifts the popup up over the button it is
        // anchored to.
        popupWindow.showAsDropDown(leftBtn, 0, (-leftBtn.getHeight()));
        // Dims the activity window behind the popup; the popup is its own window, so it stays at
        // full brightness.
        backgroundAlpha(0.5f);
        
        initDao();
        initSearchUI(contentView);
        // Runs after initSearchUI, so the search field exists when the keyboard comes up.
        popupInputMethodWindow();
    }
    
    /**
     * Returns the first child of the content frame, i.e. the layout set by setContentView, so
     * animating it moves the whole screen body.
     */
    private static View getRootView(Activity context){
           return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }
    
    private void popupInputMethodWindow() { 
        Handler handler = new Handler(); 
        // Posting with zero delay makes the toggle run after the current work, once the popup is
        // on screen. It is also where imm is first assigned, which the search-key handler relies
        // on.
        handler.postDelayed(new Runnable() { 
            @Override 
            public void run() { 
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } 
        }, 0); 
    } 
    
    /**
     * Sets the alpha of the whole activity window: 1.0 is opaque and 0.5 is half transparent.
     */
    public void backgroundAlpha(float bgAlpha)
	{
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.alpha = bgAlpha; 
	    getWindow().setAttributes(lp);
	}
    
    private void initDao() {
	}
    
    private ImageButton RightIcon;
    private LinearLayout searchView;
    
    private ListView mHeaderListView;
        
    private RelativeLayout tip;
    
    private EditText mEditText;
    
    private void initSearchUI(View contentView) {
        
        RightIcon = (ImageButton) contentView.findViewById(R.id.search_right_icon);
        tip = (RelativeLayout)contentView.findViewById(R.id.tv_null_tip);
        mEditText = (EditText)contentView.findViewById(R.id.search);
        // Cancel only dismisses; the dismiss listener undoes the dimming and the slide.
        contentView.findViewById(R.id.search_cacel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
        RightIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the text fires onTextChanged with length 0, which switches the icon
				// back, and dropping the adapter empties the shown results.
				mEditText.setText("");
				if (mHeaderListView!= null) {
					mHeaderListView.setAdapter(null);
				}
			}
		});
        
        // The keyboard's search key runs the same search as typing, with the keyboard hidden
        // first; an empty field here matches every member.
        mEditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mEditText.requestFocus();//得到焦点
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0); // 隐藏键盘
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
				// Searches on every edit that leaves text. When the text becomes empty, only the
				// icon changes, and earlier results stay until the clear icon is used.
				if (arg0.length() > 0){
					RightIcon.setBackgroundResource(R.drawable.search_clear);
                    keySearchWord = arg0.toString();
                    search(keySearchWord);
				} else {
					RightIcon.setBackgroundResource(R.drawable.reco_microphone_icon);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
        
        mHeaderListView = (ListView) contentView.findViewById(R.id.pinnedListView);
        mHeaderListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int listindex, long arg3) {
				// Positions map straight onto mSearchResultList, which backs the current
				// ListAdapter.
				Contact contact = mSearchResultList.get(listindex);
				User user = new User();
				final String personId = contact.getPersonId();
				user.setPersonId(personId);
				user.setName(contact.getName());
				user.setMobnum(contact.getMobnum());
				user.setUserType(contact.getUserType());
				user.setPhoto(contact.getPhoto());
				if(!TextUtils.isEmpty(personId)){
					if (personId.equals(EyuPreference.I().getPersonId())) {
						Intent intent = new Intent(GroupMemberActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(GroupMemberActivity.this,
								OtherUserInfoActivity.class);
						intent.putExtra("user", user);
						startActivity(intent);
					}
				}
			}
		});
        
        // Touching the results hides the keyboard; returning false still lets the list scroll and
        // handle clicks.
        mHeaderListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0); // 隐藏键盘
				}
				return false;
			}
		});
	}
    
    //---搜索---//
    private List<Contact> mCurrentGroupMembers = new ArrayList<Contact>();
    /**
     * Matches for the current keyword; search empties and refills this same list object, which the
     * latest ListAdapter wraps.
     */
    private List<Contact> mSearchResultList = new ArrayList<Contact>();
    /**
     * 搜索关键字
     */
    private String keySearchWord;
    
    /**
     * Clears the previous matches, collects new ones from mCurrentGroupMembers, then switches the
     * popup between the result list and the no-match tip.
     */
    private void search(String keyWord) {
        if(mSearchResultList != null){
            mSearchResultList.clear();
        }
        	queryContacts(keyWord);
        setData(keyWord);
	}
    // Matches group members whose name contains the keyword
    private void queryContacts(String value){
    	// The match is case-sensitive and checks names only, so typing a pinyin letter does not
    	// find a Chinese name.
    	for (int i = 0; i < mCurrentGroupMembers.size(); i++) {
    		Contact m = mCurrentGroupMembers.get(i);
			if (m.getName().contains(value)) {
				mSearchResultList.add(m);
			}
		}
    }
    
    private void setData(String keyWord){
        if (mSearchResultList.size() == 0) {
            // With no match, the popup is set to 500 px tall so the tip has room, and the list is
            // hidden.
            popupWindow.setHeight(500);
			tip.setVisibility(View.VISIBLE);
			mHeaderListView.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.GONE);
			mHeaderListView.setVisibility(View.VISIBLE);
	        // A new adapter is built per search over the shared result list.
	        mHeaderListView.setAdapter(new ListAdapter(this, mSearchResultList));
		}
	}
    /**
     * Replaces the list's contents with its distinct elements by equals and hashCode; the new
     * order is the HashSet's iteration order, not the original one.
     */
    public void removeDuplicate(List list)  {   
    	  HashSet h  =   new HashSet(list);   
    	  list.clear();   
    	  list.addAll(h);   
    }
    
	/**
	 * Row adapter for search results: each row shows a round avatar, the name and a role icon.
	 */
	private class ListAdapter extends ArrayAdapter<Contact> {

        private Context context;

        public ListAdapter(Context context, List<Contact> users) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the parent's default view.
            super(context, 0, users);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Contact user = getItem(position);
            ViewHolder holder;
            // Inflates and caches the view lookups only for new rows; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.contact_child_item, null);

                holder = new ViewHolder();
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.headimg = (RoundedImageView)convertView.findViewById(R.id.headimg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            String userpersonId = user.getPersonId();
            String name = user.getName();
            String userType = user.getUserType();
            // The avatar URL is HttpActions.QUERYHEADBYID followed by the person id, loaded with
            // the options below.
            ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+userpersonId, holder.headimg, displayOptions());
            holder.name.setText(name);
            // Types "0" and "1" both get the teacher icon and "2" gets the parent icon; other or
            // empty types set no icon here.
            if (!TextUtils.isEmpty(userType)) {
				if ("0".equals(userType)) {
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
				}else if ("1".equals(userType)) {
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
				}else if ("2".equals(userType)) {
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_parent, 0);
				}
			}
            
            return convertView;
        }
        
        /**
         * Caches avatars in memory and on disk and shows the default user icon while loading, when
         * the URL is empty and when loading fails.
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
            // RGB_565 stores 2 bytes per pixel instead of 4, at the cost of alpha.
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            return builder.build();
        }

        class ViewHolder {

            public TextView name;
            public RoundedImageView headimg;
        }
    }
    
    /**
     * Turns the packed member string into Contacts away from the UI thread and hands the non-empty
     * result to setupUI.
     */
    private class LoadUserTask extends AsyncTask<String, Integer, List<Contact>> {

        @Override
        protected List<Contact> doInBackground(String... params) {
            // A missing argument yields null, which onPostExecute ignores; an empty member string
            // yields an empty list, which it also ignores.
            if(params == null || params.length == 0) {
                return null;
            }
            String members = params[0];
            List<User> mList = new ArrayList<User>();
            List<Contact> contacts = new ArrayList<Contact>();
            
            if(!TextUtils.isEmpty(members)){
    			List<String> list = StringFunction.stringToArray(members);
    			for (String personid:list) {
                    QueryBuilder<User> uQb = userDao.queryBuilder();
                    uQb.where(UserDao.Properties.PersonId.eq(personid));
                    // Ids with no local User row give null and are skipped, so members unknown to
                    // the local database never appear.
                    User user = uQb.unique();
                    if(user != null) {
                        mList.add(user);
                    }
    			}
    			
                HanziConver inst = HanziConver.getInst(EyuApplication.I);
                for (User u:mList) {
                    Contact contact = new Contact();
                    String personId = u.getPersonId();
                    String account = u.getAccount();
                    String name = u.getName();
                    String userType = u.getUserType();
                    contact.setPersonId(personId);
                    contact.setAccount(account);
                    contact.setName(name);

                    // Only the first pinyin reading is used, upper-cased with the default locale;
                    // if it is "li", pinyin becomes "LI" and zimu "L".
                    String[] pinyinArray = inst.getPinYinFromFile(name);
                    String pinyin = pinyinArray[0].toUpperCase(Locale.getDefault());
                    String zimu = pinyin;
                    // An empty pinyin leaves zimu empty, which makes setupUI start a new section
                    // after this member.
                    if(pinyin.length() > 0) {
                        zimu = pinyin.substring(0, 1);
                    }
                    contact.setPinYin(pinyin);
                    contact.setZimu(zimu);
                    contact.setUserType(userType);

                    contacts.add(contact);
                }
			}
            return contacts;

        }

        @Override
        protected void onPostExecute(List<Contact> result) {
            // Null or empty results leave the previous members and the screen untouched.
            if (result != null) {
                if (result.size() > 0 ) {
                	if (mCurrentGroupMembers != null) {
                		mCurrentGroupMembers.clear();
					}
                	// The old list is emptied before being replaced, and the new list is then
                	// sorted in place by setupUI.
                	mCurrentGroupMembers = result;
                    setupUI(result);
                }
            }
        }

    }
}
