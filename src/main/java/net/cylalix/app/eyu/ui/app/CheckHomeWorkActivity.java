/*
 * Shows one homework assignment and adapts the screen to the signed-in user's type, with an option
 * to confirm the homework for user type "2". onCreate reads the homework from the launching
 * intent, fills the text fields and hides or shows controls by user type. When no full message was
 * passed, it fetches the details over the network before building voice and image attachment rows.
 * Voice rows share one play/stop state and the animated icon field animImage, which the speech
 * listener drives through voiceHandler. Leaving the screen or confirming returns the updated item
 * to the caller.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.HomeWorkItem;
import net.cylalix.app.eyu.entity.HomeWorkMsg;
import net.cylalix.app.eyu.entity.ImageEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.WorkMessageItem;
import net.cylalix.app.eyu.entity.WorkResVo;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.HomeWorkDetailManager;
import net.cylalix.app.eyu.manager.HomeWorkTDetailManager;
import net.cylalix.app.eyu.manager.VerifyParentStateManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.LocalFileControl;

/**
 * 家庭作业详情页 需要区分学生，老师，家长
 * 
 * 学生只查看
 * 
 * 家长可以确认作业
 * 
 */
public class CheckHomeWorkActivity extends BaseActivity {
	/**
	 * Values for audioplayerState; one state is shared by every voice row, so starting any row
	 * counts as the single current playback.
	 */
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_STOP = 2;
	private int audioplayerState = PLAYER_STATE_STOP;

	private ImageButton leftBtn;
	private TextView title;
	private View sendObject;
	private View sendState;
	private TextView tv_sendObject;
	private TextView tv_sendState;
	private HomeWorkMsg homeWorkMsg;
	private JyUser jyUser;

	private ArrayList<Organize> organizes;
	private TextView tv_hw_et;
	private LinearLayout extraLayout;
	private HomeWorkItem homeWorkItem;
	private TextView tv_hw_subtime;

