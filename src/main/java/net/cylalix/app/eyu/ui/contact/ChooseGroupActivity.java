/*
 * Shows the groups stored in the local database as a list and opens a group chat when one is
 * tapped. initUI sets up the header buttons, the list and the empty view, then starts a GroupTask.
 * The task queries groups in the background and hands them to setupUI, which turns each Group into
 * a Contact row, open groups first. Group broadcasts arriving on the EventBus start a new
 * GroupTask, so the registration in onCreate must stay paired with the unregistration in
 * onDestroy. When the query returns nothing, the task asks the server through MsgGroupTask and
 * relies on a later broadcast to reload.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.adapter.GroupHeaderAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HanziConver;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class ChooseGroupActivity extends BaseActivity implements View.OnClickListener{
    private PinnedSectionListView mSectionlistview;
    private GroupHeaderAdapter mContactAdapter;
    /**
     * Rows backing the current adapter; setupUI clears and refills this list on each load, with
     * open groups placed before the others.
     */
    private List<Contact> mNewContact = new ArrayList<Contact>();
    private EmptyView mEmpty_view;
    private static String TAG = ChooseGroupActivity.class.getSimpleName();
    private TextView mCancelTextView;
    private TextView mTitleTextView;
    private ImageButton mLeftBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contact_view);
        // Registered before initUI starts the first task, so a group broadcast that arrives while
        // loading still starts a reload; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initUI();
    }

    private void initUI() {
        // Opened before the first load; it is dismissed once a load finishes, whether or not
        // the list is empty.
        showDialog();
        findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
        mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        mLeftBtn.setOnClickListener(this);
        mCancelTextView = (TextView) findViewById(R.id.cancel);
        mCancelTextView.setText(R.string.goback);
        mCancelTextView.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mTitleTextView.setText(R.string.select_group);
        // Looks up the same button again; setOnClickListener below replaces the listener set
        // earlier, and both listeners just finish the activity.
        mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
        mSectionlistview.setShadowVisible(false);
        mSectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a Contact built by setupUI, whose personId holds the group id.
                Contact contact = (Contact) parent.getAdapter().getItem(position);
                String personId = contact.getPersonId();
                // Rows with no id, or whose id equals the signed-in user's person id, open
                // nothing.
                if (!TextUtils.isEmpty(personId) && !personId.equals(EyuPreference.I().getPersonId())) {
                    Intent intent = new Intent(ChooseGroupActivity.this, ChatActivity.class);
                    intent.putExtra("chatId", personId);
                    String realName = contact.getName();
                    intent.putExtra("chatName", realName);
                    intent.putExtra("chatUserType", "");
                    intent.putExtra("isOpen", contact.getIsOpen());
                    // Marks the chat as a group chat; chatUserType is passed as an empty string.
                    intent.putExtra("isGroup", 1);
                    startActivity(intent);
                }
            }
        });
        mEmpty_view = (EmptyView) findViewById(R.id.empty_view);
        mEmpty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Retry from the empty view reruns the same local query.
                new GroupTask().execute(8L);
            }
        });
        new GroupTask().execute(8L);
    }

    /**
     * Converts the query result into Contact rows and installs a new adapter. Each row takes its
     * letter from the pinyin of its section name rather than the group name, so all open groups
     * share one letter and all other groups share another. Example: two open groups and one other
     * group give mNewContact = [open1, open2, other1]. sectionPos stays empty, so no header rows
     * are added here.
     */
    private void setupUI(List<Group> list) {
        dismissdialog();
        List<Integer> sectionPos = new ArrayList<Integer>();
        List<Contact> gList = new ArrayList<Contact>();
        List<Contact> dList = new ArrayList<Contact>();
        HanziConver inst = HanziConver.getInst(EyuApplication.I);
        for (Group g : list) {
            Contact item = new Contact();
            String name = g.getGroupName();
            String personId = g.getGroupId();
            int isGroup = 1;
            boolean isOpen = g.getIsOpen();
            String sectionName = "我的群";
            if (!isOpen) {
                sectionName = "我的常用讨论组";
            }
            // Only the first pinyin entry is used, upper-cased in the default locale; an empty
            // result leaves zimu empty instead of failing in substring.
            String pinYin = inst.getPinYinFromFile(sectionName)[0].toUpperCase(Locale.getDefault());
            String zimu;
            if (pinYin.length() > 0) {
                zimu = pinYin.substring(0, 1);
            } else {
                zimu = pinYin;
            }

            String photo = g.getPhoto();
            String state = g.getState();

            item.setName(name);
            item.setPinYin(pinYin);
            item.setZimu(zimu);
            item.setPersonId(personId);
            item.setIsGroup(isGroup);
            item.setIsOpen(isOpen);
            item.setPhoto(photo);
            item.setState(state);
            // Splitting here and appending in order below keeps open groups ahead of the rest
            // regardless of the query order.
            if (isOpen) {
                gList.add(item);
            } else {
                dList.add(item);
            }
        }

        sectionPos.clear();
        mNewContact.clear();
        if (gList.size() > 0) {
            mNewContact.addAll(gList);
        }

        if (dList.size() > 0) {
            mNewContact.addAll(dList);
        }
        if (this != null) {
            // A new adapter is created for every load instead of notifying the existing one.
            mContactAdapter = new GroupHeaderAdapter(ChooseGroupActivity.this, mNewContact, sectionPos);
            mSectionlistview.setAdapter(mContactAdapter);
        }
    }

    /**
     * Reloads from the local database when a group broadcast carries one of the listed action
     * codes; other actions and other broadcasts are ignored.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String broadcast = bundle.getString("broadcast");
            if (!TextUtils.isEmpty(broadcast) && broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
                int action = bundle.getInt("action");
                switch (action) {
                case 1:
                case 3:
                case 4:
                case 6:
                case 8:
                case 9:
                case 10:
                    new GroupTask().execute();
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.leftBtn || view.getId() == R.id.cancel) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private class GroupTask extends AsyncTask<Long, Integer, List<Group>> {

        @Override
        protected void onPreExecute() {
           
        }

        @Override
        protected List<Group> doInBackground(Long... arg0) {
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            GroupDao groupsDao = daoSession.getGroupDao();
            QueryBuilder<Group> gQb = groupsDao.queryBuilder();
            gQb.where(gQb.or(GroupDao.Properties.IsOpen.eq(true), GroupDao.Properties.Often.eq(1)));
            gQb.orderDesc(GroupDao.Properties.IsOpen);
            return gQb.list();
        }

        @Override
        protected void onPostExecute(List<Group> result) {
            // The animation is stopped only when the empty view is showing.
            if (mEmpty_view != null && mEmpty_view.getVisibility() == View.VISIBLE) {
                mEmpty_view.stopAnimation();
            }
            // An empty result clears the list, leaves the empty view as it is and asks the server
            // through MsgGroupTask. This task does not re-query afterwards; a later group broadcast
            // triggers the reload.
            if (result != null && result.size() > 0) {
                setupUI(result);
                mEmpty_view.setVisibility(View.GONE);
            } else {
                dismissdialog();
                if (result != null) {
                    setupUI(result);
                }
                MsgGroupTask msgGroupTask = new MsgGroupTask(ChooseGroupActivity.this, 1);
                msgGroupTask.postMsg();
            }
        }

    }
}
