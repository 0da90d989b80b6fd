/*
 * Receives push broadcasts that carry a JSON payload, turns them into Message records and raises
 * system notifications for them. onReceive stores the context and DAO session. handleReceive then
 * branches on the payload's type: forced logout, chat or notice, school notice, or homework.
 * playNotification chooses sound, vibration, title, text and the screen to open before posting.
 * getContentText and getKeyValue derive the title and text from a message's type and JSON content,
 * while the context, daoSession and msgID fields are shared state that onReceive sets and
 * notification building reads or changes.
 */
package net.cylalix.app.eyu.im.receiver;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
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
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppTeachPush;
import net.cylalix.app.eyu.entity.HomeworkMsgItem;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AppTeachPushManager;
import net.cylalix.app.eyu.ui.LaunchActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.work.MessageListActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.TipHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPushMessageBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Only broadcasts with this action are handled; the payload must be a string extra named
	 * "data".
	 */
	public static final String INTENTFILTER = "net.cylalix.app.eyu.im.PUSH_MESSAGE_RECEIVED";

	/**
	 * Replaced on every onReceive; isBackgroundRunning, isRunningForeground and ProcessTask read
	 * it, so they depend on a broadcast having arrived first.
	 */
	private Context context;

	private boolean isWorkMsg = false;

	/**
	 * Refreshed per broadcast and used by the unread-message queries in playNotification's case 0.
	 */
	private DaoSession daoSession;

	/**
	 * Id passed to NotificationManager.notify, so a new post with the same id replaces the shown
	 * one; a one-to-one chat switches it to a second fixed id for one post, and it is reset after
	 * every notify.
	 */
	private int msgID = 541324223;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		this.daoSession = EyuApplication.I.getDaoSession();
		if (intent.getAction().equals(INTENTFILTER)) {
			String data = intent.getStringExtra("data");
			handleReceive(context, data);
		}

	}

	private void handleReceive(Context context, String data) {
		Log.d("receive push message " + data);
		// A null or empty payload is ignored.
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);

				// optInt yields 0 when "type" is missing, which matches no case, so nothing
				// happens.
				int type = jsonObject.optInt("type");
				JSONObject jo = jsonObject.optJSONObject("content");

				// When "content" is not a JSON object, the object may arrive as text under "msg"
				// instead.
				if (jo == null) {
					String msg = jsonObject.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						// Removes every [" and "] so a one-element string array such as ["{...}"]
						// becomes {...}; if the rest is not a JSON object the constructor throws
						// and the catch below drops the whole push.
						msg = msg.replace("[\"", "").replace("\"]", "");
						jo = new JSONObject(msg);
					}
				}
				
				// Without a content object no case is run, including the forced-logout case.
				if(jo == null) return; 

				switch (type) {

				// 强制退出
				case 3:
					// Forced logout: the IM connection is closed, open screens are told to exit by
					// broadcast, all preferences are cleared, and the package's background
					// processes are killed.
					IMConnectorManager.getInstance().quit();
					context.sendBroadcast(new Intent("net.cylalix.app.eyu.broadcast.exit"));
					EyuPreference.I().clear();
					ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
					activityManager.killBackgroundProcesses(context.getPackageName());
					break;

				// 聊天及通知消息
				case 1:
					android.util.Log.i("sss", "data..." + "type" + type);
					boolean isPushAllow = EyuPreference.I()
							.getBoolean("PushSetUp", true);
					// "PushSetUp" defaults to true, so pushes are shown unless the user turned
					// them off.
					if(isPushAllow) {
						// 解析通知消息
						Message message = new Message();
						int contentType = jo.optInt("contentType");
						message.setType(contentType);
						int isGroup = jo.optInt("messageType");
						message.setIsGroup(isGroup);

						String fromId = jo.optString("fromId");
						String toId = jo.optString("toId");
						String fromName = jo.optString("realname");
						String toName = jo.optString("toRealName");
						String category = jo.optString("category");
						String categoryname = jo.optString("categoryname");

						message.setFromId(fromId);
						message.setFromName(fromName);
						message.setToId(toId);
						message.setToName(toName);
						message.setSubType(category);
						message.setSubTypeName(categoryname);
						// Only chat types reach the id swap; notice types keep ids exactly as
						// received.
						if (isChatMsg(contentType)) {
							if (isGroup == 0) {
								String localId = EyuPreference.I().getPersonId();
								// For a one-to-one message addressed to this device, the ids and
								// names are swapped. For example, fromId "p7" and toId "p1", where
								// "p1" is the local person, become fromId "p1" and toId "p7", so
								// ToId then names the other party.
								if (toId.equals(localId)) {
									// 本设备收到单聊消息的时候FromId设置对方id，ToId设置自己的id
									message.setFromId(toId);
									message.setFromName(toName);
									message.setToId(fromId);
									message.setToName(fromName);
								}
							} else {
								message.setFromId(fromId);
								message.setFromName(fromName);
								message.setToId(toId);
								message.setToName(toName);
							}
						}
						// Notice types raise a preference flag that other screens read; the
						// message is still notified below.
						if (isNoticeMsg(contentType)) {
							EyuPreference.I()
									.putBoolean("NOTI_NUM_ISSHOW", true);
						}

						// A message with no ToId is dropped without a notification.
						if (!TextUtils.isEmpty(message.getToId())) {
							String content = jo.optString("content");
							// When there is no plain "content" string, the whole content object's
							// text is stored, so getContentText can pull keys out of it.
							if ("".equals(content)) {
								content = jo.toString();
							}
							message.setContent(content);
							long cmid = jo.optLong("cmid");
							String msgId = jo.optString("msgId");
							message.setMsgId(msgId);
							// getLong, unlike the opt calls, throws when "datetime" is missing or
							// not numeric, and the catch then skips the notification.
							long datetime = jo.getLong("datetime");
							message.setCreateTime(datetime);
							message.setTopTime(datetime);
							message.setFromOrTo(Constant.MsgWay.RECEIVE);
							message.setState(1);
							// The read time is set to now, so this message never matches the
							// ReadTime 0 or null filter used for unread counts in
							// playNotification.
							message.setReadTime(System.currentTimeMillis());
							playNotification(context, message, true);
						}
					}

					break;
				
				// 学校通知
				case 84:
					boolean isPushAllow_Alarm = EyuPreference.I().getBoolean("PushSetUp", true) ;
					if(isPushAllow_Alarm) {
						String msgId = jo.optString("msgId");
						String sender = jo.optString("sender");
						// The notice text is itself JSON; getContentText's case 84 reads its
						// "title" and "appMessageUrl".
						String content = jo.optString("notice");
						android.util.Log.d("T9", " parseMsg content = " + content);
						long createtime = jo.optLong("createtime");
						String senderorgaid = jo.optString("senderorgaid");
						Message message = new Message();
	
						message.setMsgId(msgId);
						message.setType(type);
						message.setFromOrTo(Constant.MsgWay.RECEIVE);
						message.setContent(content);
						message.setCreateTime(createtime);
						message.setTopTime(createtime);
						message.setState(1);
						message.setReadTime(0L);
						playNotification(context, message, true);
					}

					break;
				// 作业消息
				case 91:
					boolean teaching = EyuPreference.I()
							.getBoolean("PushSetUp", true);
					if(teaching) {
						// Homework fields are read from the top-level payload, not from the
						// content object, and use lower-case keys.
						String msgId = jsonObject.optString("msgid");
						String fromId = jsonObject.optString("fromid");
						String fromName = jsonObject.optString("fromrealname");
						String toId = jsonObject.optString("toid");
						int userType = jsonObject.optInt("usertype");
						long createTime = jsonObject.optLong("sendtime");

						// The same bracket stripping as above, so the stored content is the inner
						// JSON that getContentText reads "catagoryid" from.
						String content = jsonObject.optString("msg").replace("[\"", "")
								.replace("\"]", "");

						Message message = new Message();
						message.setMsgId(msgId);
						message.setFromId(fromId);
						message.setFromName(fromName);
						message.setToId(toId);
						message.setUserType(String.valueOf(userType));
						message.setType(type);
						message.setFromOrTo(Constant.MsgWay.RECEIVE);
						message.setContent(content);
						message.setCreateTime(createTime);
						message.setTopTime(createTime);
						message.setState(1);
						message.setReadTime(0L);
						MessageDao messageDao = EyuApplication.I.getDaoSession().getMessageDao();
						// Saved before notifying; insertOrReplace overwrites any row with the same
						// key rather than failing.
						messageDao.insertOrReplaceInTx(message);

						playNotification(context, message, true);
					}
					break;
				}

			} catch (JSONException e) {
				// Any JSON failure abandons the whole push silently apart from the stack trace.
				e.printStackTrace();
			}
		}
	}


	private boolean isChatMsg(int type) {
		// binarySearch needs a sorted array; keep these values in ascending order or lookups can
		// miss. For example, 17 is found and 3 is not.
		int[] types = { 0, 1, 2, 17, 18, 254 };
		return (Arrays.binarySearch(types, type) >= 0);
	}

	/**
	 * 是否是通知消息
	 * */
	private boolean isNoticeMsg(int type) {
		// Also must stay sorted for binarySearch; for example, 19 counts as a notice and 20 does
		// not.
		int[] types = {7,8,9,19,28};
		return Arrays.binarySearch(types, type) >= 0;
	}


	private void lock() {
		// The flag records that a lock was taken so unlock releases only after a matching lock.
		writeLock.lock();
		writeLocked = true;
	}

	private void unlock() {
		// Calling unlock with no recorded lock does nothing instead of throwing
		// IllegalMonitorStateException.
		if (writeLocked) {
			writeLock.unlock();
			writeLocked = false;
		}
	}

	/**
	 * Stores a message and its conversation-summary row in the background, then posts change
	 * events and a notification.
	 */
	private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {

		boolean isTip = true;

		boolean notify = true;

		Message message = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			// Returns false for no argument, which makes onPostExecute do nothing.
			if (params != null && params.length != 0) {
				message = params[0];
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				messageDao.insertOrReplaceInTx(message);

				// The clone lets the history row's type and id change without touching the stored
				// message.
				Message history = message.clone();
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> qb = historyDao.queryBuilder();
				int type = history.getType();
				String subType = history.getSubType();
				String fromId = history.getFromId();
				String toId = history.getToId();
				// Notice types all fold into one history row of type 16, chats get one row per
				// ToId, and every other type gets one row per type.
				if (isNoticeMsg(type)) {
					type = 16;
					history.setType(type);
					qb.where(HistoryDao.Properties.Type.eq(type));
				} else if (isChatMsg(type)) {
					qb.where(HistoryDao.Properties.ToId.eq(toId));

				} else {
					qb.where(HistoryDao.Properties.Type.eq(type));
				}
				// Exceptions here are swallowed, including unique() finding more than one matching
				// row, and the task still reports success.
				try {
					// History is written only when the message's IsLock flag is set.
					if (history.getIsLock()) {
						Message userMsg = qb.unique();
						if (userMsg == null) {
							historyDao.insertOrReplaceInTx(history);
						} else {
							// The existing row's id is reused so updateInTx overwrites that
							// summary instead of adding a duplicate.
							history.setId(userMsg.getId());
							historyDao.updateInTx(history);
						}
					}

				} catch (Exception e) {
				}
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				Bundle msgBundle = new Bundle();
				msgBundle.putString("operate", "insertOrReplace");
				msgBundle.putString("table", "message");
				// Listeners on EventBus tell the two events apart by the "table" and "operate"
				// keys.
				EventBus.getDefault().post(msgBundle);

				Bundle hisBundle = new Bundle();
				hisBundle.putString("broadcast",
						"net.cylalix.app.eyu.broadcast.MsgPush");
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);

				// Runs after the database writes so the unread counts in playNotification include
				// this message.
				playNotification(context, message, true);
			}
		}

	}
	
	private Lock writeLock = new ReentrantLock();
	
	private volatile boolean writeLocked = false;

	/**
	 * Plays sound and vibration as allowed, then builds and posts a notification, all under
	 * writeLock; with notify false only the settings are read.
	 */
	public void playNotification(Context context, Message message, boolean notify) {
		android.util.Log.i("test","rev playNotification...." + notify);
		if (message == null) {
			android.util.Log.i("uuu", "rev ...-4");
			return;
		}
		android.util.Log.i("uuu", "rev ...-3");
		lock();
		android.util.Log.i("uuu", "rev ...-2");
		
		boolean isPushAllow = EyuPreference.I().getBoolean("PushSetUp", true);
		// Sound and vibration default to off, unlike push, which defaults to on.
		boolean isNotifySoundAllow = EyuPreference.I().getBoolean("isNotifySoundAllow",
				false);
		boolean isNotifyShakeAllow = EyuPreference.I().getBoolean(
				"isNotifyShakeAllow", false);

		android.util.Log.i("uuu", "rev ...-1");
		// Group chats whose local Group row has a non-empty state other than "0" are muted; only
		// sound is turned off, and vibration still follows its own setting.
		if (isChatMsg(message.getType()) && message.getIsGroup() == 1) {
            DaoSession daoSession = EyuApplication.I.getDaoSession();

            GroupDao groupDao = daoSession.getGroupDao();
            QueryBuilder<Group> groupQb = groupDao.queryBuilder();
            groupQb.where(GroupDao.Properties.GroupId.eq(message.getToId()));
            Group g = groupQb.unique();
            if (g != null) {
                String state = g.getState();
                if (!TextUtils.isEmpty(state)) {
                    if (!state.equals("0")) {// 群屏蔽
                    	isNotifySoundAllow = false;
                    }
                }
            }

        }
		// Sound and vibration need both push and their own setting, but the notification is posted
		// whenever notify is true.
		if (notify) {
			android.util.Log.i("uuu", "rev ...0");
			if (isPushAllow) {
				if ( isNotifySoundAllow ) {
					TipHelper.play(context);
				}
				if ( isNotifyShakeAllow ) {
					TipHelper.vibrator(context, false);
				}
			}
			
			android.util.Log.i("uuu", "rev ...1");
			// The map supplies default title and text; case 0 below may replace them with counts.
			Map<String, String> map = getContentText(context, message);
			String title = map.get("title");
			String subText = map.get("subText");
			String photo = map.get("photo");
			String url = map.get("url");

			int type = message.getType();
			String toId = message.getToId();
			String toName = message.getToName();
			int isGroup = message.getIsGroup();
			String userType = message.getUserType();
			String subType = message.getSubType();
			String content = message.getContent();
			String subTypeName = message.getSubTypeName();

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			android.util.Log.i("uuu", "rev type..." + type);
			Intent intent = new Intent();

			// The type picks the screen the notification opens: chat opens MainActivity with the
			// chat's details, homework opens MessageListActivity, and anything else opens
			// MainActivity.
			switch (type) {
			case 0:

				intent = new Intent(context, MainActivity.class);

				intent.putExtra("chatId",toId);
                intent.putExtra("chatName", toName);
                intent.putExtra("isGroup", isGroup);
                if (isGroup == 1) {
                	boolean isOpen = message.getIsOpen();
                	intent.putExtra("isOpen", isOpen);

                    MessageDao messageDao = daoSession.getMessageDao();

                    QueryBuilder<Message> mQb = messageDao.queryBuilder();
                    // Unread means ReadTime is 0 or null; only plain text chat (type 0) group
                    // messages are counted.
                    mQb.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L),
                    		MessageDao.Properties.ReadTime.isNull()));
                    mQb.where(MessageDao.Properties.Type.eq(type));
                    mQb.where(MessageDao.Properties.IsGroup.eq(1));
                    List<Message> list = mQb.list();
                    // The number of distinct conversations among the unread messages decides
                    // between one summary and a per-chat text.
                    final int count = getChatNumber(list);

                    // For example, three unread messages from groups "G1", "G2" and "G1" give a
                    // count of 2, so the app name becomes the title and the text reads
                    // "2个群发来3条聊天新消息". The new intent drops the chat extras and opens tab 0.
                    if (count > 1) {// 有1个以上群发来新消息
                        intent = new Intent(context, MainActivity.class);
                    	intent.putExtra("tabIndex", 0);

                        title = context.getString(R.string.app_name);
                        subText = count + "个群发来" + list.size() + "条聊天新消息";
                    } else {
                        // With one conversation the title shows how many unread messages there are
                        // when there is more than one; for example, toName "G1" with 3 messages
                        // gives "G1(3条聊天新消息)".
                        if(list.size() > 1) {
                            title = toName +"(" + list.size() + "条聊天新消息" + ")";
                        }else {
                            title = toName;
                        }

                        subText = message.getFromName() + ":" + content;
                    }
                } else if (isGroup == 0) {
                	// The one-to-one branch mirrors the group branch, but its single-conversation
                	// text is the bare content with no sender prefix.
                	intent.putExtra("chatUserType", userType);

                    MessageDao messageDao = daoSession.getMessageDao();
                    QueryBuilder<Message> mQb = messageDao.queryBuilder();
                    mQb.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L),
                    		MessageDao.Properties.ReadTime.isNull()));
                    mQb.where(MessageDao.Properties.Type.eq(type));
                    mQb.where(MessageDao.Properties.IsGroup.eq(0));
                    List<Message> list = mQb.list();
                    final int count = getChatNumber(list);
                    if (count > 1) {// 有1个以上联系人发来新消息
                        intent = new Intent(context, MainActivity.class);
                    	intent.putExtra("tabIndex", 0);
                    	
                        title = context.getString(R.string.app_name);
                        subText = count + "个联系人发来" + list.size() + "条聊天新消息";
                    } else {
                        if(list.size() > 1) {
                            title = toName +"(" + list.size() + "条聊天新消息" + ")";
                        }else {
                            title = toName;
                        }
                        subText = content;
                    }
                    // One-to-one chats post under a separate id, so they do not replace group or
                    // other notifications.
                    msgID = 541324226;
                } else {
                    // An IsGroup value other than 0 or 1 posts nothing.
                    return;
                }
				break;
			case 91:
				intent = new Intent(context, MessageListActivity.class);
				intent.putExtra("nextActivity", "MainActivity");
				break;
			default:
				intent = new Intent(context, MainActivity.class);
				break;
			}
			
			// During a forced upgrade every notification opens LaunchActivity, whatever the
			// message type.
			if(EyuPreference.I().getBoolean("newVersionIsForce",false)){//强制升级时点通知跳转到启动页
				intent = new Intent(context, LaunchActivity.class);
			}
			// Request code 0 with FLAG_UPDATE_CURRENT means an intent for the same activity reuses
			// one PendingIntent, and the newest extras replace the older ones.
			PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendIntent);
			builder.setAutoCancel(true);
			if (isNotifyShakeAllow) {
				builder.setVibrate(TipHelper.pattern);
			}

			if (TextUtils.isEmpty(title)) {
				title = context.getString(R.string.app_name);
			}
			// Homework messages whose category gave no text are not posted, although sound and
			// vibration have already played.
			if (TextUtils.isEmpty(subText) && message.getType() == 91) {
				return;
			}
			if (TextUtils.isEmpty(subText)) {
				subText = "";
			}
			builder.setSmallIcon(R.drawable.ic_launcher_small);
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			builder.setLargeIcon(bm);
			builder.setTicker(subText);
			builder.setContentTitle(title);
			builder.setContentText(subText);
			Notification notification = builder.build();
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(msgID, notification);
			// The reset means the one-to-one id applies only to the post just made.
			msgID = 541324223;

		}
		unlock();
	}
	
	/**
	 * Maps type and content to the notification title and text, using the app name and empty text
	 * as defaults; the photo and url entries are returned alongside them.
	 */
	private Map<String,String> getContentText(Context context, Message message) {
		String title = context.getString(R.string.app_name);
		String subText = "";
		String photo = "";
		String url = "";

		int type = message.getType();
		String content = message.getContent();
		switch (type) {
		case 0:
			// For group text chats the group (ToName) is the title and the sender prefixes the
			// text.
			if (message.getIsGroup() == 1) {
				title = message.getToName();
				subText = message.getFromName() + ":" + content;
			} else {
				subText = message.getToName() + ":" + content;
			}
			break;
		case 1:
			subText = message.getToName() + ":[语音]";
			break;
		case 2:
			subText = message.getToName() + ":[图片]";
			break;
		case 7:
			title = "作业通知";
			// Uses getKeyValue, so content that is not JSON is shown as it is, and a missing key
			// gives empty text.
			subText = getKeyValue(content, "content");
			photo = "main_zuoye_ico";
			break;
		case 8:
			title = "班级通知";
			subText = getKeyValue(content, "title");
			photo = "main_class_ico";
			break;
		case 9:
			title = "成绩通知";
			subText = getKeyValue(content, "title");
			photo = "main_chengji_ico";
			break;
		case 11:
			title = message.getSubTypeName();
			// Only the first parsed entry's title is shown; an empty or null list leaves the text
			// empty.
			List<AppTeachPush> appTeachPushs = AppTeachPushManager.paserAppTeachPushs(content);
			if (appTeachPushs != null && appTeachPushs.size() > 0) {
				AppTeachPush appTeachPush = appTeachPushs.get(0);
				if (appTeachPush != null) {
					subText = appTeachPush.getTitle();
				}
			}
			photo = "main_jzyf_ico";
			break;
		case 12:
			title = message.getSubTypeName();
			List<AppTeachPush> appTeachPushTs = AppTeachPushManager
					.paserAppTeachPushs(content);
			if (appTeachPushTs != null && appTeachPushTs.size() > 0) {
				AppTeachPush appTeachPush = appTeachPushTs.get(0);
				if (appTeachPush != null) {
					subText = appTeachPush.getTitle();
				}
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
			if(HttpActions.IS_DIANDI) {
				title = "点滴100团队";
			}else {
				title = "西陵云学堂团队";
			}
			// Feedback replies show the "answerdata" field as their text.
			subText = getKeyValue(content, "answerdata");
			photo = "main_feedback_ico";
			break;
		case 28:
			title = "班级通知";
			subText = getKeyValue(content, "senderName") + ":"
					+ getKeyValue(content, "content");
			photo = "main_class_ico";
			break;
		case 38:
			title = "课堂记录";
			// Removes all square brackets so a one-element array becomes an object, though
			// brackets inside values are removed too.
			content = content.replace("[", "").replace("]", "");
			subText = getKeyValue(content, "personName") + ":"
					+ getKeyValue(content, "title");
			photo = "main_interclass_icon";
			break;

		case 84:
			try {
				// Content that is not JSON is ignored here, leaving the app-name title and empty
				// text.
				JSONObject jsonObject = new JSONObject(content);
				title = "学校通知";
				subText = jsonObject.optString("title");
				url = jsonObject.optString("appMessageUrl");
			} catch (Exception e) {
			}

			break;
		case 91:
			title = "作业消息";
			photo = "main_feedback_ico";
			String name = message.getFromName();
			String homeworkContent = message.getContent();
			String catagoryid = getKeyValue(homeworkContent, "catagoryid");
			// Categories map to three texts. For example, "3" becomes "<name>老师布置了新作业, 赶紧去看看吧";
			// any other id leaves the text empty, so playNotification skips the post.
			if (catagoryid.equals("2") || catagoryid.equals("6") || catagoryid.equals("7")) {
				subText = name + "老师催你交作业啦, 赶紧去完成作业吧";
			} else if (catagoryid.equals("3") || catagoryid.equals("4") || catagoryid.equals("8")) {
				subText = name + "老师布置了新作业, 赶紧去看看吧";
			} else if (catagoryid.equals("1") || catagoryid.equals("5") || catagoryid.equals("9")) {
				subText = name + "老师批注了你的作业, 赶紧去看看吧";
			}
			break;
		default:
			break;
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("subText", subText);
		map.put("photo", photo);
		map.put("url", url);
		
		return map;
	}
	
	/**
	 * Returns the key's value when params is a JSON object, with "" when the key is absent. It
	 * returns params unchanged when params is empty or not JSON; for example, "plain" with any key
	 * gives back "plain".
	 */
	private String getKeyValue(String params, String key) {
		String value = params;
		if (!TextUtils.isEmpty(params)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(params);
				if (jsonObject != null) {
					value = jsonObject.optString(key);
					if (TextUtils.isEmpty(value)) {
						value = "";
					}
				}
			} catch (JSONException e) {
				Log.d("消息json异常");
			}
		}
		return value;
	}

	/**
	 * Checks only the first process whose name starts with the package name, and reports
	 * background when it is neither foreground nor visible, or when the keyguard restricts input.
	 */
	private boolean isBackgroundRunning() {
		String processName = "net.cylalix.app.eyu";

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguard = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (activityManager == null)
			return false;
		// get running application processes
		List<ActivityManager.RunningAppProcessInfo> processList = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processList) {
			if (process.processName.startsWith(processName)) {
				boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
				boolean isLockedState = keyguard.inKeyguardRestrictedInputMode();
				// An importance of 400 is not treated as background when the top task's activity
				// belongs to this package.
				if (process.importance == 400 && isRunningForeground()) {
					return false;
				}
				if (isBackground || isLockedState)
					return true;
				else
					return false;
			}
		}
		return false;
	}

	public boolean isRunningForeground() {
		// Foreground means the top task's top activity class name starts with the package name.
		String curPackageName = getPackageName(context);
		String topActivityClassName = getTopActivityName(context);
		if (curPackageName == null || topActivityClassName == null
				|| !topActivityClassName.startsWith(curPackageName)) { // 判断界面没有在当前包下
			System.out.println("---> isRunningBackGround");
			return false;
		} else {
			System.out.println("---> isRunningForeGround");
			return true; // 程序运行在前台
		}
	}

	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager)
				(context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Only the most recent task is asked for; a null list gives null, which
		// isRunningForeground treats as not foreground.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
		if(runningTaskInfos != null){
			ComponentName f = runningTaskInfos.get(0).topActivity ;
			topActivityClassName=f.getClassName();
		}
		return topActivityClassName;
	}

	public String getPackageName(Context context) {
		return context.getPackageName() ;
	}
	//获取消息来自几个不同的会话
	public int getChatNumber(List<Message> list){
		// Counts distinct ToName values, so messages to the same chat count once; an empty or null
		// list gives 0, and a null name counts as one value.
		List<String> temp = new ArrayList<String>();
		if(list != null && list.size() > 0){
			for(Message msg:list){
				temp.add(msg.getToName());
			}
		}else{
			return 0;
		}
		HashSet h = new HashSet(temp);
		temp.clear();
		temp.addAll(h);
		return temp.size();
	}

	public int parserWorkWithType(List<Message> list, String workType) {
		// Counts messages whose content, read as a HomeworkMsgItem, has a catagoryid equal to
		// workType.
		Gson mg = new Gson();
		List<HomeworkMsgItem> homeList = new ArrayList<HomeworkMsgItem>();
		for (Message msg : list) {
			HomeworkMsgItem item = mg.fromJson(
					msg.getContent(), HomeworkMsgItem.class);
			homeList.add(item);
		}
		int no = 0;
		for (HomeworkMsgItem it : homeList) {
			if (workType.equals(it.getCatagoryid())) {
				no++;
			}
		}
		return no;
	}
	
	public int parserTeacherWithType(List<Message> list, String workType){
		Gson mg = new Gson();
		List<HomeworkMsgItem> homeList = new ArrayList<HomeworkMsgItem>();
		for (Message msg : list) {
			HomeworkMsgItem item = mg.fromJson(
					msg.getContent(), HomeworkMsgItem.class);
			homeList.add(item);
		}
		// Counts distinct head icon ids among items of the given category; for example, ids "a",
		// "a" and "b" give 2.
		List<String> temp = new ArrayList<String>();
		if(homeList != null && homeList.size() > 0){
			for(HomeworkMsgItem item:homeList){
				if (workType.equals(item.getCatagoryid())) {
					temp.add(item.getHeadiconid());
				}
			}
		}else{
			return 0;
		}
		HashSet h = new HashSet(temp);
		temp.clear();
		temp.addAll(h);
		return temp.size();
	}

}