	/**
	 * One player serves every voice attachment, so starting a new clip goes through the same
	 * instance that the stop toggle controls.
	 */
	private SpeechManager speech = new SpeechManager();
	private Button btn;
	/**
	 * Points at the sound icon of the most recently inflated or tapped voice row; voiceHandler
	 * animates only this view.
	 */
	private ImageView animImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_check_homework);
		// Either extra may be absent, but initTitle dereferences homeWorkMsg when homeWorkItem is
		// null, so at least one must be present.
		homeWorkMsg = (HomeWorkMsg) getIntent().getSerializableExtra(
				"homeWorkMsg");
		homeWorkItem = (HomeWorkItem) getIntent().getSerializableExtra(
				"homework");
		// initView must run before the user-type branch below, because that branch uses sendObject
		// and sendState, which initView assigns.
		initTitle();
		initView();
		btn = (Button) findViewById(R.id.submit);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		speech.setPlayListener(autoPlayListener);
		// jyUser must be read before loadHomeWorkDetail, which branches on its user type.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

		// Type "0" hides the recipients, state and confirm controls. Type "1" shows recipients and
		// state but no button. Type "2" gets the confirm button. Any other value leaves the layout
		// defaults.
		String type = jyUser.getUsertype();
		if ("0".equals(type)) {
			sendObject.setVisibility(View.GONE);
			sendState.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
			findViewById(R.id.tv_tips).setVisibility(View.GONE);
		} else if ("1".equals(type)) {
			sendObject.setVisibility(View.VISIBLE);
			sendState.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			findViewById(R.id.tv_tips).setVisibility(View.GONE);
		} else if ("2".equals(type)) {

			sendState.setVisibility(View.GONE);
			sendObject.setVisibility(View.GONE);
			// A parent state of "0" means not yet confirmed, so the active button and tips are
			// shown; any other value shows a disabled gray button labelled as already confirmed.
			if ("0".equals(homeWorkItem.getParentState())) {
				btn.setVisibility(View.VISIBLE);
				findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
				btn.setBackgroundResource(R.drawable.gray_btn);
				btn.setEnabled(false);
				btn.setText(R.string.app_hw_has_confirm);
				findViewById(R.id.tv_tips).setVisibility(View.GONE);
			}
		}
		// The detail request needs homeWorkItem's message id, and only types "1" and "2" issue
		// one, so other types show only what initView filled in.
		if (homeWorkMsg == null) {// 家庭作业接口 workmessageitems 为空，此时需要再调用详情页面接口，得到附件里面的录音文件
			loadHomeWorkDetail();
		} else {
			setupView();
			setExtraItems(homeWorkMsg.getWorkMessageItems());
		}
	}

	/**
	 * Null or empty lists add nothing and leave extraLayout's visibility unchanged.
	 */
	private void setExtraItems(List<WorkMessageItem> workMessageItems) {
		if (workMessageItems == null || workMessageItems.size() == 0) {
			return;
		}
		for (int i = 0; i < workMessageItems.size(); i++) {
			WorkMessageItem workMessageItem = workMessageItems.get(i);
			setExtraItem(workMessageItem);
		}
	}

	private void setExtraItem(final WorkMessageItem workMessageItem) {
		extraLayout.setVisibility(View.VISIBLE);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Signed items are voice clips; all others are shown as images decoded from the bytes the
		// item carries.
		if (workMessageItem.isSign()) {
			final View item = layoutInflater.inflate(
					R.layout.app_homework_extra_item, null);
			animImage = (ImageView) item.findViewById(R.id.icon_sound);
			ImageView iv_read = (ImageView) item
					.findViewById(R.id.icon_sound_no_read);
			TextView tv_length = (TextView) item
					.findViewById(R.id.tv_time_length);
			iv_read.setVisibility(View.GONE);
			// The duration string must parse as a long, or parseLong throws while the row is being
			// built.
			tv_length.setText(EduTools.getVoicetimeDesc(Long
					.parseLong(workMessageItem.getTimeLength())));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-pointing animImage at the tapped row makes playback callbacks animate
					// this row's icon instead of the last inflated one.
					animImage = (ImageView) item.findViewById(R.id.icon_sound);
					// If the player has finished on its own, the state is reset, so the next tap
					// starts playback instead of only stopping.
					if (!speech.getAudioTrackRunState()) {
						audioplayerState = PLAYER_STATE_STOP;
					}
					if (audioplayerState == PLAYER_STATE_STOP) {

						audioplayerState = PLAYER_STATE_PLAY;
						String pcmFile = workMessageItem.getSoundFile();
						// A missing sound path, including the literal text "null", reverts the
						// state and tells the user the voice is still loading.
						if (pcmFile == null || pcmFile.equals("")
								|| pcmFile.equals("null")) {
							audioplayerState = PLAYER_STATE_STOP;
							Toast.makeText(getApplicationContext(),
									"正在加载语音，请稍后重试...", Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.d(this.getClass().toString(), "read pcm file name:"
									+ pcmFile);
							int streamType = EyuPreference.I().getInt(
									"streamType", AudioManager.STREAM_MUSIC);
							speech.startAudioTrack(pcmFile);
						}
					} else {
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					}
				}
			});
			LinearLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			extraLayout.addView(item, params);
		} else {
			final View item = layoutInflater.inflate(
					R.layout.app_homework_extra_image_item, null);
			ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
			// The thumbnail and the full-screen preview both use the item's raw image bytes; no
			// network load is involved.
			iv_logo.setImageBitmap(EduTools.bytes2Bimap(workMessageItem
					.getWorkHeadLogoFile()));
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageEntity imageEntity = new ImageEntity();
					imageEntity.setBitmap(workMessageItem.getWorkHeadLogoFile());
					Intent intent = new Intent(CheckHomeWorkActivity.this,
							PreImageActivity.class);
					intent.putExtra("imageEntity", imageEntity);
					startActivity(intent);
				}
			});
			LinearLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			extraLayout.addView(item, params);
		}

	}

	/**
	 * Fills the fields from homeWorkMsg, overwriting what initView copied from homeWorkItem, and
	 * blanks the send-state text.
	 */
	private void setupView() {

		findViewById(R.id.pre_layout).setVisibility(View.GONE);
		tv_hw_content.setText(homeWorkMsg.getCourse());
		tv_hw_time.setText(homeWorkMsg.getPublishDate());
		tv_hw_subtime.setText(homeWorkMsg.getEndDate());
		tv_sendState.setText("");
		tv_hw.setText(homeWorkMsg.getMessageContent());
		tv_hw_et.setText(homeWorkMsg.getTimeLength());

		String treeStr = homeWorkMsg.getTreeStr();
		// getTree refreshes organizes only for a non-empty tree string; otherwise any earlier list
		// stays and is shown again.
		getTree(treeStr);
		if (organizes != null && organizes.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < organizes.size(); i++) {
				sb.append(organizes.get(i).getOrganizeName());
				sb.append(",");
			}
			// Drops the trailing comma: names "一班" and "二班" build "一班,二班," and display "一班,二班".
			tv_sendObject.setText(sb.substring(0, sb.length() - 1));
		}
	}

	private TextView tv_hw_content;// 课程内容
	private TextView tv_hw_time;// 布置日期
	private TextView tv_hw;

	private void initView() {
		sendObject = findViewById(R.id.layout_send_object);
		sendState = findViewById(R.id.layout_send_state);

		tv_sendObject = (TextView) findViewById(R.id.hw_object);
		tv_sendState = (TextView) findViewById(R.id.hw_state);
		tv_hw_content = (TextView) findViewById(R.id.hw_content);
		tv_hw_time = (TextView) findViewById(R.id.hw_time);
		tv_hw_et = (TextView) findViewById(R.id.hw_et);
		tv_hw_subtime = (TextView) findViewById(R.id.hw_sub_time);
		tv_hw = (TextView) findViewById(R.id.tv_hw);
		extraLayout = (LinearLayout) findViewById(R.id.extra_layout);
		// Prefills the fields from the list item so the page has content while details load; the
		// raw parent-state code goes into tv_sendState.
		if (homeWorkItem != null) {
			tv_hw_content.setText(homeWorkItem.getCourse());
			tv_hw_time.setText(homeWorkItem.getPublishDate());
			tv_hw_subtime.setText(homeWorkItem.getEndDate());
			tv_sendState.setText(homeWorkItem.getParentState());
			tv_hw.setText(homeWorkItem.getMessageContent());
		}
		sendObject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckHomeWorkActivity.this,
						ShowMemberActivity.class);
				// organizes is filled by getTree, so before a tree has been parsed the recipient
				// screen receives null.
				intent.putExtra("organize", organizes);
				startActivity(intent);
			}
		});
	}

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);

		// The title comes from homeWorkItem when present and otherwise from homeWorkMsg.
		if (homeWorkItem == null) {
			title.setText(homeWorkMsg.getMessageContent());
		} else {
			title.setText(homeWorkItem.getMessageContent());
		}
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back and the title bar's left button both exit through finishActivity, so either way the
		// caller gets the item marked as read.
		finishActivity();
	}

	private void finishActivity() {
		// Without a list item, the activity finishes with no result set.
		if (homeWorkItem != null) {
			Intent intent = new Intent();
			homeWorkItem.setIsRead(1);
			intent.putExtra("homeWorkItem", homeWorkItem);
			setResult(RESULT_OK, intent);
		}
		this.finish();
	}

	/**
	 * 加载作业详情
	 */
	private void loadHomeWorkDetail() {
		String type = jyUser.getUsertype();
		// The teacher request also rebuilds the recipient list; the parent branch skips that
		// because recipients are hidden for type "2".
		if ("1".equals(type)) {// 老师执行该接口
			HomeWorkTDetailManager manager = new HomeWorkTDetailManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<HomeWorkMsg>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String msg) {
					// The progress dialog is dismissed only when the error carries a non-empty
					// message.
					if (!TextUtils.isEmpty(msg)) {
						dismissdialog();
					}
				}

				@Override
				public void OnEnd(HomeWorkMsg result) {
					dismissdialog();
					if (result != null) {

						tv_hw_et.setText(result.getTimeLength());
						String treeStr = result.getTreeStr();
						getTree(treeStr);
						if (organizes != null && organizes.size() > 0) {
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < organizes.size(); i++) {
								sb.append(organizes.get(i).getOrganizeName());
								sb.append(",");
							}
							tv_sendObject.setText(sb.substring(0, sb.length() - 1));
						}
						// Attachments from the response are appended to extraLayout as remote
						// resources rather than inline items.
						setExtraResItems(result.getResList());
					}
				}
			});
			manager.homeWorkDetail(homeWorkItem.getWorkmessageid());
		} else if ("2".equals(type)) {// 家长执行该接口
			HomeWorkDetailManager manager = new HomeWorkDetailManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<HomeWorkMsg>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String msg) {
					if (!TextUtils.isEmpty(msg)) {
						dismissdialog();
					}
				}

				@Override
				public void OnEnd(HomeWorkMsg result) {
					dismissdialog();
					if (result != null) {

						tv_hw_et.setText(result.getTimeLength());
						String treeStr = result.getTreeStr();
						getTree(treeStr);
						setExtraResItems(result.getResList());
					}
				}
			});
			manager.homeWorkDetail(homeWorkItem.getWorkmessageid());
		}
	}

	/**
	 * Null or empty lists add nothing; each resource becomes a voice row or an image row.
	 */
	private void setExtraResItems(List<WorkResVo> resList) {
		if (resList == null || resList.size() == 0) {
			return;
		}
		for (int j = 0; j < resList.size(); j++) {
			WorkResVo workResVo = resList.get(j);
			setExtraResItem(workResVo);
		}
	}

	private void setExtraResItem(final WorkResVo workResVo) {
		extraLayout.setVisibility(View.VISIBLE);
		LayoutInflater layoutInflater = LayoutInflater.from(CheckHomeWorkActivity.this);
		// A non-empty soundLength marks the resource as audio; every other resource is treated as
		// an image with small and large URLs.
		if (!TextUtils.isEmpty(workResVo.soundLength)) {
			final View item = layoutInflater.inflate(R.layout.app_homework_extra_item, null);
			animImage = (ImageView) item.findViewById(R.id.icon_sound);
			final ImageView iv_read = (ImageView) item.findViewById(R.id.icon_sound_no_read);
			TextView tv_length = (TextView) item.findViewById(R.id.tv_time_length);
			final String pcmFile = workResVo.getSoundFileUrl();
			// The local cache name is the URL's hash code as eight hex digits: a hash of 255 gives
			// "000000ff.pcm", and a hash of -1 gives "ffffffff.pcm". A null URL maps to
			// "00000000.pcm".
			String fileName = String.format("%08x.pcm", pcmFile == null ? 0 : pcmFile.hashCode());
			final File audioFile = new File(LocalFileControl.getInstance(CheckHomeWorkActivity.this)
					.getAudioPath(), fileName);
			// The unread marker shows whenever no cached copy exists, so a clip counts as heard
			// once it has been downloaded.
			if (audioFile.exists()) {
				iv_read.setVisibility(View.GONE);
			} else {
				iv_read.setVisibility(View.VISIBLE);
			}
			tv_length.setText(EduTools.getVoicetimeDesc(Long
					.parseLong(workResVo.getSoundLength())));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					animImage = (ImageView) item.findViewById(R.id.icon_sound);
					if (!speech.getAudioTrackRunState()) {
						audioplayerState = PLAYER_STATE_STOP;
					}
					if (audioplayerState == PLAYER_STATE_STOP) {

						audioplayerState = PLAYER_STATE_PLAY;

						if (pcmFile == null || pcmFile.equals("")
								|| pcmFile.equals("null")) {
							audioplayerState = PLAYER_STATE_STOP;
							Toast.makeText(getApplicationContext(),
									"正在加载语音，请稍后重试...", Toast.LENGTH_SHORT)
									.show();
						} else {
							int streamType = EyuPreference.I().getInt(
									"streamType", AudioManager.STREAM_MUSIC);

							Log.d(this.getClass().toString(), "read pcm file name:"
									+ pcmFile);
							// A cached file plays at once; otherwise the clip is downloaded to the
							// cache path first and played when the download succeeds.
							if (audioFile.exists()) {

								iv_read.setVisibility(View.GONE);

								speech.startAudioTrack(audioFile.getPath());
							} else {

								iv_read.setVisibility(View.VISIBLE);
								FinalHttp finalHttp = new FinalHttp();
								finalHttp.download(pcmFile, audioFile.getPath(),
										new AjaxCallBack<File>() {

											@Override
											public void onSuccess(File t) {
												super.onSuccess(t);
												if (t != null) {

													iv_read.setVisibility(View.GONE);
													speech.startAudioTrack(t.getPath());
												}
											}

											@Override
											public void onFailure(Throwable t,
													int errorNo, String strMsg) {
												super.onFailure(t, errorNo,
														strMsg);
											}
										});
							}
						}
					} else {
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					}
				}
			});
			LinearLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			extraLayout.addView(item, params);
		} else {
			final View item = layoutInflater.inflate(
					R.layout.app_homework_extra_image_item, null);
			ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);

			// The thumbnail loads from the small URL, and tapping passes the large URL to the
			// preview screen.
			ImageLoader.getInstance().displayImage(workResVo.getSmallLogoUrl(), iv_logo, EyuApplication.displayOptions(true, true));
			item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageEntity imageEntity = new ImageEntity();
					imageEntity.setUrl(workResVo.getLargeLogoUrl());
					Intent intent = new Intent(CheckHomeWorkActivity.this,PreImageActivity.class);
					intent.putExtra("imageEntity", imageEntity);
					startActivity(intent);
				}
			});

			LinearLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			extraLayout.addView(item, params);
		}
	}

	/**
	 * Parses a JSON array of organize nodes into organizes; nested subNode children stay inside
	 * each top-level node, so only top-level names are joined for display.
	 */
	private void getTree(String treeStr) {
		// treeStr : "[ {"organizeid":"ZY0102",
		// "organizeName":"语文",
		// "organizetype" : "1",
		// "subNode":[
		// {"organizeid":"11344", "organizeName":"一班",
		// "organizetype" : "1",
		// "subNode":[ {"organizeid":"123456",
		// "organizeName":"学生甲",
		// "organizetype" : "3", "subNode":[]}
		// ]},
		// {"organizeid":"11345", "organizeName":"二班","organizetype" : "1",
		// "subNode":[ {"organizeid":"123456",
		// "organizeName":"学生甲",
		// "organizetype" : "3", "subNode":[]}
		// ]}
		// ]},
		// {"organizeid":"ZY0101", "organizeName":"数学",
		// "organizetype" : "1",
		// "subNode":[ {"organizeid":"11344", "organizeName":"一班",
		// "organizetype" : "1",
		// "subNode":[ {"organizeid":"123456",
		// "organizeName":"学生甲","organizetype" : "3", "subNode":[]}]},
		// {"organizeid":"11345", "organizeName":"二班",
		// "organizetype" : "1",
		// "subNode":[ {"organizeid":"123456",
		// "organizeName":"学生甲","organizetype" : "3",
		// "subNode":[]}]}
		// ]}
		// ]";
		if (!TextUtils.isEmpty(treeStr)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Organize>>() {
			}.getType();
			// Replaces organizes wholesale; malformed JSON makes Gson throw.
			organizes = gson.fromJson(treeStr, type);
		}
	}

	/**
	 * Joins names with commas and no trailing separator: ["a","b"] gives "a,b", an empty list
	 * gives "", and null gives "".
	 */
	private CharSequence formatName(List<String> names) {

		if (names == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i));
			if (i != names.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Sends the parent's confirmation for this homework, keyed by the message id and the user's
	 * person id.
	 */
	private void submit() {
		VerifyParentStateManager manager = new VerifyParentStateManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String msg) {
				// Errors with an empty message neither dismiss the dialog nor show a toast.
				if (!TextUtils.isEmpty(msg)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				// Only the result "1" counts as success; the item is marked confirmed and read and
				// returned to the caller before the activity closes.
				if ("1".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.app_hw_confirm_success, 
							Toast.LENGTH_SHORT).show();
					btn.setVisibility(View.GONE);
					Intent intent = new Intent();
					homeWorkItem.setParentState("1");
					homeWorkItem.setIsRead(1);
					intent.putExtra("homeWorkItem", homeWorkItem);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(getBaseContext(), R.string.app_hw_confirm_fail, 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.verify(homeWorkItem.getWorkmessageid(), jyUser.getPersonid());
	}

	/**
	 * 动画处理
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 2 stops the current icon's animation and any other code starts it; the cast
			// requires the sound icon's drawable to be an AnimationDrawable.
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
	public static final int MIC_STATE_PRESSED = 0x01;
	public static final int MIC_STATE_DISABLED = 0x02;
	/**
	 * Player callbacks are posted through voiceHandler, so the animation changes run on the thread
	 * the handler was created with rather than the thread that calls the listener.
	 */
	public AutoPlayListener autoPlayListener = new AutoPlayListener() {
		@Override
		public void stop() {
			Message message = voiceHandler.obtainMessage();
			// Code 2 is the stop code that voiceHandler checks for.
			message.what = 2;
			voiceHandler.sendMessage(message);
		}

		@Override
		public void playing() {
			Message message = voiceHandler.obtainMessage();
			// Any code other than 2 starts the animation in voiceHandler; 1 is used for playing.
			message.what = 1;
			voiceHandler.sendMessage(message);
		}
	};
}
