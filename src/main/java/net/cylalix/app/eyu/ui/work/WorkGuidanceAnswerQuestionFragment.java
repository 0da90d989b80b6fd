/*
 * Shows one exam question in a WebView page bundled with the app, sends it the question and any
 * saved answer, and writes the answers the page reports back into the host activity's shared
 * answer map. newInstance puts the question, its zero-based position and the total count into the
 * arguments, and onCreate reads them back. onCreateView loads the page, and when it finishes
 * loading, setWebData builds a JSON object, Base64-encodes it and passes it to the page's init
 * function. The object registered as "jslistener" receives option clicks and gap edits. It stores
 * them in mAnswerMap under the question index as a string: a List of option positions for choice
 * questions, or a String array for type 3 fill-in-the-gap questions.
 */
package net.cylalix.app.eyu.ui.work;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.work.bean.ExamOptionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.utils.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceAnswerQuestionFragment extends Fragment {
	private WorkGuidanceAnswerQuestionActivity mActivity;
	private LayoutInflater mInflater;
	private WebView mWebView;
	private int mIndex;
	private int mTotalCount;
	/**
	 * Read from the arguments; its own content, type and id go to the page, while the option list
	 * comes from a formatted copy.
	 */
	private ExamQuestionBean mQuestionBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a WorkGuidanceAnswerQuestionActivity, because its answer map, pager and
		// last-page flag are used directly throughout.
		mActivity = (WorkGuidanceAnswerQuestionActivity) getActivity();
		// Arguments are read here, before the view exists, so mIndex and mTotalCount are set by
		// the time setWebData runs.
		initData();
		initParams();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exam_answer_question_fragment,
				null);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The activity flag limits the toast to one showing, and a single-question exam never
		// shows it.
		if (isVisibleToUser && isLastQuestion(mIndex)) {
			if (!mActivity.getFromPageFromLast() && mTotalCount != 1) {
				Toast.makeText(mActivity, "已是最后一题", Toast.LENGTH_SHORT).show();
				mActivity.setFromPageFromLast(true);
			}
		}
	}

	public static Fragment newInstance(ExamQuestionBean questionBean,
			int index, int totalCount) {
		WorkGuidanceAnswerQuestionFragment fragment = new WorkGuidanceAnswerQuestionFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("QuestionBean", questionBean);
		bundle.putInt("Index", index);
		bundle.putInt("TotalCount", totalCount);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mQuestionBean = (ExamQuestionBean) bundle
					.getSerializable("QuestionBean");
			mIndex = bundle.getInt("Index");
			mTotalCount = bundle.getInt("TotalCount");
		}
	}

	private void initParams() {
		mInflater = LayoutInflater.from(getActivity());
	}

	private void initViews(View view) {
		mWebView = (WebView) view.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The JSON is pushed only after loading finishes, so the page's init function is
				// defined when it is called.
				setWebData();
			}
		});
		mWebView.loadUrl("file:///android_asset/exam/4.0_answerQuestion.html");
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "jslistener");
	}

	private void setWebData() {
		try {
			JsonArray questionArry = new JsonArray();
			JsonObject questionObj = new JsonObject();
			JsonArray optionArry = new JsonArray();

			ExamQuestionBean formatBean = ExamUtil
					.formatExamQuestionBean(mQuestionBean);
			int type = mQuestionBean.getType();
			if (type == 3) {
				// 普通填空题
				String convertStr = ExamUtil.convertFillGapToHtml(
						mQuestionBean.getContent(), false);
				questionObj.addProperty("content", convertStr);

				// Filled by fillGapBlur; entry i holds the text of gap i, or null if that gap was
				// never left.
				String[] answerArray = (String[]) mActivity.mAnswerMap.get(String
						.valueOf(mIndex));
				// One option object is sent per input tag in the converted HTML, with its position
				// as orderABC; two tags give "0" and "1", each with the saved text or "".
				int inputTagNum = getInputTagNum(convertStr);
				for (int i = 0; i < inputTagNum; i++) {
					JsonObject optionObj = new JsonObject();
					optionObj.addProperty("orderABC", String.valueOf(i));
					// 当不为空，且该填空位置有答案时，获取已保存的数据
					if (answerArray != null && answerArray[i] != null) {
						optionObj.addProperty("content", answerArray[i]);
					} else {
						optionObj.addProperty("content", "");
					}
					optionArry.add(optionObj);
				}
			} else {
				// Filled by clickOption with the zero-based positions of the chosen options.
				List<Integer> optionList = (List) mActivity.mAnswerMap.get(String
						.valueOf(mIndex));
				// Options are labelled by position, so option 0 is "A", option 1 is "B", and so
				// on.
				String[] abc = { "A", "B", "C", "D", "E", "F", "G", "H" };
				for (int i = 0; i < formatBean.getOptionList().size(); i++) {
					ExamOptionBean option = formatBean.getOptionList().get(i);
					JsonObject optionObj = new JsonObject();
					optionObj.addProperty("orderABC", abc[i]);
					optionObj.addProperty("content", option.getContent());
					optionObj.addProperty("selected", "0");

					// 非填空题时
					if (type != 3) {
						// 当不为空，且有答案时，获取已保存的数据
						if (optionList != null && optionList.size() > 0) {
							for (int j = 0; j < optionList.size(); j++) {
								// The Integer is unboxed, so this compares values; with saved [0,
								// 2], options A and C get selected "1".
								if (optionList.get(j) == i) {
									optionObj.addProperty("selected", "1");
									break;
								}
							}
						}
					}
					optionArry.add(optionObj);
				}
				questionObj.addProperty("content", mQuestionBean.getContent());
			}

			questionObj.addProperty("type", type + "");
			questionObj.addProperty("questionIndex", mIndex + "");
			questionObj.addProperty("hasSubmit", "0");
			questionObj.addProperty("id", mQuestionBean.getId());
			questionObj.add("optionList", optionArry);
			questionArry.add(questionObj);
			Log.i("peng", "-----> questionObj = " + questionObj.toString());
			// Base64 text contains no quote characters, so the JSON can sit inside the
			// single-quoted JavaScript literal below.
			String encodeJson = Base64.encodeToString(questionObj.toString()
					.getBytes("UTF-8"), 2);
			mWebView.loadUrl("javascript:init('" + encodeJson + "');");
		} catch (Exception e) {
			Log.e("peng", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 获取input结点的个数
	 */
	public int getInputTagNum(String str) {
		String inputStr = "<input";
		int count = 0, fromindex = 0;
		while ((fromindex = str.indexOf(inputStr, fromindex)) != -1) {
			fromindex = fromindex + inputStr.length();
			count++;
		}
		return count;
	}

	private boolean isLastQuestion(int index) {
		// Positions are zero-based, so with 5 questions the last one is index 4.
		return index == mTotalCount - 1;
	}

	/**
	 * Moves the pager forward one page unless this is already the last question.
	 */
	private void setViewPagerItem(int index) {
		if (!isLastQuestion(index)) {
			mActivity.setViewPagerCurItem(index + 1);
		}
	}

	private boolean isAnswerFinished() {
		return false;
	}

	/**
	 * webview页面交互
	 * 
	 */
	private class JavaScriptInterface {

		public JavaScriptInterface() {
		}

		@JavascriptInterface
		public void clickOption(String result) {
			Log.i("peng", "clickOption---> result = " + result);

			try {
				JSONObject json = new JSONObject(result);
				String type = json.optString("questionType");
				String questionIndex = json.optString("questionIndex");
				String optionIndex = json.optString("optionIndex");

				// For type "1", a click toggles the option. With saved [0, 2], clicking 2 leaves
				// [0], and clicking 0 then empties the list, so the entry is removed.
				if (type.equals("1")) {
					List<Integer> optionList = (List) mActivity.mAnswerMap
							.get(questionIndex);
					if (optionList == null) {
						optionList = new ArrayList<Integer>();
					}
					if (optionList.contains(Integer.valueOf(optionIndex))) {
						// Passing an Integer selects List.remove(Object), so the value is removed
						// rather than the element at that position.
						optionList.remove(Integer.valueOf(optionIndex));

						if (optionList.isEmpty()) {
							mActivity.removeAnswerData(questionIndex);
						} else {
							mActivity
									.addAnswerData(questionIndex, optionList);
						}
					} else {
						optionList.add(Integer.valueOf(optionIndex));
						mActivity.addAnswerData(questionIndex, optionList);
					}
				} else {
					// 选项列表中删除原先保存的答案
					mActivity.removeAnswerData(questionIndex);
					// Any other type keeps only the latest choice, replacing whatever was saved
					// before.
					List<Integer> optionList = new ArrayList<Integer>();
					optionList.add(Integer.valueOf(optionIndex));
					mActivity.addAnswerData(questionIndex, optionList);
					// Paging touches the view, so it is posted to the UI thread from the bridge
					// thread.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setViewPagerItem(mIndex);
						}
					});
				}
				Log.e("peng",
						"clickOption--------> mActivity.mAnswerMap = "
								+ mActivity.mAnswerMap);
			} catch (JSONException e) {
				Log.e("peng", e.getMessage());
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void fillGapFocus(String result) {
			Log.i("peng", "fillGapFocus---> result = " + result);
			
		}

		@JavascriptInterface
		public void fillGapBlur(String result) {
			Log.i("peng", "fillGapBlur------> result = " + result);
			try {
				JSONObject json = new JSONObject(result);

				String questionIndex = json.optString("questionIndex");
				int optionIndex = Integer.valueOf(json
						.optString("optionIndex"));
				String answerText = json.optString("answerText");
				int fillCount = Integer.valueOf(json.optString("fillCount"));

				String[] answerArray = (String[]) mActivity.mAnswerMap
						.get(questionIndex);
				// The first edit sizes the array from the gap count the page reports; later edits
				// write into the stored array.
				if (answerArray == null) {
					answerArray = new String[fillCount];
					answerArray[optionIndex] = answerText;
				} else {
					answerArray[optionIndex] = answerText;
				}

				// A question counts as finished only when every gap holds non-empty text; any null
				// or "" entry clears the flag.
				boolean finished = true;
				for (int i = 0; i < answerArray.length; i++) {
					if (TextUtils.isEmpty(answerArray[i])) {
						finished = false;
						break;
					}
				}
				mActivity.mAnswerMap.put(questionIndex, answerArray);
				if (finished) {
					// mAnswerList gets the question index when all gaps are filled and loses it
					// when any gap is empty.
					mActivity.mAnswerList.add(questionIndex);
				} else {
					mActivity.mAnswerList.remove(questionIndex);
				}
			} catch (JSONException e) {
				Log.e("peng", e.getMessage());
				e.printStackTrace();
			}
		}

		/**
		 * 进入填空输入
		 * 
		 * @param result
		 */
		@JavascriptInterface
		public void fillGapOn(String result) {
			Log.i("peng", "fillGapOn------> result = " + result);
		}

		/**
		 * Only logs the result; lastIndex is not read.
		 */
		@JavascriptInterface
		public void onSubmit(String result, int lastIndex) {
			Log.i("peng", "onSubmit------>result = " + result);
		}

	}
}
