/*
 * Shows one subscription channel, received as the "articleType" extra, and lets the user subscribe
 * or unsubscribe. The subscribe button chooses its action from the channel's current isSubscribe
 * flag. Each action posts to the server. On resultCode "000000" it updates the object, saves it
 * through the local DAO and calls setSubcribe. setSubcribe updates the button, posts a sticky
 * EventBus bundle, and after a subscribe opens the main screen's first tab and closes this one.
 * Network failures only close the progress dialog.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArticleTypeDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicNoSubscribeDetailActivity extends BaseActivity {

	ImageView public_icon;
	private ImageButton leftBtn;
	private Button rightBtn;
	private TextView title;
	private Button sub_btn;
	private TextView public_name;
	private TextView public_num_decription;
	private ArticleType mArticleType;
	private DaoSession daoSession;
	/**
	 * Writes changed subscription state back to the local database.
	 */
	private ArticleTypeDao mArticleTypeDao;// 订阅标题的对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_nosubscribe_detailactivity);
		// getIntent().getExtras() must not be null. A missing "articleType" leaves every view
		// unbound, because initUI then does nothing.
		mArticleType = (ArticleType) getIntent().getExtras().get("articleType");
		daoSession = EyuApplication.I.getDaoSession();
		mArticleTypeDao = daoSession.getArticleTypeDao();
		initUI();

	}

	private void initUI() {
		if (mArticleType != null) {
			public_icon = (ImageView) findViewById(R.id.public_icon);
			sub_btn = (Button) findViewById(R.id.sub_btn);
			public_num_decription = (TextView) findViewById(R.id.public_num_decription);
			title = (TextView) findViewById(R.id.title);
			public_name = (TextView) findViewById(R.id.public_name);

			title.setText(mArticleType.getArticleTypeName());
			public_name.setText(mArticleType.getArticleTypeName());
			ImageLoader.getInstance().displayImage(
					mArticleType.getArticleSubImage(), public_icon);
			leftBtn = (ImageButton) findViewById(R.id.leftBtn);
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PublicNoSubscribeDetailActivity.this.finish();
				}
			});
			rightBtn = (Button) findViewById(R.id.rightBtn2);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// Opens the channel's past messages, identified by its type id and name.
			findViewById(R.id.check_history_message).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									PublicNoSubscribeDetailActivity.this,
									AppTeachPushActivity.class);
							intent.putExtra("subType", mArticleType.getArticleTypeId());
							intent.putExtra("subTypeName", mArticleType.getArticleTypeName());
							startActivity(intent);
						}
					});
			findViewById(R.id.sub_btn).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The choice depends on the flag at tap time, which the success
							// handlers flip, so repeated taps alternate between the two requests.
							if (mArticleType.getIsSubscribe()) {
								unSubscribe(mArticleType);
							} else {
								subscribe(mArticleType);
							}
						}
					});

			// An empty or missing digest shows the no-introduction text instead.
			if (!TextUtils.isEmpty(mArticleType.getArticleTypeDigest())) {
				public_num_decription.setText(mArticleType
						.getArticleTypeDigest());
			} else {
				public_num_decription.setText("暂无简介");
			}
		}
	}

	/**
	 * Puts the string "1" after a subscribe or "0" after an unsubscribe under "subcribe" in the
	 * bundle, together with the article type. The post is sticky, so subscribers that register
	 * later still receive the latest bundle. After a subscribe, finish() does not stop this
	 * method, so the event is still posted.
	 */
	void setSubcribe() {
		Bundle mbBundle = new Bundle();
		if (mArticleType.getIsSubscribe()) {
			sub_btn.setText("取消订阅");
			mbBundle.putString("subcribe", "1");
			Intent intent = new Intent(this, MainActivity.class);
			// Opens the main screen on tab index 0.
			intent.putExtra("tabIndex", 0);
			startActivity(intent);
			finish();
		} else {
			sub_btn.setText("我要订阅");
			mbBundle.putString("subcribe", "0");
		}

		mbBundle.putSerializable("articleType", mArticleType);
		EventBus.getDefault().postSticky(mbBundle);
	}

	private void subscribe(final ArticleType articleType) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userId", EyuPreference.I().getPersonId());
		params.put("userType", EyuPreference.I().getRealType());
		params.put("articleTypeId", articleType.getArticleTypeId());
		params.put("articleTypeName", articleType.getArticleTypeName());
		// Times out after 5000 ms (5 s), much shorter than the contacts request.
		http.configTimeout(5000);
		http.post(HttpActions.TEACH_SUBSCRIBEARTICLE, params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						// Shown when the request starts and closed in both onSuccess and
						// onFailure.
						showDialog();
					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						Log.d(t);
						String resultCode = "";
						if (!TextUtils.isEmpty(t)) {
							try {
								JSONObject obj = new JSONObject(t);
								// optString gives "" when the key is missing. A body that is not
								// JSON also leaves "". Both cases fall through to the failure
								// toast.
								resultCode = obj.optString("resultCode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (!TextUtils.isEmpty(resultCode)
								&& "000000".equals(resultCode)) {
							// Stores a true flag in preferences under the article's title.
							EyuPreference.I().putBoolean(
									mArticleType.getArticleTitle(), true);

							articleType.setIsSubscribe(true);
							// Records the subscribe time in milliseconds since the epoch.
							articleType.setSubcribeTime(System
									.currentTimeMillis());
							// Saves the changed flag and time to the local database before the UI
							// and event update.
							mArticleTypeDao.update(articleType);// 更改数据库的订阅
							setSubcribe();
							Toast.makeText(
									PublicNoSubscribeDetailActivity.this,
									R.string.app_teach_sub_successed,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									PublicNoSubscribeDetailActivity.this,
									R.string.app_teach_sub_fail,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A network failure only closes the dialog. Unlike a rejected resultCode,
						// it shows no toast.
						dismissdialog();
					}
				});
	}

	private void unSubscribe(final ArticleType articleType) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userId", EyuPreference.I().getPersonId());
		params.put("userType", EyuPreference.I().getRealType());
		params.put("articleTypeId", articleType.getArticleTypeId());
		params.put("articleTypeName", articleType.getArticleTypeName());
		http.configTimeout(5000);
		http.post(HttpActions.TEACH_UNSUBSCRIBEARTICLE, params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						Log.d(t);
						String resultCode = "";
						if (!TextUtils.isEmpty(t)) {
							try {
								JSONObject obj = new JSONObject(t);
								resultCode = obj.optString("resultCode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (!TextUtils.isEmpty(resultCode)
								&& "000000".equals(resultCode)) {

							// Clears only the subscribe flag. The preference flag and the stored
							// subscribe time stay as they were.
							articleType.setIsSubscribe(false);
							mArticleTypeDao.update(articleType);

							// After an unsubscribe the screen stays open and the button reads
							// "我要订阅".
							setSubcribe();
							Toast.makeText(
									PublicNoSubscribeDetailActivity.this,
									R.string.app_teach_unsub_successed,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									PublicNoSubscribeDetailActivity.this,
									R.string.app_teach_unsub_fail,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dismissdialog();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
