/*
 * Shows who has not yet finished a homework, guidance task or exam, and lets the user send them a
 * reminder. A static launcher packs ids, type and content into the intent. onCreate reads them and
 * picks one of three modes from the IS_GUIDANCE int, and the list, id and message methods branch
 * on that mode. Homework mode fetches the names from the server, while guidance and exam modes use
 * the list carried in the intent. Tapping the tips view opens a prefilled editor, and the send
 * button posts its text with the joined receiver ids, closing the screen on a "200" reply.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.ExamMemberBean;
import net.cylalix.app.eyu.ui.work.bean.HomeWorUncommitkItem;
import net.cylalix.app.eyu.ui.work.bean.HomeWorkUncommitList;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceStudentBean;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkSendRemindManager;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkUnCommitManager;
import net.cylalix.app.eyu.widget.EmojiEditText;
import net.cylalix.app.eyu.widget.FlowLayout;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkUncommittedActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private Button mSendButton;
	private View mSendView;
	private TextView mDesTextView;
	private TextView mTipsTextView;
	private FlowLayout mUnsubmitLayout;
	private FrameLayout mFrameLayout;
	private EmojiEditText mEditText;
	private ImageView mLineImageView;
	private TextView mtitTextView;
	private ImageButton mLeftButton;
	/**
	 * Filled only in homework mode, from the server reply; the two lists below serve guidance and
	 * exam modes and are replaced in onCreate by the lists from the intent.
	 */
	private List<HomeWorUncommitkItem> mUncommitkItems = new ArrayList<HomeWorUncommitkItem>();
	private List<NewWorkGuidanceStudentBean> mUnJoinList = new ArrayList<NewWorkGuidanceStudentBean>();
	private List<ExamMemberBean> mExamList = new ArrayList<ExamMemberBean>();
	private String mHwid;
	private String mCid;
	private String mHwType;
	private String mCourseName;
	/**
	 * Rewritten by initEditText into the quoted reminder sentence, so it holds the raw content
	 * only until the tips view is tapped.
	 */
	private String mHwContent;
	/**
	 * Unchanged copy of the content, kept for the short job description in the sent message
	 * because mHwContent gets rewritten.
	 */
	private String mHwContentDes;

	private static final String TYPE_DEF = " 要记得及时完成哦";
	private static final String TYPE_T4 = " 要记得及时确认哦";

	/**
	 * Mode selector read from the IS_GUIDANCE extra; any value other than 1 or 2, such as the -1
	 * the homework launchers store, falls into the homework branches.
	 */
	private int mTipsType;

	public static int TIPS_TYPE_DEF = 0; // 未提交
	public static int TIPS_TYPE_FOR_GUIDANCE = 1; // 要导学未参与
	public static int TIPS_TYPE_FOR_EXAM = 2; // 考试

	public static final String EXAM_UNCOMMITED_LIST = "exam_uncommited_list";
	public static final String IS_GUIDANCE = "is_guidance";
	public static final String GUIDANCE_UNCOMMITED_LIST = "guidance_uncommited_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_uncommit);
		Intent intent = getIntent();
		if (intent != null) {

			Bundle bundle = intent.getExtras();
			mHwid = bundle.getString("hwId");
			mCid = bundle.getString("cid");
			mHwType = bundle.getString("hwType");
			mHwContent = bundle.getString("hwContent");
			mHwContentDes = mHwContent;
			mTipsType = bundle.getInt(IS_GUIDANCE);

			// Only guidance and exam modes carry a course name and a ready list; in homework mode
			// mCourseName stays null and the list is fetched later.
			if (mTipsType == TIPS_TYPE_FOR_GUIDANCE) {
				mCourseName = bundle.getString("courseName");
				// 要导学未参与
				mUnJoinList = (List<NewWorkGuidanceStudentBean>) intent
						.getSerializableExtra(GUIDANCE_UNCOMMITED_LIST);
			} else if (mTipsType == TIPS_TYPE_FOR_EXAM) {
				mCourseName = bundle.getString("courseName");
				mExamList = (List<ExamMemberBean>) intent
						.getSerializableExtra(EXAM_UNCOMMITED_LIST);
			}
		}

		ininUI();

	}

	private void ininUI() {
		mtitTextView = (TextView) findViewById(R.id.title);
		mDesTextView = (TextView) findViewById(R.id.uncommit);
		// Type "t4" is a confirmation task, so it gets a "not confirmed" title, and its label is
		// later filled with a count by updateDes instead of the fixed "not submitted" text.
		if ("t4".equals(mHwType)) {
			mtitTextView.setText("未确认详情");
		} else {
			mtitTextView.setText("未提交详情");
			mDesTextView.setText("未提交人");
		}
		mLeftButton = (ImageButton) findViewById(R.id.leftBtn);
		mSendView = findViewById(R.id.send_layout);
		mTipsTextView = (TextView) findViewById(R.id.tips);
		mSendButton = (Button) findViewById(R.id.sendBtn);
		mFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		mEditText = (EmojiEditText) findViewById(R.id.msg_edit);
		mLineImageView = (ImageView) findViewById(R.id.line);
		mUnsubmitLayout = (FlowLayout) findViewById(R.id.layout_unsubmit);

		mEditText.setOnClickListener(this);
		mLeftButton.setOnClickListener(this);
		mTipsTextView.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		// Any touch on the frame hides the keyboard, so tapping outside the editor dismisses it.
		mFrameLayout.setOnTouchListener(onTouchListener);
		// Runs after all views are bound because loading the list writes into mUnsubmitLayout and
		// mDesTextView.
		getUnCommitList();
	}

	/**
	 * 点击提醒完成时初始化提醒信息编辑框
	 */
	public void initEditText() {

		// Within this class it is called only from the tips click, which hides the tips view, so
		// mHwContent is wrapped once; a second call would wrap the already wrapped text again.
		mEditText.requestFocus();
		mEditText.setFocusable(true);
		showSoftInput();

		if (mTipsType == TIPS_TYPE_FOR_GUIDANCE) {
			// 要导学未参与
			if (!TextUtils.isEmpty(mHwContent)) {
				// Guidance content is quoted whole with no length cut, and empty content is left
				// empty.
				mHwContent = "\"" + mHwContent + "\"" + "任务要记得及时完成哦";
			}
		} else if (mTipsType == TIPS_TYPE_FOR_EXAM) {
			// 考试
			mHwContent = "\"" + mHwContent + "\" " + "要记得及时完成哦";
		} else {
			// Homework content over 60 characters is cut: a 70-character text becomes its first 60
			// characters plus "..." inside quotes, followed by the reminder phrase for "t4" or for
			// other types.
			if (!TextUtils.isEmpty(mHwContent) && mHwContent.length() > 60) {
				if ("t4".equals(mHwType)) {
					mHwContent = "\"" + mHwContent.substring(0, 60) + "..."
							+ "\" " + "要记得及时确认哦";
				} else {
					mHwContent = "\"" + mHwContent.substring(0, 60) + "..."
							+ "\" " + "要记得及时完成哦";
				}
			} else {
				if ("t4".equals(mHwType)) {
					mHwContent = "\"" + mHwContent + "\" " + "要记得及时确认哦";
				} else {
					mHwContent = "\"" + mHwContent + "\" " + "要记得及时完成哦";
				}
			}
		}
		mEditText.setFocusableInTouchMode(true);
		mEditText.setText(mHwContent);
		// Puts the caret after the prefilled text so the user can append to it.
		mEditText.setSelection(mHwContent.length());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获得未提交名单
	 */
	private void getUnCommitList() {

		// Guidance and exam modes already hold their lists from the intent, so they draw the names
		// and count at once; only homework mode goes to the server.
		if (mTipsType == TIPS_TYPE_FOR_GUIDANCE) {
			setUnsubmitLayout();
			updateReceiveIds();
			updateDes(mUnJoinList.size());
		} else if (mTipsType == TIPS_TYPE_FOR_EXAM) {
			setUnsubmitLayout();
			updateReceiveIds();
			updateDes(mExamList.size());
		} else {
			HomeWorkUnCommitManager unCommitManager = new HomeWorkUnCommitManager();
			unCommitManager
					.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<HomeWorkUncommitList>() {

						@Override
						public void OnStart() {

						}

						@Override
						public void OnError(String error) {
							if (!TextUtils.isEmpty(error)) {
								Toast.makeText(WorkUncommittedActivity.this,
										error, Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void OnEnd(HomeWorkUncommitList t) {
							// A null reply changes nothing; a reply with no items shows a count of
							// 0 and leaves the name layout empty.
							if (t != null) {
								if (t.getUncommitkItems() != null
										&& t.getUncommitkItems().size() > 0) {
									mUncommitkItems = t.getUncommitkItems();

									setUnsubmitLayout();
									updateReceiveIds();
									updateDes(mUncommitkItems.size());
								} else {
									updateDes(0);
								}
							}
						}
					});
			// Starts the request; the listener above receives the result and fills the screen.
			unCommitManager.homeWork(mHwid, mCid);

		}

	}

	/**
	 * 显示未确认人数
	 */
	public void updateDes(int count) {
		// Only "t4" tasks get a count in the label; for other types the text set in ininUI stays.
		if ("t4".equals(mHwType)) {
			mDesTextView.setText(count + "人未确认");
		}
	}

	/**
	 * 设置未提名单，自动换行
	 */
	private void setUnsubmitLayout() {

		// Each branch clears the layout before adding names, so a repeated call does not duplicate
		// them; FlowLayout wraps the name views onto new rows.
		if (mTipsType == TIPS_TYPE_FOR_GUIDANCE) {
			mUnsubmitLayout.removeAllViews();
			for (int i = 0; i < mUnJoinList.size(); i++) {
				NewWorkGuidanceStudentBean hwItem = mUnJoinList.get(i);
				String label = hwItem.getUserName();
				TextView textView = new TextView(WorkUncommittedActivity.this);
				textView.setText(label);
				textView.setTextColor(0xff353535);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				mUnsubmitLayout.addView(textView);
			}
		} else if (mTipsType == TIPS_TYPE_FOR_EXAM) {
			mUnsubmitLayout.removeAllViews();
			for (int i = 0; i < mExamList.size(); i++) {
				ExamMemberBean hwItem = mExamList.get(i);
				// Exam mode lists only members whose status is 0; the rest of the list is skipped.
				if (hwItem.getStatus() == 0) {
					String label = hwItem.getUserName();
					TextView textView = new TextView(
							WorkUncommittedActivity.this);
					textView.setText(label);
					textView.setTextColor(0xff353535);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					mUnsubmitLayout.addView(textView);
				}
			}
		} else {
			mUnsubmitLayout.removeAllViews();
			for (int i = 0; i < mUncommitkItems.size(); i++) {
				HomeWorUncommitkItem hwItem = mUncommitkItems.get(i);
				String label = hwItem.getsName();
				TextView textView = new TextView(WorkUncommittedActivity.this);
				textView.setText(label);
				textView.setTextColor(0xff353535);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				mUnsubmitLayout.addView(textView);

			}
		}
	}

	/**
	 * 获得接收人ID，以逗号分隔
	 */

	private String updateReceiveIds() {
		// Returns "" when the active list is empty; otherwise the ids joined by commas, e.g. ids
		// 3, 8, 9 give "3,8,9".
		String receiveIds = "";
		if (mTipsType == TIPS_TYPE_FOR_GUIDANCE) {

			if (mUnJoinList != null) {
				int size = mUnJoinList.size();
				if (size > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < size; i++) {
						NewWorkGuidanceStudentBean item = mUnJoinList.get(i);
						sb.append(item.getStudentId());
						if (i != size - 1) {
							sb.append(",");
						}
					}
					receiveIds = sb.toString();
				}
			}
		} else if (mTipsType == TIPS_TYPE_FOR_EXAM) {
			if (mExamList != null) {
				int size = mExamList.size();
				if (size > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < size; i++) {
						ExamMemberBean item = mExamList.get(i);
						// The comma is added before each id after the first, so skipped members
						// leave no gaps: statuses 0, 1, 0 with ids A, B, C give "A,C".
						if (item.getStatus() == 0) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(item.getUserId());
						}
					}
					receiveIds = sb.toString();
				}
			}
		} else {

			if (mUncommitkItems != null) {
				int size = mUncommitkItems.size();
				if (size > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < size; i++) {
						HomeWorUncommitkItem item = mUncommitkItems.get(i);
						sb.append(item.getSid());
						if (i != size - 1) {
							sb.append(",");
						}
					}
					receiveIds = sb.toString();
				}
			}
		}
		return receiveIds;

	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides only when the input service is active and some view has focus, since the window
		// token is taken from the focused view.
		if (imm != null && imm.isActive() && this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive() && this.getCurrentFocus() != null) {
			// Called right after mEditText requests focus, so the focus check normally passes.
			imm.showSoftInput(mEditText, 0);
		}
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideSoftInput();
			// Returning false lets the touch go on to the frame's children as usual.
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.sendBtn) {
			if (TextUtils.isEmpty(mEditText.getText())) {
				Toast.makeText(this, "请输入提醒内容", Toast.LENGTH_LONG).show();
			} else {
				showDialog();
				// The button stays disabled while the request runs, which blocks double sends;
				// both result callbacks enable it again.
				mSendButton.setEnabled(false);
				sendMessage();
			}

		} else if (v.getId() == R.id.tips) {
			mTipsTextView.setVisibility(View.GONE);
			mLineImageView.setVisibility(View.GONE);
			mSendView.setVisibility(View.VISIBLE);
			initEditText();
		} else if (v.getId() == R.id.msg_edit) {
			mEditText.setFocusable(true);
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Gives the message a non-empty short description: empty text becomes a single space, and text
	 * over 40 characters is cut short.
	 */
	private String interceptionText(String text) {
		String desc = text;
		if (TextUtils.isEmpty(text)) {
			desc = " ";
		} else if (text.length() > 40) {
			desc = text.substring(0, 39);
		}
		return desc;
	}

	/**
	 * 发送提醒
	 */
	private void sendMessage() {
		JSONObject msgJsonObject = new JSONObject();
		try {
			// Category 6 marks guidance reminders and 7 exam reminders, both with subtype "t0";
			// homework uses 2 with the task's own type as subtype.
			if (mTipsType == TIPS_TYPE_FOR_GUIDANCE) {
				msgJsonObject.put("catagoryid", 6);
				msgJsonObject.put("subtype", "t0");
			} else if (mTipsType == TIPS_TYPE_FOR_EXAM) {
				msgJsonObject.put("catagoryid", 7);
				msgJsonObject.put("subtype", "t0");
			} else {
				msgJsonObject.put("catagoryid", 2);
				msgJsonObject.put("subtype", mHwType);
			}
			// The sent text is whatever the editor holds now, which may differ from the prefilled
			// sentence if the user edited it.
			msgJsonObject.put("msgdesc", mEditText.getText().toString());
			msgJsonObject
					.put("headiconid", EyuPreference.I().getPersonId());
			msgJsonObject.put("headiconurl", "headiconurl");
			msgJsonObject.put("workid", mHwid);
			msgJsonObject.put("catagoryname", "提醒作业");
			msgJsonObject.put("workiconurl", "aaa");
			msgJsonObject.put("cid", mCid);
			msgJsonObject.put("coursename", mCourseName);
			String desc = interceptionText(mHwContentDes);
			msgJsonObject.put("jobcontforshort", desc);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HomeWorkSendRemindManager sendRemindManager = new HomeWorkSendRemindManager();
		sendRemindManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				mSendButton.setEnabled(true);
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(getApplicationContext(), error,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void OnEnd(String t) {
				mSendButton.setEnabled(true);
				if (!TextUtils.isEmpty(t)) {
					// Only the exact reply "200" counts as success, which closes the dialog and
					// the screen.
					if ("200".equals(t)) {
						Toast.makeText(getApplicationContext(), "发送提醒成功",
								Toast.LENGTH_LONG).show();
						dismissdialog();
						finish();
					}
				}
			}
		});
		// Receiver ids are rebuilt from the current list at send time, using the same status
		// filter as the name layout in exam mode.
		sendRemindManager.sendRemind(updateReceiveIds(),
				msgJsonObject.toString());
	}

	/**
	 * Opens the screen in homework mode by storing -1 as the mode; the flag lets a context that is
	 * not an activity start it.
	 */
	public static void launchForWorkNotify(Context context, String hwId,
			String cid, String hwType, String hwContent) {
		Intent intent = new Intent(context, WorkUncommittedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("hwId", hwId);
		bundle.putString("cid", cid);
		bundle.putString("hwType", hwType);
		bundle.putString("hwContent", hwContent);
		bundle.putInt(IS_GUIDANCE, -1);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Same extras and flag as launchForWorkNotify, so both open homework mode.
	 */
	public static void launch(Context context, String hwId, String cid,
			String hwType, String hwContent) {

		Intent intent = new Intent(context, WorkUncommittedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("hwId", hwId);
		bundle.putString("cid", cid);
		bundle.putString("hwType", hwType);
		bundle.putString("hwContent", hwContent);
		bundle.putInt(IS_GUIDANCE, -1);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens guidance mode; the student list travels as a Serializable extra, so the list object
	 * passed in must be serializable.
	 */
	public static void launchForGuidanceNotify(Context context,
			String guideId, String cid, String guiType,
			String guideTitle, String course,
			List<NewWorkGuidanceStudentBean> unJoinList) {

		Intent intent = new Intent(context, WorkUncommittedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("hwId", guideId);
		bundle.putString("cid", cid);
		bundle.putString("hwType", guiType);
		bundle.putString("hwContent", guideTitle);
		bundle.putString("courseName", course);
		bundle.putInt(IS_GUIDANCE, TIPS_TYPE_FOR_GUIDANCE);
		bundle.putSerializable(GUIDANCE_UNCOMMITED_LIST,
				(Serializable) unJoinList);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
