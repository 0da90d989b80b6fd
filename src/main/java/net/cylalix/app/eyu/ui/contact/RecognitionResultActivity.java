/*
 * Searches the local database for a keyword passed in the launching Intent and shows the matches
 * in one pinned-section list. onCreate must run initDao, then initUI (which reads the keyword and
 * finds the views), then search. search runs three queries: contacts by name, groups by member or
 * group name, and plain messages by content. Their results fill the mContacts, mGroups and
 * mHistoryItems fields, which initData flattens into adapterList. String markers "1", "2" and "3"
 * in adapterList start each section. The click listener reads adapterList by position and opens a
 * screen that depends on the item's type.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.ContactDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.entity.MessageHistoryItem;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.adapter.SearchAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * Result screen whose list mixes Contact, Group and MessageHistoryItem rows with String section
 * markers.
 */
public class RecognitionResultActivity extends BaseActivity {
    private DaoSession daoSession;
    private MessageDao messageDao;
    private ContactDao contactDao;
    private GroupDao groupsDao;
    private UserDao userDao;
    private TextView tip;
    private PinnedSectionListView mHeaderListView;
    private ImageButton leftBtn;
    private TextView title;
    private String keyWord;
    private SearchAdapter mAdapter;
    /**
     * Flat list shared by the adapter and the click listener, so a list position maps directly to
     * an element here.
     */
    private List<Object> adapterList;
    /**
     * Indexes of the section-marker strings in adapterList; it is never cleared, so it assumes
     * search runs only once.
     */
    private List<Integer> sectionPos = new ArrayList<Integer>();
    private List<Contact> mContacts;
    private List<Group> mGroups;
    private List<Message> messages;

    private List<String> chatTypeList;
    private List<MessageHistoryItem> mHistoryItems;

