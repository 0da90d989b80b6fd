/*
 * Shows the detail page of one subscribed article type, passed in as the "articleType" intent
 * extra, and lets the user turn message receipt on or off, open its history page or unsubscribe.
 * onCreate wires the views, requests the detail from the server and then applies built-in text for
 * two named types. The receive checkbox and isFailFalg work as a pair: code raises the flag before
 * changing the box so the listener ignores that change, and a touch clears it so only user changes
 * post the new setting. A successful unsubscribe updates the local ArticleTypeDao row, posts a
 * sticky EventBus Bundle and closes the page.
 */
package net.cylalix.app.eyu.ui.contact;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArticleTypeDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PublicDescribeDetailed;
import net.cylalix.app.eyu.entity.PublicDescribeDetailedList;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：公众号订阅详情页
 */
public class PublicSubscribedDetailActivity extends SwipeBackActivity{

    private ImageView public_icon;
    private TextView public_num_decription;
    private CheckBox receive_agree;
    private TextView title;
    private TextView public_name;
    private ImageButton leftBtn,rightBtn;
    /**
     * Last parsed detail response, from the cached copy in onStart or from the server reply; setUI
     * reads its typeInfo.
     */
    private PublicDescribeDetailedList mDescribeDetailedList;
    private PublicDescribeDetailed mDescribeDetailed;
    /**
     * When true, the checkbox listener ignores check changes; it is raised before programmatic
     * setChecked calls and cleared by a touch or a successful save.
     */
    private boolean isFailFalg = false;//是否消息接收设置失败
    private ArticleType mArticleType;
    private DaoSession daoSession;
    private ArticleTypeDao mArticleTypeDao;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.public_num_detailactivity);
        // getExtras() must be non-null and hold an ArticleType, because initUI, getSubscribe,
        // setNative and every later request dereference mArticleType.
        mArticleType = (ArticleType) getIntent().getExtras().get("articleType");
        // Registered here and unregistered in onDestroy; greenrobot EventBus needs at least one
        // onEvent method on a subscriber, which onEventBackgroundThread provides.
        EventBus.getDefault().register(this);
        daoSession= EyuApplication.I.getDaoSession();
        mArticleTypeDao = daoSession.getArticleTypeDao();
        initUI();
        getSubscribe();
        setNative();
    }

    public void onEventBackgroundThread(Bundle mbBundle){
    	
    }
    
    /**
     * Replaces the description for two type names by exact match and sets title and name from the
     * local ArticleType; the checkbox is reset to unchecked with isFailFalg raised so the reset
     * sends no request.
     */
    private void setNative() {
    	
    	//处理原生订阅
		if ("互动课堂".equals(mArticleType.getArticleTypeName())) {
			public_num_decription.setText("推送孩子课堂真实动态，如课堂表现、课堂作业和课堂录屏，轻松知晓孩子的课堂答题和作业完成情况。");
			public_icon.setBackgroundResource(R.drawable.inteclass);
		} else if ("教育头条".equals(mArticleType.getArticleTypeName())) {
			public_num_decription.setText("报道武汉市各中小学相关教育咨询，以及国内外重要的教育新闻，教育政策和改革资讯。");
		}
		
		title.setText(mArticleType.getArticleTypeName());
        public_name.setText(mArticleType.getArticleTypeName());
        
        isFailFalg = true;
		receive_agree
				.setChecked(false);
		
	}
    
    
    @Override
    protected void onDestroy() {
    	EventBus.getDefault().unregister(this);
    	super.onDestroy();
    }

	/**
	 * Copies typeInfo into the views and does nothing when typeInfo is null; it needs
	 * mDescribeDetailedList to be non-null, which both callers ensure by parsing first.
	 */
	void setUI(){
    	
    	mDescribeDetailed = mDescribeDetailedList.typeInfo;
    	
    	if(mDescribeDetailed != null) {
    		ImageLoader.getInstance().displayImage(mDescribeDetailed.subImage,public_icon);
    		title.setText(mDescribeDetailed.name);
    		public_name.setText(mDescribeDetailed.name);
    		
    		if(!TextUtils.isEmpty(mDescribeDetailed.typeDigest)) {
    			public_num_decription.setText(mDescribeDetailed.typeDigest);
    		}
    		else {
    			public_num_decription.setText("暂无简介");
    		}
    		
			// isSendMsg "1" means receiving is on; this branch lowers the flag again after
			// setChecked(true), while the else branch leaves it raised until the next touch.
			if ("1".equals(mDescribeDetailed.isSendMsg)) {
				isFailFalg = true;
				receive_agree.setChecked(true);
				isFailFalg = false;
			} else {
				isFailFalg = true;
				receive_agree
						.setChecked(false);
			}
    	}
    }
    
    private void initUI() {
    	public_icon = (ImageView) findViewById(R.id.public_icon);
        public_num_decription = (TextView) findViewById(R.id.public_num_decription);
        receive_agree = (CheckBox) findViewById(R.id.receive_agree);
        title = (TextView) findViewById(R.id.title);
        public_name = (TextView) findViewById(R.id.public_name);
        
        
        // Returning false lets the CheckBox still handle the touch; clearing the flag first makes
        // the check change that follows count as a user action.
        receive_agree.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isFailFalg = false;
				return false;
			}
		});
        
        receive_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only user-driven changes get here: the new state is sent as "1" or "0", and the
				// dialog shown here is dismissed in checkSubscribe's callbacks.
				if(!isFailFalg) {
					showDialog();
					if(isChecked)
						checkSubscribe("1");
					else
						checkSubscribe("0");
				}
			}
		});
        findViewById(R.id.public_check_history_message).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublicSubscribedDetailActivity.this,AppWebViewActivity.class);
				String url;
				JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
				// For this one fixed type id the history page is the class app history, which
				// needs the session, class id and the platform codes stored per account; any other
				// type uses the article history URL.
				if (mArticleType.getArticleTypeId().equals("55cc7dd17c1fe57839e201a8")) {
					String platformCode = EyuPreference.I().getString(EyuPreference.I().getAccount()+"_"+"platformCode", "");
					String loginPlatformCode = EyuPreference.I().getString(EyuPreference.I().getAccount()+"_"+"loginPlatformCode", "");
					// A parent views the first child of the parsed childs list; with no children
					// both childId and childName stay empty, so the URL ends in
					// "&userId=&type=...&childName=".
					if (mJyUser.getUsertype().equals(UserType.PARENT.toString())) {
						List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
						String childId = "";
						JyUser childJyUser = null;
						if (jyUsers != null && jyUsers.size() != 0) {
							childJyUser = jyUsers.get(0);
							childId = childJyUser.getPersonid();
						}
						String childName = childJyUser != null ? childJyUser.getName() : "";
						url = HttpActions.CLASS_APP_HISTORY+"userSessionId="+mJyUser.getUsessionid()+"&userId="+childId+
								"&type="+mJyUser.getUsertype()+"&cid="+mJyUser.getClassid()+
								"&platformCode="+platformCode+"&loginPlatformCode="+loginPlatformCode+"&childName="+childName;
					}else {
						url = HttpActions.CLASS_APP_HISTORY+"userSessionId="+mJyUser.getUsessionid()+"&userId="+mJyUser.getPersonid()+
								"&type="+mJyUser.getUsertype()+"&cid="+mJyUser.getClassid()+
								"&platformCode="+platformCode+"&loginPlatformCode="+loginPlatformCode;
						
					}
					
				}else {
					url = HttpActions.TEACH_APP_HISTORY+"articleType="+mArticleType.getArticleTypeId() + "&userType=" + mJyUser.getUsertype();
				}
				
				intent.putExtra("url", url);
				intent.putExtra("title", mArticleType.getArticleTypeName());
				startActivity(intent);
			}
		});
        
        
    	findViewById(R.id.sub_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	
    	leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		boolean isLock = mArticleType.getIsLock() != null?mArticleType.getIsLock():false;
		
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		
    	rightBtn.setVisibility(View.GONE);
    	
	}
    
    
    /**
     * Builds a full-width sheet anchored to the bottom with an unsubscribe entry and a cancel
     * button; unsubscribe dismisses the sheet before calling unSubscribe, and the dialog is
     * already showing when returned.
     */
    private Dialog startPopDialog() {
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.public_subcribe_detail_pop,
				null);
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		
		final Dialog dialog = new Dialog(this, R.style.ActionSheet);
		Window window = dialog.getWindow();
		window.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		((View) view.findViewById(R.id.con_public_pop_unsubcribe))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						unSubscribe();
					}
				});

		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
    
    
    /**
     * @Description:检测并设置是否接受此公众号消息
     */
    private void checkSubscribe(final String isSendMsg) {
    	
    	// Posts the type id and name, this user's person id and user type, and the wanted
    	// isSendMsg value to IS_RECEIVE_PUB_MES.
    	AjaxParams params = new AjaxParams();
		params.put("typeId",mArticleType.getArticleTypeId());
		params.put("typeName",mArticleType.getArticleTypeName());
		params.put("personId",EyuPreference.I().getPersonId());
		params.put("userType",EyuPreference.I().getUserType());
		params.put("isSendMsg", isSendMsg);
		FinalHttp http = new FinalHttp();
		http.post(HttpActions.IS_RECEIVE_PUB_MES, params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				if (!TextUtils.isEmpty(t)) {
					// The body may come back as a quoted string such as "\"1\"", so quotes are
					// stripped and only "1" counts as success; an empty body only dismisses the
					// dialog.
					String temp = t.replaceAll("\"", "");
					if (TextUtils.equals("1", temp)) {
						isFailFalg = false;
						ToastUtil.showToast(PublicSubscribedDetailActivity.this, "设置成功");
					} else {
						ToastUtil.showToast(PublicSubscribedDetailActivity.this, "设置失败");
						// The flag is raised before reverting the box so the revert, for example
						// back to unchecked after a rejected "1", does not post another request.
						isFailFalg = true;
						if ("1".equals(isSendMsg)) {
							receive_agree.setChecked(false);
						} else {
							receive_agree.setChecked(true);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				ToastUtil.showToast(PublicSubscribedDetailActivity.this, "设置失败");
				// A network failure reverts the box the same way as a rejected response.
				isFailFalg = true;
				if ("1".equals(isSendMsg)) {
					receive_agree.setChecked(false);
				} else {
					receive_agree.setChecked(true);
				}

			}

		});
    }
    
    private void getSubscribe() {
    	
    	AjaxParams params = new AjaxParams();
    	params.put("typeId",mArticleType.getArticleTypeId());
    	params.put("personId",EyuPreference.I().getPersonId());
		FinalHttp http = new FinalHttp();
		String url;
		// Parents use the parent detail endpoint; every other real type, including an empty one,
		// uses the teacher endpoint.
		if(UserType.PARENT.toString().equals(EyuPreference.I().getRealType()))
			url = HttpActions.GET_PUB_DETAIL_PARENT;
		else
			url = HttpActions.GET_PUB_DETAIL_TEACHER;
		http.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				// onStart shows the last cached detail for this account before the network reply,
				// so the page is filled even if the request fails; another type's detail is not shown.
				String t = EyuPreference.I().getString(EyuPreference.I().getAccount()+"_"+"describedetail","");
				
				if(!TextUtils.isEmpty(t)) {
					Gson mGson = new Gson();
					mDescribeDetailedList = mGson.fromJson(t, PublicDescribeDetailedList.class);
					if (mDescribeDetailedList.typeInfo != null && mArticleType.getArticleTypeId().equals(mDescribeDetailedList.typeInfo.id))
						setUI();
				}
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				System.out.println("data="+t);
				if(!TextUtils.isEmpty(t)) {
					Gson mGson = new Gson();
					mDescribeDetailedList = mGson.fromJson(t, PublicDescribeDetailedList.class);
					// Cached under a key built from the account plus "_describedetail"; it is one
					// key per account, not per article type, so onStart checks the type id.
					EyuPreference.I().putString(EyuPreference.I().getAccount()+"_"+"describedetail",t);
							
					setUI();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				ToastUtil.showToast(PublicSubscribedDetailActivity.this, "获取详情失败");
			}

		});
    }
    
    private void unSubscribe() {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userId", EyuPreference.I().getPersonId());
		params.put("userType", EyuPreference.I().getRealType());
		params.put("articleTypeId", mArticleType.getArticleTypeId());
		params.put("articleTypeName", mArticleType.getArticleTypeName());
		// Only this request sets a 5000 ms timeout; onStart shows the dialog that each callback
		// dismisses.
		http.configTimeout(5000);
		http.post(HttpActions.TEACH_UNSUBSCRIBEARTICLE, params, new AjaxCallBack<String>() {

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
						resultCode = new JSONObject(t).optString("resultCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Success needs a JSON body whose resultCode is "000000"; a body that does not
				// parse leaves resultCode empty and falls through to the failure toast.
				if (!TextUtils.isEmpty(resultCode) && "000000".equals(resultCode)) {

					mArticleType.setIsSubscribe(false);
					// Stores the unsubscribed state locally so the saved ArticleType matches what
					// the server now holds.
					mArticleTypeDao.update(mArticleType);
					
					Bundle mbBundle = new Bundle();
					mbBundle.putString("subcribe", "0");
					mbBundle.putSerializable("articleType", mArticleType);
					// Sticky, so a subscriber that registers later still receives this Bundle with
					// "subcribe" set to "0" and the updated article type.
					EventBus.getDefault().postSticky(mbBundle);
					finish();
					Toast.makeText(PublicSubscribedDetailActivity.this,
							R.string.app_teach_unsub_successed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PublicSubscribedDetailActivity.this,
							R.string.app_teach_unsub_fail, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure only dismisses the dialog; no message is shown and nothing is
				// changed.
				dismissdialog();
			}

		});

	}
    
}
