/*
 * Shows one class record's resources as tabbed pages grouped by resource type, and gives user type
 * "1" an action sheet to rename, delete or push the record. onCreate reads the intent extras and
 * the stored user, builds the views, then posts a detail request. On a "000000" reply, filterData
 * splits the list into per-type buckets and collects the non-empty ones into mValidList. setupList
 * then binds a pager whose pages are ListViews, each with a type-specific adapter. Each successful
 * rename, delete or push posts a refresh Bundle on the default EventBus. initParams must run
 * before initUI and requestResList because both read mJyUser.
 */
package net.cylalix.app.eyu.ui.classrecords;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassRecDetailInfo;
import net.cylalix.app.eyu.entity.ClassRecDetailInfo.DataBean.ResListBean;
import net.cylalix.app.eyu.entity.ClassRecInfo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.classrecords.adapter.ClassAnswerAdapter;
import net.cylalix.app.eyu.ui.classrecords.adapter.ClassBoardAdapter;
import net.cylalix.app.eyu.ui.classrecords.adapter.ClassVideoListAdapter;
import net.cylalix.app.eyu.ui.classrecords.adapter.ClassWrittingAdapter;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.MessageTopUtil;
import net.cylalix.app.eyu.utils.EduTextUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.ActionSheetforclassrecords;
import net.cylalix.app.eyu.widget.ActionSheetforclassrecords.OnActionSheetSelected;
import net.cylalix.app.eyu.widget.PagerSlidingTabStrip;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for a single class record. It also acts as the click listener for the title bar's
 * left and right buttons.
 */
public class ClassDetailActivity extends SwipeBackActivity implements OnClickListener {

    private MyPagerAdapter mAdapter;
    private ViewPager mPager;
    private PagerSlidingTabStrip mTabs;
    private JyUser mJyUser;
    private String mUserId;
    private String title;
    private ImageButton mLeftBtn;
    private TextView mTextTitle;
    private LinearLayout mCustomEmptyView;
    private ImageButton mRightBtn;

    /**
     * Replaced by the server's resource list in the detail response. filterData reads it to fill
     * the four type buckets below.
     */
    private List<ResListBean> mResourceList = new ArrayList<>();
    /**
     * Buckets for resourceType "0", "1", "2" and "3". filterData appends to them in server order.
     */
    private List<ResListBean> mVideoList = new ArrayList<>();
    private List<ResListBean> mBoardList = new ArrayList<>();
    private List<ResListBean> mChildWrittingList = new ArrayList<>();
    private List<ResListBean> mChildAnswerList = new ArrayList<>();
	/**
	 * Non-empty buckets in tab order: video, board, writing, answer. A pager position indexes this
	 * list directly. Every inner list has at least one element, so get(0) in the adapter and the
	 * page listener has a bean to read.
	 */
	private ArrayList<List<ResListBean>> mValidList = new ArrayList<>();