    RelativeLayout search_re_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recog_search_activity);
        // Order matters: search needs the DAOs from initDao and the keyword and views set up in
        // initUI.
        initDao();
        initUI();
        search();
    }

    private void initDao() {
        // Get Dao
        daoSession = EyuApplication.I.getDaoSession();
        messageDao = daoSession.getMessageDao();
        contactDao = daoSession.getContactDao();
        groupsDao = daoSession.getGroupDao();
        userDao = daoSession.getUserDao();
    }

    private void initUI() {
        // The keyword is read here rather than in search, so initUI must run before any query.
        keyWord = getIntent().getStringExtra("key");
        title = (TextView) findViewById(R.id.title);
        title.setText("搜索结果");

        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
        tip = (TextView) findViewById(R.id.tv_null_tip);
        mHeaderListView = (PinnedSectionListView) findViewById(R.id.pinnedListView);
        mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section-marker strings match none of the branches below, so tapping a header
                // does nothing.
                Object mobj = adapterList.get(position);
                if (mobj instanceof Contact) {
                    Contact contactItem = (Contact) mobj;
                    String personId = contactItem.getPersonId();
                    if (!TextUtils.isEmpty(personId)) {
                        // Tapping your own entry opens your profile; anyone else is copied into a
                        // User with four fields and passed as the "user" extra.
                        if (personId.equals(EyuPreference.I().getPersonId())) {
                            Intent intent = new Intent(RecognitionResultActivity.this, UserInfoActivity.class);
                            startActivity(intent);

                        } else {
                            User contact = new User();
                            contact.setPersonId(contactItem.getPersonId());
                            contact.setName(contactItem.getName());
                            contact.setMobnum(contactItem.getMobnum());
                            contact.setUserType(contactItem.getUserType());
                            Intent intent = new Intent(RecognitionResultActivity.this, OtherUserInfoActivity.class);
                            intent.putExtra("user", contact);
                            startActivity(intent);

                        }
                    }
                } else if (mobj instanceof Group) {
                    Group groupItem = (Group)mobj;
                    String personId = groupItem.getGroupId();
                    if (!TextUtils.isEmpty(personId)) {
                        // Only when the group id differs from the current user's person id does
                        // this open a group chat (isGroup 1) named after the group.
                        if (!personId.equals(EyuPreference.I().getPersonId())) {
                            Intent intent = new Intent(RecognitionResultActivity.this, ChatActivity.class);
                            intent.putExtra("chatId", personId);
                            intent.putExtra("chatName", groupItem.getGroupName());
                            intent.putExtra("chatUserType","");
                            intent.putExtra("isOpen", groupItem.getIsOpen());
                            intent.putExtra("isGroup", 1);

                            startActivity(intent);

                        }
                    }
                } else if (mobj instanceof MessageHistoryItem) {
                    final MessageHistoryItem messageHistoryItem = (MessageHistoryItem)mobj;
                    Intent intent = new Intent(RecognitionResultActivity.this, MessageHistoryActivity.class);
                    intent.putExtra("title", messageHistoryItem.name);
                    intent.putExtra("key", keyWord);
                    // The cast relies on the list being an ArrayList, which filterMessages always
                    // builds.
                    intent.putExtra("list", (Serializable) messageHistoryItem.list);
                    startActivity(intent);
                }
            }
        });

    }

    private void initData() {
        // Example: two contacts and one group give ["1", c1, c2, "2", g1] with sectionPos [0, 3].
        // indexOf finds each marker because no result object is a String.
        adapterList = new ArrayList<Object>();
        if (mContacts != null && mContacts.size() > 0) {
            adapterList.add("1");
            sectionPos.add(adapterList.indexOf("1"));
            for (Contact mContact: mContacts) {
                adapterList.add(mContact);
            }
        }

        if (mGroups != null && mGroups.size() > 0) {
            adapterList.add("2");
            sectionPos.add(adapterList.indexOf("2"));
            for (Group mContact: mGroups) {
                adapterList.add(mContact);
            }
        }

        if (mHistoryItems != null && mHistoryItems.size() > 0) {
            adapterList.add("3");
            sectionPos.add(adapterList.indexOf("3"));
            for (MessageHistoryItem mHistoryItem: mHistoryItems) {
                adapterList.add(mHistoryItem);
            }
        }
        // The empty tip shows only when all three queries found nothing; otherwise a new adapter
        // is attached.
        if (adapterList.size() == 0) {
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
            mAdapter = new SearchAdapter(this, adapterList, sectionPos, keyWord);
            mHeaderListView.setAdapter(mAdapter);
        }
    }

    private void search() {
        queryContacts(keyWord);
        queryGroups(keyWord);
        queryChatMessage(keyWord);
        initData();
    }

    /**
     * Groups the matched messages by getToName into one MessageHistoryItem per distinct name. It
     * requires messages to be non-empty, which queryChatMessage ensures before calling it.
     */
    private void filterMessages() {
        chatTypeList = new ArrayList<String>();
        chatTypeList.add(messages.get(0).getToName());
        for (int i = 1;i < messages.size();i++) {
            chatTypeList.add(messages.get(i).getToName());
        }
        // Deduplicating through a HashSet leaves the names in hash order, so the history sections
        // do not follow query order.
        removeDuplicate(chatTypeList);
        mHistoryItems = new ArrayList<MessageHistoryItem>();

        // For each name, this scans every message, so the cost is names times messages.
        for (String key: chatTypeList) {
            List<Message> mtList = new ArrayList<Message>();
            for (Message msg: messages) {
                if (key.equals(msg.getToName())) {
                    mtList.add(msg);
                }
            }
            MessageHistoryItem messageHistoryItem = new MessageHistoryItem();
            messageHistoryItem.name = key;
            messageHistoryItem.list = mtList;
            mHistoryItems.add(messageHistoryItem);
        }
    }

    private void queryChatMessage(String value) {
        QueryBuilder<Message> mQb = messageDao.queryBuilder();
        // Successive where calls are combined with AND, so matches must contain the keyword and
        // have type 0.
        mQb.where(MessageDao.Properties.Content.like("%"+value+"%"));
        mQb.where(MessageDao.Properties.Type.eq(0));
        messages = mQb.list();
        // An empty result leaves mHistoryItems null, and initData then skips the message section.
        if (messages == null || messages.size() == 0) return;
        filterMessages();

    }

    private void queryContacts(String value) {
        QueryBuilder<Contact> qb = contactDao.queryBuilder();
        qb.where(ContactDao.Properties.Name.like("%"+value+"%"));
        mContacts = qb.list();
    }

    private void queryGroups(String value) {
        // Collects two kinds of groups: groups that have a member whose name matches, and groups
        // whose own name matches.
        mGroups = new ArrayList<Group>();
        QueryBuilder<User> uQb = userDao.queryBuilder();
        uQb.where(UserDao.Properties.Name.like("%"+value+"%"));
        List<User> list = uQb.list();
        List<String> mgid = new ArrayList<String>();
        for (User usr: list) {
            mgid.add(usr.getGroupId());
        }
        // Each distinct group id is queried once, and up to three times more through the repeated
        // list() calls below.
        removeDuplicate(mgid);
        for (String id: mgid) {
            QueryBuilder<Group> gQb = groupsDao.queryBuilder();
            gQb.where(GroupDao.Properties.GroupId.eq(id));
            if (gQb.list() != null && gQb.list().size()>0) {
                mGroups.addAll(gQb.list());	//添加搜索到的群
            }
        }
        QueryBuilder<Group> mgQb = groupsDao.queryBuilder();
        mgQb.where(GroupDao.Properties.GroupName.like("%"+value+"%"));
        if(mgQb.list() != null && mgQb.list().size() > 0){
            mGroups.addAll(mgQb.list());	//添加群Name中搜索的群
        }
        // A group found both by member and by name is dropped here only if Group's equals and
        // hashCode treat the two instances as equal.
        removeDuplicate(mGroups);
    }

    /**
     * Keeps one of each element by the elements' equals and hashCode, and rewrites the list in
     * place in HashSet iteration order.
     */
    public void removeDuplicate(List list)
    {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
    }
}
