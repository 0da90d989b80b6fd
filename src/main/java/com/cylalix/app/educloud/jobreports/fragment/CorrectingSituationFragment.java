/*
 * Shows which students' homework for the id in CompletionHapActivity.homeworkId has been corrected
 * and which has not. onCreateView inflates one root and keeps it across view recreations.
 * onActivityCreated then binds the widgets and sends a GET request, whose JSON reply Gson parses
 * into JobCompletionBean to fill two collapsible lists of student rows. A loading dialog is shown
 * while the request runs. Tapping a header toggles its list, and tapping a row's arrow opens
 * StudentJobReportsActivity for that student.
 */
package com.cylalix.app.educloud.jobreports.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.jobreports.CompletionHapActivity;
import com.cylalix.app.educloud.jobreports.StudentJobReportsActivity;
import com.cylalix.app.educloud.jobreports.bean.JobCompletionBean;
import com.cylalix.app.educloud.jobreports.bean.JobCompletionListBean;
import com.cylalix.app.log.LogUtil;
import com.cylalix.app.ui.widget.CircleImageView;
import com.cylalix.app.ui.widget.LoadingDialog;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.util.List;

public class CorrectingSituationFragment extends Fragment implements View.OnClickListener {
	/**
	 * Holds the rows built from getNonuserList, under the header whose count is getNonNum.
	 */
	private LinearLayout mweitijiao;
	
	/**
	 * Holds the rows built from getUserList, under the header whose count is getNum.
	 */
	private LinearLayout  myitijiao;
	
	private View root;
	
	private RelativeLayout mWeitijiao;
	
	private RelativeLayout mTijiao;
	
	private TextView mWitijiao;
	
	private TextView mYitijiao;
	
	private ImageView mFlag;
	
	private ImageView mFlag1;
	
	private JobCompletionBean mJobCompletion;
	
	private LoadingDialog dialog;
	
