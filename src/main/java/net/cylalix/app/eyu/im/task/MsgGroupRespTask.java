/*
 * Turns a group response from the IM server into local database changes and app events. parseMsg
 * decodes the protobuf payload, builds Group rows and member User rows, writes each group's photo
 * to a file, stores the results in fields, and then starts a ProcessTask. ProcessTask copies those
 * fields when it is created and, on a background thread, branches on the response action. The
 * branches cover full sync, member additions and removals, name, photo, state and often updates,
 * and group deletion. Each updates greenDAO tables and posts Bundle events through EventBus, and
 * several also write a local notice Message with a matching history row.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.GroupUser;
import net.cylalix.app.eyu.im.protobuf.Message.MsgGroup;
import net.cylalix.app.eyu.im.protobuf.Message.MsgGroupResponse;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.StringFunction;

/**
 * Applies one group response from the server. parseMsg copies the payload into these fields, and
 * ProcessTask then acts on them by action. Each parse fills new lists, and each ProcessTask keeps
 * the values that were current when it was created.
 */
public class MsgGroupRespTask implements Task {
    /**
     * Parsed Group rows in response order. The branches for single-group actions read only the
     * first entry. Each parse assigns a fresh list rather than clearing this one.
     */
    private List<Group> groups = new ArrayList<Group>();
    /**
     * Member rows from every group in the response, each tagged with its own group's ID. A single
     * insertOrReplaceInTx therefore stores the members of all groups together.
     */
    private List<User> userList = new ArrayList<User>();
    /**
     * Group IDs in the same order as groups, so groupIds.get(i) equals groups.get(i).getGroupId().
     * The full-sync branch uses the whole list as the set of groups to keep.
     */
    private List<String> groupIds = new ArrayList<String>();
    /**
     * Person IDs from the response's user-plus list. The add branch joins them into its notice and
     * event, and the removal branch names them in its notice.
     */
    private List<String> plusIds = new ArrayList<String>();
    private Context context;
    /**
     * Selects the ProcessTask branch. Values with no case there, such as 5 or 9, lead to no
     * database work and no events.
     */
    private int action;
    /**
     * Read only by the removal branch. A value of 0 gives a notice naming the first plus ID, and
     * any other value gives a notice listing every plus ID.
     */
    private int forcedel;
    /**
     * Stays empty when the response carries no groups. Branches compare it with the local person
     * ID to choose the notice wording.
     */
    private String changeUserId;

    public MsgGroupRespTask(Context context) {
        this.context = context;
    }

    @Override
    public NetMessageData packageMsg() {
        return null;
    }

    @Override
    public void postMsg() {
    }

