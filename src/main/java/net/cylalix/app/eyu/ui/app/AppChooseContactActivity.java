/*
 * Shows a picker of open groups and local contacts for sending one resource file, described by a
 * GuidanceExtraBean from the launching intent. onCreate builds the layout and floats a letter
 * overlay on the window. It then starts a worker thread that reads groups and users from the
 * greenDAO session into a flat list of ContactItem rows, and mHandler binds that list on the main
 * thread. Tapping a row opens a confirm dialog, and confirming stores and posts a type-82 message,
 * opens ChatActivity and, for groups, posts a file record to the server. A side letter strip maps
 * touches to section rows and shows the touched letter in the overlay for one second.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.AppChooseContactAdapter;
import net.cylalix.app.eyu.adapter.ContactItem;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.ZhxyMsgTask;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HanziConver;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:联系人选择界面
 */
public class AppChooseContactActivity extends BaseActivity{

    /**
     * Intent extra key for the GuidanceExtraBean. onCreate reads it with getSerializableExtra, and
     * the dialog and the payload both take their file fields from it.
     */
    public static final String GUIDANCE_BEAN = "extraBean";
    private LinearLayout zimu_layout;
    /**
     * Floating letter tip. It is added to the WindowManager in initUI rather than to the layout,
     * so onDestroy has to remove it by hand.
     */
    private TextView overlay;
    private ListView sectionlistview;
    /**
     * Rows the adapter shows: open groups first, then users grouped under letter headers. The
     * worker thread fills it, and the main thread reads it only after mHandler receives its
     * message.
     */
    private List<ContactItem> contactItems;
    /**
     * Header rows only, in list order, appended by getUsersContactList and getContactList. The
     * letter strip searches this list to find where to scroll.
     */
    private List<ContactItem> sections = new ArrayList<ContactItem>();
    private AppChooseContactAdapter contactAdapter;
    private List<Group> groups = null;
    /**
     * Created during field initialisation on the main thread, so disapearRunnable, which changes
     * views, runs on the UI thread.
     */
    private Handler mhandle2 = new Handler();
    private ArrayList<ContactItem> chooseContactItems = new ArrayList<ContactItem>();
    //标题
    private ImageButton leftBtn;
    private TextView title;

