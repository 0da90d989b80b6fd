/*
 * Builds and reads UserInfo packets: a user lookup or friend-list change identified by a numeric
 * action. A task is set up through its constructors or setters with an action plus either a User
 * or a list of ids. packageMsg then encodes only the fields that action needs, and postMsg sends
 * the result through IMConnectorManager. parseMsg works the other way, filling action, and for
 * actions 3 and 4 the id list, from received bytes.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.UserInfo;

public class UserInfoTask implements Task {

    private Context context;
    private int action;
    private User user;
    private List<User> friendsList;
    private List<String> friendsAddorDel;

    public UserInfoTask(Context context) {
        super();
        this.context = context;
    }

    /**
     * Constructors chain, so each one keeps the context and sets only the extra fields it is
     * given.
     */
    public UserInfoTask(Context context, int action) {
        this(context);
        this.action = action;
    }

    public UserInfoTask(Context context, int action, User user) {
        this(context, action);
        this.user = user;
    }

    public UserInfoTask(Context context, int action, List<String> friendsAddorDel) {
        this(context, action);
        this.friendsAddorDel = friendsAddorDel;
    }

    @Override
    public void postMsg() {
        // Builds the packet at send time, so any IllegalArgumentException from packageMsg
        // propagates out of postMsg and nothing is sent.
        IMConnectorManager.getInstance().send(packageMsg());
    }

    @Override
    public NetMessageData packageMsg() {
        UserInfo.Builder builder = UserInfo.newBuilder();
        builder.setAction(action);
        switch (action) {
        case 3:
            if (friendsAddorDel == null) {
                throw new IllegalArgumentException();
            }
            builder.addAllFriendAdd(friendsAddorDel);
            break;
        case 4:
            if (friendsAddorDel == null) {
                throw new IllegalArgumentException();
            }
            builder.addAllFriendDel(friendsAddorDel);
            break;
        case 1:
        case 6:
        case 7:
            if (user.getPersonId() == null) {
                throw new IllegalArgumentException();
            }
            builder.setUserID(user.getPersonId());
            break;
        case 5:
            if (user.getPersonId() == null) {
                throw new IllegalArgumentException();
            }
            builder.setUserID(user.getPersonId());
            break;
        }
        byte[] UserInfoMsg = builder.build().toByteArray();
        return new NetMessageData(UserInfoMsg.length,
                Constant.PackageType.USERINFO, UserInfoMsg);
    }

    @Override
    public synchronized void parseMsg(byte[] data) {
        UserInfo.Builder builder;
        try {
            builder = UserInfo.newBuilder(UserInfo.parseFrom(data));
            action = builder.getAction();
            switch (action) {
            case 3:
                friendsAddorDel = builder.getFriendAddList();
                break;
            case 4:
                friendsAddorDel = builder.getFriendDelList();
                break;
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Creates the list on first use, so ids can be added one by one before packageMsg. Duplicate
     * ids are kept as given.
     */
    public void addFriendsAddorDelList(String userid) {
        if (friendsAddorDel == null) {
            friendsAddorDel = new ArrayList<String>();
        }
        friendsAddorDel.add(userid);
    }

    public List<String> getFriendsAddorDelList() {
        return friendsAddorDel;
    }

    public List<User> getFriendsList() {
        return friendsList;
    }
}
