/*
 * Builds outgoing user-message packets and turns incoming ones into stored messages. packageMsg
 * copies a Message into a UserMsg protobuf, reading file bytes inline for voice and image types.
 * It wraps the result in a NetMessageData, which postMsg hands to IMConnectorManager. parseMsg
 * decodes a received UserMsg, saves audio, image and file payloads to local files, and maps the
 * fields into a new Message for ProcessTask. ProcessTask acknowledges the message, stores it in
 * the message table, upserts a summary row in the history table, then notifies the UI through
 * EventBus and may play a tone. The cmsgId field is shared: packageMsg fills it when zero,
 * parseMsg overwrites it with the received id, and responseMsg sends it back.
 */
package net.cylalix.app.eyu.im.task;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.Subnumber;
import net.cylalix.app.eyu.db.SubnumberDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.UserMsg;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.LocalFileControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户消息包处理类
 */
public class UserMsgTask implements Task {
	/**
	 * Preference key for the archive red-dot count, suffixed with the person id; being static
	 * final, it is computed once when the class loads and keeps that id for the life of the
	 * process.
	 */
	public static final String ALERTARCHIVEMSGDOT = "alertArchiveDot"
			+ EyuPreference.I().getPersonId();
    /**
     * Preference key holding the sender id of the latest archive message, built the same way as
     * the count key.
     */
    public static final String ALERTARCHIVEMSGDOTFROM = "alertArchiveDotFrom"
            + EyuPreference.I().getPersonId();
	private Context context;
	/**
	 * Current user, read by every constructor from application storage under the key "eyu.user".
	 */
	private JyUser jyUser;
	/**
	 * Message to send; only packageMsg reads it, so postMsg needs an instance built with a
	 * message.
	 */
	private Message message;

	/**
	 * Client message id; zero means none yet, and packageMsg then generates one. parseMsg
	 * overwrites it with the received id so responseMsg can echo it.
	 */
	private long cmsgId;

