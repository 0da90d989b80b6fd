/*
 * Shows one teaching article chosen by the "id" extra and lets the user praise it, comment on it
 * and share it. onCreate reads the cached user, records a view through addBrower, sets up the
 * title bar and the praise/comment bar, then loadTeachDetail fetches the article; on success
 * setView fills the counters and setupWebView renders the body. The share sheet's options call
 * share or sendToPeople, which first request a share link (AppTeachBlog) and then pass it to
 * ShareSDK, the WeChat API or a contact picker; picked contacts get chat messages stored through
 * greenDAO and announced on EventBus. Most actions read mAppTeachDetail, so they act only after
 * the detail has loaded, and every request shares one loading dialog.
 */
package net.cylalix.app.eyu.ui.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.ContactItem;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppTeachBlog;
import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.entity.AppTeachPush;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.AppTeachAddColManager;
import net.cylalix.app.eyu.manager.AppTeachDetailManager;
import net.cylalix.app.eyu.manager.AppTeachPraiseManager;
import net.cylalix.app.eyu.manager.AppTeachPushManager;
import net.cylalix.app.eyu.manager.AppTeachSendBlogManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.share.ShareThirdPartWeiboActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageUtil;
import net.cylalix.app.eyu.widget.LoadingDialog;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the praise and comment areas, receives WeChat responses through
 * onReq/onResp, and takes WebView download requests through onDownloadStart.
 */
public class AppTeachDetailActivity extends SwipeBackActivity implements OnClickListener, IWXAPIEventHandler, DownloadListener {

	private TextView title;
	private WebView mWebView;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	
	private LoadingDialog dialogload;

	private View layout_c; //评论控件
	private View layout_z; //赞控件
	
	private TextView tv_tips;
	private View web_layout;
	private TextView tv_z;
	/**
	 * Static so that the static setview can update the comment label from outside an instance; it
	 * holds whichever view the most recent initView found.
	 */
	private static TextView tv_c;

	/**
	 * Article id from the launching intent. When it is empty, onCreate finishes without loading
	 * anything.
	 */
	private String id;

	// 实体类
	private AppTeachDetail mAppTeachDetail;
	private AppTeachBlog mAppTeachBlog;

	private Resources mResources;

	private Dialog dialog;


	private final int TIMEOUT = 10 * 1000;
	private final int TIMEOUT_ERROR = 9527;
	
	/**
	 * Optional article type from the intent. It is passed to the detail, praise and comments
	 * requests, and any non-empty value also forces isFromCollect to true.
	 */
	private String type;
	/**
	 * Id of a local chat message that carried this article; loadTeachDetail uses it to delete or
	 * trim that message when the article is gone.
	 */
	private String msgId;
	
	/**
	 * Lowest value of getWXAppSupportAPI for which the moments option goes ahead instead of
	 * showing the unsupported-version toast.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	/**
	 * Edge length in pixels of the square WeChat thumbnail; both width and height are scaled to
	 * it.
	 */
	private static final int THUMB_SIZE = 150;
	
	/**
	 * Share target codes passed from the grid listener through share to toShare, which dispatches
	 * on them.
	 */
	static final int TYPE_ZONE		=	1;
	static final int TYPE_SINA		=	2;
	static final int TYPE_TT		=	3;
	
	static final int TYPE_WX			=	4;
	static final int TYPE_WX_MOMENT	=	5;
	static final int TYPE_QQ			= 6;
	static final int TYPE_QQ_ZONE	= 7;
	/**
	 * Message code that mMsgHandler acts on; messages with any other what value are ignored there.
	 */
	static int MSG_CODE = 0x110;
	
	/**
	 * Main-thread handler used to defer setupWebView and to run the page's initialize() script.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Image URL from the intent, used as the shared image for QQ, QZone and Weibo, and loaded as
	 * the WeChat thumbnail.
	 */
	private String mImg;

	/**
	 * When true, showMoreDialog leaves the last entry off the share sheet.
	 */
	private boolean isFromCollect = false;
	private JyUser jyUser;
	
	/**
	 * User fields copied from the cached JyUser in onCreate and sent with the browse record. If
	 * the cached user is missing, the first getter throws inside the try, so all of them keep
	 * their empty-string defaults.
	 */
	String personId = "";
	String userType = "";
	String districtId = "";
	String schoolId = "";
	String statType = "";
	/**
	 * Static comment counter: setView resets it to the article's comment sum and setview adds one
	 * on each call.
	 */
	static int num=0;
	/**
	 * The steps run in a fixed order: the user fields are read first because addBrower sends them,
	 * and the SDKs are set up before any share option can be tapped. The detail load starts last,
	 * after the views it fills exist.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
		
		//取出用户信息：
		try {
			personId = jyUser.getPersonid();
			userType = jyUser.getUsertype();
			districtId = jyUser.getAreaCode();
			// schoolId and statType are always sent as null in the browse record.
			schoolId = null;
			statType = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.app_teach_detail);
		mResources = getResources();

		// ShareSDK must be initialised before getPlatform is called in the QQ, QZone and Weibo
		// senders; the WeChat API is created and registered once, here.
		ShareSDK.initSDK(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        
		id = getIntent().getStringExtra("id");
		
		type = getIntent().getStringExtra("type");
		msgId = getIntent().getStringExtra("msgId");
		
		mImg = getIntent().getStringExtra("img");
		// isPush chooses which detail endpoint loadTeachDetail calls.
		isPush = getIntent().getBooleanExtra("isPush", false);
		isFromCollect = getIntent().getBooleanExtra("isfrom", false);
		// Any non-empty type, even from an intent without the "isfrom" flag, makes this a
		// collected view.
		if(!TextUtils.isEmpty(type)){
			isFromCollect = true;
		}
		
		// Without an article id nothing can load, so the activity closes immediately.
		if (TextUtils.isEmpty(id)) {
			finish();
		} else {
			//先发送一次浏览记录
			addBrower();
			initTitle();
			initView();
			// 开始下载教研详情
			loadTeachDetail();
		}
	}


	/**
	 * Sends one browse record for the current article. It returns early for a null or empty id,
	 * and it shows the shared loading dialog from OnStart until OnEnd. An error with an empty
	 * message leaves the dialog showing.
	 */
	private void addBrower(){
		
		Log.i("test", "addBrower   start...");
		Log.i("test", "addBrower          "+id);
		try{
			if(id == null){
				return;
			}
			
			if(id.length() <=0){
				return;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		AppTeachAddColManager manager = new AppTeachAddColManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialogload();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialogload();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialogload();
				Log.i("test", "addBrower"+result);
			}
		});
		
