/*
 * Runs a redo session for error-notebook questions, showing one question per page in a swipeable
 * pager and loading more from the server ten at a time. The intent supplies the subject code, the
 * first batch and the total page count. A position saved in preferences under the person id plus
 * the subject code lets the screen offer to resume, either by dropping loaded questions or by
 * fetching the page that holds that position. Reaching the last loaded question fetches and
 * appends the next page. The back key and back button both show a report that saves the resume
 * position before finishing.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ErrorNoteResultBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.SingleSubjectItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.ErrorNoteManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.SpringBackViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorNoteDoneAgainQuestionActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBackBtn;
	private TextView mTitleTv;
	private TextView mIndexTv0, mIndexTv1, mIndexTv2;
	private SpringBackViewPager mViewPager;
	private QuestionAdapter mAdapter;

	/**
	 * Read by the report dialog and by getLastCommitIndex; nothing in this class adds to it.
	 */
	public ArrayList<ErrorNoteResultBean> mResultsList = new ArrayList<ErrorNoteResultBean>();
	public HashMap<Integer, Object> mAnswerMap = new HashMap<Integer, Object>();

	private String mSubject_code;
	private int mSubject_count;
	private List<SingleSubjectItem> mQuestionList;
	public JyUser mUser;
	private Map<String, String> mParamMap = new HashMap<String, String>();
	private int mTotalPage; // 后台返回的总页数，用来判断是否能加载更多
	/**
	 * Holds one flag per entry of mQuestionList; initSubmitListData and addSubmitListData keep the
	 * two lists the same length.
	 */
	public List<Boolean> mSubmitTagList = new ArrayList<Boolean>();// 规则:没有提交记录为false，已经提交记录为true

	/**
	 * Also added to the pager position to give the absolute question number shown in the header.
	 */
	private int mLastPagerIndex;// 最后一次退出时，提交的题目数量
	private int mPagerIndex;// 当前显示的题目位置
	private int mTempScrollPage;// 计算的总页数，仅用于滑动到最后一题时，判断
	public int mCurrentPage = 1;// 接口传入的页数
	public int mRedundantData = 0;// 多余的数据，在下次获取的时候，需要指定删除的数量

	private boolean isInit;// 判定是否执行过清除操作，true：已经清除，false：没有执行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_note_done_agian_question_activity);
		// initData must run first because the title, pager and tip all read mQuestionList or
		// mUser; initShowTip runs last because it may replace the pager's adapter.
		initData();
		initTitleView();
		initViewPager();
		initShowTip();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		// mUser, read at the end of this method, supplies the person id used in the preference key
		// and in the request URL.
		Intent intent = getIntent();
		if (intent != null) {
			mSubject_code = intent.getStringExtra("subject_code");
			mSubject_count = intent.getIntExtra("subject_count", 0);
			Log.d("T9", " mSubject_count = " + mSubject_count);
			mQuestionList = intent.getParcelableArrayListExtra("error_list");
			mTotalPage = intent.getIntExtra("subject_total", 0);
			initSubmitListData();
		}
		mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	/**
	 * Resets every flag to false, one per currently loaded question.
	 */
	private void initSubmitListData() {
		mSubmitTagList.clear();
		for (int i = 0; i < mQuestionList.size(); i++) {
			mSubmitTagList.add(false);
		}
	}

	/**
	 * Appends one false per newly fetched question so the flags stay aligned with appended list
	 * positions; null or empty input adds nothing.
	 */
	private void addSubmitListData(ArrayList<SingleSubjectItem> dataList) {
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				mSubmitTagList.add(false);
			}
		}
	}

	private void initTitleView() {
		mBackBtn = (ImageButton) findViewById(R.id.leftBtn);
		mBackBtn.setOnClickListener(this);

		mTitleTv = (TextView) findViewById(R.id.title);
		mTitleTv.setText("重做错题");

		mIndexTv0 = (TextView) findViewById(R.id.tv_index0);
		mIndexTv1 = (TextView) findViewById(R.id.tv_index1);
		mIndexTv2 = (TextView) findViewById(R.id.tv_index2);

		// mPagerIndex is still 0 here, so the header reads 1 until a resume point is known.
		setFirstTopIndex();
	}

	private void initViewPager() {
		mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// mLastPagerIndex is still 0 at this point because initShowTip has not run, so the first
		// adapter gets no offset.
		mAdapter = new QuestionAdapter(getSupportFragmentManager(), mQuestionList, mSubject_count, mLastPagerIndex);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mPagerIndex);
		mViewPager.setCurrentIndex(mPagerIndex);
		mViewPager.setPagerCount(mQuestionList.size());
	}

	private void initShowTip() {
		if (!TextUtils.isEmpty(mSubject_code)) {
			// The key joins the person id and the subject code, so saved progress is kept per user
			// and subject; with an empty subject code nothing is read or shown.
			mLastPagerIndex = EyuPreference.I().getInt(mUser.getPersonid() + mSubject_code, 0);
			// 初始化当前页面的页数等数据
			initCurrentPage();
			// A saved value of 0 means no earlier progress. A value equal to the loaded count
			// means the whole first page was done, so no resume prompt is shown and the next page
			// is loaded directly.
			if (mLastPagerIndex != 0) {
				if (mLastPagerIndex == mQuestionList.size()) {
					isInit = true;
					getSubjectDataWithPage();
				} else {
					isInit = false;
					showTipsDialog();
				}
			} else {
				isInit = true;
			}
		}
	}

	private void initCurrentPage() {
		// Pages hold 10 items: a saved position of 23 gives page 23/10+1 = 3 and 23%10 =
		// 3 surplus items to drop from that page. Below 10, the first page from the intent already
		// holds the resume point.
		if (mLastPagerIndex != 0 && mLastPagerIndex >= 10) {
			mCurrentPage = mLastPagerIndex / 10 + 1;
			mRedundantData = mLastPagerIndex % 10;
		} else {
			mCurrentPage = 1;
		}
		if (mQuestionList.size() == 10) {// 初始第一次获取到10条数据的时候，需要滑动到第二页才能再获取数据，和现阶段的总页数相等
			mTempScrollPage = 1;
		} else {
			// For example, 15 loaded items give 15/10+1 = 2; onPageSelected stops fetching once
			// this equals the server's total page count.
			mTempScrollPage = mQuestionList.size() / 10 + 1;// 总页数和所在的页码不相同
		}
	}

	private void showTipsDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		View contentView = View.inflate(this, R.layout.error_note_tips_dialog_view, null);
		TextView title = (TextView) contentView.findViewById(R.id.title);
		title.setText("上次做到第" + mLastPagerIndex + "题");
		Button leftBtn = (Button) contentView.findViewById(R.id.report_view);
		Button right = (Button) contentView.findViewById(R.id.report_exit);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "Start over" clears the saved position to 0 and keeps the first batch as loaded.
				dialogBuilder.dismiss();
				EyuPreference.I().putInt(mUser.getPersonid() + mSubject_code, 0);
				mLastPagerIndex = 0;
				mCurrentPage = 1;
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				// Page 1 means the saved position is below 10 and lies inside the batch already
				// loaded, so earlier items are dropped locally; otherwise the page holding that
				// position is fetched.
				if (mCurrentPage == 1) {
					Log.d("T9", " mLastPagerIndex = " + mLastPagerIndex + " mPagerIndex = " + mPagerIndex);
					filterData(mLastPagerIndex);
					// Flags are rebuilt after filtering so they match the shortened list.
					initSubmitListData();
					resetViewPagerParams();
					setTopIndex();
				} else {
					getSubjectDataWithPage();
				}
			}
		});
		dialogBuilder.setCustomView(contentView, this);
		dialogBuilder.withTitle(null).withMessage(null);
		dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
		// Not cancelable, so the dialog can only be closed through one of its two buttons.
		dialogBuilder.setCancelable(false);
	}

	// 过滤掉数据里提交过的题目
	private void filterData(int index) {
		if (index != 0) {
			ArrayList<SingleSubjectItem> filterList = new ArrayList<SingleSubjectItem>();
			for (int i = 0; i < mQuestionList.size(); i++) {
				if (i < index) {
					filterList.add(mQuestionList.get(i));
				} else {
					break;
				}
			}
			if (filterList != null && filterList.size() > 0) {
				mQuestionList.removeAll(filterList);
			}
			mAdapter = new QuestionAdapter(getSupportFragmentManager(), mQuestionList, mSubject_count, mLastPagerIndex);
			mViewPager.setAdapter(mAdapter);
		}
	}

	/**
	 * Leaves at once, saving nothing, when no result exists. Otherwise it counts results whose
	 * isRight is "1" and shows totals. The left button only dismisses the dialog; the right one
	 * saves the resume position and finishes.
	 */
	public void showTestReportDialog() {
		String left = "继续作答";

		/* 完成了所有题目 */
		if (mResultsList != null && mResultsList.size() == mQuestionList.size()) {
			left = "查看解析";
		}

		if (mResultsList.size() == 0) { // 一题也没做
			finish();
			return;
		}

		int rightCount = 0;
		for (ErrorNoteResultBean rb : mResultsList) {
			if (rb.getIsRight().equals("1")) {
				rightCount++;
			}
		}

		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		View contentView = View.inflate(this, R.layout.error_note_report_dialog_view, null);
		TextView text_ringht_number = (TextView) contentView.findViewById(R.id.text_ringht_number);
		TextView text_count = (TextView) contentView.findViewById(R.id.text_count);
		TextView done_count = (TextView) contentView.findViewById(R.id.done_count);
		TextView done_right = (TextView) contentView.findViewById(R.id.done_right);
		TextView done_error = (TextView) contentView.findViewById(R.id.done_error);
		Button leftBtn = (Button) contentView.findViewById(R.id.report_view);
		Button right = (Button) contentView.findViewById(R.id.report_exit);
		leftBtn.setText(left);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				int index = getLastCommitIndex();
				Log.d("T9", " getLastCommitIndex() = " + index);
				if (mResultsList != null) {
					// Saves the offset plus the last committed index plus one. For example, an
					// offset of 3 and a last index of 4 store 8. The value is reset to 0 when
					// every loaded question has a result or when the last result is the final
					// loaded question.
					if (mResultsList.size() != mQuestionList.size() && (index + 1) != mQuestionList.size()) {
						EyuPreference.I().putInt(mUser.getPersonid() + mSubject_code, mLastPagerIndex + index + 1);
					} else {
						EyuPreference.I().putInt(mUser.getPersonid() + mSubject_code, 0);
					}
					finish();
				}
			}
		});

		text_ringht_number.setText("" + rightCount);
		text_count.setText("/" + mResultsList.size() + "题");
		done_count.setText("" + mResultsList.size());
		done_right.setText("" + rightCount);
		done_error.setText("" + (mResultsList.size() - rightCount));
		dialogBuilder.setCustomView(contentView, this);
		dialogBuilder.withTitle(null).withMessage(null);
		dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
		dialogBuilder.setCancelable(false);
	}

	/**
	 * Parses the index string of the most recent result; Integer.parseInt throws
	 * NumberFormatException if that string is not a whole number.
	 */
	public int getLastCommitIndex() {
		int index = 0;
		// An empty result list yields 0.
		if (mResultsList != null && mResultsList.size() > 0) {
			ErrorNoteResultBean bean = mResultsList.get(mResultsList.size() - 1);
			index = Integer.parseInt(bean.getIndex());
		}
		return index;
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			// Updates the stored position and the header number before any fetch begins.
			setCurrItem(arg0);

			// Fetches only when the last loaded question is selected and the computed page count
			// differs from the server total.
			if (mTempScrollPage != mTotalPage && arg0 == mQuestionList.size() - 1) {
				// The intent's batch is page 1, so the first fetch must request page 2;
				// getSubjectData advances the page counter after each successful load.
				if (mCurrentPage == 1) {
					mCurrentPage++;
				}
				getSubjectData();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Holds the same list object as the activity, so items appended there show up once setList
	 * calls notifyDataSetChanged.
	 */
	class QuestionAdapter extends FragmentStatePagerAdapter {

		private List<SingleSubjectItem> questionList;
		private int count;
		private int lastPagerIndex;

		public QuestionAdapter(FragmentManager fm, List<SingleSubjectItem> questionList, int count, int index) {
			super(fm);
			this.questionList = questionList;
			this.count = count;
			this.lastPagerIndex = index;
		}

		@Override
		public Fragment getItem(int position) {

			// Each page gets its question, its position in the loaded list, the subject count and
			// the resume offset.
			return ErrorNoteDoneAgainQuestionFragment.newInstance(questionList.get(position), position, count,
					lastPagerIndex);
		}

		@Override
		public int getCount() {
			return questionList.size();
		}

		public void setList(List<SingleSubjectItem> pList) {
			questionList = pList;
			notifyDataSetChanged();
		}
	}

	/**
	 * Shows offset plus position plus one; an offset of 3 with the pager at 0 reads 4. The total
	 * comes from the "error_count" preference.
	 */
	private void setTopIndex() {
		mIndexTv0.setVisibility(View.VISIBLE);
		mIndexTv1.setText((mLastPagerIndex + mPagerIndex + 1) + "");
		mIndexTv2.setText("/" + EyuPreference.I().getInt("error_count", 0) + ")");
	}

	/**
	 * Same as setTopIndex but without the resume offset, for use before that offset is known.
	 */
	private void setFirstTopIndex() {
		mIndexTv0.setVisibility(View.VISIBLE);
		mIndexTv1.setText((mPagerIndex + 1) + "");
		mIndexTv2.setText("/" + EyuPreference.I().getInt("error_count", 0) + ")");
	}

	/**
	 * Called after the list is replaced or shortened, so the widget's current index and page count
	 * match the new list.
	 */
	private void resetViewPagerParams() {
		mViewPager.setCurrentIndex(0);
		mViewPager.setCurrentItem(0);
		mViewPager.setPagerCount(mQuestionList.size());
	}

	/**
	 * Keeps mPagerIndex, the widget's index and the header in step with the selected page.
	 */
	private void setCurrItem(int arg0) {
		mPagerIndex = arg0;
		mViewPager.setCurrentIndex(arg0);
		mViewPager.setCurrentItem(arg0);
		mIndexTv0.setVisibility(View.VISIBLE);
		mIndexTv1.setText((mLastPagerIndex + mPagerIndex + 1) + "");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftBtn:
			showTestReportDialog();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		// The back key is always consumed, so the screen closes only through the report dialog or
		// its empty-result shortcut.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			/* 拦截返回键进行提示 */
			showTestReportDialog();
			r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	/**
	 * Appends the next page to the loaded list. The page counter moves on only after a non-empty
	 * success, so a failed or empty reply lets a later swipe ask for the same page again.
	 */
	private void getSubjectData() {
		FinalHttp fh = new FinalHttp();
		String mSingleSubjectUrl = buildUrl(mCurrentPage);
		fh.get(mSingleSubjectUrl, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// Builds a JSONObject only to check that the body parses; otherwise
					// JSONException is thrown, caught and logged.
					new JSONObject(t);
					ArrayList<SingleSubjectItem> syList = ErrorNoteManager.parsonSingleSubjectList(t);
					if (mQuestionList != null && syList != null && syList.size() > 0) {
						mQuestionList.addAll(syList);
						addSubmitListData(syList);
						mCurrentPage++;
						mAdapter.setList(mQuestionList);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Replaces the loaded list with the fetched page, attaches a new adapter, resets the flags and
	 * pager, then drops mRedundantData leading items. For example, a saved position of 23 fetches
	 * page 3 and removes its first 3 items, so the list starts at question 24.
	 */
	private void getSubjectDataWithPage() {
		FinalHttp fh = new FinalHttp();
		String mSingleSubjectUrl = buildUrl(mCurrentPage);
		fh.get(mSingleSubjectUrl, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					new JSONObject(t);
					ArrayList<SingleSubjectItem> syList = ErrorNoteManager.parsonSingleSubjectList(t);
					if (mQuestionList != null && syList != null && syList.size() > 0) {
						mQuestionList.clear();
						mQuestionList.addAll(syList);
						mAdapter = new QuestionAdapter(getSupportFragmentManager(), mQuestionList, mSubject_count, mLastPagerIndex);
						mViewPager.setAdapter(mAdapter);
						initSubmitListData();
						resetViewPagerParams();
						filterData(mRedundantData);
						setTopIndex();
						mPagerIndex = mLastPagerIndex + 1;
						mCurrentPage++;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * A parent account queries its first child's person id; if the child list is empty the
	 * parent's own id is used.
	 */
	private String buildUrl(int currentPage) {
		String userType = mUser.getUsertype();
		String userid = mUser.getPersonid();
		if (userType.equals(UserType.PARENT.toString())) {
			/* 如果用户是家长 */
			List<JyUser> childList = JyUserPaserManager.parser(mUser.getChilds());
			if (childList != null && childList.size() != 0) {
				JyUser user = childList.get(0);
				userid = user.getPersonid();
			}
		}
		// The map is reused between calls, so it is cleared first; otherwise the old sign, page
		// and pageSize entries would enter the new signature.
		mParamMap.clear();
		mParamMap.put("appKey", ErrorNoteManager.APPKEY);
		mParamMap.put("chapter_code", "");
		mParamMap.put("edtime", WorkUtil.formatDate(System.currentTimeMillis(), WorkUtil.format1));
		mParamMap.put("group_code", "");
		mParamMap.put("isdie", "0");
		mParamMap.put("messageFormat", "json");
		mParamMap.put("method", "errornote.query");
		mParamMap.put("order_by", "1");
		mParamMap.put("paper_code", "");
		mParamMap.put("q_type_code", "");
		mParamMap.put("sourcecode", ErrorNoteManager.APPKEY);
		mParamMap.put("sttime", ErrorNoteSingleSubjectListActivity.START_TIME);
		mParamMap.put("subject_code", mSubject_code);
		mParamMap.put("usercode", userid);
		mParamMap.put("v", "1.0");
		StringBuilder paramStr = new StringBuilder(HttpActions.GET_ERROR_NOTE + "?");
		// The signature is SHA1 over the secret, then every key and value in sorted key order,
		// then the secret again.
		StringBuilder shaStr = new StringBuilder(ErrorNoteManager.APPSECRET);
		List<String> keyList = new ArrayList<String>();
		keyList.addAll(mParamMap.keySet());
		Collections.sort(keyList);
		for (String key : keyList) {
			shaStr.append(key).append(mParamMap.get(key));
		}
		shaStr.append(ErrorNoteManager.APPSECRET);
		String sig = ErrorNoteManager.SHA1(shaStr.toString());
		mParamMap.put("sign", sig);
		// page and pageSize are added after signing, so they are not part of the signature.
		mParamMap.put("page", String.valueOf(currentPage));
		mParamMap.put("pageSize", "10");
		keyList.clear();
		keyList.addAll(mParamMap.keySet());
		Collections.sort(keyList);
		// All keys, sign included, are sorted and joined as key=value pairs with &. Only the two
		// time values have their spaces encoded; every other value is appended as it is.
		for (int i = 0; i < keyList.size(); i++) {
			String key = keyList.get(i);
			String value = mParamMap.get(key);
			if (key.equals("edtime") || key.equals("sttime")) {
				value = value.replace(" ", "%20");
			}
			if (i != 0) {
				paramStr.append("&");
			}
			paramStr.append(key).append("=").append(value);
		}
		return paramStr.toString();
	}

}