    //回传的控件包装类
    private GuidanceExtraBean mExtraBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_choose_contact);

        // Later steps read mExtraBean for the dialog text, the JSON payload and the upload
        // parameters, so the launching intent is expected to carry GUIDANCE_BEAN.
        if(getIntent() != null){
            mExtraBean = (GuidanceExtraBean) getIntent().getSerializableExtra(GUIDANCE_BEAN);
        }

        initTitle();
        initUI();
        // The progress dialog is shown before the loader thread starts. mHandler dismisses it once
        // the rows are ready.
        showDialog();
        new Thread(mRunnable).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay was added straight to the window, outside the activity's view tree, so it
        // has to be removed here or the window would outlive the activity with it still attached.
        if (overlay != null) {
            getWindowManager().removeView(overlay);
        }
    }

    private void initTitle(){
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("选择联系人");

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initUI(){
        zimu_layout = (LinearLayout) findViewById(R.id.zimu_layout);
        zimu_layout.setOnTouchListener(zimuTouchListener);
        zimu_layout.setLongClickable(true);
        // Inflated without a parent because it becomes its own window. NOT_FOCUSABLE and
        // NOT_TOUCHABLE let keys and touches pass through to the activity underneath, and
        // TRANSLUCENT allows a see-through background.
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        getWindowManager().addView(overlay, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT));
        sectionlistview = (ListView) findViewById(R.id.sectionlistview);
    }

    /**
     * Runs on a worker thread started from onCreate. It reads users and open groups from the local
     * database off the main thread, then hands over to mHandler. The message is sent even when
     * there are no users, so the progress dialog is dismissed and the groups are still listed.
     */
    Runnable mRunnable = new Runnable(){

        @Override
        public void run() {
            DaoSession session = EyuApplication.I.getDaoSession();
            UserDao userDao = session.getUserDao();
            QueryBuilder<User> uQb = userDao.queryBuilder();
            List<User> users = uQb.list();

            // Groups are only queried inside this branch, so both the group rows and the handler
            // message depend on the user query returning a list.
            if (users != null) {
                contactItems = new ArrayList<ContactItem>();

                GroupDao groupDao = session.getGroupDao();
                QueryBuilder<Group> gQb = groupDao.queryBuilder();
                // Only groups whose IsOpen column is true become rows.
                gQb.where(GroupDao.Properties.IsOpen.eq(true));
                groups = gQb.list();
                for (int i = 0; i < groups.size(); i++) {
                    OrganizeMember organize = new OrganizeMember();
                    organize.setName(groups.get(i).getGroupName());
                    Log.d("T9", " groups.get(i).getGroupName() = "+groups.get(i).getGroupName());
                    organize.setPersonid(groups.get(i).getGroupId());
                    List<String> imgsList = new ArrayList<String>();
                    imgsList.add(groups.get(i).getPhoto());
                    organize.setHeadimglist(imgsList);
                    // "-1" is the marker sendGuidanceMsg checks to treat the row as a group. Group
                    // rows are type 0 under '#' and get no header row of their own.
                    organize.setZimu("-1");
                    ContactItem contactItem = new ContactItem(
                            0, '#',
                            organize);
                    contactItems.add(contactItem);
                }

                List<ContactItem> datas = getUsersContactList(users);
                contactItems.addAll(datas);
                // The adapter is built here on the worker thread but is attached to the ListView
                // only in mHandler, on the UI thread.
                contactAdapter = new AppChooseContactAdapter(
                        AppChooseContactActivity.this,contactItems);

                // The message's what value is never read; any message makes the handler bind the
                // list.
                mHandler.sendEmptyMessage(0);
            }
        }
    };


    /**
     * Created on the main thread, so handleMessage runs there. It closes the progress dialog,
     * binds the adapter built by mRunnable and installs the tap handler.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissdialog();

            sectionlistview.setAdapter(contactAdapter);

            sectionlistview
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            ContactItem contactItem = (ContactItem) parent.getAdapter().getItem(
                                    position);
                            LinearLayout itemView = (LinearLayout) view;
                            OrganizeMember organizeMember = contactItem.organize;
                            // Header rows carry a null organize, so tapping a header does nothing.
                            if (organizeMember != null) {
                                // Blocks sending to the signed-in user by comparing their stored
                                // person id with the row's personid. Group rows hold the group id
                                // in that field.
                                if (EyuPreference.I().getPersonId()
                                        .equals(organizeMember.getPersonid())) {
                                    Toast.makeText(
                                            AppChooseContactActivity.this.getBaseContext(),
                                            "您不能给自己发送！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                showSendDialog(organizeMember);
                            }

                        }
                    });
        };
    };

    /**
     * 发送类型 82 的消息
     * @param organizeMember
     */
    private void showSendDialog(final OrganizeMember organizeMember) {

        // A confirm dialog titled with the receiver's name, whose body is the resource name from
        // mExtraBean.
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);

        String title_str = "发送给" + organizeMember.getName();
        String msg_str = mExtraBean.getResourceName();   //显示文件名

        dialogBuilder.withTitle(title_str).withMessage(msg_str);

        dialogBuilder
                .withDividerColor(null)
                .withButtonLeftText("取消")
                .withButtonRightText("发送")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before sending, because sendGuidanceMsg ends up
                        // finishing this activity through startChat.
                        dialogBuilder.dismiss();
                        sendGuidanceMsg(organizeMember);
                    }
                }).show();
    }

    /**
     * Order matters: the message is stored and posted first, then the chat screen opens and this
     * activity finishes, and only group sends go on to register the file with the server.
     */
    private void sendGuidanceMsg(OrganizeMember organizeMember){

        JSONObject contentObj = new JSONObject();
        try {
            // Payload for the type-82 message. A JSONException is only printed, so whatever keys
            // were already put are still sent.
            contentObj.put("fileViewUrl", mExtraBean.getFileUrl());
            contentObj.put("fileDownUrl", mExtraBean.getDownloadUrl());
            contentObj.put("fileSize", mExtraBean.getResourceSize());
            contentObj.put("fileName", mExtraBean.getResourceName());
            contentObj.put("fileType", mExtraBean.getResourceExt());
            contentObj.put("toName", organizeMember.getName());
            contentObj.put("reSourceId", mExtraBean.getResourceId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = contentObj.toString();
        //isGroup 1 是群组  0 是个人
        int isGrounp = "-1".equals(organizeMember.getZimu())?1:0;
        Log.d("T9", " organizeMember.getName() = "+organizeMember.getName()+"isGroup = "+isGrounp);

        // Location and metadata are zero for this message type. isSend true makes sendMessage also
        // post the message, not just store it.
        sendMessage(organizeMember.getPersonid(), organizeMember.getName(), organizeMember.getUsertype(),
                82, content, isGrounp, 0, 0,
                0, true);

        // startChat shows the "sent" toast, opens ChatActivity and finishes this screen. The rest
        // of this method still runs because it is the same call.
        startChat(organizeMember.getPersonid(), organizeMember.getName(), organizeMember.getUsertype(),isGrounp);


        if (isGrounp == 1) {
            doFileUpLoad(organizeMember.getPersonid());
        }
    }

    /**
     * 备课文件上传， 群聊消息发送之后再发送此处理
     * @param chatId : groupID
     */
    private void doFileUpLoad(String chatId){

        // Fields sent with the group file record. The creator comes from the signed-in account in
        // EyuPreference. Any exception while filling the parameters is only printed, and the post
        // still goes out.
        AjaxParams ajaxParams = new AjaxParams();
        try {
            ajaxParams.put("fileName", mExtraBean.getResourceName());
            ajaxParams.put("fileType", mExtraBean.getResourceExt());
            ajaxParams.put("fileSize", String.valueOf(mExtraBean.getResourceSize()));
            ajaxParams.put("groupId", chatId);
            ajaxParams.put("creatorId", EyuPreference.I().getAccount());
            ajaxParams.put("creatorName", EyuPreference.I().getRealName());
            ajaxParams.put("fileViewUrl", mExtraBean.getFileUrl());
            ajaxParams.put("fileDownUrl", mExtraBean.getDownloadUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FinalHttp fh = new FinalHttp();
        // Posts to HttpActions.SAVE_GUIDANCE_FILE. The response is only logged on success and
        // handed to the base class on failure, so the user never sees the outcome.
        fh.post(HttpActions.SAVE_GUIDANCE_FILE, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("T9", " s = "+s);

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }

    /**
     * Builds the message on the calling thread, using a long id from MessageIdHelper and the
     * signed-in user as sender. A worker thread then stores it, updates the conversation's history
     * row and, if isSend is true, posts it through ZhxyMsgTask. The returned object is the unsaved
     * original and comes back before the thread finishes.
     */
    private net.cylalix.app.eyu.db.Message sendMessage(final String chatId, String chatName, String chatUserType, int type, String content, int isGroup, double Latitude,
                                double Longitude, long metaData, final boolean isSend) {
        final net.cylalix.app.eyu.db.Message message = new net.cylalix.app.eyu.db.Message();
        final long cmsgId = MessageIdHelper.getMe().getLongId();
        message.setMsgId(String.valueOf(cmsgId));
        message.setType(type);
        message.setToId(chatId);
        message.setToName(chatName);
        Log.d("T9" ," setToName = "+chatName + " type = "+type + " toid = "+chatId);
        message.setFromId(EyuPreference.I().getPersonId());
        message.setFromName(EyuPreference.I().getRealName());
        message.setUserType(EyuPreference.I().getUserType());
        message.setIsGroup(isGroup);
        Log.d("T9", " isGroup = "+isGroup);
        message.setContent(content);
        message.setFromOrTo(Constant.MsgWay.SEND);
        // Local time is shifted by the stored Relative_time offset, which defaults to 0. For
        // example, with a clock of 1,000,000 ms and an offset of 2,000, the create, top and read
        // times all become 998,000.
        long relative_time = EyuPreference.I().getLong("Relative_time", 0);
        message.setCreateTime(System.currentTimeMillis() - relative_time);
        message.setTopTime(System.currentTimeMillis() - relative_time);
        message.setState(0);
        message.setReadTime(System.currentTimeMillis() - relative_time);
        message.setLatitude(Latitude);
        message.setLongitude(Longitude);
        message.setMetaData(metaData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Separate clones go to the message table and to the history table. That way the
                // id overwritten on the history copy never reaches the message that is stored and
                // posted.
                net.cylalix.app.eyu.db.Message msg = message.clone();
                //更新消息对象
                DaoSession session = EyuApplication.I.getDaoSession();
                MessageDao messageDao = session.getMessageDao();
                messageDao.insertOrReplaceInTx(msg);

                //更新历史消息对象
                HistoryDao historyDao = session
                        .getHistoryDao();
                // History keeps one row per conversation, keyed by ToId. With no match a new row
                // is inserted; otherwise the first match's id is copied onto the clone so
                // updateInTx replaces that row in place.
                QueryBuilder<net.cylalix.app.eyu.db.Message> qb = historyDao
                        .queryBuilder();
                net.cylalix.app.eyu.db.Message history = message.clone();
                qb.where(HistoryDao.Properties.ToId.eq(chatId));
                List<net.cylalix.app.eyu.db.Message> hList = qb.list();
                Log.d("T9", " hList = "+ hList.size()+" history = "+history.getToName());
                if(hList == null || hList.size() == 0) {
                    //新建历史消息
                    historyDao.insertOrReplaceInTx(history);
                } else if(hList != null && hList.size() > 0){
                    //更新历史消息
                    net.cylalix.app.eyu.db.Message messages = hList.get(0);
                    history.setId(messages.getId());
                    historyDao.updateInTx(history);
                }
                // cmsgId is passed along with the stored clone, so the posting task refers to the
                // same id the message was saved under.
                if (isSend) {
                    ZhxyMsgTask userMsgTask = new ZhxyMsgTask(
                            AppChooseContactActivity.this, msg, cmsgId);
                    userMsgTask.postMsg();
                }
            }
        }).start();
        return message;
    }

    /**
     * Group chats are opened with isOpen false, and one-to-one chats get the receiver's user type
     * instead. finish() removes the picker so pressing back from the chat skips it.
     */
    public void startChat(String chatId, String chatName, String chatUserType, int isGroup) {
        Toast.makeText(this, "已发送", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("isGroup", isGroup);
        Log.d("T9", "start isGroup = "+isGroup);

        //单聊需要传用户类型
        if (isGroup==1) {
            intent.putExtra("isOpen", false);
        } else if (isGroup == 0) {
            intent.putExtra("chatUserType", chatUserType);
        }
        startActivity(intent);
        finish();
    }

    /**
     * A main-thread version of the same loading, requiring at least one user. Here a tap toggles
     * the member's choose flag instead of opening the send dialog.
     */
    private void setupUI(){
        DaoSession session = EyuApplication.I.getDaoSession();
        UserDao userDao = session.getUserDao();
        QueryBuilder<User> uQb = userDao.queryBuilder();
        List<User> users = uQb.list();

        if (users != null && users.size() > 0) {
            contactItems = new ArrayList<ContactItem>();

            GroupDao groupDao = session.getGroupDao();
            QueryBuilder<Group> gQb = groupDao.queryBuilder();
            gQb.where(GroupDao.Properties.IsOpen.eq(true));
            groups = gQb.list();
            for (int i = 0; i < groups.size(); i++) {
                OrganizeMember organize = new OrganizeMember();
                organize.setName(groups.get(i).getGroupName());
                organize.setPersonid(groups.get(i).getGroupId());
                List<String> imgsList = new ArrayList<String>();
                imgsList.add(groups.get(i).getPhoto());
                organize.setHeadimglist(imgsList);
                organize.setZimu("-1");
                ContactItem contactItem = new ContactItem(
                        0, '#',
                        organize);
                contactItems.add(contactItem);
            }

            List<ContactItem> datas = getUsersContactList(users);
            contactItems.addAll(datas);
            contactAdapter = new AppChooseContactAdapter(AppChooseContactActivity.this,
                    contactItems);

            sectionlistview.setAdapter(contactAdapter);
            sectionlistview
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            ContactItem contactItem = (ContactItem) parent.getAdapter().getItem(
                                    position);
                            LinearLayout itemView = (LinearLayout) view;
                            OrganizeMember organizeMember = contactItem.organize;
                            if (organizeMember != null) {
                                if (EyuPreference.I().getPersonId()
                                        .equals(organizeMember.getPersonid())) {
                                    Toast.makeText(
                                            AppChooseContactActivity.this.getBaseContext(),
                                            "您不能给自己发送！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Reads the row's current checkbox state and stores the opposite
                                // in the model. notifyDataSetChanged then redraws the rows so the
                                // checkbox follows the choose flag.
                                CheckBox cb = (CheckBox) itemView.findViewById(R.id.cb);
                                if (cb.isChecked()) {

                                    contactItem.organize.setChoose(false);

                                } else {
                                    contactItem.organize.setChoose(true);
                                }
                                contactAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Merges the member lists of several Organize objects into a HashSet, dropping members that
     * OrganizeMember's equals treats as the same. It then sorts by pinyin and splits the result
     * into letter sections the same way getUsersContactList does.
     */
    private List<ContactItem> getContactList(List<Organize> cacheOrganizes) {
        List<OrganizeMember> organizeMembers = new ArrayList<OrganizeMember>();
        HashSet<OrganizeMember> memberSet = new HashSet<OrganizeMember>();
        for (Organize organize : cacheOrganizes) {
            List<OrganizeMember> tmp = organize.getList();
            if (tmp != null && tmp.size() > 0) {
                memberSet.addAll(tmp);
            }
        }
        organizeMembers.clear();
        organizeMembers.addAll(memberSet);

        // Orders members by the first string HanziConver returns for each name. If either name is
        // null the pair compares as equal.
        Collections.sort(organizeMembers, new Comparator<OrganizeMember>() {
            @Override
            public int compare(OrganizeMember lhs, OrganizeMember rhs) {
                int ret = 0;
                String name1 = lhs.getName();
                String name2 = rhs.getName();
                if (name1 != null && name2 != null) {
                    HanziConver instance = HanziConver
                            .getInst(AppChooseContactActivity.this);
                    String[] array1 = instance.getPinYinFromFile(name1);
                    String[] array2 = instance.getPinYinFromFile(name2);
                    ret = array1[0].compareTo(array2[0]);
                }
                return ret;
            }
        });

        List<ContactItem> contactItems = new ArrayList<ContactItem>();
        char temp = '#';
        int sectionPosition = 0;
        for (int i = 0; i < organizeMembers.size(); i++) {
            String name = organizeMembers.get(i).getName();

            if (TextUtils.isEmpty(name))
                continue;
            HanziConver instance = HanziConver.getInst(this);
            String[] array = instance.getPinYinFromFile(name);
            if (temp != array[0].charAt(0)) {
                ContactItem section = new ContactItem(
                        1, array[0].toUpperCase().charAt(0),
                        null);
                section.sectionPosition = sectionPosition;
                section.listPosition = contactItems.size();
                contactItems.add(section);
                sections.add(section);
                temp = array[0].charAt(0);
                sectionPosition++;
            }
            ContactItem item = new ContactItem(
                    0, array[0].toUpperCase().charAt(0),
                    organizeMembers.get(i));
            item.sectionPosition = sectionPosition - 1;
            item.listPosition = contactItems.size();
            contactItems.add(item);
        }

        return contactItems;
    }

    /**
     * @return 获得本地联系人信息
     */
    private List<ContactItem> getUsersContactList(List<User> users) {
        // Turns each User into an OrganizeMember carrying name, account, person id and user type.
        // It dedupes through a HashSet, sorts by pinyin and inserts a header row before each new
        // leading letter.
        List<OrganizeMember> organizeMembers = new ArrayList<OrganizeMember>();
        HashSet<OrganizeMember> memberSet = new HashSet<OrganizeMember>();
        for (User user : users) {
            OrganizeMember organizeMember = new OrganizeMember();
            organizeMember.setName(user.getName());
            organizeMember.setAccount(user.getAccount());
            organizeMember.setPersonid(user.getPersonId());
            organizeMember.setUsertype(user.getUserType());
            memberSet.add(organizeMember);
        }
        organizeMembers.clear();
        // Copying out of the HashSet loses the query order, so the sort below alone decides the
        // row order.
        organizeMembers.addAll(memberSet);
        // 把联系人按姓名拼音排序
        Collections.sort(organizeMembers, new Comparator<OrganizeMember>() {
            @Override
            public int compare(OrganizeMember lhs, OrganizeMember rhs) {
                int ret = 0;
                String name1 = lhs.getName();
                String name2 = rhs.getName();
                if (name1 != null && name2 != null) {
                    HanziConver instance = HanziConver
                            .getInst(AppChooseContactActivity.this);
                    String[] array1 = instance.getPinYinFromFile(name1);
                    String[] array2 = instance.getPinYinFromFile(name2);
                    ret = array1[0].compareTo(array2[0]);
                }
                return ret;
            }
        });

        List<ContactItem> contactItems = new ArrayList<ContactItem>();
        // temp starts at '#', so the first named member opens a header unless its pinyin itself
        // starts with '#'.
        char temp = '#';
        int sectionPosition = 0;
        for (int i = 0; i < organizeMembers.size(); i++) {
            OrganizeMember organizeMember = organizeMembers.get(i);
            String name = organizeMember.getName();

            // Members with empty names get no row and cannot open a header.
            if (TextUtils.isEmpty(name))
                continue;
            HanziConver instance = HanziConver.getInst(this);
            String[] array = instance.getPinYinFromFile(name);
            // A header is added whenever the leading pinyin character changes. For example, pinyin
            // "an", "bai", "bo" give header A (section 0, list 0), an (0, 1), header B (1, 2), bai
            // (1, 3) and bo (1, 4).
            if (temp != array[0].charAt(0)) {
                ContactItem section = new ContactItem(
                        1, array[0].toUpperCase().charAt(0),
                        null);
                section.sectionPosition = sectionPosition;
                section.listPosition = contactItems.size();
                contactItems.add(section);
                sections.add(section);
                temp = array[0].charAt(0);
                sectionPosition++;
            }
            ContactItem item = new ContactItem(
                    0, array[0].toUpperCase().charAt(0),
                    organizeMembers.get(i));
            item.sectionPosition = sectionPosition - 1;
            // listPosition is the index in the list this method returns, and each item's
            // sectionPosition points to the header just above it.
            item.listPosition = contactItems.size();
            contactItems.add(item);
        }

        return contactItems;
    }

    /**
     * Scrolls the list while a finger moves over the letter strip, darkening the strip and showing
     * the letter under the finger. It returns true so the strip keeps receiving the rest of the
     * gesture.
     */
    private View.OnTouchListener zimuTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (sections != null) {
                zimu_layout.setBackgroundColor(Color
                        .parseColor("#33000000"));
                // 将触摸位置映射到 '#' 与 A-Z 共 27 个索引
                int i = (int) (((event.getY() * 27) / zimu_layout
                        .getHeight()));
                if (i < 0)
                    i = 0;
                else if (i > 26)
                    i = 26;
                char z = 0;
                if (i > 0) {
                    z = (char) ('A' + (i - 1));
                } else {
                    z = '#';
                }
                ContactItem s = null;
                // Stops at the first header whose letter is at or after the touched one. If there
                // is none, s is left as the last header.
                for (int j = 0; j < sections.size(); j++) {
                    s = sections.get(j);
                    if (s.zimu >= z)
                        break;
                }
                if (contactAdapter != null && s != null && contactAdapter.getCount() > 1) {
                    // When the target is the first header and the touched letter comes before it,
                    // the list scrolls to the header itself. Otherwise it scrolls to the row just
                    // below the header, which is the first item in that section.
                    if (s.sectionPosition == 0 && z < s.zimu) {
                        sectionlistview.setSelectionFromTop(s.listPosition, 0);
                    } else {
                        sectionlistview.setSelectionFromTop(s.listPosition + 1,
                                0);
                    }
                }
                overlay.setText(String.valueOf(z));
                // Restarts the one-second hide timer on every touch event, so the tip stays up
                // while the finger keeps moving.
                disapearOverTip();
                return true;
            }
            return false;
        }
    };


    /**
     * Hides the letter tip and clears the dark strip background that onTouch set.
     */
    private Runnable disapearRunnable = new Runnable() {

        @Override
        public void run() {
            overlay.setVisibility(View.INVISIBLE);
            zimu_layout.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
        }
    };

    private void disapearOverTip() {
        overlay.setVisibility(View.VISIBLE);
        // Pending hides are removed before posting again, so only the last touch's timer fires,
        // 1000 ms after that touch.
        mhandle2.removeCallbacks(disapearRunnable);
        mhandle2.postDelayed(disapearRunnable, 1000);
    }





}
