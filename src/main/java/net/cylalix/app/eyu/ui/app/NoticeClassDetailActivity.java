/*
 * Shows one class notification: the list item passed in the launching Intent fills the title, time
 * and content at once, then a background load fetches the full detail and redraws them. The detail
 * also carries a JSON list of target organizations, shown as a comma-joined line, and attached
 * resources, each added as a voice or an image tile in a horizontal strip. Voice tiles cache their
 * audio under a hashed file name, play through a shared SpeechManager, and drive a frame animation
 * through callbacks relayed by a Handler. Closing by either back path returns the item to the
 * caller.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import net.cylalix.app.eyu.entity.ClassNotifiDetail;
import net.cylalix.app.eyu.entity.ClassNotifyItem;
import net.cylalix.app.eyu.entity.ImageEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.WorkResVo;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ClassDetailManager;
import net.cylalix.app.eyu.manager.ClassDetailTManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.LocalFileControl;

/**
 * 
 * 描述： 班级通知详情
 */
public class NoticeClassDetailActivity extends BaseActivity {

	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;
	private TextView tv_object;
	/**
	 * Read in onCreate; its user type picks the detail loader and whether the send-object row is
	 * shown.
	 */
	private JyUser jyUser;
	private View sendObject;
	private View line_object;

	private ImageButton leftBtn;
	private TextView title;
 
	/**
	 * Taken from the "classNotifyItem" extra; it supplies the first screen values, the id for the
	 * detail request, and the result returned on close.
	 */
	private ClassNotifyItem classNotifyItem;
	/**
	 * Stays null until a detail arrives with a non-empty tree string; it is what the send-object
	 * row hands to ShowMemberActivity.
	 */
	private ArrayList<Organize> organizes;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Gets one child per attached resource; it and its scroll view are made visible by the first
	 * resource added.
	 */
	private LinearLayout extraLayout;
	
	public static final int MIC_STATE_PRESSED = 1;
	public static final int MIC_STATE_DISABLED = 2;

	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_STOP = 2;

