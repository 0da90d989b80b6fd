/*
 * Lets the user edit and post a Sina Weibo share for one of three kinds of content. A static
 * launcher builds an intent whose action names the source and whose extras carry the platform name
 * and the serialized entities. onCreate then runs initArguments, initTitle and initUI in that
 * order, because the title needs the platform read from the intent and the body text needs the
 * source type. initUI prefills the editor and an optional preview image, and the share button
 * sends the edited text through ShareSDK. The platform callbacks report back through mHandler,
 * which dismisses the progress dialog and shows a toast.
 */
package net.cylalix.app.eyu.ui.app.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.entity.AppTeachBlog;
import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.EmojiEditText;

public class ShareThirdPartWeiboActivity extends BaseActivity{
	/**
	 * Intent actions that initArguments maps to the TYPE_FROM_ constants; each launcher sets
	 * exactly one of them.
	 */
	private final static String ACTION_FROM_APP = "ShareThirdPartWeiboActivity.ACTION_FROM_APP";
	private final static String ACTION_FROM_ARCHIVES = "ShareThirdPartWeiboActivity.ACTION_FROM_ARCHIVES";
	private final static String ACTION_FROM_ARCHIVES_WEB = "ShareThirdPartWeiboActivity.ACTION_FROM_ARCHIVES_WEB";

	private final static int TYPE_FROM_APP = 0;
	private final static int TYPE_FROM_ARCHIVES = 1;
	private final static int TYPE_FROM_ARCHIVES_WEB = 2;
	/**
	 * Stays TYPE_FROM_APP when the intent has no action or an unrecognised one, in which case no
	 * entity is read and initUI leaves the editor empty.
	 */
	private int mTypeFrom = TYPE_FROM_APP;

	/**
	 * Platform name from the intent extra; only SinaWeibo.NAME is handled, by initTitle to pick
	 * the title and mPlatform, and by postWeibo to build the share params.
	 */
	private String platform;
	private Platform mPlatform;

	private AppTeachBlog mAppTeachBlog;
	private AppTeachDetail mAppTeachDetail;
	private ArchivesShow mArchivesShow;
	private String mImg;

	private ImageButton leftBtn;
	private TextView title;
	private Button rightBtn;
	private EmojiEditText editText;

	private TextView numTv;
	/**
	 * Limit handed to CustomLengthFilter; the counter shows both the limit and the count halved,
	 * so 280 displays as 140.
	 */
	private int num = 280;
	private ImageView iv_picture;

	/**
	 * Launches the app-content share; img feeds mImg, the image URL attached to the posted share,
	 * and only this launcher supplies it.
	 */
	public static void launchFromApp(Context context, AppTeachDetail mBean, AppTeachBlog appTeachBlog, String img){
		Intent intent = new Intent(context, ShareThirdPartWeiboActivity.class);
		intent.putExtra("platform", SinaWeibo.NAME);
		intent.putExtra(AppTeachDetail.class.getSimpleName(),mBean);
		intent.putExtra(AppTeachBlog.class.getSimpleName(),appTeachBlog);
		intent.putExtra("img", img);
		intent.setAction(ACTION_FROM_APP);
		context.startActivity(intent);
	}

	/**
	 * Archives variant; the prefilled text links to HttpActions.ARCHIVES_SHAREURL with the record
	 * id.
	 */
	public static void launchFromArchives(Context context, ArchivesShow archivesShow) {
		Intent intent = new Intent(context, ShareThirdPartWeiboActivity.class);
		intent.putExtra("platform", SinaWeibo.NAME);
		intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
		intent.setAction(ACTION_FROM_ARCHIVES);
		context.startActivity(intent);
	}

