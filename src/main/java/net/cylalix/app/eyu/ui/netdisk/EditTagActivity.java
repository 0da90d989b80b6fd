/*
 * Lets the user edit the tag names of the ResourcesBean passed in the launching Intent and saves
 * them to the server. Tags already on the resource are put in the selected row (mAddTagLayout) at
 * start. The user's own tags are then fetched asynchronously and shown as toggle chips in
 * mTagLayout, and chips whose names are already on the resource start activated. Chip taps, the
 * typed-in box and backspace all go through doAddText and doDelText, which add and remove an
 * mAddTags entry and its view together, and through doActiviedText, which copies selection onto
 * the chip row. Submit sends the selected names plus any pending typed text; on success it writes
 * them back into the resource, posts it on EventBus and closes.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.netdisk.bean.FlowLayout;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.netdisk.bean.TagBean;
import net.cylalix.app.eyu.ui.netdisk.bean.TagItem;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTagActivity extends BaseActivity implements OnClickListener {

	public static final String KEY_RESOURCE = "resourceKey";

	FlowLayout mTagLayout; // 我的标签
	EditText mEditText;
	FlowLayout mAddTagLayout; // 中间自定义
	/**
	 * Selected tags. doAddText appends an item and its view together, and doDelText removes both
	 * at the same index, so entry i matches child i of mAddTagLayout.
	 */
	private ArrayList<TagItem> mAddTags = new ArrayList<TagItem>();
	/**
	 * One entry per chip built by initLayout, in the same order, so item.idx is the chip's child
	 * index in mTagLayout; doActiviedText reads it.
	 */
	private ArrayList<TagItem> mTagsList = new ArrayList<TagItem>();
	/**
	 * Upper bound on selected tags, checked in doAddText: reaching it shows a toast and hides the
	 * edit box.
	 */
	private int MAX_TAG_CNT = 100;

	/**
	 * Names sent by the last submit. On success renameResTag copies this list, not the request's
	 * array, into resourceInfo.tagNameList.
	 */
	ArrayList<String> mnewtals = new ArrayList<String>();
	ResourcesBean resourceInfo;
	Button btnCancel;
	Button btnSubmit;
	/**
	 * The user's own tags from the server, filled by getTag before initLayout reads it.
	 */
	public ArrayList<TagBean> tagList = new ArrayList<TagBean>();

	private JyUser mJyUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_tag_activity);

		// The user supplies the person id and name for both server requests, so it is read before
		// any request starts.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");


		resourceInfo = (ResourcesBean) getIntent().getSerializableExtra(
				KEY_RESOURCE);
		// Without a resource there is nothing to edit, so the activity closes before any view is
		// set up.
		if (resourceInfo == null) {
			finish();
			return;
		}

		// Views must exist first: doAddText, called from initNewTagList, inflates into
		// mAddTagLayout and may hide mEditText.
		initViews();
		initNewTagList();
		// Asynchronous. The chip row is built only when the response succeeds, after the existing
		// tags are already in the selected row.
		getTag();
		// The root view falls into the default branch of onClick, so a tap on empty space clears
		// focus from the edit box.
		findViewById(R.id.id_edit_tag_activity).setOnClickListener(this);

		UmengEvent.addNetdiskEvent(this, "action_person_resource_edit_tag");
	}
	/**
	 * 初始化新添加标签
	 */
	private void initNewTagList() {

		// Each existing name goes through doAddText with its list position as idx. A repeated name
		// reuses the first entry, and past MAX_TAG_CNT a toast is shown instead.
		if(resourceInfo.tagNameList != null){
			for(int i = 0; i < resourceInfo.tagNameList.size(); i++){
				doAddText(resourceInfo.tagNameList.get(i), false, i);
			}
		}
	}

	// 在自定义列表中是否有这个标签 -1 为没有
	protected int idxTextTag(String tagText) {
		int mTagCnt = mAddTags.size();
		int i = -1;

		// Linear search by exact, case-sensitive text. When nothing matches, the loop leaves i
		// equal to mTagCnt, which becomes -1 below.
		for (i = 0; i < mTagCnt; i++) {
			TagItem item = mAddTags.get(i);
			if (tagText.equals(item.tagText)) {
				break;
			}
		}

		if (i < mTagCnt) {
			return i;
		}

		return -1;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initLayout() {
		// The header is shown only when at least one tag came back; otherwise it is left
		// unchanged.
		if (tagList.size() > 0) {
			tv_mytal.setVisibility(View.VISIBLE);
		}

		final int tagSize = tagList.size();
		for (int i = 0; i < tagSize; i++) {
			final int pos = i;
			final TextView text = (TextView) LayoutInflater.from(this).inflate(
					R.layout.netdisk_tag_text, mTagLayout, false);
			text.setText(tagList.get(i).tagName);
			text.setOnClickListener(new OnClickListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onClick(View v) {
					// The toggle happens first. Any " X" delete marks on selected chips are then
					// cleared, an activated chip is added to the selection and a deactivated one
					// is removed.
					text.setActivated(!text.isActivated());
					doResetAddTagsStatus();
					if (text.isActivated()) {
						boolean bResult = doAddText(tagList.get(pos).tagName,
								false, pos);
						// When doAddText refuses because MAX_TAG_CNT is reached, the chip is
						// switched back off so it does not appear selected.
						if (bResult) {
							text.setActivated(true);
						} else {
							text.setActivated(false);
						}
					} else {
						doDelText(tagList.get(pos).tagName);
					}
				}
			});
			mTagLayout.addView(text);

			TagItem item = new TagItem();
			item.tagText = tagList.get(i).tagName;
			item.tagCustomEdit = false;
			item.idx = pos;
			mTagsList.add(item);
			// Chips whose name is already on the resource start activated, matching the row filled
			// by initNewTagList.
			if(resourceInfo.tagNameList != null && resourceInfo.tagNameList.contains(tagList.get(i).tagName)){
				text.setActivated(true);
			}
		}
	}
	// 删除自定义标签
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void doDelText(String tagText) {
		// Removes the first selected tag with this text from mAddTags and from mAddTagLayout at
		// the same index. If nothing matches, only the edit box visibility changes.
		int mTagCnt = mAddTags.size();

		// Removing a tag frees a slot, so the edit box hidden at MAX_TAG_CNT is shown again.
		mEditText.setVisibility(View.VISIBLE);
		int i = 0;
		for (i = 0; i < mTagCnt; i++) {
			TagItem item = mAddTags.get(i);
			if (tagText.equals(item.tagText)) {
				mAddTagLayout.removeViewAt(i);
				mAddTags.remove(i);

				// Tags not marked custom also switch off the chip with the same name in the
				// my-tags row.
				if (!item.tagCustomEdit) {
					doActiviedText(tagText, false);
				}
				break;
			}
		}
	}
	// 按下时若不在EditText上则隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press decides whether to hide the keyboard. The event is still passed on, so the
		// tapped view receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Example: an edit box at (40, 200) sized 300x60 keeps the keyboard only for 40 < x < 340
		// and 200 < y < 260. A tap exactly on an edge counts as outside, because every test is
		// strict.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选中其他的焦点
		return false;
	}

	/**
	 * Inserts a chip at the front of mAddTagLayout without adding a TagItem to mAddTags. The first
	 * tap activates it; the next tap removes it and hides the edit box.
	 */
	protected void doAddTagLayout(String tagText) {
		final TextView text = (TextView) LayoutInflater.from(this).inflate(
				R.layout.netdisk_addtag_text, mAddTagLayout, false);
		text.setText(tagText);
		text.setOnClickListener(new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				if (text.isActivated()) {
					mAddTagLayout.removeView(text);
					mEditText.setVisibility(View.GONE);
				} else {
					text.setActivated(true);
				}
			}
		});
		mAddTagLayout.addView(text, 0);
	}
	// 添加自定义标签
	private boolean doAddText(String tagText, boolean bCustom, int idx) {
		// Returns false only when a new tag would exceed MAX_TAG_CNT. An already selected tag with
		// the same text is reused and counts as success.
		boolean bRes = true;
		int tempIdx = idxTextTag(tagText);
		// An already selected tag gets no second chip. It is only marked non-custom, and its idx
		// is reset to its list position.
		if (tempIdx >= 0) {
			TagItem item = mAddTags.get(tempIdx);
			item.tagCustomEdit = false;
			item.idx = tempIdx;
		} else {
			// The bare name is kept because the chip's label later gains a " X" suffix, while
			// doDelText matches on the name without it.
			final String textHistory = tagText;
			int mTagCnt = mAddTags.size();

			if (mTagCnt == MAX_TAG_CNT) {
				bRes = false;
				ToastUtil.showLongToast(EditTagActivity.this, "最多选择"
						+ MAX_TAG_CNT + "个标签");
			} else {
				TagItem item = new TagItem();
				item.tagText = tagText;
				item.tagCustomEdit = bCustom;
				item.idx = idx;
				mAddTags.add(item);

				final TextView view = (TextView) LayoutInflater.from(this)
						.inflate(R.layout.netdisk_addtag_text, mAddTagLayout,
								false);
				item.mView = view;
				view.setText(tagText);
				view.setOnClickListener(new OnClickListener() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					public void onClick(View v) {
						// The first tap clears marks on the other chips and marks this one for
						// deletion; a second tap on the marked chip removes it.
						if (view.isActivated()) {
							doDelText(textHistory);
						} else {
							doResetAddTagsStatus();
							view.setText(view.getText() + " X");
							view.setActivated(true);
						}
					}
				});
				// Inserting at the old size keeps the view index equal to the new item's index in
				// mAddTags.
				mAddTagLayout.addView(view, mTagCnt);
				mTagCnt++;
				// Once the count reaches MAX_TAG_CNT, the edit box is hidden so no further tag can
				// be typed.
				if (mTagCnt == MAX_TAG_CNT) {
					mEditText.setVisibility(View.GONE);
				}
			}
		}
		return bRes;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void doResetAddTagsStatus() {
		// Restores each selected chip's label from tagText, which drops the " X" suffix, and
		// deactivates it. It relies on mView, which doAddText sets on every item it creates.
		int cnt = mAddTags.size();
		for (int i = 0; i < cnt; i++) {
			TagItem item = mAddTags.get(i);
			item.mView.setActivated(false);
			item.mView.setText(item.tagText);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_submit:
			// Text still in the box is sent too, trimmed, unless it is blank or already selected.
			// For example, selected [a, b] with " c " in the box sends [a, b, c].
			String ntag = mEditText.getText().toString().trim();

			// Rebuilt on every submit so that a retry after a failed request does not duplicate
			// names.
			mnewtals.clear();
			for (int i = 0; i < mAddTags.size(); i++) {
				mnewtals.add(mAddTags.get(i).tagText);

			}
			if (!ntag.equals("") && !mnewtals.contains(ntag)) {
				mnewtals.add(ntag);

			}

			renameResTag(mnewtals);

			break;
		default:
			mEditText.clearFocus();
			break;
		}

	}

	private void getTag() {

		// Asks for the user's tags with a GET to the tag URL followed by the person id.
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");

			}

			@Override
			public void OnError(String e) {
				// UI calls are skipped when the activity is already closing.
				if (!EditTagActivity.this.isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(EditTagActivity.this, e);
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!EditTagActivity.this.isFinishing()) {
					dismissdialog();
				}

				if (result != null) {
					JSONObject jsonobject;
					try {
						jsonobject = new JSONObject(result);

						// Only the result code "000000" counts as success; any other code shows
						// resultDesc.
						if (jsonobject.optString("result").equals("000000")) {

							JSONObject obj = jsonobject.optJSONObject("data");

							JSONArray array = obj.optJSONArray("list");
							// count must be present: a missing key throws JSONException and ends
							// in the failure toast.
							int count = obj.getInt("count");
							if (array != null) {
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.optJSONObject(i);
									TagBean info = TagBean
											.parseDataFromBoutiqueJson(object);
									// Entries that the parser returns as null are skipped.
									if (info != null) {
										tagList.add(info);
									}
								}
							}

							// Called only on success, so on failure the chip row and mTagsList
							// stay empty.
							initLayout();
						} else {
							ToastUtil.showLongToast(EditTagActivity.this,
									jsonobject.optString("resultDesc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(EditTagActivity.this,
								"获取标签失败，请检查您的网络状况");
						e.printStackTrace();
					}

				} else {
					ToastUtil.showLongToast(EditTagActivity.this, "获取标签失败");
				}

			}

		});
		manager.startLoadGet(HttpActions.NETDISK_TAG_GET + mJyUser.getPersonid(), null);
	}

	private void renameResTag(List<String> tagStr) {
		// Sends the edited list as JSON. On success the same names replace
		// resourceInfo.tagNameList, so any holder of that object sees the change.
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");

			}

			@Override
			public void OnError(String e) {
				if (!EditTagActivity.this.isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(EditTagActivity.this, e);
				}
			}

			@Override
			public void OnEnd(String result) {

				if (!EditTagActivity.this.isFinishing()) {
					dismissdialog();
				}

				if (result != null) {
					JSONObject jsonobject;
					try {
						jsonobject = new JSONObject(result);

						if (jsonobject.optString("result").equals("000000")) {

							ToastUtil.showLongToast(EditTagActivity.this,
									"修改成功");

							// The resource may arrive without a list, so one is created before
							// mnewtals is copied into it.
							if (resourceInfo.tagNameList == null) {
								resourceInfo.tagNameList = new ArrayList<String>();
							}
							resourceInfo.tagNameList.clear();
							resourceInfo.tagNameList.addAll(mnewtals);

							// Posts the updated resource on EventBus for its subscribers, then
							// closes.
							notifyNetdiskResUploadSuccess();
							finish();

						} else {
							// The failure text is read from "desc" here, whereas getTag reads
							// "resultDesc".
							ToastUtil.showLongToast(EditTagActivity.this,
									jsonobject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(EditTagActivity.this,
								"修改失败，请检查您的网络状况");
						e.printStackTrace();
					}

				} else {
					ToastUtil.showLongToast(EditTagActivity.this, "修改失败");
				}

			}

		});

		JSONObject params = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < tagStr.size(); i++) {
				// Empty names are left out of the request array.
				if(!tagStr.get(i).toString().equals("")){
					array.put(tagStr.get(i).toString());
				}

			}

			params.put("resId", resourceInfo.resId);
			params.put("contentId",resourceInfo.contentId);
			params.put("tagNameList", array);
			params.put("userId", mJyUser.getPersonid());
			params.put("userName", mJyUser.getName());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even if filling params threw, carrying whichever keys were put before the
		// exception.
		manager.startWorkJSONObjectLoad(HttpActions.NETDISK_TAG_EDIT,
				params);
	}

	private void notifyNetdiskResUploadSuccess() {
		EventBus.getDefault().post(resourceInfo);
	}

	private TextView tv_mytal;

	private void initViews() {
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		tv_mytal = (TextView) findViewById(R.id.netdisk_mytag);

		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		mTagLayout = (FlowLayout) findViewById(R.id.flowlayout_mytag);
		mAddTagLayout = (FlowLayout) findViewById(R.id.flowlayout_edit);
		mEditText = (EditText) findViewById(R.id.tagedit_edittext);

		// Focus and the keyboard are requested at start so the user can type a tag at once.
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, 0);

		mEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Done adds the trimmed text as a tag unless it is already selected and
						// switches on any chip with that name. The box is emptied either way, and
						// returning true stops further handling of Done.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							Editable editable = mEditText.getEditableText();
							String text = editable.toString().trim();

							if (text.length() > 0) {
								if (idxTextTag(text) < 0) {
									doAddText(text, false, mAddTags.size());
									doActiviedText(text, true);
								}

								mEditText.setText("");
							}

							return true;
						}
						return false;
					}
				});

		// 先处理键盘退格的消息,判断EditText中是的内容是否为空，为空调用监听操作
		mEditText.setOnKeyListener(new OnKeyListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String curString = mEditText.getText().toString();
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					switch (event.getAction()) {
					case KeyEvent.ACTION_UP:
						// Example: backspace on "a" makes beforeTextChanged set etcount to 1, so
						// the key-up that finds the box empty removes no tag. etcount then drops
						// to 0, so the next backspace on the empty box removes the last selected
						// tag and switches off its chip.
						if (curString.equals("") && etcount == 0) {
							int tagsCN = mAddTags.size();
							if (tagsCN > 0) {
								TagItem item = mAddTags
										.get(tagsCN - 1);
								mAddTagLayout.removeView(item.mView);
								mAddTags.remove(tagsCN - 1);

								doActiviedText(item.tagText, false);
							}
						}

						if (etcount == 1) {
							etcount--;
						}
						break;
					}
				}
				// Returning false lets the EditText handle the key itself as well.
				return false;
			}
		});

		// Caps the box by weighted length; see filter below.
		mEditText.setFilters(new InputFilter[] { filter });

		mEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Records how many chars the coming edit replaces, which the backspace handler
				// reads.
				etcount = count;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Char count replaced by the latest edit, set in beforeTextChanged.
	 */
	private int etcount = 0;
	/**
	 * The limit is in weighted units: an ASCII char counts 1 and any other char counts 2, so 36
	 * ASCII chars or 18 others fit.
	 */
	final int maxLen = 36;
	InputFilter filter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			/*
			 * 先统计dest的长度，ASCII字符计1，其余字符计2，最大长度为maxLen
			 */
			int i;
			// len is a field of the filter but is reset here on each call. All of dest is counted,
			// including any range that is being replaced.
			for (i = 0, len = 0; len <= maxLen && i < dest.length(); i++) {
				// 计算字符串总长度
				char c = dest.charAt(i);
				if (c < 128) {

					len++;
				} else {

					len += 2;
				}
			}

			// 这里取i值 必须小于dest.length()
			if (len > maxLen) {
				return dest.subSequence(0, i - 1);
			}

			// 在dest长度的基础上继续累计source的长度，超出时截断source
			for (i = 0; len <= maxLen && i < source.length(); i++) {
				char c = source.charAt(i);
				if (c < 128) {

					len++;
				} else {

					len += 2;
				}
			}
			// Example: dest weighs 34 and source is "abc". a gives 35, b gives 36, c gives 37; the
			// loop stops at i = 3, the step back makes i = 2, and only "ab" is inserted. One
			// non-ASCII char on a dest weighing 35 gives 37 and i = 0, so nothing is inserted.
			if (len > maxLen) {

				i--;
			}
			return source.subSequence(0, i);

		}

		// 累计长度
		int len;
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void doActiviedText(String text, boolean isActiviater) {
		// Finds the first my-tags entry with this text and sets its chip's activated state through
		// item.idx. Nothing happens if the name is not a server tag, or if getTag has not yet
		// filled mTagsList.
		int mTagCnt = mTagsList.size();
		int i = -1;

		for (i = 0; i < mTagCnt; i++) {
			TagItem item = mTagsList.get(i);
			if (text.equals(item.tagText)) {
				mTagLayout.getChildAt(item.idx).setActivated(isActiviater);
				break;
			}
		}
	}
}
