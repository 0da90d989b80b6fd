/*
 * Shows a list of topics passed in the launching Intent as pages of a ViewPager backed by
 * WebPagerAdapter, with a header for the current topic's number, type and position. mIndex is the
 * shared cursor: the page-scroll listener, the prev/next buttons and the delete callback all move
 * it, and RefreshUIState redraws the header and button states from it. The "homeworktype" extra
 * selects the mode. When it is empty, the logged-in UserInfo identity is used and deletion is
 * offered. Otherwise the caller supplies the identity and homework name, and the right button
 * opens a share/copy/browser menu for the current page's URL. InitData must run before InitUI,
 * because the adapter is built from the fields that InitData fills.
 */
package com.cylalix.app.educloud.topicdetail;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.adapter.WebPagerAdapter;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.qrcodescan.IconLabelPopupAdapter;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * The same object is handed to WebPagerAdapter. SendDelTopicById removes entries from it and
	 * then notifies the adapter, so both views stay in step.
	 */
	private List<TopicItem> mTopicList = null;
	private WebPagerAdapter mWebPagerAdapter;
	private ViewPager mWebviewPager;

	private TextView tvTopicNum;
	private TextView tvTopicType;
	private TextView tvTopicIndex;
	private TextView tvTopicTotal;

	private TextView btnNext;
	private TextView btnPrev;
	private TextView btnDelete;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	
	/**
	 * Empty or absent means own-list mode (delete shown, share hidden); any other value flips
	 * both.
	 */
	private String mhomeworkType;
	private String mhomeworkId;
	private String mHomeworkName;
	private String mMyhomeworkId;

	private String mUserId;
	private String mUserType;
	private String mUserName;

	/**
	 * Current topic position. It can become -1 after the last remaining topic is deleted, which
	 * RefreshUIState treats as the empty state.
	 */
	public int mIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topicdetail);
		// Order matters: InitUI reads mTopicList, the user fields and mhomeworkType when building
		// the adapter and choosing which buttons to show.
		InitData();
		InitUI();
	}

	private void InitData() {
		mTopicList = (List<TopicItem>) getIntent().getSerializableExtra("topiclist");

		mhomeworkType = getIntent().getStringExtra("homeworktype");
		mhomeworkId = getIntent().getStringExtra("homeworkid");
		mMyhomeworkId= getIntent().getStringExtra("myhomeworkid");
		mIndex = getIntent().getIntExtra("index", 0);
		
		// mHomeworkName is set only in the else branch. sendshare uses it, and share is reachable
		// only through rightBtn, which is made visible only in that same mode.
		if (TextUtils.isEmpty(mhomeworkType)) {
			mUserId = UserInfo.getUserinfo().getUserId();
			mUserName= UserInfo.getUserinfo().getUserName();
			mUserType = UserInfo.getUserinfo().getUserType();
		} else {
			mUserId = getIntent().getStringExtra("userid");
			mUserName = getIntent().getStringExtra("username");
			mUserType = getIntent().getStringExtra("usertype");
			mHomeworkName = getIntent().getStringExtra("homeworkname");
		}

	}

	private void InitUI() {
		mWebviewPager = (ViewPager) findViewById(R.id.webviewPager);

		tvTopicNum = (TextView) findViewById(R.id.topicNum);
		tvTopicType = (TextView) findViewById(R.id.topicType);

		tvTopicIndex = (TextView) findViewById(R.id.topicIndex);
		tvTopicTotal = (TextView) findViewById(R.id.topicTotal);

		btnPrev = (TextView) findViewById(R.id.previtem);
		btnNext = (TextView) findViewById(R.id.nextitem);
		btnDelete = (TextView) findViewById(R.id.delitem);

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);

		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		if (!TextUtils.isEmpty(mhomeworkType)) {
			rightBtn.setVisibility(View.VISIBLE);
		}

		mWebPagerAdapter = new WebPagerAdapter(this, mTopicList, mUserId, mUserType,mhomeworkType,mhomeworkId,mMyhomeworkId);
		mWebviewPager.setAdapter(mWebPagerAdapter);

		// Keeps up to five pages on each side of the current one alive, so nearby pages are not
		// rebuilt on every swipe.
		mWebviewPager.setOffscreenPageLimit(5);

		mWebviewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					// index is the leftmost page being drawn, so mIndex tracks the pager
					// continuously during a drag, and the header is refreshed on every scroll
					// callback.
					@Override
					public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
						mIndex = index;
						RefreshUIState();
					}

					@Override
					public void onPageSelected(int position) {
					}
				});

		TextView tvtitle = (TextView) findViewById(R.id.title);
		if (tvtitle != null) {
			tvtitle.setText(getResources().getString(R.string.homework_detail));
		}

		if (TextUtils.isEmpty(mhomeworkType)) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}

		// The starting page comes from the "index" extra; 0 is already the pager's default.
		if (mIndex != 0) {
			mWebviewPager.setCurrentItem(mIndex);
		}
	}

	/**
	 * Types "1", "2" and "3" map to objective, subjective and multimedia labels; any other value
	 * keeps the objective label. Example: with 5 topics and mIndex 4, it shows "5" and "/5",
	 * enables prev and disables next. An out-of-range index, as on an empty list, disables all
	 * three buttons and reveals the empty message.
	 */
	private void RefreshUIState() {
		if (mIndex >= 0 && mIndex < mTopicList.size()) {
			TopicItem curItem = mTopicList.get(mIndex);
			tvTopicNum.setText("第" + curItem.getTopicNum() + "题");
			String type = "(客观题)";
			if ("1".equals(curItem.getTopicType())) {
				type = "(客观题)";
			} else if ("2".equals(curItem.getTopicType())) {
				type = "(主观题)";
			} else if ("3".equals(curItem.getTopicType())) {
				type = "(多媒体题)";
			}

			tvTopicType.setText(type);
			tvTopicIndex.setText((mIndex + 1) + "");
			tvTopicTotal.setText("/" + mTopicList.size());

			if (mIndex == 0) {
				btnPrev.setEnabled(false);
			} else {
				btnPrev.setEnabled(true);
			}

			if (mIndex == mTopicList.size() - 1) {
				btnNext.setEnabled(false);
			} else {
				btnNext.setEnabled(true);
			}
		} else {
			btnPrev.setEnabled(false);
			btnNext.setEnabled(false);
			btnDelete.setEnabled(false);

			findViewById(R.id.tvemptyMsg).setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onClick(View v) {
		// One listener serves five views, so the click is dispatched by view id.
		int viewId = v.getId();
		if (viewId == R.id.leftBtn) {
			finish();
		} else if (viewId == R.id.previtem) {
			// Bounds-checked, and the header is refreshed directly rather than waiting for the
			// pager's scroll callbacks.
			if (mIndex > 0) {
				mIndex--;
				mWebviewPager.setCurrentItem(mIndex);
				RefreshUIState();
			}
		} else if (viewId == R.id.nextitem) {
			if (mIndex < mTopicList.size() - 1) {
				mIndex++;
				mWebviewPager.setCurrentItem(mIndex);
				RefreshUIState();
			}
		} else if (viewId == R.id.delitem) {
			showNotifyPopupWindow();
		} else if (viewId == R.id.rightBtn) {
			// Uses the pager's own current item rather than mIndex to pick the page whose URL is
			// shared.
			String url = mWebPagerAdapter.getHomewrokUrl(mWebviewPager
					.getCurrentItem());
			initPopupWindow(url);
		}
	}

	/**
	 * Builds a full-screen confirmation popup. OK dismisses it and starts the server delete, while
	 * Cancel or a tap outside the inner notifywindow area only dismisses it.
	 */
	private void showNotifyPopupWindow() {
		final LayoutInflater mInflater = LayoutInflater.from(this);
		final View menuView = mInflater.inflate(R.layout.popup_window_deltopicnotify,
				null);

		int w = getResources().getDisplayMetrics().widthPixels;
		int h = getResources().getDisplayMetrics().heightPixels;

		final PopupWindow mPopupWindow = new PopupWindow(menuView, w, h);

		TextView btnCancel = (TextView) menuView.findViewById(R.id.btnCancel);
		TextView btnOK = (TextView) menuView.findViewById(R.id.btnOK);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}

		});

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}

				SendDelTopicById();
			}

		});

		ColorDrawable dw = new ColorDrawable(0x90000000);

		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setTouchable(true);

		mPopupWindow.setFocusable(true);
		// On ACTION_UP outside the notifywindow hit rectangle the popup closes. Returning true
		// consumes every touch on the backdrop.
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View nwindow = menuView.findViewById(R.id.notifywindow);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				nwindow.getHitRect(rect);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!rect.contains(x, y)) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				}

				return true;
			}

		});

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// title_bar serves only as the anchor for showAtLocation; Gravity.CENTER with zero offsets
		// centres the popup on screen.
		View parent = findViewById(R.id.title_bar);
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows a half-screen-wide dropdown under rightBtn whose rows 0, 1 and 2 are share, copy link
	 * and open in browser. That order must match the icon and label arrays passed to
	 * IconLabelPopupAdapter.
	 */
	private void initPopupWindow(final String url) {
		final LayoutInflater mInflater = LayoutInflater.from(this);
		final View menuView = mInflater.inflate(R.layout.popup_window_qrcode, null);

		int w = getResources().getDisplayMetrics().widthPixels;
		int screenWidth = w;
		final PopupWindow mPopupWindow = new PopupWindow(menuView,
				screenWidth / 2, LayoutParams.WRAP_CONTENT);
		ListView expandListView = (ListView) menuView
				.findViewById(R.id.listView1);
		expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				switch (pos) {
				case 0: {
					sendshare(url);
				}
					break;
				case 1: {

					// Any exception while reaching the clipboard is caught and reported with a
					// failure toast instead of ending the activity.
					try{
					// 得到剪贴板管理器
						ClipboardManager cmb = (ClipboardManager) TopicDetailActivity.this
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip= ClipData.newPlainText("url",url);
						cmb.setPrimaryClip(clip);
					
					Toast.makeText(TopicDetailActivity.this, "链接复制成功",
							Toast.LENGTH_SHORT).show();
					}catch(Exception  e){
						Toast.makeText(TopicDetailActivity.this, "链接复制失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 2: {
					Uri uri = Uri.parse(url);
					Intent startIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(startIntent);
				}
					break;
				}
			}
		});

		IconLabelPopupAdapter popAdapter = new IconLabelPopupAdapter(this,
				new int[] { R.drawable.pop_qrcode_qq,
						R.drawable.pop_qrcode_href, R.drawable.pop_qrcode_ie },
				new String[] { "分享", "复制链接", "在浏览器中打开" });

		expandListView.setAdapter(popAdapter);
		expandListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first press of MENU or BACK (repeat count 0) closes the popup.
				// Returning false lets the key continue to other handlers.
				if ((keyCode == KeyEvent.KEYCODE_MENU ||
					        keyCode == KeyEvent.KEYCODE_BACK) &&
					        event.getRepeatCount() == 0) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				return false;
			}
		});

		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				View nwindow = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				nwindow.getHitRect(rect);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!rect.contains(x, y)) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				}

				return true;
			}
		});

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		mPopupWindow.showAsDropDown(rightBtn);
	}

	/**
	 * Subject is the prefix plus either the class name (user type "1") or the user's name with a
	 * classmate suffix, then the homework name and the current page's topic number. The body is
	 * that subject, a newline and the URL, offered through a chooser.
	 */
	private void sendshare(String url) {
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String shareSubject = "炫一炫";
		String hwname=mHomeworkName;
		String topicname="(" + "第"+mTopicList.get(mWebviewPager.getCurrentItem()).getTopicNum()+"题"+ ")";
		if("1".equalsIgnoreCase(mUserType)){			
			shareSubject+="(";
			shareSubject+=UserInfo.singleInstance().getClassName();
			shareSubject+=")";
			
			shareSubject+="-";			
			shareSubject+=mHomeworkName;
			shareSubject+=topicname;
			shareSubject+=" 的答题情况！";						
		}else{						
			shareSubject+="(";
			shareSubject+=mUserName;
			shareSubject+="同学)";
			shareSubject+="-";						
			shareSubject+=mHomeworkName;
			shareSubject+=topicname;
			shareSubject+=" 的答题情况！";			
		}
		
		String sharetext=shareSubject;
		sharetext+="\n";
		sharetext+=url;

		shareIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, "分享给好友"));
	}

	/**
	 * POSTs userId, userType and the topicId at mIndex to the delete endpoint with a 60-second
	 * socket timeout. A progress dialog is shown on start and dismissed on both success and
	 * failure. An empty response body only dismisses the dialog.
	 */
	private void SendDelTopicById() {

		RequestParams params = new RequestParams();
		TopicItem curItem = mTopicList.get(mIndex);
		String topicId = curItem.getTopicId();
		Log.i("TopicDetailActivity", "topicId:" + topicId);
		params.addQueryStringParameter("userId", mUserId);
		params.addQueryStringParameter("userType", mUserType);

		params.addQueryStringParameter("topicId", topicId);

		HttpUtils http = new HttpUtils();
		http.configSoTimeout(60 * 1000);

		http.send(HttpRequest.HttpMethod.POST,
				HttpActions.HOME_WORK_DELTOPIC_ID, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showDialog("正在移除");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						dismissdialog();
						if (!TextUtils.isEmpty(responseInfo.result)) {
							Log.i("TopicDetailActivity", responseInfo.result);

							try {
								JSONObject jo = new JSONObject(
										responseInfo.result);
								// Only result "000000" removes the topic locally. Any other code
								// shows the retry toast, and unparsable JSON is only printed.
								if (jo != null && jo.optString("result").equals("000000")) {
															
									ToastUtil.showToast(getApplicationContext(), "移除成功！");								
									mTopicList.remove(mIndex);
									
									// Clamps the cursor to the new last index. Example: deleting
									// index 2 of 3 leaves size 2, so mIndex becomes 1; deleting
									// index 0 of 3 keeps 0, now showing the former second topic.
									if(mIndex>=mTopicList.size()-1){
										mIndex=mTopicList.size()-1;
									}
									mWebPagerAdapter.notifyDataSetChanged();
									// With the list now empty, mIndex is -1, so the pager is not
									// moved and RefreshUIState shows the empty message.
									if(mTopicList.size()>0){
										mWebviewPager.setCurrentItem(mIndex);
									}
									
									RefreshUIState();
								}else {
									ToastUtil.showToast(getApplicationContext(), "你的网络状况不大好，请稍后重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissdialog();
						ToastUtil.showToast(getApplicationContext(), getString(R.string.msg_nonetwork));
					}
				});

	}

}