	/**
	 * Reached only through the dismiss listener that showDialog installs; a dialog first shown by
	 * setDialogMesssage carries no such listener.
	 */
	onDialogDismissListener mDialogDismissListener;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initUI must run first, because the response handler writes into the views it looks up.
		// Both calls repeat each time the view is recreated, so the data is fetched again.
		initUI();
		getCorrecting();
	}
	
	private void initUI(){
		mWitijiao = (TextView)root.findViewById(R.id.tv_wei_tijiao_number);
		
		mYitijiao = (TextView)root.findViewById(R.id.tv_yi_tijiao_number);
		
		mFlag = (ImageView)root.findViewById(R.id.iv_flag);
		
		mFlag1 = (ImageView)root.findViewById(R.id.iv_flag1);
		
		mweitijiao = (LinearLayout)root.findViewById(R.id.lly_wei_tijiao);
		
		myitijiao = (LinearLayout)root.findViewById(R.id.lly_yi_tijiao);
		
		mWeitijiao = (RelativeLayout)root.findViewById(R.id.rly_wei_tijao);
		
		mTijiao = (RelativeLayout)root.findViewById(R.id.rly_tijiao);
		
		mWeitijiao.setOnClickListener(this);
		
		mTijiao.setOnClickListener(this);
		
		// Both lists start collapsed; onClick expands them on demand.
		mweitijiao.setVisibility(View.GONE);
		
		myitijiao.setVisibility(View.GONE);
		
		TextView noCorrecttv = (TextView)root.findViewById(R.id.tv_wei_tijiao);//批改
		
		TextView Correcttv = (TextView)root.findViewById(R.id.tv_yi_tijiao);//批改
		
		// Overrides the header texts from the layout for this correcting view.
		noCorrecttv.setText("未批改 :");
		
		Correcttv.setText("已批改 :");
		
	}
	
	/**
	 * A null bean leaves the views as they were. A null or empty user list adds no rows to its
	 * section.
	 */
	private void initdata(JobCompletionBean jobCompletion){
		if(jobCompletion !=  null){
			
			mWitijiao.setText(jobCompletion.getNonNum());
			mYitijiao.setText(jobCompletion.getNum());
			// The retained root keeps the rows of an earlier load, so they are cleared first.
			myitijiao.removeAllViews();
			mweitijiao.removeAllViews();
			
			List<JobCompletionListBean> mUserList = jobCompletion.getUserList();
			
			if(mUserList !=null && mUserList.size() >0){
				for(int i =0;i < mUserList.size();i++){
					// Inflated without a parent, so the item root's layout attributes are dropped
					// and the LinearLayout's default params apply on addView.
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.framgment_submission_item, null);
					
					TextView mTitle = (TextView)view.findViewById(R.id.title);
					
					mTitle.setTextColor(getResources().getColor(R.color.color_353535));
					
					mTitle.setText(mUserList.get(i).getUserName());
					
					// Copied into finals so each row's listener keeps its own student rather than
					// the loop's last one.
					final String userId = mUserList.get(i).getUserId();
					
					final String userName = mUserList.get(i).getUserName();
					
					 String userLogi = mUserList.get(i).getUserlogo();
					
					CircleImageView mIcon = (CircleImageView)view.findViewById(R.id.wv_icon);
					
					// Rows without a logo keep the image view's default picture; a new BitmapUtils
					// is made per row for the others.
					if(!TextUtils.isEmpty(userLogi) && userLogi!= null ){
						BitmapUtils  bitmaputils = new BitmapUtils(getActivity());
					    bitmaputils.display(mIcon,userLogi);
					}
					
					ImageView mNext = (ImageView)view.findViewById(R.id.iv_student_r);
					
					
					
					mNext.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mStudent = new Intent(getActivity(),StudentJobReportsActivity.class);
							
							// Read from the static field at click time, so the row sends whatever
							// value that field holds then, not the value it held when the row was
							// built.
							mStudent.putExtra("homeworkId", CompletionHapActivity.homeworkId);
							
							mStudent.putExtra("userId", userId);
							
							mStudent.putExtra("userName", userName);
							
							getActivity().startActivity(mStudent);
							
						}
					});
					
				    myitijiao.addView(view);
					
				}
			}
			
            List<JobCompletionListBean> mNoUserList = jobCompletion.getNonuserList();
			
			if(mNoUserList !=null && mNoUserList.size() >0){
				for(int j =0;j < mNoUserList.size();j++){
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.framgment_submission_item, null);
					
					TextView mTitle = (TextView)view.findViewById(R.id.title);
					
					mTitle.setTextColor(getResources().getColor(R.color.color_353535));
					
					mTitle.setText(mNoUserList.get(j).getUserName());
					
					final String userId = mNoUserList.get(j).getUserId();
					
					final String userName = mNoUserList.get(j).getUserName();
					
					String userLogi = mNoUserList.get(j).getUserlogo();
					
					CircleImageView mIcon = (CircleImageView)view.findViewById(R.id.wv_icon);
					
					if(!TextUtils.isEmpty(userLogi) && userLogi!= null ){
						BitmapUtils  bitmaputils = new BitmapUtils(getActivity());
					    bitmaputils.display(mIcon,userLogi);
					}
					
					ImageView mNext = (ImageView)view.findViewById(R.id.iv_student_r);
					
					mNext.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mStudent = new Intent(getActivity(),StudentJobReportsActivity.class);
							
							mStudent.putExtra("homeworkId", CompletionHapActivity.homeworkId);
							
							mStudent.putExtra("userId", userId);
							
							mStudent.putExtra("userName", userName);
							
							getActivity().startActivity(mStudent);
							
						}
					});
					mweitijiao.addView(view);
					
				}
			}
		}
		
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The root is inflated once and reused, so widgets keep their state across recreations. A
		// reused root may still be attached to its old parent, and it must be detached before it
		// is returned, or adding it again throws IllegalStateException.
		if(root ==null){
			root = inflater.inflate(R.layout.fragment_submission, null);
		}
		
		ViewGroup parent = (ViewGroup) root.getParent();
		
		if(parent != null){
			parent.removeView(root);
		}
		
		return root;
	}
	
	private void getCorrecting(){
		  RequestParams params = new RequestParams();
		  params.addQueryStringParameter("homeworkId", CompletionHapActivity.homeworkId);
		  params.addQueryStringParameter("userId", UserInfo.singleInstance().getUserId());
		  params.addQueryStringParameter("type", "2");
		  params.addQueryStringParameter("userType", "1");
		  HttpUtils http = new HttpUtils();
		  // Allows up to 60 seconds (60 * 1000 ms) without socket data before the request fails
		  // into onFailure.
		  http.configSoTimeout(60 * 1000);
		  http.send(HttpRequest.HttpMethod.GET, HttpActions.HOMEWORK_COMPLATE_DETAIL,params, new RequestCallBack<String>() {

			  /**
			   * 发送请求回调
			   * 
			   * */
			  @Override
			  public void onStart() {
				  // Creates the dialog on first use and shows it before any response arrives.
				  setDialogMesssage("正在加载...");
			  }

			  /**
			   * 返回值回调
			   * 
			   * */
			  @Override
			  public void onSuccess(ResponseInfo<String> responseInfo) {
				  // Closing the dialog first means it goes away even when the body is empty or
				  // fails to parse.
				  dismissdialog();
				  LogUtil.lsw("cor = "+responseInfo.result);
				  if(!TextUtils.isEmpty(responseInfo.result)){
					  Gson mg = new Gson();
					  // A malformed body makes Gson throw; the exception is only printed, and the
					  // lists stay as they were.
					  try{
						  mJobCompletion = mg.fromJson(responseInfo.result, JobCompletionBean.class);
						  
						  // Only the result code 000000 reaches initdata; any other code leaves
						  // the screen unchanged.
						  if("000000".equals(mJobCompletion.getResult())&&mJobCompletion != null){
							  initdata(mJobCompletion);
						  }
					  }catch(Exception e){
						  e.printStackTrace();
					  }
					  
				  }
			  }

			  /**
			   * 返回失败回调
			   * 
			   * */
			  @Override
			  public void onFailure(HttpException error, String msg) {
				  // A fragment detached before the failure arrives has no activity to toast on.
				  if (isAdded()) {
					  ToastUtil.showToast(getActivity()
							  .getApplicationContext(),
							  getString(R.string.msg_nonetwork));
				  }
				  dismissdialog();
			  }

			  /**
			   * 正在发送请求回调
			   * 
			   * */
			  @Override
			  public void onLoading(long total, long current, boolean isUploading) {

			  }
		  });
	}
	public interface onDialogDismissListener {
		void onDialogDismiss();
	}
	protected void showDialog(String msg) {

		// Does nothing once the host activity is finishing. The dialog is created once and reused,
		// and its message is set before it is shown.
		if (!getActivity().isFinishing()) {
			if (dialog == null)
				dialog = new LoadingDialog(getActivity(), R.style.Loading);
			// Each call replaces the dismiss listener, which forwards to mDialogDismissListener
			// when one is set.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (mDialogDismissListener != null)
						mDialogDismissListener.onDialogDismiss();
				}
			});
			dialog.setMessage(msg);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	protected void showDialog() {
	    showDialog("正在加载");
	}
	/**
	 * Unlike showDialog, this does not check whether the activity is finishing and installs no
	 * dismiss listener; it shows the dialog first and then sets the message.
	 */
	protected void setDialogMesssage(String msg) {
		if (dialog == null)
			dialog = new LoadingDialog(getActivity(), R.style.Loading);
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			dialog.setMessage(msg);
		}
	}
    /**
     * Does nothing while no dialog has been created.
     */
    protected void dismissdialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		 switch(v.getId()){
		 case R.id.rly_wei_tijao:
			 // isShown is true only when the list and all of its ancestors are visible, so any
			 // list not on screen gets expanded. The arrow then points down when the list is
			 // collapsed and up when it is expanded.
			 if(mweitijiao.isShown()){
				 mweitijiao.setVisibility(View.GONE);
				 mFlag.setImageResource(R.drawable.ico_arrow_d);
			 }else{
				 mweitijiao.setVisibility(View.VISIBLE);
				 mFlag.setImageResource(R.drawable.ico_arrow_u);
			 }
			 break;
		 case R.id.rly_tijiao:
			 if(myitijiao.isShown()){
				 myitijiao.setVisibility(View.GONE);
				 mFlag1.setImageResource(R.drawable.ico_arrow_d);
			 }else{
				 myitijiao.setVisibility(View.VISIBLE);
				 mFlag1.setImageResource(R.drawable.ico_arrow_u);
			 }
			 break;
		 }
		
	}

}
