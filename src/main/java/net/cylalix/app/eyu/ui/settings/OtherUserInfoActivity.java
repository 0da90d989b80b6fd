/*
 * Shows another user's profile, starting from the User passed in the intent and then filling in
 * more from the server. The name, account, type icon, phone row and chat row come straight from
 * that User. Three server loads then start: the avatar, the profile details via loadData, and up
 * to four recent pictures via getFourPicData. The avatar's listener sets mLoadHeadFlag, and
 * tapping the avatar opens the image viewer only once that flag is true. loadData stores the
 * result in otherUser for setupView and onClick, while getFourPicData stores mFourPictures for
 * setFourPicData.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.OtherUser;
import net.cylalix.app.eyu.entity.PersonFourPictures;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesImageActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;

/**
 * Swipe-to-close screen that also serves as the click listener for the homepage and class rows.
 */
public class OtherUserInfoActivity extends SwipeBackActivity implements
		OnClickListener {
	private ImageButton leftBtn;
	private TextView title;
	private String personId, utype, name;
	private ImageView person_type;
	private TextView tv_school, person_name, person_account;
	private LinearLayout li_phone, li_chat;
	private View layout_extra, layoutHomePage, layoutClass;
	private RoundedImageView iv_photo;
	private LinearLayout mContentLL;
	private PersonFourPictures mFourPictures;
	private TextView home_tv, extra_tv, s_extra;
	/**
	 * Becomes true only when an avatar download completes and false when one fails, so a tap
	 * before or without a loaded image does nothing.
	 */
	private boolean mLoadHeadFlag = false;

	private User user;
	private OtherUser otherUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.other_settings_info);
		// The intent must carry a serializable User under "user"; without it user is null and the
		// next line throws.
		user = (User) this.getIntent().getSerializableExtra("user");
		personId = user.getPersonId();
		name = user.getName();
		initUI();
	}

	private void initUI() {
		mContentLL = (LinearLayout) findViewById(R.id.other_list_four_pic);
		person_account = (TextView) findViewById(R.id.other_person_account);
		person_type = (ImageView) findViewById(R.id.other_person_type);
		person_name = (TextView) findViewById(R.id.other_person_name);
		title = (TextView) findViewById(R.id.title);
		li_chat = (LinearLayout) findViewById(R.id.other_li_chat);
		li_phone = (LinearLayout) findViewById(R.id.other_li_phone);
		// The phone row is kept only for a non-empty mobile number; ACTION_DIAL opens the dialer
		// with the number filled in rather than placing the call.
		if (user.getMobnum() != null
				&& !TextUtils.isEmpty(user.getMobnum())) {
			li_phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Uri uri = Uri.parse("tel:" + user.getMobnum());
					startActivity(new Intent(Intent.ACTION_DIAL, uri));
				}
			});
		} else {
			li_phone.setVisibility(View.GONE);
		}
		li_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OtherUserInfoActivity.this,
						ChatActivity.class);
				// The chat screen gets the user's id, name and type, with 0 passed for isGroup.
				intent.putExtra("chatId", user.getPersonId());
				String realName = user.getName();
				intent.putExtra("chatName", realName);
				intent.putExtra("chatUserType", user.getUserType());
				intent.putExtra("isGroup", 0);
				startActivity(intent);
			}

		});
		// The title text depends on whether a name came with the user; with no name, person_name
		// keeps its layout text.
		if (!TextUtils.isEmpty(name)) {
			title.setText("个人资料");
			person_name.setText(name);
		} else {
			title.setText("他的资料");
		}
		if(!TextUtils.isEmpty(user.getAccount())) {
			person_account.setText(user.getAccount());
		}
		// getUserType must not return null here; "1" or "3" selects the teacher icon, "2" or "4"
		// the parent icon, and any other value keeps the layout's image.
		utype = user.getUserType();
		if (utype.equals("1") || utype.equals("3")) {
			person_type.setImageResource(R.drawable.ico_teacher);
		}
		if (utype.equals("2") || utype.equals("4")) {
			person_type.setImageResource(R.drawable.ico_parent);
		}

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Tapping the zone row opens the growth archive through toGrowUp.
		findViewById(R.id.other_zone_linear).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toGrowUp();
					}
				});

		findViewById(R.id.other_zone_linear).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						toGrowUp();
					}
				});
		iv_photo = (RoundedImageView) findViewById(R.id.other_iv_photo);
		iv_photo.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The avatar dims to alpha 180 while pressed and returns to 255 on release;
				// returning false leaves the event unconsumed so the click listener below still
				// fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iv_photo.setAlpha(180);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					iv_photo.setAlpha(255);
				}
				return false;
			}
		});
		iv_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The viewer takes picture URLs as a JSON array inside ArchivesShow, so the single
				// avatar URL is wrapped in a one-element list, opened at index 0 with displayNum
				// 1.
				if (mLoadHeadFlag) {
					List<String> new_images = new ArrayList<String>();
					new_images.add(HttpActions.QUERYHEADBYID + personId);
					Gson gson = new Gson();
					Intent intent = new Intent(OtherUserInfoActivity.this,
							ArchivesImageActivity.class);
					ArchivesShow archivesShow = new ArchivesShow();
					archivesShow.setPicUrl(gson.toJson(new_images));
					intent.putExtra("index", 0);
					intent.putExtra("displayNum", 1);
					intent.putExtra(ArchivesShow.class.getSimpleName(),
							archivesShow);
					startActivity(intent);
				}
			}
		});

		home_tv = (TextView) findViewById(R.id.other_home_tv);

		tv_school = (TextView) findViewById(R.id.other_s_school);
		layoutHomePage = findViewById(R.id.other_settings_homepage);
		layoutClass = findViewById(R.id.other_settings_extra);
		extra_tv = (TextView) findViewById(R.id.other_extra_tv);
		s_extra = (TextView) findViewById(R.id.other_s_extra);
		layout_extra = findViewById(R.id.other_layout_settings_extra);

		home_tv.setText("个人主页");
		layoutHomePage.setOnClickListener(this);
		// The first call shows whatever copy is cached straight away, before the cache entries for
		// that URL are removed below.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + personId, iv_photo, EyuApplication.defaultOptions());
		// Drop the cached avatar so it is fetched again
		MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
		DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
		MemoryCacheUtils.removeFromCache(HttpActions.QUERYHEADBYID + personId, memoryCache);
		DiskCacheUtils.removeFromCache(HttpActions.QUERYHEADBYID + personId, diskCache);

		// With the memory and disk entries gone, this second request for the same URL downloads
		// the avatar again; its listener is what records whether a real image exists.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+personId, iv_photo, EyuApplication.defaultOptions(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mLoadHeadFlag = false;
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mLoadHeadFlag = true;
				// Once a real bitmap is loaded, the view's background drawable is cleared.
				iv_photo.setBackgroundDrawable(null);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});

		// Both requests run at the same time, and each shows the progress dialog on start and
		// dismisses it when it finishes.
		loadData();
		getFourPicData();
	}

    void toGrowUp() {
		// Opens the growth archive screen for this user with their id and name.
		ArchivesGroupUpActivity.launch(this, user.getPersonId(), "1", user.getName());
    }

	/**
	 * Posts personId and parses a non-empty reply into otherUser before filling the views; a
	 * JSONException is only printed, an empty reply changes nothing, and a network failure shows a
	 * toast.
	 */
	private void loadData() {
		AjaxParams params = new AjaxParams();
		params.put("personId", personId);
		FinalHttp http = new FinalHttp();
		System.out.println("--" + HttpActions.GETUSERINFOBYID);
		System.out.println("--" + params.toString());
		http.post(HttpActions.GETUSERINFOBYID, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						Log.d(t);
						if (!TextUtils.isEmpty(t)) {
							try {
								otherUser = OtherUser.parseJSON(t);
								setupView();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
						dismissdialog();
						Toast.makeText(OtherUserInfoActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Usertype "1" makes the class row clickable, "2" shows the class name with its arrow
	 * drawables removed, and any other non-empty type hides the whole row; an empty type leaves
	 * the row as laid out.
	 */
	private void setupView() {
		if (otherUser != null) {
			tv_school.setText(otherUser.getOrganame());
			String userType = otherUser.getUsertype();
			if (!TextUtils.isEmpty(userType)) {
				if (userType.equals("1")) {
					extra_tv.setText(R.string.settings_extra);
					layoutClass.setOnClickListener(this);
				} else if (userType.equals("2")) {
					extra_tv.setText(R.string.settings_extra1);
					s_extra.setText(otherUser.getClassname());
					s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else
					layout_extra.setVisibility(View.GONE);
			}
			// A non-empty account from the server replaces the one taken from the intent.
			if (otherUser != null && !TextUtils.isEmpty(otherUser.getAccount())) {
				person_account.setText(otherUser.getAccount());
			}
		}
	}

	/**
	 * Asks for at most four of this user's latest pictures with publisherId and num "4"; Gson maps
	 * the reply, and a JsonParseException is only printed.
	 */
	void getFourPicData() {
		AjaxParams params = new AjaxParams();
		params.put("publisherId", personId);
		params.put("num", "4");
		FinalHttp http = new FinalHttp();
		http.post(HttpActions.USER_LATEST_FOUR_PIC, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						Log.d(t);
						if (!TextUtils.isEmpty(t)) {
							Gson mgGson = new Gson();
							try {
								mFourPictures = mgGson.fromJson(t,
										PersonFourPictures.class);
								setFourPicData();
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
						dismissdialog();
						Toast.makeText(OtherUserInfoActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * A null or empty URL list returns without touching the layout; otherwise each URL gets a
	 * grey, centre-cropped 100 by 100 pixel ImageView with 12 pixel side and 4 pixel top and
	 * bottom margins, appended after the views already in mContentLL.
	 */
	void setFourPicData() {
		if (mFourPictures == null || mFourPictures.getUrls() == null
				|| mFourPictures.getUrls().size() == 0)
			return;
		for (String str : mFourPictures.getUrls()) {
			ImageView imageview = new ImageView(this);

			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageview.setBackgroundColor(Color.parseColor("#e0e0e0"));
			LayoutParams param = new LayoutParams(100, 100);
			param.leftMargin = 12;
			param.rightMargin = 12;
			param.topMargin = 4;
			param.bottomMargin = 4;
			imageview.setLayoutParams(param);
			ImageLoader.getInstance().displayImage(str, imageview);

			mContentLL.addView(imageview);
		}
	}

	/**
	 * Only the class row is handled; its listener is attached in setupView after the null check,
	 * so otherUser is set when this case runs.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.other_settings_extra:
			intent = new Intent(this, ClassSubjectActivity.class);
			intent.putExtra("teachesubjectlist", otherUser.getTeachesubjectlist());
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Asks for confirmation before calling mobnum: the left button only closes the dialog, and the
	 * right one closes it and calls the number with ACTION_CALL, which needs the CALL_PHONE
	 * permission.
	 */
	private void showTelDialog(final String mobnum) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle("警告").withMessage(getString(R.string.contact_tel_content)).withDividerColor(null).withButtonLeftText("取消").withButtonRightText("确定")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButtonRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						Uri uri = Uri.parse("tel:" + mobnum);
						startActivity(new Intent(Intent.ACTION_CALL, uri));
					}
				}).show();
	}
}
