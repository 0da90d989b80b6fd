/*
 * Feeds a chat list with one row per Message, picking one of eleven row layouts from the message's
 * type and direction and binding it through an inner holder kept in the row's tag. getView stores
 * each message's time gap to the previous message before calling the holder's setData, which uses
 * that gap to show or hide the timestamp and then wires avatar, long-press, resend, preview and
 * file-open handlers. Voice rows share one SpeechManager plus the animImage and audioplayerState
 * fields, and playback callbacks travel through voiceHandler to animate the bubble. Image upload
 * progress and results arrive as EventBus Bundles that update the matching message in the shared
 * list and redraw it.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.app.AppTeachDetailActivity;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.app.ClassNotifyDetailActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesImagePraiseActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity.OnClickPopStatusListener;
import net.cylalix.app.eyu.ui.message.GroupFileActivity;
import net.cylalix.app.eyu.ui.netdisk.ResourcesDetailDefaultActivity;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.ui.work.GuidancePreviewActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageUtil;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.widget.AnimImageView;
import net.cylalix.app.eyu.widget.EmojiTextView;
import net.cylalix.app.eyu.widget.FillProgressBar;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read resources and call startActivity for every screen a row opens.
	 */
	private Context mContext;
	/**
	 * The same list object the caller passed in; add, update and the EventBus handler change it in
	 * place, so the caller sees those changes too.
	 */
	private List<Message> messages;
	private LayoutInflater mLayoutInflater;
	/**
	 * Kept from the constructor, but each holder decides group layout from message.getIsGroup()
	 * through a local of the same name.
	 */
	private int isGroup = 0;
	public SpeechManager speech;
	/**
	 * The voice bubble whose animation voiceHandler starts and stops; seeded on the first voice
	 * tap and replaced by playVoice each time playback starts on a view.
	 */
	private AnimImageView animImage;
	private OnItemLongClickPopListener clickPopListener;
	private ResendCallback mResendCallback;
	/**
	 * Playback toggle read and written in playVoice: PLAY after a track is started, STOP after a
	 * track is stopped, after an empty path, or when SpeechManager reports no running track.
	 */
	private int audioplayerState = PLAYER_STATE_STOP;
	/**
	 * These two values double as the what codes that autoPlayListener sends to voiceHandler.
	 */
	public final static int PLAYER_STATE_PLAY = 1;
	public final static int PLAYER_STATE_STOP = 2;

	/**
	 * Built with the no-argument constructor, so it handles messages on the thread that created
	 * the adapter, moving animation calls from SpeechManager callbacks onto that thread. A STOP
	 * code stops the current bubble's animation and any other code starts it; both do nothing
	 * while animImage is null.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PLAYER_STATE_STOP:
				if (animImage != null)
					animImage.stopAnim();
				break;
			default:
				if (animImage != null)
					animImage.startAnim();
				break;
			}
		}

	};
	/**
	 * Without a listener, long-presses on bubbles are still consumed because they return true, but
	 * no background changes and no popup appears.
	 */
	public void setClickPopListener(OnItemLongClickPopListener clickPopListener) {
		this.clickPopListener = clickPopListener;
	}
	/**
	 * Only the sent image row's state icon calls this callback, passing its message for a
	 * re-upload.
	 */
	public void setResendCallback(ResendCallback callback) {
		mResendCallback = callback;
	}
	
	/**
	 * Registered with SpeechManager in the constructor; each callback posts a code to voiceHandler
	 * instead of touching the view directly.
	 */
	public AutoPlayListener autoPlayListener = new AutoPlayListener() {

		@Override
		public void stop() {
			android.os.Message message = voiceHandler.obtainMessage();
			message.what = PLAYER_STATE_STOP;
			voiceHandler.sendMessage(message);

		}

		@Override
		public void playing() {
			android.os.Message message = voiceHandler.obtainMessage();
			message.what = PLAYER_STATE_PLAY;
			voiceHandler.sendMessage(message);
		}

	};

	/**
	 * speech must be non-null because setPlayListener is called on it at once. The adapter
	 * registers itself with the default EventBus here, so onEventMainThread receives Bundle events
	 * from the moment it is built.
	 */
	public ChatAdapter(Context context, List<Message> msgs, int isGroup,
			SpeechManager speech) {
		mContext = context;
		messages = msgs;
		this.isGroup = isGroup;
		this.speech = speech;
		speech.setPlayListener(autoPlayListener);
		EventBus.getDefault().register(this);
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends only the tail of msges past the current size, treating msges as a longer list with
	 * the same leading items. With 10 held and 13 passed, items 10 to 12 are appended; with 13
	 * held and 10 passed, nothing is added but the list still redraws. add and update share the
	 * adapter's lock, so the two never interleave.
	 */
	public synchronized void add(List<Message> msges) {
		for (int i = messages.size(); i < msges.size(); i++) {
			messages.add(msges.get(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the held contents with msges. Because clear runs before addAll, msges must be a
	 * different list object: passing the held list itself would leave the adapter empty.
	 */
	public synchronized void update(List<Message> msges) {
		messages.clear();
		messages.addAll(msges);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a row slot rather than a message and shifts when
		// rows are inserted above.
		return position;
	}

	/**
	 * Returns the creation-time gap in milliseconds between this message and the one above; the
	 * first row always gets 0. With 100000 above and 130000 here, differ is 30000 and the holder
	 * hides this row's timestamp. A negative gap, from rows out of time order, shows the
	 * timestamp, since hiding needs 0 < differ < 60000.
	 */
	public long getDiffer(int position) {
		long differ = 0;
		if (position > 0) {
			Message curMessage = (Message) getItem(position);
			Message preMessage = (Message) getItem(position - 1);
			long curTime = curMessage.getCreateTime();
			long preTime = preMessage.getCreateTime();
			differ = curTime - preTime;
		}

		return differ;
	}

	/**
	 * ListView keeps one recycle pool per type, so this count must cover every value
	 * getItemViewType returns, here 0 through 10.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	/**
	 * Maps a message's type and direction to its row layout type.
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public int getItemViewType(int position) {
		Message message = (Message) getItem(position);
		int type = message.getType();
		int fromOrTo = message.getFromOrTo();

		// Messages whose fromOrTo equals RECEIVE go to the left-hand L layouts; every other value,
		// including unexpected ones, goes to the right-hand R layouts.
		int viewType = 0;
		if (fromOrTo == net.cylalix.app.eyu.im.common.Constant.MsgWay.RECEIVE) {
			switch (type) {
			// Types 0 and 18 share the text layout; the text holders later open the group file
			// screen only for 18. Unknown types fall back to text and show their raw content.
			case 0:
			case 18:
				viewType = TYPE_TEXT_L;
				break;
			case 1:
				viewType = TYPE_VOICE_L;
				break;
			case 2:
				viewType = TYPE_IMAGE_L;
				break;
			case 17:
				viewType = TYPE_ARTICLE_L;
				break;
			case 82:
				viewType = TYPE_FORWORD_FILE_L;
				break;
			// Type 254 maps to TYPE_TIP on both sides, so direction does not matter for it.
			case 254:
				viewType = TYPE_TIP;
				break;

			default:
				viewType = TYPE_TEXT_L;
				break;
			}
		} else {
			switch (type) {
			case 0:
			case 18:
				viewType = TYPE_TEXT_R;
				break;
			case 1:
				viewType = TYPE_VOICE_R;
				break;
			case 2:
				viewType = TYPE_IMAGE_R;
				break;
			case 17:
				viewType = TYPE_ARTICLE_R;
				break;
			case 82:
				viewType = TYPE_FORWORD_FILE_R;
				break;
			case 254:
				viewType = TYPE_TIP;
				break;
			default:
				viewType = TYPE_TEXT_R;
				break;
			}
		}
		return viewType;
	}

	/**
	 * Values must stay contiguous from 0 to TYPE_MAX_COUNT - 1 because ListView indexes its
	 * recycle pools by them; a new layout needs a new value here, a larger TYPE_MAX_COUNT and a
	 * case in both getView switches.
	 */
	public final static int TYPE_TEXT_L = 0x00;
	public final static int TYPE_TEXT_R = 0x01;
	public final static int TYPE_VOICE_L = 0x02;
	public final static int TYPE_VOICE_R = 0x03;
	public final static int TYPE_IMAGE_L = 0x04;
	public final static int TYPE_IMAGE_R = 0x05;
	public final static int TYPE_ARTICLE_L = 0x06;
	public final static int TYPE_ARTICLE_R = 0x07;
	public final static int TYPE_TIP = 0x08;
	public final static int TYPE_FORWORD_FILE_L = 0x09;
	public final static int TYPE_FORWORD_FILE_R = 0x0a;
	public final static int TYPE_MAX_COUNT = 0x0b;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call binds the whole row afresh in two steps: the gap to the previous message is
		// written onto the message, then the holder's setData reads it back through getDifferTime.
		Message message = (Message) getItem(position);
		// This must run before setData below; otherwise the holder would read a stale or default
		// gap and choose the wrong timestamp visibility.
		long differ=getDiffer(position);
		message.setDifferTime(differ);
		int type = getItemViewType(position);
		// A new row is inflated without a parent, given a holder that looks up its child views
		// once, bound, and stored in the tag for reuse.
		if (convertView == null) {
			switch (type) {
			case TYPE_TEXT_L:
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_from, null);
				ViewHolderTextL textHolderL = new ViewHolderTextL(convertView);
				textHolderL.setData(message);
				convertView.setTag(textHolderL);
				break;
			case TYPE_TEXT_R:
				convertView = mLayoutInflater
						.inflate(R.layout.chatting_item_to, null);
				ViewHolderTextR textHolderR = new ViewHolderTextR(convertView);
				textHolderR.setData(message);
				convertView.setTag(textHolderR);
				break;
			case TYPE_VOICE_L:
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_from_voice, null);
				ViewHolderVoiceL voiceHolderL = new ViewHolderVoiceL(
						convertView);
				voiceHolderL.setData(message);
				convertView.setTag(voiceHolderL);
				break;
			case TYPE_VOICE_R:
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_to_voice, null);
				ViewHolderVoiceR voiceHolderR = new ViewHolderVoiceR(
						convertView);
				voiceHolderR.setData(message);
				convertView.setTag(voiceHolderR);
				break;
			case TYPE_IMAGE_L:
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_from_picture, null);
				ViewHolderImageL imageHolderL = new ViewHolderImageL(
						convertView);
				imageHolderL.setData(message);
				convertView.setTag(imageHolderL);
				break;
			case TYPE_IMAGE_R:
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_to_picture, null);
				ViewHolderImageR imageHolderR = new ViewHolderImageR(
						convertView);
				imageHolderR.setData(message);
				convertView.setTag(imageHolderR);
				break;
			case TYPE_ARTICLE_L:
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_from_article, null);
				ViewHolderArticleL articleHolderL = new ViewHolderArticleL(
						convertView);
				articleHolderL.setData(message);
				convertView.setTag(articleHolderL);
				break;
			case TYPE_ARTICLE_R:
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_to_article, null);
				ViewHolderArticleR articleHolderR = new ViewHolderArticleR(
						convertView);
				articleHolderR.setData(message);
				convertView.setTag(articleHolderR);
				break;
			case TYPE_TIP:
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_tip, null);
				ViewHolderTip tipHolder = new ViewHolderTip(convertView);
				tipHolder.setData(message);
				convertView.setTag(tipHolder);
				break;
			case TYPE_FORWORD_FILE_L:
				convertView = mLayoutInflater.inflate(
						R.layout.chat_guidance_file_from, null);
				ViewHolderGuidanceFileL guidanceHolderL = new ViewHolderGuidanceFileL(
						convertView);
				guidanceHolderL.setData(message);
				convertView.setTag(guidanceHolderL);
				break;
			case TYPE_FORWORD_FILE_R:
				convertView = mLayoutInflater.inflate(
						R.layout.chat_guidance_file_to, null);
				ViewHolderGuidanceFileR guidanceHolderR = new ViewHolderGuidanceFileR(
						convertView);
				guidanceHolderR.setData(message);
				convertView.setTag(guidanceHolderR);
				break;
			}
		} else {
			// ListView only offers a recycled view of the same type, so each cast gets back the
			// holder created for that layout, which then rebinds content and listeners for the new
			// message.
			switch (type) {
			case TYPE_TEXT_L:
				ViewHolderTextL textHolderL = (ViewHolderTextL) convertView
						.getTag();
				textHolderL.setData(message);
				break;
			case TYPE_TEXT_R:
				ViewHolderTextR textHolderR = (ViewHolderTextR) convertView
						.getTag();
				textHolderR.setData(message);
				break;
			case TYPE_VOICE_L:
				ViewHolderVoiceL voiceHolderL = (ViewHolderVoiceL) convertView
						.getTag();
				voiceHolderL.setData(message);
				break;
			case TYPE_VOICE_R:
				ViewHolderVoiceR voiceHolderR = (ViewHolderVoiceR) convertView
						.getTag();
				voiceHolderR.setData(message);
				break;
			case TYPE_IMAGE_L:
				ViewHolderImageL imageHolderL = (ViewHolderImageL) convertView
						.getTag();
				imageHolderL.setData(message);
				break;
			case TYPE_IMAGE_R:
				ViewHolderImageR imageHolderR = (ViewHolderImageR) convertView
						.getTag();
				imageHolderR.setData(message);
				break;
			case TYPE_ARTICLE_L:
				ViewHolderArticleL articleHolderL = (ViewHolderArticleL) convertView
						.getTag();
				articleHolderL.setData(message);
				break;
			case TYPE_ARTICLE_R:
				ViewHolderArticleR articleHolderR = (ViewHolderArticleR) convertView
						.getTag();
				articleHolderR.setData(message);
				break;
			case TYPE_TIP:
				ViewHolderTip tipHolder = (ViewHolderTip) convertView.getTag();
				tipHolder.setData(message);
				break;
			case TYPE_FORWORD_FILE_L:
				ViewHolderGuidanceFileL guidanceHolderL = (ViewHolderGuidanceFileL) convertView
						.getTag();
				guidanceHolderL.setData(message);
				break;
			case TYPE_FORWORD_FILE_R:
				ViewHolderGuidanceFileR guidanceHolderR = (ViewHolderGuidanceFileR) convertView
						.getTag();
				guidanceHolderR.setData(message);
				break;
			// Every type getItemViewType can return has a case above, so this branch is not
			// reached with the current mapping.
			default:
				break;
			}
		}

		return convertView;
	}

	/**
	 * 设置语音时长
	 * 
	 * @param timespan
	 * @return
	 */
	public String getVoicetimeDesc(long timespan) {

		String desc;
		// Formats a duration in milliseconds as whole seconds followed by a double quote, rounding
		// up only when the leftover exceeds 500 ms and clamping to the range 1 to 60. For 400 the
		// result is 1", for 2600 it is 3", for 2500 it is 2", for 59700 it is 60" and for 75000 it
		// is 60".
		if (timespan < 1000) {
			desc = "1\"";
		} else if (timespan <= 60000) {
			int sec = (int) (timespan / 1000);
			if (timespan % 1000 > 500) {
				sec++;
			}
			desc = String.valueOf(sec) + "\"";
		} else {
			desc = "60\"";
		}

		return desc;
	}

	/**
	 * Binds a received text row: text, avatar and optional sender name, timestamp, long-press
	 * popup and avatar tap. hasInit is true only when the constructor got a non-null view, and
	 * setData does nothing otherwise.
	 */
	class ViewHolderTextL {
		private boolean hasInit = false;
		public FrameLayout chatting_frame;
		public EmojiTextView emojiTextView;
		public RoundedImageView photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;

		public ViewHolderTextL(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				emojiTextView = (EmojiTextView) parent
						.findViewById(R.id.chatting_content_itv);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent
						.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}

		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				String toId = message.getToId();
				String toName = message.getToName();
				long createTime = message.getCreateTime();
				// The default avatar is set before the asynchronous load so a recycled row does
				// not show the previous message's avatar while the new one downloads.
				photoView.setImageResource(R.drawable.ico_user_default);
				// In group chats, content starting with the fixed five-character prefix is
				// coloured blue_light from index 5 to the end, leaving the prefix in the normal
				// colour; all other content goes to the emoji view unchanged.
				if (isGroup == 1 && content.startsWith("上传文件：")) {
						SpannableString spannableString = new SpannableString(
								content);
						spannableString.setSpan(new ForegroundColorSpan(
								mContext.getResources().getColor(R.color.blue_light)),
								5, content.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						emojiTextView.setEmojiText(spannableString);
				} else {
					emojiTextView.setEmojiText(content);
				}
				// Group rows show the sender's name and avatar by fromId; one-to-one rows use toId
				// for the avatar and tag and hide the name view, though its text is still set to
				// toName for the avatar tap to read.
				if (isGroup == 1) {
					if (TextUtils.isEmpty(fromName)) {
						// An empty fromName is filled from the application's name lookup by id.
						fromName = EyuApplication.I.getRealName(fromId);
					}
					senderuser.setText(fromName);
					ImageLoader.getInstance().displayImage(
							HttpActions.QUERYHEADBYID + fromId, photoView,
							EyuApplication.defaultOptions());
					senderuser.setVisibility(View.VISIBLE);
					// The id stored here is what the avatar click reads back, so it decides which
					// profile opens.
					photoView.setTag(fromId);
				} else {
					ImageLoader.getInstance().displayImage(
							HttpActions.QUERYHEADBYID + toId, photoView,
							EyuApplication.defaultOptions());
					senderuser.setText(toName);
					photoView.setTag(toId);
					senderuser.setVisibility(View.GONE);
				}
				// The timestamp is hidden only when this message is more than 0 and less than
				// 60000 ms after the one above; the first row, gaps of a minute or more and
				// negative gaps all show it.
				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}
				// Long-press highlights the bubble, works out its screen rectangle and hands
				// message, view, rectangle and row type to clickPopListener; the supplied
				// OnClickPopStatusListener puts the normal background back when the popup closes.
				chatting_frame
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (clickPopListener != null) {
									chatting_frame
											.setBackgroundResource(R.drawable.chat_from_long_click_bg);
									// getDrawingRect gives the view's own bounds, and adding
									// getLocationOnScreen shifts them to screen coordinates. With
									// no scrolling, a 200 by 80 view at screen point (40, 300)
									// yields left 40, top 300, right 240, bottom 380.
									Rect rect = new Rect();
									v.getDrawingRect(rect);
									int[] location = new int[2];
									v.getLocationOnScreen(location);
									rect.left = location[0];
									rect.top = location[1];
									rect.right += location[0];
									rect.bottom += location[1];
									clickPopListener
											.onItemLongClickPopListener(
													message,
													v,
													rect,
													TYPE_TEXT_L,
													new OnClickPopStatusListener() {
														@Override
														public void onClosePopListener() {
															chatting_frame
																	.setBackgroundResource(R.drawable.chat_from_bg);
														}
													});
								}
								// Returning true consumes the long-press, so the bubble's click
								// listener does not also fire.
								return true;
							}
						});

				chatting_frame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only type 18 rows react to a tap, opening the group file screen for the
						// chat whose id is the message's toId.
						if (message.getType() == 18) {
							Intent intent = new Intent(mContext,
									GroupFileActivity.class);
							intent.putExtra("chatId", message.getToId());
							mContext.startActivity(intent);
						}
					}
				});

				// Dims the avatar to alpha 180 on press and restores 255 on release; returning
				// false lets the click listener below still receive the tap.
				photoView
						.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View view,
									MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									photoView.setAlpha(180);
								} else if (MotionEvent.ACTION_UP == event
										.getAction()) {
									photoView.setAlpha(255);
								}
								return false;
							}
						});
				// Opens a profile for the id stored in the avatar tag, with the name read from the
				// sender text view.
				photoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String fromId = (String) photoView.getTag();
						String fromName = senderuser.getText().toString();
						// When that id is the logged-in user's own person id, the group-up archive
						// screen opens with the message's user type and the first child id from
						// getChildId; any other id is wrapped in a new User and sent to
						// OtherUserInfoActivity.
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId,message.getUserType(), fromName,getChildId());
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext,OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});

			}

		}
	}

	/**
	 * Binds a sent text row: same text handling as the received holder, but the avatar always
	 * comes from fromId, the sender name is hidden and a state icon shows sending progress or a
	 * resend button.
	 */
	class ViewHolderTextR {
		private boolean hasInit = false;
		public FrameLayout chatting_frame;
		public EmojiTextView emojiTextView;
		public RoundedImageView photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;

		public ViewHolderTextR(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				emojiTextView = (EmojiTextView) parent
						.findViewById(R.id.chatting_content_itv);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent
						.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}

		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				long createTime = message.getCreateTime();
				int state = message.getState();
				
				if (isGroup == 1 && content.startsWith("上传文件：")) {
						SpannableString spannableString = new SpannableString(
								content);
						spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_light)),
								5, content.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						emojiTextView.setEmojiText(spannableString);
				} else {
					emojiTextView.setEmojiText(content);
				}
				photoView.setImageResource(R.drawable.ico_user_default);
				ImageLoader.getInstance().displayImage(
						HttpActions.QUERYHEADBYID + fromId, photoView,
						EyuApplication.defaultOptions());
				photoView.setTag(fromId);
				senderuser.setVisibility(View.GONE);

				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}

				// State 0 shows the animated sending icon, state 2 the resend icon, and any other
				// state hides the icon.
				if (state == 0) {
					iv_state.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.sending_load));
					iv_state.setVisibility(View.VISIBLE);
					Drawable drawable = iv_state.getDrawable();
					// An AnimationDrawable does not animate until start is called, so without this
					// the sending icon would sit on its first frame.
					if (drawable != null) {
						if (drawable instanceof AnimationDrawable) {
							AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
							animationDrawable.start();
						}
					}
				} else if (state == 2) {
					iv_state.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.ico_resending));
					iv_state.setVisibility(View.VISIBLE);
				} else {
					iv_state.setVisibility(View.GONE);
				}

				// Taps act only while the message is in state 2. Only the icon's drawable changes
				// here; the row is not redrawn by this handler.
				iv_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (message.getState() == 2) {
							String msgId = message.getMsgId();
							// An empty msgId cannot become the numeric id the task needs, so the
							// tap only shows a toast and stops.
							if (TextUtils.isEmpty(msgId)) {
								Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
								return;
							}
							iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sending_load));
							// The msgId string is parsed as a long for UserMsgTask; a non-numeric
							// id makes Long.valueOf throw NumberFormatException.
							long cmsgId = Long.valueOf(msgId);
							// The rewrite below is applied to msg, the result of message.clone(),
							// not to the message the row displays.
							Message msg = message.clone();
							
							String toId = message.getToId();
							// When the message is addressed to the logged-in user, the from and to
							// ids are swapped on msg and its name fields rewritten before posting.
							if (toId.equals(EyuPreference.I().getPersonId())) {
								String fromId = message.getFromId();
								String fromName = message.getFromName();
								String toName = message.getToId();
								msg.setToId(fromId);
								msg.setToName(fromName);
								msg.setFromId(toId);
								msg.setFromName(toName);
							}

							// UserMsgTask receives the rebuilt message plus the original numeric
							// id, and postMsg sends it.
							UserMsgTask userMsgTask = new UserMsgTask(
									mContext, msg, cmsgId);
							userMsgTask.postMsg();
						}
					}
				});
				chatting_frame
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (clickPopListener != null) {
									chatting_frame
											.setBackgroundResource(R.drawable.chat_to_long_click_bg);
									Rect rect = new Rect();
									v.getDrawingRect(rect);
									int[] location = new int[2];
									v.getLocationOnScreen(location);
									rect.left = location[0];
									rect.top = location[1];
									rect.right += location[0];
									rect.bottom += location[1];
									clickPopListener
											.onItemLongClickPopListener(
													message,
													v,
													rect,
													TYPE_TEXT_R,
													new OnClickPopStatusListener() {
														@Override
														public void onClosePopListener() {
															chatting_frame
																	.setBackgroundResource(R.drawable.chat_to_bg);
														}
													});
								}
								return true;
							}
						});

				chatting_frame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (message.getType() == 18) {
							Intent intent = new Intent(mContext,
									GroupFileActivity.class);
							intent.putExtra("chatId", message.getToId());
							mContext.startActivity(intent);
						}
					}
				});
				
				
				photoView
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view,
							MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							photoView.setAlpha(180);
						} else if (MotionEvent.ACTION_UP == event
								.getAction()) {
							photoView.setAlpha(255);
						}
						return false;
					}
				});

				photoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String fromId = (String) photoView.getTag();
						String fromName = senderuser.getText().toString();
						// On this side a tap on one's own avatar opens UserInfoActivity instead of
						// the archive screen used by the received rows.
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							gotoUserInfoActivity();
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext,OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});

			}
		}
	}

	/**
	 * Binds a received voice row: duration label, play bubble, unread dot, optional sender name,
	 * timestamp, long-press popup and avatar tap.
	 */
	class ViewHolderVoiceL {
		private boolean hasInit = false;
		public FrameLayout chatting_frame;
		public AnimImageView animImageView;
		public TextView timespanTextView;
		public View voiceRead;
		public RoundedImageView photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;

		public ViewHolderVoiceL(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				animImageView = (AnimImageView) parent
						.findViewById(R.id.chatting_voice_play_anim_tv);
				timespanTextView = (TextView) parent
						.findViewById(R.id.chatting_content_timspan);
				voiceRead = parent.findViewById(R.id.voice_read_flag);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent
						.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}

		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				String toId = message.getToId();
				String toName = message.getToName();
				long createTime = message.getCreateTime();
				int state = message.getState();
				// true hides the unread dot; AnimImageClickListener sets it and saves it when a
				// received clip is played.
				boolean flag = message.getVoiceRead();
				// The metadata value is treated as the clip length in milliseconds by
				// getVoicetimeDesc.
				long timespan = message.getMetaData();

				photoView.setImageResource(R.drawable.ico_user_default);
				if (timespanTextView != null) {
					timespanTextView.setText(getVoicetimeDesc(timespan));
				}
				if (animImageView != null) {
					// The content stored as the tag is what AnimImageClickListener passes to
					// playVoice as the audio path, so a tap plays the clip of whatever message the
					// view is currently bound to.
					animImageView.setTag(content);
					int width = DisplayUtil.dip2px(mContext, 50);
					// The computed bubble width is not applied to the view.
					int voiceWidth;
					if (timespan > 60 * 1000) {
						voiceWidth = width
								+ DisplayUtil.getScreenWidth(mContext) / 3;
					} else {
						voiceWidth = (int) (width + DisplayUtil
								.getScreenWidth(mContext) * timespan / 3 / 60000);
					}
					// A new click listener is built on each bind, holding this message so the read
					// flag can be saved for it.
					animImageView
							.setOnClickListener(new AnimImageClickListener(
									message));
				}
				if (isGroup == 1) {
					if (TextUtils.isEmpty(fromName)) {
						fromName = EyuApplication.I.getRealName(fromId);
					}
					senderuser.setText(fromName);
					ImageLoader.getInstance().displayImage(
							HttpActions.QUERYHEADBYID + fromId, photoView,
							EyuApplication.defaultOptions());
					photoView.setTag(fromId);
					senderuser.setVisibility(View.VISIBLE);
				} else {
					ImageLoader.getInstance().displayImage(
							HttpActions.QUERYHEADBYID + toId, photoView,
							EyuApplication.defaultOptions());
					photoView.setTag(toId);
					senderuser.setText(toName);
					senderuser.setVisibility(View.GONE);
				}
				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}

				// The dot is visible exactly while the message's voiceRead flag is false.
				voiceRead.setVisibility(flag ? View.GONE : View.VISIBLE);

				// Long-press is attached to the play bubble rather than the frame, but the frame
				// is the view whose background is highlighted and restored.
				animImageView
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (clickPopListener != null) {
									chatting_frame
											.setBackgroundResource(R.drawable.chat_from_long_click_bg);
									Rect rect = new Rect();
									v.getDrawingRect(rect);
									int[] location = new int[2];
									v.getLocationOnScreen(location);
									rect.left = location[0];
									rect.top = location[1];
									rect.right += location[0];
									rect.bottom += location[1];
									clickPopListener
											.onItemLongClickPopListener(
													message,
													v,
													rect,
													TYPE_VOICE_L,
													new OnClickPopStatusListener() {
														@Override
														public void onClosePopListener() {
															chatting_frame
																	.setBackgroundResource(R.drawable.chat_from_bg);
														}
													});
								}
								return true;
							}
						});
				photoView
						.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View view,
									MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									photoView.setAlpha(180);
								} else if (MotionEvent.ACTION_UP == event
										.getAction()) {
									photoView.setAlpha(255);
								}
								return false;
							}
						});
				photoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String fromId = (String) photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId,message.getUserType(), fromName,getChildId());
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext,
									OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}

					}
				});

			}
		}
	}

	/**
	 * Binds a sent voice row; unlike the received side it has no sender name, always hides the
	 * unread dot, and shows the send-state icon with the same state 2 resend path as the sent text
	 * row.
	 */
	class ViewHolderVoiceR {
		private boolean hasInit = false;
		public FrameLayout chatting_frame;
		public AnimImageView animImageView;
		public TextView timespanTextView;
		public View voiceRead;
		public RoundedImageView photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;

		public ViewHolderVoiceR(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				animImageView = (AnimImageView) parent
						.findViewById(R.id.chatting_voice_play_anim_tv);
				timespanTextView = (TextView) parent
						.findViewById(R.id.chatting_content_timspan);
				voiceRead = parent.findViewById(R.id.voice_read_flag);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent
						.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}

		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				long createTime = message.getCreateTime();
				int state = message.getState();
				long timespan = message.getMetaData();

				photoView.setImageResource(R.drawable.ico_user_default);
				if (timespanTextView != null) {
					timespanTextView.setText(getVoicetimeDesc(timespan));
				}
				if (animImageView != null) {
					animImageView.setTag(content);
					int width = DisplayUtil.dip2px(mContext, 50);
					// The computed bubble width is not applied to the view.
					int voiceWidth;
					if (timespan > 60 * 1000) {
						voiceWidth = width
								+ DisplayUtil.getScreenWidth(mContext) / 3;
					} else {
						voiceWidth = (int) (width + DisplayUtil
								.getScreenWidth(mContext) * timespan / 3 / 60000);
					}
					animImageView
							.setOnClickListener(new AnimImageClickListener(
									message));
				}

				ImageLoader.getInstance().displayImage(
						HttpActions.QUERYHEADBYID + fromId, photoView,
						EyuApplication.defaultOptions());
				photoView.setTag(fromId);
				senderuser.setVisibility(View.GONE);

				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}

				// Sent clips never show the unread dot, whatever voiceRead holds.
				voiceRead.setVisibility(View.GONE);

				if (state == 0) {
					iv_state.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.sending_load));
					iv_state.setVisibility(View.VISIBLE);
					Drawable drawable = iv_state.getDrawable();
					if (drawable != null) {
						if (drawable instanceof AnimationDrawable) {
							AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
							animationDrawable.start();
						}
					}
				} else if (state == 2) {
					iv_state.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.ico_resending));
					iv_state.setVisibility(View.VISIBLE);
				} else {
					iv_state.setVisibility(View.GONE);
				}

				// Same resend flow as the sent text row: a toast and stop on an empty msgId,
				// otherwise the clone is posted through UserMsgTask, with ids swapped when
				// addressed to the logged-in user.
				iv_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (message.getState() == 2) {
							String msgId = message.getMsgId();
							if (TextUtils.isEmpty(msgId)) {
								Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
								return;
							}
							iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sending_load));
							long cmsgId = Long.valueOf(msgId);
							Message msg = message.clone();
							
							String toId = message.getToId();
							if (toId.equals(EyuPreference.I().getPersonId())) {
								String fromId = message.getFromId();
								String fromName = message.getFromName();
								String toName = message.getToId();
								msg.setToId(fromId);
								msg.setToName(fromName);
								msg.setFromId(toId);
								msg.setFromName(toName);
							}

							UserMsgTask userMsgTask = new UserMsgTask(
									mContext, msg, cmsgId);
							userMsgTask.postMsg();
						}
					}
				});

				animImageView
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (clickPopListener != null) {
									chatting_frame
											.setBackgroundResource(R.drawable.chat_to_long_click_bg);
									Rect rect = new Rect();
									v.getDrawingRect(rect);
									int[] location = new int[2];
									v.getLocationOnScreen(location);
									rect.left = location[0];
									rect.top = location[1];
									rect.right += location[0];
									rect.bottom += location[1];
									clickPopListener
											.onItemLongClickPopListener(
													message,
													v,
													rect,
													TYPE_VOICE_R,
													new OnClickPopStatusListener() {
														@Override
														public void onClosePopListener() {
															chatting_frame
																	.setBackgroundResource(R.drawable.chat_to_bg);
														}
													});
								}
								return true;
							}
						});
				photoView
						.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View view,
									MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									photoView.setAlpha(180);
								} else if (MotionEvent.ACTION_UP == event
										.getAction()) {
									photoView.setAlpha(255);
								}
								return false;
							}
						});
				photoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String fromId = (String) photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							gotoUserInfoActivity();
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext,OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}

					}
				});

			}
		}
	}

	/**
	 * Binds a received image row. The image box is sized from dimensions carried in the content or
	 * read from a local or cached file before the bitmap loads, so the row gets its final size
	 * before the bitmap arrives when the size is known.
	 */
	class ViewHolderImageL {
		private boolean hasInit = false;
		public FrameLayout chatting_frame;
		public RoundedImageView svgImageView;
		public RoundedImageView photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;

		public ViewHolderImageL(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				svgImageView = (RoundedImageView) parent
						.findViewById(R.id.chatting_content_iv);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent
						.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}

		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				String toId = message.getToId();
				String toName = message.getToName();
				long createTime = message.getCreateTime();
				int state = message.getState();
				
				photoView.setImageResource(R.drawable.ico_user_default);
				// Content is either a remote URL, optionally followed by width and height after
				// commas, or a local file path.
				String imgUrl = content;
				int img_w = 0;
				int img_h = 0;
				if(imgUrl.startsWith("http")){
					String[] urls = imgUrl.split(",");
					// Three or more comma parts are read as url, width, height: a URL followed by
					// ,640,480 gives width 640 and height 480. A non-integer width or height makes
					// parseInt throw NumberFormatException.
					if(urls.length > 2){
						if(urls.length > 0)imgUrl = urls[0];
						if(urls.length > 1)img_w = Integer.parseInt(urls[1]);
						if(urls.length > 2)img_h = Integer.parseInt(urls[2]);
					}else{
						// A bare URL is looked up in the image loader's disk cache; when the
						// cached file exists, the image is shown from that file and its pixel size
						// read from it. Otherwise the size stays 0 by 0 and the URL loads as is.
						File imageFile = ImageLoader.getInstance().getDiskCache().get(imgUrl);
						if(imageFile != null && imageFile.exists()){
							ImageSize localSize = ImageUtil.getLocalImgSize(imageFile.getAbsolutePath());
							imgUrl = "file://" + imageFile.getAbsolutePath();
							if(localSize != null){
								img_w = localSize.getWidth();
								img_h = localSize.getHeight();
							}
						}
					}
				}else{
					imgUrl = "file://" + content;
					ImageSize localSize = ImageUtil.getLocalImgSize(content);
					if(localSize != null){
						img_w = localSize.getWidth();
						img_h = localSize.getHeight();
					}
				}

				// With both dimensions non-zero, the box takes the size from getRealScaleSize. If
				// that returns null, setData returns here, before the image load, avatar,
				// timestamp and listeners are set.
				boolean havesetLayoutParams = false;
				if(img_w != 0 && img_h != 0){
					ImageSize scaleSize = ImageUtil.getRealScaleSize(img_w, img_h, false);
					if(scaleSize != null){
						havesetLayoutParams = true;
						svgImageView.setLayoutParams(new FrameLayout.LayoutParams(scaleSize.getWidth(), scaleSize.getHeight()));
					}else{
						return;
					}
				}
				// Copied into a final local so the anonymous loading listener can read it.
				final boolean flag = havesetLayoutParams;
				ImageLoader.getInstance().displayImage(imgUrl, svgImageView,
						EyuApplication.displayOptionsForChatImg(true, true,false),new ImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Only when no size was set beforehand, the box is sized after loading
							// from the file the loader cached for that URI.
							if(!flag){
								File imageFile = ImageLoader.getInstance().getDiskCache().get(imageUri);
								if(imageFile != null && imageFile.exists()){
									ImageSize localSize = ImageUtil.getLocalImgSize(imageFile.getAbsolutePath());
									ImageSize scaleSize = ImageUtil.getRealScaleSize(localSize.getWidth(),localSize.getHeight(),false);
									if(scaleSize != null){
										svgImageView.setLayoutParams(new FrameLayout.LayoutParams(scaleSize.getWidth(), scaleSize.getHeight()));
									}
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {}
					
				});
				

				if (isGroup == 1) {
					if (TextUtils.isEmpty(fromName)) {
						fromName = EyuApplication.I.getRealName(fromId);
					}
					senderuser.setText(fromName);
					ImageLoader.getInstance().displayImage(
							HttpActions.QUERYHEADBYID + fromId, photoView,
							EyuApplication.defaultOptions());
					senderuser.setVisibility(View.VISIBLE);
					photoView.setTag(fromId);
				} else {
					ImageLoader.getInstance().displayImage(
							HttpActions.QUERYHEADBYID + toId, photoView,
							EyuApplication.defaultOptions());
					senderuser.setText(toName);
					senderuser.setVisibility(View.GONE);
					photoView.setTag(toId);
				}

				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}
				chatting_frame
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (clickPopListener != null) {
									chatting_frame
											.setBackgroundResource(R.drawable.chat_from_long_click_bg);
									Rect rect = new Rect();
									v.getDrawingRect(rect);
									int[] location = new int[2];
									v.getLocationOnScreen(location);
									rect.left = location[0];
									rect.top = location[1];
									rect.right += location[0];
									rect.bottom += location[1];
									clickPopListener
											.onItemLongClickPopListener(
													message,
													v,
													rect,
													TYPE_IMAGE_L,
													new OnClickPopStatusListener() {
														@Override
														public void onClosePopListener() {
															chatting_frame
																	.setBackgroundResource(R.drawable.chat_from_bg);
														}
													});
								}
								return true;
							}
						});
				// A tap opens the picture viewer over the images stored for this chat, starting at
				// this one; see previewPhoto.
				chatting_frame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						previewPhoto(message);
					}
				});
				photoView
						.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View view,
									MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									photoView.setAlpha(180);
								} else if (MotionEvent.ACTION_UP == event
										.getAction()) {
									photoView.setAlpha(255);
								}
								return false;
							}
						});
				photoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String fromId = (String) photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId,message.getUserType(), fromName,getChildId());
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext,OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});

			}

		}
	}

	/**
	 * Binds a sent image row, which also shows upload progress and result. onEventMainThread
	 * writes picProgress and the send result onto the message, and each redraw reads them here.
	 */
	class ViewHolderImageR {
		private boolean hasInit = false;
		public FrameLayout chatting_frame;
		public RoundedImageView svgImageView;
		public RoundedImageView photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;
		public FillProgressBar picProgress;
		public LinearLayout rootLayout;

		public ViewHolderImageR(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent.findViewById(R.id.chatting_frame);
				svgImageView = (RoundedImageView) parent.findViewById(R.id.chatting_content_iv);
				photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
				picProgress = (FillProgressBar) parent.findViewById(R.id.progressBar2);
				rootLayout = (LinearLayout) parent.findViewById(R.id.pic_item_root);
				hasInit = true;
			}
		}

		public void setData(final Message message) {
			if (hasInit) {
				// A non-empty old content takes precedence over the current content as the image
				// source; the else branch reads the same value again.
				String content = message.getOldContent();
				if(TextUtils.isEmpty(content)){
					content = message.getContent();
				}else{
					content = message.getOldContent();
				}
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				long createTime = message.getCreateTime();
				int state = message.getState();
				final float progress = message.getPicProgress();
				// A null send result counts as 1. Result 1 hides both the progress bar and the
				// state icon, 2 shows the resend icon, and any other value shows the progress bar
				// with the animated sending icon.
				int uploadSuccess = 1;
				try {
					if(message.isImgSendSuccess() != null){
						uploadSuccess = message.isImgSendSuccess();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				photoView.setImageResource(R.drawable.ico_user_default);
				if(uploadSuccess == 1){
					picProgress.setVisibility(View.GONE);
					iv_state.setVisibility(View.GONE);
				}else if(uploadSuccess == 2){
					picProgress.setVisibility(View.GONE);
					iv_state.setVisibility(View.VISIBLE);
					iv_state.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.ico_resending));
				}else{
					picProgress.setVisibility(View.VISIBLE);
					iv_state.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.sending_load));
					iv_state.setVisibility(View.VISIBLE);
					Drawable drawable = iv_state.getDrawable();
					if (drawable != null) {
						if (drawable instanceof AnimationDrawable) {
							AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
							animationDrawable.start();
						}
					}
				}
				
				String imgUrl = content;
				int img_w = 0;
				int img_h = 0;
				if(imgUrl.startsWith("http")){
					String[] urls = imgUrl.split(",");
					if(urls.length > 2){
						if(urls.length > 0)imgUrl = urls[0];
						if(urls.length > 1)img_w = Integer.parseInt(urls[1]);
						if(urls.length > 2)img_h = Integer.parseInt(urls[2]);
					}else{
						File imageFile = ImageLoader.getInstance().getDiskCache().get(imgUrl);
						if(imageFile != null && imageFile.exists()){
							ImageSize localSize = ImageUtil.getLocalImgSize(imageFile.getAbsolutePath());
							imgUrl = "file://" + imageFile.getAbsolutePath();
							if(localSize != null){
								img_w = localSize.getWidth();
								img_h = localSize.getHeight();
							}
						}
					}
				}else{
					ImageSize localSize = ImageUtil.getLocalImgSize(imgUrl);
					imgUrl = "file://" + content;
					if(localSize != null){
						img_w = localSize.getWidth();
						img_h = localSize.getHeight();
					}
				}
				
				// Computed even for an unknown 0 by 0 size, but applied to the box only when both
				// sizes are non-zero and the result is non-null; the same value later sizes the
				// progress bar.
				final ImageSize scaleSize = ImageUtil.getRealScaleSize(img_w, img_h, false);
				if(img_w != 0 && img_h != 0 && scaleSize != null){
					svgImageView.setLayoutParams(new FrameLayout.LayoutParams(scaleSize.getWidth(), scaleSize.getHeight()));
				}
				
				ImageLoader.getInstance().displayImage(imgUrl, svgImageView,
						EyuApplication.displayOptionsForChatImg(true, true,true),new ImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {}

						@Override
						public void onLoadingFailed(String imageUri,View view, FailReason failReason) {}

						@Override
						public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
							// After the bitmap arrives, the progress bar gets the image's scaled
							// size so it matches the image box, then the progress captured at bind
							// time.
							if(scaleSize != null){
								picProgress.setLayoutParams(new FrameLayout.LayoutParams(scaleSize.getWidth(), scaleSize.getHeight()));
							}
							picProgress.setProgress(progress);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {}
					
				});

				ImageLoader.getInstance().displayImage(
						HttpActions.QUERYHEADBYID + fromId, photoView,
						EyuApplication.defaultOptions());
				photoView.setTag(fromId);
				senderuser.setVisibility(View.GONE);

				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}
				// Any tap on the state icon switches it to the sending drawable and hands the
				// message to mResendCallback; nothing is re-sent when no callback is set.
				iv_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String msgId = message.getMsgId();
						if (TextUtils.isEmpty(msgId)) {
							Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
						}
						iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sending_load));
						
						if(mResendCallback != null){
							mResendCallback.sendMessage(message);
						}
					}
				});
				chatting_frame
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (clickPopListener != null) {
									chatting_frame
											.setBackgroundResource(R.drawable.chat_to_long_click_bg);
									Rect rect = new Rect();
									v.getDrawingRect(rect);
									int[] location = new int[2];
									v.getLocationOnScreen(location);
									rect.left = location[0];
									rect.top = location[1];
									rect.right += location[0];
									rect.bottom += location[1];
									clickPopListener
											.onItemLongClickPopListener(
													message,
													v,
													rect,
													TYPE_IMAGE_R,
													new OnClickPopStatusListener() {
														@Override
														public void onClosePopListener() {
															chatting_frame
																	.setBackgroundResource(R.drawable.chat_to_bg);
														}
													});
								}
								return true;
							}
						});
				chatting_frame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						previewPhoto(message);
					}
				});
				photoView
						.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View view,
									MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									photoView.setAlpha(180);
								} else if (MotionEvent.ACTION_UP == event
										.getAction()) {
									photoView.setAlpha(255);
								}
								return false;
							}
						});
				photoView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String fromId = (String) photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							gotoUserInfoActivity();
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext,OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}

					}
				});
			}

		}
	}

	/**
	 * Binds a received article card from JSON content with title, img and content keys; a tap
	 * opens an in-app article screen or a web view.
	 */
	class ViewHolderArticleL {
		private boolean hasInit = false;
		public FrameLayout chatting_frame;
		public LinearLayout chat_article_item;
		public TextView chatting_article_title;
		public ImageView chatting_article_iv;
		public TextView chatting_article_content;
		public RoundedImageView photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;

		public ViewHolderArticleL(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				chat_article_item = (LinearLayout) parent
						.findViewById(R.id.chat_article_item);
				chatting_article_title = (TextView) parent
						.findViewById(R.id.chatting_article_title);
				chatting_article_iv = (ImageView) parent
						.findViewById(R.id.chatting_article_iv);
				chatting_article_content = (TextView) parent
						.findViewById(R.id.chatting_article_content);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent
						.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}

		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				String toId = message.getToId();
				String toName = message.getToName();
				long createTime = message.getCreateTime();
				int state = message.getState();

				photoView.setImageResource(R.drawable.ico_user_default);
				// Empty content leaves a recycled card's previous title, text and image in place;
				// invalid JSON is only printed by printStackTrace.
				if (!TextUtils.isEmpty(content)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject != null) {
							String a_title = jsonObject.optString("title");
							String a_img = jsonObject.optString("img");
							String a_content = jsonObject.optString("content");
							String a_url = jsonObject.optString("url");
							// The title is trimmed, while the body text is shown as stored.
							chatting_article_title.setText(a_title.trim());
							chatting_article_content.setText(a_content);
							ImageLoader.getInstance().displayImage(a_img,
									chatting_article_iv,EyuApplication.displayOptions(true, false));
							// The raw JSON is kept on the card view's tag.
							chat_article_item.setTag(content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (isGroup == 1) {
					if (TextUtils.isEmpty(fromName)) {
						fromName = EyuApplication.I.getRealName(fromId);
					}
					senderuser.setText(fromName);

					ImageLoader.getInstance().displayImage(
							HttpActions.QUERYHEADBYID + fromId, photoView,
							EyuApplication.defaultOptions());
					photoView.setTag(fromId);
					senderuser.setVisibility(View.VISIBLE);
				} else {

					ImageLoader.getInstance().displayImage(
							HttpActions.QUERYHEADBYID + toId, photoView,
							EyuApplication.defaultOptions());
					photoView.setTag(toId);
					senderuser.setText(toName);
					senderuser.setVisibility(View.GONE);
				}
				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}
				chatting_frame
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (clickPopListener != null) {
									chatting_frame
											.setBackgroundResource(R.drawable.chat_from_long_click_bg);
									Rect rect = new Rect();
									v.getDrawingRect(rect);
									int[] location = new int[2];
									v.getLocationOnScreen(location);
									rect.left = location[0];
									rect.top = location[1];
									rect.right += location[0];
									rect.bottom += location[1];
									clickPopListener
											.onItemLongClickPopListener(
													message,
													v,
													rect,
													TYPE_ARTICLE_L,
													new OnClickPopStatusListener() {
														@Override
														public void onClosePopListener() {
															chatting_frame
																	.setBackgroundResource(R.drawable.chat_from_bg);
														}
													});
								}
								return true;
							}
						});
				// A tap re-parses the content: a non-empty artId opens AppTeachDetailActivity with
				// that id, the img value and the userType, and otherwise the url value opens in
				// AppWebViewActivity. Any exception, such as invalid JSON, is swallowed and the
				// tap does nothing.
				chatting_frame.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String article_content = message.getContent();
							JSONObject jsonObject = new JSONObject(
									article_content);
							String artId = jsonObject.optString("artId");
							String userType = jsonObject.optString("userType");
							String url = jsonObject.optString("url");
							String img = jsonObject.optString("img");
							if (!TextUtils.isEmpty(artId)) {
								Intent intent = new Intent(mContext,
										AppTeachDetailActivity.class);
								intent.putExtra("img", img);
								intent.putExtra("id", artId);
								intent.putExtra("type", userType);
								mContext.startActivity(intent);
							} else {
								Intent intent = new Intent(mContext,
										AppWebViewActivity.class);
								intent.putExtra("url", url);
								mContext.startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});

				photoView
						.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View view,
									MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									photoView.setAlpha(180);
								} else if (MotionEvent.ACTION_UP == event
										.getAction()) {
									photoView.setAlpha(255);
								}
								return false;
							}
						});
				photoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String fromId = (String) photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							
								ArchivesGroupUpActivity.launch(mContext, fromId,message.getUserType(), fromName,getChildId());
							
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext,
									OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});

			}
		}
	}

	/**
	 * Binds a sent article card: the same card parsing and tap routing as the received holder,
	 * plus the send-state icon and resend flow of the sent text row; the avatar always uses
	 * fromId.
	 */
	class ViewHolderArticleR {
		private boolean hasInit = false;
		public FrameLayout chatting_frame;
		public LinearLayout chat_article_item;
		public TextView chatting_article_title;
		public ImageView chatting_article_iv;
		public TextView chatting_article_content;
		public RoundedImageView photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;

		public ViewHolderArticleR(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				chat_article_item = (LinearLayout) parent
						.findViewById(R.id.chat_article_item);
				chatting_article_title = (TextView) parent
						.findViewById(R.id.chatting_article_title);
				chatting_article_iv = (ImageView) parent
						.findViewById(R.id.chatting_article_iv);
				chatting_article_content = (TextView) parent
						.findViewById(R.id.chatting_article_content);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent
						.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}

		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				long createTime = message.getCreateTime();
				int state = message.getState();

				photoView.setImageResource(R.drawable.ico_user_default);
				if (!TextUtils.isEmpty(content)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject != null) {
							String a_title = jsonObject.optString("title");
							String a_img = jsonObject.optString("img");
							String a_content = jsonObject.optString("content");
							String a_url = jsonObject.optString("url");
							chatting_article_title.setText(a_title.trim());
							chatting_article_content.setText(a_content);
							ImageLoader.getInstance().displayImage(a_img,
									chatting_article_iv,EyuApplication.displayOptions(true, false));
							chat_article_item.setTag(content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ImageLoader.getInstance().displayImage(
						HttpActions.QUERYHEADBYID + fromId, photoView,
						EyuApplication.defaultOptions());
				photoView.setTag(fromId);
				senderuser.setVisibility(View.GONE);

				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}

				if (state == 0) {
					iv_state.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.sending_load));
					iv_state.setVisibility(View.VISIBLE);
					Drawable drawable = iv_state.getDrawable();
					if (drawable != null) {
						if (drawable instanceof AnimationDrawable) {
							AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
							animationDrawable.start();
						}
					}
				} else if (iv_state != null && state == 2) {
					iv_state.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.ico_resending));
					iv_state.setVisibility(View.VISIBLE);
				} else if (iv_state != null) {
					iv_state.setVisibility(View.GONE);
				}

				// Same state 2 resend flow as the sent text row, posting a clone through
				// UserMsgTask.
				iv_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (message.getState() == 2) {
							String msgId = message.getMsgId();
							if (TextUtils.isEmpty(msgId)) {
								Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
								return;
							}
							iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sending_load));
							long cmsgId = Long.valueOf(msgId);
							Message msg = message.clone();
							String toId = message.getToId();
							if (toId.equals(EyuPreference.I().getPersonId())) {
								String fromId = message.getFromId();
								String fromName = message.getFromName();
								String toName = message.getToId();
								msg.setToId(fromId);
								msg.setToName(fromName);
								msg.setFromId(toId);
								msg.setFromName(toName);
							}
							UserMsgTask userMsgTask = new UserMsgTask(mContext, msg, cmsgId);
							userMsgTask.postMsg();
						}
					}
				});

				chatting_frame
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (clickPopListener != null) {
									chatting_frame
											.setBackgroundResource(R.drawable.chat_to_long_click_bg);
									Rect rect = new Rect();
									v.getDrawingRect(rect);
									int[] location = new int[2];
									v.getLocationOnScreen(location);
									rect.left = location[0];
									rect.top = location[1];
									rect.right += location[0];
									rect.bottom += location[1];
									clickPopListener
											.onItemLongClickPopListener(
													message,
													v,
													rect,
													TYPE_ARTICLE_R,
													new OnClickPopStatusListener() {
														@Override
														public void onClosePopListener() {
															chatting_frame
																	.setBackgroundResource(R.drawable.chat_to_bg);
														}
													});
								}
								return true;
							}
						});
				// Same routing as the received card: artId decides between the article screen and
				// the web view, and failures are swallowed.
				chatting_frame.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String article_content = message.getContent();
							JSONObject jsonObject = new JSONObject(
									article_content);
							String artId = jsonObject.optString("artId");
							String userType = jsonObject.optString("userType");
							String url = jsonObject.optString("url");
							String img = jsonObject.optString("img");
							if (!TextUtils.isEmpty(artId)) {
								Intent intent = new Intent(mContext,
										AppTeachDetailActivity.class);
								intent.putExtra("id", artId);
								intent.putExtra("img", img);
								intent.putExtra("type", userType);
								mContext.startActivity(intent);
							} else {
								Intent intent = new Intent(mContext,
										AppWebViewActivity.class);
								intent.putExtra("url", url);
								mContext.startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});

				photoView
						.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View view,
									MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									photoView.setAlpha(180);
								} else if (MotionEvent.ACTION_UP == event
										.getAction()) {
									photoView.setAlpha(255);
								}
								return false;
							}
						});
				photoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String fromId = (String) photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							gotoUserInfoActivity();
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext,
									OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});

			}
		}
	}

	/**
	 * Binds a tip row, which only shows the message content as plain text.
	 */
	class ViewHolderTip {
		private boolean hasInit = false;
		public TextView chatting_tip;

		public ViewHolderTip(View parent) {
			if (parent != null) {
				chatting_tip = (TextView) parent
						.findViewById(R.id.chatting_tip);
				hasInit = true;
			}

		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				chatting_tip.setText(content);
			}
		}
	}
	
	/**
	 * Binds a class-notice card from JSON content, reading title, content, senderName and
	 * classnotificationid through getKeyValue. Unlike the other holders it has no hasInit guard,
	 * so its parent view must be non-null.
	 */
	class ViewHolderNotice{
		
		public LinearLayout layoutMain;
		public RoundedImageView appIcon;
		public View divide,leftBlank;
		public TextView time,appName,notifyTitle,notifyContent,attach,tail;
		public ImageView img;
		public LinearLayout lookdetail;
		
		public ViewHolderNotice(View parent){
			layoutMain = (LinearLayout) parent.findViewById(R.id.layout_main);
			appIcon = (RoundedImageView) parent.findViewById(R.id.img_appicon);
			divide = parent.findViewById(R.id.view_divide);
			leftBlank = parent.findViewById(R.id.view_leftblank);
			time = (TextView) parent.findViewById(R.id.text_time);
			appName = (TextView) parent.findViewById(R.id.text_appname);
			notifyTitle = (TextView) parent.findViewById(R.id.text_title);
			img = (ImageView) parent.findViewById(R.id.img_pic);
			notifyContent = (TextView) parent.findViewById(R.id.text_content);
			attach = (TextView) parent.findViewById(R.id.text_attach);
			tail = (TextView) parent.findViewById(R.id.text_tail);
			lookdetail = (LinearLayout) parent.findViewById(R.id.layout_lookdetail);
			
		}
		public void setData(final Message message){
			
			String content = message.getContent();
			// getKeyValue returns the whole content when it is not JSON, so a plain-text message
			// would fill the title and body with that same text.
			final String title = getKeyValue(content, "title");
			final String des = getKeyValue(content, "content");
			String name = getKeyValue(content, "senderName");
			final String notifyId = getKeyValue(content, "classnotificationid");
			long createTime = message.getCreateTime();
			long differ = message.getDifferTime();
			// Uses the same rule as the chat rows: hidden only for gaps strictly between 0 and
			// 60000 ms.
			if (differ < 60 * 1000 && differ > 0) {
				time.setVisibility(View.GONE);
			} else {
				time.setVisibility(View.VISIBLE);
				time.setText(DateUtil.getDateStr(mContext, createTime));
			}
			appName.setText("班级通知");
			notifyTitle.setText(title);
			notifyContent.setText(des);
			// The footer joins the sender name, three spaces and the creation time formatted with
			// WorkUtil.format3.
			tail.setText(name + "   " + WorkUtil.formatDate(message.getCreateTime(), WorkUtil.format3));
			
			layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (clickPopListener != null) {
						layoutMain.setBackgroundResource(R.drawable.bg_new_notify_item_gray);
						Rect rect = new Rect();
						v.getDrawingRect(rect);
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						rect.left = location[0];
						rect.top = location[1];
						rect.right += location[0];
						rect.bottom += location[1];
					}
					return true;
				}
			});
			
			// The card and its detail link start the same screen with from_type 0, the notice id
			// and the whole message as extras.
			layoutMain.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ClassNotifyDetailActivity.class);
					intent.putExtra("from_type", 0);
					intent.putExtra("id", notifyId);
					intent.putExtra("message", message);
					mContext.startActivity(intent);
				}
			});
			lookdetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ClassNotifyDetailActivity.class);
					intent.putExtra("from_type", 0);
					intent.putExtra("id", notifyId);
					intent.putExtra("message", message);
					mContext.startActivity(intent);
				}
			});
			
		}
	}

	/**
	 * Binds a sent file row from JSON content: an icon chosen by file type, file name and size,
	 * avatar, timestamp, and a tap that opens the file according to its kind.
	 */
	class ViewHolderGuidanceFileR {
		public ImageView icon;
		public TextView title;
		public TextView size;
		public RoundedImageView photoView;
		public TextView timetv;
		public RelativeLayout toLayout;

		public ViewHolderGuidanceFileR(View parent) {
			if (parent != null) {
				icon = (ImageView) parent.findViewById(R.id.iv_image);
				title = (TextView) parent.findViewById(R.id.tv_title);
				size = (TextView) parent.findViewById(R.id.size);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				toLayout = (RelativeLayout) parent.findViewById(R.id.file_layout);
			}

		}

		public void setData(final Message message) {
			
			String content = message.getContent();
			String extName = getKeyValue(content, "fileType");
			String imgPath = getKeyValue(content, "fileDownUrl");
			
			
			Log.d("T9"," extName = "+extName + " imgPath = "+imgPath);
			
			// getKeyValue returns null only for null content; mapping that to an empty string
			// keeps the equals calls below from failing, and the row then gets the generic icon.
			if (extName == null) {
				extName = "";
			}
			// Extension checks are exact and case-sensitive, so PDF in capitals falls through to
			// the generic icon; tiff counts as an image here but not in the tap routing below.
			if ("ppt".equals(extName) || "pptx".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_ppt));
			} else if ("doc".equals(extName) || "docx".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_doc));
			} else if ("xls".equals(extName) || "xlsx".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_xls));
			} else if ("pdf".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_pdf));
			} else if ("html".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_html));
			} else if ("txt".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_txt));
			} else if ("zip".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_zip));
			} else if (extName.equals("mp4") || extName.equals("avi")
					|| extName.equals("rmvb") || extName.equals("rm")
					|| extName.equals("asf") || extName.equals("mpg")
					|| extName.equals("mpeg") || extName.equals("wmv")
					|| extName.equals("mkv") || extName.equals("vob")) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_video));
			} else if (extName.equals("png") || extName.equals("bmp")
					|| extName.equals("gif") || extName.equals("jpg")
					|| extName.equals("jpeg") || extName.equals("tiff")) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_image));
			} else if ("mp3".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_audio));
			}else if (extName.equals("url")) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_link));
			}else {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_other));
			}

			// A file row needs non-empty content. Empty content makes the bean null, and the row
			// then stops after the icon, as the left-side holder does.
			final GuidanceExtraBean bean = convertToGuidanceExtraBean(content);
			if (bean == null) {
				return;
			}
			title.setText(bean.getResourceName());
			// Link entries show a fixed label in place of a size; other files show the byte count
			// formatted by WorkExtraUtil.
			if("url".equals(extName)){
				size.setText("链接");
			}else{
				size.setText(WorkExtraUtil.formetFileSize(bean.getResourceSize()));
			}
			
			int isGroup = message.getIsGroup();
			String fromId = message.getFromId();
			final String fromName = message.getFromName();
			String toId = message.getToId();
			String toName = message.getToName();
			long createTime = message.getCreateTime();
			photoView.setImageResource(R.drawable.ico_user_default);

			ImageLoader.getInstance().displayImage(
					HttpActions.QUERYHEADBYID + fromId, photoView,
					EyuApplication.defaultOptions());
			photoView.setTag(fromId);

			long differ = message.getDifferTime();
			// The threshold is the same 60000 ms as the other rows, written as a long literal.
			if (differ < 60 * 1000l && differ > 0) {
				timetv.setVisibility(View.GONE);
			} else {
				timetv.setVisibility(View.VISIBLE);
				timetv.setText(DateUtil.getDateStr(mContext, createTime));
			}

			// The tap builds a ResourcesBean from the parsed file data. Extensions accepted by
			// isVideo get format FMT04 and png, bmp, gif, jpg or jpeg get FMT02, both opening the
			// resource detail screen; url entries go there with format 0 and the link. Anything
			// else opens GuidancePreviewActivity, told whether the file already exists locally.
			toLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String extName = bean.getResourceExt();
					ResourcesBean rb = new ResourcesBean();
					rb.fileExt = bean.getResourceExt();
					rb.title = bean.getResourceName();
					rb.resId = bean.getResourceId();
					rb.fid = bean.getFileFid();
					rb.fileLength = StringFunction.long2String(bean.getResourceSize());
					if (isVideo(extName)) {
						rb.format = "FMT04";
						ResourcesDetailDefaultActivity.launchActivity(mContext, rb, "chartshare");
					}else if(extName.equals("png")
							|| extName.equals("bmp")
							|| extName.equals("gif")
							|| extName.equals("jpg")
							|| extName.equals("jpeg")){
						rb.format="FMT02";
						ResourcesDetailDefaultActivity.launchActivity(mContext, rb, "chartshare");
					}else if("url".equals(extName)){
						rb.url = bean.getFileUrl();
						rb.format = "0";
						ResourcesDetailDefaultActivity.launchActivity(mContext, rb, "chartshare");
					}else{
						// The local copy is looked for in the guidance folder under the resource
						// id immediately followed by the name, so id 12 and name a.pdf give the
						// file 12a.pdf.
						String filePath = FileUtil.getWorkGuidanceFilePath()+ File.separator
								+ bean.getResourceId() + bean.getResourceName();
						boolean isExist = FileUtil.checkFileExist(filePath);
						GuidancePreviewActivity.launch(mContext, bean,isExist,true,"chartshare",rb);
					}
					
				}
			});

			// Long-press uses the from-side highlight and background drawables and passes
			// TYPE_FORWORD_FILE_R as the row type.
			toLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (clickPopListener != null) {
						toLayout.setBackgroundResource(R.drawable.chat_from_long_click_bg);
						Rect rect = new Rect();
						v.getDrawingRect(rect);
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						rect.left = location[0];
						rect.top = location[1];
						rect.right += location[0];
						rect.bottom += location[1];
						clickPopListener.onItemLongClickPopListener(
								message, v, rect, TYPE_FORWORD_FILE_R,
								new OnClickPopStatusListener() {
									@Override
									public void onClosePopListener() {
										toLayout.setBackgroundResource(R.drawable.chat_from_bg);
									}
								});
					}
					return true;
				}
			});
			photoView
			.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view,
						MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						photoView.setAlpha(180);
					} else if (MotionEvent.ACTION_UP == event
							.getAction()) {
						photoView.setAlpha(255);
					}
					return false;
				}
			});

			// The name passed to the profile screen is the message's fromName captured when the
			// row was bound.
			photoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String fromId = (String) photoView.getTag();
					if (fromId.equals(EyuPreference.I().getPersonId())) {
						gotoUserInfoActivity();
					} else {
						User contact = new User();
						contact.setPersonId(fromId);
						contact.setName(fromName);
						contact.setUserType(message.getUserType());
						Intent intent = new Intent(mContext,
								OtherUserInfoActivity.class);
						intent.putExtra("user", contact);
						mContext.startActivity(intent);
					}
				}
			});
			
			
			
		}
	}
	
	/**
	 * Builds the file description from JSON content; empty or null content yields null, which both
	 * file holders use to stop binding after the icon.
	 */
	private GuidanceExtraBean convertToGuidanceExtraBean(String content){
		GuidanceExtraBean bean = null;
		if (TextUtils.isEmpty(content)) {
			return bean;
		}
			bean = new GuidanceExtraBean();
			// If content is not JSON, getKeyValue returns the whole content for each key and
			// getFileSize returns 0, so the bean holds that text as its name, urls, id and type.
			String fileName = getKeyValue(content, "fileName");
			long fileSize = getFileSize(content, "fileSize");
			String fileViewUrl = getKeyValue(content, "fileViewUrl");
			String fileDownUrl = getKeyValue(content, "fileDownUrl");
			String fileType = getKeyValue(content, "fileType");
			// The key is spelled reSourceId in the content.
			String resourceId = getKeyValue(content, "reSourceId");
			String fileFid = getKeyValue(content,"fileFid");
			
			bean.setResourceId(resourceId);
			bean.setResourceName(fileName);
			bean.setResourceSize(fileSize);
			// For link entries the download URL also serves as the file URL; for files the view
			// URL is used and the download URL is stored separately.
			if("url".equals(fileType)){
				bean.setFileUrl(fileDownUrl);
			}else{
				bean.setFileUrl(fileViewUrl);
			}
			bean.setDownloadUrl(fileDownUrl);
			bean.setResourceExt(fileType);
			bean.setFileFid(fileFid);

			Log.d("T9"," fileName = "+fileName + " fileSize = "+fileSize +
					" fileViewUrl ="+fileViewUrl +" fileDownUrl = "+fileDownUrl+
					" fileType = "+fileType);

		return bean;
	}


	/**
	 * Exact, case-sensitive match against ten video extensions; the same list picks the video icon
	 * in both file holders.
	 */
	private boolean isVideo(String extName) {
		return extName.equals("mp4") ||
		extName.equals("avi") ||
		extName.equals("rmvb") || 
		extName.equals("rm") ||
		extName.equals("asf") ||
		extName.equals("mpg") ||
		extName.equals("mpeg") ||
		extName.equals("wmv") ||
		extName.equals("mkv") ||
		extName.equals("vob");
	}

	/**
	 * Reads one string value from JSON text. Null or empty params come back unchanged; valid JSON
	 * with the key missing or empty gives an empty string; text that does not parse as JSON is
	 * logged and returned whole. For {"fileType":"pdf"} and key fileType the result is pdf; for
	 * the text hello it is hello.
	 */
	private String getKeyValue(String params,String key){
		
		if (TextUtils.isEmpty(params)) {
			return params;
		}
		try {
			JSONObject jsonObject = new JSONObject(params);
			if (jsonObject != null) {
				String type = jsonObject.optString(key);
				if(TextUtils.isEmpty(type))
					return "";
				return type;
			}
		} catch (JSONException e) {
			net.cylalix.app.eyu.log.Log.d("消息json异常");
		}
		
		
		return params;
	}
	
	/**
	 * Reads a long value from JSON text, giving 0 for empty input, a missing key, or text that
	 * does not parse.
	 */
	private long getFileSize(String params,String key){
		long fileSize = 0l;
		if (TextUtils.isEmpty(params)) {
			return fileSize;
		}
		try {
			JSONObject jsonObject = new JSONObject(params);
			if (jsonObject != null) {
				fileSize = jsonObject.optLong(key);
			}
		} catch (JSONException e) {
			net.cylalix.app.eyu.log.Log.d("消息json异常");
		}
		return fileSize;
	}
	
	
	/**
	 * Binds a received file row: same icon choice, size label and tap routing as the sent holder,
	 * with the group or one-to-one avatar choice of the other received rows.
	 */
	class ViewHolderGuidanceFileL {
		public ImageView icon;
		public TextView title;
		public TextView size;
		public RoundedImageView photoView;
		public TextView timetv;
		public RelativeLayout fromLayout;

		public ViewHolderGuidanceFileL(View parent) {

			if (parent != null) {
				icon = (ImageView) parent.findViewById(R.id.iv_image);
				title = (TextView) parent.findViewById(R.id.tv_title);
				size = (TextView) parent.findViewById(R.id.size);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				fromLayout = (RelativeLayout) parent.findViewById(R.id.file_layout);
			}

		}

		public void setData(final Message message) {
			String content = message.getContent();
			String extName = getKeyValue(content, "fileType");
			String imgPath = getKeyValue(content, "fileDownUrl");
			
			Log.d("T9"," extName = "+extName + " imgPath = "+imgPath);
			
			if ("ppt".equals(extName) || "pptx".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_ppt));
			} else if ("doc".equals(extName) || "docx".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_doc));
			} else if ("xls".equals(extName) || "xlsx".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_xls));
			} else if ("pdf".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_pdf));
			} else if ("html".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_html));
			} else if ("txt".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_txt));
			} else if ("zip".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_zip));
			} else if ("mp3".equals(extName)) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_audio));
			}else if (extName.equals("mp4") || extName.equals("avi")
					|| extName.equals("rmvb") || extName.equals("rm")
					|| extName.equals("asf") || extName.equals("mpg")
					|| extName.equals("mpeg") || extName.equals("wmv")
					|| extName.equals("mkv") || extName.equals("vob")) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_video));
			} else if (extName.equals("png") || extName.equals("bmp")
					|| extName.equals("gif") || extName.equals("jpg")
					|| extName.equals("jpeg") || extName.equals("tiff")) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_image));
			} else if (extName.equals("url")) {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_link));
			}else {
				icon.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_work_extra_other));
			}
			
			// When content is empty the bean is null and only the icon is set.
			final GuidanceExtraBean bean = convertToGuidanceExtraBean(content);
			if (bean != null) {
				title.setText(bean.getResourceName());
				if("url".equals(extName)){
					size.setText("链接");
				}else{
					size.setText(WorkExtraUtil.formetFileSize(bean.getResourceSize()));
				}
				
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				String toId = message.getToId();
				String toName = message.getToName();
				long createTime = message.getCreateTime();
				photoView.setImageResource(R.drawable.ico_user_default);

				// In group chats the avatar uses fromId and an empty name falls back to the
				// application lookup; otherwise the avatar uses toId and the name becomes toName.
				if (isGroup == 1) {
					if (TextUtils.isEmpty(fromName)) {
						fromName = EyuApplication.I.getRealName(fromId);
					}
					ImageLoader.getInstance().displayImage(
							HttpActions.QUERYHEADBYID + fromId, photoView,
							EyuApplication.defaultOptions());
					photoView.setTag(fromId);
				} else {
					ImageLoader.getInstance().displayImage(
							HttpActions.QUERYHEADBYID + toId, photoView,
							EyuApplication.defaultOptions());
					photoView.setTag(toId);
					fromName = toName;
				}

				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}
				
				fromLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String extName = bean.getResourceExt();
						ResourcesBean rb = new ResourcesBean();
						rb.fileExt = bean.getResourceExt();
						rb.title = bean.getResourceName();
						rb.resId = bean.getResourceId();
						rb.fid = bean.getFileFid();
						rb.fileLength = StringFunction.long2String(bean.getResourceSize());
						if (isVideo(extName)) {
							rb.format = "FMT04";
							ResourcesDetailDefaultActivity.launchActivity(mContext, rb, "chartshare");
						}else if(extName.equals("png")
								|| extName.equals("bmp")
								|| extName.equals("gif")
								|| extName.equals("jpg")
								|| extName.equals("jpeg")){
							rb.format="FMT02";
							ResourcesDetailDefaultActivity.launchActivity(mContext, rb, "chartshare");
						}else if("url".equals(extName)){
							rb.url = bean.getFileUrl();
							rb.format = "0";
							ResourcesDetailDefaultActivity.launchActivity(mContext, rb, "chartshare");
						}else{
							String filePath = FileUtil.getWorkGuidanceFilePath()+ File.separator
									+ bean.getResourceId() + bean.getResourceName();
							boolean isExist = FileUtil.checkFileExist(filePath);
							GuidancePreviewActivity.launch(mContext, bean,isExist,true,"chartshare",rb);
						}
						
					}
				});

				// Long-press highlights the file area and passes TYPE_FORWORD_FILE_L, restoring
				// the normal background when the popup closes.
				fromLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (clickPopListener != null) {
							fromLayout.setBackgroundResource(R.drawable.chat_from_long_click_bg);
							Rect rect = new Rect();
							v.getDrawingRect(rect);
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							rect.left = location[0];
							rect.top = location[1];
							rect.right += location[0];
							rect.bottom += location[1];
							clickPopListener.onItemLongClickPopListener(
									message, v, rect, TYPE_FORWORD_FILE_L,
									new OnClickPopStatusListener() {
										@Override
										public void onClosePopListener() {
											fromLayout.setBackgroundResource(R.drawable.chat_from_bg);
										}
									});
						}
						return true;
					}
				});


				photoView
						.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View view,
									MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									photoView.setAlpha(180);
								} else if (MotionEvent.ACTION_UP == event
										.getAction()) {
									photoView.setAlpha(255);
								}
								return false;
							}
						});
				// fromName is reassigned above, so the anonymous listener cannot capture it; this
				// final copy carries the chosen name into the click.
				final String lastFromName = fromName;
				photoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String fromId = (String) photoView.getTag();
						String fromName = lastFromName;
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							gotoUserInfoActivity();
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext,OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}

					}
				});
				
			}

		}
	}
	
	
	/**
	 * Handles taps on voice bubbles: plays the clip named by the view's tag and, for received
	 * messages, marks the message read in the database and redraws the list.
	 */
	private class AnimImageClickListener implements View.OnClickListener {
		private Message message;

		public AnimImageClickListener(final Message message) {
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			// Seeds animImage on the first tap so voiceHandler has a view even before playVoice
			// assigns one.
			if (animImage == null) {
				animImage = (AnimImageView) v;
			}

			// The tag is the message content set during binding; playVoice treats it as the audio
			// path.
			playVoice((AnimImageView) v, v.getTag().toString());
			if(message!=null)
			{
				int fromOrTo=message.getFromOrTo();
		    	// Only received clips are marked read, matching the rows that show an unread dot.
		    	if(fromOrTo==net.cylalix.app.eyu.im.common.Constant.MsgWay.RECEIVE)
		    	{
		    		new AsyncTask<Message, Integer, Boolean>() {

		    			@Override
		    			protected Boolean doInBackground(final Message... params) {
		    				DaoSession daoSession = EyuApplication.I
		    						.getDaoSession();
		    				MessageDao messageDao = daoSession.getMessageDao();
		    				if (params != null && params.length > 0) {
		    					// The flag is set on the message object the adapter holds, so the
		    					// redraw afterwards hides the unread dot; insertOrReplaceInTx
		    					// writes it to the Message table in one transaction.
		    					params[0].setVoiceRead(true);
		    					messageDao
		    							.insertOrReplaceInTx(new Message[] { params[0] });
		    				}
		    				return true;
		    			}
		    			
		    			@Override
		    			protected void onPostExecute(Boolean result) {
		    				if (result) {
		    					// Runs after the background save and redraws every row, so voice
		    					// rows rebind with the new read flag.
		    					ChatAdapter.this.notifyDataSetChanged();
		    				}
		    			}
		    		}.execute(message);
		    	
		    	}

			}
		}

	}
	/**
	 * 播放语音
	 * @param view
	 * @param content
	 */
	private synchronized void playVoice(AnimImageView view,String content){
		// Starts or stops a clip on each tap by toggling audioplayerState. If SpeechManager
		// reports no running track, the state is forced to STOP first, so a clip that ended on its
		// own starts again on the next tap instead of needing a stop tap.
		if (!speech.getAudioTrackRunState()) {
			audioplayerState = PLAYER_STATE_STOP;
		}
		if(audioplayerState==PLAYER_STATE_STOP){
			audioplayerState = PLAYER_STATE_PLAY; 
			animImage = view;
			String pcmFile = content;
			// Playback starts only for a path that is non-null, non-empty and not the text null;
			// otherwise the state goes back to STOP and a toast asks the user to try again.
			if (pcmFile != null && !pcmFile.equals("") && !pcmFile.equals("null")) {
				EyuPreference.I().getInt("streamType", 3);
				speech.startAudioTrack(pcmFile);
			} else {
				audioplayerState = PLAYER_STATE_STOP; 
				Toast.makeText(mContext, "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT)
						.show();
			}
		}else{
			// A tap while playing stops the track and the current bubble's animation.
			audioplayerState = PLAYER_STATE_STOP; 
			speech.stopAudioTrack();
			if (animImage != null)
				animImage.stopAnim();
			// When the tap came from a different bubble, the method waits 200 ms and calls itself;
			// the state is now STOP, so that second pass starts the new clip and makes its view
			// the animated one. A tap on the same bubble only stops playback.
			if (animImage != view) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				playVoice(view,content);
			}
		}
	}
	
	/**
	 * Collects every type 2 message, the image type in getItemViewType, with this message's toId
	 * and isGroup, ordered by creation time, turns each non-empty content into a URL with
	 * getActUrl and opens the viewer at the tapped image. For contents A, B, C with B tapped, urls
	 * is [A, B, C] and index 1; if several rows share the tapped content the last wins, and with
	 * no match index stays 0.
	 */
	private void previewPhoto(Message message) {
		ImagePackage imagePackage = new ImagePackage();
		List<String> urls = new ArrayList<String>();
		int index = 0;
		int isGroup = message.getIsGroup();
		String toId = message.getToId();
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		MessageDao messageDao = daoSession.getMessageDao();
		QueryBuilder<Message> mQb = messageDao.queryBuilder();
		mQb.where(MessageDao.Properties.ToId.eq(toId));
		mQb.where(MessageDao.Properties.Type.eq(2));
		mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
		mQb.orderAsc(MessageDao.Properties.CreateTime);
		List<Message> mList = mQb.list();
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				Message m = mList.get(i);
				String content = m.getContent();
				if(!TextUtils.isEmpty(content)){
					if (content.equals(message.getContent())) {
						index = urls.size();
					}
					urls.add(getActUrl(content));
				}
			}
		}
		imagePackage.setUrls(urls);
		WorkExtraUtil.openPic(mContext, imagePackage, index);
	}
	
	/**
	 * Same query as previewPhoto, but the start image is matched against imgPath, and when the
	 * chat has no stored images the viewer gets imgPath alone.
	 */
	private void previewPhotoWhitExt(Message message,String imgPath) {
		ImagePackage imagePackage = new ImagePackage();
		List<String> urls = new ArrayList<String>();
		int index = 0;
		int isGroup = message.getIsGroup();
		String toId = message.getToId();
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		MessageDao messageDao = daoSession.getMessageDao();
		QueryBuilder<Message> mQb = messageDao.queryBuilder();
		mQb.where(MessageDao.Properties.ToId.eq(toId));
		mQb.where(MessageDao.Properties.Type.eq(2));
		mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
		mQb.orderAsc(MessageDao.Properties.CreateTime);
		List<Message> mList = mQb.list();
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				Message m = mList.get(i);
				String content = m.getContent();
				if(!TextUtils.isEmpty(content)){
					if (content.equals(imgPath)) {
						index = urls.size();
					}
					urls.add(getActUrl(content));
				}
			}
		}else{
			urls.add(imgPath);
		}
		imagePackage.setUrls(urls);
		WorkExtraUtil.openPic(mContext, imagePackage, index);
	}

	/**
	 * Cuts everything from the first comma, so a URL followed by ,640,480 becomes the bare URL;
	 * empty content or content without a comma is returned unchanged. A local path that itself
	 * contains a comma is cut the same way.
	 */
	private String getActUrl(String imgContent) {
		String imgURL = imgContent;
		if(!TextUtils.isEmpty(imgContent)){
			if(imgContent.contains(",")){
				String[] imgs = imgContent.split(",");
				return imgs[0];
			}
		}

		return imgURL;
	}
	/**
	 * Reads the stored user object under eyu.user, parses its children and returns the first
	 * child's person id, or an empty string when there are none.
	 */
	private String getChildId() {
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		List<JyUser> jyUsers = JyUserPaserManager.parser(jyUser.getChilds());
		JyUser childJyUser = null;
		String childId = "";
		if (jyUsers != null&&jyUsers.size()!=0) {
			childJyUser = jyUsers.get(0);
			childId = childJyUser.getPersonid();
		}
		return childId;
	}
	/**
	 * Opens the logged-in user's own profile; used by the sent rows and file rows when the avatar
	 * id is the user's own.
	 */
	private void gotoUserInfoActivity() {
		Intent intent = new Intent(mContext, UserInfoActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Receives Bundles posted on the default EventBus, delivered on the main thread as the method
	 * name requests. Tag onLoading copies progress onto the message whose msgId equals cmsId as
	 * text; tag loadend stores status as its image send result, which the sent image row reads as
	 * 1, 2 or other. Other tags and null bundles are ignored.
	 */
	public void onEventMainThread(Bundle bundle) 
	{
		if(bundle != null){
			String tag = bundle.getString("upload_img_progress");
			if(!TextUtils.isEmpty(tag) && tag.equals("onLoading")){
				
				long cmsId = bundle.getLong("cmsId");
				float progress = bundle.getFloat("progress");
				
				if(messages != null){
					int size = messages.size();
					for (int i = 0; i < size; i++) {
						Message message = messages.get(i);
						// An event with cmsId 42 matches a message whose msgId is the text 42;
						// only the first match is updated and the list redrawn.
						if(message.getMsgId().equals(String.valueOf(cmsId))){
							message.setPicProgress(progress);
							notifyDataSetChanged();
							break;
						}
					}
				}
				
				
			}else if(!TextUtils.isEmpty(tag) && tag.equals("loadend")){
				long cmsId = bundle.getLong("cmsId");
				int status = bundle.getInt("status");

				if(messages != null){
					int size = messages.size();
					for (int i = 0; i < size; i++) {
						Message message = messages.get(i);
						if(message.getMsgId().equals(String.valueOf(cmsId))){
							message.setImgSendSuccess(status);
							notifyDataSetChanged();
							break;
						}
					}
				}
				
			}
		}
	}
	
	
	private class PhotoTask extends AsyncTask<Message, Integer, List<String>> {
		int position = 0;
		int total = 0;

		@Override
		protected List<String> doInBackground(Message... params) {
			List<String> urls = new ArrayList<String>();
			if (params != null && params.length != 0) {

				Message message = params[0];

				int isGroup = message.getIsGroup();
				String toId = message.getToId();
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<Message> mQb = messageDao.queryBuilder();
				mQb.where(MessageDao.Properties.ToId.eq(toId));
				mQb.where(MessageDao.Properties.Type.eq(2));
				mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
				mQb.orderAsc(MessageDao.Properties.CreateTime);
				List<Message> mList = mQb.list();
				if (mList != null && mList.size() > 0) {
					total = mList.size();
					for (int i = 0; i < total; i++) {
						Message m = mList.get(i);
						String content = m.getContent();
						if (!TextUtils.isEmpty(content)) {
							// Unlike getActUrl, the content is kept whole, so a URL carrying size
							// suffixes stays in its stored form.
							urls.add(content.startsWith("http") ? content
									: "file://" + content);
							if (content.equals(message.getContent())) {
								position = urls.size() - 1;
							}
						}
					}
				}
			}

			return urls;
		}

		@Override
		protected void onPostExecute(List<String> result) {

			if (result != null && result.size() > 0) {

				// The list is stored as a JSON array in the ArchivesShow picUrl and sent with the
				// start index; an empty list starts nothing.
				Gson gson = new Gson();
				Intent intent = new Intent(mContext,
						ArchivesImagePraiseActivity.class);
				ArchivesShow archivesShow = new ArchivesShow();
				archivesShow.setPicUrl(gson.toJson(result));

				intent.putExtra("index", position);
				intent.putExtra(ArchivesShow.class.getSimpleName(),
						archivesShow);
				mContext.startActivity(intent);
			}
		}

	}
	
	
	/**
	 * Implemented by the screen to show a popup beside a long-pressed bubble. rect is in screen
	 * coordinates, viewType is the row's TYPE_ constant, and calling listener's onClosePopListener
	 * when the popup closes restores the bubble's normal background.
	 */
	public interface OnItemLongClickPopListener {
		void onItemLongClickPopListener(Message message, View view, Rect rect,
				int viewType, OnClickPopStatusListener listener);
	}
	
	/**
	 * Lets the owner re-upload a sent image when its state icon is tapped.
	 */
	public interface ResendCallback{
		void sendMessage(Message message);
	}
}