    /**
     * Synchronized so two responses cannot interleave their writes to the shared fields. Each call
     * hands its own values to a new ProcessTask before it returns.
     */
    @Override
    public synchronized void parseMsg(byte[] data) {
        try {
            // parseFrom runs first and is the only call here that throws the caught exception. A
            // malformed payload therefore changes no field and starts no ProcessTask. The builder
            // wrapping the parsed message is only read from.
            MsgGroupResponse.Builder messageResp = MsgGroupResponse.newBuilder(MsgGroupResponse.parseFrom(data));
            action = messageResp.getAction();
            int count = messageResp.getMsgGroupCount();
            forcedel = messageResp.getForcedel();
            // The change user is read from the first group when the response has one.
            changeUserId = count > 0 ? messageResp.getMsgGroup(0).getChangeuser() : "";

            List<Group> groupList = new ArrayList<Group>();
            // userList, plusIds and groupIds are given new lists instead of being cleared. The
            // ProcessTask started by an earlier parse still holds the old lists, and clearing them
            // would empty its data while it runs.
            userList = new ArrayList<User>();

            int plusCount = messageResp.getUserPlusCount();
            plusIds = new ArrayList<String>();
            if(plusCount > 0){
                plusIds.addAll(messageResp.getUserPlusList());
            }

            groupIds = new ArrayList<String>();

            // Builds one Group per MsgGroup and appends that group's members to userList. groupIds
            // is filled in the same pass, so its order always matches groupList.
            for (int i = 0; i < count; i++) {
                MsgGroup mg = messageResp.getMsgGroup(i);
                Group mge = new Group();
                String groupId = mg.getGroupID();
                groupIds.add(groupId);
                mge.setGroupId(groupId);
                mge.setCreateTime(mg.getCreatetime());
                mge.setCreaterId(mg.getUsername());
                mge.setCreaterName(mg.getRealname());

                List<GroupUser> list = mg.getGroupUserListList();
                // groupName starts as the server's temporary name. The loop below may replace it
                // with member names, and that replacement only matters for groups that are not
                // open.
                String groupName= mg.getGrouptmpname();
                if (list != null && list.size() > 0) {
                    String tempGroupName = "";
                    for (GroupUser guser : list) {
                        User user = new User();
                        user.setAccount(guser.getUsername());
                        user.setPersonId(guser.getPersonid());
                        user.setName(guser.getRealname());
                        user.setUserType(guser.getUsertype());
                        user.setState(guser.getState());
                        user.setGroupId(groupId);
                        // Every member of every group goes into the one shared userList, tagged
                        // with its group ID.
                        userList.add(user);
                        //群名称为空时用参与人名字填充
                        if (action != 4&&TextUtils.isEmpty(groupName)){
                            tempGroupName += guser.getRealname();
                            tempGroupName += ",";
                        }
                    }
                    // The trailing comma is cut at its last index. For members Li and Wang the
                    // text is "Li,Wang," and the last comma is at index 7, so the name becomes
                    // "Li,Wang". If the text is just ",", from one member with an empty name, the
                    // index is 0 and the server's temporary name is kept.
                    if (!TextUtils.isEmpty(tempGroupName)){
                        int index = tempGroupName.lastIndexOf(",");
                        if (index>0)
                            groupName = tempGroupName.substring(0,index);
                    }
                }

                // Open groups take the server's groupname field. All others take the temporary
                // name, or the name built from members.
                if (mg.getOpen()) {
                    mge.setGroupName(mg.getGroupname());
                }else {
                    mge.setGroupName(groupName);
                }
                // A photo is written only when the payload carries bytes. Otherwise the Group's
                // photo stays unset, and the photo branch then has nothing to apply.
                if (!mg.getPhoto().isEmpty()) {
                    byte[] photo = mg.getPhoto().toByteArray();

                    LocalFileControl localFile = LocalFileControl.getInstance(EyuApplication.I);
                    // The file name is the group ID plus ".jpg" inside the group photo folder, so
                    // each group has one photo file that later responses overwrite.
                    String fileName = localFile.getGroupPhotoPath() + mg.getGroupID() + ".jpg";
                    File fphotoUrl = new File(fileName);

                    // The photo is written, and the path recorded on the Group, only when the
                    // resolved file lies inside the photo folder. A group ID whose path segments
                    // resolve elsewhere skips the photo for that group.
                    if (isInsideFolder(localFile.getGroupPhotoPath(), fphotoUrl)) {
                        if (fphotoUrl.exists()){
                            // Any earlier photo for this group is removed before the new bytes are
                            // written to the same path.
                            fphotoUrl.delete();
                        }
                        // startControl, append and closeControl run in this order on the shared
                        // LocalFileControl instance. The path is stored on the Group only after
                        // the file has been closed.
                        localFile.startControl(fileName);
                        localFile.append(photo, 0, photo.length);
                        localFile.closeControl();
                        mge.setPhoto(fileName);
                    }
                }
                List<String> mList = mg.getUserListList();
                // The members string is built from the ID list by StringFunction. The removal
                // branch later searches it for the local person ID with contains.
                mge.setMembers(StringFunction.arrayToString(mList));
                mge.setIsOpen(mg.getOpen());
                mge.setState(mg.getState());
                mge.setOften(mg.getOften());
                groupList.add(mge);
            }

            // groups is assigned only after every group has been built, so the ProcessTask created
            // next sees the complete list.
            groups = groupList;
            // Database work runs on the background task. That task keeps the values parsed here
            // when it is created, so a later parse does not change what it reads.
            new ProcessTask().execute();
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. For
     * the folder "/data/photos", the prefix is "/data/photos/". A file resolving to
     * "/data/photos/g1.jpg" passes, and one resolving to "/data/g1.jpg" fails. A null folder
     * becomes "", which resolves to the process's working directory.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder == null ? "" : folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Adding the separator stops a sibling folder from matching. For example,
            // "/data/photos2/g1.jpg" does not start with "/data/photos/".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Each field below copies the outer field's current value or list reference at construction. A
     * later parse assigns new lists and values to the outer fields and leaves this task's copies
     * unchanged.
     */
    private class ProcessTask extends AsyncTask<Void,Integer, Boolean> {
        private final List<Group> groups = MsgGroupRespTask.this.groups;
        private final List<User> userList = MsgGroupRespTask.this.userList;
        private final List<String> groupIds = MsgGroupRespTask.this.groupIds;
        private final List<String> plusIds = MsgGroupRespTask.this.plusIds;
        private final int action = MsgGroupRespTask.this.action;
        private final int forcedel = MsgGroupRespTask.this.forcedel;
        private final String changeUserId = MsgGroupRespTask.this.changeUserId;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Unmatched actions fall through the switch with no work. Every path that completes
            // returns true.
            switch (action){
                // Full sync. Stores every received group and member, then removes local groups the
                // response does not list, together with their history rows.
                case 1:
                    if (groups != null){
                        DaoSession daoSession = EyuApplication.I.getDaoSession();
                        GroupDao groupDao = daoSession.getGroupDao();
                        groupDao.insertOrReplaceInTx(groups);

                        UserDao userDao = daoSession.getUserDao();
                        userDao.insertOrReplaceInTx(userList);
                        if (action == 1) {
                            QueryBuilder<Group> qb = groupDao.queryBuilder();
                            // Finds local groups whose IDs are not in this response. Their history
                            // rows are deleted by ToId, and a history update event is posted only
                            // when at least one such group exists.
                            qb.where(GroupDao.Properties.GroupId.notIn(groupIds));
                            List<Group> gList = qb.list(); //需要被删除的聊天组
                            if (gList != null && gList.size()>0) {
                                List<String> gIds = new ArrayList<String>();
                                for (Group g : gList) {
                                    gIds.add(g.getGroupId());
                                }
                                HistoryDao historyDao = daoSession.getHistoryDao();
                                QueryBuilder<Message> historyQb = historyDao.queryBuilder();
                                DeleteQuery<Message> historyDQ = historyQb.where(HistoryDao.Properties.ToId.in(gIds)).buildDelete();
                                historyDQ.executeDeleteWithoutDetachingEntities();

                                Bundle hisbundle = new Bundle();
                                hisbundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                                hisbundle.putString("operate", "update");
                                hisbundle.putString("table", "history");
                                EventBus.getDefault().post(hisbundle);
                            }

                            // The group rows are deleted after their IDs have been collected for
                            // the history cleanup. Deleting them first would leave the history
                            // query with nothing to match.
                            DeleteQuery<Group> bd = qb.where(GroupDao.Properties.GroupId.notIn(groupIds)).buildDelete();
                            bd.executeDeleteWithoutDetachingEntities();
                        }

                        // The Group event with action 1 is posted whenever groups is non-null,
                        // even when nothing was deleted.
                        Bundle bundle = new Bundle();
                        bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                        bundle.putInt("action", 1);
                        EventBus.getDefault().post(bundle);
                    }
                    break;
                // Member addition. The group and member rows are stored first. A notice is built
                // only when the first group has an ID and the plus list joins to a non-empty
                // string.
                case 2:
                    if (groups != null && groups.size()>0){
                        DaoSession daoSession = EyuApplication.I.getDaoSession();
                        GroupDao groupDao = daoSession.getGroupDao();
                        groupDao.insertOrReplaceInTx(groups);

                        UserDao userDao = daoSession.getUserDao();
                        userDao.insertOrReplaceInTx(userList);


                        String groupId = groups.get(0).getGroupId();
                        String members = groups.get(0).getMembers();
                        String plus = StringFunction.arrayToString(plusIds);
                        String tmpGroupName = groups.get(0).getGroupName();
                        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(plus)) {
                            // The notice gets a fresh message ID from MessageIdHelper and is sent
                            // from the local user's own ID and name.
                            long cmsgId = MessageIdHelper.getMe().getLongId();
                            Message message = new Message();
                            message.setMsgId(String.valueOf(cmsgId));
                            message.setType(254);
                            message.setToId(groupId);
                            message.setToName(tmpGroupName);

                            message.setFromId(EyuPreference.I().getPersonId());
                            message.setFromName(EyuPreference.I().getRealName());
                            message.setUserType(EyuPreference.I().getUserType());

                            message.setIsGroup(1);
                            message.setIsOpen(false);
                            String content = plus;
                            // A joined plus string containing commas is split, and each ID is
                            // mapped to a real name. The names are joined with "、". For example,
                            // "a,b" becomes "NameA、NameB". A single ID is mapped directly to its
                            // name.
                            if (plus.contains(",")) {
                                StringBuffer stringBuffer = new StringBuffer();
                                String[] names = plus.split(",");
                                int size = names.length;
                                if (size > 0) {
                                    for (int i = 0; i < size; i++) {
                                        stringBuffer.append(EyuApplication.I.getRealName(names[i]));
                                        if (i != names.length - 1) {
                                            stringBuffer.append("、");
                                        }
                                    }
                                    content = stringBuffer.toString();
                                }
                            } else {
                                content = EyuApplication.I.getRealName(content);
                            }
                            // Picks the notice wording. If the local user made the change, the
                            // first form is used. Otherwise the join-entrance preference is reset
                            // to 0, and the wording checks whether the local user's real name
                            // appears among the added names. That check is a substring match on
                            // names, not on IDs.
                            if (changeUserId.equals(EyuPreference.I().getPersonId())) {
                                message.setContent("你邀请" + content + "加入了讨论组");
                            } else {
                                EyuPreference.I().setJoinGroupEntrance(0);
                                if (!TextUtils.isEmpty(content) && content.contains(EyuApplication.I.getRealName(EyuPreference.I().getPersonId()))) {
                                    message.setContent(EyuApplication.I.getRealName(changeUserId) + "邀请你加入了讨论组");
                                } else {
                                    message.setContent(EyuApplication.I.getRealName(changeUserId) + "邀请" + content + "加入了讨论组");
                                }
                            }
                            message.setFromOrTo(Constant.MsgWay.SEND);
                            // Stored times are the wall clock minus the Relative_time preference.
                            // With now at 1000000 and an offset of 2000, both times become 998000.
                            // With the default of 0 they equal currentTimeMillis.
                            long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
                            message.setCreateTime(System.currentTimeMillis() - relative_time);
                            // This notice is saved with state 1, while the removal and name
                            // notices are saved with state 0.
                            message.setState(1);
                            message.setReadTime(System.currentTimeMillis() - relative_time);
                            message.setLatitude(0.0);
                            message.setLongitude(0.0);

                            message.setMetaData(0L);

                            daoSession = EyuApplication.I.getDaoSession();
                            MessageDao messageDao = daoSession.getMessageDao();

                            //事务插入
                            messageDao.insertInTx(message);

                            HistoryDao historyDao = daoSession.getHistoryDao();
                            QueryBuilder<Message> qb = historyDao.queryBuilder();
                            // The history entry is a clone, so giving it an existing history ID
                            // does not alter the Message object already inserted.
                            Message history = message.clone();

                            qb.where(HistoryDao.Properties.ToId.eq(groupId));
                            List<Message> hList = qb.list();
                            // If the group has no history row, a new one is inserted. Otherwise
                            // the clone takes the first existing row's ID, so insertOrReplace
                            // overwrites that row instead of adding another.
                            if (hList == null || hList.size() == 0) {
                                historyDao.insertOrReplaceInTx(history);
                            } else if (hList != null && hList.size() > 0) {
                                Message m = hList.get(0);
                                history.setId(m.getId());
                                historyDao.insertOrReplaceInTx(history);
                            }

                            // The event carries the group ID, the joined members and plus strings,
                            // the changer's ID and the group name.
                            Bundle bundle = new Bundle();
                            bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                            bundle.putInt("action", 2);
                            bundle.putString("groupId", groupId);
                            bundle.putString("members", members);
                            bundle.putString("plus", plus);
                            bundle.putString("changeUserId", changeUserId);
                            bundle.putString("groupName",tmpGroupName);
                            EventBus.getDefault().post(bundle);
                        }
                    }
                    break;
                // Member removal or exit. It uses only the first group. The members string decides
                // whether the local user is still in the group.
                case 3:
                    if (groups != null && groups.size()>0){
                        String groupId = groups.get(0).getGroupId();
                        String groupName = groups.get(0).getGroupName();
                        String members = groups.get(0).getMembers();
                        String groupCreaterId = groups.get(0).getCreaterId();
                        // A null or empty members string becomes "", so the contains test below
                        // has a string to search.
                        if (TextUtils.isEmpty(members))
                            members ="";
                        if (!TextUtils.isEmpty(groupId)){
                            DaoSession daoSession = EyuApplication.I.getDaoSession();
                            GroupDao groupDao = daoSession.getGroupDao();
                            // The test is a substring search for the local person ID in the
                            // members string. For members "p1,p2" and a local ID "p3", it fails.
                            // The group, its messages and its history are then deleted, both
                            // events are posted, and the break leaves the switch.
                            if (!members.contains(EyuPreference.I().getPersonId())){
                                QueryBuilder<Group> groupQb = groupDao.queryBuilder();
                                DeleteQuery<Group> groupDQ = groupQb.where(GroupDao.Properties.GroupId.eq(groupId)).buildDelete();
                                groupDQ.executeDeleteWithoutDetachingEntities();

                                MessageDao messageDao = daoSession.getMessageDao();
                                QueryBuilder<Message> mQb = messageDao.queryBuilder();
                                DeleteQuery<Message> mDq = mQb.where(MessageDao.Properties.ToId.eq(groupId)).buildDelete();
                                mDq.executeDeleteWithoutDetachingEntities();

                                HistoryDao historyDao = daoSession.getHistoryDao();
                                QueryBuilder<Message> historyQb = historyDao.queryBuilder();
                                DeleteQuery<Message> historyDQ = historyQb.where(HistoryDao.Properties.ToId.eq(groupId)).buildDelete();
                                historyDQ.executeDeleteWithoutDetachingEntities();

                                Bundle hisbundle = new Bundle();
                                hisbundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                                hisbundle.putString("operate", "update");
                                hisbundle.putString("table", "history");
                                EventBus.getDefault().post(hisbundle);

                                Bundle bundle = new Bundle();
                                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                                bundle.putInt("action", 3);
                                bundle.putString("groupId", groupId);
                                bundle.putInt("code", 1);
                                bundle.putString("members", members);
                                bundle.putString("groupname", groupName);
                                EventBus.getDefault().post(bundle);
                                // This break exits the whole switch, skipping the member update
                                // below.
                                break;
                            }

                            // The local user is still a member. The stored row gets the new
                            // members string. When no stored row exists, nothing further happens
                            // and no notice is written.
                            QueryBuilder<Group> qb = groupDao.queryBuilder();
                            Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
                            if (g != null){
                                g.setMembers(members);
                                groupDao.insertOrReplaceInTx(g);

                                // A notice is written only when the response named at least one
                                // affected person.
                                if (plusIds.size() > 0){
                                    MessageDao messageDao = daoSession.getMessageDao();
                                    Message message = new Message();
                                    long cmsgId = MessageIdHelper.getMe().getLongId();
                                    message.setMsgId(String.valueOf(cmsgId));
                                    message.setType(254);
                                    message.setToId(groupId);
                                    message.setToName(groupName);

                                    message.setFromId(EyuPreference.I().getPersonId());
                                    message.setFromName(EyuPreference.I().getRealName());
                                    message.setUserType(EyuPreference.I().getUserType());

                                    message.setIsGroup(1);
                                    message.setIsOpen(false);
                                    // When forcedel is 0, only the first plus ID is named, even if
                                    // the list holds more.
                                    String delId = plusIds.get(0);
                                    if(forcedel == 0){
                                        message.setContent(EyuApplication.I.getRealName(delId)+"退出讨论组");
                                    }else{
                                        // Names are joined with ",". For plus IDs a and b this
                                        // gives "NameA,NameB".
                                        StringBuffer stringBuffer = new StringBuffer();
                                        for(int i=0; i < plusIds.size(); i ++){
                                            String realName = EyuApplication.I.getRealName(plusIds.get(i));
                                            stringBuffer.append(realName);
                                            if(i != plusIds.size() -1){
                                                stringBuffer.append(",");
                                            }
                                        }
                                        // The wording depends on whether the group's creator is
                                        // the local user. The creator ID comes from the parsed
                                        // group's username field.
                                        if(groupCreaterId.equals(EyuPreference.I().getPersonId())){
                                            message.setContent("你将" + stringBuffer.toString() + "移除讨论组");
                                        }else{
                                            message.setContent(EyuApplication.I.getRealName(groupCreaterId) + "将" + stringBuffer.toString() + "移除讨论组");
                                        }
                                    }
                                    message.setFromOrTo(Constant.MsgWay.SEND);
                                    long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
                                    message.setCreateTime(System.currentTimeMillis() - relative_time);
                                    message.setState(0);
                                    message.setReadTime(System.currentTimeMillis() - relative_time);
                                    message.setLatitude(0.0);
                                    message.setLongitude(0.0);
                                    message.setMetaData(0L);
                                    // The notice is stored with insertOrReplace, and its history
                                    // row follows the same reuse-or-insert rule as the add branch.
                                    messageDao.insertOrReplace(message);

                                    HistoryDao historyDao = daoSession.getHistoryDao();
                                    QueryBuilder<Message> history_qb = historyDao.queryBuilder();
                                    Message history = message.clone();

                                    history_qb.where(HistoryDao.Properties.ToId.eq(groupId));
                                    List<Message> hList = history_qb.list();
                                    if (hList==null||hList.size()==0) {
                                        historyDao.insertInTx(history);
                                    }else if (hList!=null&&hList.size()>0){
                                        Message m = hList.get(0);
                                        history.setId(m.getId());
                                        historyDao.insertOrReplaceInTx(history);
                                    }
                                    // Unlike the other events here, this bundle carries no
                                    // broadcast key. It carries the table "message" with an
                                    // insertOrReplace operation and the group name.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("operate", "insertOrReplace");
                                    bundle.putString("table", "message");
                                    bundle.putString("groupname",groupName);
                                    EventBus.getDefault().post(bundle);

                                }
                            }
                        }
                    }
                    break;
                // Name update. The branch needs a non-empty name and group ID in the first group.
                // The stored row is renamed if it exists, but the event is posted even when no
                // stored row was found.
                case 4:
                    if (groups != null && groups.size()>0){
                        DaoSession daoSession = EyuApplication.I.getDaoSession();
                        GroupDao groupDao = daoSession.getGroupDao();
                        String groupId = groups.get(0).getGroupId();
                        String groupName = groups.get(0).getGroupName();
                        if (!TextUtils.isEmpty(groupName)&&!TextUtils.isEmpty(groupId)){
                            QueryBuilder<Group> qb = groupDao.queryBuilder();
                            Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
                            if (g != null){
                                g.setGroupName(groupName);
                                groupDao.insertOrReplaceInTx(g);
                            }
                            Log.d("T11"," get changeUserId = " + changeUserId + " groupName = "+ groupName);
                            //changeUserId为空时只更新历史记录中的组名，不生成提示消息
                            if (TextUtils.isEmpty(changeUserId)){
                                HistoryDao historyDao = daoSession.getHistoryDao();
                                QueryBuilder<Message> hQb = historyDao.queryBuilder();
                                // The history row for this group is looked up by the IsGroup flag
                                // and the group ID. unique() returns at most one row, and
                                // updateInTx writes the new name into it.
                                hQb.where(HistoryDao.Properties.IsGroup.eq(1));
                                hQb.where(HistoryDao.Properties.ToId.eq(groupId));
                                Message message = hQb.unique();
                                if(message!=null){
                                    message.setToName(groupName);
                                    historyDao.updateInTx(message);
                                }
                            }else{
                                // A non-empty changer builds a notice naming either the local user
                                // or the changer's real name. The new group name is quoted inside
                                // the text.
                                String content;
                                MessageDao messageDao = daoSession.getMessageDao();
                                Message message_tips = new Message();
                                long cmsgId = MessageIdHelper.getMe().getLongId();
                                message_tips.setMsgId(String.valueOf(cmsgId));
                                message_tips.setType(254);
                                message_tips.setToId(groupId);
                                message_tips.setToName(groupName);
                                message_tips.setFromId(EyuPreference.I().getPersonId());
                                message_tips.setFromName(EyuPreference.I().getRealName());
                                message_tips.setUserType(EyuPreference.I().getUserType());
                                message_tips.setIsGroup(1);
                                message_tips.setIsOpen(false);
                                if (changeUserId.equals(EyuPreference.I().getPersonId())){
                                    content = "你修改讨论组名称为"+"\""+groupName+"\"";
                                    message_tips.setContent(content);
                                }else {
                                    content = EyuApplication.I.getRealName(changeUserId)+"修改讨论组名称为"+"\""+groupName+"\"";
                                    message_tips.setContent(content);
                                }

                                // The same clock offset used by the other notices is applied here.
                                long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
                                message_tips.setCreateTime(System.currentTimeMillis() - relative_time);
                                message_tips.setState(0);
                                message_tips.setReadTime(System.currentTimeMillis() - relative_time);
                                message_tips.setLatitude(0.0);
                                message_tips.setLongitude(0.0);
                                message_tips.setMetaData(0L);
                                messageDao.insertOrReplace(message_tips);

                                HistoryDao historyDao = daoSession.getHistoryDao();

                                QueryBuilder<Message> history_qb = historyDao.queryBuilder();
                                Message history = message_tips.clone();

                                history_qb.where(HistoryDao.Properties.ToId.eq(groupId));
                                List<Message> hList = history_qb.list();
                                // This uses the same history rule as the other branches: reuse the
                                // first row's ID when a row exists, otherwise insert.
                                if (hList==null||hList.size()==0) {
                                    historyDao.insertInTx(history);
                                }else if (hList!=null&&hList.size()>0){
                                    Message m = hList.get(0);
                                    history.setId(m.getId());
                                    historyDao.insertOrReplaceInTx(history);
                                }
                            }

                            // The event is posted after either path. It holds both Group keys and
                            // history update keys, so one bundle covers both.
                            Bundle bundle = new Bundle();
                            bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                            bundle.putInt("action", 4);
                            bundle.putString("groupId", groupId);
                            bundle.putString("groupName", groupName);
                            bundle.putString("operate", "update");
                            bundle.putString("table", "history");
                            EventBus.getDefault().post(bundle);
                        }
                    }
                    break;
                // Group deletion. It removes the group row, then the group's messages and history.
                // It posts a history update, plus a Group event when the creator ID is known.
                case 6:

                    if (groups != null && groups.size()>0){
                        DaoSession daoSession = EyuApplication.I.getDaoSession();
                        GroupDao groupDao = daoSession.getGroupDao();
                        QueryBuilder<Group> groupQb = groupDao.queryBuilder();
                        // groupIds.get(0) is the same ID as groups.get(0).getGroupId(). The group
                        // row is deleted before the empty-ID check that guards the message and
                        // history deletes.
                        DeleteQuery<Group> groupDQ = groupQb.where(GroupDao.Properties.GroupId.eq(groupIds.get(0))).buildDelete();
                        groupDQ.executeDeleteWithoutDetachingEntities(); //删除已解散的讨论组

                        String groupId = groups.get(0).getGroupId();
                        String createrId = groups.get(0).getCreaterId();

                        if (!TextUtils.isEmpty(groupId)){
                            MessageDao messageDao = daoSession.getMessageDao();
                            QueryBuilder<Message> mQb = messageDao.queryBuilder();
                            DeleteQuery<Message> mDq = mQb.where(MessageDao.Properties.ToId.eq(groupId)).buildDelete();
                            mDq.executeDeleteWithoutDetachingEntities();

                            HistoryDao historyDao = daoSession.getHistoryDao();
                            QueryBuilder<Message> historyQb = historyDao.queryBuilder();
                            DeleteQuery<Message> historyDq = historyQb.where(HistoryDao.Properties.ToId.eq(groupId)).buildDelete();
                            historyDq.executeDeleteWithoutDetachingEntities();

                            Bundle hisbundle = new Bundle();
                            hisbundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                            hisbundle.putString("operate", "update");
                            hisbundle.putString("table", "history");
                            EventBus.getDefault().post(hisbundle);

                            // The Group event with action 6 is posted only when the creator ID is
                            // non-empty. The history event above is posted regardless.
                            if (!TextUtils.isEmpty(createrId)){
                                Bundle bundle = new Bundle();
                                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                                bundle.putInt("action", 6);
                                bundle.putInt("code", 1);
                                bundle.putString("groupId", groupId);
                                bundle.putString("createrId", createrId);
                                EventBus.getDefault().post(bundle);
                            }
                        }
                    }
                    break;
                // Photo update. The photo path is set during parse only when the file was written.
                // With no photo bytes, or a failed path check, this branch does nothing.
                case 7:
                    if (groups != null && groups.size()>0){
                        DaoSession daoSession = EyuApplication.I.getDaoSession();
                        GroupDao groupDao = daoSession.getGroupDao();
                        String groupId = groups.get(0).getGroupId();
                        String groupPhoto = groups.get(0).getPhoto();

                        if (!TextUtils.isEmpty(groupPhoto)&&!TextUtils.isEmpty(groupId)){
                            QueryBuilder<Group> qb = groupDao.queryBuilder();
                            Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
                            // Both the update and the event need an existing stored row for the
                            // group.
                            if (g != null){
                                g.setPhoto(groupPhoto);
                                groupDao.insertOrReplaceInTx(g);
                                Bundle bundle = new Bundle();
                                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                                bundle.putInt("action", 7);
                                bundle.putString("groupId", groupId);
                                bundle.putString("groupPhoto", groupPhoto);
                                EventBus.getDefault().post(bundle);
                            }
                        }
                    }
                    break;
                // State update. It copies the parsed state string onto the stored row and posts an
                // event, but only when the state and group ID are non-empty and the row exists.
                case 8:
                    if (groups != null && groups.size()>0){
                        DaoSession daoSession = EyuApplication.I.getDaoSession();
                        GroupDao groupDao = daoSession.getGroupDao();
                        String groupId = groups.get(0).getGroupId();
                        String state = groups.get(0).getState();

                        if (!TextUtils.isEmpty(state)&&!TextUtils.isEmpty(groupId)){
                            QueryBuilder<Group> qb = groupDao.queryBuilder();
                            Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
                            if (g != null){
                                g.setState(state);
                                groupDao.insertOrReplaceInTx(g);
                                Bundle bundle = new Bundle();
                                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                                bundle.putInt("action", 8);
                                bundle.putString("groupId", groupId);
                                bundle.putString("state", state);
                                EventBus.getDefault().post(bundle);
                            }
                        }
                    }
                    break;
                case 10://讨论组设为常用/取消常用
                    if (groups != null && groups.size()>0){
                        DaoSession daoSession = EyuApplication.I.getDaoSession();
                        GroupDao groupDao = daoSession.getGroupDao();
                        String groupId = groups.get(0).getGroupId();
                        int often = groups.get(0).getOften();
                        if (!TextUtils.isEmpty(groupId)){
                            QueryBuilder<Group> qb = groupDao.queryBuilder();
                            Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
                            // The row is written and the event posted only when the stored often
                            // value differs. A repeated response with the same value changes
                            // nothing and posts nothing.
                            if (g != null && g.getOften().intValue() != often){
                                g.setOften(often);
                                groupDao.insertOrReplaceInTx(g);
                                Bundle bundle = new Bundle();
                                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                                bundle.putInt("action", 10);
                                bundle.putString("groupId", groupId);
                                bundle.putInt("often", often);
                                EventBus.getDefault().post(bundle);
                            }
                        }
                    }
                    break;
                // Stores every received group and member like the full-sync branch, but deletes no
                // local groups that are missing from the response.
                case 11:
                    if (groups != null && groups.size()>0){
                        DaoSession daoSession = EyuApplication.I.getDaoSession();
                        GroupDao groupDao = daoSession.getGroupDao();
                        groupDao.insertOrReplaceInTx(groups);

                        UserDao userDao = daoSession.getUserDao();
                        userDao.insertOrReplaceInTx(userList);

                        Bundle bundle = new Bundle();
                        bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                        bundle.putInt("action", 11);
                        EventBus.getDefault().post(bundle);
                    }
                    break;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }
}
