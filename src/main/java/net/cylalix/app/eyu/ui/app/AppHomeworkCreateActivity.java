/*
 * Builds and publishes a homework notice made of text, one subject, chosen recipients and up to
 * two voice clips and four images. Recipients are held in `organizes`, a list of groups whose
 * members carry choose flags; `updateOrganize` and `updateCommonbers` turn those flags into the
 * label and the removal dialog. Attachments collect in `workMessageItems`, and `sounds`/`imgs`
 * mirror the child counts of the two attachment rows. On exit the state is stored as a draft keyed
 * by person id plus "_work", and `onCreate` restores it. `publishNewWork` checks the input,
 * encodes the attachments in Base64 and sends them with the recipient list.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppAttach;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.AppSave;
import net.cylalix.app.eyu.entity.AppSende;
import net.cylalix.app.eyu.entity.AppTemplate;
import net.cylalix.app.eyu.entity.CommonMember;
import net.cylalix.app.eyu.entity.CommonVo;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.entity.SubjectBean;
import net.cylalix.app.eyu.entity.WorkMessageItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppCreateNoticeManager;
import net.cylalix.app.eyu.manager.PublishHomeWorkManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.Settings;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageFile;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UserPhotoCacheManager;

import org.apache.mina.util.Base64;

/**
 * Handles its own view clicks and the hold-to-record touch gesture. It also receives EventBus
 * Intent events while it is registered between `onCreate` and `onDestroy`.
 */
