/*
 * Drives a screen where a teacher composes homework and publishes it to one or more classes. The
 * homework has text, a deadline, an answer type, public and must-answer flags, and up to nine
 * attachments. Attachments arrive as upload-result Bundles on the EventBus or as net-disk picks
 * through onActivityResult. Each accepted attachment is kept as a JSONObject in mResourceList for
 * the request and, when it has a fid, as a WorkBean in mExtraList for the grid; the fid links the
 * two. The form is stored as an AppSave draft under the person id plus "_homework" when the view
 * is destroyed, and restored when the view is created. Publishing runs send, then
 * showSelectClassDialog, then sendWorkMsg; its Handler message reaches publishHomework, which
 * treats the result "000000" as success.
 */
package net.cylalix.app.eyu.ui.work;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppSave;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.TeacheSubject;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.TeacheSubjectlistManager;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioRecordActivity;
import net.cylalix.app.eyu.ui.netdisk.WorkChooseResourcesNetDiskActivity;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.work.bean.WorkBean;
import net.cylalix.app.eyu.ui.work.bean.WorkClassBean;
import net.cylalix.app.eyu.ui.work.manager.CreateHomeworkManager;
import net.cylalix.app.eyu.util.Utils;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.GridViewForScrollView;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a WorkCreateHomeworkActivity that also implements
 * OnFragmentInteractionListener; onCreate casts to the first and onAttach enforces the second.
 */
