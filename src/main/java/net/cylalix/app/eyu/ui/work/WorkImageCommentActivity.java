/*
 * Collects a short note for one answer chosen from a package passed in the launching Intent. It
 * sends the note to the server through one of two web managers, picked by the package's type. When
 * the reply matches the expected result, it inserts the note at the front of that answer's local
 * comment list. It then posts the updated user list on the default EventBus and closes. initParams
 * must run before any send, because the send methods index the stored list with the user and
 * answer indices read from the package. On an error the progress dialog is dismissed and the
 * screen stays open for another try.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.WorkImagePackage;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceAnswerBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceCommentBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceUserAnswerBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailStudentAnswerBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailStudentBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailStudentCommentBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkDetailCommentManager;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAddCommentManager;

/**
 * 看图批注
 */
public class WorkImageCommentActivity extends BaseActivity implements View.OnClickListener{
	private String mUserId;
	private String mUserName;
	private String mUserType;
    private int mUserIndex = 0; // 点击的那一页User的index
    private int mAnswerIndex = 0; // 点击的是哪一个rawIndex
    /**
     * -1 stays when no package arrives, and then clickComment sends nothing, since its switch
     * handles only 0 and 1.
     */
    private int mWorkType = -1; // 作业类型
    /**
     * Uses a wildcard because the element type of the package's list depends on getType.
     */
    private WorkImagePackage<?> mWorkImagePackage;
    
    /**
     * Only one of the two lists is filled, according to mWorkType; the other stays null.
     */
    private List<WorkDetailStudentBean> mWorkUserList; //包含Answer
    private List<NewWorkGuidanceUserAnswerBean> mWorkGuidanceUserList; //包含Answer
    
	private Button mCancelBtn; //取消
	private Button mSendBtn; //发送
	private EditText mEditText;
	
