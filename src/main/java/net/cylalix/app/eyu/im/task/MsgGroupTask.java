/*
 * Builds MsgGroupAction protobuf requests for a message group and sends them through
 * IMConnectorManager. Callers pick an action through a constructor or setAction and fill, through
 * setters, the fields that action reads. packageMsg then switches on the action, writes only those
 * fields, and throws IllegalArgumentException when a required one is missing. Every request also
 * carries the platform code stored in EyuPreference, and parseMsg ignores replies.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.ByteString;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * 消息组messagegroup的增、改、查、删等操作
 * @see Message
 */
public class MsgGroupTask implements Task {

	/**
	 * Sent only by action 8; it stays "0" unless setState is called.
	 */
	private String state = "0";
	private Context context;
	/**
	 * Stays 0 with the single-argument constructor, so the request falls into the default case.
	 */
	private int action;
	/**
	 * 消息组Id
	 */
	private String groupId;

	/**
	 * Sent as changeuser by actions 2, 3 and 4 when not null.
	 */
	private String changeUser;
	/**
	 * 消息组用户
	 */
	private List<String> userList;
	/**
	 * 需要增加的表
	 */
	private List<Contact> plusList;
	/**
	 * 需要删除的成员列表
	 */
	private List<Contact> removeList;
	/**
	 * 消息组成员
	 */
	private List<Contact> memberList;

	/**
	 * Action 3 sends this as userDel and, when removeList is null or empty, also as the only
	 * userPlus entry.
	 */
	private String delUserName;
	/**
	 * 为true时设置open标志
	 */
	private boolean shouldOpen;
	/**
	 * 消息组图片
	 */
	private String photo;

	private String groupname;

	private String groupTempName;

	private int often;

	public MsgGroupTask(Context context) {
		this.context = context;
	}

	/**
	 * Chains to the one-argument constructor, and the three-argument form chains here, so every
	 * constructor sets context first.
	 */
	public MsgGroupTask(Context context, int action) {
		this(context);
		this.action = action;
	}

	public MsgGroupTask(Context context, int action, String groupId) {
		this(context, action);
		this.groupId = groupId;

	}

