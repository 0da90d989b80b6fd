/*
 * Shows one video or picture resource of an interactive class, above a two-tab area listing its
 * comments and its praises, and lets the current user comment, reply, delete a comment and toggle
 * a praise. The static launchers pack the class, the resource index and, for all but the no-praise
 * action, a praise/comment summary into the Intent. onCreate reads the stored user, then the
 * Intent, then builds the views, so every view setup can rely on the business ids already being
 * set. Comments load page by page through a pull-to-refresh list. Praise and comment changes are
 * written into the shared summary mPraiseInfoBean, which every successful change then posts on
 * EventBus inside a Bundle.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.entity.InteractiveClassCommentBean;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailBean;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailCommentBean;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailPraiseBean;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailPraiseInfoBean;
import net.cylalix.app.eyu.entity.InteractiveResponseBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.InteractiveCommentManager;
import net.cylalix.app.eyu.manager.InteractiveGetCommentManager;
import net.cylalix.app.eyu.manager.InteractivePraiseInfoManager;
import net.cylalix.app.eyu.manager.InteractivePraiseManager;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.message.adapter.InteractiveclassCommentAdapter;
import net.cylalix.app.eyu.ui.message.adapter.InteractiveclassPraiseAdapter;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click target on this screen registers this activity as its listener, so onClick's single
 * switch routes the title back button, both tabs, the bottom bar, the send button and the overlay.
 */