	/**
	 * Receive-side constructor: with no message, packageMsg on this instance throws
	 * IllegalArgumentException.
	 */
	public UserMsgTask(Context context) {
		this.context = context;
		this.jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	public UserMsgTask(Context context, Message message) {
		this.context = context;
		this.message = message;
		this.jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}
	
	/**
	 * Uses a caller-supplied client id; packageMsg generates a new one only when this is zero.
	 */
	public UserMsgTask(Context context, Message message, long cmsgId) {
		this.context = context;
		this.message = message;
		this.cmsgId = cmsgId;
		this.jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	@Override
	public void postMsg() {
		// Builds the packet and sends it; an IllegalArgumentException from packageMsg propagates
		// before anything is sent.
		IMConnectorManager.getInstance().send(packageMsg());
	}
	
	@Override
	public NetMessageData packageMsg() {

		UserMsg.Builder builder = UserMsg.newBuilder();

		// Precondition: a message must have been passed to the constructor.
		if (message == null) {
			throw new IllegalArgumentException();
		}
		
		int type = message.getType();
		int isGroup = message.getIsGroup();
		String fromId = message.getFromId();
		String fromName = message.getFromName();
		String toId = message.getToId();
		String toName = message.getToName();
		String content  = message.getContent();
		long metaData = message.getMetaData();
		double latitude = message.getLatitude();
		double longitude = message.getLongitude();
		String photo = message.getPhoto();
		boolean isOpen = message.getIsOpen();
				
		
		// Sender, recipient and content are all required; for voice and image types the content is
		// a local file path.
		if (TextUtils.isEmpty(fromId) || TextUtils.isEmpty(toId) || TextUtils.isEmpty(content)) {
			throw new IllegalArgumentException();
		}
		
		builder.setType(type);
		builder.setIsGroup(isGroup);
		builder.setFromID(fromId);
		builder.setRealname(fromName);
		builder.setToID(toId);
		builder.setToRealName(toName);
		// The recipient name is sent both as the real name and as the group name.
		builder.setGroupname(toName);
		
		if (photo != null)
			builder.setPhoto(photo);
		builder.setIsopen(isOpen);
		// The platform code is stored per account under "<account>_platformCode"; an empty string
		// is sent when it is missing.
		builder.setPlatformcode(EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
		// 发送消息唯一Id
		if (this.cmsgId == 0) {
			this.cmsgId = MessageIdHelper.getMe().getLongId();
		}
		builder.setCmid(this.cmsgId);
		// 用户类型
		builder.setUsertype(EyuPreference.I().getUserType());

		// Types not listed below, and the default branch, set no data payload.
		switch (type) {
		case 0:
			builder.setData(ByteString.copyFromUtf8(content));
			break;
		case 1:
			// 语音
			LocalFileControl readioFile = LocalFileControl
					.getInstance(EyuApplication.I);
			readioFile.startControl(content);
			int readioSize = (int)readioFile.getFileSize();
			byte[] readio = new byte[readioSize];
			readioFile.read(0, readio, readioSize);
			readioFile.closeControl();
			builder.setMetadata(String.valueOf(metaData));
			builder.setData(ByteString.copyFrom(readio));
			break;
		case 4:
			// Image: the same whole-file read as voice.
			LocalFileControl imgFile = LocalFileControl.getInstance(EyuApplication.I);
			imgFile.startControl(content);
			builder.setMetadata(String.valueOf(metaData));
			int imgSize = (int) imgFile.getFileSize();
			byte[] img = new byte[imgSize];
			imgFile.read(0, img, imgSize);
			imgFile.closeControl();
			builder.setData(ByteString.copyFrom(img));
			break;
		case 2:
			builder.setData(ByteString.copyFromUtf8(content));
			break;
		case 3:
			// Location is appended to the text; for example content "Here", latitude 31.2 and
			// longitude 121.5 give "Here[E: 31.2 , N: 121.5]". parseMsg case 3 splits the text on
			// these exact markers.
			builder.setData(ByteString.copyFromUtf8(content + "[E: " + latitude+ " , N: " +longitude + "]"));
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 17:
		case 18:
		case 19:
			builder.setData(ByteString.copyFromUtf8(content));
			break;
		case 22:
			builder.setData(ByteString.copyFromUtf8(content));
			break;
		default:
			break;
		}
	
		// The length given to the wrapper is the serialized protobuf size, and the client id is
		// also set on the wrapper.
		byte[] userMsgBytes = builder.build().toByteArray();
		NetMessageData netData = new NetMessageData(userMsgBytes.length,
				Constant.PackageType.USERMSG, userMsgBytes);
		netData.setCmsgId(cmsgId);
		return netData;
	}

	@Override
	public synchronized void parseMsg(byte[] data) {
		try {
			UserMsg.Builder builder = UserMsg.newBuilder(UserMsg.parseFrom(data));
			String msgId = builder.getMsgid();
			String fromId = builder.getFromID();
			String fromName = builder.getRealname();
			String toId = builder.getToID();
			String toName = builder.getToRealName();
			String userType = builder.getUsertype();
			String photo = builder.getPhoto();
			boolean isOpen = builder.getIsopen();
			int isGroup = builder.getIsGroup();
			int type = builder.getType();
			long createTime = builder.getSendTime();
			// Overwrites the shared field; responseMsg acknowledges with whatever value the field
			// holds when ProcessTask runs.
			cmsgId = builder.getCmid();
			String metaData = builder.getMetadata();
			long meta = 0;
			// Metadata is a decimal string; an empty or unparseable value leaves meta at 0.
			if(!TextUtils.isEmpty(metaData)){
				try{
					meta = Long.valueOf(metaData);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if (isGroup == 1) {
				if (toId == null || fromId == null) {
					throw new IllegalArgumentException();
				}
			}

			String content = "";
			double latitude = 0;
			double longitude = 0;
			// The sub-type defaults to the numeric type as a string, for example type 5 gives "5";
			// types 11, 12 and 38 replace it with the received category.
			String subType = type + "";
            String subTypeName = "";
            String subTypeImage = "";
            boolean isLock = false;
			switch (type) {
			case 0:
			case 5:
			case 6:
			case 10:
			case 17:
			case 18:
				content = builder.getData().toStringUtf8();
				break;
			case 1:
				// Received audio is written to a new .pcm file named by the current time in
				// milliseconds, and the content becomes that path.
				byte[] readio = builder.getData().toByteArray();
				Log.d("recive readio data length: " + readio.length);
				LocalFileControl readioFile = LocalFileControl.getInstance(EyuApplication.I);
				String saveReadioPath = readioFile.getAudioPath()+ File.separator + System.currentTimeMillis() +".pcm";
				readioFile.startControl(saveReadioPath);
				readioFile.append(readio, 0, readio.length);
				readioFile.closeControl();
				content = saveReadioPath;
				break;
			case 2:
				content = builder.getData().toStringUtf8();
                // Looks up the group whose id equals the received toName; a match with a non-empty
                // name replaces toName, otherwise the received value stays.
                if(isGroup==1){
                    // userMsg中不含有群组名，需要去数据库中查询
                    DaoSession daoSession = EyuApplication.I.getDaoSession();
                    GroupDao groupDao = daoSession.getGroupDao();
                    QueryBuilder<Group> group_qb = groupDao.queryBuilder();
                    group_qb.where(GroupDao.Properties.GroupId.eq(toName));
                    List<Group> hList = group_qb.list();
                    String name = "";
                    if(hList != null && hList.size() > 0){
                        name = hList.get(0).getGroupName();
                    }

                    if(!TextUtils.isEmpty(name)){
                        toName = name;
                    }
                }
				// Content that does not start with "http" is treated as raw image bytes and
				// written to a timestamped .jpg, whose path becomes the content; URLs are kept as
				// they are.
				if (!TextUtils.isEmpty(content) && !content.startsWith("http")) {
					byte[] img = builder.getData().toByteArray();
					LocalFileControl imgFile = LocalFileControl.getInstance(EyuApplication.I);
					String saveImgPath = imgFile.getIMGPath()+ File.separator + System.currentTimeMillis() +".jpg";
					imgFile.startControl(saveImgPath);
					imgFile.append(img, 0, img.length);
					imgFile.closeControl();
					content = saveImgPath;
				}

				break;
			case 3:
				String map = builder.getData().toStringUtf8();
				// Reverse of packageMsg case 3: for "Here[E: 31.2 , N: 121.5]" the index is 4 and
				// the content is "Here". Latitude is the text between "[E: " and " , N: ", and
				// longitude runs up to the last character, which is dropped.
				int index = map.indexOf("[E: ");
				if (index == -1) {
					// A missing marker throws out of parseMsg, because only protobuf and
					// number-format errors are caught below.
					throw new IllegalArgumentException();
				}
				
				int index1 = map.indexOf(" , N: ");
				content = map.substring(0, index);
				latitude = Double.parseDouble(map.substring(index + "[E: ".length(), index1));
				longitude = Double.parseDouble(map.substring(index1 + " , N: ".length(), map.length()-1));
				break;
			case 4:
				// 文件，以metadata作为文件名保存
				byte[] file = builder.getData().toByteArray();
				LocalFileControl svfile = LocalFileControl.getInstance(EyuApplication.I);
				// The metadata passes through toFileName, which keeps only its last path segment.
				String savefilePath = svfile.getFilePath() + File.separator + toFileName(builder.getMetadata());
				svfile.startControl(savefilePath);
				svfile.append(file, 0, file.length);
				svfile.closeControl();
				content = savefilePath;
				break;
			case 7:
			case 8:
			case 9:
			case 19:
			case 28:
                content = builder.getData().toStringUtf8();
                // Notification-centre types also set the NOTI_NUM_ISSHOW preference to true.
                EyuPreference.I().putBoolean("NOTI_NUM_ISSHOW",true);
                break;
			case 11:
			case 12:
                content = builder.getData().toStringUtf8();
                subType = builder.getCategory();
                subTypeName = builder.getCategoryname();
                subTypeImage = builder.getPicurl();
                // Any non-zero lock value marks the message as locked; locked teaching messages
                // get their own history row in ProcessTask.
                int lock = builder.getLock();
                if(0 == lock){
                    isLock = false;
                }else{
                    isLock = true;
                }

                break;
            case 33:
                // 档案红点计数加一并通知界面
                int oldNum = EyuPreference.I().getInt(ALERTARCHIVEMSGDOT, 0);
                EyuPreference.I().putString(ALERTARCHIVEMSGDOTFROM, fromId);
                EyuPreference.I().putInt(ALERTARCHIVEMSGDOT, oldNum + 1);
                Bundle mbundle = new Bundle();
                mbundle.putString("broadcast",
                        "net.cylalix.app.eyu.broadcast.Archive");
                EventBus.getDefault().post(mbundle);
                break;
			case 38:
				content = builder.getData().toStringUtf8();
				subType = builder.getCategory();
				subTypeName = builder.getCategoryname();
				subTypeImage = builder.getPicurl();
				break;
			default:
				content = builder.getData().toStringUtf8();
				break;
			}
			

			Message message = new Message();
			message.setMsgId(msgId);

			// For a one-to-one message addressed to this user, fromId becomes the local id and
			// toId the sender, so history rows keyed by toId group by conversation partner.
			if (isGroup == 0) {
			    // 按照myId分人
                String localId = EyuPreference.I().getPersonId();
                if (toId.equals(localId)) {
                    message.setFromId(toId);
                    message.setFromName(toName);
                    message.setToId(fromId);
                    message.setToName(fromName);
                }

            }else{

			    message.setFromId(fromId);
                message.setFromName(fromName);
                message.setToId(toId);
                message.setToName(toName);
            }

			message.setUserType(userType);
			// 类型8重新定向为28
			if(type == 8){
				type = 28;
			}
			message.setType(type);
			message.setIsGroup(isGroup);
			message.setFromOrTo(Constant.MsgWay.RECEIVE);
			message.setContent(content);
			message.setCreateTime(createTime);
			message.setTopTime(createTime);
			message.setState(1);
			message.setPhoto(photo);
			message.setIsOpen(isOpen);
			message.setReadTime(0);
            // 判断是否正在与某人对话,若是则默认为已读
			String chatId = EyuApplication.I.getChatingId();
			// If the open chat is this conversation (the group id for groups, the sender for
			// one-to-one), readTime is set to now; otherwise it stays 0.
			if (!TextUtils.isEmpty(chatId)) {
                if (isGroup == 1) {
                    if (chatId.equals(toId)) {
                        message.setReadTime(System.currentTimeMillis());
                    }
                } else {
                    if (chatId.equals(fromId)) {
                        message.setReadTime(System.currentTimeMillis());
                    }
                }
            }

			message.setMetaData(meta);
			message.setLatitude(latitude);
			message.setLongitude(longitude);
			message.setSubType(subType);
            message.setSubTypeName(subTypeName);
            message.setSubTypeImage(subTypeImage);
            message.setIsLock(isLock);
			// Hands off to a background task; the built Message is its only input.
			new ProcessTask().execute(message);
			
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Acknowledges receipt with action 4 and code 1, echoing the server message id and the current
	 * cmsgId field.
	 */
	private void responseMsg(Message message) {
		if (message != null) {
			ResponseTask resp = new ResponseTask(context);
			resp.setCode(1);
			resp.setType(message.getType());
			if(message.getType() == 8){
				resp.setContent(message.getContent());
			}else{
				resp.setContent("user msg recive success!");
			}
			resp.setAction(4);
			resp.setCmsgId(cmsgId);
			resp.setMsgId(message.getMsgId());
			resp.postMsg();
		}
	}

	/**
	 * Runs the storage work in the background and updates the UI on completion. isTip decides
	 * whether a tone plays at all; notify becomes false while the open chat matches this message's
	 * toId.
	 */
	private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {
		boolean isTip = true;// 默认可以提示
		boolean notify = true;
		Message message = null;
		@Override
		protected Boolean doInBackground(Message... params) {

				if (params == null || params.length == 0) {
					return false;
				}
				message = params[0];

				// 增加回信接口
				responseMsg(message);

				int isGroup = message.getIsGroup();
				if(message.getIsGroup() == 1){
					// When group messages are turned off, the message is neither stored nor shown.
					if(!EyuPreference.I().getBoolean("isReceiveGroupMsgALlow", true)){
						return false;
					}
				}
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				// Every accepted message is stored in the message table before the history table
				// is touched.
				messageDao.insertOrReplaceInTx(message);

                // History rows are built from a clone, so changing its type to 16 below leaves the
                // stored message and the later type switch unchanged.
                Message history = message.clone();
				SubnumberDao subnumberDao = daoSession.getSubnumberDao();
				subnumberDao.queryBuilder();
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> qb = historyDao.queryBuilder();

				// 是否是通知中心的类型消息
				int type = history.getType();
				String subType = history.getSubType();
				String toId = history.getToId();

				// All notification-centre messages share a single history row of type 16, with the
				// original type kept in subType.
				if (isNotiCenterMsg(type)) {// 如果是通知中心类型的消息
					history.setSubType(String.valueOf(type));
					history.setType(16);
					qb.where(HistoryDao.Properties.Type.eq(16));
				}else if(isChatMsg(type)){
					// Chat messages get one history row per toId, which parseMsg set to the
					// conversation partner.
					qb.where(HistoryDao.Properties.ToId.eq(toId));
				}else if (isTeachMsg(type)) {// 教学类消息
				    // Locked teaching messages get a history row per type and sub-type. Unlocked
				    // ones only update a subscription summary row and a Subnumber row.
				    if(history.getIsLock()){
                        qb.where(qb.and(HistoryDao.Properties.Type.eq(type), HistoryDao.Properties.SubType.eq(subType)));
                    }else{
                        String userType = EyuPreference.I().getUserType();
                        // 家长端获取老师消息
                        if (userType.equals(UserType.PARENT.toString())) {
                            qb.where(HistoryDao.Properties.Type.eq(24));
                            // The summary row is created on first use with fixed system ids and
                            // names; after that, only its time and content are refreshed.
                            Message subMsg = qb.unique();
                            if (subMsg == null) {
                                Message shistory = new Message();
                                shistory.setMsgId(MessageIdHelper.getMe().getStringId());
                                shistory.setContent(history.getContent());
                                shistory.setFromOrTo(Constant.MsgWay.RECEIVE);
                                shistory.setType(24);

                                shistory.setIsGroup(0);
                                shistory.setFromId("888888");
                                shistory.setFromName("系统管理员");
                                shistory.setToId("888888");
                                shistory.setToName("订阅号");
                                shistory.setCreateTime(System.currentTimeMillis());
                                shistory.setTopTime(System.currentTimeMillis());
                                historyDao.insertOrReplaceInTx(shistory);
                            } else {
                                subMsg.setCreateTime(history.getCreateTime());
                                subMsg.setContent(history.getContent());
                                historyDao.update(subMsg);
                            }
                            Subnumber mySb = new Subnumber();
                            mySb.setSubType(history.getSubType());
                            mySb.setSubTypeName(history.getSubTypeName());
                            mySb.setSubTitle(history.getContent());
                            mySb.setPhoto(history.getSubTypeImage());
                            mySb.setCreateTime(history.getCreateTime());
                            // Written with insertOrReplace, carrying the sub-type, its name and
                            // image, and the latest content as the title.
                            subnumberDao.insertOrReplace(mySb);
                        } else if (userType.equals(UserType.TEACHER.toString())
                                || userType.equals(UserType.EDUCATOR.toString())) {

                            qb.where(HistoryDao.Properties.Type.eq(25));
                            Message subMsg = qb.unique();
                            if (subMsg == null) {
                                Message shistory = new Message();
                                shistory.setMsgId(MessageIdHelper.getMe().getStringId());
                                shistory.setContent(history.getContent());
                                shistory.setFromOrTo(Constant.MsgWay.RECEIVE);
                                shistory.setType(25);
                                shistory.setIsGroup(0);
                                shistory.setFromId("888888");
                                shistory.setFromName("系统管理员");
                                shistory.setToId("888888");
                                shistory.setToName("订阅号");
                                shistory.setCreateTime(System.currentTimeMillis());
                                shistory.setTopTime(System.currentTimeMillis());
                                historyDao.insertOrReplaceInTx(shistory);
                            } else {
                                subMsg.setCreateTime(history.getCreateTime());
                                subMsg.setContent(history.getContent());
                                historyDao.update(subMsg);
                            }
                            Subnumber mySb = new Subnumber();
                            mySb.setSubType(history.getSubType());
                            mySb.setSubTypeName(history.getSubTypeName());
                            mySb.setSubTitle(history.getContent());
                            mySb.setPhoto(history.getSubTypeImage());
                            mySb.setCreateTime(history.getCreateTime());
                            subnumberDao.insertOrReplace(mySb);
                        }


                    }

                }else if(type == 38){
                    qb.where(HistoryDao.Properties.Type.eq(type));

				} else  {
					// Other types stop here: the message is already stored and acknowledged, but
					// no UI event or tone follows.
					return false;
				}
				// 根据条件向history中插入消息
                try {
                    // 订阅号单独处理不用存储在历史消息表
                    if(!isTeachMsg(type) || history.getIsLock()){
                        Message userMsg = qb.unique();
                        if (userMsg == null) {
                            historyDao.insertOrReplaceInTx(history);
                        } else {
                            history.setId(userMsg.getId());
                            historyDao.updateInTx(history);
                        }
                    }

                } catch (Exception e) {
                    android.util.Log.d("T9", " online userMsg insert to history table e = " + e.getMessage());
                }

                //判断是否与消息来源同一人聊天
                String chatId = EyuApplication.I.getChatingId();
                if (!TextUtils.isEmpty(chatId)) {
                    // For groups toId is the group id; for one-to-one it is the sender after the
                    // swap in parseMsg.
                    notify = !chatId.equals(toId);
                }

                // A stored group whose state is non-empty and not "0" suppresses the tone.
                if(isGroup == 1){
                    GroupDao groupDao = daoSession.getGroupDao();
                    QueryBuilder<Group> groupQb = groupDao.queryBuilder();
                    groupQb.where(GroupDao.Properties.GroupId.eq(toId));
                    Group g = groupQb.unique();
                    if(g!=null){
                        String state = g.getState();
                        if(!TextUtils.isEmpty(state)){
                        	
                            if(!state.equals("0")){
                                isTip= false;
                            }
                        }
                    }
                }

				// Archive notices never play a tone; type 8 is muted for students.
				switch (message.getType()) {
					case 33:
			        isTip = false;
					break;
			    case 8:
					if(jyUser.getUsertype().equals(UserType.STUDENT.toString())){
						isTip = false;
					}
					break;
				}

				return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only messages that reached a history branch refresh the UI.
			if (null != result && result) {
				// 更新UI
				Bundle msgBundle = new Bundle();
                // Two EventBus posts: one says the message table changed, the other carries the
                // MsgPush broadcast for the history table.
                msgBundle.putString("operate", "insertOrReplace");
                msgBundle.putString("table", "message");
                EventBus.getDefault().post(msgBundle);

                Bundle hisBundle = new Bundle();
                hisBundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                hisBundle.putString("operate", "update");
                hisBundle.putString("table", "history");
                EventBus.getDefault().post(hisBundle);
				android.util.Log.i("aaa", "usermsgtask..." + message.toString()+isTip+"    "+notify+"     "+isBackgroundRunning());
                ToneManager toneManager = ToneManager.getInstance(context);
                if (isTip){
                    // The second argument is true when this conversation is not open or the app is
                    // judged to be in the background.
                    toneManager.playNotification(message, (notify || isBackgroundRunning()) ? true : false);
                }
			}
		};
	}

	// 是否是校园聊天信息
	private boolean isChatMsg(int type){
        // Sorting is required because binarySearch expects ascending order; a non-negative result
        // means found. For example 82 gives index 5, while 3 gives a negative insertion point.
        boolean flag = false;
        int types[] = { 0, 1, 2, 17, 18, 82, 254 };
        Arrays.sort(types);
        int searchSt = Arrays.binarySearch(types, type);
        if (searchSt >= 0) {
            flag = true;
        }
        return flag;
    }
	
	// 是否是通知中心消息
	private boolean isNotiCenterMsg(int type) {
		// Same sort-then-search test over the notification-centre types.
		boolean flag = false;
		int types[] = { 7, 8, 9, 19, 28 };
		Arrays.sort(types);
		int searchSt = Arrays.binarySearch(types, type);
		if (searchSt >= 0) {
			flag = true;
		}
		return flag;
	}
	

	/**
	 * Same test for teaching types 11 and 12.
	 */
	private boolean isTeachMsg(int type) {
		boolean flag = false;
		int types[] = { 11, 12 };
		Arrays.sort(types);
		int searchSt = Arrays.binarySearch(types, type);
		if (searchSt >= 0) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns true when the first process matching the app's name prefix is neither foreground nor
	 * visible, or the screen is locked, unless it has importance 400 while its own activity is on
	 * top. It returns false when no process matches or ActivityManager is unavailable.
	 */
	private boolean isBackgroundRunning() {  
		boolean canNotify = false;
		String processName = "net.cylalix.app.eyu";  
		ActivityManager activityManager = (ActivityManager) context  
		.getSystemService(Context.ACTIVITY_SERVICE);  
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);  
		if (null == activityManager) {  
			return canNotify;
		}
		List<ActivityManager.RunningAppProcessInfo> processList = activityManager  
		.getRunningAppProcesses();  
		for (ActivityManager.RunningAppProcessInfo process : processList) {  
			if (process.processName.startsWith(processName)) { 
				boolean isAppRunning = (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)  
				&& (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);  
				
				boolean isOnLockScreen = keyguardManager.inKeyguardRestrictedInputMode();
				if((process.importance == 400 && isRunningForeground()) || !(isAppRunning || isOnLockScreen)){
					canNotify = false;
				}else{
					canNotify = true;
				}
				break;
			}
		}
		return canNotify;
	} 

	/**
	 * True only when the top task's top activity class name starts with the package name.
	 */
	public boolean isRunningForeground() {
		String packageName = getPackageName(context);
		String topActivityClassName = getTopActivityName(context);
		boolean isRunningForeground = true;
		if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
			System.out.println("---> isRunningForeGround");
			isRunningForeground = true;
		} else {
			System.out.println("---> isRunningBackGround");
			isRunningForeground = false;
		}

		return isRunningForeground;
	}

	/**
	 * Reads only the top running task; returns null when the task list is null or empty.
	 */
	public String getTopActivityName(Context context){
	    String topActivityClassName=null;
	    ActivityManager activityManager =(ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE )) ;
	    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
	    if(runningTaskInfos != null && !runningTaskInfos.isEmpty()){
	         ComponentName f=runningTaskInfos.get(0).topActivity;
	         topActivityClassName=f.getClassName();
	    }
	    return topActivityClassName;
	}

	public String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	/**
	 * Keeps only the last path segment of the received name, so "a/b/report.pdf" gives
	 * "report.pdf"; null, empty, "." or ".." fall back to the current time in milliseconds.
	 */
	private String toFileName(String name) {
		String fileName = name == null ? "" : new File(name).getName();
		if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
			fileName = String.valueOf(System.currentTimeMillis());
		}
		return fileName;
	}

	private String getKeyValue(String params, String key) {
        String value = params;

        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null) {
                    String _value = jsonObject.optString(key);
                    if (TextUtils.isEmpty(_value)) {
                        value = "";
                    } else {
                        value = _value;
                    }
                }
            } catch (JSONException e) {
                Log.d("消息json异常");
            }
        }
        return value;
    }
	
}