	@Override
	public void postMsg() {
		
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		Message.MsgGroupAction.Builder builder = Message.MsgGroupAction.newBuilder();
		builder.setAction(action);
		// The preference key joins the account and "_platformCode", so account abc reads
		// abc_platformCode; a missing value sends an empty string.
		builder.setPlatformcode(EyuPreference.I().getString((EyuPreference.I().getAccount() + "_platformCode"), ""));
		switch (action) {
		case 1:
		// Actions 1 and 9 send the current user's person id, adding the group id only when it is
		// set.
		case 9: {
			builder.setQpersonid(EyuPreference.I().getPersonId());
			if(groupId!=null){
				builder.setGroupID(groupId);
			}
			break;
		}
		case 2:
			// Action 2 needs at least one member; groupId is optional here.
			if (memberList == null || memberList.size() == 0) {
				throw new IllegalArgumentException();
			} else {
				if (!TextUtils.isEmpty(groupId)) {
					builder.setGroupID(groupId);
				}
				if (memberList != null && memberList.size() > 0) {
					for (Contact person : memberList) {
						Message.GroupUser.Builder guBuilder = Message.GroupUser.newBuilder();
						String account = person.getAccount();
						String name = person.getName();
						String personId = person.getPersonId();
						String userType = person.getUserType();
						// Members with an empty person id are skipped entirely: three members with
						// one missing id yield two GroupUser entries and two userAdd ids.
						if (!TextUtils.isEmpty(personId)) {
							guBuilder.setPersonid(personId);
						} else {
							continue;
						}
						if (!TextUtils.isEmpty(account)) {
							guBuilder.setUsername(account);
						}
						if (!TextUtils.isEmpty(name)) {
							guBuilder.setRealname(name);
						}
						if (!TextUtils.isEmpty(userType)) {
							guBuilder.setUsertype(userType);
						}
						builder.addGroupUserList(guBuilder.build());
						builder.addUserAdd(personId);
					}
				}
				// Empty person ids in plusList are dropped, and the remaining ids go to userPlus.
				if (plusList != null && plusList.size() > 0) {
					for (Contact contact : plusList) {
						String personId = contact.getPersonId();
						if(!TextUtils.isEmpty(personId)){
							builder.addUserPlus(personId);
						}
					}
				}
				if (groupname != null) {
					builder.setGroupname(groupname);
				}
				if (groupTempName != null) {
					builder.setGrouptmpname(groupTempName);
				}
				if (changeUser != null) {
					builder.setChangeuser(changeUser);
				}
				// A false value leaves open unset rather than sending false.
				if (isShouldOpen()) {
					Log.e("isShouldOpen", "" + isShouldOpen());
					builder.setOpen(true);
				}

			}
			break;
		case 3:
			// Actions 3 to 8, 10 and 11 all need groupId and throw IllegalArgumentException when
			// it is null.
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			// delUserName must be non-null here, since generated protobuf setters reject null.
			builder.setUserDel(delUserName);
			if (changeUser != null) {
				builder.setChangeuser(changeUser);
			}
			if (removeList != null && removeList.size() > 0) {
				for (Contact contact : removeList) {
					String personId = contact.getPersonId();
					if(!TextUtils.isEmpty(personId)){
						builder.addUserPlus(personId);
					}
				}
			} else {
				builder.addUserPlus(delUserName);
			}
			builder.setGroupID(groupId);
			break;
		case 6:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			break;
		case 4:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			// Actions 4 and 5 set groupname without a null check, so it must be set first; action
			// 4 also needs groupTempName.
			builder.setGroupname(groupname);
			builder.setGrouptmpname(groupTempName);
			if (changeUser != null) {
				builder.setChangeuser(changeUser);
			}
			break;
		case 5:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			builder.setGroupname(groupname);
			break;
		case 7:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			if (!TextUtils.isEmpty(photo)) {
				RandomAccessFile f;
				try {
					// Reads the whole file at the photo path into memory. If the file is missing
					// or unreadable, the error is printed and the group id is still sent without a
					// photo.
					f = new RandomAccessFile(photo, "r");
					int filesize = (int) f.length();
					byte[] content = new byte[filesize];
					f.seek(0);
					f.read(content);
					builder.setPhoto(ByteString.copyFrom(content));
					f.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 8:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			builder.setState(state);
			break;
		case 10://消息提醒
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			// often is 0 when setOften is never called.
			builder.setOften(often);
			break;
		case 11://清空聊天记录
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			break;
		default:
			// Any other action sends just the action and the platform code.
			break;
		}
		byte[] userInfoMsg = builder.build().toByteArray();
		return new NetMessageData(userInfoMsg.length, Constant.PackageType.MSGGROUP, userInfoMsg);
	}

	@Override
	public synchronized void parseMsg(byte[] data) {
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<String> getUserList() {
		return userList;
	}

	public void setUserList(List<String> userList) {
		this.userList = userList;
	}

	public void setPlusList(List<Contact> plusList) {
		this.plusList = plusList;
	}

	public List<Contact> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<Contact> memberList) {
		this.memberList = memberList;
	}

	public String getDelUserName() {
		return delUserName;
	}

	public void setDelUserName(String delUserName) {
		this.delUserName = delUserName;
	}

	public boolean isShouldOpen() {
		return shouldOpen;
	}

	public void setShouldOpen(boolean shouldOpen) {
		this.shouldOpen = shouldOpen;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getChangeUser() {
		return changeUser;
	}

	public void setChangeUser(String changeUser) {
		this.changeUser = changeUser;
	}

	public String getGroupTempName() {
		return groupTempName;
	}

	public void setGroupTempName(String groupTempName) {
		this.groupTempName = groupTempName;
	}

	public int getOften() {
		return often;
	}

	public void setOften(int often) {
		this.often = often;
	}

	public List<Contact> getRemoveList() {
		return removeList;
	}

	public void setRemoveList(List<Contact> removeList) {
		this.removeList = removeList;
	}
	
	
}