public class InteractiveClassCommentActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/*（视频）--发送评论并回复*/
	public final static String ACTION_BY_VIDEO_TO_COMMENT = "ActionByVideoToComment"; 
	/*（视频）--发送评论*/
	public final static String ACTION_BY_VIDEO = "ActionByVideo"; 
	/*（图片）--发送评论并回复*/
	public final static String ACTION_BY_PIC_TO_COMMENT = "ActionByPicToComment"; 
	/*（图片）--发送评论*/
	public final static String ACTION_BY_PIC = "ActionByPic"; 
	/*不带点赞数据*/
	public final static String ACTION_NO_PRAISE_INFO = "ActionNoPraiseInfo"; 
	
	/**
	 * The text watcher shows a remaining-character counter once the length passes 489. onClick
	 * blocks sending above this limit with a toast.
	 */
	private final static int COMMENT_LIMIT = 500;  // 用户评论限制
	
	/**
	 * Tab widgets: each tab has a label, a count and an underline whose width setCommentNum or
	 * setCenterPraiseNum resizes to match its sub layout.
	 */
	private RelativeLayout mCenterCommentLayout;
	private TextView mCenterCommentTv;
	private TextView mCenterCommentNumTv;
	private View mCenterCommentLine;
	private RelativeLayout mCenterPraiseLayout;
	private TextView mCenterPraiseTv;
	private TextView mCenterPraiseNumTv;
	private View mCenterPraiseLine;
	
	/**
	 * Only one of these two rows is visible at a time: alertInputMethod shows the edit row and
	 * hideInputMethod shows the button row again.
	 */
	private LinearLayout mBottomBtnLayout;
	private LinearLayout mBottomEditLayout;
	
	private LinearLayout mPraiseLayout;
	private ImageView mPraiseImg;
	private LinearLayout mCommentLayout;
	
	/**
	 * Overlay made visible while the editor is open; clicking it or the list layout closes the
	 * editor through hideInputMethod.
	 */
	private View mBankView;
	
	private EditText mEditText;
	private Button mCommentSendBtn;
	private TextView mCommentLimitTv;
	
	private RelativeLayout mListLayout; 
	private ArchivesPullToRefreshAutoLoadListView mCommentScrollView;
	private ArchivesAutoListView mCommentListView; 
	private InteractiveclassCommentAdapter mCommentAdapter;
	
	private ListView mPraiseListView;
	private InteractiveclassPraiseAdapter mPraiseAdapter;
	
	/**
	 * Backing list passed to the comment adapter; every change to it here is followed by
	 * notifyDataSetChanged so the list view redraws.
	 */
	private List<InteractiveClassCommentBean> mCommentList = new ArrayList<InteractiveClassCommentBean>(); 
	/**
	 * One-based number of the last comment page that arrived; it is updated only after a page's
	 * list has been parsed, so a failed request leaves it unchanged.
	 */
	private int mCurPageIndex = 1;
	/**
	 * Lets only one comment request run at a time; a pull or load-more that starts while a request
	 * is pending is dropped rather than queued.
	 */
	private boolean isRequesting = false;
	/**
	 * Both totals come from the server's pageInfo on each page; mTotalCommentNum is also moved by
	 * one locally when this user creates or deletes a comment.
	 */
	private int mTotalPageCount;  // 总页数
	private int mTotalCommentNum;   // 总评论数
	
	private InteractiveClass mInteractiveClass;
	/**
	 * Summary covering every resource of the class. It comes from the Intent, or from
	 * getPraiseInfo under the no-praise action, where it stays null until that request succeeds.
	 */
	private InteractivePraiseDetailBean mPraiseInfoBean; //互动课堂点赞评论信息列表
	/**
	 * Entry of the summary for the current resource. It starts as an empty bean so that counts and
	 * hasPraise can be read before any matching entry is found.
	 */
	private InteractivePraiseDetailPraiseBean mPraiseDetailBean = new InteractivePraiseDetailPraiseBean();
	private String mAction;
	/**
	 * Comment count shown before the first comment page arrives; it stays 0 if no summary entry
	 * matches mBusinessSubId.
	 */
	private int mFirstLoadCommentNum;  //首次进入评论详情需要从互动课堂传过来的
	/*  BusinessSubType
	 *	1	视频
	 *	2	图片
	 */
	private String mBusinessSubType;
	/**
	 * mBusinessSubId is the element at position mIndex of the class's comma-separated resId.
	 * mIndex also picks from the big and small image lists, so those lists must have the same
	 * order. For example, resId "a,b,c" with index 1 gives "b".
	 */
	private String mBusinessId;  //课堂Id
	private String mBusinessSubId;  //资源文件ID
	private int mIndex;
	
	private String mUserId;
	private String mUserName;
	private String mUserAccount;
	private JyUser mJyUser;
	
	/**
	 * Chooses between sendReply and sendComment on send, and chooses the draft-cache key (reply
	 * target id versus own user id).
	 */
	private boolean isReply = false;
	private InteractiveClassCommentBean mReplyBean;
	/**
	 * Set only by the two *_TO_COMMENT actions, so that onCreate opens the editor automatically.
	 */
	private boolean isPopKeyboard = false;
	
	private LinearLayout mCenterSubCommentLayout;
	private LinearLayout mCenterSubPraiseLayout;
	private JCVideoPlayer mJCVideoPlayer;
	private ImageView mImageView;
	
	/**
	 * Unsent drafts keyed by the replied-to comment id, or by the user's own id for a top-level
	 * comment, so each target keeps its own text between openings of the editor.
	 */
	private HashMap<String,String> mCommentCacheMap = new HashMap<String,String>();
	
	/**
	 * initData reads back the extras "InteractiveClass", "Index" and "PraiseDetailBean"; the
	 * action fixes the media type to video and leaves the keyboard closed.
	 */
	public static void launchByVideo(Context context,InteractiveClass interactiveClass,int index,InteractivePraiseDetailBean praiseInfoBean)
	{
		Intent intent = new Intent(context,InteractiveClassCommentActivity.class);
		intent.putExtra("InteractiveClass", interactiveClass);
		intent.putExtra("Index", index);
		intent.putExtra("PraiseDetailBean", praiseInfoBean);
		intent.setAction(ACTION_BY_VIDEO);
		context.startActivity(intent);
	}
	
	/**
	 * Same extras as launchByVideo; this action also makes onCreate open the editor for a
	 * top-level comment.
	 */
	public static void launchByVideoToComment(Context context,InteractiveClass interactiveClass,int index,InteractivePraiseDetailBean praiseInfoBean)
	{
		Intent intent = new Intent(context,InteractiveClassCommentActivity.class);
		intent.putExtra("InteractiveClass", interactiveClass);
		intent.putExtra("Index", index);
		intent.putExtra("PraiseDetailBean", praiseInfoBean);
		intent.setAction(ACTION_BY_VIDEO_TO_COMMENT);
		context.startActivity(intent);
	}
	
	/**
	 * Same extras as launchByVideo; the action fixes the media type to picture.
	 */
	public static void launchByPic(Context context,InteractiveClass interactiveClass,int index,InteractivePraiseDetailBean praiseInfoBean)
	{
		Intent intent = new Intent(context,InteractiveClassCommentActivity.class);
		intent.putExtra("InteractiveClass", interactiveClass);
		intent.putExtra("Index", index);
		intent.putExtra("PraiseDetailBean", praiseInfoBean);
		intent.setAction(ACTION_BY_PIC);
		context.startActivity(intent);
	}
	
	/**
	 * Picture variant that also opens the editor on start.
	 */
	public static void launchByPicToComment(Context context,InteractiveClass interactiveClass,int index,InteractivePraiseDetailBean praiseInfoBean)
	{
		Intent intent = new Intent(context,InteractiveClassCommentActivity.class);
		intent.putExtra("InteractiveClass", interactiveClass);
		intent.putExtra("Index", index);
		intent.putExtra("PraiseDetailBean", praiseInfoBean);
		intent.setAction(ACTION_BY_PIC_TO_COMMENT);
		context.startActivity(intent);
	}
	
	//非作业式发布-评论详情（不带点赞数据）
	public static void launchNoPraiseInfo(Context context,InteractiveClass interactiveClass,String businessSubType)
	{
		// No summary is passed and the index is fixed at 0. The media type travels as an explicit
		// extra because this action does not imply it. onCreate then fetches the summary with
		// getPraiseInfo.
		Intent intent = new Intent(context,InteractiveClassCommentActivity.class);
		intent.putExtra("InteractiveClass", interactiveClass);
		intent.putExtra("Index", 0);
		intent.putExtra("BusinessSubType", businessSubType);
		intent.setAction(ACTION_NO_PRAISE_INFO);
		context.startActivity(intent);
	}
	
	/**
	 * The order of the init calls matters: initParams supplies mUserId to the comment adapter, and
	 * initData sets the business fields and praise bean that initUI reads. showCommentListView
	 * needs the tab views created by initUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactiveclass_comment_activity);
		
		initParams();
		initData();
		initUI();
		showCommentListView();
		
		if (mAction.equals(ACTION_NO_PRAISE_INFO)) 
		{
			// With no summary in hand, the counters and praise icon are filled in when
			// getPraiseInfo's response arrives.
			getPraiseInfo();
		}
		else 
		{
			// The summary came from the Intent, so initData has already picked the count and the
			// praise entry for this resource.
			setCommentNum(mFirstLoadCommentNum);
			setCenterPraiseNum(mPraiseDetailBean.getDetailList().size());
			setBottomPraiseImg();
		}
		
		if (isPopKeyboard) 
		{
			// The editor opened automatically is always for a top-level comment, so the hint and
			// the draft key use the user's own id.
			isReply = false;
			// The Runnable is posted to run 500 ms later, after onCreate has returned and the
			// content view is attached, rather than being shown synchronously here.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() 
				{
					alertInputMethod(); //自动弹出输入框
				}
			}, 500);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Runs on every resume, including the first one, which is when the picture header first
		// gets its image.
		loadHeaderImageView();
	}
	
	@Override
	protected void onDestroy() 
	{
		// The bitmap is released and the video player shut down before the superclass teardown.
		recycleImageView();
		JCVideoPlayer.releaseVideoPlayer();
		super.onDestroy();
	}
	
	
	/**
	 * Recycles the header bitmap, then clears the view so it never draws a recycled bitmap, then
	 * detaches the drawable's callback so it no longer holds a reference to the view.
	 */
	private void recycleImageView()
	{
		Drawable d = mImageView.getDrawable();
		if (d != null && d instanceof BitmapDrawable)
		{
		    Bitmap bmp = ((BitmapDrawable)d).getBitmap();
		    bmp.recycle();
		}
		mImageView.setImageBitmap(null);
		if(d!=null){
			d.setCallback(null);
		}
	}
	
	/**
	 * Reads the stored user object under the key "eyu.user". Its id is handed to the comment
	 * adapter and is also the draft key for top-level comments.
	 */
	private void initParams()
	{
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
		mUserAccount = mJyUser.getAccount();
	}
	
	
	/**
	 * Turns the Intent action into a media type ("1" video, "2" picture) and a keyboard flag. The
	 * no-praise branch returns early without a summary. Every other action reads the summary and
	 * takes the first comment count and praise entry whose businessSubId equals mBusinessSubId.
	 */
	private void initData() 
	{
		Intent intent = getIntent();
		if (intent != null) 
		{
			mAction = intent.getAction();
			if (!TextUtils.isEmpty(mAction)) 
			{
				if (mAction.equals(ACTION_BY_VIDEO)) 
				{
					isPopKeyboard = false;
					mBusinessSubType = "1";
				}
				else if (mAction.equals(ACTION_BY_VIDEO_TO_COMMENT))
				{
					isPopKeyboard = true;
					mBusinessSubType = "1";
				}
				else if (mAction.equals(ACTION_BY_PIC)) 
				{
					isPopKeyboard = false;
					mBusinessSubType = "2";
				}
				else if (mAction.equals(ACTION_BY_PIC_TO_COMMENT)) 
				{
					isPopKeyboard = true;
					mBusinessSubType = "2";
				}
				else if (mAction.equals(ACTION_NO_PRAISE_INFO))
				{
					isPopKeyboard = false;
					//解析不带点赞数据时传递数据
					mInteractiveClass = (InteractiveClass) intent.getSerializableExtra("InteractiveClass");
					mIndex = intent.getIntExtra("Index",0);
					mBusinessSubType = intent.getStringExtra("BusinessSubType");
					mBusinessId = mInteractiveClass.getClassRoomId();
					String[] businessSubIds = mInteractiveClass.getResId().split(",");
					mBusinessSubId = businessSubIds[mIndex];
					return;
				}
				
				//非作业式发布解析带点赞数据时传递数据
				mInteractiveClass = (InteractiveClass) intent.getSerializableExtra("InteractiveClass");
				mIndex = intent.getIntExtra("Index",0);
				mPraiseInfoBean = (InteractivePraiseDetailBean) intent.getSerializableExtra("PraiseDetailBean");
				mBusinessId = mInteractiveClass.getClassRoomId();
				String[] businessSubIds = mInteractiveClass.getResId().split(",");
				mBusinessSubId = businessSubIds[mIndex];
				List<InteractivePraiseDetailCommentBean> commentList = mPraiseInfoBean.getCommentList();
				// Only the first matching entry is used. If none matches, mFirstLoadCommentNum
				// keeps its default of 0.
				for (InteractivePraiseDetailCommentBean commentBean : commentList) //设置评论数量，需要传过来
				{
					if (commentBean.getBusinessSubId().equals(mBusinessSubId))
					{
						mFirstLoadCommentNum = commentBean.getCommentCount();
						break;
					}
				}
				
				// A match replaces the empty default bean; with no match the default stays in
				// place, so the praise count reads as 0.
				initPraiseDetailBean();  //根据Id解析点赞数量
				
			}
		}
	}
	
	
	/**
	 * initCommentListView also schedules the first refresh, so comment loading starts as soon as
	 * the UI is built.
	 */
	private void initUI() 
	{
		initTitleView();
		initHeaderView();
		initBottomView();
		initCommentListView();
		initPraiseListView();
		initCenterView();
	}


	/**
	 * The right button is hidden, and onClick has no case for its id, so it has no effect even
	 * though it has a listener.
	 */
	private void initTitleView() 
	{
		TextView title = (TextView) findViewById(R.id.title);
		if (mInteractiveClass != null) 
		{
			title.setText(mInteractiveClass.getTitle());
		}
		
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		ImageButton rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.ico_chatter_info);
		rightBtn.setVisibility(View.GONE);
		rightBtn.setOnClickListener(this);
	}


	/**
	 * Only the view that matches the media type is made visible. For video, mIndex selects both
	 * the stream URL and its thumbnail from parallel comma-separated lists. For pictures, only the
	 * click handler is set here; the image itself loads in onResume.
	 */
	private void initHeaderView() 
	{
		mJCVideoPlayer = (JCVideoPlayer) findViewById(R.id.videoplayer);
		mImageView = (ImageView) findViewById(R.id.interact_comment_image);
		if (mBusinessSubType.equals("1")) 
		{
			mJCVideoPlayer.setVisibility(View.VISIBLE);
			String[] videoUrls = mInteractiveClass.getBigImage().split(",");
			String[] videoThumbs = mInteractiveClass.getSmallImage().split(",");
			mJCVideoPlayer.setUp(videoUrls[mIndex],videoThumbs[mIndex],"",false,null);
		}
		else if (mBusinessSubType.equals("2"))
		{
			mImageView.setVisibility(View.VISIBLE);
			final String[] imgUrls = mInteractiveClass.getBigImage().split(",");
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					 // The viewer receives a single-element list opened at position 0, so it shows
					 // only the current resource's image.
					 ArrayList<String> images = new ArrayList<String>();
	                 images.add(imgUrls[mIndex]);
	                 ImagePackage imagePackage = new ImagePackage();
	                 imagePackage.setUrls(images);
	                 WorkExtraUtil.openPic(InteractiveClassCommentActivity.this, imagePackage, 0);
				}
			});
		}
	}


	/**
	 * Both tab layouts route to onClick, which swaps the visible list and the tab colours.
	 */
	private void initCenterView()
	{
		mCenterCommentLayout = (RelativeLayout) findViewById(R.id.layout_center_comment);
		mCenterPraiseLayout = (RelativeLayout) findViewById(R.id.layout_center_praise);
		mCenterSubCommentLayout = (LinearLayout) findViewById(R.id.layout_center_sub_comment);
		mCenterSubPraiseLayout = (LinearLayout) findViewById(R.id.layout_center_sub_praise);
		
		mCenterCommentTv = (TextView) findViewById(R.id.tv_center_comment);
		mCenterCommentNumTv = (TextView) findViewById(R.id.tv_center_comment_num);
		mCenterPraiseTv = (TextView) findViewById(R.id.tv_center_praise);
		mCenterPraiseNumTv = (TextView) findViewById(R.id.tv_center_praise_num);
		
		mCenterCommentLine = findViewById(R.id.layout_center_comment_line);
		mCenterPraiseLine = findViewById(R.id.layout_center_praise_line);
		
		mCenterCommentLayout.setOnClickListener(this);
		mCenterPraiseLayout.setOnClickListener(this);
	}


	/**
	 * Wires the bottom bar, the send button and both dismiss targets to onClick, and adds a
	 * watcher that keeps the send button and counter in step with the text length.
	 */
	private void initBottomView() 
	{
		mBottomBtnLayout = (LinearLayout) findViewById(R.id.layout_btn);
		mBottomEditLayout = (LinearLayout) findViewById(R.id.layout_edit_comment);
		
		mPraiseLayout = (LinearLayout) findViewById(R.id.layout_praise);
		mPraiseImg = (ImageView) findViewById(R.id.iv_praise);
		mCommentLayout = (LinearLayout) findViewById(R.id.layout_comment);
		
		mEditText = (EditText) findViewById(R.id.edit_comment);
		mCommentSendBtn = (Button) findViewById(R.id.btn_send);
		mCommentLimitTv = (TextView) findViewById(R.id.tv_comment_limit);
		
		mBankView = findViewById(R.id.view_bank);
		mListLayout = (RelativeLayout) findViewById(R.id.layout_list);
		
		mPraiseLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
		mCommentSendBtn.setOnClickListener(this);
		mBottomEditLayout.setOnClickListener(this);
		mBankView.setOnClickListener(this);
		mListLayout.setOnClickListener(this);
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				if (s == null) 
				{
					return;
				}
				int length = s.length();
				if (length > 0 && length <= COMMENT_LIMIT)  //限制0-500字
				{
					mCommentSendBtn.setEnabled(true);
					mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_selector);
					mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));
					if (length > COMMENT_LIMIT-11) //大于489显示剩余字数 
					{
						mCommentLimitTv.setVisibility(View.VISIBLE);
						mCommentLimitTv.setText(String.valueOf(COMMENT_LIMIT - length));
						mCommentLimitTv.setTextColor(Color.parseColor("#888888"));
					}
					else 
					{
						mCommentLimitTv.setVisibility(View.GONE);
					}
				}
				else if (length == 0) 
				{
					// Empty text disables the button, so an empty comment cannot be sent from
					// here.
					mCommentSendBtn.setEnabled(false);
					mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_norml);
					mCommentSendBtn.setTextColor(Color.parseColor("#9e9d9d"));
					mCommentLimitTv.setVisibility(View.GONE);
				}
				else //超过500
				{
					mCommentSendBtn.setEnabled(true);
					mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_selector);
					mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));
					mCommentLimitTv.setVisibility(View.VISIBLE);
					mCommentLimitTv.setText(String.valueOf(COMMENT_LIMIT - length));
					mCommentLimitTv.setTextColor(Color.parseColor("#E14326"));
				}
			}
		});
		
	}

	
	/**
	 * The adapter starts with the detail list of the current praise entry; later praise changes
	 * hand it the new list through setData.
	 */
	private void initPraiseListView() 
	{
		 mPraiseListView = (ListView) findViewById(R.id.listview_praise);
		 mPraiseAdapter = new InteractiveclassPraiseAdapter(this,mPraiseDetailBean.getDetailList());
		 mPraiseListView.setAdapter(mPraiseAdapter);
	}
	
	
	/**
	 * The header loading labels and the refresh mode cover pulling from the top only. Loading more
	 * at the bottom is handled separately by the inner list's load-more listener.
	 */
	private void initCommentListView() 
	{
		mCommentScrollView =  (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listview_comment);
		ILoadingLayout mILoadingLayout = mCommentScrollView.getLoadingLayoutProxy(true, false);
		mILoadingLayout.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		mILoadingLayout.setRefreshingLabel("正在载入...");// 刷新时
		mILoadingLayout.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
		mCommentScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); //只支持下拉刷新
		mCommentListView = mCommentScrollView.getRefreshableView();
		View view = LayoutInflater.from(this).inflate(R.layout.interactiveclass_comment_listview_empty_layout, null);
		mCommentScrollView.setEmptyView(view);
		mCommentAdapter = new InteractiveclassCommentAdapter(this,mCommentList,mUserId);
		mCommentAdapter.setOnCommentListener(new MyCommentListener());
		mCommentListView.setAdapter(mCommentAdapter);
		
		//加载更多
		mCommentListView
				.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore(int count) 
					{
						Log.e("peng","onLoadMore-----> count = " + count);
						// For example, on page 2 of 3 this requests page 3; on page 3 of 3 it
						// shows the "finished" toast instead.
						if (mCurPageIndex < mTotalPageCount) 
						{
							requestComment(mCurPageIndex + 1);	
						}
						else 
						{
							// No request is started here, so the footer is hidden directly because
							// nothing else would hide it.
							mCommentListView.hideLoadingView();
							ToastUtil.showToast(
									InteractiveClassCommentActivity.this,
									R.string.archives_loading_finish);
						}

					}
				});
		
		//下拉刷新
		mCommentScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>()
				{
			@Override
			public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) 
			{
				// Resets to page 1, which makes requestComment clear the list before adding the
				// new results.
				mCurPageIndex = 1;
				requestComment(mCurPageIndex);
			}
		});
		
		//延迟刷新
		delayRefreshDetailData();
	}
	
	//延迟下拉刷新
	private void delayRefreshDetailData() 
	{
		// Puts the list into its refreshing state 500 ms after setup, once the view has had time
		// to attach.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				mCommentScrollView.setRefreshing();
			}
		}, 500);
	}
	
	//加载头部图片
	private void loadHeaderImageView() 
	{
		// The image is loaded again on every resume; the loader's disk cache keeps repeat loads
		// cheap. It stays out of the memory cache, as onDestroy recycles the bitmap.
		if (mBusinessSubType.equals("2"))
	    {
			// Uses the same mIndex element as the header's click handler, so the image shown
			// matches the one the viewer opens.
			String[] imgUrls = mInteractiveClass.getBigImage().split(",");
			ImageLoader.getInstance().displayImage(imgUrls[mIndex], mImageView,displayOptions(false, true));
		}	
	}
	
	
	/**
	 * Comments tab selected: green label and count, comment list and underline shown. onCreate
	 * calls this so the comments tab is the default.
	 */
	private void showCommentListView()
	{
		mPraiseListView.setVisibility(View.GONE);
		mCommentScrollView.setVisibility(View.VISIBLE);
		mCenterCommentLine.setVisibility(View.VISIBLE);
		mCenterPraiseLine.setVisibility(View.GONE);
		mCenterCommentTv.setTextColor(Color.parseColor("#45c01a"));
		mCenterCommentNumTv.setTextColor(Color.parseColor("#45c01a"));
		mCenterPraiseTv.setTextColor(Color.parseColor("#888888"));
		mCenterPraiseNumTv.setTextColor(Color.parseColor("#888888"));
	}
	
	
	/**
	 * Mirror of showCommentListView with the praise tab selected.
	 */
	private void showPraiseListView()
	{
		mPraiseListView.setVisibility(View.VISIBLE);
		mCommentScrollView.setVisibility(View.GONE);
		mCenterCommentLine.setVisibility(View.GONE);
		mCenterPraiseLine.setVisibility(View.VISIBLE);
		mCenterCommentTv.setTextColor(Color.parseColor("#888888"));
		mCenterCommentNumTv.setTextColor(Color.parseColor("#888888"));
		mCenterPraiseTv.setTextColor(Color.parseColor("#45c01a"));
		mCenterPraiseNumTv.setTextColor(Color.parseColor("#45c01a"));
	}
	
	
	private void setCommentNum(int num) 
	{
		mCenterCommentNumTv.setText(String.valueOf(num));
		ViewTreeObserver observer = mCenterSubCommentLayout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() 
			{
				int layoutW = mCenterSubCommentLayout.getWidth();
				boolean refreshFlag = false;
				Object object = mCenterSubCommentLayout.getTag();
				if (object == null) 
				{
					refreshFlag = true;
				}
				else 
				{
					int oldWidth = (Integer) object;
					if (layoutW != oldWidth) 
					{
						refreshFlag = true;
					}
					else 
					{
						refreshFlag = false;
					}
				}
				
				if (refreshFlag) 
				{
					// The extra 3 dp makes the underline a little wider than the label and count
					// it sits under.
					int width = layoutW + DisplayUtil.dip2px(InteractiveClassCommentActivity.this, 3);
					int height = DisplayUtil.dip2px(InteractiveClassCommentActivity.this, 1.5f);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mCenterCommentLine.setLayoutParams(lp);
					mCenterSubCommentLayout.setTag(layoutW);
				}
			}
		});
	}
	
	/**
	 * Same measuring scheme as setCommentNum, applied to the praise tab's underline.
	 */
	private void setCenterPraiseNum(int num)
	{
		mCenterPraiseNumTv.setText(String.valueOf(num));
		ViewTreeObserver observer = mCenterSubPraiseLayout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() 
			{
				int layoutW = mCenterSubPraiseLayout.getWidth();
				boolean refreshFlag = false;
				Object object = mCenterSubPraiseLayout.getTag();
				if (object == null) 
				{
					refreshFlag = true;
				}
				else 
				{
					int oldWidth = (Integer) object;
					if (layoutW != oldWidth) 
					{
						refreshFlag = true;
					}
					else 
					{
						refreshFlag = false;
					}
				}
				
				if (refreshFlag) 
				{
					int width = layoutW + DisplayUtil.dip2px(InteractiveClassCommentActivity.this, 3);
					int height = DisplayUtil.dip2px(InteractiveClassCommentActivity.this, 1.5f);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mCenterPraiseLine.setLayoutParams(lp);
					mCenterSubPraiseLayout.setTag(layoutW);
				}
			}
		});
	}
	
	//设置底部点赞图标
	private void setBottomPraiseImg() 
	{
		// Full icon when the current resource's entry says this user has praised; the empty icon
		// otherwise, including when the entry is null.
		if (mPraiseDetailBean != null) 
		{
			if (mPraiseDetailBean.isHasPraise()) 
			{
				mPraiseImg.setImageResource(R.drawable.ic_a_praise_full);
			}
			else 
			{
				mPraiseImg.setImageResource(R.drawable.archives_detail_love_no);
			}
		}
		else 
		{
			mPraiseImg.setImageResource(R.drawable.archives_detail_love_no);
		}
	}
	
	//解析互动课堂点赞对象
	private void initPraiseDetailBean() 
	{
		// Points mPraiseDetailBean at the summary's entry for this resource, so edits made by
		// addPraiseInfoPraise and deletePraiseInfoPraise show up here. With no summary or no
		// match, the previous bean is kept.
		if (mPraiseInfoBean == null)
		{
			return;
		}
		List<InteractivePraiseDetailPraiseBean> praiseList = mPraiseInfoBean.getPraiseList();
		for (InteractivePraiseDetailPraiseBean praiseBean : praiseList)
		{
			if (praiseBean.getBusinessSubId().equals(mBusinessSubId))
			{
				mPraiseDetailBean = praiseBean;
				break;
			}
		}
	}
	
	/**
	 * Universal Imageloader 加载参数
	 */
	private DisplayImageOptions displayOptions(boolean inMemory, boolean onDisk) {
		// RGB_565 uses two bytes per pixel with no alpha. resetViewBeforeLoading clears the old
		// image while the new one loads.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(inMemory);
		builder.cacheOnDisk(onDisk);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}
	
	
	private void removeCommentCache(String commentId) 
	{
		// The text is cleared only when a draft existed for this key; a successful send always
		// came through hideInputMethod, which had stored the draft.
		if (mCommentCacheMap.containsKey(commentId))
		{
			mCommentCacheMap.remove(commentId); 
			mEditText.setText("");
		}
	}
	
	//保存评论却未发送成功的
	private void saveCommentCache() 
	{
	   // Empty text neither stores nor removes an entry, so an earlier draft for the same target
	   // survives an editor closed with no text.
	   String commentId;
	   if (isReply) 
	   {
		   commentId = mReplyBean.getId();
	   }
	   else 
	   {
		   commentId = mUserId;
	   }
	   String commentCache = mEditText.getText().toString();
	   if (!TextUtils.isEmpty(commentCache)) 
	   {
		   mCommentCacheMap.put(commentId, commentCache);
	   }
	}
	
	private void readCommentCache() 
	{
		// Called after alertInputMethod has cleared the text, so the editor shows either the saved
		// draft or nothing.
		String commentId;
		   if (isReply) 
		   {
			   commentId = mReplyBean.getId();
		   }
		   else 
		   {
			   commentId = mUserId;
		   }
		   
		   if (mCommentCacheMap.containsKey(commentId)) 
		   {
			String commentCache = mCommentCacheMap.get(commentId);
			if (!TextUtils.isEmpty(commentCache))
			{
				mEditText.setText(commentCache);
			}
		}
	}
	
	private void createComment(String id,String content)
	{
		// Puts the new comment at the top of the list with the id from the server, so it appears
		// without reloading a page. The timestamp comes from the device clock and the business
		// type is always "6".
		InteractiveClassCommentBean commentBean = new InteractiveClassCommentBean();
		commentBean.setId(id);
		commentBean.setBusinessId(mBusinessId);
		commentBean.setBusinessType("6");
		commentBean.setBusinessSubId(mBusinessSubId);
		commentBean.setBusinessSubType(mBusinessSubType);
		commentBean.setContent(content);
		commentBean.setCreateTime(DateUtil.getCurDateString());
		commentBean.setUserId(mUserId);
		commentBean.setRealName(mUserName);
		commentBean.setType("1");  //1、评论   2、回复
		mCommentList.add(0, commentBean);
		mTotalCommentNum ++;
		if (mCommentAdapter != null)
		{
			mCommentAdapter.notifyDataSetChanged();
		}
		setCommentNum(mTotalCommentNum);
	}
	
	
	private void createReply(String id,String content,String replyCommentId,String replyedUserId,String replyRealName)
	{
		// Same as createComment, plus the replied-to comment id, user id and name, which the
		// adapter can show.
		InteractiveClassCommentBean commentBean = new InteractiveClassCommentBean();
		commentBean.setId(id);
		commentBean.setBusinessId(mBusinessId);
		commentBean.setBusinessType("6");
		commentBean.setBusinessSubId(mBusinessSubId);
		commentBean.setBusinessSubType(mBusinessSubType);
		commentBean.setContent(content);
		commentBean.setCreateTime(DateUtil.getCurDateString());
		commentBean.setUserId(mUserId);
		commentBean.setRealName(mUserName);
		commentBean.setType("2");  //1、评论   2、回复
		commentBean.setReplyedCommentId(replyCommentId);
		commentBean.setReplyedUserId(replyedUserId);
		commentBean.setReplyedRealName(replyRealName);
		mCommentList.add(0, commentBean);
		mTotalCommentNum ++;
		if (mCommentAdapter != null)
		{
			mCommentAdapter.notifyDataSetChanged();
		}
		setCommentNum(mTotalCommentNum);
	}
	
	
	private void deleteComment(String id,int position) 
	{
		// The item is removed only if the one at that position still carries the deleted id,
		// because the list may have been refreshed while the request was pending. The counter is
		// refreshed either way.
		InteractiveClassCommentBean commentBean = mCommentList.get(position);
		if (commentBean.getId().equals(id)) 
		{
			mCommentList.remove(position);
			mTotalCommentNum --;
		}
		if (mCommentAdapter != null)
	    {
	    	mCommentAdapter.notifyDataSetChanged();
	    }
		setCommentNum(mTotalCommentNum);
	}
	
	
	
	private void alertInputMethod() 
	{
		// Setting the text to empty runs the watcher, which disables the button. setEnabled(false)
		// repeats this. readCommentCache can then fill in a draft, which runs the watcher again
		// and re-enables the button.
		if (isReply) 
		{
			mEditText.setHint("回复" + mReplyBean.getRealName() + ":");
		}
		else 
		{
			mEditText.setHint("我也说两句...");
		}
		mEditText.setText("");
		mBankView.setVisibility(View.VISIBLE);
		mBottomBtnLayout.setVisibility(View.GONE);
		mBottomEditLayout.setVisibility(View.VISIBLE);
		mCommentSendBtn.setEnabled(false);
		InputMethodUtil.showInputMethod(this,mEditText,200);
		readCommentCache();
	}
	
	
	private void hideInputMethod() 
	{
		// The draft is saved after the editor closes, keyed by whatever isReply and mReplyBean
		// hold at that moment.
		mBankView.setVisibility(View.GONE);
		mBottomBtnLayout.setVisibility(View.VISIBLE);
		mBottomEditLayout.setVisibility(View.GONE);
		mEditText.clearFocus();
		InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0); 
		saveCommentCache();
	}
	
	//获取点赞评论信息
	private void getPraiseInfo() 
	{
		// Success is the result code "000000". The response replaces the summary, takes the count
		// and praise entry for this resource, refreshes the praise list and sets both counters and
		// the icon. Errors are ignored, so the counters keep their earlier values.
		InteractivePraiseInfoManager manager = new InteractivePraiseInfoManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() 
			{
			}
			
			@Override
			public void OnError(String error) 
			{
			}
			
			@Override
			public void OnEnd(String result) 
			{
				Log.e("peng", "result = " + result);
				if (result != null)
				{
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Any other result code leaves the counters, the icon and the praise list
						// unchanged.
						if (jsonObject.optString("result").equals("000000")) //获取成功
					    {
							JSONObject object = jsonObject.optJSONObject("data");
							mPraiseInfoBean = InteractivePraiseDetailBean.parserBean(object);
							List<InteractivePraiseDetailCommentBean> commentList = mPraiseInfoBean.getCommentList();
							for (InteractivePraiseDetailCommentBean commentBean : commentList)
							{
								if (commentBean.getBusinessSubId().equals(mBusinessSubId)) {
									mFirstLoadCommentNum = commentBean.getCommentCount();
									break;
								}
							}
							
							//初始化点赞列表
							List<InteractivePraiseDetailPraiseBean> praiseList = mPraiseInfoBean.getPraiseList();
							for (InteractivePraiseDetailPraiseBean praiseBean : praiseList) 
							{
								if (praiseBean.getBusinessSubId().equals(mBusinessSubId)) 
								{
									mPraiseDetailBean = praiseBean;
									if (mPraiseAdapter != null) 
									{
										// The adapter gets the list of the newly matched entry,
										// which replaces the list it was built with.
										mPraiseAdapter.setData(mPraiseDetailBean.getDetailList());
										mPraiseAdapter.notifyDataSetChanged();
									}
									break;
								}
							}
							
							//设置点赞数评论数底部图标
							setCenterPraiseNum(mPraiseDetailBean.getDetailList().size());
							setBottomPraiseImg();
							setCommentNum(mFirstLoadCommentNum);
					    }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}			
			}
		});
		// The request is scoped to the whole class by its id; the per-resource entry is picked out
		// of the response here.
		manager.getInfo(mUserId, mUserName, mBusinessId);
	}
	
	//请求评论列表
	private void requestComment(final int curPage){
		// Page 1 replaces the list and any later page appends to it. mCurPageIndex and the list
		// change only when a "list" array is present, while the totals from pageInfo overwrite the
		// local count whenever "data" is present. Both callbacks stop the refresh indicator and
		// clear isRequesting, so the next pull or load-more can start.
		if (!isRequesting)
		{
			isRequesting = true;
			InteractiveGetCommentManager manager = new InteractiveGetCommentManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

				@Override
				public void OnStart() {
				}

				@Override
				public void OnError(String error) 
				{
					// The view is not touched if the activity is finishing, but the flag is still
					// cleared.
					if (!isFinishing()) 
					{
						mCommentScrollView.onRefreshComplete();
						Toast.makeText(InteractiveClassCommentActivity.this, "评论获取失败", Toast.LENGTH_SHORT).show();
					}
					isRequesting = false;
				}

				@Override
				public void OnEnd(String result) {
					if (result != null)
					{
						Log.e("peng", "requestComment, result = " + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject != null) 
							{
								JSONObject object = jsonObject.optJSONObject("data");
								if (object != null)
								{
									JSONArray jsonArray = object.optJSONArray("list");
									if (jsonArray != null) 
									{
										List<InteractiveClassCommentBean> list = InteractiveClassCommentBean.parserList(jsonArray);
										// Clearing only when the page arrives, not when the
										// request starts, keeps the old comments visible while a
										// refresh is in progress.
										if (curPage == 1) 
										{
											mCommentList.clear();
										}
										mCommentList.addAll(list);
										mCurPageIndex = curPage;
										if (mCommentAdapter != null) 
										{
											mCommentAdapter.notifyDataSetChanged();
										}
									}
									
									//评论总页数和评论总数
									JSONObject pageInfoJson = object.optJSONObject("pageInfo");
									// These values feed onLoadMore's check on whether another page
									// exists.
									mTotalPageCount = pageInfoJson.optInt("totalPage");
									mTotalCommentNum = pageInfoJson.optInt("recordCount");
									setCommentNum(mTotalCommentNum);
								}
							}
						} 
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					if (!isFinishing()) 
					{
						mCommentScrollView.onRefreshComplete();
					}
					// The request flag is cleared whenever the request ends, with or without a result.
					isRequesting = false;
				}
			});
			manager.getComment(mBusinessId, mBusinessSubId, mBusinessSubType, curPage);
		}
	}
	
	//点赞
	private void sendAddPraise()
	{
		// The praise is applied locally first: the icon and animation, then the summary, counters
		// and praise list, and the EventBus message, all before the server call. The server's
		// reply does not change any of this local state.
		mPraiseImg.setImageResource(R.drawable.archives_detail_love);
		mPraiseImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_small));
		
		// This must run before initPraiseDetailBean, because adding a praise may create a new
		// summary entry that initPraiseDetailBean then needs to pick up.
		addPraiseInfoPraise(mBusinessSubId,mUserId,mUserName);
		initPraiseDetailBean();
		setCenterPraiseNum(mPraiseDetailBean.getDetailList().size());
		setBottomPraiseImg();
		if (mPraiseAdapter != null)
		{
			mPraiseAdapter.setData(mPraiseDetailBean.getDetailList());
			mPraiseAdapter.notifyDataSetChanged();
		}
		sendAddPraiseSuccessMsg();
		
		
		InteractivePraiseManager manager = new InteractivePraiseManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<InteractiveResponseBean>() {

			@Override
			public void OnStart() 
			{
				
			}

			@Override
			public void OnError(String error)
			{
				
			}

			@Override
			public void OnEnd(InteractiveResponseBean result)
			{
				if (result != null) 
				{
					if (result.getResult().equals("000000")) 
					{
					}
				}
			}
		});
		manager.sendAddPraise(mUserId,mBusinessId,mUserName,mBusinessSubId,mBusinessSubType);
	}
	
	//取消点赞
	private void sendDeletePraise() 
	{
		// Mirror of sendAddPraise: local removal first, then the message, then the server request,
		// whose reply is not acted on.
		mPraiseImg.setImageResource(R.drawable.archives_detail_love_no);
		mPraiseImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_small));
		
		deletePraiseInfoPraise(mBusinessSubId,mUserId);
		initPraiseDetailBean();
		setCenterPraiseNum(mPraiseDetailBean.getDetailList().size());
		setBottomPraiseImg();
		if (mPraiseAdapter != null) 
		{
			mPraiseAdapter.setData(mPraiseDetailBean.getDetailList());
			mPraiseAdapter.notifyDataSetChanged();
		}
		sendDeletePraiseSuccessMsg();
		
		
		InteractivePraiseManager manager = new InteractivePraiseManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<InteractiveResponseBean>() {

			@Override
			public void OnStart() 
			{
				
			}

			@Override
			public void OnError(String error) 
			{  
				
			}

			@Override
			public void OnEnd(InteractiveResponseBean result)
			{
				if (result != null) 
				{
					if (result.getResult().equals("000000")) 
					{
					}
				}
			}
		});
		manager.sendDeletePraise(mUserId,mBusinessId,mUserName,mBusinessSubId,mBusinessSubType);
	}
	
	
	
	//发送评论
	private void sendComment() 
	{
		// Text that is empty when send is pressed makes no request. On success the comment is
		// added locally with its new id, its draft is dropped, the summary count goes up by one
		// and an EventBus message is posted. The progress dialog is dismissed in both callbacks
		// unless the activity is finishing.
		final String content = mEditText.getText().toString();
		if (!TextUtils.isEmpty(content)) 
		{
			showDialog("正在发送");
			InteractiveCommentManager manager = new InteractiveCommentManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<InteractiveResponseBean>() {
				
				@Override
				public void OnStart() 
				{
				}
				
				@Override
				public void OnError(String error) 
				{
					if (!isFinishing()) 
					{
						dismissdialog();
					}
				}
				
				@Override
				public void OnEnd(InteractiveResponseBean result) 
				{
					if (!isFinishing()) 
					{
						dismissdialog();
					}
					
					if (result != null)
					{
						if (result.getResult().equals("000000")) 
						{
							//id (新创建的评论id)
							JSONObject dataObject = result.getData();
							if (dataObject != null) 
							{
								String id = dataObject.optString("id");
								if (id != null)
								{
									createComment(id,content);
								}
							}
							// The key is the user's own id, matching how saveCommentCache keyed
							// this top-level draft.
							removeCommentCache(mUserId);
							addPraiseInfoComment(mBusinessSubId);
							sendAddCommentSuccessMsg();    //发出评论消息
						}
					}
				}
			});
			manager.sendAddComment(mUserId, mBusinessId,mBusinessSubId, mBusinessSubType, content, mUserAccount, mUserName);
		}
	}
	
	
	private void sendReply()
	{
		// Replies are kept one level deep. Replying to comment C sends and stores C as the
		// replied-to comment. Replying to a reply R whose replyedCommentId is C also uses C, while
		// R's author still becomes the replied-to user.
		final String content = mEditText.getText().toString();
		if (!TextUtils.isEmpty(content)) 
		{
			showDialog("正在发送");
			InteractiveCommentManager manager = new InteractiveCommentManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<InteractiveResponseBean>() {
				
				@Override
				public void OnStart() 
				{
				}
				
				@Override
				public void OnError(String error) 
				{
					if (!isFinishing()) 
					{
						dismissdialog();
					}
				}
				
				@Override
				public void OnEnd(InteractiveResponseBean result) 
				{
					if (!isFinishing()) 
					{
						dismissdialog();
					}
					if (result != null)
					{
						if (result.getResult().equals("000000")) 
						{
							//id (新创建的评论id)
							JSONObject dataObject = result.getData();
							if (dataObject != null) 
							{
								String id = dataObject.optString("id");
								if (id != null) 
								{
									//注意：对回复的回复需要是二级回复,即replyedCommentId的选取
									String replyedCommentId = mReplyBean.getReplyedCommentId();
									if (TextUtils.isEmpty(replyedCommentId))
									{
										replyedCommentId = mReplyBean.getId();
									}
									createReply(id,content,replyedCommentId,mReplyBean.getUserId(),mReplyBean.getRealName());	
								}
							}
							// The key is the reply target's own id, matching how saveCommentCache
							// keyed this draft.
							removeCommentCache(mReplyBean.getId());
							addPraiseInfoComment(mBusinessSubId);
							sendAddCommentSuccessMsg();    //发出评论消息
						}
					}
				}
			});
			
			//注意：对回复的回复需要是二级回复,即replyedCommentId的选取
			String replyedCommentId = mReplyBean.getReplyedCommentId();
			if (TextUtils.isEmpty(replyedCommentId)) 
			{
				replyedCommentId = mReplyBean.getId();
			}
			
			// Both the direct target's id and the root comment id are sent, along with the
			// target's two platform codes.
			manager.sendAddReply(mUserId, mBusinessId, mBusinessSubId, mBusinessSubType, content, mUserAccount, mUserName,
					mReplyBean.getId(),mReplyBean.getUserId(),mReplyBean.getRealName(),replyedCommentId, mReplyBean.getPlatformCode(), mReplyBean.getLoginPlatformCode());
		}
	}
	
	
	private void sendDeleteComment(final String id,final int position) 
	{
		// Nothing changes locally until the server confirms the deletion; the position comes from
		// the adapter's delete callback.
		InteractiveCommentManager manager = new InteractiveCommentManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<InteractiveResponseBean>() {
			
			@Override
			public void OnStart() 
			{
				
			}
			
			@Override
			public void OnError(String error) 
			{
				
			}
			
			@Override
			public void OnEnd(InteractiveResponseBean result) 
			{
				if (result != null)
				{
					if (result.getResult().equals("000000")) 
					{
						//删除成功
						deleteComment(id,position);
						// The summary count goes down by one so that the EventBus message carries
						// the new number.
						deletePraiseInfoComment(mBusinessSubId);
						sendDeleteCommentSuccessMsg();
						if (!isFinishing()) 
						{
							Toast.makeText(InteractiveClassCommentActivity.this, "已删除", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		manager.sendDeleteComment(id);
	}
	
	
	@Override
	public void onClick(View view) 
	{
		// Each case maps one clicked view id to its action; ids with no case do nothing.
		switch (view.getId()) 
		{
		
		case R.id.leftBtn:
			finish();
			break;
			
		case R.id.layout_comment:
			isReply = false;
			alertInputMethod(); 
			break;
			
		case R.id.btn_send:
			String comment = mEditText.getText().toString();
			// Over-limit text keeps the editor open with the text in place, since the method
			// returns before hideInputMethod runs.
			if (comment != null && comment.length() > COMMENT_LIMIT){
				Toast.makeText(InteractiveClassCommentActivity.this, "评论内容不能超过500字", Toast.LENGTH_SHORT).show();
				return;
			}
			if (isReply) 
			{
				sendReply();
			}
			else 
			{
				sendComment();
			}
			// Closing the editor right after starting the send saves the current text as a draft.
			// Success then removes that draft, and a failure leaves it to be restored the next
			// time the editor opens.
			hideInputMethod(); 
			break;
			
		case R.id.view_bank:
			hideInputMethod();
		 break;
			
		case R.id.layout_list:
			hideInputMethod();
		 break;
			
		case R.id.layout_center_comment:
			showCommentListView();
		 break;
			
		case R.id.layout_center_praise:
			showPraiseListView();
		 break;
			
		case R.id.layout_praise:
			// The choice follows the local praise state, which the two send methods update
			// immediately, so repeated taps alternate.
			if (mPraiseDetailBean.isHasPraise()) 
			{
				sendDeletePraise();
			}
			else 
			{
				sendAddPraise();
			}
		 break;

		default:
			break;
		}
	}
	

	/**
	 * Tapping a comment makes it the reply target and opens the editor. Delete sends the request,
	 * passing the position so deleteComment can check it afterwards.
	 */
	class MyCommentListener implements InteractiveclassCommentAdapter.OnCommentListener
	{
		@Override
		public void onCommentClick(InteractiveClassCommentBean commentBean) 
		{
			mReplyBean = commentBean;
			isReply = true;
			alertInputMethod();
		}
		
		@Override
		public void onCommentDelete(InteractiveClassCommentBean commentBean,int position)
		{
			sendDeleteComment(commentBean.getId(),position);
		}
	}
	
	@Override
	protected void onStop() 
	{
		// Releasing all videos when the screen stops keeps playback from continuing in the
		// background.
		JCVideoPlayer.releaseAllVideos();
		super.onStop();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back first closes an open editor, which also saves its draft; a second back leaves the
		// screen.
		if (mBottomEditLayout != null) 
		{
			if (mBottomEditLayout.getVisibility() == View.VISIBLE) 
			{
				hideInputMethod();
			}
			else 
			{
				finish();
			}
		}
		else 
		{
			finish();
		}
	}
	
	//添加点赞用户信息到mPraiseInfoBean
	private void addPraiseInfoPraise(String businessSubId,String userId,String userName)
	{
		// A matching entry gets the user added at index 0 and hasPraise set to true. When the list
		// is empty or no entry matches, a new entry is appended with the user as its only praiser.
		// Without a summary, nothing changes.
		if (mPraiseInfoBean == null)
		{
			return;
		}
		List<InteractivePraiseDetailPraiseBean> priaseList = mPraiseInfoBean.getPraiseList();
		if (!priaseList.isEmpty()) 
		{
			boolean flag = false;
			for (InteractivePraiseDetailPraiseBean priaseBean : priaseList)
			{
				if (priaseBean.getBusinessSubId().equals(businessSubId)) 
				{
					List<InteractivePraiseDetailPraiseInfoBean> praiseDetailList = priaseBean.getDetailList();
					InteractivePraiseDetailPraiseInfoBean bean = new InteractivePraiseDetailPraiseInfoBean();
					bean.setId(userId);
					bean.setName(userName);
					praiseDetailList.add(0, bean); //添加到praiseDetailList首位置
					priaseBean.setHasPraise(true);
					flag = true;
					break;
				}
			}
			
			if (!flag) 
			{
				InteractivePraiseDetailPraiseBean praiseBean = new InteractivePraiseDetailPraiseBean();
				praiseBean.setBusinessSubId(businessSubId);
				praiseBean.setHasPraise(true);
				List<InteractivePraiseDetailPraiseInfoBean> praiseDetailList = praiseBean.getDetailList();
				InteractivePraiseDetailPraiseInfoBean bean = new InteractivePraiseDetailPraiseInfoBean();
				bean.setId(userId);
				bean.setName(userName);
				praiseDetailList.add(bean);
				praiseBean.setDetailList(praiseDetailList);
				priaseList.add(praiseBean);
			}
		}
		else 
		{
			InteractivePraiseDetailPraiseBean praiseBean = new InteractivePraiseDetailPraiseBean();
			praiseBean.setBusinessSubId(businessSubId);
			praiseBean.setHasPraise(true);
			List<InteractivePraiseDetailPraiseInfoBean> praiseDetailList = praiseBean.getDetailList();
			InteractivePraiseDetailPraiseInfoBean bean = new InteractivePraiseDetailPraiseInfoBean();
			bean.setId(userId);
			bean.setName(userName);
			praiseDetailList.add(bean);
			praiseBean.setDetailList(praiseDetailList);
			priaseList.add(praiseBean);
		}
	}
	
	//删除点赞用户信息到mPraiseInfoBean
	private void deletePraiseInfoPraise(String businessSubId,String userId) 
	{
		// Removes the user's first record in the matching entry and clears hasPraise. The labelled
		// break leaves both loops right after the removal, so the for-each iterator is never
		// advanced over the changed list. If the user is not found, nothing changes.
		List<InteractivePraiseDetailPraiseBean> priaseList = mPraiseInfoBean.getPraiseList();
		outer:
		for (InteractivePraiseDetailPraiseBean priaseBean : priaseList) 
		{
			if (priaseBean.getBusinessSubId().equals(businessSubId)) 
			{
				List<InteractivePraiseDetailPraiseInfoBean> praiseDetailList = priaseBean.getDetailList();
				for (InteractivePraiseDetailPraiseInfoBean bean : praiseDetailList) 
				{
					if (bean.getId().equals(userId)) 
					{
						praiseDetailList.remove(bean);
						priaseBean.setHasPraise(false);
						break outer;
					}
				}
			}
		}
	}
	
	//添加评论信息到mPraiseInfoBean
	private void addPraiseInfoComment(String businessSubId)
	{
		// Adds one to the matching entry's count, or appends a new entry with a count of 1 when
		// the list is empty or has no match.
		if (mPraiseInfoBean == null)
		{
			return;
		}
		List<InteractivePraiseDetailCommentBean> commentList = mPraiseInfoBean.getCommentList();
		if (!commentList.isEmpty())
		{
			boolean flag = false;
			for (InteractivePraiseDetailCommentBean commentBean : commentList) 
			{
				if (commentBean.getBusinessSubId().equals(businessSubId)) 
				{
					commentBean.setCommentCount(commentBean.getCommentCount() + 1);
					flag = true;
					break;
				}
			}
			if (!flag) 
			{
				InteractivePraiseDetailCommentBean commentBean = new InteractivePraiseDetailCommentBean();
				commentBean.setBusinessSubId(businessSubId);
				commentBean.setCommentCount(1);
				commentList.add(commentBean);
			}
		}
		else 
		{
			InteractivePraiseDetailCommentBean commentBean = new InteractivePraiseDetailCommentBean();
			commentBean.setBusinessSubId(businessSubId);
			commentBean.setCommentCount(1);
			commentList.add(commentBean);
		}
	}
	
	//删除评论信息到mPraiseInfoBean
	private void deletePraiseInfoComment(String businessSubId)
	{
		// The count never drops below 0: a count of 3 becomes 2, while 0 stays 0.
		if (mPraiseInfoBean == null)
		{
			return;
		}
		List<InteractivePraiseDetailCommentBean> commentList = mPraiseInfoBean.getCommentList();
		for (InteractivePraiseDetailCommentBean commentBean : commentList) 
		{
			if (commentBean.getBusinessSubId().equals(businessSubId)) 
			{
				int commentCount = commentBean.getCommentCount();
				if (commentCount > 0) {
					commentCount = commentCount-1;
				}
				commentBean.setCommentCount(commentCount);
				break;
			}
		}
	}
	
	/****************************EventBus消息*******************************/
	//EventBusType 1、评论消息
	private void sendAddCommentSuccessMsg()
	{
		// The four messages differ only in EventBusType (1 add comment, 2 delete comment, 3 add
		// praise, 4 delete praise). Each one carries the "InteractiveClassMsg" flag together with
		// the current summary.
		Bundle bundle = new Bundle();
		bundle.putBoolean("InteractiveClassMsg",true);
		bundle.putInt("EventBusType",1);
		bundle.putSerializable("PraiseInfoBean",mPraiseInfoBean);
		EventBus.getDefault().post(bundle);
	}
	
	//EventBusType 2、删除评论消息
	private void sendDeleteCommentSuccessMsg()
	{
		// Posted only after the server confirms the deletion and the summary count has been
		// lowered.
		Bundle bundle = new Bundle();
		bundle.putBoolean("InteractiveClassMsg",true);
		bundle.putInt("EventBusType",2);
		bundle.putSerializable("PraiseInfoBean",mPraiseInfoBean);
		EventBus.getDefault().post(bundle);
	}
	
	//EventBusType 3、发送点赞消息
	private void sendAddPraiseSuccessMsg()
	{
		// Posted before the server request is made, right after the local summary is updated.
		Bundle bundle = new Bundle();
		bundle.putBoolean("InteractiveClassMsg",true);
		bundle.putInt("EventBusType",3);
		bundle.putSerializable("PraiseInfoBean",mPraiseInfoBean);
		EventBus.getDefault().post(bundle);
	}
	
	//EventBusType 4、删除点赞消息
	private void sendDeletePraiseSuccessMsg()
	{
		// Posted right after the local removal, before the server request is made.
		Bundle bundle = new Bundle();
		bundle.putBoolean("InteractiveClassMsg",true);
		bundle.putInt("EventBusType",4);
		bundle.putSerializable("PraiseInfoBean",mPraiseInfoBean);
		EventBus.getDefault().post(bundle);
	}
	
}