    /**
     * Each field holds the adapter created most recently for a page of that type. mVideoAdapter is
     * also read by onDestroy and onPageSelected.
     */
    private ClassVideoListAdapter mVideoAdapter;
    private ClassBoardAdapter mBoardAdapter;
    private ClassWrittingAdapter mWrittingAdapter;
    private ClassAnswerAdapter mAnswerAdapter;
    private String mClassID;
    private String mUserName;
    /**
     * The list entry passed in under "resInfo". Its push status picks the action sheet's buttons,
     * and its id and title feed the rename, delete and push requests.
     */
    ClassRecInfo.DataBean.ListBean resInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interactive_detail_class);
		// Extras: "title" is shown in the title bar, and "resInfoid" is the id sent in the detail
		// request.
		title = getIntent().getStringExtra("title");
		mClassID = getIntent().getStringExtra("resInfoid");
		resInfo = (ClassRecInfo.DataBean.ListBean) getIntent().getSerializableExtra("resInfo");
		// Order matters: initUI reads mJyUser's user type, and the request callbacks touch views
		// that initUI looks up.
		initParams();
        initUI();
        requestResList();
        UmengEvent.addClassRecordsEvent(ClassDetailActivity.this,"action_class_history_http_detail");
	}
	
	private void initUI(){
		mTextTitle=(TextView)findViewById(R.id.title);
		mLeftBtn=(ImageButton)findViewById(R.id.leftBtn);
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setOnClickListener(this);

		mRightBtn = (ImageButton) findViewById(R.id.rightBtn);
		// Only user type "1" gets the right button, so only that type can reach the action sheet.
		// For anyone else the button is removed from layout.
		if (mJyUser.getUsertype().equals("1")) {
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtn.setOnClickListener(this);
		} else {
			mRightBtn.setVisibility(View.GONE);
		}
		mTextTitle.setText(title);
		
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Tabs stretch to fill the strip's width, with horizontal padding of 14 per tab.
        mTabs.setShouldExpand(true);
        mTabs.setTabPaddingLeftRight(14);
        mPager = (ViewPager) findViewById(R.id.pager);
        mCustomEmptyView = (LinearLayout) findViewById(R.id.empty_layout);
	}
	
	/**
	 * Builds the detail request for mClassID and fills the pager from the reply. The listener is
	 * attached before the load starts so that its callbacks receive the result.
	 */
	private void requestResList(){
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String httpResultString) {
				ToastUtil.showLongToast(ClassDetailActivity.this, httpResultString);
			}

			@Override
			public void OnEnd(String httpResultString) {
				Log.d("T9", " class detail result = " + httpResultString);
				try {
					Gson gsonsax = new GsonBuilder().serializeNulls().create();
					ClassRecDetailInfo classRecBean = gsonsax
							.fromJson(httpResultString, ClassRecDetailInfo.class);
					// "000000" is the success code. A null result field throws inside the try, so
					// that case falls to the catch below and shows the empty view.
					if (classRecBean != null
							&& classRecBean.getResult().equals("000000")) {
						// A null resList also throws here and reaches the catch. An empty list
						// hides the tabs and pager and shows the empty layout instead.
						if (classRecBean.getData().getResList().size() > 0) {
						    mCustomEmptyView.setVisibility(View.GONE);
							mResourceList = classRecBean.getData().getResList();
							Log.d("T9", " mResourceList size = " + mResourceList.size());
	                        // filterData must run first, because setupList builds the pager
	                        // adapter from the mValidList it fills.
	                        filterData();
	                        setupList();
						} else {
						    mTabs.setVisibility(View.GONE);
						    mPager.setVisibility(View.GONE);
						    mCustomEmptyView.setVisibility(View.VISIBLE);
						}
						
					} else {
						ToastUtil.showLongToast(ClassDetailActivity.this,
								"获取数据异常，请检查您的网络状况");
					}
				} catch (Exception e) {
				    mTabs.setVisibility(View.GONE);
                    mPager.setVisibility(View.GONE);
                    mCustomEmptyView.setVisibility(View.VISIBLE);
					e.printStackTrace();
					ToastUtil
							.showLongToast(ClassDetailActivity.this, "获取数据异常，请检查您的网络状况");
				}

			}
		});
		
		JSONObject json = new JSONObject();
		try {
			// By default the request asks for the logged-in user's own personid.
			String persionId = mJyUser.getPersonid();
			 
			// For the parent user type, the first child parsed from getChilds replaces that id. If
			// parsing yields null or no children, the user's own id is kept.
			if (mJyUser.getUsertype().equals(UserType.PARENT.toString())) {
				List<JyUser> jyUsers = JyUserPaserManager
						.parser(mJyUser.getChilds());
				if (jyUsers != null && jyUsers.size() != 0) {
					JyUser childJyUser = jyUsers.get(0);
					persionId = childJyUser.getPersonid();
				}
			}
			json.put("userSessionId", mJyUser.getUsessionid());
			json.put("id", mClassID);
			json.put("userId",persionId);
			json.put("platformCode",mJyUser.getPlatformCode());
            json.put("loginPlatformCode",mJyUser.getLoginPlatformCode());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startClassJSONObjectLoad(HttpActions.GET_NEW_CLASSROOM_DETAIL, json);
	}
	 /**
	  * 获取个人信息
	  */
	private void initParams() {
		// Reads the user object cached under "eyu.user". A stored user is a precondition, since
		// its fields are dereferenced right away.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
	}
	
	 /**
	  * Sorts mResourceList into buckets by resourceType; types other than "0" to "3" are dropped.
	  * For user type "1", only video and board buckets become tabs. Other users also get the
	  * writing and answer buckets. Example for user "0" with types ["1","0","3","9"]: video, board
	  * and answer buckets each get one bean, "9" is dropped, and mValidList becomes [video, board,
	  * answer], giving three tabs.
	  */
	 private void filterData() {
		 
	        if (mResourceList == null || mResourceList.size() == 0) {
	            return;
	        }
	        
	        for (int i = 0; i < mResourceList.size(); i++) {
                ResListBean bean = mResourceList.get(i);
                if ("0".equals(bean.getResourceType())) {
                    mVideoList.add(bean);
                } else if ("1".equals(bean.getResourceType())){
                    mBoardList.add(bean);
                } else if ("2".equals((bean.getResourceType()))){
                    mChildWrittingList.add(bean);
                } else if ("3".equals(bean.getResourceType())){
                    mChildAnswerList.add(bean);
                }
            }
	        
	        // Writing and answer resources are still bucketed for user type "1", but they are
	        // never added to mValidList, so they get no page.
	        if (mJyUser.getUsertype().equals("1")) {
	        	if (mVideoList.size() > 0) {
					mValidList.add(mVideoList);
				}
	        	if (mBoardList.size()>0) {
					mValidList.add(mBoardList);
				}
			} else {
				if (mVideoList.size() > 0) {
					mValidList.add(mVideoList);
				}
				if (mBoardList.size()>0) {
					mValidList.add(mBoardList);
				}
				if (mChildWrittingList.size()>0) {
					mValidList.add(mChildWrittingList);
				}
				if (mChildAnswerList.size()>0) {
					mValidList.add(mChildAnswerList);
				}
			}
	        Log.d("T9", " mVideoList = " + mVideoList.size() + " mBoardList = "
	                + mBoardList.size() + " mChildWrittingList = " + mChildWrittingList.size()
	                + " mChildAnswerList = " + mChildAnswerList.size());
	        
	    }
	 
	/**
	 * Binds the pager to mValidList and links the tab strip to it. The adapter keeps the same list
	 * reference rather than a copy.
	 */
	private void setupList() {
		mAdapter = new MyPagerAdapter(mValidList);
        mPager.setAdapter(mAdapter);
        mTabs.setViewPager(mPager);
        // Keeps one page on each side of the current one alive. Each page's ListView and adapter
        // are created in instantiateItem.
        mPager.setOffscreenPageLimit(1);
        mTabs.setOnPageChangeListener(new MyPagerChangeListener());
        
        // With a single page, a tab strip adds nothing, so it is hidden.
        if (mValidList.size() == 1) {//隐藏标题栏
			mTabs.setVisibility(View.GONE);
		}
    }
	
	@Override
	protected void onStop() {
	    // Stops any playing video when the Activity is no longer visible.
	    JCVideoPlayer.releaseAllVideos();
	    super.onStop();
	}
	
	@Override
	protected void onDestroy() {
	    // Drops this Activity from the default EventBus, then releases the player and the video
	    // adapter's surface holder. After that the field is cleared, before the base teardown
	    // runs.
	    EventBus.getDefault().unregister(this);
	    JCVideoPlayer.releaseVideoPlayer();
	    if (mVideoAdapter != null) {
            mVideoAdapter.releaseVideoPlayerSurfaceHolder();
            mVideoAdapter = null;
        }
	    super.onDestroy();
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
    }  
	
	/**
	 * One page per bucket in interactList. The page key returned by instantiateItem is the
	 * ListView itself, which is why isViewFromObject compares identity and destroyItem casts the
	 * key back to a View.
	 */
	public class MyPagerAdapter extends PagerAdapter {

	    private ArrayList<List<ResListBean>> interactList;

        public MyPagerAdapter (ArrayList<List<ResListBean>> interactList) {
            this.interactList = interactList;
        }

        @Override
        public int getCount() {
            return interactList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The page's type comes from its first bean. mValidList only holds non-empty lists, so
            // a bean is always there to read.
            List<ResListBean> resBeanList = interactList.get(position);

            // Inflated without a parent; it is added to the pager container below.
            ListView mListView = (ListView) getLayoutInflater().inflate(R.layout.interact_class_item, null);
            String type = resBeanList.get(0).getResourceType();
            if ("0".equals(type)) {
                // A new adapter is created every time the page is instantiated, for example after
                // it leaves the offscreen limit and comes back. The field is overwritten with that
                // latest one.
                mVideoAdapter = new ClassVideoListAdapter(ClassDetailActivity.this,resBeanList);
                mListView.setAdapter(mVideoAdapter);
            } else if ("1".equals(type)) {
                mBoardAdapter = new ClassBoardAdapter(ClassDetailActivity.this,resBeanList);
                mListView.setAdapter(mBoardAdapter);
            } else if ("2".equals(type)) {
                mWrittingAdapter = new ClassWrittingAdapter(ClassDetailActivity.this,resBeanList);
                mListView.setAdapter(mWrittingAdapter);
            } else if ("3".equals(type)) {
                mAnswerAdapter = new ClassAnswerAdapter(ClassDetailActivity.this,resBeanList);
                mListView.setAdapter(mAnswerAdapter);
            }
            view.addView(mListView);
            
            return mListView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabName(position);
        }
        
        /**
         * Maps the page's resource type to its tab label. Types "2" and "3" depend on user type:
         * "0" gets "My works" and "My answers", "2" gets "Child's works" and "Child's answers".
         * Any other user type gets an empty label for those two types.
         */
        public String getTabName(int position) {
            String tabName = "";
            String type = interactList.get(position).get(0).getResourceType();
            if ("0".equals(type)) {
                tabName = "课堂实录";
            } else if ("1".equals(type)) {
                tabName = "课堂板书";
            } else if ("2".equals(type)) {
            	if (mJyUser.getUsertype().equals("0")) {
					tabName = "我的作品";
				}else if (mJyUser.getUsertype().equals("2")) {
					tabName = "孩子作品";
				}
            } else if ("3".equals(type)) {
            	if (mJyUser.getUsertype().equals("0")) {
					tabName = "我的答题";
				}else if (mJyUser.getUsertype().equals("2")) {
					tabName = "孩子答题";
				}
            }
            return tabName;
        }
    }
	
	public class MyPagerChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // When a video bucket exists, filterData adds it first, so it sits at position 0.
            // Moving to any other page releases the videos, but only once a video adapter has been
            // created.
            if (position != 0 && mVideoAdapter != null) {
                JCVideoPlayer.releaseAllVideos();
            }
            // Logs a per-type analytics event for the page that became selected.
            String type = mValidList.get(position).get(0).getResourceType();
            if ("0".equals(type)) {
                UmengEvent.addClassHistoryEvent(ClassDetailActivity.this, "action_class_histiory_detail_courseVideo");
            } else if ("1".equals(type)) {
                UmengEvent.addClassHistoryEvent(ClassDetailActivity.this, "action_class_histiory_detail_blackborad");
            } else if ("2".equals(type)) {
                UmengEvent.addClassHistoryEvent(ClassDetailActivity.this, "action_class_histiory_detail_childWork");
            } else if ("3".equals(type)) {
                UmengEvent.addClassHistoryEvent(ClassDetailActivity.this, "action_class_histiory_detail_childanswer");
            }
        }
        
    }

	@Override
	public void onClick(View v) {
		// The left button closes the screen. The right button, which is visible only for user type
		// "1", opens the action sheet.
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			ClassExtraFun();
			break;
		default:
			break;
		}

	}

	/**
	 * Shows the action sheet configured by resInfo's push status and forwards the chosen button
	 * index to morepopupwindows.
	 */
	private void ClassExtraFun() {
		ActionSheetforclassrecords.showSheet(resInfo.getPushStatus(),
				ClassDetailActivity.this, new OnActionSheetSelected() {

					@Override
					public void onClick(int whichButton) {
						morepopupwindows(whichButton, resInfo);
					}
				}, null);

	}

	/**
	 * The meaning of an index depends on push status. For a pushed record ("1"): 0 renames, 1
	 * deletes, 2 deletes. Otherwise: 0 pushes, 1 renames, 2 deletes. Example: on an unpushed
	 * record, index 0 calls classPushResource directly, with no confirmation dialog.
	 */
	private void morepopupwindows(int whichButton,
			final ClassRecInfo.DataBean.ListBean resInfo) {
		switch (whichButton) {
		case 0:// 推送，未推送；改名，已推送
			if (resInfo.getPushStatus().equals("1")) {
				showRenameDialog(resInfo);
			} else {
				classPushResource(resInfo);
			}

			break;
		case 1:// 改名，未推送；删除，已推送
			if (resInfo.getPushStatus().equals("1")) {
				showDeleteTipDialog(resInfo);
			} else {
				showRenameDialog(resInfo);
			}

			break;
		case 2:// 删除，删除；
			showDeleteTipDialog(resInfo);
			break;
		default:
			break;
		}
	}

	private void showRenameDialog(final ClassRecInfo.DataBean.ListBean resourceInfo) {
		UmengEvent.addClassRecordsEvent(ClassDetailActivity.this, "action_class_history_http_detail_rename");
		// The dialog is shown before its content is set, so that its window exists for
		// setContentView and findViewById.
		final AlertDialog renameDialog = new AlertDialog.Builder(this).create();
		renameDialog.show();
		Window window = renameDialog.getWindow();
		// AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard from
		// serving the EditText. Clearing the flag lets typing work.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.resources_rename_dialog);
		final EditText editText = (EditText) window.findViewById(R.id.et_name);
		window.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						renameDialog.dismiss();
					}
				});
		final Button okBtn = (Button) window.findViewById(R.id.btn_ok);
		// This check runs while the field is still empty. The watcher registered below
		// re-evaluates the button when the title is set further down, because it is attached
		// before that setText.
		if (editText.getText().toString().isEmpty()) {
			okBtn.setEnabled(false);
		} else {
			okBtn.setEnabled(true);
		}
		final ImageButton clearBtn = (ImageButton) window.findViewById(R.id.clear);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// A non-empty field enables OK and shows the clear button; an empty one disables OK
			// and hides it.
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					okBtn.setEnabled(true);
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					okBtn.setEnabled(false);
					clearBtn.setVisibility(View.GONE);
				}
			}
		});
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes only the selected range when there is one, otherwise the whole text.
				// Example: "math.mp4" with the default selection 0..4 becomes ".mp4".
				int selectionStart = editText.getSelectionStart();
				int selectionEnd = editText.getSelectionEnd();
				if (selectionStart != selectionEnd) {
					String text = editText.getText().toString();
					editText.setText(text.substring(0, selectionStart) + text.substring(selectionEnd, text.length()));
				} else {
					editText.setText("");
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty names and names containing special characters or emoji are rejected with a
				// toast, and the dialog stays open. An accepted name closes the dialog. If it
				// equals the current title, no request is sent.
				final String newName = editText.getText().toString();
				if (TextUtils.isEmpty(newName)) {
					ToastUtil.showLongToast(EyuApplication.context,
							"名称不能为空，请重新输入");
				} else if (EduTextUtil.containsUnChar(newName)
						|| EduTextUtil.containsEmoji(newName)) {
					ToastUtil.showLongToast(EyuApplication.context,
							"名称中不能包含特殊字符");
				} else {
					renameDialog.dismiss();
					if (newName.equals(resourceInfo.getTitle())) {// 和原名一样，不改了
						return;
					}
					renameResource(newName, resourceInfo);
				}
			}
		});
		// Preselects the part before the last dot, so typing replaces the name but keeps the
		// extension. Example: "math.mp4" gives 4, and the selection 0..4 covers "math". With no
		// dot (-1) or a leading dot (0), the whole title is selected.
		final int pointend = resourceInfo.getTitle().lastIndexOf(".");
		editText.setText(resourceInfo.getTitle());
		if (pointend > 0) {
			editText.setSelection(0, pointend);
		} else {
			editText.setSelection(0, resourceInfo.getTitle().length());
		}
		Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕尺寸
		WindowManager.LayoutParams p = renameDialog.getWindow()
				.getAttributes();
		// Makes the dialog 90% of the display width.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		renameDialog.getWindow().setAttributes(p);
		InputMethodUtil.showInputMethod(this, editText, 200);

	}

	/**
	 * Sends the rename request for resourceInfo's id with the new name. On "000000", it updates
	 * the title bar, refreshes the top message entry and posts the list refresh. Any other result
	 * toasts the server's "desc".
	 */
	private void renameResource(final String newName,
			final ClassRecInfo.DataBean.ListBean resourceInfo) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		OnWebLoadListener onWebLoadListener = new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String httpResultString) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ClassDetailActivity.this,
							httpResultString);
				}
			}

			@Override
			public void OnEnd(String httpResultString) {
				// The progress dialog is dismissed only while the Activity is still alive. The
				// reply is still parsed afterwards, and toasts use the application context.
				if (!isFinishing()) {
					dismissdialog();
				}
				if (httpResultString != null) {
					try {
						JSONObject jsonObject = new JSONObject(httpResultString);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(EyuApplication.context, "修改成功");
							mTextTitle.setText(newName);
							MessageTopUtil.updateTeacherInteractiveClassMessage(System.currentTimeMillis(), 0, null);
							notifyCLS_RECORD_LIST_REFRESH();
						} else {
							ToastUtil.showLongToast(EyuApplication.context,
									jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(EyuApplication.context,
								"修改失败，请检查您的网络状况");
						e.printStackTrace();
					}

				} else {
					ToastUtil
							.showLongToast(EyuApplication.context, "修改失败");
				}
			}
		};
		manager.setOnWebLoadListener(onWebLoadListener);
		// A failure while filling params is only logged; the request is sent regardless.
		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", mJyUser.getUsessionid());
			params.put("id", resourceInfo.getId());
			params.put("name", newName);
            params.put("platformCode",mJyUser.getPlatformCode());
            params.put("loginPlatformCode",mJyUser.getLoginPlatformCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.GET_CLASSROOM_RENAME, params);
	}

	/**
	 * Confirmation dialog: the left "Delete" button dismisses it and calls deleteResource, and the
	 * right button only dismisses it.
	 */
	private void showDeleteTipDialog(final ClassRecInfo.DataBean.ListBean resourceInfo) {
		UmengEvent.addClassRecordsEvent(ClassDetailActivity.this, "action_class_history_http_detail_delete");
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle("确定要删除课堂记录？").withMessage(null)
		.withDividerColor(null).withButtonLeftText("删除").withButtonRightText("取消").setButtonLeftClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						deleteResource(resourceInfo);
					}
				}).setButtonRightClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();

	}

	/**
	 * Sends the delete request with the logged-in user's own personid and the record id. On
	 * "000000", it refreshes the top message entry, posts the list refresh and closes this screen.
	 */
	private void deleteResource(final ClassRecInfo.DataBean.ListBean resource) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		OnWebLoadListener onWebLoadListener = new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("正在删除资源");
			}

			@Override
			public void OnError(String httpResultString) {
			    if (!isFinishing()) {
			        dismissdialog();
	                ToastUtil.showLongToast(ClassDetailActivity.this,httpResultString);
	            }
			}

			@Override
			public void OnEnd(String httpResultString) {
			    if (!isFinishing()) {
			        dismissdialog();
			    }
				if (httpResultString != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								httpResultString);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(ClassDetailActivity.this,
									"课堂记录删除成功");
							MessageTopUtil.updateTeacherInteractiveClassMessage(System.currentTimeMillis(), 0, null);
							notifyCLS_RECORD_LIST_REFRESH();
							// Called after the refresh is posted, since the record shown here no
							// longer exists.
							finish();
						} else {
							ToastUtil.showLongToast(ClassDetailActivity.this,
									jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ClassDetailActivity.this,
								"课堂记录删除失败，请检查您的网络状况");
						e.printStackTrace();
					}

				} else {
					ToastUtil.showLongToast(ClassDetailActivity.this, "课堂记录删除失败");
				}
			}
		};
		manager.setOnWebLoadListener(onWebLoadListener);
		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", mJyUser.getUsessionid());
			params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
			params.put("userId", mJyUser.getPersonid());
			params.put("id", resource.getId());
            params.put("platformCode",mJyUser.getPlatformCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.GET_CALSSROOM_DELETE, params);
	}

	/**
	 * Confirmation dialog: the left "Push" button dismisses it and calls classPushResource, and
	 * the right button only dismisses it.
	 */
	private void showPushTipDialog(final ClassRecInfo.DataBean.ListBean resourceInfo) {
		UmengEvent.addClassRecordsEvent(ClassDetailActivity.this, "action_class_history_http_detail_push");
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle("确定要推送课堂记录？")
				.withMessage(null)
				.withDividerColor(null).withButtonLeftText("推送")
				.withButtonRightText("取消")
				.setButtonLeftClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						classPushResource(resourceInfo);
					}
				}).setButtonRightClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();

	}

	/**
	 * Sends the push request for the record id. On "000000", it refreshes the top message entry
	 * and posts the list refresh, and the screen stays open. Other results toast the server's
	 * "desc".
	 */
	private void classPushResource(final ClassRecInfo.DataBean.ListBean resource) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		OnWebLoadListener onWebLoadListener = new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("正在推送...");
			}

			@Override
			public void OnError(String httpResultString) {
			    if (!isFinishing()) {
			        dismissdialog();
	                ToastUtil.showLongToast(ClassDetailActivity.this,
	                        httpResultString);
	            }
			}

			@Override
			public void OnEnd(String httpResultString) {
			    if (!isFinishing()) {
			        dismissdialog();
			    }
				if (httpResultString != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								httpResultString);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(ClassDetailActivity.this, "推送成功");
							MessageTopUtil.updateTeacherInteractiveClassMessage(System.currentTimeMillis(), 0, null);
							notifyCLS_RECORD_LIST_REFRESH();
						} else {
							ToastUtil.showLongToast(ClassDetailActivity.this,
									jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ClassDetailActivity.this,
								"推送失败，请检查您的网络状况");
						e.printStackTrace();
					}

				} else {
					ToastUtil.showLongToast(ClassDetailActivity.this, "推送失败");
				}
			}
		};
		manager.setOnWebLoadListener(onWebLoadListener);
		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", mJyUser.getUsessionid());
			params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
			params.put("id", resource.getId());
            params.put("platformCode",mJyUser.getPlatformCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.GET_CLASSROOM_PUSH, params);
	}

	/**
	 * Posts a Bundle on the default EventBus with "CLS_RECORD_LIST_REFRESH" set to true. It is
	 * called after each successful rename, delete or push, so subscribers to Bundle events can
	 * reload the record list.
	 */
	private void notifyCLS_RECORD_LIST_REFRESH() {
		// 通知课堂记录列表刷新
		Bundle b = new Bundle();
		b.putBoolean("CLS_RECORD_LIST_REFRESH", true);
		EventBus.getDefault().post(b);

	}

}