		// The server reads these keys; schoolId and statType are always null here.
		Map<String, String> map = new HashMap<String, String>();
		map.put("msgId", id);
		map.put("personId", personId);
		map.put("userType", userType);
		map.put("districtId", districtId);
		map.put("schoolId", schoolId);
		map.put("statType", statType);
		
		Log.i("test", "map........."+map.toString());
		
		manager.addBroser(map);
	}
	

	/**
	 * Builds a UTF-8 JSON request body from the map's entries. A null map gives an empty JSON
	 * object. The method returns null if any put fails, and also if the encoding is rejected,
	 * since entity is then never assigned.
	 */
	private HttpEntity gethttpEntity(Map<String, String> map){
		JSONObject param = new JSONObject();
		HttpEntity entity = null;
		if(map != null){
			 for(Map.Entry<String,String> me:map.entrySet()){ 
				String key = me.getKey();
				String value = me.getValue(); 
				try {
					param.put(key, value);
				} catch (JSONException e1) {
					e1.printStackTrace();
					return null;
				}
			} 
		}
		Log.i("test", "send... "+param.toString());
		try {
			entity =new StringEntity(param.toString(), "utf-8"); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Copies each map entry into a fresh AjaxParams; a null map yields empty params.
	 */
	private AjaxParams getAjaxParam(Map<String, String> map){
		AjaxParams params = new AjaxParams();
		if(map != null){
			 for(Map.Entry<String,String> me:map.entrySet()){ 
				String key = me.getKey();
				String value = me.getValue(); 
				params.put(key, value);
			} 
		}
		return params;
	}
	
	/**
	 * Sets up the title bar: the left button closes the screen, and the right "more" button opens
	 * the share sheet.
	 */
	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = ((TextView) findViewById(R.id.title));
		jyUser.getUsertype();
		title.setText("详情");
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn =  (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.ico_more);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in the field so that gridItemClickListener can dismiss the sheet once an
				// option is chosen.
				dialog = showMoreDialog();
			}
		});
		
	}

	/**
	 * 分享项的图标和名称：
	 * 微信
	 * 朋友圈
	 * QQ好友
	 */
	private Integer[] more_icons = {
			R.drawable.btn_share_wx_selector,
			R.drawable.btn_share_wx_m_selector,
			R.drawable.btn_share_qq_selector,
	};
	/**
	 * String resources parallel to more_icons: index i of both arrays describes the same option,
	 * and subInteger trims both the same way.
	 */
	private Integer[] more_names = {
			R.string.app_teach_wx, R.string.app_teach_wx_moment, R.string.app_teach_qq,
	};
	
	/**
	 * gridView点击事件
	 */
	private OnItemClickListener gridItemClickListener=  new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The position indexes the full more_icons array. This stays valid for the trimmed
			// sheet because trimming removes only trailing entries, so the remaining items keep
			// their positions.
			int resid = more_icons[position];
			switch (resid) {
			case R.drawable.btn_share_wx_selector:
				// WeChat options are only attempted when the client app is installed; otherwise a
				// toast explains why nothing happens.
				if (!api.isWXAppInstalled()) {
					Toast.makeText(getBaseContext(), "您没有安装微信客户端!", Toast.LENGTH_LONG).show();
				} else {
					share(TYPE_WX);
				}
				break;
			case R.drawable.btn_share_wx_m_selector:
				if (!api.isWXAppInstalled()) {
					Toast.makeText(getBaseContext(), "您没有安装微信客户端!", Toast.LENGTH_LONG).show();
				} else  if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
					Toast.makeText(getBaseContext(), "您的微信版本不支持朋友圈!", Toast.LENGTH_LONG).show();
				} else {
					share(TYPE_WX_MOMENT);
				}
				break;
			case R.drawable.btn_share_qq_selector:
				share(TYPE_QQ);
				break;
			case R.drawable.btn_share_qq_zone_selector:
				share(TYPE_QQ_ZONE);
				break;
			case R.drawable.icon_grid_tt:
				share(TYPE_TT);
				break;
			case R.drawable.btn_share_people_selector:
				sendToPeople();
				
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 弹出分享对话框
	 */
	private Dialog showMoreDialog() {
		View layout = getLayoutInflater().inflate(R.layout.app_teach_detail_pop, null);
		final Dialog dialog = new Dialog(this, R.style.ActionSheet);
		Window window = dialog.getWindow();
		window.setContentView(layout);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		dialog.show();
		
		GridView grid = (GridView) layout.findViewById(R.id.gridView1);
		AppTeachGridAdapter adapterGrid = new AppTeachGridAdapter(getBaseContext(), isFromCollect ? subInteger(more_icons,0,more_icons.length - 1):more_icons,
				isFromCollect ? subInteger(more_names,0,more_names.length - 1) :more_names);
		grid.setAdapter(adapterGrid);

		Button cancel = (Button) layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		grid.setOnItemClickListener(gridItemClickListener);

		return dialog;
	}
	

	/**
	 * Copies the half-open range [s, e) into a new array. For example, s=0 and e=2 on a
	 * three-element array returns the first two elements. The range must lie within the array and
	 * e must not be less than s.
	 */
	private Integer[] subInteger(Integer[] objects,int s,int e){
		Integer[] temps = new Integer[e-s];
		for(int i = s,j=0;i < e ; i++,j++){
			temps[j]=objects[i];
		}
		return temps;
	}
	
	boolean isPush;
	
	/**
	 * Grid adapter whose items are string resource ids for the labels, with the icon ids in a
	 * parallel array of the same order.
	 */
	class AppTeachGridAdapter extends ArrayAdapter<Integer> {
		// 将布局装载到具体的view中
		private LayoutInflater mLayoutInflater;
		private Integer[] mIcons;

		public AppTeachGridAdapter(Context context, Integer[] icons, Integer[] objects) {
			super(context, 0, objects);
			mLayoutInflater = LayoutInflater.from(context);
			mIcons = icons;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.app_teach_detail_grid_item,	null);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView textView = (TextView) convertView.findViewById(R.id.textView1);
			// getItem returns the Integer item, which is unboxed here, so setText(int) looks up
			// the string resource rather than printing the number.
			textView.setText(getItem(position));
			imageView.setImageResource(mIcons[position]);
			return convertView;
		}
	}
	
	//收藏
	private void addCollection() {
		AppTeachAddColManager manager = new AppTeachAddColManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialogload();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialogload();
					Toast.makeText(getBaseContext(), error,	Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialogload();
				if ("1".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.setting_col_succeed,	Toast.LENGTH_SHORT).show();
				} else if ("0".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.setting_col_fail,	Toast.LENGTH_SHORT).show();
				} else if ("2".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.setting_col_repeat,	Toast.LENGTH_SHORT).show();
				}
			}

		});
		// The person id here comes from EyuPreference, not from the cached JyUser read in
		// onCreate.
		if (mAppTeachDetail != null && !TextUtils.isEmpty(mAppTeachDetail.getId())) {
			manager.addCollection(mAppTeachDetail.getId(), EyuPreference
					.I().getPersonId());
		} else {
			Toast.makeText(getBaseContext(), R.string.setting_col_fail,	Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 分享前先请求分享链接
	 */
	private void share(final int type) {
		AppTeachSendBlogManager manager = new AppTeachSendBlogManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<AppTeachBlog>() {

			@Override
			public void OnStart() {
				showDialogload();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialogload();
					Toast.makeText(getBaseContext(), R.string.app_teach_share_fail,	Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(AppTeachBlog result) {
				dismissdialogload();
				if (result != null) {
					toShare(type, result);
				} else {
					Toast.makeText(getBaseContext(), R.string.app_teach_share_fail,	Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (mAppTeachDetail != null && !TextUtils.isEmpty(mAppTeachDetail.getId())) {
			manager.sendBlog(mAppTeachDetail.getId());
		} else {
			Toast.makeText(getBaseContext(), R.string.app_teach_share_fail,	Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 分享 需要参数
	 * @param type
	 * @param result
	 */
	private void toShare(int type, AppTeachBlog result) {
		switch (type) {
		case TYPE_SINA:
			sendSina(result);
			break;
		case TYPE_WX:
			sendWx(result);
			break;
		case TYPE_WX_MOMENT:
			sendWxMoment(result);
			break;
		case TYPE_QQ:
			sendQQ(result);
			break;
		case TYPE_QQ_ZONE:
			sendQQZone(result);
		default:
			break;
		}
	}

	/**
	 * 发送QQ好友
	 * @param result
	 */
	private void sendQQ(AppTeachBlog result) {
		Platform _QQ = ShareSDK.getPlatform (QQ.NAME);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(mAppTeachDetail.getTitle());
		String content = mAppTeachDetail.getDigest();
		if (!TextUtils.isEmpty(content)) {
			List<String> imgList = mAppTeachDetail.getImgList();
			if (imgList != null && imgList.size() != 0) {
				for (int i = 0; i <  imgList.size(); i++) {
					content = content.replace("<img" + i + ">", "");
				}
			}
			content = Html.fromHtml(content).toString().replaceAll("\\n", "").replaceAll("\\t", "").trim();
			// The cap keeps only the first 60 characters; shorter text is left as it is.
			if (content.length() > 60) {
				content = content.substring(0,60);
			}
		}
		
		sp.setTitleUrl(result.getUrl()); 
		sp.setText(content);
		sp.setImageUrl(mImg);
		// Results are passed as MSG_CODE messages so that mMsgHandler dismisses the dialog and
		// shows the toast on its own thread, not inside the SDK callback.
		_QQ.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享失败！";
				mMsgHandler.sendMessage(message);
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享成功！";
				mMsgHandler.sendMessage(message);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});
		_QQ.share(sp);
	}
	
	/**
	 * 发送给qq空间
	 * @param result
	 */
	private void sendQQZone(AppTeachBlog result) {

		Platform _QQ = ShareSDK.getPlatform (QZone.NAME);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(mAppTeachDetail.getTitle());
		sp.setTitleUrl(result.getUrl()); 
		String content = mAppTeachDetail.getDigest();
		if (!TextUtils.isEmpty(content)) {
			List<String> imgList = mAppTeachDetail.getImgList();
			if (imgList != null && imgList.size() != 0) {
				for (int i = 0; i <  imgList.size(); i++) {
					content = content.replace("<img" + i + ">", "");
				}
			}
			content = Html.fromHtml(content).toString().replaceAll("\\n", "").replaceAll("\\t", "").trim();
			if (content.length() > 60) {
				content = content.substring(0,60);
			}
		}
		sp.setText(content);
		sp.setImageUrl(mImg); 
		if (HttpActions.IS_DIANDI) {
			sp.setSite("点滴100");
		} else {
			sp.setSite("西陵云学堂");
		}
		sp.setSiteUrl("http://site.example/");
		_QQ.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享失败！";
				mMsgHandler.sendMessage(message);
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享成功！";
				mMsgHandler.sendMessage(message);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});
		_QQ.share(sp);
	
	}

	/**
	 * Handles only MSG_CODE messages, whose obj is the toast text; it also dismisses the loading
	 * dialog.
	 */
	private Handler mMsgHandler = new Handler(){
		@Override 
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
			if(MSG_CODE == msg.what){
				dismissdialogload();
				String message = (String)msg.obj;
				Toast.makeText(getBaseContext(), message,	Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 新浪
	 */
	private void sendSina(final AppTeachBlog result) {
		Platform _SinaWeibo = ShareSDK.getPlatform (SinaWeibo.NAME);
		if(_SinaWeibo.isValid()){
			shareToSina(result);
		}else{
			_SinaWeibo.authorize();
			_SinaWeibo.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					// 授权完成后再分享
					if (action == 1) {
						shareToSina(result);
					} 
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					
				}
			});
		}
	}

	/**
	 * 发送微博
	 * @param result
	 */
	private void shareToSina(AppTeachBlog result) {
		// Posting to Weibo is delegated to a separate activity, which receives the detail, the
		// share link and the image URL.
		ShareThirdPartWeiboActivity.launchFromApp(this, mAppTeachDetail,result,mImg);
	}
	
	/**
	 * 微信
	 * 
	 * @param result
	 */
	private void sendWx(AppTeachBlog result) {
		sendWeixin(result, SendMessageToWX.Req.WXSceneSession);
	}
	/**
	 * 发送到微信的指定场景
	 * 
	 * @param result
	 */
	private void sendWeixin(AppTeachBlog result, final int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = result.getUrl();
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mAppTeachDetail.getTitle();
		String content = mAppTeachDetail.getDigest();
		if (!TextUtils.isEmpty(content)) {
			List<String> imgList = mAppTeachDetail.getImgList();
			if (imgList != null && imgList.size() != 0) {
				for (int i = 0; i <  imgList.size(); i++) {
					content = content.replace("<img" + i + ">", "");
				}
			}
			content = Html.fromHtml(content).toString().replaceAll("\\n", "").replaceAll("\\t", "").trim();
			if (content.length() > 60) {
				content = content.substring(0,60);
			}
		}
		msg.description = content;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = ImageLoader.getInstance().loadImageSync(mImg);
				if(bmp != null){
					// Scales to a THUMB_SIZE square whatever the source proportions, then recycles
					// the full-size bitmap, which is not used again.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					byte[] data = ImageUtil.bmpToByteArray(thumbBmp, true);
					// The thumbnail is attached only when its encoded size is under 30720 bytes; a
					// larger one, or a failed image load, sends the message without a thumbnail.
					if (data.length < 30720) {
						msg.thumbData = data;
					}
				}
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the transaction id that tags this
				// request.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = scene;
				api.sendReq(req);
			}
		}).start();
	}

	/**
	 * 微信朋友圈
	 * 
	 * @param result
	 */
	private void sendWxMoment(AppTeachBlog result) {
		sendWeixin(result, SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * Fetches a share link, keeps it in mAppTeachBlog for showSendBlog, then opens the contact
	 * picker. If the detail has not loaded, no request is made and nothing is shown.
	 */
	private void  sendToPeople() {
		AppTeachSendBlogManager manager = new AppTeachSendBlogManager();
	        manager.setOnWebLoadListener(new OnWebLoadListener<AppTeachBlog>() {
	            @Override
	            public void OnStart() {
	            }

	            @Override
	            public void OnError(String error) {
	                if (!TextUtils.isEmpty(error)) {
	                	Toast.makeText(getBaseContext(), R.string.app_teach_send_fail,	Toast.LENGTH_SHORT).show();
	                }
	            }

	            @Override
	            public void OnEnd(AppTeachBlog result) {
	            	dismissdialogload();
	                if (result != null) {
	                	mAppTeachBlog = result;
	                	sendPeople(result);
	                	
	                } else {
	                	Toast.makeText(getBaseContext(), R.string.app_teach_send_fail,	Toast.LENGTH_SHORT).show();
	                }
	            }
	        });
	        if (mAppTeachDetail != null) {
	        	showDialogload();
	        	manager.sendBlog(mAppTeachDetail.getId());
	        }
	}
	
	/**
	 * 发送给联系人
	 */
	private void sendPeople(AppTeachBlog result) {
		Intent intent = new Intent(this,AppChooseContactActivity.class);
		startActivityForResult(intent,REQUEST_CHOOSE_CONTACT);
	}
	
	private static final int REQUEST_CHOOSE_CONTACT = 257;
	
	/**
	 * Only a RESULT_OK reply to the contact picker that carries a non-null "list" extra goes on to
	 * the send dialog; every other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode)
			{
			case REQUEST_CHOOSE_CONTACT:
				
				if (data != null) {
					Serializable objTemp = data.getSerializableExtra("list");
					if (objTemp != null) {
						@SuppressWarnings("unchecked")
						ArrayList<ContactItem> contactItems = (ArrayList<ContactItem>)objTemp;
						showSendBlog(contactItems);
						
					}
					
				}
				
				break;
			default:
				break;
			}
			
		} 
		
	}

	/**
	 * Shows a preview of the article to be sent to the picked contacts, 90% of the screen wide.
	 * Its text is the digest, or, when the digest is empty, the content cleaned of image
	 * placeholders and tabs. The JSON payload is built once from the preview and sent to every
	 * contact when OK is pressed.
	 */
	private void showSendBlog(final ArrayList<ContactItem> contactItems) {
		final AlertDialog dialog =  new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// AlertDialog can set this flag on its window; clearing it lets the custom layout take
		// input-method focus.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.dialog_send_acticle);
		
		TextView tv_title = (TextView)window.findViewById(R.id.a_title);
		TextView tv_content = (TextView)window.findViewById(R.id.a_content);
		ImageView iv_img = (ImageView)window.findViewById(R.id.a_img);
		tv_title.setText(mAppTeachDetail.getTitle());
		
		if (!TextUtils.isEmpty(mAppTeachDetail.getDigest())) {
			tv_content.setText(mAppTeachDetail.getDigest());
		} else {
			String content = mAppTeachDetail.getContent();
			if (!TextUtils.isEmpty(content)) {
				List<String> imgList = mAppTeachDetail.getImgList();
				if (imgList != null && imgList.size() != 0) {
					for (int i = 0; i <  imgList.size(); i++) {
						content = content.replace("<img" + i + ">", "");
					}
				}
				content = Html.fromHtml(content).toString().replaceAll("\\n", "").replaceAll("\\t", "").trim();
				tv_content.setText(Html.fromHtml(content));
				if (content.length() > 60) {
					content = content.substring(0,60);
				}
				ImageLoader.getInstance().displayImage(mAppTeachBlog.getImgUrl(), iv_img, EyuApplication.defaultOptions());
			}
		}
		
		// Whichever branch ran above, the share link's image is set here.
		ImageLoader.getInstance().displayImage(mAppTeachBlog.getImgUrl(), iv_img, EyuApplication.defaultOptions());
		
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("artId", mAppTeachDetail.getId());
			jsonObject.put("title", tv_title.getText().toString());
			String userType = EyuPreference.I().getUserType();
			// The receiving side expects "2" for a parent account and "1" for any other user type.
			if(UserType.PARENT.toString().equals(userType)){
				userType = "2";
			}else{
				userType = "1";
			}
			jsonObject.put("userType", userType);
			jsonObject.put("content", tv_content.getText());
			jsonObject.put("img", mAppTeachBlog.getImgUrl());
			jsonObject.put("url", mAppTeachBlog.getUrl());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The payload is captured now, so the OK handler sends exactly what the preview was built
		// from.
		final String msg = jsonObject.toString();
		window.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		window.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int isGroup;
				// A contact whose organize zimu is "-1" is treated as a group chat (isGroup=1);
				// any other value is treated as a single person.
				for (int i = 0; i < contactItems.size(); i++) {
					ContactItem contactItem = contactItems.get(i);
					
					if ("-1".equals(contactItem.organize.getZimu())) {
						isGroup = 1;
					} else {
						isGroup = 0;
					}
					// Each recipient gets message type 17 with zero coordinates and metadata, and
					// isSend=true, so each message is also posted to the server.
					sendMessage(contactItem.organize.getPersonid(), contactItem.organize.getName(), contactItem.organize.getUsertype(), 17, msg, isGroup, 0, 0, 0,true);
				}
				dialog.dismiss();
				Toast.makeText(getBaseContext(), "分享成功！", Toast.LENGTH_SHORT).show();
			}
		});
		Display d = getWindow().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
	    LayoutParams layoutParams = dialog.getWindow().getAttributes();
	    // For example, a 1080-pixel-wide display gives a dialog 972 pixels wide.
	    layoutParams.width = (int) (d.getWidth() * 0.9); //宽度为屏幕宽度的90%
	    dialog.getWindow().setAttributes(layoutParams);
	}


	/**
	 * 发送私聊消息
	 */
	private net.cylalix.app.eyu.db.Message sendMessage(final String chatId,
			final String chatName,
			final String chatUserType, final int type, final String content,final int isGroup,
			double latitude,double longitude,long metaData,final boolean isSend) {
		
		final net.cylalix.app.eyu.db.Message message = new net.cylalix.app.eyu.db.Message();
		final long cmsgId = MessageIdHelper.getMe().getLongId();
		message.setMsgId(String.valueOf(cmsgId));
		message.setType(type);

		message.setToId(chatId);
		message.setToName(chatName);
		message.setFromId(EyuPreference.I().getPersonId());
		message.setFromName(EyuPreference.I().getRealName());
		message.setUserType(EyuPreference.I().getUserType());
		message.setIsGroup(isGroup);
		message.setContent(content);
		message.setFromOrTo(Constant.MsgWay.SEND);
		
		// All three timestamps are shifted back by the stored Relative_time offset, which is 0
		// when the preference is unset.
		long relative_time = EyuPreference.I().getLong("Relative_time", 0);
		
		message.setCreateTime(System.currentTimeMillis() - relative_time);
		message.setTopTime(System.currentTimeMillis() - relative_time);
		message.setState(0);
		message.setReadTime(System.currentTimeMillis() - relative_time);
		message.setLatitude(latitude);
		message.setLongitude(longitude);
		message.setMetaData(metaData);
		//分享消息需要自己构建并入库
		new Thread(new Runnable(){
			@Override
			public void run() {
				
				// Separate clones go to the message table and to the history table, and the
				// original goes to UserMsgTask.
				final net.cylalix.app.eyu.db.Message msg = message.clone();
				// 把消息存入数据库
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				
				MessageDao messageDao = daoSession.getMessageDao();
				
				messageDao.insertInTx(msg);
				
				Bundle mBundle = new Bundle();
				mBundle.putString("operate", "insertOrReplace");
				mBundle.putString("table", "message");
				EventBus.getDefault().post(mBundle);
				
				// 写历史表
				HistoryDao historyDao = daoSession.getHistoryDao();

				
				QueryBuilder<net.cylalix.app.eyu.db.Message> qb = historyDao.queryBuilder();
				final net.cylalix.app.eyu.db.Message history  = message.clone();
				qb.where(HistoryDao.Properties.ToId.eq(chatId));
				final List<net.cylalix.app.eyu.db.Message> hList = qb.list();
				// When a history row already exists for this recipient, the new row takes its id
				// and replaces it, so the table keeps one row per chat. Otherwise a new row is
				// inserted.
				if (hList != null && hList.size() != 0) {
					if (hList != null && hList.size() > 0) {
						net.cylalix.app.eyu.db.Message m = hList.get(0);
						history.setId(m.getId());
						historyDao.insertOrReplaceInTx(history);
					}

				} else {
					historyDao.insertInTx(history);
				}
				
				final Bundle hisBundle = new Bundle();
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				// 发送更新事件
				EventBus.getDefault().post(hisBundle);
				if(isSend){
					
					UserMsgTask userMsgTask = new UserMsgTask(AppTeachDetailActivity.this, message,cmsgId);
					userMsgTask.postMsg();
				}
			}}).start();;
		return message;
	}
	
	/**
	 * Finds the web view and the praise/comment bar and routes their clicks to onClick. The praise
	 * icon is chosen from the per-user preference, a '#'-joined list of praised ids, checked with
	 * contains.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		web_layout = findViewById(R.id.web_layout);
		tv_tips = (TextView)findViewById(R.id.tv_tips);
		
		mWebView = (WebView) findViewById(R.id.webView1);


		layout_z = findViewById(R.id.layout_z);
		layout_c = findViewById(R.id.layout_c);

		tv_z =  (TextView) findViewById(R.id.tv_z);
		tv_c = (TextView) findViewById(R.id.tv_c);
		layout_z.setOnClickListener(this);
		layout_c.setOnClickListener(this);

		String str = EyuPreference.I().getString(personId+"praise", "");
		if (str.contains(id)) {
			 Drawable dw = mResources.getDrawable(R.drawable.ic_a_praise_full);
		     tv_z.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);// 设置左上右下的图标
		} else {
			 Drawable dw = mResources.getDrawable(R.drawable.archives_detail_love_no);
		     tv_z.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);// 设置左、上、右、下的图标
		}
	}

	// 开始下载教研详情
	private void loadTeachDetail() {
		AppTeachDetailManager manager = new AppTeachDetailManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<AppTeachDetail>() {
			@Override
            public void OnStart() {
				showDialogload();
            }
			
			@Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                	dismissdialogload();
                	if (error.equals("服务器繁忙，请稍后再试")) {
                		//需要将该详情项从消息列表中移除
                		DaoSession daoSession = EyuApplication.I.getDaoSession();
                		
                		MessageDao messageDao =  daoSession.getMessageDao();
                		
                		QueryBuilder<net.cylalix.app.eyu.db.Message> mQb = messageDao.queryBuilder();
                		
                		mQb.where(MessageDao.Properties.MsgId.eq(msgId));
                		messageDao.deleteInTx(mQb.list());
                		
                		HistoryDao historyDao = daoSession.getHistoryDao();
                		
                		QueryBuilder<net.cylalix.app.eyu.db.Message> hQb = historyDao.queryBuilder();
                		hQb.where(HistoryDao.Properties.MsgId.eq(msgId));
                		
                		historyDao.deleteInTx(hQb.list());
                		Toast.makeText(getBaseContext(), "该文章已删除！", Toast.LENGTH_SHORT).show();
                	} else {
                		Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                	}
                	finish();
                }
            }
			
			@Override
            public void OnEnd(final AppTeachDetail result) {
				dismissdialogload();
                if (result != null) {
                    mAppTeachDetail = result;
                    setView();
                    // setupWebView is posted, not called, so it runs on the main thread after this
                    // callback has returned.
                    mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
                    setupWebView();
						}
					});
                } else {
                	// A null result means the article no longer exists. If it arrived in a chat
                	// message, this id is removed from that message's push list.
                	if (!TextUtils.isEmpty(msgId)) {
                		DaoSession daoSession = EyuApplication.I.getDaoSession();
                		
                		MessageDao messageDao =  daoSession.getMessageDao();
                		
                		QueryBuilder<net.cylalix.app.eyu.db.Message> mQb = messageDao.queryBuilder();
                		
	                	mQb.where(MessageDao.Properties.MsgId.eq(msgId));
	                	List<net.cylalix.app.eyu.db.Message> messages = mQb.list();
	                	
	                	if (messages != null && messages.size() > 0) {
	                		
	                		String content = messages.get(0).getContent();
							List<AppTeachPush> appTeachPushs = AppTeachPushManager.paserAppTeachPushs(content);
							if (appTeachPushs != null) {
								List<AppTeachPush> teachPushs = new ArrayList<AppTeachPush>();
								for (int i = 0; i < appTeachPushs.size(); i++) {
									AppTeachPush appTeachPush = appTeachPushs.get(i);
									// For example, a push list [A, B] opened for A is rewritten as
									// [B]. A list of just [A] becomes empty, so the whole message
									// is deleted.
									if (!id.equals(appTeachPush.getId())) {
										teachPushs.add(appTeachPush);
									}
								}
								
								if (teachPushs.size() == 0) {
									messageDao.deleteInTx(messages);
								} else {
									messages.get(0).setContent(new Gson().toJson(teachPushs));
									messageDao.insertOrReplaceInTx(messages);
								}
								
							}
	                	}
	                	
                	}
                	 Toast.makeText(getBaseContext(), "该文章不存在！",Toast.LENGTH_SHORT).show();
                	finish();
                }
            }
        });
		// Push-delivered articles use a separate endpoint; both endpoints receive the same id and
		// type.
		if (isPush) {
			manager.loadAppTeachPushDetail(id,type);
		} else {
			manager.loadAppTeachDetail(id,type);
		}
		
	}
    /**
     * Called from outside the activity to show a new comment count, both on this screen's comment
     * label and on the article list's static badge. Both views must already exist; tv_c is set by
     * initView.
     */
    public static void setview(String comments) {
    	num +=1;
		tv_c.setText("评论("+comments+")");
		AppTeachListActivity.comment_count.setVisibility(View.VISIBLE);
		AppTeachListActivity.comment_count.setText(comments+"");
		
	}

	int browernum;
    // 设置视图和数据
    private void setView() {
    	try {
			browernum = mAppTeachDetail.getIsView();
		} catch (Exception e) {
			return;
		}
       num = mAppTeachDetail.getCommentSum();
        if (mAppTeachDetail.getIsGood() > 0) {
        	tv_z.setText("赞(" + mAppTeachDetail.getIsGood() + ")");
        } else {
        	tv_z.setText("赞");
        }
        if (mAppTeachDetail.getCommentSum() > 0) {
        	tv_c.setText("评论(" + mAppTeachDetail.getCommentSum() + ")");
        } else {
        	tv_c.setText("评论");
        }
        
        // 根据本地点赞记录设置赞图标
        String str = EyuPreference.I().getString(personId+"praise", "");
		if (str.contains(id)) {
			 Drawable dw = mResources.getDrawable(R.drawable.ic_a_praise_full);
		     tv_z.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);// 设置左上右下的图标
		} else {
			 Drawable dw = mResources.getDrawable(R.drawable.archives_detail_love_no);
		     tv_z.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);// 设置左、上、右、下的图标
		}
		
        
    }
    
    /**
     * Expands each <imgN> placeholder in the content into a centred image with the N-th URL from
     * imgList, bound to the page's zoomOut(); for example "<img1>" takes the second URL. A null
     * list leaves the content unchanged.
     */
    private String getContentBody() {
    	
    	List<String> imgList = mAppTeachDetail.getImgList();
    	String content = mAppTeachDetail.getContent();
    	
    	if (imgList != null) {
			for (int i = 0; i <  imgList.size(); i++) {
				content = content.replace("<img" + i + ">",  "<div align='center'><img onclick='zoomOut();' src='" + imgList.get(i) + "'/></div>");
			}
		}
    	
	   return content; 
    }
    
    /**
     * Turns on JavaScript and DOM storage for the page scripts and registers the bridge as
     * "imagelistner". isNews 0 renders the local HTML body (also registering it as "news") unless
     * a term URL is set, in which case that URL loads. isNews 1 loads the news URL, and any other
     * value loads nothing.
     */
    @SuppressLint("NewApi")
    private void setupWebView() {
    	WebSettings webSettings = mWebView.getSettings();
    	
    	webSettings.setJavaScriptEnabled(true);
    	webSettings.setDomStorageEnabled(true);
    			
    	
    	mWebView.getSettings().setBlockNetworkImage(false);
    	
    	mWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
    	
    	mWebView.setDownloadListener(this);
    	
    	mWebView.addJavascriptInterface(new JavaScriptInterface(), "imagelistner");
    	mWebView.setWebViewClient(webViewClient);
    	
    	mWebView.setWebChromeClient(new WebChromeClient() {
    		
    		@Override
            public boolean onJsAlert(WebView view, String url, String message,
            			final JsResult result) {
        			// JavaScript alerts become a non-cancelable dialog, so the page's script stays
        			// paused until the user presses OK.
        			Builder b2 = new AlertDialog.Builder(AppTeachDetailActivity.this)
        			.setTitle(R.string.app_name)
        			.setMessage(message)
        			.setPositiveButton(R.string.app_ok, new AlertDialog.OnClickListener() {
	        				@Override
	        				public void onClick(DialogInterface dialog, int which) {
	        					result.confirm();
	        				}
        			});

    			b2.setCancelable(false);
    			b2.create();
    			b2.show();
    			// Returning true tells the WebView that the alert has been handled here.
    			return true;
            }
            
            
    	});
    	if (mAppTeachDetail.getIsNews() == 0) {
    		if (TextUtils.isEmpty(mAppTeachDetail.getTermUrl())) {
    			mWebView.addJavascriptInterface(new JavaScriptInterface(),"news");
    			mWebView.loadDataWithBaseURL(null, getContentBody(), "text/html", "utf-8", null);
    		} else {
    			mWebView.loadUrl(mAppTeachDetail.getTermUrl());
    		}
    	} else if (mAppTeachDetail.getIsNews() == 1) {
    		mWebView.loadUrl(mAppTeachDetail.getNewsUrl());
    	}
    }
    
	/**
	 * Page script reaches these methods through the names registered in setupWebView; each one
	 * reads the current mAppTeachDetail.
	 */
	class JavaScriptInterface {
    	@JavascriptInterface
    	public String getTitle() {
    		return mAppTeachDetail.getTitle();
    	}
    	
    	@JavascriptInterface
    	public String getBody() {
    		return getContentBody();
    	}
    	
    	@JavascriptInterface
    	public String getSource() {
    		return mAppTeachDetail.getIsView() + "次浏览";
    	}
    	
    	@JavascriptInterface
    	public String getTime() {
    		return mAppTeachDetail.getStrPublicTime();
    	}
    	
    	@JavascriptInterface
    	public void openIndex(String index) {
    		Log.i("aaa", "openIndex..." + index);
    	}
    	
    	@JavascriptInterface
    	public void showBigPic() {
    		Log.i("aaa", "showBigPic...");
    	    Intent intent = new Intent(AppTeachDetailActivity.this, AppTeachImageViewActivity.class);   
    	    intent.putExtra("appteach", mAppTeachDetail);
    	    startActivity(intent); 
    	}
    	@JavascriptInterface
    	public void openImage(String img,String object) {
    		Log.i("aaa", "openImage...img " + img + "      object" + object);
    		
    		if(!TextUtils.isEmpty(object)){

    			int index = 0;
    			String[] imgs = object.split("@");
    			ArrayList<String> images = new ArrayList<String>();
    			for(int i=0;i<imgs.length;i++){
    				String src = imgs[i];
    				if(img.equals(imgs[i])){
    					index = i;
    				}
	        		images.add(src);
    			}
    			Log.i("aaa", "index..." + index);
    			mAppTeachDetail.setImgList(images);
    			ImagePackage imagePackage = new ImagePackage();
    			imagePackage.setUrls(images);
    			WorkExtraUtil.openPic(AppTeachDetailActivity.this, imagePackage, index);
    		}
    	}
    }
	
	/**
	 * Single client instance that setupWebView installs on the web view.
	 */
	WebViewClientBase webViewClient = new WebViewClientBase();
	
	public class WebViewClientBase extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Once the page has loaded its DOM exists, so the image click handlers are injected here;
		 * images are also switched to load automatically if that setting was off.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			addImageClickListner();
			if(!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
		}
	}
	
	/**
	 * Runs a script that gives every img element an onclick handler. The handler joins all image
	 * srcs with '@' and passes the tapped src and the list to openImage through the imagelistner
	 * bridge.
	 */
	private void addImageClickListner() {    
	        // 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在点击的时候调用本地接口传递url过去  
	    mWebView.loadUrl("javascript:(function(){"+  
	                "var objs = document.getElementsByTagName(\"img\"); " +  
	                "for(var i=0;i<objs.length;i++)  " +  
	                "{"  
	                + "    objs[i].onclick=function()  " +  
	                "    {  "  
	                + " var imgScrs='';"
	                + "for(var j=0;j<objs.length;j++){" +
	                		"imgScrs+=objs [j].src;" +
	                		"if(j+1<objs.length)" +
	                		"imgScrs+='@';" +
	                		"};"
	                		+ "        window.imagelistner.openImage(this.src,imgScrs);  " +  
	                "    }  " +  
	                "}" +  
	                "})()");  
	}
	
	/**
	 * Runs the page's initialize() script on the main thread through mHandler.
	 */
	public void initialize() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:initialize()");
			}
		});
	}

	/**
	 * A praise tap is refused when the local record already holds this id. A comment tap opens the
	 * comments screen with the type and the loaded detail.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_z:
			String str = EyuPreference.I().getString(personId+"praise", "");
			if (str.contains(id)) {
				Toast.makeText(getBaseContext(), "您已经点过赞了", Toast.LENGTH_SHORT).show();
			} else {
				praiseTeach();
			}
			
			break;
		case R.id.layout_c:
			Intent intent = new Intent(this,AppTeachCommentsActivity.class);
			intent.putExtra("type", type);
			intent.putExtra(AppTeachDetail.class.getSimpleName(), mAppTeachDetail);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	/**
	 * Praise is shown optimistically. OnStart disables the button, adds one to the count and fills
	 * the icon; an error, or any result other than "1", subtracts it again. On "1" the id is
	 * appended to the user's '#'-joined praise record, so "a" becomes "a#b". "-1" shows the
	 * not-exist toast, and every other result shows the failure toast.
	 */
	private void praiseTeach() {
		AppTeachPraiseManager manager = new AppTeachPraiseManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				layout_z.setClickable(false);
				try {
					int z_num = mAppTeachDetail.getIsGood();
					z_num +=1;
					mAppTeachDetail.setIsGood(z_num);
					setView();
				} catch (Exception e) {
				}
				
				Drawable dw = mResources.getDrawable(R.drawable.ic_a_praise_full);
			    tv_z.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);// 设置左上右下的图标	
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialogload();
					try {
						layout_z.setClickable(true);
						int z_num = mAppTeachDetail.getIsGood();
						z_num -=1;
						mAppTeachDetail.setIsGood(z_num);
						setView();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Toast.makeText(getBaseContext(), error,	Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialogload();
				layout_z.setClickable(true);
				if (!"1".equals(result)) {
					int z_num = mAppTeachDetail.getIsGood();
					z_num -=1;
					mAppTeachDetail.setIsGood(z_num);
					setView();
				}
				if ("1".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.app_teach_praise_succeed, Toast.LENGTH_SHORT).show();
					String str = EyuPreference.I().getString(personId+"praise", "");
					if (TextUtils.isEmpty(str)) {
						str = id;
					} else {
						str = str + "#" + id;
					}
					EyuPreference.I().putString(personId+"praise", str);
					setView();
				} else if ("-1".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.app_teach_praise_not_exist, Toast.LENGTH_SHORT).show();
				} else if ("0".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.app_teach_praise_failed, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), R.string.app_teach_praise_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.praiseTeach(id, type);
	}
	@Override
	public void onReq(BaseReq arg0) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps WeChat's response code to a toast message; any code other than success, cancel or
		// denied shows the unknown-error text.
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	/**
	 * Downloads requested by the page are handed to an external ACTION_VIEW activity. Any failure,
	 * such as no app to handle the URL, is ignored.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reuses one LoadingDialog, created on first use, and only updates its message when it is
	 * already showing. Nothing is shown once the activity is finishing.
	 */
	public void showDialog(String message) {// 进度条方法.
		if (!isFinishing()) {
			if (dialogload == null){
				dialogload = new LoadingDialog(this, R.style.Loading);
			}
			dialogload.setMessage(message);
			if (!dialogload.isShowing()) {
				dialogload.show();
			}
		}
	}
	
	public void showDialogload() {
		showDialog("正在加载");
	}
	
	/**
	 * Closes the shared loading dialog; does nothing if it has never been created.
	 */
	public void dismissdialogload() {
		if (dialogload != null) {
			dialogload.dismiss();
		}
	}

}
