/*
 * Shows and sends the messages of one conversation, chosen by the chatId, isGroup and isOpen
 * extras, using local greenDAO tables for messages and a per-chat history row. ChatTask loads the
 * newest matching rows into the messages list that ChatAdapter renders, and marks the chat's
 * unread rows as read. Sending text, voice, an image or a file builds a Message, writes it and the
 * chat's history row in a background task, appends it to the list and hands a packed body to
 * IMConnectorManager. Send results, group changes and table updates arrive as Bundles on EventBus
 * in onEventMainThread, which either changes a row's state in place or reloads the list. Voice
 * notes are driven by touches on the voice button through the static microphoneState flag and a
 * one-minute timer, and images go over IM only after their upload returns a URL.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.GridAdapter;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.message.adapter.ChatAdapter;
import net.cylalix.app.eyu.util.PermissionsUtil;
import net.cylalix.app.eyu.utils.ClipboardHelp;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageFile;
import net.cylalix.app.eyu.utils.ImageUtil;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.UriHelper;
import net.cylalix.app.eyu.widget.EmojiEditText;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and touch listener: onClick dispatches on the view id, and onTouch
 * handles only the voice button, returning false for any other view.
 */
public class ChatActivity extends SwipeBackActivity implements
		View.OnClickListener, View.OnTouchListener {

	public static final int MIC_STATE_PRESSED = 1;
	public static final int MIC_STATE_DISABLED = 2;
	/**
	 * Static, so the value is shared by every instance of this activity. It is MIC_STATE_PRESSED
	 * while a recording runs. ACTION_DOWN, ACTION_UP, the one-minute task, the screen-off receiver
	 * and the permission callback all check or flip it, so a recording is stopped only once.
	 */
	private static int microphoneState = MIC_STATE_DISABLED;

	private TextView title;

	private ImageButton leftBtn;
	private ImageButton rightBtn;

	private ImageButton chat_more;
	private ImageButton chat_voice_keybord;

	private Button voice_panel_btn;

	private Button sendBtn;

	private EmojiEditText msgEdit;

	private Button emote_imbtn, tuku_imbtn, camera_imbtn, file_imbtn;

	/**
	 * Conversation id from the intent. It is the ToId filter in every query here, the preference
	 * key under which the draft is stored, and the suffix appended to the stored draft text.
	 */
	private String chatId;

	private String chatName;
	
	private String chatUserType;

	/**
	 * Set by voiceBtnTouchMove: false once the finger slides above the cancel threshold, true when
	 * it comes back. voiceBtnTouchUp sends the recording when this is true, or when the release
	 * point lies inside the button.
	 */
	private boolean isSendVoice;
	/**
	 * With isGroup this chooses the analytics type ("class" rather than "group") and whether the
	 * right button opens GroupDetailActivity or ChatDetailActivity.
	 */
	private boolean isOpen = false;

	private LinearLayout emoji_ll, chat_more_ll ,text_panel_ll;
	private GridView gridview;
	private GridAdapter emojiAdapter;

	/**
	 * Backing list of chatAdapter, kept oldest first. ChatTask replaces its contents, the send
	 * methods append to it, DeleteTask removes from it, and onEventMainThread changes the state of
	 * an entry in place.
	 */
	private List<Message> messages = new ArrayList<Message>();
	private ListView listview;
	private JyUser mJyUser;

	private FrameLayout frameLayout;
	/**
	 * 0 marks a one-to-one chat, and any other value a group. The value also filters the message
	 * queries, so rows stored with a different isGroup are not loaded.
	 */
	private int isGroup;
	public static final int REQ_PICTURES = 0x0001;
	public static final int REQ_TRANSMIT = 0x0002;
	public static final int REQ_FILE = 0x0003;
	private static final int PICK_FROM_CAMERA = 101;
	private static final int PICK_FROM_FILE = 103;
	private static final int PICK_UPLOAD_FILE = 104;
	/**
	 * Path of the last camera or file pick. It is kept across instance-state saves so a recreated
	 * activity still has it.
	 */
	private String imgPath;

	private Uri fileUri;
	private Handler mHandler = new Handler();
	private ChatAdapter chatAdapter;
	/**
	 * Message passed in the intent. After a load, ChatTask scrolls to it if it is in the list and
	 * otherwise scrolls to the end.
	 */
	private Message msg;

	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_STOP = 2;
	ToneManager toneManager;

	private AudioManager audioManager;
	private SpeechManager speech;
	/**
	 * A new dialog is built for every recording by showRecordAnimDialog; stopRecordAnimDialog
	 * dismisses it after a delay.
	 */
	private AlertDialog recordDialog;
	private ImageView iv_record_anim;
	private long starttime;
	private ImageView mCancel_record_img;
	private TextView mCancel_record_tv;
	private TextView tv_record_tips;

	/**
	 * Threshold in pixels on the touch y, which is measured from the button's top edge. A y below
	 * -100 means the finger is more than 100 px above the button, which switches the dialog to its
	 * cancel state.
	 */
	public static final int VOICE_BTN_MOVE_OFFSET_VALUES = -100;
	/**
	 * Only restored from saved state here. The screen-off receiver stops a running recording only
	 * when this equals 1.
	 */
	private int msgType;

	/**
	 * Listener handed over by ChatAdapter on a long press. It is stored before the popup is built
	 * and is called when that popup is dismissed.
	 */
	private OnClickPopStatusListener mClosePopListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_view);
		// Registration happens before initUI starts the first ChatTask, so events posted during
		// the load are delivered. onDestroy unregisters.
		EventBus.getDefault().register(this);
		initUI();
	}

	PopupWindow popupWindow;

	/**
	 * Builds a new PopupWindow on every call. res is the background drawable chosen by the
	 * long-press handler for the arrow side, and items become buttons in a horizontal RecyclerView
	 * that act on message.
	 */
	private void initPopWindow(int res, Message message, String... items) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.chat_pop_view, null);
		contentView.setBackgroundResource(res);

		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable plus outside-touchable makes a tap outside the window or a back press dismiss
		// it, which fires the dismiss listener below.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background drawable is needed for outside touches to dismiss a PopupWindow on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// mClosePopListener is assigned in the long-press callback just before
						// initPopWindow runs, so it refers to the item that opened this popup.
						mClosePopListener.onClosePopListener();
					}
				});

		// The field is overwritten with the list of the newest popup.
		recycler = (RecyclerView) contentView.findViewById(R.id.recycler);
		WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(
				this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler.setLayoutManager(linearLayoutManager);
		// Of the three overrides, only onDrawOver adds anything; the other two just call the
		// defaults.
		recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
			Paint paint = new Paint();

			@Override
			public void onDraw(Canvas c, RecyclerView parent,
					RecyclerView.State state) {
				super.onDraw(c, parent, state);
			}

			// Draws a white divider line to the right of every item but the last.
			@Override
			public void onDrawOver(Canvas c, RecyclerView parent,
					RecyclerView.State state) {
				super.onDrawOver(c, parent, state);
				int size = parent.getChildCount();
				for (int i = 0; i < size - 1; i++) {
					View child = parent.getChildAt(i);
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);
					paint.setStrokeWidth((float)1.0);
					paint.setColor(Color.parseColor("#ffffff"));
					c.drawLine(child.getRight(), child.getTop(),
							child.getRight(), child.getBottom(), paint);
				}
			}

			@Override
			public void getItemOffsets(Rect outRect, View view,
					RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
			}
		});
		// The adapter keeps the message, so the chosen action applies to the item that was
		// long-pressed.
		recycler.setAdapter(new RvAdapter(this, items, message));
	}

	/**
	 * Records an "action_chat" analytics event whose "type" entry is the given string.
	 */
	private void umEvent(String type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		UmengEvent.addEvent(this, "action_chat", map);
	}

	/**
	 * Reads the logged-in user and the intent extras, marks this chat as the open one, binds every
	 * view and listener, and finally starts a ChatTask. onNewIntent calls it again, so it must be
	 * able to rebuild the adapter and list for new extras.
	 */
	private void initUI() {
		// The user object stored by the application. Its user type decides below whether the
		// detail button is shown.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		speech = new SpeechManager();
		toneManager = ToneManager.getInstance(this);
		Intent intent = getIntent();
		chatId = intent.getStringExtra("chatId");
		chatName = intent.getStringExtra("chatName");
		chatUserType = intent.getStringExtra("chatUserType");
		isOpen = intent.getBooleanExtra("isOpen", false);
		isGroup = intent.getIntExtra("isGroup", 0);
		// Optional. ChatTask uses it only to choose the scroll position.
		msg = (Message) intent.getSerializableExtra("message");
		
		// Example: isGroup 0 logs "single"; isGroup 1 logs "class" with isOpen true and "group"
		// with isOpen false.
		if(isGroup==0){
			umEvent("single");
		}else{
			if(isOpen){
				umEvent("class");
			}else{
				umEvent("group");
			}
		}
		// Tells the application which chat is on screen. onDestroy resets it to an empty string.
		EyuApplication.I.setChatingId(chatId);
		toneManager.setActive(true);

		title = (TextView) this.findViewById(R.id.title);
		leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) this.findViewById(R.id.rightBtn);
		if (isGroup == 0) {
			rightBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.chat_person));
		} else {
			rightBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.chat_class));
		}
		
		// A user type of "0" hides the button that opens the chat or group details.
		if (mJyUser.getUsertype().equals("0")) {
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
		}

		rightBtn.setOnClickListener(this);

		frameLayout = (FrameLayout) this.findViewById(R.id.frameLayout);
		listview = (ListView) this.findViewById(R.id.listview);

		text_panel_ll = (LinearLayout) this.findViewById(R.id.text_panel_ll);
		chat_more_ll = (LinearLayout) this.findViewById(R.id.chat_more_ll);
		msgEdit = (EmojiEditText) this.findViewById(R.id.msg_edit);

		// Tapping the text field closes the emoji and "more" panels so they don't sit under the
		// keyboard.
		msgEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (emoji_ll != null) {
					emoji_ll.setVisibility(View.GONE);
				}

				if (chat_more_ll != null) {
					chat_more_ll.setVisibility(View.GONE);
				}
			}
		});

		msgEdit.addTextChangedListener(new TextWatcher() {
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
				// Any non-empty text enables sending, including only spaces; the send click then
				// rejects blank text with a toast.
				if (s != null && s.length() > 0) {
					sendBtn.setEnabled(true);
				} else {
					sendBtn.setEnabled(false);
				}
			}
		});

		emote_imbtn = (Button) this.findViewById(R.id.emote_imbtn);
		tuku_imbtn = (Button) this.findViewById(R.id.tuku_imbtn);
		camera_imbtn = (Button) this.findViewById(R.id.camera_imbtn);
		file_imbtn = (Button) this.findViewById(R.id.file_imbtn);
		file_imbtn.setVisibility(View.INVISIBLE);

		emote_imbtn.setOnClickListener(this);
		tuku_imbtn.setOnClickListener(this);
		camera_imbtn.setOnClickListener(this);

		chat_voice_keybord = (ImageButton) this
				.findViewById(R.id.chat_voice_keybord);
		chat_more = (ImageButton) this.findViewById(R.id.chat_more);
		sendBtn = (Button) this.findViewById(R.id.sendBtn);

		// The TextWatcher only runs on later edits, so the button state is set once here for the
		// current text.
		if (TextUtils.isEmpty(msgEdit.getText())) {
			sendBtn.setEnabled(false);
		} else {
			sendBtn.setEnabled(true);
		}

		voice_panel_btn = (Button) this.findViewById(R.id.voice_panel_btn);

		chat_voice_keybord.setOnClickListener(this);
		chat_more.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		voice_panel_btn.setOnTouchListener(this);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		title.setText(chatName);

		// A non-normal audio mode means earpiece playback chosen from the popup, and the title
		// shows the call icon for it.
		if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ico_mode_call, 0);
		}
		// Clearing before the new adapter is built means a re-run from onNewIntent shows nothing
		// until ChatTask refills the list.
		messages.clear();
		chatAdapter = new ChatAdapter(this, messages, isGroup, speech);
		// The type passed by the adapter picks the popup actions. Types 0 and 1 get copy and
		// delete; types 2 and 3 get delete plus a switch to earpiece or speaker, whichever is not
		// the current audio mode; types 4 to 7 and 9 to 11 get delete only.
		chatAdapter
				.setClickPopListener(new ChatAdapter.OnItemLongClickPopListener() {
					@Override
					public void onItemLongClickPopListener(Message message,
							View v, Rect rect, int type,
							OnClickPopStatusListener listener) {
						ChatActivity.this.mClosePopListener = listener;
						int screen_h = DisplayUtil
								.getScreenHeight(ChatActivity.this);
						// itemWidth is the width of one popup button in dp, and verticalOffset is
						// the extra gap in dp used when the popup opens above the item.
						int res;
						int itemWidth = 65;
						int verticalOffset = 55;
						int xoff, yoff;
						String[] items = null;
						// Received messages are drawn on the left, so their popups align at x
						// offset 0; sent ones are shifted so the popup lines up with the item's
						// right edge.
						int fromOrTo = message.getFromOrTo();
						int mode = audioManager.getMode();

						// Example: a voice message (type 2) played in MODE_NORMAL offers switching
						// to earpiece ("听筒模式") and delete.
						switch (type) {
						case 0:
							items = new String[] { "复制", "删除" };
							break;

						case 1:
							items = new String[] { "复制", "删除" };
							break;

						case 2:
							if (mode == AudioManager.MODE_NORMAL) {
								items = new String[] { "听筒模式", "删除" };
							} else {
								items = new String[] { "扬声器模式", "删除" };
							}
							break;

						case 3:
							if (mode == AudioManager.MODE_NORMAL) {
								items = new String[] { "听筒模式", "删除" };
							} else {
								items = new String[] { "扬声器模式", "删除" };
							}
							break;

						case 4:
							items = new String[] { "删除" };
							break;

						case 5:
							items = new String[] { "删除" };
							break;

						case 6:
							items = new String[] { "删除" };
							break;

						case 7:
							items = new String[] { "删除" };
							break;

						case 9:
						case 10:
							items = new String[] { "删除" };
							break;
							
						case 11:
							items = new String[] { "删除" };
							break;
							
						default:
							break;
						}

						// Show the popup below the item in the upper third of the screen, above it otherwise.
						if (fromOrTo == Constant.MsgWay.RECEIVE) {
							// rect.top is compared with a third of the screen height. Example: a
							// 1920 px screen gives 640, so an item with top 500 gets the popup
							// below it, shifted down 3 px.
							if (rect.top < screen_h / 3) {
								res = R.drawable.chat_pop_lb;
								xoff = 0;
								yoff = 3;
							} else {
								res = R.drawable.chat_pop_lt;
								xoff = 0;
								yoff = -rect.height()
										- DisplayUtil.dip2px(
												ChatActivity.this,
												verticalOffset);
							}

						} else {

							// Example for a sent item 600 px wide with two actions at density 2:
							// each action is 65 dp, or 130 px, so xoff = 600 - 2 * 130 = 340.
							if (rect.top < screen_h / 3) {
								res = R.drawable.chat_pop_rb;
								// The x offset subtracts the total popup width, items.length times
								// 65 dp, from the item width, so the popup's right edge lines up
								// with the item's.
								xoff = rect.width()
										- items.length
										* DisplayUtil.dip2px(
												ChatActivity.this, itemWidth);
								yoff = 3;
							} else {
								res = R.drawable.chat_pop_rt;
								xoff = rect.width()
										- items.length
										* DisplayUtil.dip2px(
												ChatActivity.this, itemWidth);
								// Example: an item 120 px high at density 2 gives yoff = -120 -
								// 110 = -230, which lifts the popup from below the anchor to above
								// it.
								yoff = -rect.height()
										- DisplayUtil.dip2px(
												ChatActivity.this,
												verticalOffset);
							}
						}

						// The popup has to be built before it is shown, because showAsDropDown
						// uses the popupWindow field that initPopWindow just set.
						initPopWindow(res, message, items);
						popupWindow.showAsDropDown(v, xoff, yoff);

					}
				});

		listview.setAdapter(chatAdapter);
		// Touches on the list and on the frame hide the keyboard and the panels. The listener
		// returns false, so the list still scrolls.
		listview.setOnTouchListener(onTouchListener);
		frameLayout.setOnTouchListener(onTouchListener);
		emoji_ll = (LinearLayout) this.findViewById(R.id.emoji_ll);
		gridview = (GridView) this.findViewById(R.id.gridview);

		// The grid holds the tokens "[emoji_1]" to "[emoji_32]", and a tap inserts the token
		// through setEmoji.
		emojiAdapter = new GridAdapter(this, getEmojiList());
		gridview.setAdapter(emojiAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String emoji_str = (String) parent.getAdapter().getItem(position);
				msgEdit.setEmoji(emoji_str);
			}
		});

		// Screen-off broadcasts stop a recording that is in progress; onDestroy unregisters the
		// receiver.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOff, intentFilter);
		// Loads the conversation off the UI thread; onPostExecute fills the list and scrolls.
		new ChatTask().execute();
	}

	/**
	 * Handles two kinds of Bundle. Those with a "broadcast" key report IM send results and group
	 * changes; those with "table" "message" report database changes. onSentSucceed and the
	 * onSentFailed methods also call this directly with a built update bundle.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcast = bundle.getString("broadcast");
			if (!TextUtils.isEmpty(broadcast)) {
				// Send results are matched to stored rows by the message id carried in the
				// NetMessageData.
				if (broadcast.equals("net.cylalix.app.eyu.im.SENT_FAILED")) {
					Exception e = (Exception) bundle.getSerializable("exception");
					NetMessageData messageData = (NetMessageData) bundle.getSerializable("messageData");
					onSentFailed(e, messageData);
				} else if (broadcast.equals("net.cylalix.app.eyu.im.SENT_SUCCESS")) {
					NetMessageData messageData = (NetMessageData) bundle.getSerializable("messageData");
					onSentSucceed(messageData);
				} else if (broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
					int action = bundle.getInt("action");
					// Action 3: if this chat's group no longer lists the current person id among
					// its members the screen closes; otherwise the list is reloaded. Like action
					// 6, it returns before the table check below.
					if (action == 3) {
						String groupId = bundle.getString("groupId");
						String members = bundle.getString("members");
						if (chatId.equals(groupId)
								&& !members.contains(EyuPreference.I()
										.getPersonId())) {
							finish();
						} else {
							new ChatTask().execute();
						}
						return;
					} else if( action == 2 ){
						new ChatTask().execute();
					} else if( action == 6 ){
						String groupId = bundle.getString("groupId");
						int code = bundle.getInt("code", -1);
						String createrId = bundle.getString("createrId");
						// A null creator id becomes an empty string, so the equals check below
						// can't throw.
						createrId = TextUtils.isEmpty(createrId) ? "":createrId;
						if (chatId.equals(groupId) && code == 1) {
							if( !createrId.equals(EyuPreference.I().getPersonId()) ) {
								ToastUtil.showToast(this, "讨论组已解散");
							}
							finish();
						}
						return;
					}
				}
			}
			// Reached for the SENT_* results, for group action 2 and for bundles without
			// "broadcast". Only bundles whose table is "message" do anything here.
			String operate = bundle.getString("operate");
			String table = bundle.getString("table");
			if (!TextUtils.isEmpty(table) && table.equals("message")) {
				// insertOrReplace reloads the whole chat. update changes the state of a single
				// entry in place.
				if (operate.equals("insertOrReplace")) {
					new ChatTask().execute();
				} else if (operate.equals("update")) {
					Message m = (Message) bundle.get("message");
					if (m != null && messages.size() > 0) {
						String cmsgId = m.getMsgId();
						// Searches from the end because new and recently sent messages sit at the
						// end of the list. It stops at the first match by message id.
						for (int i = messages.size() - 1; i >= 0; i--) {
							Message msg = messages.get(i);
							if (cmsgId.equals(msg.getMsgId())) {
								// The state comes from the bundle and falls back to 2 when the
								// bundle has none.
								int state = bundle.getInt("state", 2);
								msg.setState(state);
								break;
							}
						}
						if (chatAdapter != null) {
							chatAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the 32 tokens "[emoji_1]" to "[emoji_32]"; the loop bound 33 is exclusive.
	 */
	private List<String> getEmojiList() {
		List<String> list = new ArrayList<String>();
		for (int i = 1; i < 33; i++) {
			String str = "[emoji_" + i + "]";
			list.add(str);
		}
		return list;
	}

	/**
	 * A first back press only closes an open emoji or "more" panel. Otherwise the draft is saved
	 * or cleared before the screen closes.
	 */
	@Override
	public void onBackPressed() {
		if (emoji_ll.getVisibility() == View.VISIBLE
				|| chat_more_ll.getVisibility() == View.VISIBLE) {
			emoji_ll.setVisibility(View.GONE);
			chat_more_ll.setVisibility(View.GONE);
		} else {
			// Example: text "hi" in chat "42" is stored as "[草稿]hi42", both as a history-only
			// message and under the preference key "42".
			String msgStr = msgEdit.getText().toString();
			// Drafts are stored as "[草稿]" + text + chatId.
			if (!TextUtils.isEmpty(msgStr)) {
				// With isSend and isInsertMessage false, only the history row is written. The
				// draft is neither stored as a chat message nor sent over IM.
				sendMessage(chatId, 0, "[草稿]"
						+ msgEdit.getText().toString() + chatId, isGroup,
						isOpen, 0, 0, 0, false, false);
				EyuPreference.I().putString(chatId,
						"[草稿]" + msgEdit.getText().toString() + chatId);
			} else {
				// With no text the stored draft is cleared, and updateHistoryMsg puts the last
				// real message back into the history row.
				EyuPreference.I().putString(chatId, "");
				updateHistoryMsg();
			}
			super.onBackPressed();
		}
	}

	/**
	 * Looks up the type-0 history rows of this chat. If the first one is a draft, it is deleted
	 * and replaced with the last loaded message, which is the newest because the list is oldest
	 * first.
	 */
	private void updateHistoryMsg() {
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		HistoryDao historyDao = daoSession.getHistoryDao();
		QueryBuilder<Message> qb = historyDao.queryBuilder();
		qb.where(HistoryDao.Properties.Type.eq(0));
		qb.where(qb.and(HistoryDao.Properties.Type.eq(0),
				HistoryDao.Properties.ToId.eq(chatId)));

		// If no history row matches, or the first is not a draft, nothing changes.
		List<Message> messageList = qb.list();
		if (messageList != null && messageList.size() > 0) {
			Message draf = messageList.get(0);
			// Drafts are recognised by the marker text inside the content rather than by a
			// separate flag.
			if (draf.getContent().contains("草稿")) {
				historyDao.deleteInTx(draf);
				if (messages != null && messages.size() > 0) {
					Message msg = messages.get(messages.size() - 1);
					historyDao.insertOrReplaceInTx(msg);
				}
			}
		}
	}

	/**
	 * The keys must match those written in onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		imgPath = savedInstanceState.getString("imgPath");
		msgType = savedInstanceState.getInt("msgType");
		isOpen = savedInstanceState.getBoolean("isOpen");
		chatId = savedInstanceState.getString("chatId");
		chatName = savedInstanceState.getString("chatName");
		chatUserType = savedInstanceState.getString("chatUserType");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Saves the chat identity and picked path so a recreated activity can restore them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("imgPath", imgPath);
		outState.putInt("msgType", msgType);
		outState.putBoolean("isOpen", isOpen);
		outState.putString("chatId", chatId);
		outState.putString("chatName", chatName);
		outState.putString("chatUserType", chatUserType);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Refreshes rows whose state may have changed while the screen was hidden, restores a saved
	 * draft into the text field, and records a read event.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}
		String draft = EyuPreference.I().getString(chatId, "");
		// A draft counts only if it ends with this chatId. The substring drops the 4-character
		// "[草稿]" prefix and the chatId suffix.
		if (!TextUtils.isEmpty(draft) && draft.endsWith(chatId)) {
			// Example: "[草稿]hi42" with chatId "42" has length 8, so substring(4, 6) gives "hi".
			msgEdit.setEmojiText(draft.substring(4, draft.length()
					- chatId.length()));
			msgEdit.requestFocus();
			msgEdit.setSelection(msgEdit.getText().toString().length());
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "action_dialog_read_message");
		UmengEvent.addEvent(this, "action_chat", map);
	}
	
	/**
	 * Stops any voice playback and puts the audio mode back to normal, so earpiece mode chosen
	 * here does not carry over once the screen is hidden.
	 */
	@Override
	protected void onStop() {
		if( speech != null ) {
			speech.stopAudioTrack();
		}
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		// initUI reads the mode again to decide the title icon, so resetting it here also resets
		// that icon the next time initUI runs.
		int mode = audioManager.getMode();
		if (mode != AudioManager.MODE_NORMAL) {
			audioManager.setMode(AudioManager.MODE_NORMAL);

		}
		super.onStop();
	}

	/**
	 * Undoes what onCreate and initUI set up: the screen-off receiver, the active tone manager,
	 * the open-chat id and the EventBus registration.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(screenOff);
		toneManager.setActive(false);
		EyuApplication.I.setChatingId("");
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Only RESULT_OK results are handled. Gallery picks and camera shots are re-encoded as JPEG
	 * into the app's image folder and sent as type-2 messages; a picked file is uploaded when it
	 * is 10 MiB or smaller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_FROM_FILE) {
				// The picker is started with a limit of 9, so this holds up to nine paths.
				String[] all_path = data.getStringArrayExtra("all_path");
				// An empty path stops the loop with a toast, so images earlier in the array have
				// already been sent.
				for (String one_path : all_path) {
					if (TextUtils.isEmpty(one_path)) {
						Toast.makeText(this, "图片失效，请重新选择",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Each image is decoded with getBitmapSample, written to a new file named with
					// the current time in milliseconds, and sent from that copy. The bitmap is
					// recycled afterwards.
					ImageFile imgFile = new ImageFile(one_path);
					Bitmap bmp = imgFile.getBitmapSample(-1, 1024 * 1024);
					one_path = LocalFileControl.getInstance(this).getIMGPath()
							+ File.separator + System.currentTimeMillis()
							+ ".jpg";
					imgFile.writeBitmapToFile(bmp, one_path,
							Bitmap.CompressFormat.JPEG, 50 * 1024);

					sendMessageForImg(chatId, 2, one_path,
							isGroup, isOpen, 0, 0, 0, true);
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
				return;
			} else if (requestCode == PICK_FROM_CAMERA) {
				imgPath = data.getStringExtra("image_path");
				// imgPath keeps the original camera path, and the compressed copy is what gets
				// re-encoded.
				String tempSinglePath = CompressImage
						.compressedImagePath(imgPath);
				ImageFile imgFile = new ImageFile(tempSinglePath);
				Bitmap bmp = imgFile.getBitmapSample(-1, 1024 * 1024);
				tempSinglePath = LocalFileControl.getInstance(this)
						.getIMGPath()
						+ File.separator
						+ System.currentTimeMillis()
						+ ".jpg";
				imgFile.writeBitmapToFile(bmp, tempSinglePath,
						Bitmap.CompressFormat.JPEG, 50 * 1024);
				sendMessageForImg(chatId, 2, tempSinglePath,
						isGroup, isOpen, 0, 0, 0, true);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			} else if (requestCode == PICK_UPLOAD_FILE) {
				fileUri = data.getData();
				imgPath = UriHelper.getPath(this, fileUri);
				File file = new File(imgPath);
				// The limit is 1024 * 1024 * 10 = 10,485,760 bytes. A file of exactly that size is
				// still uploaded.
				if (file.length() > 1024 * 1024 * 10) {
					Toast.makeText(this, "文件大于10M", Toast.LENGTH_SHORT).show();
				} else {
					doFileUpLoad(file);
				}
			}
		}
	}

	/**
	 * setIntent comes first so that initUI reads the new extras rather than the old ones.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initUI();
	}

	/**
	 * Builds and shows the recording dialog and keeps its views in fields, so voiceBtnTouchMove
	 * and voiceBtnTouchUp can change them.
	 */
	private void showRecordAnimDialog() {
		View recordAnim = getLayoutInflater().inflate(
				R.layout.app_record_dialog, null);
		iv_record_anim = (ImageView) recordAnim
				.findViewById(R.id.iv_record_anim);
		mCancel_record_img = (ImageView) recordAnim
				.findViewById(R.id.iv_cancel_record);
		mCancel_record_tv = (TextView) recordAnim
				.findViewById(R.id.tv_cancel_record_tips);
		tv_record_tips = (TextView) recordAnim.findViewById(R.id.tv_record_tips);
		// A new dialog is made for every recording, and the view fields are overwritten each time.
		recordDialog = new AlertDialog.Builder(ChatActivity.this).create();
		// The animation is started once the dialog is shown, when the image is attached to a
		// window.
		recordDialog
				.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						Drawable animation = iv_record_anim.getDrawable();
						if (animation != null
								&& animation instanceof AnimationDrawable) {
							AnimationDrawable animationDrawable = (AnimationDrawable) animation;
							animationDrawable.start();
						}
					}
				});
		// The custom layout is set on the window after show(); dimAmount 0 leaves the chat behind
		// it undimmed.
		recordDialog.show();

		Window window = recordDialog.getWindow();
		window.setContentView(recordAnim);
		WindowManager.LayoutParams params = recordDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		// Zero dim keeps the chat visible behind the dialog.
		params.dimAmount = 0;
		recordDialog.getWindow().setAttributes(params);
	}

	/**
	 * Stops the animation at once but dismisses the dialog 500 ms later, so the "too short" text
	 * or duration that voiceBtnTouchUp sets right after this call stays visible briefly.
	 */
	private void stopRecordAnimDialog() {
		if (recordDialog != null && recordDialog.isShowing()) {
			Drawable animation = iv_record_anim.getDrawable();
			if (animation != null && animation instanceof AnimationDrawable) {
				AnimationDrawable animationDrawable = (AnimationDrawable) animation;
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
			}
			// Runs only if the dialog was showing when this method was called.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					recordDialog.dismiss();

				}
			}, 500);

		}
	}

	/**
	 * lock and unlock bracket the voice start and stop sequences. writeLocked records whether this
	 * activity took the lock.
	 */
	private Lock writeLock = new ReentrantLock();
	private volatile boolean writeLocked = false;

	/**
	 * Sets the flag after acquiring the lock, so unlock knows there is something to release.
	 */
	private void lock() {
		writeLock.lock();
		writeLocked = true;
	}

	/**
	 * Does nothing when the flag is false, so a second unlock in the same sequence is harmless.
	 */
	private void unlock() {
		if (writeLocked) {
			writeLock.unlock();
			writeLocked = false;
		}
	}

	/**
	 * Called on ACTION_DOWN once the record permission is confirmed, or from the permission
	 * callback. It marks the button as pressed, shows the dialog, arms the one-minute limit,
	 * stores the start time and starts recording.
	 */
	private void voiceBtnTouchDown() {
		lock();
		voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn_d);
		showRecordAnimDialog();
		// minRecordTask runs after 60,000 ms and ends a recording that is still pressed;
		// voiceBtnTouchUp removes it when the finger lifts first.
		mHandler.postDelayed(minRecordTask, 1000 * 60);
		// The start time is taken just before recording starts, and voiceBtnTouchUp measures the
		// length from it.
		starttime = System.currentTimeMillis();
		speech.startAudioRecord();
		unlock();
	}

	/**
	 * Ends a recording. Under 800 ms the file is deleted and a "too short" tip is shown; otherwise
	 * the duration is shown and the file is sent as a type-1 message when inZone or isSendVoice
	 * allows it.
	 */
	private void voiceBtnTouchUp(boolean inZone) {
		lock();
		voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn);
		speech.stopAudioRecord();
		stopRecordAnimDialog();
		long timespan = System.currentTimeMillis() - starttime;
		speech.setTimespan(timespan);
		mHandler.removeCallbacks(minRecordTask);

		// Example: a release after 650 ms deletes the file; a release after 3,200 ms sends it with
		// metaData 3200.
		if (timespan < 800) {
			if (tv_record_tips != null) {
				iv_record_anim.setImageResource(R.drawable.icon_app_time_limit);
				tv_record_tips.setTextColor(getResources().getColor(
						R.color.green_d));
				tv_record_tips.setText("时间太短");
			}
			File audioFile = new File(speech.getAudioFileName());
			audioFile.delete();
		} else {
			if (tv_record_tips != null) {
				tv_record_tips.setTextColor(getResources().getColor(
						R.color.white));
				tv_record_tips.setText(EduTools.getVoicetimeDesc(speech
						.getTimespan()));
			}
			// Example: a finger that slid up to cancel and was released outside the button has
			// isSendVoice false and inZone false, so nothing is sent, although the file is not
			// deleted.
			if (inZone || isSendVoice == true) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				unlock();
				if (speech.getAudioFileName() == null) {
					ToastUtil.showToast(this, "录音失败");
				} else {
					Log.i("speech.getAudioFileName()",speech.getAudioFileName());
					
					File file = new File(speech.getAudioFileName());
					// An empty or missing file gets a toast asking the user to check whether
					// recording is blocked, and no message is created.
					if (file != null && file.exists()) {
						if(file.length() > 0){
							sendMessage(chatId, 1,
									speech.getAudioFileName(), isGroup, isOpen,
									0, 0, timespan, true, true);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "action_dialog_send_voice");
							UmengEvent.addEvent(this, "action_chat", map);
						}else{
							ToastUtil.showToast(this, "录音失败,请检查录音是否被禁用");
						}
					}else{
						ToastUtil.showToast(this, "录音失败,请检查录音是否被禁用");
					}
				}
			}
		}
	}

	// Sliding up past the threshold switches the dialog to the "cancel" state.
	private void voiceBtnTouchMove(float offsetValues) {
		// y comes from getY, so it is relative to the button. Example: y = -150 shows the cancel
		// state; y = -40 shows the normal recording state.
		if (offsetValues < VOICE_BTN_MOVE_OFFSET_VALUES) {
			if (iv_record_anim != null
					&& iv_record_anim.getVisibility() == View.VISIBLE) {
				iv_record_anim.setVisibility(View.GONE);
			}
			if (tv_record_tips != null
					&& tv_record_tips.getVisibility() == View.VISIBLE) {
				tv_record_tips.setVisibility(View.GONE);
			}

			if (mCancel_record_img != null
					&& View.GONE == mCancel_record_img.getVisibility()) {
				mCancel_record_img.setVisibility(View.VISIBLE);
			}
			if (mCancel_record_tv != null
					&& View.GONE == mCancel_record_tv.getVisibility()) {
				mCancel_record_tv.setVisibility(View.VISIBLE);
			}
			if (voice_panel_btn != null) {
				voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn);
			}

			// Sliding back below the threshold sets this to true again in the else branch.
			isSendVoice = false;
		} else {
			if (iv_record_anim != null
					&& View.GONE == iv_record_anim.getVisibility()) {
				iv_record_anim.setVisibility(View.VISIBLE);
			}
			if (tv_record_tips != null
					&& View.GONE == tv_record_tips.getVisibility()) {
				tv_record_tips.setVisibility(View.VISIBLE);
			}
			if (mCancel_record_img != null
					&& mCancel_record_img.getVisibility() == View.VISIBLE) {
				mCancel_record_img.setVisibility(View.GONE);
			}
			if (mCancel_record_tv != null
					&& mCancel_record_tv.getVisibility() == View.VISIBLE) {
				mCancel_record_tv.setVisibility(View.GONE);
			}
			if (voice_panel_btn != null) {
				voice_panel_btn
						.setBackgroundResource(R.drawable.chat_voice_btn_d);
			}
			isSendVoice = true;
		}
	}

	/**
	 * Ends a recording that reaches one minute. The state is flipped first, so the ACTION_UP that
	 * follows does nothing, and inZone true means the recording is sent.
	 */
	private Runnable minRecordTask = new Runnable() {
		@Override
		public void run() {
			if (microphoneState == MIC_STATE_PRESSED) {
				// Setting DISABLED here keeps ACTION_UP and the screen-off receiver from stopping
				// the same recording a second time.
				microphoneState = MIC_STATE_DISABLED;
				voiceBtnTouchUp(true);
				Toast.makeText(getApplicationContext(), "一次最大录制1分钟的语音消息",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Only voice_panel_btn is handled and returns true. Any other view gets false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean b = false;
		switch (v.getId()) {
		case R.id.voice_panel_btn:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (microphoneState != MIC_STATE_PRESSED) {
					if (checkAudioPermissions()) {
						voiceBtnTouchDown();
						microphoneState = MIC_STATE_PRESSED;
					} else {
						// Returning false on ACTION_DOWN means this gesture's later MOVE and UP
						// events are not delivered, so no recording state is left pending while
						// permission is requested with code 100.
						checkPermissions(100, PermissionsUtil.PEIMISSIONS_RECORD_AUDIO);
						return b;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// ACTION_UP only acts after a successful DOWN. The release point is checked in raw
				// screen coordinates against the button.
				if (microphoneState != MIC_STATE_DISABLED) {
					boolean isInZone = isInZone(voice_panel_btn,
							event.getRawX(), event.getRawY());
					microphoneState = MIC_STATE_DISABLED;
					voiceBtnTouchUp(isInZone);
				}

				break;

			case MotionEvent.ACTION_MOVE:
				// Every move updates the cancel state, so the last move before release decides
				// isSendVoice.
				float y = event.getY();
				voiceBtnTouchMove(y);

				break;
			default:
				break;

			}
			// Events for the voice button are consumed whatever their action, except a DOWN
			// without permission.
			b = true;
			break;

		}
		return b;
	}

	/**
	 * Converts the view's drawing rect to screen coordinates and tests the raw point. Example: a
	 * 1000 x 120 button at screen (40, 1800) gives (40, 1800, 1040, 1920), so a release at (500,
	 * 1700) is outside.
	 */
	private boolean isInZone(View view, float rawX, float rawY) {
		Rect rect = new Rect();
		// The drawing rect gives the size, including any scroll; the screen location then moves it
		// to the view's on-screen position.
		view.getDrawingRect(rect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		rect.left = location[0];
		rect.top = location[1];
		rect.right = rect.right + location[0];
		rect.bottom = rect.bottom + location[1];
		return rect.contains((int) rawX, (int) rawY);
	}

	/**
	 * When the screen turns off during a recording, it is ended with inZone false, so it is sent
	 * only if isSendVoice is still true.
	 */
	private BroadcastReceiver screenOff = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)
					&& action.equals(Intent.ACTION_SCREEN_OFF)) {
				// msgType is only set from saved instance state in this activity.
				if (msgType == 1) {
					if (microphoneState == MIC_STATE_PRESSED) {
						microphoneState = MIC_STATE_DISABLED;
						voiceBtnTouchUp(false);
					}
				}
			}
		}
	};

	/**
	 * Shared by the list and the frame. It hides the keyboard and both panels on any touch.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			hideSoftInput();
			if (emoji_ll != null) {
				emoji_ll.setVisibility(View.GONE);
			}

			if (chat_more_ll != null) {
				chat_more_ll.setVisibility(View.GONE);
			}
			// Returning false lets the list keep handling the touch, for scrolling and item
			// clicks.
			return false;
		}
	};

	/**
	 * The keyboard can only be hidden through the window token of the focused view, so nothing
	 * happens when no view has focus.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			if (this.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(
						this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Dispatches by view id. The gallery, camera and file actions also close both panels after
	 * starting their pickers.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		// Open chats go to GroupDetailActivity and all others to ChatDetailActivity, with the same
		// five extras.
		case R.id.rightBtn:
			Intent intent = null;
			if (isOpen) {
				intent = new Intent(this, GroupDetailActivity.class);
			} else {
				intent = new Intent(this, ChatDetailActivity.class);
			}
			intent.putExtra("chatId", chatId);
			intent.putExtra("chatName", chatName);
			intent.putExtra("chatUserType", chatUserType);
			intent.putExtra("isGroup", isGroup);
			intent.putExtra("isOpen", isOpen);
			startActivity(intent);
			break;

		// Sends the text as a type-0 message that is stored and sent over IM, then clears the
		// field and the saved draft.
		case R.id.sendBtn:
			String str = msgEdit.getText().toString();
			// The trim check rejects text made only of spaces, which the TextWatcher still lets
			// through.
			if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
				sendMessage(chatId, 0, str, isGroup, isOpen, 0,
						0, 0, true, true);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "action_dialog_send_text");
				UmengEvent.addEvent(this, "action_chat", map);
				// Clearing the text fires the TextWatcher, which disables the send button again.
				msgEdit.setText(null);
				EyuPreference.I().putString(chatId, "");
			} else {
				Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		// Toggles between the hold-to-talk button and the text panel, closing both panels either
		// way. Switching to voice also hides the keyboard.
		case R.id.chat_voice_keybord:
			if (voice_panel_btn.getVisibility() == View.VISIBLE) {
				voice_panel_btn.setVisibility(View.GONE);
				text_panel_ll.setVisibility(View.VISIBLE);
				chat_voice_keybord
						.setImageDrawable(getResources().getDrawable(
								R.drawable.chat_voice_selector));
				emoji_ll.setVisibility(View.GONE);
				chat_more_ll.setVisibility(View.GONE);
				msgEdit.setFocusable(true);
				msgEdit.setFocusableInTouchMode(true);
				msgEdit.requestFocus();
			} else {
				text_panel_ll.setVisibility(View.GONE);
				voice_panel_btn.setVisibility(View.VISIBLE);
				chat_voice_keybord.setImageDrawable(getResources().getDrawable(
						R.drawable.chat_keybord_selector));
				emoji_ll.setVisibility(View.GONE);
				chat_more_ll.setVisibility(View.GONE);
				hideSoftInput();
			}
			break;

		// Opens the "more" panel only when both panels are hidden. Example: with the emoji panel
		// open, a press closes it and leaves the "more" panel closed.
		case R.id.chat_more:
			hideSoftInput();
			// Computed before either panel is changed, so one press either opens the "more" panel
			// or closes whatever was open.
			boolean show = chat_more_ll.getVisibility() == View.GONE
					&& emoji_ll.getVisibility() == View.GONE;
			chat_more_ll.setVisibility(show ? View.VISIBLE : View.GONE);
			emoji_ll.setVisibility(View.GONE);
			break;

		// Showing emoji also switches the input back to text mode and focuses the field.
		case R.id.emote_imbtn:
			emoji_ll.setVisibility(View.VISIBLE);
			chat_more_ll.setVisibility(View.GONE);
			voice_panel_btn.setVisibility(View.GONE);
			text_panel_ll.setVisibility(View.VISIBLE);
			chat_voice_keybord.setImageDrawable(getResources().getDrawable(
					R.drawable.chat_voice_selector));
			msgEdit.setFocusable(true);
			msgEdit.setFocusableInTouchMode(true);
			msgEdit.requestFocus();
			break;

		case R.id.tuku_imbtn:
			startImagePick();
			break;
		case R.id.camera_imbtn:
			startActionCamera();
			break;
		case R.id.file_imbtn:
			startFileUPLoad();
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads a file for this chat. onStart adds a type-18 message that is stored locally but not
	 * sent; when the server reports success, that message is sent over IM, and otherwise it is
	 * marked failed with state 3.
	 */
	private void doFileUpLoad(final File f) {
		AjaxParams params = new AjaxParams();
		try {
			params.put("srcFile", f);
			params.put("fileName", f.getName());
			params.put("groupId", chatId);
			params.put("creatorId", EyuPreference.I().getAccount());
			params.put("creatorName", EyuPreference.I().getRealName());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The upload runs through FinalHttp. Its callbacks capture the file title and the
		// placeholder message.
		FinalHttp http = new FinalHttp();

		final String fileTitle = "上传文件：" + f.getName();
		http.post(HttpActions.UPLOADFILE, params, new AjaxCallBack<String>() {
			Message message = null;

			// The placeholder is created when the request starts, so it shows in the list while
			// the upload is running.
			@Override
			public void onStart() {
				message = sendMessage(chatId, 18, fileTitle,
						isGroup, isOpen, 0, 0, 0, false, true);
			}

			@Override
			public void onLoading(long count, long current) {
				Log.d(count + "/" + current);
			}

			// Success requires a JSON body whose "success" is true. An empty or unparsable body
			// counts as failure.
			@Override
			public void onSuccess(String t) {
				boolean success = false;
				if (!TextUtils.isEmpty(t)) {
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							success = jsonObject.optBoolean("success");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The placeholder's string id is parsed back to the long id used for IM. An
				// unparsable id leaves 0.
				String msgId = message.getMsgId();
				// Only a successful upload sends the placeholder message over IM.
				if (success) {
					long cmsgId = 0l;
					if (!TextUtils.isEmpty(msgId)) {
						try {
							cmsgId = Long.valueOf(msgId);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (message != null) {
						UserMsgTask userMsgTask = new UserMsgTask(
								ChatActivity.this, message, cmsgId);
						NetMessageData body = userMsgTask.packageMsg();
						IMConnectorManager.getInstance().send(body);
					}
					Toast.makeText(ChatActivity.this, "上传成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChatActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
					// This path sets the stored state to 3. onFailure below only shows a toast and
					// leaves the row's state as it was.
					onSentFailed(message);
				}

			}

			// Transport failures only show a toast.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(ChatActivity.this, "上传失败", Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	private void startFileUPLoad() {
		Intent intent = new Intent(this, FileExploreActivity.class);
		startActivityForResult(intent, PICK_UPLOAD_FILE);
		chat_more_ll.setVisibility(View.GONE);
		emoji_ll.setVisibility(View.GONE);
	}

	/**
	 * Opens the app's multi-picker through a custom action, with a limit of 9 images.
	 */
	private void startImagePick() {
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG");
		i.putExtra("limit", 9);
		startActivityForResult(i, PICK_FROM_FILE);
		chat_more_ll.setVisibility(View.GONE);
		emoji_ll.setVisibility(View.GONE);
	}

	private void startActionCamera() {
		Intent intent = new Intent(this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
		chat_more_ll.setVisibility(View.GONE);
		emoji_ll.setVisibility(View.GONE);
	}

	/**
	 * Builds an outgoing message with a fresh id, returns it at once, and in the background
	 * optionally inserts it into the message table and upserts the chat's history row. After that
	 * it appends the message to the list and, when isSend is true, sends it over IM.
	 */
	private Message sendMessage(final String chatId, final int type,
			final String content, final int isGroup, final boolean isOpen,
			double latitude, double longitude, long metaData,
			final boolean isSend, final boolean isInsertMessage) {
		final Message message = new Message();
		// The same long id goes into the message as a string and into UserMsgTask, so a send
		// result can later be matched to the stored row by MsgId.
		final long cmsgId = MessageIdHelper.getMe().getLongId();
		message.setMsgId(String.valueOf(cmsgId));
		message.setType(type);
		message.setToId(chatId);
		message.setToName(chatName);
		message.setFromId(EyuPreference.I().getPersonId());
		message.setFromName(EyuPreference.I().getRealName());
		message.setUserType(EyuPreference.I().getUserType());
		message.setIsGroup(isGroup);
		message.setIsOpen(isOpen);
		message.setContent(content);
		message.setFromOrTo(Constant.MsgWay.SEND);
		// Timestamps are the local clock minus the stored "Relative_time" preference, which
		// defaults to 0. Example: an offset of 2,000 and a clock of 1,000,000 give 998,000.
		long relative_time = EyuPreference.I().getLong("Relative_time", 0);
		message.setCreateTime(System.currentTimeMillis() - relative_time);
		message.setTopTime(System.currentTimeMillis() - relative_time);
		message.setState(0);
		message.setReadTime(System.currentTimeMillis() - relative_time);
		message.setLatitude(latitude);
		message.setLongitude(longitude);
		message.setMetaData(metaData);
		// Database writes run in doInBackground. The list update and the IM send wait for
		// onPostExecute.
		new AsyncTask<Message, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Message... params) {
				if ((params == null) || (params.length == 0)) {
					return false;
				}
				Message msg = params[0].clone();
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				// Drafts pass false here, so they reach only the history table.
				if (isInsertMessage) {
					messageDao.insertInTx(msg);
				}
				HistoryDao historyDao = daoSession.getHistoryDao();
				// The history row for this chat is found by ToId. Reusing the first row's id makes
				// insertOrReplace overwrite it; with no row, a new one is inserted.
				QueryBuilder<Message> qb = historyDao.queryBuilder();
				Message history = params[0].clone();
				qb.where(HistoryDao.Properties.ToId.eq(chatId));
				List<Message> hList = qb.list();

				// An empty result inserts a new history row. Otherwise the first row's id is
				// reused so that row is replaced.
				if (hList == null || hList.size() == 0) {
					historyDao.insertInTx(history);
				} else {
					if (hList != null && hList.size() > 0) {
						Message m = hList.get(0);
						history.setId(m.getId());
						historyDao.insertOrReplaceInTx(history);
					}
				}

				// Tells EventBus subscribers that the history table changed.
				Bundle hisBundle = new Bundle();
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs only when doInBackground completed. The message is added to the list before
				// the adapter is refreshed and the list scrolled to the end.
				if (result != null && result) {
					if (messages != null) {
						messages.add(message);
					}
					if (chatAdapter != null) {
						chatAdapter.notifyDataSetChanged();
					}
					if (listview != null) {
						listview.setSelection(listview.getAdapter().getCount() - 1);
					}
					// The message is sent only after it has been stored, so a send result for this
					// id can find the row.
					if (isSend) {
						UserMsgTask userMsgTask = new UserMsgTask(
								ChatActivity.this, message, cmsgId);
						NetMessageData body = userMsgTask.packageMsg();
						IMConnectorManager.getInstance().send(body);
					}
				}
			}
		}.execute(message);
		// Returned before the background work finishes, so callers such as doFileUpLoad hold the
		// same object that later goes into the list.
		return message;
	}

	/**
	 * Like sendMessage, but the row is always inserted, the content keeps the local file path, and
	 * the message is not sent here: uploadImg starts the upload, and UploadCallback sends it once
	 * a URL comes back. The isSend argument is not read.
	 */
	private Message sendMessageForImg(final String chatId, final int type,
			final String content, final int isGroup, final boolean isOpen,
			double latitude, double longitude, long metaData,
			final boolean isSend) {
		final Message message = new Message();
		final long cmsgId = MessageIdHelper.getMe().getLongId();
		message.setMsgId(String.valueOf(cmsgId));
		message.setType(type);
		message.setToId(chatId);
		message.setToName(chatName);
		message.setFromId(EyuPreference.I().getPersonId());
		message.setFromName(EyuPreference.I().getRealName());
		message.setUserType(EyuPreference.I().getUserType());
		message.setIsGroup(isGroup);
		message.setIsOpen(isOpen);
		message.setContent(content);
		// oldContent keeps the local path, while content is later replaced by the uploaded
		// "url,width,height" string.
		message.setOldContent(content);
		message.setFromOrTo(Constant.MsgWay.SEND);
		long relative_time = EyuPreference.I().getLong("Relative_time", 0);
		message.setCreateTime(System.currentTimeMillis() - relative_time);
		message.setTopTime(System.currentTimeMillis() - relative_time);
		message.setState(0);
		message.setReadTime(System.currentTimeMillis() - relative_time);
		message.setLatitude(latitude);
		message.setLongitude(longitude);
		message.setMetaData(metaData);
		// 0 marks the upload as pending. UploadCallback later stores 1 for success or 2 for
		// failure.
		message.setImgSendSuccess(0);

		new AsyncTask<Message, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Message... params) {
				if ((params == null) || (params.length == 0)) {
					return false;
				}
				Message msg = params[0].clone();
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				messageDao.insertInTx(msg);
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> qb = historyDao.queryBuilder();
				Message history = params[0].clone();
				qb.where(HistoryDao.Properties.ToId.eq(chatId));
				List<Message> hList = qb.list();

				if (hList == null || hList.size() == 0) {
					historyDao.insertInTx(history);
				} else {
					if (hList != null && hList.size() > 0) {
						Message m = hList.get(0);
						history.setId(m.getId());
						historyDao.insertOrReplaceInTx(history);
					}
				}

				Bundle hisBundle = new Bundle();
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);

				// Records the picture-send event from the background task.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "action_dialog_send_pic");
				UmengEvent.addEvent(ChatActivity.this, "action_chat", map);

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result != null && result) {
					if (messages != null) {
						messages.add(message);
					}
					// The resend callback lets the adapter restart a failed upload for this
					// message.
					if (chatAdapter != null) {
						chatAdapter.setResendCallback(callback);
					}
					chatAdapter.notifyDataSetChanged();
					if (listview != null) {
						listview.setSelection(listview.getAdapter().getCount() - 1);
					}
					// The upload starts only after the row exists, so updateSendImgStatus can find
					// it by MsgId.
					uploadImg(message);
				}
			}
		}.execute(message);
		return message;
	}

	/**
	 * Called by the adapter to retry. It resets the status to pending and uploads the file named
	 * by the message content again.
	 */
	ChatAdapter.ResendCallback callback = new ChatAdapter.ResendCallback() {
		@Override
		public void sendMessage(Message message) {
			message.setImgSendSuccess(0);
			uploadImg(message);
		}
	};

	/**
	 * The content must still be the local file path at this point. The message id is parsed to a
	 * long, which works for ids made by MessageIdHelper.
	 */
	private void uploadImg(final Message message) {
		if (message != null) {
			UploadFileManager manager = new UploadFileManager();
			File file = new File(message.getContent());
			manager.uploadForImg(file,
					new UploadCallback(message, Long.valueOf(message.getMsgId()),
							message.getContent()));
		}
	}

	/**
	 * Upload result handler for one image message. It carries the message, its long id and the
	 * local path captured when the upload started.
	 */
	class UploadCallback extends RequestCallBack<String> {

		private long cmsId;
		/**
		 * The local path is kept separately because message content is overwritten with the URL
		 * string on success, and the image size is still read from the local file.
		 */
		private String content;
		private Message message;

		public UploadCallback(Message message, long cmsId, String content) {
			this.message = message;
			this.cmsId = cmsId;
			this.content = content;
		}

		// On success the content becomes "url,width,height" and the message is sent over IM.
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			android.util.Log.d("T9", "onSuccess = " + responseInfo.result.toString());
			String json = responseInfo.result.toString();
			// Needs status "200" and a non-empty "url"; anything else, including a body that does
			// not parse, falls through to status 2.
			JSONObject jsonObject = JSONUtils.stringToJsonObject(json);
			if (jsonObject != null) {
				String status = jsonObject.optString("status");
				if ("200".equals(status)) {
					String url = jsonObject.optString("url");
					android.util.Log.d("T9", "url = " + url);
					if (!TextUtils.isEmpty(url)) {
						// Example: url U and an 800 x 600 local image give the content
						// "U,800,600", which is sent over IM and stored in the row.
						ImageSize localSize = ImageUtil
								.getLocalImgSize(content);
						StringBuffer sb = new StringBuffer();
						sb.append(url);
						sb.append(",");
						sb.append(localSize.getWidth());
						sb.append(",");
						sb.append(localSize.getHeight());
						message.setContent(sb.toString());
						UserMsgTask userMsgTask = new UserMsgTask(
								ChatActivity.this, message, cmsId);
						NetMessageData body = userMsgTask.packageMsg();
						IMConnectorManager.getInstance().send(body);
						updateSendImgStatus(1, sb.toString());
						return;
					}
				}
			}
			// Reached for any response that doesn't yield a URL.
			updateSendImgStatus(2, null);
		}

		/**
		 * Posts progress only while uploading, as a fraction from 0 to 1.
		 */
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading) {
				// Example: total 2,000 and current 500 give 100 * 500 / 2,000 = 25, posted as
				// 0.25. The division is done on longs, so 333 of 1,000 gives 33, and a result of 0
				// posts nothing.
				float progress = 100L * current / total;
				android.util.Log.d("T9", " progress  onLoading = " + progress);
				if (progress > 0)
					sendImgProgressMsg(cmsId, progress / 100);
			}
			super.onLoading(total, current, isUploading);
		}

		/**
		 * A transport failure is recorded like a bad response: stored status 2, then a loadend
		 * event.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			android.util.Log.d("T9", " error = " + error.toString() + " msg = " + msg);
			updateSendImgStatus(2, null);
		}

		/**
		 * Stores the upload status on the row with this id, plus the content when a URL string is
		 * given, and then posts the status event even if no row matched.
		 */
		public void updateSendImgStatus(int status, String url) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.MsgId.eq(cmsId));
			List<Message> mList = mQb.list();
			if (mList != null && mList.size() > 0) {
				Message m = mList.get(0);
				m.setImgSendSuccess(status);
				// On failure url is null, so the stored content keeps the local path for a retry.
				if (!TextUtils.isEmpty(url)) {
					m.setContent(url);
				}
				messageDao.insertOrReplaceInTx(m);
			}
			// Posted after the database write so a subscriber reading the row sees the new status.
			sendImgSendStatus(cmsId, status);
		}

	}

	/**
	 * Posts an "upload_img_progress" event marked "onLoading" with the message id and the progress
	 * fraction.
	 */
	private void sendImgProgressMsg(long cmsId, float progress) {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_img_progress", "onLoading");
		mbBundle.putLong("cmsId", cmsId);
		mbBundle.putFloat("progress", progress);
		EventBus.getDefault().post(mbBundle);
	}

	/**
	 * Posts the closing "loadend" event with the message id and the status, 1 or 2.
	 */
	private void sendImgSendStatus(long cmsId, int status) {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_img_progress", "loadend");
		mbBundle.putLong("cmsId", cmsId);
		mbBundle.putInt("status", status);
		EventBus.getDefault().post(mbBundle);
	}

	/**
	 * Handles a successful IM send. Only bodies of type 4 are processed: the stored row is marked
	 * state 1, and the list entry is updated through the same bundle path that EventBus uses.
	 */
	public void onSentSucceed(NetMessageData sentbody) {
		// Bodies of any other type are ignored here.
		if (sentbody.getType() == 4) {
			long cmsgId = sentbody.getCmsgId();
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.MsgId.eq(cmsgId));
			List<Message> mList = mQb.list();
			if (mList != null && mList.size() > 0) {
				Message m = mList.get(0);
				m.setState(1);
				messageDao.insertOrReplaceInTx(m);
				Bundle bundle = new Bundle();
				bundle.putString("operate", "update");
				bundle.putString("table", "message");
				bundle.putSerializable("message", m);
				bundle.putInt("state", 1);
				onEventMainThread(bundle);
			}
		}
	}

	/**
	 * Marks the stored row for a failed IM send as state 2 and updates the matching list entry the
	 * same way.
	 */
	public void onSentFailed(Exception exception, NetMessageData sentbody) {
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		MessageDao messageDao = daoSession.getMessageDao();
		QueryBuilder<Message> mQb = messageDao.queryBuilder();
		mQb.where(MessageDao.Properties.MsgId.eq(sentbody.getCmsgId()));
		List<Message> mList = mQb.list();
		if (mList != null && mList.size() > 0) {
			Message m = mList.get(0);
			m.setState(2);
			messageDao.updateInTx(m);
			Bundle bundle = new Bundle();
			bundle.putString("operate", "update");
			bundle.putString("table", "message");
			bundle.putSerializable("message", m);
			bundle.putInt("state", 2);
			onEventMainThread(bundle);
		}
	}

	/**
	 * Used for a failed file upload. The stored row gets state 3, while the bundle hands state 2
	 * to the list entry.
	 */
	public void onSentFailed(Message message) {
		if (message != null) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.MsgId.eq(message.getMsgId()));
			// unique() expects at most one row with this message id and returns null when there is
			// none.
			Message m = mQb.unique();
			if (m != null) {
				m.setState(3);
				messageDao.updateInTx(m);
				Bundle bundle = new Bundle();
				bundle.putString("operate", "update");
				bundle.putString("table", "message");
				bundle.putSerializable("message", m);
				bundle.putInt("state", 2);
				onEventMainThread(bundle);
			}
		}
	}

	/**
	 * Handles Intents posted on EventBus. A set "is_group_set_photo" preference is cleared and the
	 * intent is ignored; otherwise, an intent flagged "Use_Camera_flag" is compressed, re-encoded
	 * and sent like a camera result.
	 */
	public void onEventMainThread(Intent intent) {
		if (intent != null) {
			// Clearing the flag means only the next intent is skipped.
			if (EyuPreference.I().getBoolean("is_group_set_photo", false)) {
				EyuPreference.I().putBoolean("is_group_set_photo", false);
			} else if (intent.getBooleanExtra("Use_Camera_flag", false)) {
				imgPath = intent.getStringExtra("image_path");
				String tempSinglePath = CompressImage
						.compressedImagePath(imgPath);
				ImageFile imgFile = new ImageFile(tempSinglePath);
				Bitmap bmp = imgFile.getBitmapSample(-1, 1024 * 1024);
				tempSinglePath = LocalFileControl.getInstance(this)
						.getIMGPath()
						+ File.separator
						+ System.currentTimeMillis()
						+ ".jpg";
				imgFile.writeBitmapToFile(bmp, tempSinglePath,
						Bitmap.CompressFormat.JPEG, 50 * 1024);
				sendMessageForImg(chatId, 2, tempSinglePath,
						isGroup, isOpen, 0, 0, 0, true);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}

	/**
	 * Loads this chat off the UI thread, marks its unread rows as read, and hands onPostExecute a
	 * lazy list of messages, newest first.
	 */
	private class ChatTask extends
			AsyncTask<String, Integer, LazyList<Message>> {
		@Override
		protected LazyList<Message> doInBackground(String... params) {
			// Without a chat id nothing is loaded, and onPostExecute leaves the list as it is.
			if (TextUtils.isEmpty(chatId)) {
				return null;
			}
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.ToId.eq(chatId));

			// Types 0, 1, 2 and 18 are the ones this activity sends for text, voice, images and
			// file uploads. Rows of types not in this list are not shown.
			mQb.where(MessageDao.Properties.Type.in(Integer.valueOf(0),
					Integer.valueOf(1), Integer.valueOf(2),
					Integer.valueOf(17), Integer.valueOf(18),
					Integer.valueOf(82), Integer.valueOf(254)));
			mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
			// The descending order with the limit keeps the newest 5000 matching messages, which are
			// put back in ascending order after loading.
			mQb.orderDesc(MessageDao.Properties.CreateTime).limit(5000);
			mQb.orderDesc(MessageDao.Properties.CreateTime);

			// Mark every unread message of this chat as read.
			QueryBuilder<Message> unReadQb = messageDao.queryBuilder();
			unReadQb.where(MessageDao.Properties.ToId.eq(chatId));
			// The unread query filters only on ToId, so it covers every row of the chat with
			// readTime 0 or null, whatever its type or isGroup value.
			unReadQb.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L),
					MessageDao.Properties.ReadTime.isNull()));

			List<Message> mList = unReadQb.list();
			if (mList != null && mList.size() > 0) {
				for (Message m : mList) {
					m.setReadTime(System.currentTimeMillis());
				}
				// After updating the rows, a MsgPush history update is posted so other screens can
				// refresh their unread counts.
				messageDao.updateInTx(mList);
				Bundle bundle = new Bundle();
				bundle.putString("broadcast",
						"net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}

			// The lazy list reads rows on demand, so onPostExecute copies them into messages
			// before closing it.
			return mQb.listLazy();
		}

		@Override
		protected void onPostExecute(LazyList<Message> result) {
			if (result != null) {
				messages.clear();
				messages.addAll(result);
				// The query is newest first, and reversing puts the oldest message at index 0 and
				// the newest at the end.
				Collections.reverse(messages);
				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
				if (listview != null) {
					// Without a target message the list scrolls to the last row. With one, it
					// scrolls to the target's index, falling back to the end when indexOf gives
					// -1.
					if (msg == null) {
						listview.setSelection(listview.getAdapter().getCount() - 1);
					} else {
						int index = messages.indexOf(msg);
						if (index >= 0) {
							listview.setSelection(index);
						} else {
							listview.setSelection(listview.getAdapter()
									.getCount() - 1);
						}
					}
				}
				// Closing releases the query's cursor; the copied list stays valid.
				result.close();
			}
		}
	}

    /**
     * Passed in by ChatAdapter with a long press and called when the popup is dismissed.
     */
    public interface OnClickPopStatusListener{
        void onClosePopListener();
    }

	/**
	 * Deletes one message by id from the message and history tables, rewrites the history row from
	 * the newest message that remains, posts a history update, and then removes the message from
	 * the list.
	 */
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
		Message message = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			message = params[0];
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.MsgId.eq(message.getMsgId()));
			// Deletes by query without detaching cached entities; the list entry is removed in
			// onPostExecute.
			mQb.buildDelete().executeDeleteWithoutDetachingEntities();
			HistoryDao historyDao = daoSession.getHistoryDao();
			QueryBuilder<Message> hQb = historyDao.queryBuilder();
			hQb.where(HistoryDao.Properties.MsgId.eq(message.getMsgId()));
			List<Message> hList = hQb.list();
			if (hList != null && hList.size() > 0) {
				hQb.buildDelete().executeDeleteWithoutDetachingEntities();
			}

			// The newest remaining message becomes the history entry.
			QueryBuilder<Message> msgQB = messageDao.queryBuilder();
			msgQB.where(MessageDao.Properties.ToId.eq(chatId));
			msgQB.where(MessageDao.Properties.Type.in(Integer.valueOf(0),
					Integer.valueOf(1), Integer.valueOf(2),
					Integer.valueOf(17), Integer.valueOf(18),
					Integer.valueOf(82), Integer.valueOf(254)));
			msgQB.where(MessageDao.Properties.IsGroup.eq(isGroup));
			msgQB.orderDesc(MessageDao.Properties.CreateTime).limit(5000);
			msgQB.orderDesc(MessageDao.Properties.CreateTime);

			// Newest first, so index 0 is the message that becomes the chat's history entry. If
			// the chat is now empty, no history row is written.
			List<Message> mList = msgQB.list();

			if (mList != null && mList.size() > 0) {
				Message historyMsg = mList.get(0).clone();
				QueryBuilder<Message> chQb = historyDao.queryBuilder();
				chQb.where(HistoryDao.Properties.ToId.eq(chatId));
				List<Message> chList = chQb.list();
				// Reusing an existing history row's id makes insertOrReplace overwrite it; with
				// none, a null id inserts a new row.
				historyMsg.setId(chList != null && chList.size() > 0 ? chList.get(0).getId() : null);
				historyDao.insertOrReplace(historyMsg);
			}

			Bundle bundle = new Bundle();
			bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
			bundle.putString("operate", "update");
			bundle.putString("table", "history");
			EventBus.getDefault().post(bundle);
			return true;
		}

		/**
		 * The list entry is removed only after the database work finished.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				if (message != null) {
					messages.remove(message);
				}
				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Returns true when shouldCheckPermission says no check is needed, or when every permission in
	 * PEIMISSIONS_RECORD_AUDIO is granted. One missing permission returns false.
	 */
	protected boolean checkAudioPermissions() {
		boolean b = false;
		// The loop returns false as soon as a permission is found not granted.
		if (shouldCheckPermission()) {
			for (String permission : PermissionsUtil.PEIMISSIONS_RECORD_AUDIO) {
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					return b;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	private RecyclerView recycler;

	/**
	 * Adapter for the popup's action buttons. The label text chosen in the long-press handler
	 * decides what a tap does.
	 */
	class RvAdapter extends RecyclerView.Adapter<RvViewHolder> {

		Context context;
		String[] items;
		Message message;

		public RvAdapter(Context context, String[] items, Message message) {
			this.context = context;
			this.items = items;
			this.message = message;
		}

		@Override
		public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.chat_pop_view_item, parent, false);
			return new RvViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RvViewHolder holder, int position) {
			final String label = items[position];
			holder.btn.setText(label);
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Labels are matched by substring: 复制 copies the content, 删除 starts a
					// DeleteTask, 听筒 switches to earpiece playback, and 扬声器 switches back to the
					// speaker.
					if (label.contains("复制")) {
						String content = message.getContent();
						ClipboardHelp.copy(ChatActivity.this, content);
					} else if (label.contains("删除")) {
						new DeleteTask().execute(message);
					} else if (label.contains("听筒")) {
						// MODE_IN_COMMUNICATION exists from API level 11; older versions use
						// MODE_IN_CALL.
						if (android.os.Build.VERSION.SDK_INT >= 11) {
							audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
							// For one device brand the matching stream is also set to its maximum
							// volume.
							if (Build.BRAND.equalsIgnoreCase("meizu")) {
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
										audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
										AudioManager.FLAG_PLAY_SOUND);
							}
						} else {
							audioManager.setMode(AudioManager.MODE_IN_CALL);
							if (Build.BRAND.equalsIgnoreCase("meizu")) {
								audioManager.setStreamVolume(
										AudioManager.STREAM_RING,
										audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),
										AudioManager.FLAG_PLAY_SOUND);
							}
						}
						// The title icon marks earpiece mode. initUI and the speaker action clear
						// it again.
						title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.ico_mode_call, 0);
						Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT).show();
					} else if (label.contains("扬声器")) {
						audioManager.setMode(AudioManager.MODE_NORMAL);
						title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						Toast.makeText(context, "扬声器模式", Toast.LENGTH_SHORT).show();
					}
					// The popup is dismissed after any action, which also calls the dismiss
					// listener.
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.length;
		}
	}

	/**
	 * Holds the single button of a popup item.
	 */
	class RvViewHolder extends RecyclerView.ViewHolder {

		public Button btn;

		public RvViewHolder(View itemView) {
			super(itemView);
			btn = (Button) itemView.findViewById(R.id.popBtn);
		}
	}

	// LinearLayoutManager that sizes the RecyclerView to wrap its children.
	public static class WrappingLayoutManager extends LinearLayoutManager {

		public WrappingLayoutManager(Context context) {
			super(context);
		}

		/**
		 * Reused for every child measured, so its values are only valid right after
		 * measureScrapChild.
		 */
		private int[] mMeasuredDimension = new int[2];

		/**
		 * Measures every adapter item. Widths are summed for horizontal layouts with the first
		 * item giving the height, and heights are summed for vertical ones with the first item
		 * giving the width. Example: two horizontal buttons 130 and 150 px wide and 80 px high
		 * give 280 x 80.
		 */
		@Override
		public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
							  int widthSpec, int heightSpec) {
			int widthMode = View.MeasureSpec.getMode(widthSpec);
			int heightMode = View.MeasureSpec.getMode(heightSpec);
			int widthSize = View.MeasureSpec.getSize(widthSpec);
			int heightSize = View.MeasureSpec.getSize(heightSpec);

			int width = 0;
			int height = 0;
			// Every item is bound and measured, so the cost grows with the item count. The popup
			// lists one or two actions.
			for (int i = 0; i < getItemCount(); i++) {

				measureScrapChild(recycler, i,
						View.MeasureSpec.makeMeasureSpec(i,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(i,
								View.MeasureSpec.UNSPECIFIED),
						mMeasuredDimension);
				if (getOrientation() == HORIZONTAL) {
					width = width + mMeasuredDimension[0];
					if (i == 0) {
						height = mMeasuredDimension[1];
					}
				} else {
					height = height + mMeasuredDimension[1];
					if (i == 0) {
						width = mMeasuredDimension[0];
					}
				}
			}
			// An EXACTLY spec replaces the summed size with the given size; AT_MOST and
			// UNSPECIFIED keep the sum.
			switch (widthMode) {
				case View.MeasureSpec.EXACTLY:
					width = widthSize;
				case View.MeasureSpec.AT_MOST:
				case View.MeasureSpec.UNSPECIFIED:
			}

			switch (heightMode) {
				case View.MeasureSpec.EXACTLY:
					height = heightSize;
				case View.MeasureSpec.AT_MOST:
				case View.MeasureSpec.UNSPECIFIED:
			}
			setMeasuredDimension(width, height);
		}

		/**
		 * Takes the view for a position from the recycler, measures it against the given specs
		 * less the padding, and writes its width and height with margins into measuredDimension.
		 */
		private void measureScrapChild(RecyclerView.Recycler recycler, int position,
									   int widthSpec, int heightSpec, int[] measuredDimension) {
			View view = recycler.getViewForPosition(position);
			if (view != null) {
				RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
				int childWidthSpec = ViewGroup.getChildMeasureSpec(
						widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
				int childHeightSpec = ViewGroup.getChildMeasureSpec(
						heightSpec, getPaddingTop() + getPaddingBottom(), p.height);

				view.measure(childWidthSpec, childHeightSpec);

				// Margins are included so that the summed size leaves room for the gaps between
				// items.
				measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
				measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

				// The view goes back to the recycler so layout can reuse it.
				recycler.recycleView(view);
			}
		}

	}

	/**
	 * For request code 100, a true request only shows a toast; otherwise recording starts at once
	 * and the microphone state is set to pressed.
	 */
	@Override
	protected void onRequestPermissionsSuccess(boolean request, int requestCode) {
		Log.d("onRequestPermissionsResult request:" + request);

		if (requestCode == 100) {
			if (request) {
				Toast.makeText(this, "录音权限授权成功", Toast.LENGTH_SHORT).show();
			} else {
				voiceBtnTouchDown();
				microphoneState = MIC_STATE_PRESSED;
			}
		}

	}

	/**
	 * A refused record permission for code 100 only shows a toast, and no recording starts.
	 */
	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
		if (requestCode == 100) {
			Toast.makeText(this, "开启录音失败,请检查相关权限是否打开", Toast.LENGTH_SHORT).show();
		}
	}
}