public class WorkCreateHomeworkFragment extends Fragment implements
		OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult has cases for PICK_FROM_CAMERA
	 * and PICK_FROM_RES.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_GALLARY = 2;
	private static final int PICK_FROM_RES = 3;
	private static final int SELECT_MEMBERS = 0;
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Answer types picked in the radio group. The values 1 to 3 also match the extra_type ints
	 * read from upload Bundles, and WorkBean extra types 1 to 4 use the same numbers for picture,
	 * audio, video and office.
	 */
	private static final int HOMEWORK_TYPE_FOR_WORK = 0;
	private static final int HOMEWORK_TYPE_FOR_PIC = 1;
	private static final int HOMEWORK_TYPE_FOR_AUDIO = 2;
	private static final int HOMEWORK_TYPE_FOR_VIDEO = 3;
	private static final int HOMEWORK_TYPE_FOR_OFFICE = 4;

	/**
	 * Cap on attachments. The camera, voice and video buttons compare mExtraList.size() with it,
	 * and the pickers receive the remaining room, e.g. 9 − 4 = 5 when four are attached.
	 */
	public static final int MAX_ATTACHS = 9;

	/**
	 * Value the "teacher_homework_upload" key of an EventBus Bundle must hold for
	 * onEventMainThread(Bundle) to accept it as an upload result.
	 */
	public static String UPLOAD_SUCCESS = "success";

	private EditText mContentEditText;// 内容
	private TextView mDateTextView;// 完成日期

	private CheckBox isOpenCB;// 是否公开
	private CheckBox needAnswerCB;// 是否做作业

	private Button mSendButton;// 发布按钮
	/**
	 * Row holding the deadline picker; needAnswerCB's listener shows it while checked and removes
	 * it from layout otherwise.
	 */
	private LinearLayout ll_ending_date;

	/**
	 * Captured by send from the text views and read later by publishHomework, so they hold the
	 * values validated at send time.
	 */
	String mWorkContent;// 作业内容
	String mWorkFinishTime;// 截至时间
	private RadioGroup answerTypeRG; // 作业类型radiogroup
	private TextView typeTipTv;

	/**
	 * Kept in step with the radio group by its listener and by setWorkTypeView; stored in drafts
	 * and turned into a request code by changeType.
	 */
	private int workType = HOMEWORK_TYPE_FOR_WORK;// 作业类型

	// 对话框用的变量
	private Button mDialogPublishBtn;

	// 时间选择 Dialog
	private DatePicker datePicker;
	private TimePicker timePicker;

	/**
	 * The cached user read in initViews; supplies the person id for pickers, the teach-subject
	 * list for class selection, the cloud flag and the platform code for resource objects.
	 */
	private JyUser mJyUser;

	private View mParentView;

	private ExtraAdapter mExtraAdapter;
	/**
	 * Classes that will receive the homework. They are filled by ClassAdapter checkboxes, or set
	 * directly when the teacher has exactly one class, and are also saved in and restored from the
	 * draft.
	 */
	private List<WorkClassBean> mClassBeans = new ArrayList<WorkClassBean>();
	/**
	 * Resource descriptors sent with the homework. deleteExtra removes the first entry whose "fid"
	 * equals a deleted WorkBean's resource id.
	 */
	private List<JSONObject> mResourceList = new ArrayList<JSONObject>();

	/**
	 * Attachments shown in the grid. ExtraAdapter keeps this same reference, so when the list
	 * object is replaced, as in loadDraftData, updateExtraGridView must hand the new one over.
	 */
	private List<WorkBean> mExtraList = new ArrayList<WorkBean>();

	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;
	/**
	 * Set in onCreate by casting getActivity(); a host of any other type fails there with
	 * ClassCastException.
	 */
	private WorkCreateHomeworkActivity mActivity;

	/**
	 * When true, onDestroyView skips writing a draft; set after a successful publish and when the
	 * user declines saving.
	 */
	private boolean isPublished = false;
	private TextView tv_tip;
	/**
	 * Side length in pixels of each square attachment cell, computed in onCreateView before the
	 * grid adapter first draws.
	 */
	private int extraImgwidth;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment WorkCreateHomeworkFragment.
	 */
	public static WorkCreateHomeworkFragment newInstance(String param1,
			String param2) {
		// Parameters travel in the arguments Bundle so they survive fragment recreation; onCreate
		// reads them back.
		WorkCreateHomeworkFragment fragment = new WorkCreateHomeworkFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public WorkCreateHomeworkFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null when the fragment was built with the bare constructor instead of
		// newInstance.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		mActivity = (WorkCreateHomeworkActivity) getActivity();

	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Cell size for a four-column grid: screen width minus three 10dp gaps and two 5dp
		// margins, divided by 4 and floored. If dip2px yields 15 for 5dp and 30 for 10dp,
		// totalOffset = 3·30 + 2·15 = 120, and a 1080px screen gives floor(960 / 4) = 240px.
		WindowManager manager = mActivity.getWindowManager();
		int mWidth = manager.getDefaultDisplay().getWidth();
		int margin = DisplayUtil.dip2px(mActivity, 5);
		int offset = DisplayUtil.dip2px(mActivity, 10);
		int totalOffset = offset * 3 + margin * 2;
		extraImgwidth = (int) Math.floor((mWidth - totalOffset) / 4.0);

		mParentView = inflater.inflate(R.layout.work_create_homework_fragment,
				container, false);
		// initViews must come first: it creates the views and the grid adapter that loadDraftData
		// fills and refreshes.
		initViews(mParentView);
		loadDraftData();
		return mParentView;
	}

	/**
	 * Forwards the uri to the host only while attached, since onDetach clears mListener.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast with a RuntimeException when the host does not implement the callback
		// interface.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers for onEventMainThread(Bundle) upload results and onEventMainThread(Intent)
		// camera events; the matching unregister is in onDestroyView, so events are received only
		// while the view exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A draft is written whenever the view is destroyed, unless a publish succeeded or the
		// user chose not to save;
		// publishHomework sets isPublished only after removing the cache, so a sent homework is
		// not saved again.
		if (isPublished == false) {
			save();
		}
		// Unregisters after the draft is written, so no late upload event can touch views being
		// torn down.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {

		// 选择班级
		if (v.getId() == R.id.tv_members) {
			chooseMembers();
		}
		// 选择日期
		else if (v.getId() == R.id.tv_date) {
			setWorkDate();
		}
		else if (v.getId() == R.id.btn_camera) {
			// The camera, voice and video buttons count only mExtraList against the cap. For
			// camera and video the event below is reported even when the cap is reached; for voice
			// only when a recording is launched.
			if (mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
				openCustomGallery();
			} else {
				Toast.makeText(mActivity, "最多只能上传9个附件", Toast.LENGTH_LONG)
						.show();
			}

			// Reports an "action_work_detail" event with a "type" key naming the attachment kind.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "work_add_extra_pic_homework");
			UmengEvent.addEvent(getActivity(), "action_work_detail", map);
		} else if (v.getId() == R.id.btn_voice) {
			if (mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
				AudioRecordActivity.launchToPublish(mActivity,
						mJyUser.getPersonid());

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "work_add_extra_audio_homework");
				UmengEvent.addEvent(getActivity(), "action_work_detail", map);
			} else {
				Toast.makeText(mActivity, "最多只能上传9个附件", Toast.LENGTH_LONG)
						.show();
			}
		} else if (v.getId() == R.id.btn_video) {
			if (mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
				openLoaclVideo();
			} else {
				Toast.makeText(mActivity, "最多只能上传9个附件", Toast.LENGTH_LONG)
						.show();
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "work_add_extra_video_homework");
			UmengEvent.addEvent(getActivity(), "action_work_detail", map);
		} else if (v.getId() == R.id.btn_res) {
			// The net-disk picker receives the remaining room as LimitNum, with no size check
			// here, so a full list sends 0. Its selection returns to onActivityResult under
			// PICK_FROM_RES.
			Intent intent = new Intent(getActivity(),
					WorkChooseResourcesNetDiskActivity.class);
			intent.putExtra("LimitNum", MAX_ATTACHS - mExtraList.size());
			startActivityForResult(intent, PICK_FROM_RES);
		} else if (v.getId() == R.id.btn_publish) {
			send();
		}
		else if (v.getId() == R.id.all_lyt) {
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews(View view) {
		// Reads the cached user before any view is wired, because click handlers and pickers use
		// its person id.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mContentEditText = (EditText) view.findViewById(R.id.et_content);
		mDateTextView = (TextView) view.findViewById(R.id.tv_date);

		answerTypeRG = (RadioGroup) view.findViewById(R.id.rg_answer_type);

		isOpenCB = (CheckBox) view.findViewById(R.id.cb_need_open);

		needAnswerCB = (CheckBox) view.findViewById(R.id.cb_need_answer);
		mSendButton = (Button) view.findViewById(R.id.btn_publish);

		typeTipTv = (TextView) view.findViewById(R.id.tv_type_tip);

		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		ll_ending_date = (LinearLayout) view.findViewById(R.id.ll_ending_date);
		mDateTextView.setOnClickListener(this);
		view.findViewById(R.id.btn_camera).setOnClickListener(this);
		view.findViewById(R.id.btn_voice).setOnClickListener(this);
		view.findViewById(R.id.btn_video).setOnClickListener(this);
		view.findViewById(R.id.btn_res).setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		view.findViewById(R.id.all_lyt).setOnClickListener(this);

		// Checking a button programmatically, as setWorkTypeView does, also fires this listener,
		// so workType and the hint text always change together.
		answerTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_nlimited:
					workType = HOMEWORK_TYPE_FOR_WORK;
					typeTipTv.setText("由学生输入文本、照片、录音或视频完成作业");
					break;

				case R.id.rb_img:
					workType = HOMEWORK_TYPE_FOR_PIC;
					typeTipTv.setText("由学生拍摄照片完成作业");
					break;
				case R.id.rb_voice:
					workType = HOMEWORK_TYPE_FOR_AUDIO;
					typeTipTv.setText("由学生录制音频完成作业");
					break;
				case R.id.rb_video:
					workType = HOMEWORK_TYPE_FOR_VIDEO;
					typeTipTv.setText("由学生拍摄视频完成作业");
					break;
				}
			}
		});

		// 设置是否做作业checkbox
		needAnswerCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ll_ending_date.setVisibility(View.VISIBLE);
				} else {
					ll_ending_date.setVisibility(View.GONE);
				}
			}
		});

		// 输入框的内容超过300之后进行提示
		CustomLengthFilter content_filter = new CustomLengthFilter(600);
		mContentEditText.setFilters(new InputFilter[] { content_filter });// 设置输入框的长度
		content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {

			@Override
			public void keep(int keep) {

			}

			@Override
			public void isFull() {
				ToastUtil.showToast(mActivity, "长度超过300个字");
			}

		});

		InputFilter emojiFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				Pattern emoji = Pattern
						.compile(
								"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
								Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					return "";
				}
				return null;
			}
		};
		mContentEditText.setFilters(new InputFilter[] { emojiFilter });

		// The adapter starts with the field's current list; later list replacements go through
		// updateExtraGridView.
		GridViewForScrollView gridView = (GridViewForScrollView) view
				.findViewById(R.id.gv_input_extra);
		mExtraAdapter = new ExtraAdapter(mExtraList);
		gridView.setAdapter(mExtraAdapter);

	}

	/**
	 * 读取缓存数据并加载
	 */
	@SuppressWarnings("unchecked")
	private void loadDraftData() {
		// Drafts are keyed per person, so each signed-in teacher has one homework draft.
		Serializable serializable = EyuApplication.I
				.readObject(EyuPreference.I().getPersonId() + "_homework");

		if (serializable != null) {
			AppSave appSave = (AppSave) serializable;

			mContentEditText.setText(appSave.getWorkContent());

			needAnswerCB.setChecked(appSave.isNeedAnswer());
			isOpenCB.setChecked(appSave.isOpen());
			setWorkTypeView(appSave.getWorkType());
			
			// These assignments replace the list objects, which is why updateExtraGridView must
			// run afterwards to repoint the adapter. The restored mClassBeans also pre-check rows
			// in the class dialog.
			mExtraList = appSave.getWorkBeans();
			mClassBeans = appSave.getClassInfoBeans();
			mResourceList = appSave.getResourceList();
			updateExtraGridView();

		}

		// Runs whether or not a draft was found, so the deadline text always starts from
		// WorkUtil's default rather than the saved finish time.
		initPlanFinishTime();
	}

	private void initPlanFinishTime() {
		// 设置默认截止时间
		if (mDateTextView != null) {
			setPlanTimeText(WorkUtil.setDefPlanFinishTime());
		}
	}

	/***
	 * 设置截止时间
	 * */
	@SuppressLint("ResourceAsColor")
	private void setPlanTimeText(String time) {
		// An empty time shows the placeholder string in grey; any other value shows in dark text.
		if (TextUtils.isEmpty(time)) {
			mDateTextView.setText(R.string.setting_finish_time);
			mDateTextView.setTextColor(Color.parseColor("#ffcacaca"));
		} else {
			mDateTextView.setText(time);
			mDateTextView.setTextColor(Color.parseColor("#ff353535"));
		}
	}

	/**
	 * 0, 1 and 2 check the unlimited, picture and voice buttons; any other value, including 3,
	 * checks video. The check fires the group listener, which sets workType again and updates the
	 * hint.
	 */
	private void setWorkTypeView(int type) {
		workType = type;
		if (workType == 0) {
			((RadioButton) mParentView.findViewById(R.id.rb_nlimited)).setChecked(true);
		} else if (workType == 1) {
			((RadioButton) mParentView.findViewById(R.id.rb_img)).setChecked(true);

		} else if (workType == 2) {
			((RadioButton) mParentView.findViewById(R.id.rb_voice)).setChecked(true);

		} else {
			((RadioButton) mParentView.findViewById(R.id.rb_video)).setChecked(true);

		}
	}

	/**
	 * With empty content and no resources there is nothing worth keeping, so the activity finishes
	 * at once. Otherwise "don't save" deletes the draft and sets isPublished so onDestroyView will
	 * not write it back. "Save" writes it now, and onDestroyView writes it again because
	 * isPublished stays false.
	 */
	public void showSaveDialog() {
		if (TextUtils.isEmpty(mContentEditText.getText().toString())
				&& (mResourceList == null || mResourceList.size() <= 0))
			mActivity.finish();
		else {
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
					.getInstance(mActivity);
			dialogBuilder.withTitle("是否保存当前作业内容?").withMessage(null)
					.withDividerColor(null).withButtonLeftText("不保存")
					.withButtonRightText("保存")
					.withButtonRightTextColor("#3ec05a")
					.setButtonLeftClick(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
							removeCache();
							isPublished = true;
							mActivity.finish();
						}
					}).setButtonRightClick(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
							save();
							mActivity.finish();
						}
					}).show();
		}
	}

	/**
	 * 保存作业
	 */
	private void save() {
		// The emptiness test uses the untrimmed text, so whitespace-only content with nothing
		// attached still saves a draft whose content is "".
		if (TextUtils.isEmpty(mContentEditText.getText().toString())
				&& (mResourceList == null || mResourceList.size() <= 0))
			removeCache();
		else {

			AppSave appSave = new AppSave();

			// Stores whatever the date view shows, which can be the placeholder text when no time
			// is set.
			String workFinishTime = mDateTextView.getText().toString();
			String content = mContentEditText.getText().toString().trim();

			appSave.setNeedAnswer(needAnswerCB.isChecked());
			appSave.setOpen(isOpenCB.isChecked());
			appSave.setFinishTime(workFinishTime);
			appSave.setWorkContent(content);
			appSave.setResourceList(mResourceList);
			appSave.setWorkBeans(mExtraList);
			appSave.setClassInfoBeans(mClassBeans);
			appSave.setWorkType(workType);

			// Saved under the same per-person key that loadDraftData and removeCache use.
			EyuApplication.I.saveObject(appSave, EyuPreference.I().getPersonId()
					+ "_homework");
		}
	}

	private void removeCache() {
		EyuApplication.I.delCache(EyuPreference.I().getPersonId() + "_homework");
	}

	private void chooseMembers() {
	}

	@SuppressLint("NewApi")
	private void setWorkDate() {
		// Builds a new date/time dialog on each call, starting at the current moment. Days before
		// today cannot be picked, and a time change that lands before now snaps the picker back to
		// the current hour and minute.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = View.inflate(mActivity, R.layout.work_date, null);
		datePicker = (DatePicker) view.findViewById(R.id.new_act_date_picker);
		timePicker = (TimePicker) view.findViewById(R.id.new_act_time_picker);
		builder.setView(view);
		final Calendar cal = Calendar.getInstance();
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), null);
		Time now = new Time();
		now.setToNow();
		// Time.toMillis(false) gives the current instant, which becomes the earliest selectable
		// date.
		datePicker.setMinDate(now.toMillis(false));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				if (isLessThanCuttentTime()) {
					// Reuses the captured Calendar to read the present time afresh before
					// resetting the picker.
					cal.setTimeInMillis(System.currentTimeMillis());
					timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
					timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
				}
			}
		});
		builder.setTitle("选取截止时间");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					// Only the positive button writes the chosen value into the date view;
					// dismissing the dialog keeps the previous deadline.
					public void onClick(DialogInterface dialog, int w) {
						// 设置完成时间
						setPlanTimeText(getEndTine());
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Formats the pickers' value. DatePicker months are 0-based, hence the +1; seconds are fixed
	 * at 00. Picking the first month's 5th at 9:07 gives "YYYY-01-05  09:07:00", with two spaces
	 * between date and time.
	 */
	private String getEndTine() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
		sb.append("  ");
		sb.append(String.format("%02d:%02d", timePicker.getCurrentHour(),
				timePicker.getCurrentMinute()));
		sb.append(":00");
		return sb.toString();
	}

	/**
	 * Parses getEndTine's text and compares it with the current clock; a ParseException leaves the
	 * answer false, so the picker is not reset.
	 */
	private boolean isLessThanCuttentTime() {
		String time = getEndTine();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		boolean isLess = false;
		Date date;
		try {
			date = sdf.parse(time);
			long intervalTime = date.getTime() - System.currentTimeMillis();
			if (intervalTime < 0) {
				isLess = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isLess;
	}

	/**
	 * Opens UseCameraActivity for a PICK_FROM_CAMERA result; onActivityResult passes its
	 * "image_path" to ImagePreviewActivity.
	 */
	private void openImageCaptureMenu() {
		Intent intent = new Intent(mActivity, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * Starts the picker by its action string, passing the remaining room as "limit" and the user
	 * id; the result is requested under PICK_FROM_GALLARY.
	 */
	private void openCustomGallery() {
		Intent i = new Intent(
				"net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG");
		i.putExtra("limit", MAX_ATTACHS - mExtraList.size());
		i.putExtra("UserId", mJyUser.getPersonid());
		startActivityForResult(i, PICK_FROM_GALLARY);
	}

	/**
	 * Launched with startActivity, so no result returns to this fragment from the video picker.
	 */
	private void openLoaclVideo() {
		Intent intent = new Intent(
				"net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG");
		intent.putExtra("UserId", mJyUser.getPersonid());
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == mActivity.RESULT_OK) {
			switch (requestCode) {
			// 拍照返回
			case PICK_FROM_CAMERA: {
				// A camera capture is not attached directly; it goes to ImagePreviewActivity with
				// the person id.
				String path = data.getStringExtra("image_path");
				ImagePreviewActivity.launchToPublish(mActivity, path,
						mJyUser.getPersonid());
			}
				break;
			// 资源网盘返回
			case PICK_FROM_RES: {
				// Each picked resource is converted by createResExtra, and the grid is refreshed
				// once after the whole batch. A null list adds nothing.
				@SuppressWarnings("unchecked")
				ArrayList<ResourcesBean> resList = (ArrayList<ResourcesBean>) data
						.getSerializableExtra("ResourcesList");
				if (resList != null) {
					for (int i = 0; i < resList.size(); i++) {
						createResExtra(resList.get(i));
					}
					updateExtraGridView();
				}
			}
				break;
			}
		}
	}

	/**
	 * 发布作业
	 */
	private void send() {

		// Validation order is deadline, then trimmed content, then class selection. Attachments
		// are optional, and the first failing check shows its toast and stops.
		mWorkFinishTime = mDateTextView.getText().toString();
		if (TextUtils.isEmpty(mWorkFinishTime)) {
			Toast.makeText(mActivity, R.string.app_choose_subtime,
					Toast.LENGTH_SHORT).show();
			return;
		}
		mWorkContent = mContentEditText.getText().toString().trim();
		if (TextUtils.isEmpty(mWorkContent)) {
			Toast.makeText(mActivity, R.string.app_choose_content,
					Toast.LENGTH_SHORT).show();
			return;
		}
		showSelectClassDialog();
	}

	/**
	 * 设置发送按钮
	 */
	private void setDialogPublishEnable() {
		// Does nothing until the class dialog has been built; afterwards the confirm button is
		// enabled exactly when at least one class is chosen.
		if (mDialogPublishBtn != null) {
			if (mClassBeans.isEmpty()) {
				mDialogPublishBtn.setEnabled(false);
			} else {
				mDialogPublishBtn.setEnabled(true);
			}
		}
	}

	/**
	 * 选择要发送给的班级
	 */
	@SuppressWarnings("deprecation")
	private void showSelectClassDialog() {
		// Builds the class choices from the user's teach-subject list, skipping a class when the
		// list already contains an equal WorkClassBean, as decided by WorkClassBean.equals.
		String teachesubjectlist = mJyUser.getTeachesubjectlist();
		List<WorkClassBean> tempTeacheSubjects = new ArrayList<WorkClassBean>();
		if (!TextUtils.isEmpty(teachesubjectlist)) {
			List<TeacheSubject> teacheSubjects = TeacheSubjectlistManager
					.paserTeachesubjects(teachesubjectlist);
			for (int i = 0; i < teacheSubjects.size(); i++) {
				TeacheSubject teacheSubject = teacheSubjects.get(i);
				WorkClassBean classVo = new WorkClassBean();
				classVo.setClassId(teacheSubject.getClassid());
				classVo.setClassName(teacheSubject.getClassname());
				if (!tempTeacheSubjects.contains(classVo)) {
					tempTeacheSubjects.add(classVo);
				}
			}
		}

		// With exactly one class, the dialog is skipped and that class replaces any earlier
		// selection. With none, the dialog opens empty, and its button is enabled only if
		// mClassBeans already holds entries, e.g. from a draft.
		if (tempTeacheSubjects.size() == 1) {
			mClassBeans.clear();
			mClassBeans.add(tempTeacheSubjects.get(0));
			sendWorkMsg();
		} else {
			final Dialog dlg = new Dialog(mActivity, R.style.ActionSheet);
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.dialog_publish_work_select_class, null);
			// A very large minimum width makes the sheet take the full width its window allows.
			layout.setMinimumWidth(10000);
			ListView listView = (ListView) layout.findViewById(R.id.listView);
			listView.setAdapter(new ClassAdapter(tempTeacheSubjects));

			mDialogPublishBtn = (Button) layout.findViewById(R.id.btn_confirm);
			setDialogPublishEnable();

			ImageView closeImg = (ImageView) layout.findViewById(R.id.iv_close);

			// Anchors the sheet to the bottom edge and applies the window attributes before the
			// content view is set.
			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			lp.x = 0;
			final int cMakeBottom = -1000;
			lp.y = cMakeBottom;
			lp.gravity = Gravity.BOTTOM;
			dlg.onWindowAttributesChanged(lp);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(layout);

			// Re-checks the selection even though the button is normally disabled when empty, and
			// shows a toast instead of sending.
			mDialogPublishBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClassBeans != null && mClassBeans.size() > 0) {
						dlg.dismiss();
						sendWorkMsg();
					} else {
						Toast.makeText(mActivity, "请至少选择一个班级",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			closeImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * 通过 Handler 触发发布作业
	 */
	public void sendWorkMsg() {
		// The Handler binds to the calling thread's Looper, which is the main thread when reached
		// from clicks or dialogs. The worker thread only posts message 1, so publishHomework runs
		// back on that thread. Calling this from a thread without a Looper would throw when the
		// Handler is created.
		final TeachNoticeHandler teachNoticeHandler = new TeachNoticeHandler();
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				msg.what = 1;

				teachNoticeHandler.sendMessage(msg);
			}
		}.start();
	}

	/***
	 * 发布作业，并更新界面
	 * */
	private void publishHomework() {
		// Blocks repeat taps while the request is in flight; OnError and OnEnd re-enable the
		// button.
		mSendButton.setEnabled(false);
		CreateHomeworkManager createHomeworkManager = new CreateHomeworkManager();
		createHomeworkManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {
						// Shows the host activity's progress dialog for the duration of the
						// request.
						mActivity.showDialog("正在发送...");
					}

					@Override
					public void OnError(String error) {
						mSendButton.setEnabled(true);
						if (!TextUtils.isEmpty(error)) {
							Toast.makeText(mActivity, error, Toast.LENGTH_SHORT)
									.show();
							mActivity.dismissdialog();
						}
					}

					@Override
					public void OnEnd(String result) {
						mActivity.dismissdialog();
						mSendButton.setEnabled(true);
						// "000000" is the only success code. The draft is removed and isPublished
						// is set before finishing, so the view teardown that follows does not save
						// it back. Any other result, including empty, only shows the failure toast
						// and leaves the form as it is.
						if (!TextUtils.isEmpty(result) && ("000000")
								.equals(result)) {

							removeCache();
							isPublished = true;
							sendSuccessWorkMsg();

							Toast.makeText(mActivity,
									R.string.app_hw_create_success,
									Toast.LENGTH_SHORT).show();
							mActivity.finish();
						} else {
							Toast.makeText(mActivity,
									R.string.app_hw_create_fail,
									Toast.LENGTH_SHORT).show();
						}
					}

				});
		// The local String shadows the int field workType; it holds the request code computed by
		// changeType.
		String workType = changeType();
		// Sends the values captured in send together with the current resource list, the chosen
		// classes and the "Y"/"N" public flag.
		createHomeworkManager.pushHomework(workType, mWorkFinishTime,
				mWorkContent, mResourceList, mClassBeans, getIsPublicString());

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "work_teacher_publish_homework");
		UmengEvent.addEvent(getActivity(), "action_work_detail", map);
	}

	/**
	 * Broadcasts success on the EventBus. This fragment's own Bundle handler ignores the post
	 * because the Bundle has no "teacher_homework_upload" key.
	 */
	private void sendSuccessWorkMsg() {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("work_create_success", "success");
		EventBus.getDefault().post(mbBundle);
	}

	/**
	 * 根据选择类型来创建不同的作业
	 */
	private String changeType() {
		String result = "t4";
		if (needAnswerCB.isChecked()) {
			if (workType == HOMEWORK_TYPE_FOR_WORK) {
				result = "t";
			} else if (HOMEWORK_TYPE_FOR_PIC == workType) {
				result = "t1";
			} else if (HOMEWORK_TYPE_FOR_AUDIO == workType) {
				result = "t2";
			} else if (HOMEWORK_TYPE_FOR_VIDEO == workType) {
				result = "t3";
			}
		} else {
			result = "t4";
		}
		return result;
	}

	/**
	 * 是否公开（Y：是 N：否）
	 */
	private String getIsPublicString() {
		// Maps the public checkbox to the server's flag: "Y" when checked, otherwise "N".
		return isOpenCB.isChecked() ? "Y" : "N";
	}

	/**
	 * Accepts only Bundles whose "teacher_homework_upload" equals UPLOAD_SUCCESS. "extra_info" is
	 * parsed into a resource object, and "extra_type" picks audio (2), picture (1) or video (3).
	 * Any other type adds nothing, but the grid is still refreshed. Malformed JSON is logged and
	 * the attachment is dropped.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null
				&& UPLOAD_SUCCESS.equals(bundle
						.getString("teacher_homework_upload"))) {
			String extraInfo = bundle.getString("extra_info");
			try {
				JSONObject extraObject = new JSONObject(extraInfo);
				JSONObject resourceObject = newResourceObject(extraObject);
				int extra_type = bundle.getInt("extra_type");
				if (HOMEWORK_TYPE_FOR_AUDIO == extra_type) {
					createVoiceExtra(bundle, resourceObject);
				} else if (HOMEWORK_TYPE_FOR_PIC == extra_type) {
					createPicExtra(bundle, resourceObject);
				} else if (HOMEWORK_TYPE_FOR_VIDEO == extra_type) {
					createVideoExtra(bundle, resourceObject);
				}
				updateExtraGridView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies upload fields with optString, so a missing key becomes "", and renames "resourceName"
	 * to "resourceOldName" and "resourceUrl" to "fid". fileType is "1" or "2" depending on the
	 * user's cloud flag, and the platform code is added only on this path.
	 */
	private JSONObject newResourceObject(JSONObject extraObject) {
		JSONObject resourceObject = new JSONObject();
		try {
			if (!mJyUser.isWorkUseBaiduCloud()) {
				resourceObject.put("fileType", "1");
			} else {
				resourceObject.put("fileType", "2");
			}
			resourceObject
					.put("resourceOldName", extraObject.optString("resourceName"));
			resourceObject.put("resourceSize",
					extraObject.optString("resourceSize"));
			resourceObject.put("resourceExt",
					extraObject.optString("resourceExt"));
			resourceObject.put("fid", extraObject.optString("resourceUrl"));
			resourceObject.put("md5", extraObject.optString("md5"));
			resourceObject.put("platformCode", mJyUser.getPlatformCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resourceObject;
	}

	/**
	 * Returns null when the bean or its fid is missing; callers treat null as a failed attachment
	 * and show a toast. Net-disk files always get fileType "2" and no platform code.
	 */
	private JSONObject newResourceObjectFromNetRes(ResourcesBean resBean) {
		JSONObject object = null;
		if (resBean != null && resBean.fid != null) {
			object = new JSONObject();
			try {
				object.put("fileType", "2");
				object.put("resourceOldName", resBean.title);
				object.put("resourceSize", resBean.fileLength);
				object.put("resourceExt", resBean.fileExt);
				object.put("fid", resBean.fid);
				object.put("md5", resBean.fileMd5);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * The resource is always added when the object exists, but the WorkBean is added only when its
	 * fid is non-empty, so the two lists can differ in length.
	 */
	private void createVoiceExtra(Bundle bundle, JSONObject extraObject) {
		String path = bundle.getString("path");
		if (extraObject != null) {
			mResourceList.add(extraObject);

			WorkBean voice = new WorkBean();
			voice.setExtraType(2);
			voice.setResourceId(extraObject.optString("fid"));
			voice.setUrl(path);
			if (!TextUtils.isEmpty(extraObject.optString("fid"))) {
				mExtraList.add(voice);
			}
		} else {
			Toast.makeText(mActivity, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A thumbnail URL, provided by net-disk picks, lets the grid show a remote preview instead of
	 * loading the local path.
	 */
	private void createPicExtra(Bundle bundle, JSONObject extraObject) {
		String imgPath = bundle.getString("path");
		String thumbUrl = bundle.getString("thumbUrl");
		if (extraObject != null) {
			mResourceList.add(extraObject);
			WorkBean pic = new WorkBean();
			pic.setExtraType(1);
			pic.setResourceId(extraObject.optString("fid"));
			pic.setUrl(imgPath);
			if (!TextUtils.isEmpty(thumbUrl)) {
				pic.setThumbUrl(thumbUrl);
			}
			if (!TextUtils.isEmpty(extraObject.optString("fid"))) {
				mExtraList.add(pic);
			}
		} else {
			Toast.makeText(mActivity, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	private void createVideoExtra(Bundle bundle, JSONObject extraObject ) {
		String path = bundle.getString("path");
		if (extraObject != null) {
			mResourceList.add(extraObject);
			WorkBean video = new WorkBean();
			video.setExtraType(3);
			video.setResourceId(extraObject.optString("fid"));
			video.setUrl(path);
			if (!TextUtils.isEmpty(extraObject.optString("fid"))) {
				mExtraList.add(video);
			}
		} else {
			Toast.makeText(mActivity, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Also stores the serialized ResourcesBean in the bean's data, which initExtraOfficeView
	 * parses back for the icon, the name and the preview.
	 */
	private void createOfficeExtra(Bundle bundle, JSONObject extraObject) {
		String path = bundle.getString("path");
		String data = bundle.getString("data");
		if (extraObject != null) {
			mResourceList.add(extraObject);
			WorkBean office = new WorkBean();
			office.setExtraType(4);
			office.setResourceId(extraObject.optString("fid"));
			office.setUrl(path);
			office.setData(data);
			if (!TextUtils.isEmpty(extraObject.optString("fid"))) {
				mExtraList.add(office);
			}
		} else {
			Toast.makeText(mActivity, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The bean's display path is the net-disk download URL plus resId. The kind is chosen by
	 * extension, checked in the order picture, video, audio, office; an extension matching none of
	 * them adds nothing.
	 */
	private void createResExtra(ResourcesBean resBean) {
		JSONObject extraObject = newResourceObjectFromNetRes(resBean);
		Bundle bundle = new Bundle();
		String path = HttpActions.NETDISK_FILEDOWNLOAD_URL + resBean.resId;
		bundle.putString("path", path);
		if (MediaUtils.isSupportPic(resBean.fileExt)) {
			bundle.putString("thumbUrl", resBean.thumbnailUrl);
			createPicExtra(bundle, extraObject);
		} else if (MediaUtils.isSupportVideo(resBean.fileExt)) {
			createVideoExtra(bundle, extraObject);
		} else if (MediaUtils.isSupportAudio(resBean.fileExt)) {
			createVoiceExtra(bundle, extraObject);
		} else if (MediaUtils.isSupportOffice(resBean.fileExt)) {
			// The whole ResourcesBean is kept as JSON because the office cell and the preview need
			// fields a WorkBean has no slot for.
			Gson gson = new Gson();
			Type type = new TypeToken<ResourcesBean>() {
			}.getType();
			String data = gson.toJson(resBean, type);
			bundle.putString("data", data);
			createOfficeExtra(bundle, extraObject);
		}
	}

	/**
	 * Repoints the adapter to the current list and redraws, covering both in-place changes and a
	 * replaced list.
	 */
	private void updateExtraGridView() {
		if (mExtraList != null) {
			mExtraAdapter.setExtraList(mExtraList);
		}
	}

	/**
	 * Grid adapter over attachment beans, with one row layout per extra type.
	 */
	private class ExtraAdapter extends BaseAdapter {
		List<WorkBean> extraList;

		public ExtraAdapter(List<WorkBean> mExtraList) {
			extraList = mExtraList;
		}

		@Override
		public int getCount() {
			return extraList.size();
		}

		@Override
		public WorkBean getItem(int position) {
			return extraList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Extra types 1 to 4 map to view types 0 to 3, matching getViewTypeCount; a bean of
			// any other type falls outside that range.
			return extraList.get(position).getExtraType() - 1;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		public void setExtraList(List<WorkBean> list) {
			extraList = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The switch on the raw extra type picks the layout and binder.
			int type = this.extraList.get(position).getExtraType();

			SimpleViewHolder viewHolder = null;
			switch (type) {
			case 1:
				viewHolder = SimpleViewHolder.get(mActivity, convertView,
						parent, R.layout.work_detail_extra_image_item);
				initExtraPicView(extraList.get(position), viewHolder);
				break;
			case 2:
				viewHolder = SimpleViewHolder.get(mActivity, convertView,
						parent, R.layout.work_detail_extra_audio_item);
				initExtraAudioView(extraList.get(position), viewHolder);
				break;
			case 3:
				viewHolder = SimpleViewHolder.get(mActivity, convertView,
						parent, R.layout.work_detail_extra_video_item);
				initExtraVideoView(extraList.get(position), viewHolder);
				break;
			case 4:
				viewHolder = SimpleViewHolder.get(mActivity, convertView,
						parent, R.layout.work_detail_extra_office_item);
				initExtraOfficeView(extraList.get(position), viewHolder);
				break;
			}
			return viewHolder.getConvertView();
		}

		private void initExtraPicView(final WorkBean workExtraUIBean,
				SimpleViewHolder viewHolder) {
			ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
			ImageView delete = viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			iv_logo.setScaleType(ScaleType.CENTER_CROP);
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth,
					extraImgwidth));
			if (!TextUtils.isEmpty(workExtraUIBean.getThumbUrl())) {
				ImageLoader.getInstance().displayImage(
						workExtraUIBean.getThumbUrl(), iv_logo,
						EyuApplication.displayOptions(true, true));
			} else {
				ImageLoader.getInstance().displayImage(
						"file://" + workExtraUIBean.getUrl(), iv_logo,
						EyuApplication.displayOptions(true, true));
			}
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});
			// Opens the viewer on all picture URLs in grid order, starting at the first one equal
			// to this bean's URL, or at 0 if none matches.
			viewHolder.getConvertView().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							ImagePackage imagePackage = new ImagePackage();
							List<String> urls = new ArrayList<String>();
							for (int i = 0; i < extraList.size(); i++) {
								WorkBean workExtraUIBean = extraList.get(i);
								if (workExtraUIBean.getExtraType() == 1) {
									urls.add(workExtraUIBean.getUrl());
								}
							}
							int index = 0;
							for (int i = 0; i < urls.size(); i++) {
								String url = urls.get(i);
								if (workExtraUIBean.getUrl().equals(url)) {
									index = i;
									break;
								}
							}
							imagePackage.setUrls(urls);
							WorkExtraUtil.openPic(mActivity, imagePackage,
									index);
						}
					});
		}

		/**
		 * A cached duration string is shown directly; otherwise setAudioDuration measures the file
		 * and caches the result on the bean.
		 */
		private void initExtraAudioView(final WorkBean workExtraUIBean,
				SimpleViewHolder viewHolder) {
			LinearLayout lay = viewHolder.getView(R.id.lay);
			lay.setLayoutParams(new RelativeLayout.LayoutParams(extraImgwidth,
					extraImgwidth));

			ImageView delete = viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});

			final TextView timeView = viewHolder.getView(R.id.tv_time_length);
			String time_lenght = workExtraUIBean.getVoice_lenght();

			if (TextUtils.isEmpty(time_lenght)) {
				String voice_path = workExtraUIBean.getUrl();
				setAudioDuration(timeView, voice_path, workExtraUIBean);
			} else {
				timeView.setText(time_lenght);
			}

			viewHolder.getConvertView().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A URL starting with "http" is played as remote audio; anything else
							// is treated as a local file.
							if (workExtraUIBean.getUrl().startsWith("http")) {
								WorkExtraUtil.openAudio(mActivity,
										workExtraUIBean.getUrl());
							} else {
								WorkExtraUtil.openLocalAudio(mActivity,
										workExtraUIBean.getUrl());
							}

						}
					});
		}

		/**
		 * Both the image and its cover overlay are sized to the square cell before the thumbnail
		 * is generated at that size.
		 */
		private void initExtraVideoView(final WorkBean workExtraUIBean,
				SimpleViewHolder viewHolder) {
			ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
			iv_logo.setScaleType(ScaleType.CENTER_CROP);
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth,
					extraImgwidth));
			ImageView iv_logo_cover = viewHolder.getView(R.id.iv_logo_cover);
			iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(
					extraImgwidth, extraImgwidth));

			ImageView delete = viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});

			loadVideoThumb(workExtraUIBean.getUrl(), iv_logo, extraImgwidth,
					extraImgwidth);

			viewHolder.getConvertView().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								WorkExtraUtil.openVideo(mActivity,
										workExtraUIBean.getUrl());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		}

		/**
		 * Parses the stored ResourcesBean JSON to choose an icon by extension; an extension not
		 * listed leaves the image as it is.
		 */
		private void initExtraOfficeView(final WorkBean workExtraUIBean,
				SimpleViewHolder viewHolder) {
			ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
			TextView tv_name = viewHolder.getView(R.id.tv_name);
			ImageView delete = viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);

			iv_logo.setScaleType(ScaleType.CENTER_CROP);
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth,
					extraImgwidth));

			String data = workExtraUIBean.getData();
			Gson gson = new Gson();
			Type type = new TypeToken<ResourcesBean>() {
			}.getType();
			final ResourcesBean resBean = gson.fromJson(data, type);
			String extraTypeString = resBean.fileExt;
			String fileName = resBean.title;

			if ("ppt".equals(extraTypeString) || "pptx".equals(extraTypeString)) {
				iv_logo.setImageResource(R.drawable.icon_work_extra_square_ppt);
			} else if ("doc".equals(extraTypeString)
					|| "docx".equals(extraTypeString)) {
				iv_logo.setImageResource(R.drawable.icon_work_extra_square_doc);
			} else if ("xls".equals(extraTypeString)
					|| "xlsx".equals(extraTypeString)) {
				iv_logo.setImageResource(R.drawable.icon_work_extra_square_xls);
			} else if ("pdf".equals(extraTypeString)) {
				iv_logo.setImageResource(R.drawable.icon_work_extra_square_pdf);
			} else if ("txt".equals(extraTypeString)) {
				iv_logo.setImageResource(R.drawable.icon_work_extra_square_txt);
			}

			// Strips the extension only when a dot appears after the first character: "notes.docx"
			// shows "notes", while ".profile" is shown unchanged.
			if (!TextUtils.isEmpty(fileName)) {
				if (fileName.lastIndexOf(".") > 0) {
					String name = fileName.substring(0,
							fileName.lastIndexOf("."));
					tv_name.setText(name);
				} else {
					tv_name.setText(fileName);
				}
			}

			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});

			viewHolder.getConvertView().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							GuidancePreviewActivity
									.launch(getActivity(),
											convertGuidanceBean(resBean),
											false, true);
						}
					});
		}
	}

	/**
	 * Builds the preview bean from net-disk fields; the file length is converted with
	 * Long.valueOf, and the download URL comes from the bean's own getter.
	 */
	private GuidanceExtraBean convertGuidanceBean(ResourcesBean bean) {
		GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
		guidanceExtraBean.setResourceId(bean.resId);
		guidanceExtraBean.setResourceName(bean.title);
		guidanceExtraBean.setResourceSize(Long.valueOf(bean.fileLength));
		guidanceExtraBean.setResourceExt(bean.fileExt);
		guidanceExtraBean.setFileUrl(bean.playUrl);
		String downUrl = bean.getDownLoadFilePath();
		guidanceExtraBean.setDownloadUrl(downUrl);
		return guidanceExtraBean;
	}

	/**
	 * Removes the bean, then the first resource whose fid equals the bean's resource id. The loop
	 * stops right after removing, so shifted indexes are never read.
	 */
	private void deleteExtra(WorkBean workExtraUIBean) {
		mExtraList.remove(workExtraUIBean);
		if (!mResourceList.isEmpty()) {
			for (int i = 0; i < mResourceList.size(); i++) {
				JSONObject extraObject = mResourceList.get(i);
				String fid = extraObject.optString("fid");
				if (fid.equals(workExtraUIBean.getResourceId())) {
					mResourceList.remove(extraObject);
					break;
				}
			}
		}
	}

	/**
	 * Preparing a MediaPlayer can block, so it runs on a worker thread. The duration in
	 * milliseconds is stored in the view's tag and formatted on the UI thread. A failed prepare
	 * leaves the tag unset, so nothing is shown.
	 */
	private void setAudioDuration(final TextView tv, final String url,
			final WorkBean workExtraUIBean) {
		new Thread() {
			public void run() {
				super.run();
				int dur = 0;
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(url);
					player.prepare();
					dur = player.getDuration();
					tv.setTag(dur);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// stop() throws IllegalStateException when the player never prepared; it
						// is caught so release() still frees the player.
						player.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					player.release();
				}
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Object object = tv.getTag();
						if (tv != null && object != null) {
							int time = (Integer) object;
							// Formats milliseconds as minutes and seconds of a Date, e.g. 75000
							// becomes "01:15"; minutes wrap after 59. The string is cached on the
							// bean so later redraws skip measuring.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"mm:ss");// 定义时间显示格式
							String durStr = sdf.format(new Date(time));
							if (!TextUtils.isEmpty(durStr)) {
								tv.setText(durStr);
							}
							workExtraUIBean.setVoice_lenght(durStr);
						}
					}
				});

			};
		}.start();
	}

	/**
	 * Decodes the thumbnail off the UI thread and sets it in onPostExecute on the UI thread; an
	 * empty URL or a failed decode leaves the image untouched.
	 */
	private void loadVideoThumb(final String url, final ImageView imgView,
			final int width, final int height) {
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				return TextUtils.isEmpty(url) ? null : Utils
						.createVideoThumbnail(url, width, height);
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				if (bm != null) {
					int w = bm.getWidth();
					int h = bm.getHeight();
					Log.e("dev", "loadVideoThumb, w=" + w + ", h=" + h);
					imgView.setImageBitmap(bm);
				}
			}

		}.execute();
	}

	/**
	 * Receives message 1 from sendWorkMsg and runs publishHomework on the Handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	private class TeachNoticeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (1 == msg.what) {
				publishHomework();
			}
		}
	}

	/**
	 * Checkbox list for the class dialog; each row's state mirrors whether mClassBeans contains
	 * that class.
	 */
	public class ClassAdapter extends BaseAdapter {
		private List<WorkClassBean> classList;
		private LayoutInflater mInflater;

		public ClassAdapter(List<WorkClassBean> classInfoBeans) {
			this.classList = classInfoBeans;
			mInflater = LayoutInflater.from(mActivity);
		}

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final WorkClassBean clazz = classList.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_archives_range_class, null);
			}
			final CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.cb_class);

			// API levels above 16 get 10dp of left padding, earlier ones 25dp.
			if (Build.VERSION.SDK_INT > 16) {
				cb.setPadding(DisplayUtil.dip2px(mActivity, 10), 0, 0, 0);
			} else {
				cb.setPadding(DisplayUtil.dip2px(mActivity, 25), 0, 0, 0);
			}
			cb.setText(clazz.getClassName());
			// The old listener is cleared before setChecked, so binding a recycled row does not
			// fire the previous row's listener and change mClassBeans.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(mClassBeans.contains(clazz));

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row toggles the box, and the listener below updates
					// the selection.
					cb.setChecked(!cb.isChecked());
				}
			});

			// Adds the class only if absent, so repeated checks create no duplicates, then
			// refreshes the dialog's confirm button.
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (!mClassBeans.contains(clazz)) {
							mClassBeans.add(clazz);
						}
					} else {
						mClassBeans.remove(clazz);
					}
					setDialogPublishEnable();
				}
			});
			return convertView;
		}
	}

	/**
	 * Handles only Intents carrying Use_Camera_flag with the multiple-pick action, forwarding the
	 * captured image path to ImagePreviewActivity, just as a camera result does in
	 * onActivityResult.
	 */
	public void onEventMainThread(Intent intent) {
		if (intent != null
				&& intent.getBooleanExtra("Use_Camera_flag", false) == true) {
			String action = intent.getStringExtra("action");
			if ("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG"
					.equals(action)) {
				String path = intent.getStringExtra("image_path");
				ImagePreviewActivity.launchToPublish(mActivity, path,
						mJyUser.getPersonid());

			}

		}
	}

}