	/**
	 * One state shared by every voice tile, so while any tile plays, a tap on any voice tile stops
	 * playback instead of starting another.
	 */
	private int audioplayerState = PLAYER_STATE_STOP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_class_notify_detail);
		// The field initializer for speech has already run by now, so the listener is in place
		// before any tile can start playback.
		speech.setPlayListener(autoPlayListener);
		// Both values must be set before initView and loadDetail, which dereference them.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		classNotifyItem = (ClassNotifyItem) getIntent().getSerializableExtra("classNotifyItem");
		
		initTitle();
		initView();
		loadDetail();
	}

	private void initTitle() {
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		
		title = (TextView)findViewById(R.id.title);
		title.setText("班级通知");
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}
	
	/**
	 * Back goes through the same path as the left button, so the caller always gets RESULT_OK with
	 * the item.
	 */
	@Override
	public void onBackPressed() {
		finishActivity();
	}
	
	private void finishActivity() {
		Intent intent = new Intent();
		intent.putExtra("notice_class", classNotifyItem);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_object = (TextView) findViewById(R.id.class_object);
		sendObject = findViewById(R.id.layout_send_object);
		line_object = findViewById(R.id.send_object_line);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scroll);
		extraLayout = (LinearLayout) findViewById(R.id.extra_layout);
		// Type "1" shows the send-object row and "2" hides it; any other value keeps the layout's
		// own visibility.
		String type = (jyUser.getUsertype());
		if ("1".equals(type)) {
			sendObject.setVisibility(View.VISIBLE);
			line_object.setVisibility(View.VISIBLE);
		} else if ("2".equals(type)) {
			sendObject.setVisibility(View.GONE);
			line_object.setVisibility(View.GONE);
		}

		tv_title.setText(classNotifyItem.getNotificationName());

		tv_time.setText(classNotifyItem.getNotificationTime());

		tv_content.setText(classNotifyItem.getNotificationcontent());
	}

	/**
	 * A null or empty string leaves organizes as it was; Gson builds an ArrayList for a List
	 * target, which the cast depends on.
	 */
	private void getTree(String treeStr) {
		if (!TextUtils.isEmpty(treeStr)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Organize>>() {
			}.getType();
			organizes = (ArrayList<Organize>) gson.fromJson(treeStr, type);
		}
	}

	/**
	 * Both branches differ only in the manager class used; a user type other than "1" or "2"
	 * starts no request.
	 */
	private void loadDetail() {
		String type = (jyUser.getUsertype());
		if ("1".equals(type)) {
			ClassDetailTManager manager = new ClassDetailTManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClassNotifiDetail>() {
				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String msg) {
					// A toast appears only for a non-empty message.
					if (!TextUtils.isEmpty(msg)) {
						dismissdialog();
						Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
								.show();
					}

				}

				@Override
				public void OnEnd(ClassNotifiDetail detail) {
					// The dialog is closed before the null check, so it closes even when no detail
					// is delivered.
					dismissdialog();
					if (detail != null) {
						setupView(detail);
					}
				}
			});
			manager.loadClassDetail(classNotifyItem.getClassnotificationid());
		} else if ("2".equals(type)) {
			ClassDetailManager manager = new ClassDetailManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClassNotifiDetail>() {
				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String msg) {
					if (!TextUtils.isEmpty(msg)) {
						dismissdialog();
						Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
								.show();
					}

				}

				@Override
				public void OnEnd(ClassNotifiDetail detail) {
					dismissdialog();
					if (detail != null) {
						setupView(detail);
					}
				}
			});
			manager.loadClassDetail(classNotifyItem.getClassnotificationid());
		}

	}

	private void setupView(ClassNotifiDetail detail) {
		tv_title.setText(detail.getNotificationName());

		tv_time.setText(detail.getNotificationTime());

		tv_content.setText(detail.getNotificationcontent());

		getTree(detail.getTreeStr());
		if (organizes != null) {
			// Each name is followed by a comma and the last one is cut off, so names A and B
			// become "A,B"; an empty list leaves the text as it was.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < organizes.size(); i++) {
				sb.append(organizes.get(i).getOrganizeName());
				sb.append(",");
			}
			if (sb.length() > 0) {
				tv_object.setText(sb.substring(0, sb.length() - 1));
			}
		}
		// The listener passes organizes as it stands when tapped, which can still be null.
		sendObject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoticeClassDetailActivity.this,
						ShowMemberActivity.class);
				intent.putExtra("organize", organizes);
				startActivity(intent);
			}
		});
		
		// Resource tiles are appended, not replaced, on each call.
		setExtraResItems(detail.getResList());
	}

	private void setExtraResItems(List<WorkResVo> resList) {
		if (resList != null && resList.size() != 0) {
			for (int j = 0; j < resList.size(); j++) {
				WorkResVo workResVo = resList.get(j);
				setExtraResItem(workResVo);
			}
		}
	}

	/**
	 * 作业 资源
	 * 
	 * @param workResVo
	 */
	private void setExtraResItem(final WorkResVo workResVo) {
		extraLayout.setVisibility(View.VISIBLE);
		horizontalScrollView.setVisibility(View.VISIBLE);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// A non-empty soundLength marks a voice resource; anything else is shown as an image tile.
		if (!TextUtils.isEmpty(workResVo.soundLength)) {//语音资源
			final View item = layoutInflater.inflate(R.layout.app_homework_extra_item, null);
			animImage = (ImageView) item.findViewById(R.id.icon_sound);
			
			final ImageView iv_read = (ImageView) item.findViewById(R.id.icon_sound_no_read);
			TextView tv_length = (TextView) item.findViewById(R.id.tv_time_length);
			final String pcmFile =  workResVo.getSoundFileUrl();
			// The cache name is the URL's hash in eight hex digits, so a hash of 255 gives
			// "000000ff.pcm" and -1 gives "ffffffff.pcm"; a null URL hashes as the text "null".
			final String fileName = String.format("%08x.pcm", String.valueOf(pcmFile).hashCode());
			
			final File audioFile = new File(
					LocalFileControl.getInstance(this).getAudioPath(), fileName);
			// The unread marker shows while no cached file exists.
			if(audioFile.exists()) {
				iv_read.setVisibility(View.GONE);
			} else {
				iv_read.setVisibility(View.VISIBLE);
			}
			// soundLength must parse as a long, or parseLong throws NumberFormatException.
			tv_length.setText(EduTools.getVoicetimeDesc(Long.parseLong(workResVo.getSoundLength())));
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Points the animation at the tapped tile, since inflation left it on the most
					// recently added one.
					animImage = (ImageView) item.findViewById(R.id.icon_sound);
					// If the track has ended on its own, the state is reset so this tap starts
					// playback.
					if (!speech.getAudioTrackRunState()) {
						audioplayerState = PLAYER_STATE_STOP;
					}
					if (audioplayerState == PLAYER_STATE_STOP) {
						audioplayerState = PLAYER_STATE_PLAY;
						// A null, empty or "null" URL drops back to the stopped state, so the next
						// tap tries again.
						if(pcmFile==null||pcmFile.equals("")||pcmFile.equals("null")){
							audioplayerState = PLAYER_STATE_STOP;
							Toast.makeText(getApplicationContext(), "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT).show();
						}else{
							EyuPreference.I().getInt("streamType", AudioManager.STREAM_MUSIC);
							Log.d(this.getClass().toString(), "read pcm file name:" + pcmFile);
							// A cached file plays at once; otherwise the file is downloaded to the
							// same cache path and played on success, which also hides the unread
							// marker.
							if(audioFile.exists()) {
								iv_read.setVisibility(View.GONE);
								speech.startAudioTrack(audioFile.getPath());
							} else {
								iv_read.setVisibility(View.VISIBLE);
								FinalHttp finalHttp = new FinalHttp();
								finalHttp.download(pcmFile, audioFile.getPath(), new AjaxCallBack<File>() {
							        @Override
							        public void onSuccess(File t) {
							            super.onSuccess(t);
							            if (t != null) {
							            	iv_read.setVisibility(View.GONE);
											speech.startAudioTrack(t.getPath());
							            }
							        }
		
							        @Override
							        public void onFailure(Throwable t, int errorNo, String strMsg) {
							            super.onFailure(t, errorNo, strMsg);
							        }
							    });
							}
						}
					} else {
						// A tap while playing stops the track for whichever tile is playing.
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// LayoutParams margins are in pixels, so tiles sit 10 pixels apart whatever the screen
			// density.
			params.leftMargin = 10;
			extraLayout.addView(item, params);
		} else {
			View item = layoutInflater.inflate(R.layout.app_homework_extra_image_item, null);
			ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
			// Loads the small image into the tile; the tap opens the large image URL in
			// PreImageActivity.
			ImageLoader.getInstance().displayImage(
					workResVo.getSmallLogoUrl(), iv_logo,
					EyuApplication.displayOptions(true, true));
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageEntity imageEntity = new ImageEntity();
					imageEntity.setUrl(workResVo.getLargeLogoUrl());
					Intent intent = new Intent(NoticeClassDetailActivity.this,
							PreImageActivity.class);
					intent.putExtra("imageEntity", imageEntity);
					startActivity(intent);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			extraLayout.addView(item, params);
		}

	}
	
	/**语音播放动画**/
	private ImageView animImage;
	/**
	 * Created with the activity, so onCreate can register its listener before any tile exists.
	 */
	private SpeechManager speech = new SpeechManager();
	
	/**
	 * Message 2 stops the frame animation on animImage and every other value starts it; both run
	 * on the thread that created the Handler.
	 */
	private Handler voiceHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (animImage != null) {
					// Assumes the icon_sound drawable is an AnimationDrawable, or the cast throws.
					AnimationDrawable animationDrawable = (AnimationDrawable) animImage.getDrawable();
					if (animationDrawable.isRunning())
						animationDrawable.stop();
				}
				break;
			default:
				if (animImage != null) {
					AnimationDrawable animationDrawable = (AnimationDrawable) animImage.getDrawable();
					animationDrawable.start();
				}
				break;
			}
		};
	};
	
	/**
	 * Each callback posts a message to voiceHandler rather than touching the views directly, so
	 * the animation changes happen on the Handler's thread whatever thread SpeechManager calls
	 * from.
	 */
	public AutoPlayListener autoPlayListener = new AutoPlayListener() {
		@Override
		public void stop() {
			Message message = voiceHandler.obtainMessage();
			message.what = 2;
			voiceHandler.sendMessage(message);
		}

		@Override
		public void playing() {
			Message message = voiceHandler.obtainMessage();
			message.what = 1;
			voiceHandler.sendMessage(message);
		}
	};

}