	/**
	 * Like launchFromArchives, but the prefilled text uses the record's own title and content URL
	 * instead of the fixed heading and share link.
	 */
	public static void launchFromArchivesWeb(Context context, ArchivesShow archivesShow) {
		Intent intent = new Intent(context, ShareThirdPartWeiboActivity.class);
		intent.putExtra("platform", SinaWeibo.NAME);
		intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
		intent.setAction(ACTION_FROM_ARCHIVES_WEB);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_share_weibo_activity);
		initArguments();
		initTitle();
		initUI();
	}

	/**
	 * Copies intent extras into fields according to the action; the extras keyed by class simple
	 * name must match the keys the launchers used.
	 */
	private void initArguments() {
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(ACTION_FROM_APP)) {
					mTypeFrom = TYPE_FROM_APP;
					platform = intent.getStringExtra("platform");
					mAppTeachBlog = (AppTeachBlog) intent.getSerializableExtra(AppTeachBlog.class.getSimpleName());
					mAppTeachDetail = (AppTeachDetail) intent.getSerializableExtra(AppTeachDetail.class.getSimpleName());
					mImg = intent.getStringExtra("img");
				} else if (action.equals(ACTION_FROM_ARCHIVES)) {
					mTypeFrom = TYPE_FROM_ARCHIVES;
					platform = intent.getStringExtra("platform");
					mArchivesShow = (ArchivesShow) intent.getSerializableExtra(ArchivesShow.class.getSimpleName());
				} else if (action.equals(ACTION_FROM_ARCHIVES_WEB)) {
					mTypeFrom = TYPE_FROM_ARCHIVES_WEB;
					platform = intent.getStringExtra("platform");
					mArchivesShow = (ArchivesShow) intent.getSerializableExtra(ArchivesShow.class.getSimpleName());
				}
			}
		}
	}

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);

		String platfrom_title = "";

		// mPlatform is resolved only for Sina Weibo; all three launchers put SinaWeibo.NAME, so it
		// is set whenever the activity is started through them.
		if (SinaWeibo.NAME.equals(platform)) {
			platfrom_title = "新浪微博";
			mPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
		}
		title.setText("分享到" + platfrom_title);
		rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setText("分享");
		rightBtn.setVisibility(View.VISIBLE);

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publishWeibo(v);
			}
		});
	}

	private void initUI() {
		numTv = (TextView) findViewById(R.id.textView1);

		editText = (EmojiEditText) findViewById(R.id.editText1);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			private CharSequence temp;

			private int selectionStart;

			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Example: if getCharacterNum returns 10, the counter reads 5/140.
				int number = EduTools.getCharacterNum(s.toString());
				// displayed count and limit are half of the character count
				numTv.setText(number/2+"/"+num/2);
			}
		});
		
		// The filter is installed before setText at the end of initUI, so the prefilled text is
		// already subject to the limit of 280.
		CustomLengthFilter lengthFilter = new CustomLengthFilter(num);
		editText.setFilters(new InputFilter[] { lengthFilter });
		lengthFilter.setOnFullListener(new CustomLengthFilter.onFullListener() {
			
			// The counter shows num minus keep, halved: keep 80 gives (280 - 80) / 2 = 100, so it
			// reads 100/140.
			@Override
			public void keep(int keep) {
				numTv.setText((num - keep) / 2 + "/" + num / 2);
			}
			
			@Override
			public void isFull() {
				ToastUtil.showToast(ShareThirdPartWeiboActivity.this.getBaseContext(), "长度超过限制");
			}
		});

		String text = "";
		String url = "";
		switch (mTypeFrom) {
		// Title and link are joined with no separator; the news URL is preferred, and the term URL
		// is used only when getNewsUrl returns null.
		case TYPE_FROM_APP:
			if(mAppTeachDetail !=null){
			   if(mAppTeachDetail.getNewsUrl() != null){
				   text = mAppTeachDetail.getTitle() +mAppTeachDetail.getNewsUrl();
			   }else{
				   text = mAppTeachDetail.getTitle() +mAppTeachDetail.getTermUrl();
			   }
			}
			break;
		case TYPE_FROM_ARCHIVES:
			text = "点滴成长秀\n" + mArchivesShow.getPublishContent() + "\n" + HttpActions.ARCHIVES_SHAREURL+"?id="+mArchivesShow.getId();
			// getPicUrl holds a JSON array of strings and only the first entry is previewed, so a
			// list of a.jpg and b.jpg gives url a.jpg; a null or empty string skips parsing.
			String imgUrls = mArchivesShow.getPicUrl();
			if(!TextUtils.isEmpty(imgUrls)){
				Type type = new TypeToken<List<String>>() {}.getType();
				List<String> urls = new Gson().fromJson(imgUrls, type);
				if(urls != null && urls.size()>0){
					url = urls.get(0);
				}
			}
			break;
		case TYPE_FROM_ARCHIVES_WEB:
			text = mArchivesShow.getTitle() + "\n" + mArchivesShow.getPublishContent() + "\n" + mArchivesShow.getContentUrl();
			String imgUrls2 = mArchivesShow.getPicUrl();
			if(!TextUtils.isEmpty(imgUrls2)){
				Type type = new TypeToken<List<String>>() {}.getType();
				List<String> urls = new Gson().fromJson(imgUrls2, type);
				if(urls != null && urls.size()>0){
					url = urls.get(0);
				}
			}
			break;
		default:
			break;

		}
		// setText runs after the watcher and filter are attached, so the counter already reflects
		// the prefilled text.
		editText.setText(text);
		// The preview stays hidden unless a picture URL was found; this image appears only in the
		// editor, while the share itself takes its image from mImg.
		if(!TextUtils.isEmpty(url)){
			DisplayImageOptions options = EyuApplication.defaultOptions();
			ImageLoader.getInstance().displayImage(url, iv_picture, options);
			iv_picture.setVisibility(View.VISIBLE);
		}
	}

	private void publishWeibo(View v) {
		String weiboContent = editText.getText().toString();
		postWeibo(v, weiboContent);
	}

	/**
	 * The same what value is used for error, success and cancel; msg.obj carries the toast text.
	 */
	static int MSG_CODE = 0x110;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there
	 * whatever thread the ShareSDK callbacks use; each message closes the sharing dialog and shows
	 * its text.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MSG_CODE == msg.what) {
				dismissdialog();
				String obj = (String) msg.obj;
				Toast.makeText(getBaseContext(), obj, Toast.LENGTH_SHORT).show();

			}
		}
	};

	private void postWeibo(View v, String weiboContent) {

		// Empty input, for example after the user deletes the prefilled text, stops here before
		// any listener or dialog is set up.
		if (TextUtils.isEmpty(weiboContent)) {

			Toast.makeText(getBaseContext(), "请输入分享内容!", Toast.LENGTH_SHORT).show();
			return;

		} else {

			// Each outcome is forwarded as a MSG_CODE message instead of touching views directly
			// inside the callback.
			mPlatform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform sharePlatform, int action, Throwable throwable) {
					Message msg = new Message();
					msg.what = MSG_CODE;
					msg.obj = "分享失败！";
					mHandler.sendMessage(msg);

				}

				@Override
				public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> result) {

					Message msg = new Message();
					msg.what = MSG_CODE;
					msg.obj = "分享成功！";
					mHandler.sendMessage(msg);

					// The activity closes only on success; on error or cancel the user stays on
					// the screen with the edited text and can tap share again.
					finish();

				}

				// A cancel posts a message too, so the "正在分享" dialog from postWeibo is dismissed on
				// this path.
				@Override
				public void onCancel(Platform sharePlatform, int action) {
					Message msg = new Message();
					msg.what = MSG_CODE;
					msg.obj = "已取消分享";
					mHandler.sendMessage(msg);
				}
			});

			if (SinaWeibo.NAME.equals(platform)) {

				// Only the text and imageUrl are set; imageUrl comes from mImg, which is assigned
				// only on the app launch path.
				SinaWeibo.ShareParams sina_sp = new SinaWeibo.ShareParams();
				sina_sp.setText(weiboContent);
				sina_sp.imageUrl = mImg;

				mPlatform.share(sina_sp);
			}
			// The dialog is shown after share() returns; it is dismissed only by a MSG_CODE
			// message from onError, onComplete or onCancel.
			showDialog("正在分享");
		}
	}

	private void closeSoftKeyboard(IBinder tocken) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tocken, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