public class AppHomeworkCreateActivity extends BaseActivity implements
		OnClickListener, OnTouchListener {
	/**
	 * Request code used by `openImageCaptureMenu`; `onActivityResult` matches it as the literal
	 * case 1 and reads "image_path" from the result.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	private static final int CROP_FROM_IMAGE = 3;
	private static final int MAX_BITMAP_SIZE = 240;
	/**
	 * Set by `getPic` to the file behind the picked URI, resolved through MediaStore for content
	 * URIs.
	 */
	private File tempFile = null;

	private TextView title, tv_sub, tv_members, record_time, tv_attach;
	private EditText et_content;
	private Button btn_press_record, rightBtn;
	private ImageButton leftBtn;
	private View layout_group;
	private LinearLayout extraVoiceLayout, extraPicLayout, alllyt,
			botoomlyt;
	private ImageButton ib_record;
	private ImageView iv_record_anim;
	private TextView tv_record_tips;
	private ImageView animImage;
	private Dialog recordDialog;
	// 按下状态
	public final static int MIC_STATE_PRESSED = 1;
	// 不可点击状态
	public final static int MIC_STATE_DISABLED = 2;
	/**
	 * Static, so the pressed or disabled state is shared by every instance of this activity.
	 * `onTouch` starts a recording only when the state is not PRESSED and ends one only when it is
	 * not DISABLED.
	 */
	private static int microphoneState = MIC_STATE_DISABLED;
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_STOP = 2;
	/**
	 * Whether a clip is playing. Before each decision it is brought back to STOP whenever
	 * `speech.getAudioTrackRunState()` reports the track is not running.
	 */
	private int audioplayerState = PLAYER_STATE_STOP;
	private SpeechManager speech = new SpeechManager();
	private Context mContext;
	private String course, content, sele_course_id;

	/**
	 * Ordered voice (`isSign` true) and image attachments. The draft stores this list and
	 * `publishNewWork` sends it in the same order. `resave` may replace it with the draft's own
	 * list instance.
	 */
	private List<WorkMessageItem> workMessageItems = new ArrayList<WorkMessageItem>();
	private List<CommonVo> vos;
	private List<SubjectBean> subjects;
	private AlertDialog memberDialog;
	/**
	 * Posts `minRecordTask`, the one-minute cap that `voiceBtnTouchDown` schedules and
	 * `upActionEvent` cancels.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Which of the two voice panels the `btn_voice` toggle shows next. False shows the
	 * press-to-record button.
	 */
	private boolean isRecord = false;

	/**
	 * Recipient entries shown in the member dialog, rebuilt by `updateCommonbers`. The dialog
	 * adapter holds this same list and removes from it directly.
	 */
	private List<CommonMember> commonbers;
	private MemberDialogAdapter adapter;
	/**
	 * Source of truth for recipients. Each Organize and each OrganizeMember carries a choose flag,
	 * and the label, dialog and sendee list are all derived from these flags.
	 */
	private ArrayList<Organize> organizes;

	private Uri mImageUri;
	/**
	 * `width` and `height` are screen pixels read in `onCreate`, and `width` sizes image tiles.
	 * `sounds` and `imgs` are reset from the child counts of the voice and image rows after each
	 * add or delete.
	 */
	private int height, width, sounds, imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for `onEventMainThread`; `onDestroy` unregisters.
		EventBus.getDefault().register(this);
		setContentView(R.layout.app_homework_create);
		this.mContext = this;

		WindowManager manager = getWindowManager();
		// Screen width in pixels; `setExtraItem` divides it into four image tiles.
		width = manager.getDefaultDisplay().getWidth();
		height = manager.getDefaultDisplay().getHeight();

		// Views must be bound before `loadCourse` and `resave`, because both write into `tv_sub`
		// and `et_content`.
		initTitle();
		initView();
		// Sets the first subject as the default. `resave` runs afterwards so a draft's saved
		// subject overrides it.
		loadCourse();
		// The listener routes play and stop notices through `voiceHandler` to animate the clip
		// icon.
		speech.setPlayListener(autoPlayListener);
		resave();
	}

	private void resave() {
		// Looks for a draft under the current person id plus "_work", the same key `save` writes
		// and `removeCache` deletes.
		Serializable s = EyuApplication.I.readObject(EyuPreference.I().getPersonId()+"_work");
		if (s != null) {
			AppSave appSave = (AppSave) s;
			// Restores the text, subject name and subject id exactly as saved; an empty field in
			// the draft overwrites the default subject from `loadCourse`.
			et_content.setText(appSave.getContent());
			course = appSave.getCourse();
			tv_sub.setText(course);
			sele_course_id = appSave.getSele_course_id();

			List<WorkMessageItem> items = appSave.getWorkitems();
			if (items != null) {
				if (items.size() != 0) {
					// Adopts the draft's list itself, so later adds and deletes change that
					// instance. Each item is re-inflated through `setExtraItem`, which also
					// recounts `sounds` and `imgs`.
					workMessageItems = items;
					for (int i = 0; i < items.size(); i++) {
						setExtraItem(items.get(i));
					}
				}
			}

			List<CommonVo> vos = appSave.getVos();
			if (vos != null) {
				if (vos.size() != 0) {
					// Joins the saved person ids, each followed by a comma. For example, ids 11
					// and 12 give "11,12,", the form `updateSave` searches.
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < vos.size(); i++) {
						CommonVo vo = vos.get(i);
						sb.append(vo.getPersonid());
						sb.append(",");
					}
					loadOrganize(sb.toString());
				}
			}
		} else {
			// With no draft, `loadClass` may pre-select a class when exactly one is known.
			loadClass();//获取班级
		}
	}

	private void loadOrganize(final String chooses) {
		// Reads the group list from the "eyu.organize" key. If it is present, filtering and
		// re-marking happen at once; if not, the list is fetched from the server.
		Serializable c = EyuApplication.I.readObject("eyu.organize",
				86400000L);
		if (c != null) {
			organizes = (ArrayList<Organize>) c;
			organizes = filterOrganizes(organizes);
			updateSave(chooses);
		} else {
			JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(60000);
			AjaxParams params = new AjaxParams();
			String pwd = EyuPreference.I().getPwd();
			// Sends account and password when a password is stored. Otherwise it sends the
			// third-party login type and uid kept in preferences.
			if (!TextUtils.isEmpty(pwd)) {
				params.put("username", EyuPreference.I().getAccount());
				params.put("password", EyuPreference.I().getPwd());
			} else {
				String opertype = EyuPreference.I().getString(
						"third_login_type", "");
				String thirdaccount = EyuPreference.I().getString(
						"third_login_uid", "");
				params.put("opertype", opertype);
				params.put("thirdaccount", thirdaccount);
			}

			// The platform code is stored per account under "<account>_loginPlatformCode" and
			// defaults to "".
			params.put(
					"loginPlatformCode",
					EyuPreference.I().getString(
							EyuPreference.I().getAccount()
									+ "_loginPlatformCode", ""));
			fh.post(HttpActions.GETORGANIZE, params,
					new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							// This load shows a progress dialog, unlike the silent fetch in
							// `loadClass`.
							showDialog();
						}

						@Override
						public void onSuccess(String t) {
							dismissdialog();
							if (t != null && !TextUtils.isEmpty(t)) {
								// Only a non-empty body is parsed. On failure just the dialog is
								// dismissed, and `organizes` keeps its previous value.
								organizes = Organize.parseJSON(t);
								organizes = filterOrganizes(organizes);
								updateSave(chooses);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							dismissdialog();
						}

					});

		}
	}

	/**
	 * Drops groups with an empty id and keeps only members whose usertype is "2". The kept
	 * Organize objects are changed in place: their member list is replaced and their number
	 * becomes the kept count as a string. For example, 30 members with 28 of type "2" give "28".
	 */
	private ArrayList<Organize> filterOrganizes(ArrayList<Organize> organizes) {
		ArrayList<Organize> organizes_list = new ArrayList<Organize>();
		for (int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i);
			if (!TextUtils.isEmpty(organize.getOrganizeId())) {
				List<OrganizeMember> organizeMembers = organize.getList();
				List<OrganizeMember> organizeMembers_List = new ArrayList<OrganizeMember>();
				for (int j = 0; j < organizeMembers.size(); j++) {
					OrganizeMember organizeMember = organizeMembers.get(j);
					if ("2".equals(organizeMember.getUsertype())) {
						organizeMembers_List.add(organizeMember);
					}
				}
				organize.setList(organizeMembers_List);
				organize.setOrganizeNumber("" + organizeMembers_List.size());
				organizes_list.add(organize);
			}
		}
		return organizes_list;
	}

	/**
	 * chooses is a comma-joined id string and the test matches whole ids between commas.
	 */
	private void updateSave(String chooses) {
		// For each group, counts the members found in `chooses` and stores that count.
		for (int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i);
			List<OrganizeMember> members = organize.getList();
			int count = 0;
			for (int j = 0; j < members.size(); j++) {
				OrganizeMember organizeMember = members.get(j);
				// Worked example: `chooses` "11,12," is searched as ",11,12,". Member 12 matches
				// through ",12,", and member 1 does not because ",1," is absent.
				if (("," + chooses).contains("," + organizeMember.getPersonid() + ",")) {
					organizeMember.setChoose(true);
					count++;
				}
			}

			// A group is marked whole only when every member matched and it has at least one
			// member. A group with no members never becomes whole.
			if (count == organize.getList().size() && count > 0) {
				organize.setChoose(true);
			}
			organize.setOrganChooseNum(count);
		}

		// Refreshes both the recipient label and the dialog list from the new flags.
		updateOrganize();
		updateCommonbers();
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_send_homework);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		// Back in the title bar goes through `finishActivity`, so it saves the draft just as the
		// system back key does.
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		rightBtn = (Button) findViewById(R.id.rightBtn3);
		rightBtn.setText(R.string.app_history);
		rightBtn.setVisibility(View.VISIBLE);
		// Opens the history list without leaving this screen or saving.
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppHomeworkCreateActivity.this,
						AppHomeworkListActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	private void finishActivity() {
		// Saving comes before `finish`, so every exit path through this method keeps or clears the
		// draft.
		save();
		finish();
	}

	private void save() {
		String save_content = et_content.getText().toString();
		// Untrimmed text that is empty together with no attachments deletes the draft instead of
		// storing an empty one. The chosen recipients alone do not keep a draft.
		if (TextUtils.isEmpty(save_content) && workMessageItems.size() == 0) {
			removeCache();
		} else {
			AppSave appSave = new AppSave();
			appSave.setContent(save_content);
			appSave.setCourse(course);
			appSave.setSele_course_id(sele_course_id);

			// Recipients go into the draft only once `organizes` exists; `resave` later matches
			// them back by person id.
			if (organizes != null) {
				appSave.setVos(getCommonVos(organizes));
			}

			appSave.setWorkitems(workMessageItems);
			EyuApplication.I.saveObject(appSave, EyuPreference.I().getPersonId()+"_work");
			ToastUtil.showToast(getBaseContext(), "已保存草稿");
		}
	}

	private void removeCache() {
		EyuApplication.I.delCache(EyuPreference.I().getPersonId()+"_work");
	}

	private void initView() {
		tv_sub = (TextView) findViewById(R.id.tv_sub);
		tv_attach = (TextView) findViewById(R.id.tv_attach);
		tv_members = (TextView) findViewById(R.id.tv_members);
		et_content = (EditText) findViewById(R.id.et_content);
		ib_record = (ImageButton) findViewById(R.id.btn_voice);
		btn_press_record = (Button) findViewById(R.id.btn_pressed_record);
		layout_group = findViewById(R.id.layout_group);
		extraVoiceLayout = (LinearLayout) findViewById(R.id.layout_voice_extra);
		extraPicLayout = (LinearLayout) findViewById(R.id.layout_pic_extra);
		record_time = (TextView) findViewById(R.id.record_time);

		alllyt = (LinearLayout) findViewById(R.id.all_lyt);
		botoomlyt = (LinearLayout) findViewById(R.id.bottom_lyt);
		// Puts the record icon's animation at rest at start; `voiceBtnTouchDown` starts it again.
		Drawable dr = ib_record.getDrawable();
		if (dr != null) {
			if ((dr instanceof AnimationDrawable)) {
				AnimationDrawable anim = (AnimationDrawable) dr;
				if (anim.isRunning()) {
					anim.stop();
				}
			}
		}

		alllyt.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs on every layout pass. The bottom bar comes back once the gap
						// between the root view and `alllyt` falls to 100 px or less.
						int heightDiff = alllyt.getRootView().getHeight()
								- alllyt.getHeight();
						if (heightDiff > 100) {
							// 大小超过100时，一般为显示虚拟键盘事件
							botoomlyt.setVisibility(View.GONE);
						} else {
							botoomlyt.setVisibility(View.VISIBLE);
						}
					}
				});

		// Caps `et_content` through `CustomLengthFilter` with a limit of 600. Its full callback
		// shows a toast, and its `keep` callback does nothing.
		CustomLengthFilter content_filter = new CustomLengthFilter(600);
		et_content.setFilters(new InputFilter[] { content_filter });
		content_filter
				.setOnFullListener(new CustomLengthFilter.onFullListener() {
					@Override
					public void isFull() {
						ToastUtil
								.showToast(getBaseContext(), "长度超过300个字");
					}

					@Override
					public void keep(int remainCount) {
					}

				});

		// Only these three views are wired here. `onTouch` handles the press-to-record button
		// instead of `onClick`.
		tv_sub.setOnClickListener(this);
		tv_members.setOnClickListener(this);
		btn_press_record.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_members:
			// A non-empty label means recipients exist, so the removal dialog opens; an empty one
			// goes straight to the chooser.
			String s_member = tv_members.getText().toString();
			if (!TextUtils.isEmpty(s_member)) {
				showMembersDialog();
			} else {
				chooseMembers();
			}
			break;
		case R.id.btn_add:
			chooseMembers();
			break;
		case R.id.btn_voice:

			try {
				// Opens an AudioRecord at 8000 Hz, mono, 16-bit PCM with
				// `Settings.RECORD_BUFFER_SIZE`. Failures while creating or starting it are
				// printed, and the panel toggle below still runs.
				record = new AudioRecord(MediaRecorder.AudioSource.MIC,
						8000,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
						Settings.RECORD_BUFFER_SIZE);
				record.startRecording(); // 开启录音
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 延迟停止录音工作
			Handler handlerTemp = new Handler();
			handlerTemp.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						record.stop(); // 延迟200毫秒后停止录音
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}, 200);

			// When `isRecord` is false, the press-to-record button and an empty timer show and
			// `layout_group` hides. The flag is then flipped, so the next tap swaps the panels
			// back.
			if (isRecord) {
				btn_press_record.setVisibility(View.GONE);
				record_time.setVisibility(View.GONE);
				layout_group.setVisibility(View.VISIBLE);
			} else {
				btn_press_record.setVisibility(View.VISIBLE);
				record_time.setVisibility(View.VISIBLE);
				record_time.setText("");
				layout_group.setVisibility(View.GONE);
			}
			isRecord = !isRecord;
			break;
		case R.id.btn_send:
			publishNewWork();
			break;
		case R.id.tv_sub:
			setCourse();
			break;
		case R.id.btn_camera:// 拍照
			// `imgs` is the current image count, so a fifth image is refused with a toast.
			if (imgs < 4) {
				openImageCaptureMenu();
			} else {
				Toast.makeText(getBaseContext(), "图片最多可以发送4张！",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_picture:// 相册
			if (imgs < 4) {
				openCustomGallery();
			} else {
				Toast.makeText(getBaseContext(), "图片最多可以发送4张！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_platement:// 模板
			// Opens the template list with type "0". Request code 110 returns an AppTemplate whose
			// content replaces the text.
			Intent intent = new Intent(this,AppTemplateListActivity.class);
			intent.putExtra("type", "0");
			startActivityForResult(intent, 110);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the input in a fixed order, stopping at the first failure with a toast: recipients
	 * label, content or attachments, subject, then chosen members. It then builds attachments and
	 * sendees and publishes them.
	 */
	private void publishNewWork() {
		String memember = tv_members.getText().toString();
		if (TextUtils.isEmpty(memember)) {
			Toast.makeText(this, R.string.app_choose_object, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		content = et_content.getText().toString();
		// Unlike `save` and `send`, the text is trimmed here, so whitespace-only input counts as
		// empty.
		content = content.trim();
		if (TextUtils.isEmpty(content) && workMessageItems.size() == 0) {
			Toast.makeText(this, R.string.app_input_content, Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (TextUtils.isEmpty(content)) {
			// Reached only when the text is empty but attachments exist. The placeholder depends
			// on which of `sounds` and `imgs` is non-zero.
			if (sounds != 0 && imgs != 0) {
				content = "【语音 图片】";
			} else if (sounds != 0) {
				content = "【语音】";
			} else if (imgs != 0) {
				content = "【图片】";
			}
		}

		if (TextUtils.isEmpty(course)) {
			Toast.makeText(this, R.string.app_choose_subject, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Recipients are rebuilt from the choose flags rather than the label. A member chosen in
		// two groups yields two entries.
		vos = getCommonVos(organizes);
		if (vos.size() == 0) {
			Toast.makeText(this, R.string.app_choose_class, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		List<AppAttach> appAttachs = new ArrayList<AppAttach>();
		for (WorkMessageItem workMessageItem : workMessageItems) {
			AppAttach appAttach = new AppAttach();
			if (workMessageItem.isSign()) {
				// Voice items send the Base64 of the PCM bytes, the length in milliseconds as
				// text, the file name and the extension. Base64 output is ASCII, so building a
				// String from it keeps the characters unchanged.
				appAttach.setContent(new String(new Base64()
						.encode(workMessageItem.getWorkSoundFile())));
				appAttach.setLength(workMessageItem.getTimeLength());
				appAttach.setName(workMessageItem.getSoundFileName());
				appAttach.setType(workMessageItem.getSoundFileExt());
			} else {
				// Image items send the Base64 of the compressed JPEG bytes read in `setPicItem`,
				// with an empty length.
				appAttach.setContent(new String(new Base64()
						.encode(workMessageItem.getWorkHeadLogoFile())));
				appAttach.setLength("");
				appAttach.setName(workMessageItem.getHeadLogoName());
				appAttach.setType(workMessageItem.getHeadLogoExt());
			}
			appAttachs.add(appAttach);
		}
		List<AppSende> appSendes = new ArrayList<AppSende>();
		// One sendee per chosen member, carrying the group id and name it was chosen under.
		for (CommonVo vo : vos) {
			AppSende appSende = new AppSende();
			appSende.setClassId(vo.getClassid());
			appSende.setClassName(vo.getClassname());
			appSende.setSendeeId(vo.getPersonid());
			appSende.setSendeeName(vo.getAccountName());
			appSende.setSendeeType(vo.getUserType());
			appSendes.add(appSende);
		}

		final AppCreateNoticeManager manager = new AppCreateNoticeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResponse>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnEnd(AppResponse resp) {
				dismissdialog();
				// Success requires a non-null response whose code equals "000000". Then the draft
				// is deleted, the history list opens and this screen finishes with RESULT_OK.
				if (resp != null && "000000".equals(resp.getCode())) {
					Toast.makeText(getBaseContext(),
							R.string.app_hw_create_success, Toast.LENGTH_SHORT)
							.show();
					removeCache();
					Intent intent = new Intent(AppHomeworkCreateActivity.this,
							AppHomeworkListActivity.class);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(getBaseContext(), "发布失败！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnError(String error) {
				// The progress dialog is dismissed only when error text is present.
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
				}
			}

		});

		// The sendee count is passed as a decimal string; three chosen members give "3".
		manager.publishWorkNotice("作业通知", content, sele_course_id, course ,""
				+ appSendes.size(), appAttachs, appSendes);

	}

	/**
	 * Another publish path with the same checks, except the text is not trimmed. The attachment
	 * list is turned into JSON on a worker thread and handed to `publishHomework` through
	 * `TeachNoticeHandler`.
	 */
	private void send() {
		String memember = tv_members.getText().toString();
		if (TextUtils.isEmpty(memember)) {
			Toast.makeText(this, R.string.app_choose_object, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		content = et_content.getText().toString();
		if (TextUtils.isEmpty(content) && workMessageItems.size() == 0) {
			Toast.makeText(this, R.string.app_input_content, Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (TextUtils.isEmpty(content)) {
			if (sounds != 0 && imgs != 0) {
				content = "【语音 图片】";
			} else if (sounds != 0) {
				content = "【语音】";
			} else if (imgs != 0) {
				content = "【图片】";
			}
		}

		if (TextUtils.isEmpty(course)) {
			Toast.makeText(this, R.string.app_choose_subject, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		vos = getCommonVos(organizes);
		if (vos.size() == 0) {
			Toast.makeText(this, R.string.app_choose_class, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// A Handler created here binds to the calling thread's looper, so `handleMessage` and
		// `publishHomework` run on that thread rather than the worker.
		TeachNoticeHandler teachNoticeHandler = new TeachNoticeHandler();
		showDialog("正在发送...");
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Gson serialises every field of each item, including the raw sound and image byte
				// arrays.
				String dir = new Gson().toJson(workMessageItems);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = dir;
				teachNoticeHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Acts only on `what == 1`, whose `obj` is the JSON built in `send`.
	 */
	private class TeachNoticeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String dir = (String) msg.obj;
				publishHomework(dir);
			}
		}
	}

	/**
	 * Posts the content, subject, chosen members and the chosen groups as JSON, together with the
	 * attachment JSON. Success is a result equal to "1".
	 */
	private void publishHomework(String dir) {
		PublishHomeWorkManager manager = new PublishHomeWorkManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("正在发送...");
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(AppHomeworkCreateActivity.this, error,
							Toast.LENGTH_SHORT).show();
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if (!TextUtils.isEmpty(result) && "1".equals(result)) {
					removeCache();
					Toast.makeText(getBaseContext(),
							R.string.app_hw_create_success, Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(AppHomeworkCreateActivity.this,
							AppHomeworkListActivity.class);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();

				} else {
					Toast.makeText(getBaseContext(),
							R.string.app_hw_create_fail, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		Gson gson = new Gson();
		manager.publish(
				content,
				course,
				sele_course_id,
				"",
				"",
				vos,
				gson.toJson(getChooseOrganize(organizes)),
				dir);
	}

	/**
	 * Keeps groups with an id. Whole groups are kept as they are; for the others, the member list
	 * is cut down to the chosen members, and a group with none chosen stays with an empty list.
	 * `setList` replaces the list on the same objects held in `organizes`, so unchosen members are
	 * gone from the screen's state after this call.
	 */
	private List<Organize> getChooseOrganize(ArrayList<Organize> organs) {
		List<Organize> organizes = new ArrayList<Organize>();
		for (int i = 0; i < organs.size(); i++) {
			Organize organize = organs.get(i);
			if (!TextUtils.isEmpty(organize.getOrganizeId())) {
				if (organize.isChoose()) {
					organizes.add(organize);
				} else {
					List<OrganizeMember> organizeMembers_List = new ArrayList<OrganizeMember>();
					List<OrganizeMember> organizeMembers = organize.getList();
					for (int j = 0; j < organizeMembers.size(); j++) {
						OrganizeMember organizeMember = organizeMembers.get(j);
						if (organizeMember.isChoose()) {
							organizeMembers_List.add(organizeMember);
						}
					}
					organize.setList(organizeMembers_List);
					organizes.add(organize);
				}
			}
		}
		return organizes;
	}

	/**
	 * Flattens the chosen members of every group into entries tagged with that group's id and
	 * name. For example, two groups with 3 and 2 chosen give 5 entries in group order.
	 */
	private List<CommonVo> getCommonVos(ArrayList<Organize> organizes) {
		List<CommonVo> commonVos = new ArrayList<CommonVo>();
		for (int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i);
			List<OrganizeMember> oms = organize.getList();
			for (int j = 0; j < oms.size(); j++) {
				OrganizeMember oMember = oms.get(j);
				if (oMember.isChoose()) {
					CommonVo commonVo = new CommonVo();
					commonVo.setAccount(oMember.getAccount());
					commonVo.setAccountName(oMember.getName());
					commonVo.setPersonid(oMember.getPersonid());
					commonVo.setUserType(oMember.getUsertype());
					commonVo.setClassid(organize.getOrganizeId());
					commonVo.setClassname(organize.getOrganizeName());
					commonVos.add(commonVo);
				}
			}
		}
		return commonVos;
	}

	private void showMembersDialog() {

		// The dialog is shown before its content view is set, then widened to 90% of the display,
		// so 1080 px gives 972 px.
		memberDialog = new AlertDialog.Builder(this).create();
		memberDialog.show();
		Window window = memberDialog.getWindow();
		window.setContentView(R.layout.app_members_dialog);
		ListView memberListView = (ListView) window
				.findViewById(R.id.listView1);

		adapter = new MemberDialogAdapter(this, commonbers);
		memberListView.setAdapter(adapter);

		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = memberDialog.getWindow().getAttributes();
		layoutParams.width = (int) ((d.getWidth()) * 0.9);
		memberDialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Backed by the `commonbers` list itself, so removing from that list and calling
	 * `notifyDataSetChanged` updates the rows.
	 */
	class MemberDialogAdapter extends ArrayAdapter<CommonMember> {
		private LayoutInflater mInflater;

		public MemberDialogAdapter(Context context, List<CommonMember> beans) {
			super(context, 0, beans);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CommonMember commonMember = getItem(position);
			// Recycled rows get a fresh delete listener on each bind, so the listener always
			// removes the entry at the current position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_member_item, null);
			}
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			ImageButton btn_delete = (ImageButton) convertView
					.findViewById(R.id.btn_delete);
			btn_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					commonbers.remove(commonMember);
					changeChoose(commonMember);
					notifyDataSetChanged();
					// The dialog closes once the last recipient is removed.
					if (commonbers.size() == 0) {
						if (memberDialog != null && memberDialog.isShowing()) {
							memberDialog.dismiss();
						}
					}
				}
			});
			tv_name.setText(commonMember.getName());
			return convertView;
		}

		/**
		 * The entry's id is a group id for a whole-group entry or a person id for a single member,
		 * as `updateCommonbers` builds them. A group match clears the group, its count and all its
		 * members. A person match clears that member and lowers its group's count by one.
		 */
		private void changeChoose(CommonMember commonMember) {
			String id = commonMember.getId();
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				if (!TextUtils.isEmpty(organize.getOrganizeId())) {
					if (id.equals(organize.getOrganizeId())) {
						organize.setChoose(false);
						organize.setOrganChooseNum(0);
						List<OrganizeMember> memlist = organize.getList();
						for (int j = 0; j < memlist.size(); j++) {
							OrganizeMember om = memlist.get(j);
							om.setChoose(false);
						}
					} else {
						List<OrganizeMember> organizeMembers = organize
								.getList();
						for (int j = 0; j < organizeMembers.size(); j++) {
							OrganizeMember organizeMember = organizeMembers
									.get(j);
							if (id.equals(organizeMember.getPersonid())) {
								organizeMember.setChoose(false);
								organize.setOrganChooseNum(organize
										.getOrganChooseNum() - 1);
							}
						}
					}
				}
			}

			// Counts groups that have an id and are not chosen. For example, with four groups
			// where one has an empty id and the other three are unchosen, the count is 3 = 4 − 1,
			// so the empty-id group's flag is cleared too.
			int count_false = 0;
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				if (!TextUtils.isEmpty(organize.getOrganizeId())
						&& !organize.isChoose()) {
					count_false++;
				}
			}
			if (count_false == organizes.size() - 1) {
				for (int i = 0; i < organizes.size(); i++) {
					Organize organize = organizes.get(i);
					if (TextUtils.isEmpty(organize.getOrganizeId())) {
						organize.setChoose(false);
					}
				}
			}
			// Only the label is refreshed here; the dialog list was already edited by the caller.
			updateOrganize();
		}

	}

	private void loadClass() {// 获取班级

		// A cached list of exactly one class is selected in full. With two or more classes nothing
		// is pre-selected and the user must choose.
		ArrayList<Organize> cacheClasses = (ArrayList<Organize>) EyuApplication.I.readObject("eyu.organize");
		if (cacheClasses != null && cacheClasses.size() != 0) {
			if (cacheClasses.size() == 1) {
				setClass(cacheClasses.get(0));
			}
		} else {

			JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
			if (jyUser != null) {
				List<Organize> cacheOrganizes = (List<Organize>) EyuApplication.I.readObject("eyu.organize");

				// Only when nothing usable is cached, and a user is stored, is the list fetched
				// without a dialog. Failure is ignored.
				if (cacheOrganizes == null || cacheOrganizes.size() == 0) {
					FinalHttp fh = new FinalHttp();
					fh.configTimeout(60000);
					AjaxParams params = new AjaxParams();
					String pwd = EyuPreference.I().getPwd();
					if (!TextUtils.isEmpty(pwd)) {
						params.put("username", EyuPreference.I().getAccount());
						params.put("password", EyuPreference.I().getPwd());
					} else {
						String opertype = EyuPreference.I().getString(
								"third_login_type", "");
						String thirdaccount = EyuPreference.I().getString(
								"third_login_uid", "");
						params.put("opertype", opertype);
						params.put("thirdaccount", thirdaccount);
					}

					params.put(
							"loginPlatformCode",
							EyuPreference.I().getString(
									EyuPreference.I().getAccount()
											+ "_loginPlatformCode", ""));
					fh.post(HttpActions.GETORGANIZE, params,
							new AjaxCallBack<String>() {

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(String t) {
									if (t != null && !TextUtils.isEmpty(t)) {
										// The fetched list is not passed through
										// `filterOrganizes`. As with the cache, only a single
										// class is auto-selected.
										List<Organize> mCacheList = Organize.parseJSON(t);
										if (mCacheList != null && mCacheList.size() != 0) {
											if (mCacheList.size() == 1) {
												setClass(mCacheList.get(0));
											}
										}
									}

								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
								}
							});
				}
			}

		}
	}

	/**
	 * Makes `organizes` a one-group list with that group chosen. Every member whose usertype is
	 * not "1" is kept and chosen, and the others are dropped. For example, types 1, 2, 2 leave two
	 * chosen members and a count of 2.
	 */
	private void setClass(Organize organize) {
		organizes = new ArrayList<Organize>();
		organize.setChoose(true);
		List<OrganizeMember> organizeMembers_List = new ArrayList<OrganizeMember>();
		for (int j = 0; j < organize.getList().size(); j++) {

			OrganizeMember members = organize.getList().get(j);
			if(!"1".equals(members.getUsertype())){
			members.setChoose(true);
			organizeMembers_List.add(members);
			}
		}

		organize.setList(organizeMembers_List);
		organize.setOrganChooseNum(organize.getList().size());// 已选班级校友数
		organizes.add(organize);

		updateOrganize();
		updateCommonbers();
	}

	private void chooseMembers() {
		Intent intent = new Intent(this, AppChooseMembersActivity.class);
		// Passes the current groups, which may still be null, to the chooser. Request code 0
		// returns the edited list in `onActivityResult`.
		intent.putExtra("organizes", organizes);
		startActivityForResult(intent, 0);
	}

	private void loadCourse() {
		subjects = new ArrayList<SubjectBean>();

		// The subject list comes from the cached user's `getSubjectList` JSON, parsed with Gson
		// into SubjectBean objects.
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

		String json = jyUser.getSubjectList();

		Type type = new TypeToken<List<SubjectBean>>() {
		}.getType();
		Gson gson = new Gson();
		List<SubjectBean> pList = gson.fromJson(json, type);

		for (int i = 0; i < pList.size(); i++) {
			SubjectBean subjectBean = pList.get(i);
			// Only subjects with a non-empty id are offered. The first kept one becomes the
			// default id and name.
			if (!TextUtils.isEmpty(subjectBean.getSubjectId())) {
				subjects.add(subjectBean);
			}
		}
		if (subjects != null && subjects.size() != 0) {
			sele_course_id = subjects.get(0).getSubjectId();
			course = subjects.get(0).getSubjectName();
			tv_sub.setText(course);
		}
	}

	private void setCourse() {
		// Same pattern as the member dialog: shown first, then given its content and widened to
		// 90% of the display width.
		Dialog subjectDialog = new AlertDialog.Builder(this).create();
		subjectDialog.show();
		Window window = subjectDialog.getWindow();
		window.setContentView(R.layout.app_subjects_dialog);
		ListView subjectListView = (ListView) window
				.findViewById(R.id.listView1);

		SubjectDialogAdapter adapter = new SubjectDialogAdapter(this, subjects);
		subjectListView.setAdapter(adapter);

		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = subjectDialog.getWindow().getAttributes();
		layoutParams.width = (int) ((d.getWidth()) * 0.9);
		subjectDialog.getWindow().setAttributes(layoutParams);

		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped subject sets both the id and the name used at publish time, and the
				// dialog closes.
				SubjectBean subjectBean = (SubjectBean) parent.getAdapter()
						.getItem(position);
				sele_course_id = subjectBean.getSubjectId();
				course = subjectBean.getSubjectName();
				tv_sub.setText(course);
				subjectDialog.dismiss();
			}
		};
		subjectListView.setOnItemClickListener(clickListener);
	}

	class SubjectDialogAdapter extends ArrayAdapter<SubjectBean> {
		private LayoutInflater mInflater;

		public SubjectDialogAdapter(Context context, List<SubjectBean> beans) {
			super(context, 0, beans);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectBean vo = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_subject_item, null);
			}
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			tv_name.setText(vo.getSubjectName());

			return convertView;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking with ACTION_MASK strips the pointer index, so a second finger's down event
		// arrives as a plain action code.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// * 如果某个手指已经按在屏幕上了，而此时又有另一个手指按下，
			// * 或者有一个压力更大的手指按了下去，这种情况下的event.getPointerCount()>1 从而引发 ondown事件
			// 只允许一个手指进行录音
			if (microphoneState != MIC_STATE_PRESSED) {
				// 检查发送语音数量
				if (sounds >= 2) {
					// Returning false at the two-clip limit leaves the rest of this gesture with
					// the button, and the microphone stays DISABLED.
					Toast.makeText(getBaseContext(), "语音最多可以发送2段！",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				voiceBtnTouchDown();
				// PRESSED is set only after recording starts, so repeated down events during one
				// hold are ignored.
				microphoneState = MIC_STATE_PRESSED;
				btn_press_record
						.setBackgroundResource(R.drawable.btn_press_record_pressed);
				btn_press_record.setTextColor(Color.parseColor("#eaeaea"));
			}

			break;
		case MotionEvent.ACTION_UP:
			// After `minRecordTask` has ended a recording and set DISABLED, the later finger-up
			// does nothing.
			if (microphoneState != MIC_STATE_DISABLED)
				upActionEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_HOVER_MOVE:
			break;
		}
		// True for every other action keeps the button receiving the gesture's events.
		return true;
	}

	private void upActionEvent(boolean isrecord) {
		// Stops recording and learns whether the clip is at least 800 ms long.
		boolean record = voiceBtnTouchUp();
		// DISABLED is set before the clip is added, so a second up event cannot add it again.
		microphoneState = MIC_STATE_DISABLED;
		btn_press_record.setBackgroundResource(R.drawable.btn_press_record_normal);
		btn_press_record.setTextColor(Color.parseColor("#8593a3"));
		// isrecord is true only when the one-minute timer ends the recording, and it forces
		// publishing even if voiceBtnTouchUp reported a short clip.
		// Cancelling here keeps the one-minute task from firing again for a recording that has
		// already ended.
		mHandler.removeCallbacks(minRecordTask);
		if (record || isrecord) {
			publishVoice();
		}
		// Stops the elapsed-time ticks and hides the counter. `stopRecord` resets the icon 500 ms
		// later on this thread's looper.
		rHandler.removeCallbacks(RecordTime);
		record_time.setVisibility(View.INVISIBLE);

		Handler handlerTemp = new Handler();
		handlerTemp.postDelayed(new Runnable() {

			@Override
			public void run() {
				stopRecord();
			}
		}, 500);
	}

	/**
	 * Wraps the finished recording as a voice attachment and loads its bytes into memory.
	 */
	private void publishVoice() {
		WorkMessageItem workMessageItem = new WorkMessageItem();
		workMessageItem.setSign(true);
		workMessageItem.setSoundFileExt("pcm");
		String file_path = speech.getAudioFileName();
		// The name is the file name without folder or extension; "/a/b/rec1.pcm" gives "rec1".
		workMessageItem.setSoundFileName(file_path.substring(
				file_path.lastIndexOf("/") + 1, file_path.lastIndexOf(".")));
		workMessageItem.setSoundFile(file_path);
		// Timespan is the milliseconds measured in `voiceBtnTouchUp`, stored as text.
		// `setExtraItem` later parses it back with `Long.parseLong`.
		workMessageItem.setTimeLength("" + speech.getTimespan());

		LocalFileControl readioFile = LocalFileControl.getInstance(this);
		readioFile.startControl(speech.getAudioFileName());
		// The whole file is read into one array sized by its length cast to int; this array is
		// what gets Base64-encoded at publish time.
		int readioFileBufferSize = (int) readioFile.getFileSize();
		byte[] readio = new byte[readioFileBufferSize];
		readioFile.read(0L, readio, readioFileBufferSize);
		readioFile.closeControl();
		workMessageItem.setWorkSoundFile(readio);
		workMessageItems.add(workMessageItem);
		setExtraItem(workMessageItem);
	}

	/**
	 * Inflates one attachment row, wires its play, preview and delete actions, and updates
	 * `sounds` or `imgs` from the row's child count. Both paths end by refreshing the badge.
	 */
	private void setExtraItem(final WorkMessageItem workMessageItem) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		if (workMessageItem.isSign()) {
			extraVoiceLayout.setVisibility(View.VISIBLE);
			final View item = layoutInflater.inflate(
					R.layout.app_homework_extra_voice_item, null);
			item.setTag(workMessageItem);
			animImage = (ImageView) item.findViewById(R.id.icon_sound);
			// `animImage` is a single field reassigned here and when playback starts, so
			// `voiceHandler` animates the newest or last-played icon.
			animImage.setTag(workMessageItem);
			final AnimationDrawable anim = (AnimationDrawable) animImage
					.getDrawable();
			if (anim.isRunning()) {
				anim.stop();
			}

			ImageView iv_read = (ImageView) item
					.findViewById(R.id.icon_sound_no_read);
			TextView tv_length = (TextView) item
					.findViewById(R.id.tv_time_length);
			ImageButton iv_delete = (ImageButton) item
					.findViewById(R.id.btn_delete);
			iv_delete.setTag(workMessageItem);
			iv_read.setVisibility(View.GONE);

			// Requires a numeric millisecond string; a draft item goes through the same parse.
			long duration = Long.parseLong(workMessageItem.getTimeLength());
			tv_length.setText(EduTools.getVoicetimeDesc(duration));

			item.setTag(workMessageItem);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					if (anim.isRunning()) {
						anim.stop();
					}

					if (!speech.getAudioTrackRunState())
						audioplayerState = PLAYER_STATE_STOP;
					// Tapping while anything is playing only stops playback. Playback starts only
					// from the stopped state, and `workMessageItemflag` remembers which item was
					// started.
					if (audioplayerState == PLAYER_STATE_PLAY
							&& workMessageItemflag == (WorkMessageItem) v
									.getTag()) {
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					} else if (audioplayerState == PLAYER_STATE_PLAY
							&& workMessageItemflag != (WorkMessageItem) v
									.getTag()) {
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					} else {
						workMessageItemflag = (WorkMessageItem) v.getTag();
						animImage = (ImageView) v.findViewById(R.id.icon_sound);
						if (!speech.getAudioTrackRunState())
							audioplayerState = PLAYER_STATE_STOP;

						if (audioplayerState == PLAYER_STATE_STOP) {
							audioplayerState = PLAYER_STATE_PLAY;
							String pcmFile = workMessageItem.getSoundFile();
							// An empty path or the text "null" means the clip has no file yet, so
							// the state returns to STOP and a toast is shown.
							if (pcmFile == null || pcmFile.equals("")
									|| pcmFile.equals("null")) {
								audioplayerState = PLAYER_STATE_STOP;
								Toast.makeText(getApplicationContext(),
										"正在加载语音，请稍后重试...",
										Toast.LENGTH_SHORT).show();
								return;
							}
							Log.d(getClass().toString(), "read pcm file name:"
									+ pcmFile);
							int streamType = EyuPreference.I().getInt(
									"streamType", 3);
							speech.startAudioTrack(pcmFile);
						} else {
							audioplayerState = PLAYER_STATE_STOP;
							speech.stopAudioTrack();
						}
					}
				}
			});
			iv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refuses to delete the clip that is playing, comparing items by reference.
					if (workMessageItemflag == (WorkMessageItem) v.getTag()
							&& audioplayerState == PLAYER_STATE_PLAY) {
						Toast.makeText(getApplicationContext(), "该段音频正在播放，不能被删除",
								Toast.LENGTH_SHORT).show();
					} else {
						if (speech.getAudioTrackRunState() == false)
							speech.stopAudioRecord();

						audioplayerState = PLAYER_STATE_STOP;
						String pcmFile = workMessageItem.getSoundFile();
						// Removes the PCM file, the list entry and the row, then recounts `sounds`
						// from the remaining children.
						new File(pcmFile).delete(); // 删除pcm音频文件
						workMessageItems.remove(workMessageItem);
						extraVoiceLayout.removeView(item);
						sounds = extraVoiceLayout.getChildCount();
						if (sounds == 0) {
							extraVoiceLayout.setVisibility(View.GONE);
						}
						updateAttachCount();
					}
				}
			});

			int unit = EduTools.APP_ITEM_UNIT;
			// 语音条宽度随时长增加
			int lineWidth = (int) (unit * (1.0 + duration * 1.0 / 100000.0));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(getBaseContext(), lineWidth),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// LayoutParams margins are pixels, so this gap is 10 px.
			params.leftMargin = 10;
			extraVoiceLayout.addView(item, params);
			sounds = extraVoiceLayout.getChildCount();
		} else {
			extraPicLayout.setVisibility(View.VISIBLE);
			View item = layoutInflater.inflate(
					R.layout.app_homework_extra_image_item, null);
			ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
			int offsetpx = DisplayUtil.dip2px(getBaseContext(), 30.0f);
			// Fits four square tiles across the screen after a 30 dp allowance. For example, 1080
			// px wide with 30 dp as 90 px gives floor(990 / 4) = 247 px.
			int imgwidth = (int) Math.floor((width - offsetpx) / 4.0);
			iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_logo.setBackgroundColor(Color.parseColor("#e0e0e0"));
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(imgwidth, imgwidth));

			ImageButton iv_delete = (ImageButton) item
					.findViewById(R.id.btn_delete);
			iv_logo.setImageBitmap(EduTools.bytes2Bimap(workMessageItem
					.getWorkHeadLogoFile()));

			item.setTag(workMessageItem);
			// Collects image paths in list order and finds the tapped one by path equality; the
			// index stays 0 if none matches.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImagePackage ip = new ImagePackage();
					List<String> urls = new ArrayList<String>();

					for (int i = 0; i < workMessageItems.size(); i++) {
						WorkMessageItem item = workMessageItems.get(i);
						if (!item.isSign()) {
							urls.add(item.getImageFilePath());
						}
					}

					int cur = 0;
					for (int i = 0; i < urls.size(); i++) {
						if (((WorkMessageItem) v.getTag()).getImageFilePath()
								.equals(urls.get(i))) {
							cur = i;
							break;
						}
					}

					ip.setUrls(urls);
					Intent intent_preimg = new Intent(
							AppHomeworkCreateActivity.this,
							PreImageActivity.class);
					intent_preimg.putExtra("imagePackage", ip);
					intent_preimg.putExtra("index", cur);
					startActivity(intent_preimg);

				}
			});
			iv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the list entry and the row and recounts `imgs`. The cache file stays
					// on disk.
					workMessageItems.remove(workMessageItem);
					extraPicLayout.removeView(item);
					imgs = extraPicLayout.getChildCount();
					if (imgs == 0) {
						extraPicLayout.setVisibility(View.GONE);
					}
					updateAttachCount();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			extraPicLayout.addView(item, params);
			imgs = extraPicLayout.getChildCount();
		}
		updateAttachCount();
	}

	/**
	 * Shows the total attachment count; one clip plus two images shows "3". With zero the badge
	 * becomes invisible and keeps its space.
	 */
	private void updateAttachCount() {
		int attach_count = sounds + imgs;
		if (attach_count > 0) {
			tv_attach.setVisibility(View.VISIBLE);
			tv_attach.setText("" + attach_count);
		} else {
			tv_attach.setVisibility(View.INVISIBLE);
			tv_attach.setText("");
		}
	}

	private void showRecordDialog() {
		// Content is set after `show`, and `dimAmount` 0 leaves the screen behind undimmed.
		recordDialog = new AlertDialog.Builder(this).create();
		recordDialog.show();
		Window window = recordDialog.getWindow();
		window.setContentView(R.layout.app_record_dialog);

		WindowManager.LayoutParams layoutParams = recordDialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.dimAmount = 0.0f;
		recordDialog.getWindow().setAttributes(layoutParams);
		iv_record_anim = (ImageView) window.findViewById(R.id.iv_record_anim);
		tv_record_tips = (TextView) window.findViewById(R.id.tv_record_tips);
	}

	private void dismissRecordDialog() {
		if (recordDialog != null && recordDialog.isShowing()) {
			recordDialog.dismiss();
		}
	}

	/**
	 * Fires 60 s after the press. It acts only if the button is still held, setting DISABLED first
	 * and then forcing the clip to be kept through `upActionEvent(true)`.
	 */
	private Runnable minRecordTask = new Runnable() {
		@Override
		public void run() {
			if (microphoneState == MIC_STATE_PRESSED) {
				microphoneState = MIC_STATE_DISABLED;
				upActionEvent(true);
				Toast.makeText(getApplicationContext(), "一次最大录制1分钟的语音消息",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void stopRecord() {
		android.util.Log.i("test", "stoprecord...");
		// Rewinds the record icon to its first frame whether or not it was running. The cast
		// requires the drawable to be an AnimationDrawable.
		AnimationDrawable anim = (AnimationDrawable) ib_record.getDrawable();
		if (anim.isRunning()) {
			anim.stop();
			anim.selectDrawable(0);
		} else {
			anim.selectDrawable(0);

		}
	}

	private synchronized void voiceBtnTouchDown() {
		Drawable dr = ib_record.getDrawable();
		if (dr != null) {
			if ((dr instanceof AnimationDrawable)) {
				AnimationDrawable anim = (AnimationDrawable) dr;
				anim.start();
			}
		}

		// Start time for both the on-screen counter and the clip length. The one-minute cap is
		// scheduled from this moment.
		starttime = System.currentTimeMillis();
		mHandler.postDelayed(minRecordTask, 60 * 1000L);
		// The first tick runs on a new thread. `RecordTime` then reposts itself through
		// `rHandler`, so later ticks run on `rHandler`'s looper.
		new Thread(RecordTime).start();
		record_time.setVisibility(View.VISIBLE);

		speech.startAudioRecord();
	}

	private synchronized boolean voiceBtnTouchUp() {
		boolean bRet = true;
		speech.stopAudioRecord();
		Drawable dr = ib_record.getDrawable();
		if (dr != null) {
			if ((dr instanceof AnimationDrawable)) {
				AnimationDrawable anim = (AnimationDrawable) dr;
				if (anim.isRunning()) {
					anim.stop();
				}
			}
		}
		// Clip length is wall-clock time from press to release. For example, 650 ms is rejected
		// and its file deleted, while 1200 ms is kept as "1200".
		long recordTimeSpan = System.currentTimeMillis() - starttime;
		speech.setTimespan(recordTimeSpan);
		Log.d("Audiofile name: " + speech.getAudioFileName());

		if (recordTimeSpan < 800) {
			bRet = false;
			Toast.makeText(getBaseContext(), "时间太短！", Toast.LENGTH_SHORT)
					.show();
			new File(speech.getAudioFileName()).delete();
		} else {
			try {
				// A kept clip blocks the calling thread for 200 ms before returning.
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		return bRet;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		// Stops playback only if the track is still running, after bringing the state back in line
		// with the player.
		if (speech.getAudioTrackRunState() == false)
			audioplayerState = PLAYER_STATE_STOP;

		if (audioplayerState == PLAYER_STATE_PLAY)
			speech.stopAudioTrack();
	}

	protected void openImageCaptureMenu() {
		Intent intent = new Intent(AppHomeworkCreateActivity.this,
				UseCameraActivity.class);
		// Result code 1 returns the photo path under "image_path". `onEventMainThread` accepts the
		// same path from an event.
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	private void getPic(Intent data, Uri uri) {
		tempFile = null;
		// Content URIs are resolved to a file path through MediaStore; other schemes use the URI
		// path as it is.
		if (uri.getScheme().equals("content")) {
			tempFile = new File(getRealPathFromURI(uri));
		} else {
			tempFile = new File(uri.getPath());
		}
		String img_path = tempFile.getPath();

		setPicItem(img_path);
	}

	private String _getPhotoFilename(Date date) {
		String timeStamp = "";
		// K is the hour 0–11, and m and s are unpadded, so 14:05:09 contributes "259" after the
		// date digits.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddKms");
		String date1 = dateFormat.format(date);
		timeStamp += date1;
		return timeStamp + ".jpg";
	}

	public static Intent createImageIntent(Activity activity, Uri outputFile) {
		// Packs the URI into an ACTION_SEND intent as EXTRA_STREAM.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, outputFile);
		return intent;
	}

	private void openCustomGallery() {
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG");
		// Requests only the free slots: with one image attached, the limit is 3. Results return
		// under request code 200 as "all_path".
		i.putExtra("limit", 4-imgs );
		startActivityForResult(i, 200);
	}

	private Bitmap createThumbnailBitmap(Uri uri, int maxbitmapsize) {
		InputStream is = null;
		Bitmap thum = null;
		try {
			is = getContentResolver().openInputStream(uri);

			// 测量照片大小
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			factoryOptions.inJustDecodeBounds = true;
			// First pass reads only the dimensions. The stream is opened again below because this
			// decode has consumed it.
			BitmapFactory.decodeStream(is, null, factoryOptions);
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				if (is != null) {
					is.close();
				}
			}
			// 读取照片
			int scale = 1;
			// Doubles the sample size until both sides fit. For example, 1000×800 with a limit of
			// 240 goes 1→2→4→8, giving 125×100.
			while ((factoryOptions.outWidth / scale) > maxbitmapsize
					|| (factoryOptions.outHeight / scale) > maxbitmapsize) {
				scale *= 2;
			}
			factoryOptions.inJustDecodeBounds = false;
			factoryOptions.inSampleSize = scale;
			is = getContentResolver().openInputStream(uri);
			Bitmap photo = BitmapFactory.decodeStream(is, null, factoryOptions);
			thum = UserPhotoCacheManager.roundCorners(photo);
		} catch (IOException e) {
			Log.w("ReleaseWeiboActivity", e);
		} finally {
			try {
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					if (is != null) {
						is.close();
					}
				}
			} catch (IOException e) {
				Log.w("ReleaseWeiboActivity", e);
			}
		}
		return thum;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is ignored unless the result is RESULT_OK.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 0:
				if (data != null) {

					Serializable serializable_organize = data
							.getSerializableExtra("organizes");

					if (serializable_organize != null) {

						// Replaces the groups wholesale with the chooser's edited copy, then
						// rebuilds the label and the dialog list.
						organizes = (ArrayList<Organize>) serializable_organize;

						updateOrganize();
						updateCommonbers();
					}

				}

				break;
			case 1:
				/*************拍照页面调用 **************/
				final String path = data.getStringExtra("image_path");
				setPicItem(path);
				break;
			case 110:// 模板
				if (data != null) {
					Serializable template_ser = data
							.getSerializableExtra(AppTemplate.class.getSimpleName());
					if (template_ser != null) {
						AppTemplate appTemplate = (AppTemplate)template_ser;
						et_content.setText(appTemplate.getContent());
					}

				}
				break;
			case 200:
				String[] all_path = data.getStringArrayExtra("all_path");
				// Each returned path becomes its own image attachment, in order.
				for(int i=0;i<all_path.length;i++){
					String image_path =all_path[i];
					setPicItem(image_path);
				}
				break;
			default:
				break;
			}

		}
	}

	private void setPicItem(String img_path) {
		ImageFile imgFile = new ImageFile(img_path);
		// Decodes a sample of the image through ImageFile with the arguments -1 and 1024*1024.
		Bitmap photo = imgFile.getBitmapSample(-1, 1024 * 1024);
		Matrix m = new Matrix();
		int degree = EduTools.readPictureDegree(img_path);
		// Rotates by the degree `EduTools.readPictureDegree` returns; with 90 the width and height
		// swap in the new bitmap.
		m.postRotate(degree);

		Bitmap tmp = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
				photo.getHeight(), m, true);
		// The rotated image is written as JPEG to a separate cache file, and the bytes read below
		// come from that file.
		String out_path = new File(getCacheDir(), System.nanoTime() + ".jpg").getPath();
		imgFile.writeBitmapToFile(tmp, out_path, Bitmap.CompressFormat.JPEG,
				50 * 1024);
		WorkMessageItem workMessageItem = new WorkMessageItem();
		workMessageItem.setHeadLogoExt("png");
		// Name and file are both based on `System.nanoTime()`. The bytes read from `out_path` are
		// what get sent, and `out_path` is what the preview and deletion use.
		workMessageItem.setHeadLogoName("" + System.nanoTime());
		LocalFileControl localFileControl = LocalFileControl.getInstance(this);
		localFileControl.startControl(out_path);
		int bufferSize = (int) localFileControl.getFileSize();
		byte[] buf = new byte[bufferSize];
		localFileControl.read(0L, buf, bufferSize);
		localFileControl.closeControl();
		workMessageItem.setWorkHeadLogoFile(buf);
		workMessageItem.setImageFilePath(out_path);
		workMessageItems.add(workMessageItem);
		setExtraItem(workMessageItem);
	}

	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the MediaStore DATA column of the first row as the file path.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String str = cursor.getString(column_index);
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			cursor.close();
		}

		return str;
	}

	private void updateCommonbers() {
		// A whole chosen group becomes one entry with the group id. Otherwise each chosen member
		// becomes its own entry with the person id. `changeChoose` depends on this id split.
		commonbers = new ArrayList<CommonMember>();

		for (int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i);
			if (!TextUtils.isEmpty(organize.getOrganizeId())) {
				if (organize.isChoose()) {
					CommonMember commonMember = new CommonMember();
					commonMember.setId(organize.getOrganizeId());
					commonMember.setName(organize.getOrganizeName());
					commonMember.setObject(organize);
					commonbers.add(commonMember);
				} else {
					List<OrganizeMember> organizeMembers = organize.getList();
					for (int j = 0; j < organizeMembers.size(); j++) {
						OrganizeMember organizeMember = organizeMembers.get(j);
						if (organizeMember.isChoose()) {
							CommonMember commonMember = new CommonMember();
							commonMember.setId(organizeMember.getPersonid());
							commonMember.setName(organizeMember.getName());
							commonMember.setObject(organizeMember);
							commonbers.add(commonMember);
						}
					}
				}
			}
		}
	}

	private void updateOrganize() {

		// Joins whole-group names or chosen member names with commas and drops the last comma; a
		// whole group "A" plus member "B" gives "A,B". An empty label is what `onClick` and both
		// publish paths treat as no recipients.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i);
			if (!TextUtils.isEmpty(organize.getOrganizeId())) {
				if (organize.isChoose()) {
					sb.append(organize.getOrganizeName());
					sb.append(",");
				} else {
					List<OrganizeMember> organizeMembers = organize.getList();
					for (int j = 0; j < organizeMembers.size(); j++) {
						OrganizeMember organizeMember = organizeMembers.get(j);
						if (organizeMember.isChoose()) {
							sb.append(organizeMember.getName());
							sb.append(",");
						}
					}
				}
			}
		}

		if (sb.length() > 0) {
			tv_members.setText(sb.substring(0, sb.length() - 1));
		} else {
			tv_members.setText("");
		}
	}

	/******************************
	 * (开始录音) 采样变量
	 *****************************/
	AudioRecord record;
	/**
	 * Press time in milliseconds, read by `voiceBtnTouchUp` and the counter.
	 */
	private long starttime;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Stops the clip icon's animation through `voiceHandler`, then stops any playback when
			// the screen is hidden.
			Message msg_stopPlay = voiceHandler.obtainMessage();
			msg_stopPlay.what = PLAYER_STATE_STOP;
			voiceHandler.sendMessage(msg_stopPlay);
			speech.stopAudioTrack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Handler rHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			long nowtime = System.currentTimeMillis();
			// Whole seconds since the press; 12500 ms shows 12".
			long r_time = (nowtime - starttime) / 1000;
			record_time.setText(r_time + "\"");
		}
	};

	private Runnable RecordTime = new Runnable() {
		@Override
		public void run() {
			rHandler.sendEmptyMessage(0);
			// Ticks every 100 ms until `upActionEvent` removes the callback.
			rHandler.postDelayed(RecordTime, 100);
		}

	};

	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// `what` 2 (PLAYER_STATE_STOP) stops the current clip icon's animation; any other
			// value starts it.
			switch (msg.what) {
			case 2:
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					if (anim.isRunning()) {
						anim.stop();
					}
				}
				break;
			default:
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					anim.start();
				}
				break;
			}
		}
	};

	/**
	 * Play and stop notices are sent as messages to `voiceHandler`, which was created on the main
	 * thread while the activity was built, so animation changes run there.
	 */
	public AutoPlayListener autoPlayListener = new AutoPlayListener() {
		@Override
		public void stop() {

			Message msg_stopPlay = voiceHandler.obtainMessage();
			msg_stopPlay.what = PLAYER_STATE_STOP;
			voiceHandler.sendMessage(msg_stopPlay);
			audioplayerState = PLAYER_STATE_STOP;
		}

		@Override
		public void playing() {
			Message msg_PLAY = voiceHandler.obtainMessage();
			msg_PLAY.what = PLAYER_STATE_PLAY;
			voiceHandler.sendMessage(msg_PLAY);
		}
	};

	/**
	 * The item whose clip was last started, compared by reference to decide between stopping and
	 * refusing deletion.
	 */
	public WorkMessageItem workMessageItemflag = null;

	public void onEventMainThread(Intent intent){
		// EventBus delivers Intent events on the main thread. Only those carrying a true
		// "Use_Camera_flag" add the image at "image_path".
		if(intent!=null&&intent.getBooleanExtra("Use_Camera_flag", false)){
			final String path = intent.getStringExtra("image_path");
			setPicItem(path);
		}
	}
}