	/**
	 * Counted with String.length, so a 141-character note is refused with a toast and nothing is
	 * sent.
	 */
	private static int COMMENT_LIMIT = 140;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_image_comment_activity);
		initParams();
		initViews();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	
	private void initParams(){
		Intent intent = getIntent();
		if(intent != null){
			// A missing or differently keyed extra leaves every field at its default value.
			mWorkImagePackage = (WorkImagePackage<?>)intent.getSerializableExtra("WorkImagePackage");
			if(mWorkImagePackage != null){
				mAnswerIndex = mWorkImagePackage.getAnswerIndex();
				mUserIndex = mWorkImagePackage.getUserIndex();
				mWorkType = mWorkImagePackage.getType();
				mUserType = mWorkImagePackage.getUserType();
				mUserId = mWorkImagePackage.getUserId();
				mUserName = mWorkImagePackage.getUserName();
				
				switch (mWorkType) {
				case 0:
					// The generic cast is not checked at runtime, so a list of another element
					// type fails only when one of its elements is read.
					mWorkUserList = (List<WorkDetailStudentBean>) mWorkImagePackage.getList();
					break;
				case 1:
					// 教师辅导
					mWorkGuidanceUserList = (List<NewWorkGuidanceUserAnswerBean>) mWorkImagePackage.getList();
					break;	
				default:
					break;
				}
			}
		}
	}
	
	private void initViews(){
		TextView titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText("作业批注");
		mCancelBtn = (Button)findViewById(R.id.leftBtn2);
		mSendBtn = (Button)findViewById(R.id.rightBtn2);
		mEditText = (EditText)findViewById(R.id.edit);
		mCancelBtn.setText("取消");
		mSendBtn.setText("发送");
		mCancelBtn.setVisibility(View.VISIBLE);
		mSendBtn.setVisibility(View.VISIBLE);
		// The gray text colour mirrors the disabled state; the watcher below switches both
		// together.
		mSendBtn.setEnabled(false); // 不能发空内容！
		mSendBtn.setTextColor(getResources().getColor(R.color.font_gray));
		mCancelBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so clearing the box disables Send again; text made only
				// of spaces still counts as non-empty.
				if(s != null && s.length() > 0){
					mSendBtn.setEnabled(true);
					mSendBtn.setTextColor(getResources().getColor(R.color.green_d));
				}else{
					mSendBtn.setEnabled(false);
					mSendBtn.setTextColor(getResources().getColor(R.color.font_gray));
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn2:
			// Hides the keyboard before leaving or before the progress dialog appears, on both
			// buttons.
			hideInputMethod();
			finish();
			break;
		case R.id.rightBtn2:
			hideInputMethod();
			clickComment();
			break;
		}
	}
	
	
	private void clickComment(){
		// The length limit is checked before the type dispatch; over-limit text stays in the box
		// so it can be shortened.
		if(mEditText.getText().toString().length()>COMMENT_LIMIT){
			Toast.makeText(WorkImageCommentActivity.this, "批注内容不能超过" + COMMENT_LIMIT + "字", Toast.LENGTH_SHORT).show();
		}else {
			switch (mWorkType) {
			case 0:
				sendWorkComment();
				break;
			case 1:
				sendWorkGuidanceComment();
				break;
			}
		}
	}
	
	/**隐藏输入法**/
	private void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	// 发送布置作业批注
	private void sendWorkComment(){
		// The dialog is dismissed in both OnError and OnEnd, but only while the activity is not
		// finishing.
		showDialog("正在发送");
		// Throws IndexOutOfBoundsException if either index from the package is outside its list;
		// answerBean is final so the callback can update it.
		List<WorkDetailStudentAnswerBean> answerList = mWorkUserList.get(mUserIndex).getAnswers();
		final WorkDetailStudentAnswerBean answerBean = answerList.get(mAnswerIndex);
		
		NewHomeWorkDetailCommentManager manager = new NewHomeWorkDetailCommentManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
			
			@Override
			public void OnStart() {
			}
			
			@Override
			public void OnError(String error) {
				Log.e("peng", "homeWorkDetailComment, error = " + error);
				if(WorkImageCommentActivity.this.isFinishing() == false){
					dismissdialog();
				}
			}
			
			@Override
			public void OnEnd(WorkResponse result) {
				if(WorkImageCommentActivity.this.isFinishing() == false){
					dismissdialog();
				}
				// A null result only dismisses the dialog, and the screen stays open.
				if(result != null){
					Log.e("peng", "homeWorkDetailComment, result = " + result.getResult());
					// Only the expected code changes local data; getData becomes the new comment's
					// id, and the text is read from the box again when the reply arrives.
					if(result.getResult().equals("000000")){
						addWorkComment(answerBean, result.getData(), mEditText.getText().toString());
						// The local insert runs before the post, so the posted list already holds
						// the new comment; the screen closes last.
						postEventBus();
						finish();
					}
				}
			}
		});

		String aid = answerBean.getAid();
		String studentId = answerBean.getSid();
		// The same literal type value goes with every request of this kind.
		String hwType = "t1";
		String hwId = answerBean.getHwId();
		String evaluationContent = mEditText.getText().toString();
		// The id of the answer's first existing evaluation goes as evaluationId; it is null when
		// the answer has none.
		WorkDetailStudentCommentBean commentBean = answerBean.getFirstEvaluation();
		String evaluationId = null;
		if(commentBean != null){
			evaluationId = commentBean.getEid();
		}
		manager.homeWorkDetailComment(mUserId, mUserName, aid, evaluationId, evaluationContent,
				hwId, hwType, mUserType, studentId, null);
	}
	
	// 添加布置作业批注到本地数据
	private void addWorkComment(WorkDetailStudentAnswerBean answerBean, String eid, String evaluationContent){
		// getEvaluations must return a non-null, mutable list; inserting at index 0 puts the
		// newest note first.
		List<WorkDetailStudentCommentBean> evaluations = answerBean.getEvaluations();
		WorkDetailStudentCommentBean bean = new WorkDetailStudentCommentBean();
		bean.setAid(answerBean.getAid());
		bean.setEid(eid);
		bean.setOwnerId(mUserId);
		bean.setOwnerName(mUserName);
		bean.setEvaluationContent(evaluationContent);
		evaluations.add(0, bean);
	}
	
	// 发送教师辅导批注
	private void sendWorkGuidanceComment(){
		showDialog("正在发送");
		// Follows the same index path as sendWorkComment, through getAnswerList instead of
		// getAnswers.
		List<NewWorkGuidanceAnswerBean> answerList = mWorkGuidanceUserList.get(mUserIndex).getAnswerList();
		final NewWorkGuidanceAnswerBean answerBean = answerList.get(mAnswerIndex);
		
		WorkGuidanceDetailAddCommentManager manager = new WorkGuidanceDetailAddCommentManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
			
			@Override
			public void OnStart() {
			}
			
			@Override
			public void OnError(String error) {
				Log.e("peng", "homeWorkDetailComment, error = " + error);
				if(WorkImageCommentActivity.this.isFinishing() == false){
					dismissdialog();
				}
			}
			
			@Override
			public void OnEnd(WorkResponse result) {
				if(WorkImageCommentActivity.this.isFinishing() == false){
					dismissdialog();
				}
				if(result != null){
					Log.e("peng", "sendComment, result = " + result.getResult());
					if(result.getResult().equals("000000")){
						addWorkGuidanceComment(answerBean, result.getData(), mEditText.getText().toString());
						postEventBus();
						finish();
					}
				}
				
			}
		});
		
		String answerId = answerBean.getId();
		String commentContent = mEditText.getText().toString();
		String evaluationId = null;
		// As with the other type, the first existing comment's id is sent, or null when there is
		// none.
		NewWorkGuidanceCommentBean commentBean = answerBean.getFirstCommentBean();
		if(commentBean != null){
			evaluationId = commentBean.getId();
		}
		manager.send(answerId, evaluationId, commentContent, mUserId, mUserName, null);
	}
	
	// 添加教师辅导批注到本地数据
	private void addWorkGuidanceComment(NewWorkGuidanceAnswerBean answerBean, String commentId, String commentContent){
		// getCommentList must be non-null and mutable; the new bean takes the server id and goes
		// to index 0.
		List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
		NewWorkGuidanceCommentBean commentBean = new NewWorkGuidanceCommentBean();
		commentBean.setId(commentId);
		commentBean.setAnswerid(answerBean.getId());
		commentBean.setCommentcontent(commentContent);
		commentBean.setUserid(mUserId);
		commentBean.setUsername(mUserName);
		
		commentList.add(0, commentBean);
	}
	
	// 更新WorkImageActivity的数据
	private void postEventBus(){
		// Receivers read the "WorkCommentAdd" flag, the "WorkType" number and the "WorkUserList"
		// list from this Bundle.
		Bundle bundle = new Bundle();
		bundle.putBoolean("WorkCommentAdd", true);
		
		switch (mWorkType) {
		case 0:
			bundle.putInt("WorkType", 0);
			// The cast needs the runtime list to implement Serializable, as ArrayList does;
			// otherwise it throws ClassCastException.
			bundle.putSerializable("WorkUserList", (Serializable)mWorkUserList);
			break;
		case 1:
			bundle.putInt("WorkType", 1);
			bundle.putSerializable("WorkUserList", (Serializable)mWorkGuidanceUserList);
			break;
		}
		
		// Any subscriber for Bundle on the default bus receives this; for an unknown type only the
		// flag is sent.
		EventBus.getDefault().post(bundle);
	}
}
