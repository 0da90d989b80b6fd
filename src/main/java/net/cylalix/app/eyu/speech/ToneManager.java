/*
 * Turns incoming messages into alerts: it plays a sound or vibration, or posts a system
 * notification whose tap target depends on the message type. Each public alert method reads its
 * sound, vibration, push or forced-update preferences on every call. It then builds a
 * NotificationCompat notification with text from getContentText and an Intent chosen by type. The
 * alert methods share one ReentrantLock through lock and unlock, so calls on the singleton run one
 * at a time. Notification IDs are fixed constants, so a new alert in a slot replaces the previous
 * one, and cacelPartNotify clears every slot posted to here.
 */
package net.cylalix.app.eyu.speech;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ToneGenerator;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppTeachPush;
import net.cylalix.app.eyu.entity.HomeworkMsgItem;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Zhxy;
import net.cylalix.app.eyu.manager.AppTeachPushManager;
import net.cylalix.app.eyu.ui.LaunchActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.app.SynClassActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.message.ExcitingActivityActivity;
import net.cylalix.app.eyu.ui.message.NotifyCenterActivity;
import net.cylalix.app.eyu.ui.message.PlatSysDetailActivity;
import net.cylalix.app.eyu.ui.message.ReplyNofityActivity;
import net.cylalix.app.eyu.ui.message.SubnumberActivity;
import net.cylalix.app.eyu.ui.message.SystemNofityListActivity;
import net.cylalix.app.eyu.ui.work.MessageListActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.TipHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 震动与声音管理类
 */
public class ToneManager {

	private Context context;
	private boolean isActive = false;
	private JyUser mJyUser;
	/**
	 * Lazily filled by getDaoSession from the application object; used for the unread-chat queries
	 * in playNotification.
	 */
	private DaoSession daoSession;
	private boolean isWorkMsg = false;
	/**
	 * Single shared instance; whatever Context is passed on the first getInstance call is kept for
	 * every later caller.
	 */
	private static ToneManager INSTANCE = null;
	private ToneGenerator toneGenerator;
	/**
	 * Notification slot for the next posted message notification: 541324223 by default, switched
	 * to 541324226 for one-to-one chats and reset after each post.
	 */
	private int msgID = 541324223;

	/**
	 * Fills both caches up front, so later calls normally find them already loaded.
	 */
	private ToneManager(Context context) {
		this.context = context;
		getDaoSession();
		getJyUser();
	}

	/**
	 * Later calls ignore their context argument and return the instance built with the first one.
	 */
	public static ToneManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ToneManager(context);
		}
		return INSTANCE;
	}

	private DaoSession getDaoSession() {
		if (daoSession == null) {
			daoSession = EyuApplication.I.getDaoSession();
		}
		return daoSession;
	}

	/**
	 * Reads the stored user object once and caches it; a null result is retried on the next call.
	 */
	private JyUser getJyUser() {
		if (mJyUser == null) {
			mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		}
		return mJyUser;
	}

	/**
	 * Sound takes precedence over vibration: with both preferences on, only the sound plays. With
	 * neither on, nothing happens.
	 */
	public void playTone() {
		Log.i("test", "playTone.....");
		lock();
		boolean isSoundAllow = EyuPreference.I().getBoolean(
				"isNotifySoundAllow", false);
		boolean isShockAllow = EyuPreference.I().getBoolean(
				"isNotifyShakeAllow", false);
		if (isSoundAllow) {
			TipHelper.play(context);
		} else if (isShockAllow) {
			TipHelper.vibrator(context, false);
		}
		unlock();
	}

	// 锁定标识
	private Lock writeLock = new ReentrantLock();
	/**
	 * Lets unlock skip the release when no lock is held, so a second unlock does not release
	 * twice.
	 */
	private volatile boolean writeLocked = false;

	/**
	 * Serialises the alert methods so two threads do not build and post notifications at once.
	 */
	private void lock() {
		writeLock.lock();
		writeLocked = true;
	}

	/**
	 * The volatile flag is cleared after the release, so a call with no lock held does nothing.
	 */
	private void unlock() {
		if (writeLocked) {
			writeLock.unlock();
			writeLocked = false;
		}
	}

	// 通知栏通知
	public void playNotification(String content) {
		Log.i("test", "playNotification2.....");
		lock();
		boolean isSoundAllow = EyuPreference.I().getBoolean(
				"isNotifySoundAllow", false);
		boolean isShockAllow = EyuPreference.I().getBoolean(
				"isNotifyShakeAllow", false);

		Notification notification;
		android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		// A tap opens the main screen, unless a forced update is pending; then LaunchActivity is
		// opened instead.
		Intent intent = new Intent(context, MainActivity.class);
		if(EyuPreference.I().getBoolean("newVersionIsForce", false)){
			intent = new Intent(context, LaunchActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing PendingIntent and
		// replaces its extras with this Intent's.
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendIntent);
		builder.setAutoCancel(true);
		
		// Here the sound is attached to the notification itself, as a raw-resource URI, rather
		// than played directly through TipHelper.
		if (isSoundAllow) {
			Uri soundUri = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.eyu_remind);
			builder.setSound(soundUri);
		}
		if (isShockAllow) {
			builder.setVibrate(TipHelper.pattern);
		}
		String title = context.getString(R.string.app_name);
		String subText = "";
		if (TextUtils.isEmpty(content)) {
			subText = "";
		} else {
			subText = content;
		}
		builder.setSmallIcon(R.drawable.ic_launcher_small);
		builder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher));
		builder.setTicker(subText);
		builder.setContentTitle(title);
		builder.setContentText(subText);
		notification = builder.build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Uses the same ID as the default msgID, so this alert replaces any general message
		// notification still showing, and the reverse.
		nm.notify(541324223, notification);

		unlock();
	}
	
	public void cacelAllNotify(){
		 NotificationManager nm = (NotificationManager) context
				 .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		 nm.cancelAll();
	}
	
	/**
	 * Cancels the five IDs this class posts under: the default and one-to-one chat slots plus the
	 * three homework slots.
	 */
	public void cacelPartNotify(){
		NotificationManager nm = (NotificationManager) context
		.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		nm.cancel(541324225);
		nm.cancel(541324227);
		nm.cancel(541324228);
		nm.cancel(541324226);
		nm.cancel(541324223);

	}
	
	//作业通知
	public void playWorkNotification(Message msg){
		// A null message does nothing and takes no lock. Sound and vibration are skipped too when
		// PushSetUp is off.
		if(msg!=null){
			lock();
			// Push defaults to enabled when the preference was never set, unlike sound and
			// vibration, which default to off.
			boolean bCanNotify = EyuPreference.I().getBoolean("PushSetUp", true);
			boolean isSoundAllow = EyuPreference.I().getBoolean("isNotifySoundAllow", false);
			boolean isShockAllow = EyuPreference.I().getBoolean("isNotifyShakeAllow", false);
			if(bCanNotify){
				String title = "作业消息";
				String subText = "";
				int workNotifyId = 0;
				// Reads catagoryid from the JSON content. If the content is not JSON, the raw
				// content comes back and matches none of the categories below.
				String catagoryid = getKeyValue(msg.getContent(), "catagoryid");
				String name = msg.getFromName();
				// Each group of category codes has its own notification ID, so a reminder, a new
				// assignment and a grading result can all show at once. A newer one in the same
				// group replaces the older.
				if(catagoryid.equals("2") || catagoryid.equals("6") || catagoryid.equals("7")){//交作业
					subText = name+"老师催你交作业啦, 赶紧去完成作业吧";
					workNotifyId = 541324225;
				}else if(catagoryid.equals("3") || catagoryid.equals("4") || catagoryid.equals("8")){//发新作业
					subText = name+"老师布置了新作业, 赶紧去看看吧";
					workNotifyId = 541324227;
				}else if(catagoryid.equals("1") || catagoryid.equals("5") || catagoryid.equals("9") || catagoryid.equals("94")){//批阅
					subText = name+"老师批阅了你的作业, 赶紧去看看吧";
					workNotifyId = 541324228;
				}
				Log.d("T9", " catagoryid = "+catagoryid+" name =  "+name+" subText = "+subText+" workNotifyId = "+workNotifyId);
				// Category codes outside the three groups leave subText empty and the ID 0, so
				// nothing is posted for them.
				if(!TextUtils.isEmpty(subText) && workNotifyId!=0){
					Notification notification;
					Intent intent = new Intent(context, MessageListActivity.class);
					intent.putExtra("nextActivity", "MainActivity");
					android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					if(EyuPreference.I().getBoolean("newVersionIsForce", false)){
						intent = new Intent(context, LaunchActivity.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentIntent(pendIntent);
					builder.setAutoCancel(true);
					// The sound is played immediately instead of being attached to the
					// notification; only the vibration pattern goes on the notification.
					if(isSoundAllow){
						TipHelper.play(context);
					}
					if(isShockAllow){
						builder.setVibrate(TipHelper.pattern);
					}
					builder.setSmallIcon(R.drawable.ic_launcher_small);
					builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
					builder.setTicker(subText);
					builder.setContentTitle(title);
					builder.setContentText(subText);
					notification = builder.build();
					NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
					nm.notify(workNotifyId, notification);
				}
			}
			unlock();
		}
	}
	
	/**
	 * Posts a tray notification only when bCanNotify and the push preference are both true, and
	 * the app is judged to be in the background or the message type is 91. In the other foreground
	 * cases it only plays the sound and vibration allowed by the preferences. When bCanNotify is
	 * false it does the same without checking push. A null message does nothing.
	 */
	public void playNotification(Message msg, boolean bCanNotify) {
		Log.i("test", "Tone playNotification....." + bCanNotify);
		if(msg!=null){
			lock();
			// The try covers everything after lock, so a RuntimeException thrown while parsing
			// content still releases the lock before it propagates.
			try {
			boolean bPush = EyuPreference.I().getBoolean("PushSetUp", true);
			boolean isSoundAllow = EyuPreference.I().getBoolean(
					"isNotifySoundAllow", false);
			boolean isShockAllow = EyuPreference.I().getBoolean(
					"isNotifyShakeAllow", false);
	
			if (bCanNotify) {
				// With push disabled, even the sound and vibration are skipped in this branch.
				if(!bPush){
					unlock();
					return;
				}
				if (isBackgroundRunning() || msg.getType().equals(91)) {
					// Type 38 messages never produce a tray notification, even in the background,
					// although the switch below has a case for them.
					if (msg.getType().intValue() == 38) {
						unlock();
						return;
					}
					Notification notification;
					// Default title and text come from the type-specific formatting. The chat case
					// below may overwrite both with unread-message totals.
					Map<String, String> contentTextMap = getContentText(msg);
					String title = contentTextMap.get("title");
					String subText = contentTextMap.get("subText");
					String photo = contentTextMap.get("photo");
					String linkUrl = contentTextMap.get("url");
					int type = msg.getType();
					String id = msg.getToId();
					String name = msg.getToName();
					String fromname = msg.getFromName();
					String content = msg.getContent();
					int isGroup = msg.getIsGroup();
					String chatUserType = msg.getUserType();
					String subType = msg.getSubType();
					String subTypeName = msg.getSubTypeName();

					android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);
	
					Intent intent = new Intent();
					Log.i("uuu", "type..." + type);
					switch (type) {
					case 0:
						intent = new Intent(context, ChatActivity.class);
						intent.putExtra("chatId", id);
						intent.putExtra("chatName", name);
						intent.putExtra("isGroup", isGroup);
						// Counts every unread group chat message: ReadTime 0 or null, type 0,
						// IsGroup 1. The total decides between a per-chat title and an app-wide
						// summary.
						if (isGroup == 1) {
							boolean isOpen = msg.getIsOpen();
							intent.putExtra("isOpen", isOpen);
							MessageDao messageDao = getDaoSession()
									.getMessageDao();
							QueryBuilder<Message> mQb = messageDao
									.queryBuilder();
							mQb.where(mQb.or(
									MessageDao.Properties.ReadTime.eq(0L),
									MessageDao.Properties.ReadTime.isNull()));
							mQb.where(MessageDao.Properties.Type.eq(type));
							mQb.where(MessageDao.Properties.IsGroup.eq(1));
							List<Message> tmList = mQb.list();
							// getChatNumber counts distinct chat names. For example, three unread
							// messages from two groups give number 2 and size 3, so the tap opens
							// the message tab with a summary of 2 groups and 3 messages.
							int number = getChatNumber(tmList);
							if (number > 1) {
								intent = new Intent(context, MainActivity.class);
								intent.putExtra("tabIndex", 0);
								title = context.getString(R.string.app_name);
								subText = number
										+ "个群发来"
										+ tmList.size() + "条聊天新消息";
							} else {
								// With one group involved, the title shows that group's name, plus
								// the unread count when there is more than one message.
								if (tmList.size() > 1) {
									title = name + "(" + tmList.size()
											+ "条聊天新消息)";
								} else {
									title = name;
								}
								subText = msg.getFromName() + ":" + content;
							}
	
						} else if (isGroup == 0) {
							intent.putExtra("chatUserType", chatUserType);
							MessageDao messageDao = getDaoSession()
									.getMessageDao();
							QueryBuilder<Message> mQb = messageDao
									.queryBuilder();
							mQb.where(mQb.or(
									MessageDao.Properties.ReadTime.eq(0L),
									MessageDao.Properties.ReadTime.isNull()));
							mQb.where(MessageDao.Properties.Type.eq(type));
							mQb.where(MessageDao.Properties.IsGroup.eq(0));
							List<Message> tmList = mQb.list();
							int number = getChatNumber(tmList);
							if (number > 1) {
								intent = new Intent(context, MainActivity.class);
								intent.putExtra("tabIndex", 0);
								title = context.getString(R.string.app_name);
								subText = number + "个联系人发来" + tmList.size()
										+ "条聊天新消息";
							} else {
								if (tmList.size() > 1) {
									title = name + "(" + tmList.size()
											+ "条聊天新消息)";
								} else {
									title = name;
								}
								subText = content;
							}
							// One-to-one chats get their own slot, so they do not replace other
							// message notifications. msgID is reset after posting.
							msgID = 541324226;
						} else {
							unlock();
							return;
						}
						break;
					case 7:
					case 8:
					case 9:
					case 16:
					case 19:
					case 28:
						intent = new Intent(context, NotifyCenterActivity.class);
						break;
					case 10:
						intent = new Intent(context, SynClassActivity.class);
						break;
					case 11:
					case 12:
						intent = new Intent(context,
								AppTeachPushActivity.class);
						intent.putExtra("subType", subType);
						intent.putExtra("subTypeName", subTypeName);
						break;
					case 20:
						intent = new Intent(context,
								SystemNofityListActivity.class);
						break;
					case 21:
						intent = new Intent(context, AppWebViewActivity.class);
						// The content may be JSON with a url key or a bare address. If parsing
						// fails the raw content is kept, and if the key is missing or empty the
						// url becomes empty.
						String url = msg.getContent();
						if(!TextUtils.isEmpty(url)){
							try {
								JSONObject jsonObject = new JSONObject(url);
								if (jsonObject != null) {
									String optUrl = jsonObject.optString("url");
									url = TextUtils.isEmpty(optUrl) ? "" : optUrl;
								}
							} catch (JSONException e) {
								net.cylalix.app.eyu.log.Log.d("消息json异常");
							}
						}
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}

						// Chooses the separator by whether a query string already exists, so the
						// personid parameter is appended without breaking it.
						if (url.contains("?")) {
							url += "&personid="
									+ EyuPreference.I().getPersonId();
						} else {
							url += "?personid="
									+ EyuPreference.I().getPersonId();
						}
						intent.putExtra("url", url);
						break;
					case 22:
						intent = new Intent(context, ReplyNofityActivity.class);
						break;
					case 23:
						intent = new Intent(context, ReplyNofityActivity.class);
						break;
					case 24:
					case 25:
						intent = new Intent(context, SubnumberActivity.class);
	
						break;
					case 26:
					case 27:
						intent = new Intent(context,
								ExcitingActivityActivity.class);
						break;
					case 86:// 系统通知
						Gson gsonMsg1 = new Gson();
						// The content is parsed as a Zhxy object to get the notice's message id
						// for the detail screen.
						Zhxy fromJson1 = gsonMsg1.fromJson(content, Zhxy.class);
						String msgId = fromJson1.getNotice().getNoticeMsgId();
						intent = new Intent(context, PlatSysDetailActivity.class);
						intent.putExtra("msgId", msgId);
						break;
					case 87:// 教育资讯
						Gson gsonMsg = new Gson();
						Zhxy fromJson = gsonMsg.fromJson(content, Zhxy.class);

						intent = new Intent(context, AppWebViewActivity.class);
						intent.putExtra("title", "详情");
						intent.putExtra("isExciting", false);
						intent.putExtra("url", fromJson.getNotice()
								.getAppMessageUrl());
						break;
					case 88:// 校园动态
						Zhxy fromJson2 = new Gson().fromJson(content, Zhxy.class);

						intent = new Intent(context, AppWebViewActivity.class);
						intent.putExtra("title", "详情");
						intent.putExtra("isExciting", false);
						intent.putExtra("url", fromJson2.getNotice()
								.getAppMessageUrl());
						break;
					// Types 80 and 90 set the class on the Intent created before the switch, so it
					// carries no extras.
					case 80:
						intent.setClass(context, MainActivity.class);
						break;
					case 90:
						intent.setClass(context, MainActivity.class);
						break;
					case 38:
						intent = new Intent(context, MainActivity.class);
						intent.putExtra("tabIndex", 0);
						break;
					case 84://学校通知
						intent = new Intent(context, NotifyCenterActivity.class);
						break;
					// Unlisted types open a chat like type 0 but without the unread-count query,
					// and they keep the text from getContentText.
					default:
						intent = new Intent(context, ChatActivity.class);
						intent.putExtra("chatId", id);
						intent.putExtra("chatName", name);
						intent.putExtra("isGroup", isGroup);
						if (isGroup == 1) {
							boolean isOpen = msg.getIsOpen();
							intent.putExtra("isOpen", isOpen);
						} else if (isGroup == 0) {
							intent.putExtra("chatUserType", chatUserType);
						} else {
							unlock();
							return;
						}
						break;
					}
					// A pending forced update overrides every type-specific target, so any tap
					// goes to the launch screen.
					if(EyuPreference.I().getBoolean("newVersionIsForce", false)){
						intent = new Intent(context, LaunchActivity.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Every message notification uses request code 0. Two alerts whose Intents
					// differ only in extras share one PendingIntent, and the newer extras win.
					PendingIntent pendIntent = PendingIntent.getActivity(context,
							0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentIntent(pendIntent);
					builder.setAutoCancel(true);
					if (bPush) {
						if (isSoundAllow) {
							TipHelper.play(context);
						}
						if (isShockAllow) {
							builder.setVibrate(TipHelper.pattern);
						}
					}
					// Types that getContentText does not format still get the app name as title
					// and an empty text.
					if (TextUtils.isEmpty(title)) {
						title = context.getString(R.string.app_name);
					}
					if (TextUtils.isEmpty(subText)) {
						subText = "";
					}
					net.cylalix.app.eyu.log.Log.i("test", "title:" + title + "***type:" + type
							+ "***subText:" + subText + "***photo:" + photo);
					builder.setSmallIcon(R.drawable.ic_launcher_small);
					builder.setLargeIcon(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.ic_launcher));
					builder.setTicker(subText);
					builder.setContentTitle(title);
					builder.setContentText(subText);
					notification = builder.build();
					NotificationManager nm = (NotificationManager) context
							.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
					// Cancelling first forces a fresh post in that slot instead of an in-place
					// update of the existing notification.
					nm.cancel(msgID);
					nm.notify(msgID, notification);
					// Resets to the default slot so the next message notification is posted there,
					// not in the chat slot.
					msgID = 541324223;
				} else {
					// The app is in the foreground, so only the sound and vibration run; vibration
					// goes through TipHelper here instead of the notification.
					if (isSoundAllow) {
						TipHelper.play(context);
					}
					if (isShockAllow) {
						TipHelper.vibrator(context, false);
					}
				}
			} else {
				if (isSoundAllow) {
					TipHelper.play(context);
				}
				if (isShockAllow) {
					TipHelper.vibrator(context, false);
				}
			}
			} catch (RuntimeException e) {
				// Releases the lock before rethrowing, so one failed message does not block later
				// alerts.
				unlock();
				throw e;
			}
			unlock();
		}
		
	}

	/**
	 * Builds a map of title, subText, photo, type and url for a message. Title defaults to the app
	 * name and the other text fields to empty strings. Types not listed keep these defaults. Only
	 * title, subText, photo and url are read by playNotification.
	 */
	private Map<String, String> getContentText(Message message) {
		String title = context.getString(R.string.app_name);
		String subText = "";
		String photo = "";
		String url = "";
		int type = message.getType();
		String content = message.getContent();
		Zhxy fromJson;
		switch (type) {
		case 0:
			// In group chats the group name becomes the title and the sender prefixes the text.
			// Otherwise only the text is set, prefixed with the chat name.
			if (message.getIsGroup() == 1) {
				title = message.getToName();
				subText = message.getFromName() + ":" + content;
			} else {
				subText = message.getToName() + ":" + content;
			}
			break;
		case 1:
			title = message.getToName();
			subText = "[语音]";
			break;
		case 2:
			title = message.getToName();
			subText = "[图片]";
			break;
		case 7:
			title = "作业通知";
			subText = getKeyValue(content, "content");
			photo = "main_zuoye_ico";
			break;
		case 8:
		case 28:
			title = "班级通知";
			subText = getKeyValue(content, "senderName") + ":"
					+ getKeyValue(content, "content");
			photo = "main_class_ico";
			break;
		case 9:
			title = "成绩通知";
			subText = getKeyValue(content, "title");
			photo = "main_chengji_ico";
			break;
		case 11:
			title = message.getSubTypeName();
			List<AppTeachPush> appTeachPushs = AppTeachPushManager.paserAppTeachPushs(content);
			if(appTeachPushs != null && appTeachPushs.size() > 0){
				AppTeachPush appTeachPush = appTeachPushs.get(0);
				if(appTeachPush != null)
					subText = appTeachPush.getTitle();
			}
			photo = "main_jzyf_ico";
			break;
		case 12:
			title = message.getSubTypeName();
			List<AppTeachPush> appTeachPushTs = AppTeachPushManager.paserAppTeachPushs(content);
			if(appTeachPushTs != null && appTeachPushTs.size() > 0){
				AppTeachPush appTeachPush = appTeachPushTs.get(0);
				if(appTeachPush != null)
					subText = appTeachPush.getTitle();
			}
			photo = "main_jsfz_ico";
			break;
		case 17:
			subText = message.getToName() + ":[文章]";
			break;
		case 18:
			subText = message.getFromName() + ":上传文件";
			break;
		case 19:
			title = "学校通知";
			subText = getKeyValue(content, "title");
			photo = "ico_school_notify";
			break;
		case 20:
			title = "系统通知";
			subText = getKeyValue(content, "title");
			photo = "main_sys_ico";
			break;
		case 21:
			title = "活动通知";
			subText = getKeyValue(content, "title");
			photo = "main_activity_ico";
			break;
		case 22:
			if (HttpActions.IS_DIANDI) {
				title = "点滴100团队";
			} else {
				title = "西陵云学堂团队";
			}
			subText = getKeyValue(content, "title");
			photo = "main_feedback_ico";
			break;
		case 38:
			title = "课堂记录";
			// Removing brackets lets a one-element JSON array be read as a single object by
			// getKeyValue. For example, [{"title":"x"}] becomes {"title":"x"}.
			String contents = content.replace("[", "").replace("]", "");
			subText = getKeyValue(contents, "personName") + ":"
					+ getKeyValue(contents, "title");
			photo = "main_interclass_icon";
			break;
		case 80:
			// msgtype picks which nested part holds the text: the OA body title, the plain text
			// content or the link title. Other values leave the text empty.
			Gson gson = new Gson();
			Zhxy fromJsonRet = gson.fromJson(content, Zhxy.class);
			String msgtype = fromJsonRet.getMsgtype();
			title = "西陵云学堂";
			if ("oa".equals(msgtype)) {
				subText = fromJsonRet.getOa().getBody().getTitle();
			} else if ("text".equals(msgtype)) {
				subText = fromJsonRet.getText().getContent();
			} else if ("link".equals(msgtype)) {
				subText = fromJsonRet.getLink().getTitle();
			}
			break;
		case 86:// 系统消息
			title = "系统消息";
			// Type 86 keeps its text inside a nested notice object, so it uses getNotifyValue
			// instead of getKeyValue.
			subText = getNotifyValue(content, "content");
			photo = "system_msg_ico";
			break;
		case 87:// 教育资讯
			Gson gsonMsg = new Gson();
			title = "教育资讯";
			photo = "ico_teacher_information";
			fromJson = gsonMsg.fromJson(content, Zhxy.class);
			subText = "[" + fromJson.getNotice().getNoticeTitle() + "]"
					+ fromJson.getNotice().getTitle();
			break;
		case 88:// 校园动态
			title = "校园动态";
			Gson gsonMsg1 = new Gson();
			Zhxy zhxy = gsonMsg1.fromJson(content, Zhxy.class);
			photo = "ico_school_dynamic";
			subText = "[" + zhxy.getNotice().getNoticeTitle() + "]"
					+ zhxy.getNotice().getTitle();
			break;
		case 84://学校通知
			title = "学校通知";
			Gson gsonSchool = new Gson();
			Zhxy schoolInform = gsonSchool.fromJson(content, Zhxy.class);
			subText = schoolInform.getNotice().getTitle();
			url = schoolInform.getNotice().getAppMessageUrl();
			break;
		case 90:// 问卷调查
			title = "问卷调查";
			subText = getKeyValue(content, "name");
			photo = "ico_school_notify";
			break;
		default:
			break;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("subText", subText);
		map.put("photo", photo);
		map.put("type", type + "");
		map.put("url", url);
		return map;
	}

	/**
	 * Returns the key's value from a JSON object string. A missing or empty value gives "". Empty
	 * input or text that is not a JSON object comes back unchanged. For example, "hello" gives
	 * "hello", but {"a":1} asked for "b" gives "".
	 */
	private String getKeyValue(String params, String key) {
		String content = params;
		net.cylalix.app.eyu.log.Log.e(params);
		if (!TextUtils.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				if (jsonObject != null) {
					String opt = jsonObject.optString(key);
					content = TextUtils.isEmpty(opt) ? "" : opt;
				}
			} catch (JSONException e) {
				net.cylalix.app.eyu.log.Log.d("消息json异常");
			}
		}
		return content;
	}

	public void stopTone() {
		toneGenerator.stopTone();
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * The app counts as background when its first process whose name starts with the package name
	 * is neither foreground nor visible, or the keyguard is up. A background process whose top
	 * activity is still ours counts as foreground. With no such process, it returns false.
	 */
	private boolean isBackgroundRunning() {
		boolean isNotifyAllow = false;
		String pckName = "net.cylalix.app.eyu";
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> procList = am
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : procList) {
				if (process.processName.startsWith(pckName)) {
					boolean notLocked = false;
					// Only FOREGROUND and VISIBLE importance count as shown; any other level,
					// including services, counts as not visible.
					boolean notVisible = !(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
					if (km.inKeyguardRestrictedInputMode()) {
						notLocked = false;
					} else {
						notLocked = true;
					}
					// Leaves the loop with the result still false when the process is marked
					// background but the top task's activity belongs to this package.
					if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
							&& isRunningForeground())
						break;

					if (notVisible || !notLocked) {
						isNotifyAllow = true;
					}
					// only the first matching process decides
					break;
				}
			}
		}
		return isNotifyAllow;
	}

	/**
	 * Compares the package name with the top activity's class name as a prefix, so the answer
	 * depends on activity classes living under the package name.
	 */
	public boolean isRunningForeground() {
		String packageName = getPackageName(context);
		String topActivityClassName = getTopActivityName(context);
		if (packageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(packageName)) {
			System.out.println("---> isRunningForeGround");
			return true;
		} else {
			System.out.println("---> isRunningBackGround");
			return false;
		}
	}

	/**
	 * 获取栈顶app的类名
	 */
	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Asks for only the top task. The result is null when the platform returns no tasks.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}

	/**
	 * 获取当前包名
	 */
	public String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Counts distinct chat names among the messages: two messages to one group and one to another
	 * give 2. A null or empty list gives 0.
	 */
	public int getChatNumber(List<Message> tmList) {
		List<String> list = new ArrayList<String>();
		if (tmList != null && tmList.size() > 0) {
			for (Message msg : tmList) {
				list.add(msg.getToName());
			}
		}
		HashSet<String> hashSet = new HashSet<String>(list);
		list.clear();
		list.addAll(hashSet);
		return list.size();
	}

	/**
	 * Parses each message's content as a HomeworkMsgItem and counts those whose category id equals
	 * catagoryId exactly.
	 */
	public int parserWorkWithType(List<Message> tmList, String catagoryId) {
		Gson gson = new Gson();
		List<HomeworkMsgItem> homeList = new ArrayList<>();
		for (Message msg : tmList) {
			HomeworkMsgItem homeworkMsgItem = gson.fromJson(msg.getContent(),
					HomeworkMsgItem.class);
			homeList.add(homeworkMsgItem);
		}
		int num = 0;
		for (HomeworkMsgItem msg : homeList) {
			if (catagoryId.equals(msg.getCatagoryid())) {
				num++;
			}
		}
		return num;
	}

	// 获取不同老师通知数
	public int parserTeacherWithType(List<Message> tmList, String catagoryId) {
		// Counts distinct head icon ids among messages of the given category. For example, three
		// matching items with ids a, a and b give 2.
		Gson gson = new Gson();
		List<HomeworkMsgItem> homeList = new ArrayList<>();
		for (Message msg : tmList) {
			HomeworkMsgItem homeworkMsgItem = gson.fromJson(msg.getContent(),
					HomeworkMsgItem.class);
			homeList.add(homeworkMsgItem);
		}
		List<String> list = new ArrayList<String>();
		if (homeList != null && homeList.size() > 0) {
			for (HomeworkMsgItem msg : homeList) {
				if (catagoryId.equals(msg.getCatagoryid())) {
					list.add(msg.getHeadiconid());
				}
			}
		}
		HashSet<String> hashSet = new HashSet<String>(list);
		list.clear();
		list.addAll(hashSet);
		return list.size();
	}

	/**
	 * Unlike getKeyValue, failures give an empty string: empty input, bad JSON, a missing notice
	 * object or a missing key.
	 */
	private String getNotifyValue(String params, String key) {
		String content = "";
		if (!TextUtils.isEmpty(params)) {
			JSONObject jsonOb;
			try {
				jsonOb = new JSONObject(params);
				if (jsonOb != null) {
					JSONObject noticeOb = jsonOb.getJSONObject("notice");
					content = noticeOb.getString(key);
				}
			} catch (JSONException e) {
				net.cylalix.app.eyu.log.Log.d("消息json异常");
			}
		}
		return content;
	}
}
