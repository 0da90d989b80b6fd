/*
 * Shows the contact directory as a sectioned, letter-indexed list built from locally stored
 * contacts, and offers a search popup over contacts, groups and chat messages. On creation it
 * checks the stored user type: the two visitor types get only an empty-state view, while other
 * users get the list. For them, ContactTask counts cached rows and then either renders them at
 * once (refreshing from the server when the last refresh is over ten minutes old) or shows a
 * loading dialog and waits for loadNetContact and ContactDbTask. setupUI refills the shared
 * newContact and sectionPos lists in place, so the existing PinnedHeaderAdapter only needs
 * notifying. Tapping the search bar slides the screen up and opens the popup, where each non-empty
 * text change reruns search and hands a new SearchAdapter to the popup list.
 */
package net.cylalix.app.eyu.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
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
import net.cylalix.app.eyu.entity.ContactAll;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.MessageHistoryItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.eyu.ui.contact.adapter.SearchAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

@SuppressWarnings({ "deprecation" })
public class ContactFragment extends Fragment {

    // Cast from getActivity() in onCreateView, so the fragment only works inside MainActivity; it
    // supplies the loading dialog, the window whose alpha is dimmed and the input method service.
    private MainActivity parent;
    private View headerView;
    // views
    private PinnedSectionListView sectionlistview;
    private IndexBarView indexbarView; // 右侧边栏
    private CustomEmptyView customEmptyView;

    // Flat directory rows: section header rows and contacts in display order. The same list object
    // is handed to PinnedHeaderAdapter and IndexBarView, so it is cleared and refilled in place
    // rather than reassigned.
    private List<Contact> newContact = new ArrayList<Contact>();
    // Indexes into newContact of each section header row, in ascending order; shared with the
    // adapter and index bar like newContact.
    private List<Integer> sectionPos = new ArrayList<Integer>();
    private PinnedHeaderAdapter contactAdapter;// sectionList适应器
    private DaoSession daoSession;
    // Both contact DAOs come from the same session's getContactDao(): contactsDao is set in initDB
    // and feeds the directory, contactDao is set in initDao only when the search popup opens and
    // feeds contact search.
    private ContactDao contactDao;
    private ContactDao contactsDao;
    // userDao, groupsDao and messageDao stay null until initDao runs from showPopupWindow, so
    // search can only work once a popup has been opened.
    private UserDao userDao;
    private GroupDao groupsDao;
    private MessageDao messageDao;
    private PopupWindow popupWindow;
    private TextView title;
    private EditText mEditText;
    // Set by the posted runnable in popupInputMethodWindow; the search-key handler uses it
    // directly, the touch listener checks it for null first.
    private InputMethodManager imm;
    // Last searched text; a chat-history row click passes it on as the "key" extra.
    private String keySearchWord;
    private PinnedSectionListView mHeaderListView;
    // The search result lists below are recreated by initDao on every popup opening and cleared by
    // search before each query.
    private List<Message> mSearchessages;
    private List<MessageHistoryItem> mHistoryItems;
    private List<Contact> mContacts;
    private List<Group> mGroups;
    private List<Integer> sectionPosS;
    // Flat search rows: the marker strings "1", "2" and "3" head the contact, group and
    // chat-history blocks, each followed by its items; click positions index this list directly.
    private List<Object> adapterList;
    private ImageButton RightIcon;
    // True while the search field holds text; the right icon clears the field only then.
    private boolean isClear = false;
    private Button networkTip;
    private RelativeLayout tip;
    // Distinct conversation names (toName) among matched messages, rebuilt by filterMessages.
    private List<String> chatTypeList;
    private TextView con_parent, con_teacher;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initUI, whose tasks and listeners call back into the activity.
        parent = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.contact_view, null);
        // Must run before initUI, which starts ContactTask, and that task queries through
        // contactsDao.
        initDB();
        initUI(view);
        return view;
    }


    private void initDB() {
        daoSession = EyuApplication.I.getDaoSession();
        contactsDao = daoSession.getContactDao();
    }

    @Override
    public void onDestroy() {
        // The receiver is created with the fragment and initUI registers it for every user type,
        // so this unregister matches that registration.
        if (broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    void initUI(View view) {
        // 网络状况广播
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered before networkTip is looked up; onReceive is delivered on the main thread
        // after initUI returns, so networkTip is set by then.
        getActivity().registerReceiver(broadcastReceiver, filter);
        networkTip = (Button) view.findViewById(R.id.con_networkTip);

        networkTip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the general system settings screen.
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                getActivity().startActivity(intent);
            }
        });

        indexbarView = (IndexBarView) view.findViewById(R.id.con_indexbar);

        customEmptyView = (CustomEmptyView) view.findViewById(R.id.empty_layout);


        // Inflated for every user but added to the list only in the non-visitor branch below.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.contacts_header, null);
        headerView.findViewById(R.id.con_public).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublicSubscribedActivity.class);
                startActivity(intent);

            }
        });

        title = (TextView) view.findViewById(R.id.title);
        title.setText("通讯录");


        // Visitor and parent-visitor types get only the empty-state view with a type-specific text
        // and image and a hidden search bar; the list, its header listeners and ContactTask are
        // never set up for them, so sectionlistview stays null.
        if (UserType.VISITOR.toString().equals(EyuPreference.I().getUserType())) {
            customEmptyView.setText(R.string.nopermission_teacher);
            customEmptyView.setVisibility(View.VISIBLE);
            customEmptyView.setImage(R.drawable.teacher_visitor);
            view.findViewById(R.id.contact_search).setVisibility(View.GONE);
        }else if (UserType.PVISITOR.toString().equals(EyuPreference.I().getUserType())) {
            customEmptyView.setVisibility(View.VISIBLE);
            customEmptyView.setText(R.string.nopermission_parent);
            customEmptyView.setImage(R.drawable.pvisitor_emptyview);
            view.findViewById(R.id.contact_search).setVisibility(View.GONE);
        }else {

            con_parent = (TextView) headerView.findViewById(R.id.con_parent);
            con_teacher = (TextView) headerView.findViewById(R.id.con_teacher);


            // Only teachers get the parent and teacher shortcut entries and their images made
            // visible; other users keep the layout's own visibility.
            if (UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())) {
                con_parent.setVisibility(View.VISIBLE);
                con_teacher.setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.con_parent_image01).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.con_parent_image02).setVisibility(View.VISIBLE);
            } 

            // Tapping the empty view reruns the cache check and, through it, a network load when
            // needed.
            customEmptyView.setOnLoadListener(new CustomEmptyView.OnLoadListener() {

                @Override
                public void onLoad() {
                    new ContactTask().execute();
                }
            });

            headerView.findViewById(R.id.con_group).setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupActivity.class);
                    startActivity(intent);
                }
            });

            headerView.findViewById(R.id.con_parent).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ParentActivity.class);
                    startActivity(intent);
                }
            });

            headerView.findViewById(R.id.con_teacher).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TeacherActivity.class);
                    startActivity(intent);
                }
            });


            sectionlistview = (PinnedSectionListView) view.findViewById(R.id.con_sectionlistview);
            // The header is added as non-selectable, and the ListView then wraps the adapter, so
            // click positions count the header row.
            sectionlistview.addHeaderView(headerView, null, false);
            sectionlistview.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // parent.getAdapter() is the header-wrapping adapter, so getItem maps the
                    // position past the header onto newContact rows, including section header
                    // rows.
                    Contact contactItem = (Contact) parent.getAdapter().getItem(position);
                    String personId = contactItem.getPersonId();
                    // The synthetic section Contacts made by the generators carry no personId, so
                    // taps on them end here; duplicated header rows of real contacts open that
                    // person.
                    if (TextUtils.isEmpty(personId)) {
                        return;
                    }

                    // Your own personId opens your own profile; any other builds a User from four
                    // contact fields and passes it as the "user" extra.
                    if (personId.equals(EyuPreference.I().getPersonId())) {
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                        startActivity(intent);
                    } else {
                        User contact=new User();
                        contact.setPersonId(contactItem.getPersonId());
                        contact.setName(contactItem.getName());
                        contact.setMobnum(contactItem.getMobnum());
                        contact.setUserType(contactItem.getUserType());
                        Intent intent = new Intent(getActivity(), OtherUserInfoActivity.class);
                        intent.putExtra("user",contact);
                        startActivity(intent);
                    }
                }
            });

            if (!UserType.EDUCATOR.toString().equals(EyuPreference.I().getUserType())
                    &&!UserType.PVISITOR.toString().equals(EyuPreference.I().getUserType())
                    &&UserType.VISITOR.toString().equals(EyuPreference.I().getUserType())) {
            }
            // Started for every non-visitor user; ContactTask decides between cached rows and a
            // network load.
            new ContactTask().execute();

            view.findViewById(R.id.message_search_RelativeLayout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slides the whole content root up by the title height over 150 ms; fillAfter
                    // keeps it up until the dismiss listener slides it back, and the popup opens
                    // only once the slide ends.
                    TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, -title.getHeight());
                    animation.setDuration(150);
                    animation.setFillAfter(true);

                    animation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showPopupWindow();
                        }
                    });
                    getRootView(getActivity()).startAnimation(animation);
                }
            });
        }
    }
    /*
     * 获取屏幕的content
     */
    private static View getRootView(Activity context) {
        // First child of the activity's content frame, the root of the layout the activity set, so
        // animating it moves the whole visible screen.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    void setIntentInfo(Contact contactItem) {
        // Opens the archives screen for the contact's personId, user type and name.
        ArchivesGroupUpActivity.launch(getActivity(), contactItem.getPersonId(),
                contactItem.getUserType(), contactItem.getName());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadNetContact() {

        AjaxParams params = new AjaxParams();
        params.put("personId", EyuPreference.I().getPersonId());
        // Server type is "2" for a parent real type and "4" for every other; this uses
        // getRealType, while setupUI picks its layout by getUserType.
        if (UserType.PARENT.toString().equals(EyuPreference.I().getRealType())) {
            params.put("type", "2");
        } else {
            params.put("type", "4");
        }

        // userType is sent only when a JyUser is cached under "eyu.user"; otherwise the parameter
        // is left out.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (user != null) {
            params.put("userType", user.getUsertype());
        }

        FinalHttp http = new FinalHttp();
        // 60000 ms, a 60 second request timeout.
        http.configTimeout(60000);
        Log.i("url=" + HttpActions.USER_CONTACTS);
        Log.i("params=" + params.toString());
        http.post(HttpActions.USER_CONTACTS, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final String t) {
                Log.d(t);
                // An empty response body dismisses the loading dialog here; otherwise ContactDbTask
                // dismisses it.
                if (!TextUtils.isEmpty(t)) {
                    new ContactDbTask().execute(t);
                } else {
                    parent.dismissdialog();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Runs even when ContactTask rendered the cache without showing a dialog; the
                // retry text is set only on an empty view that is already visible.
                parent.dismissdialog();
                if (customEmptyView != null && customEmptyView.getVisibility() == View.VISIBLE) {
                    customEmptyView.setText("加载失败，请稍后再试\n点击刷新");
                }

            }
        });
    }

    // Parses the server reply on a background thread, then on the main thread dismisses the dialog
    // and rebuilds the list from the database via setupUI; the Long result is unused and is
    // returned as null.
    private class ContactDbTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected Long doInBackground(String... arg0) {
            ContactAll.parseJson(arg0[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            parent.dismissdialog();
            setupUI();
        }
    }

    // Counts, on a background thread, the cached contacts of the types this user's directory
    // shows, and decides in onPostExecute whether the network is needed.
    private class ContactTask extends AsyncTask<Void, Integer, Long> {
        @Override
        protected Long doInBackground(Void... arg0) {
            QueryBuilder<Contact> qb = contactsDao.queryBuilder();

            // A parent real type counts "teacher" and "parent" rows; every other type counts
            // "principal", "other", "schoolTeacher" and "parent", the same types the two
            // generators read.
            if (UserType.PARENT.toString().equals(EyuPreference.I().getRealType())) {
                qb.whereOr(ContactDao.Properties.Type.eq("teacher"),
                        ContactDao.Properties.Type.eq("parent"));
            } else {
                qb.whereOr(ContactDao.Properties.Type.eq("principal"),
                        ContactDao.Properties.Type.eq("other"),
                        ContactDao.Properties.Type.eq("schoolTeacher"),
                        ContactDao.Properties.Type.eq("parent"));
            }

            return qb.count();
        }

        @Override
        protected void onPostExecute(Long result) {

            if (result > 0) {
                setupUI();
                // Example: last refresh stored at time T and now T+700000 ms gives 700000 > 600000
                // (ten minutes), so the cached list shows and a background reload starts; with no
                // stored time the default 0 makes any current clock stale.
                if(System.currentTimeMillis()-EyuPreference.I().getLong(ContactAll.ContactExpireKey, 0)>10*60*1000){
                    loadNetContact();
                }
            } else {
                // With no cached rows there is nothing to show, so a blocking dialog stays up
                // until ContactDbTask, an empty reply or onFailure dismisses it.
                parent.showDialog("正在加载...");
                loadNetContact();
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 获得网络连接服务
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // No active network, or one reported unavailable, shows a toast and the settings
                // button; any available network hides the button.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    networkTip.setVisibility(View.GONE);
                } else {

                    ToastUtil.showToast(getActivity(), "没有网络");
                    networkTip.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void setupUI() {
        // Cleared in place because the adapter and index bar hold these exact list objects.
        if (newContact != null && newContact.size() > 0) {
            newContact.clear();
        }
        if (sectionPos != null && sectionPos.size() > 0) {
            sectionPos.clear();
        }

        // Teachers and educators get the principal-first layout; every other user type, parents
        // included, gets the teacher-first layout.
        if (UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())
                || UserType.EDUCATOR.toString().equals(EyuPreference.I().getUserType())) {
            generatorTeacher();
        } else {
            generatorParent();
        }

        // An adapter that already has rows reads the refilled shared lists, so notifying it
        // suffices; a missing or empty adapter is replaced, and the index bar is rebound to the
        // same lists.
        if (contactAdapter != null && contactAdapter.getCount() > 0) {
            contactAdapter.notifyDataSetChanged();
        } else {
            contactAdapter = new PinnedHeaderAdapter(getActivity(), newContact, sectionPos, true);
            sectionlistview.setAdapter(contactAdapter);
            indexbarView.setData(sectionlistview, newContact, sectionPos);
            sectionlistview.setIndexbarView(indexbarView);
        }
    }

    /**
     * 老师角色通讯录
     */
    void generatorTeacher() {
        // Appends rows to newContact and header positions to sectionPos, assuming setupUI has just
        // cleared both.
        List<Contact> principalList = queryDbForprincipal();

        List<Contact> mlContacts = queryDbForTeacherType();
        // The loop opens a section only when zimu differs from the previous row, so contacts must
        // come out of this sort with equal zimu values adjacent for each letter to get one
        // section.
        Collections.sort(mlContacts, ContactEducator.comparator);
        // Holds the current section's row; without principals it is a blank Contact with null
        // zimu, so the first sorted contact opens a section.
        Contact pre = new Contact();

        // Principals go first under a synthetic Contact with zimu "#", name "校长" and no personId,
        // whose index 0 becomes the first section position.
        if (principalList != null && principalList.size() > 0) {
            pre.setZimu("#");
            pre.setName("校长");
            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(principalList);
        }
        // Example: principals P1, P2 and sorted contacts A1, A2 (zimu A), B1 (zimu B) give
        // newContact [#, P1, P2, A1, A1, A2, B1, B1] and sectionPos [0, 3, 6]. A contact with zimu
        // "#" right after the principals joins their section without a header.
        for (Contact t : mlContacts) {
            if (pre != null && pre.getZimu() != null && pre.getZimu().equals(t.getZimu())) {
                newContact.add(t);
            } else {
                // On a zimu change the contact is added twice: the first copy's index becomes the
                // section header row, the second is the item row. A contact with null zimu opens a
                // section and makes the next contact open one too.
                newContact.add(t);
                sectionPos.add(newContact.indexOf(t));
                newContact.add(t);
                pre = t;
            }
        }
    }

    /**
     * 家长角色通讯录
     */
    void generatorParent() {
        // Same layout rules as generatorTeacher: teachers under a synthetic "师"/"老师" header, then
        // parents sectioned by zimu with the same duplicated header rows.
        List<Contact> teacher = queryDbForTeacher();

        List<Contact> mlContacts = queryDbForparent();
        Collections.sort(mlContacts, ContactEducator.comparator);
        Contact pre = new Contact();

        if (teacher != null && teacher.size() > 0) {
            pre.setZimu("师");
            pre.setName("老师");
            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(teacher);
        }
        for (Contact t : mlContacts) {
            if (pre != null && pre.getZimu() != null && pre.getZimu().equals(t.getZimu())) {
                newContact.add(t);
            } else {
                newContact.add(t);
                sectionPos.add(newContact.indexOf(t));
                newContact.add(t);
                pre = t;
            }
        }
    }

    // Reads "other", "schoolTeacher" and "parent" rows; principals come separately from
    // queryDbForprincipal.
    public List<Contact> queryDbForTeacherType() {
        QueryBuilder<Contact> qb = contactsDao.queryBuilder();
        qb.whereOr(ContactDao.Properties.Type.eq("other"),
                ContactDao.Properties.Type.eq("schoolTeacher"),
                ContactDao.Properties.Type.eq("parent"));
        return qb.list();
    }

    /**
     * 根据type类型进行查询老师
     */
    public List<Contact> queryDbForTeacher() {
        QueryBuilder<Contact> qb = contactsDao.queryBuilder();
        qb.where(ContactDao.Properties.Type.eq("teacher"));

        return qb.list();
    }

    public List<Contact> queryDbForprincipal() {
        QueryBuilder<Contact> qb = contactsDao.queryBuilder();
        qb.where(ContactDao.Properties.Type.eq("principal"));

        return qb.list();
    }

    public List<Contact> queryDbForparent() {
        QueryBuilder<Contact> qb = contactsDao.queryBuilder();
        qb.where(ContactDao.Properties.Type.eq("parent"));

        return qb.list();
    }

    // Builds a new popup each time the search bar is tapped; it runs at the end of the slide-up
    // animation, so title already has its measured height.
    @SuppressLint("NewApi")
    private void showPopupWindow() {

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.search_activity, null);

        // 设置PopupWindow的View
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // Focusable so the popup's EditText can take keyboard input and the back key reaches the
        // popup.
        popupWindow.setFocusable(true);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        // Lets the soft keyboard open for the popup's EditText and asks the window to resize while
        // the keyboard is up.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // On any dismissal the dim is lifted and the root slides from minus the title
                // height back to 0 over 500 ms, undoing the slide-up that fillAfter kept.
                backgroundAlpha(1f);
                TranslateAnimation animation = new TranslateAnimation(0f, 0f, -title.getHeight(), 0f);
                animation.setDuration(500);
                animation.setFillAfter(true);

                animation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                getRootView(getActivity()).startAnimation(animation);
            }
        });

        // 设置PopupWindow显示的位置
        popupWindow.showAsDropDown(title, 0, -title.getHeight());

        // The popup is anchored at the title with a y offset of minus its height, so it starts at
        // the title's top; the window then stays at half alpha until the dismiss listener sets it
        // back to 1.
        backgroundAlpha(0.5f);// 设置屏幕透明度

        // initDao must precede initSearchUI because the listeners set there call search, which
        // needs the DAOs and lists; each opening replaces the previous popup's lists.
        initDao();
        initSearchUI(contentView);
        popupInputMethodWindow();
    }


    /**
     * 延时弹出输入法
     */
    private void popupInputMethodWindow() {
        // Posting with a 0 ms delay runs the toggle after the current main-thread message, once
        // the popup is shown; toggleSoftInput flips the keyboard's state rather than forcing it
        // open.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

        }, 0);
    }


    /**
     * 设置屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Window alpha runs from 0 to 1: 0.5 dims the whole activity behind the popup, 1 restores
        // it; the attributes are set again so the change takes effect.
        WindowManager.LayoutParams lp = parent.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0 - 1.0
        parent.getWindow().setAttributes(lp);
    }

    private void initDao() {
        // Fetches the session again and gives the search fresh, empty result lists.
        daoSession = EyuApplication.I.getDaoSession();
        messageDao = daoSession.getMessageDao();
        contactDao = daoSession.getContactDao();
        groupsDao = daoSession.getGroupDao();
        userDao = daoSession.getUserDao();
        mSearchessages = new ArrayList<Message>();
        mContacts = new ArrayList<>();
        mGroups = new ArrayList<Group>();
        mHistoryItems = new ArrayList<>();
        sectionPosS = new ArrayList<>();
        adapterList = new ArrayList<>();
    }

    /**
     * 初始化-- UI
     */
    private void initSearchUI(View contentView) {

        // Wires the popup's cancel and clear buttons, the search field and the result list.
        RightIcon = (ImageButton) contentView.findViewById(R.id.search_right_icon);
        tip = (RelativeLayout) contentView.findViewById(R.id.tv_null_tip);
        mEditText = (EditText) contentView.findViewById(R.id.search);

        contentView.findViewById(R.id.search_cacel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        RightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which resets isClear and
                // hides the icon; dropping the adapter then removes stale results.
                if (isClear) {
                    mEditText.setText("");
                    if (mHeaderListView != null) {
                        mHeaderListView.setAdapter(null);
                    }
                }
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the search IME action hides the keyboard, runs a search and consumes the
                // event; other actions fall through with false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mEditText.requestFocus();
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    keySearchWord = mEditText.getText().toString();
                    search(keySearchWord);
                    flag = true;
                }
                return flag;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change reruns the full database search; deleting to empty only
                // hides the icon and leaves the last results listed.
                if (s.length() > 0) {
                    isClear = true;
                    RightIcon.setVisibility(View.VISIBLE);
                    RightIcon.setBackgroundResource(R.drawable.search_clear);
                    keySearchWord = s.toString();
                    search(keySearchWord);
                } else {
                    isClear = false;
                    RightIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mHeaderListView = (PinnedSectionListView) contentView.findViewById(R.id.pinnedListView);
        mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index adapterList directly; the marker strings "1", "2" and "3" match
                // none of the branches, so taps on section rows do nothing.
                Object mobj = adapterList.get(position);
                if (mobj instanceof Contact) {

                    Contact contactItem = (Contact) mobj;
                    String personId = contactItem.getPersonId();
                    if (TextUtils.isEmpty(personId)) {
                        return;
                    }

                    if (personId.equals(EyuPreference.I().getPersonId())) {
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                        startActivity(intent);
                    } else {
                        User contact=new User();
                        contact.setPersonId(contactItem.getPersonId());
                        contact.setName(contactItem.getName());
                        contact.setMobnum(contactItem.getMobnum());
                        contact.setUserType(contactItem.getUserType());
                        Intent intent = new Intent(getActivity(), OtherUserInfoActivity.class);
                        intent.putExtra("user",contact);
                        startActivity(intent);
                    }
                } else if (mobj instanceof Group) {
                    Group groupItem = (Group) mobj;
                    String personId = groupItem.getGroupId();
                    // An empty groupId, or one equal to your own personId, opens nothing.
                    if (TextUtils.isEmpty(personId) || personId.equals(EyuPreference.I().getPersonId())) {
                        return;
                    }

                    // Opens the chat as a group ("isGroup" 1) with an empty user type and the
                    // group's open flag.
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("chatId", personId);
                    intent.putExtra("chatName", groupItem.getGroupName());
                    intent.putExtra("chatUserType", "");
                    intent.putExtra("isOpen", groupItem.getIsOpen());
                    intent.putExtra("isGroup", 1);
                    startActivity(intent);

                } else if (mobj instanceof MessageHistoryItem) {
                    MessageHistoryItem messageHistoryItem = (MessageHistoryItem) mobj;
                    Intent intent = new Intent(getActivity(), MessageHistoryActivity.class);
                    // Passes the conversation name, the current search word and the matching
                    // messages; the list is the ArrayList built by filterMessages, which makes the
                    // Serializable cast hold.
                    intent.putExtra("title", messageHistoryItem.name);
                    intent.putExtra("key", keySearchWord);
                    intent.putExtra("list", (Serializable) messageHistoryItem.list);
                    startActivity(intent);
                }
            }
        });

        mHeaderListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the results hides the keyboard; returning false leaves scrolling
                // and item clicks working.
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * 搜索
     */

    private void search(String keyWord) {
        // Results are cleared in place before each run; contacts, groups and messages are queried
        // in turn, and setData then lays out all three.
        if (mSearchessages != null) {
            mSearchessages.clear();
        }
        if (mContacts != null) {
            mContacts.clear();
        }
        if (mGroups != null) {
            mGroups.clear();
        }
        if (mHistoryItems != null) {
            mHistoryItems.clear();
        }
        if (sectionPosS != null) {
            sectionPosS.clear();
        }
        if (adapterList != null) {
            adapterList.clear();
        }
        queryContacts(keyWord);
        queryGroups(keyWord);
        queryChatMessage(keyWord);
        setData(keyWord);

    }

    /**
     * 聊天记录
     */
    private void queryChatMessage(String value) {

        QueryBuilder<Message> mQb = messageDao.queryBuilder();
        // Matches type-0 messages whose content contains value; because value goes into the LIKE
        // pattern as typed, a % or _ in it acts as a wildcard.
        mQb.where(MessageDao.Properties.Content.like("%" + value + "%"));
        mQb.where(MessageDao.Properties.Type.eq(0));
        if (mQb.list() != null) {
            mSearchessages.addAll(mQb.list());
        }
        // filterMessages reads element 0, so it runs only with at least one match.
        if (mSearchessages == null || mSearchessages.size() == 0) {
            return;
        }
        filterMessages();
    }

    /**
     * 联系人查询
     */
    private void queryContacts(String value) {
        QueryBuilder<Contact> qb = contactDao.queryBuilder();
        // Contacts whose name contains value, in query order.
        qb.where(ContactDao.Properties.Name.like("%" + value + "%"));

        if (qb.list() != null) {
            mContacts.addAll(qb.list());
        }
    }

    /**
     * 群查询
     */
    private void queryGroups(String value) {
        // Groups are found two ways: groups of users whose name matches, and groups whose own name
        // matches.
        QueryBuilder<User> uQb = userDao.queryBuilder();
        uQb.where(UserDao.Properties.Name.like("%" + value + "%"));
        List<User> list = uQb.list();
        List<String> mgid = new ArrayList<>();
        for (User usr : list) {
            mgid.add(usr.getGroupId());
        }
        // Deduplicated so each group id is queried once.
        removeDuplicate(mgid);
        for (String id : mgid) {
            QueryBuilder<Group> gQb = groupsDao.queryBuilder();
            gQb.where(GroupDao.Properties.GroupId.eq(id));
            if (gQb.list() != null && gQb.list().size() > 0) {
                mGroups.addAll(gQb.list());
            }
        }

        QueryBuilder<Group> mgQb = groupsDao.queryBuilder();
        mgQb.where(GroupDao.Properties.GroupName.like("%" + value + "%"));
        if (mgQb.list() != null && mgQb.list().size() > 0) {
            mGroups.addAll(mgQb.list());
        }
        // Final dedupe of the two sources relies on Group's equals and hashCode and drops the list
        // order.
        removeDuplicate(mGroups);
    }

    // Example: two contacts, one group and no message hits give adapterList ["1", C1, C2, "2", G1]
    // and sectionPosS [0, 3]; indexOf finds each marker because no item before it is an equal
    // String.
    private void setData(String keyWord) {
        // 联系人
        if (mContacts != null && mContacts.size() > 0) {
            adapterList.add("1");
            sectionPosS.add(adapterList.indexOf("1"));
            for (Contact mContact : mContacts) {
                adapterList.add(mContact);
            }
        }
        // 群组
        if (mGroups != null && mGroups.size() > 0) {
            adapterList.add("2");
            sectionPosS.add(adapterList.indexOf("2"));
            for (Group mContact : mGroups) {
                adapterList.add(mContact);
            }
        }
        // 聊天记录
        if (mHistoryItems != null && mHistoryItems.size() > 0) {
            adapterList.add("3");
            sectionPosS.add(adapterList.indexOf("3"));
            for (MessageHistoryItem mHistoryItem : mHistoryItems) {
                adapterList.add(mHistoryItem);
            }
        }
        // 为空时提示
        if (adapterList.size() == 0) {
            // With no hits the popup is set to 500 px high and shows the empty tip in place of the
            // list.
            popupWindow.setHeight(500);
            tip.setVisibility(View.VISIBLE);
            mHeaderListView.setVisibility(View.GONE);
        } else {
            tip.setVisibility(View.GONE);
            mHeaderListView.setVisibility(View.VISIBLE);
            mHeaderListView.setAdapter(new SearchAdapter(getActivity(), adapterList, sectionPosS, keyWord));
        }
    }

    /**
     * 按会话名称归并聊天记录
     */

    private void filterMessages() {
        // Requires mSearchessages to be non-empty; collects every message's toName, then keeps one
        // copy of each.
        chatTypeList = new ArrayList<String>();
        chatTypeList.add(mSearchessages.get(0).getToName());
        for (int i = 1; i < mSearchessages.size(); i++) {
            chatTypeList.add(mSearchessages.get(i).getToName());
        }
        removeDuplicate(chatTypeList);
        String key;
        List<Message> mtList;
        // For each distinct name, scans all matches, so with messages to A, B, A the items become
        // A:[m1, m3] and B:[m2], in HashSet order rather than message order.
        for (Iterator it = chatTypeList.iterator(); it.hasNext(); ) {
            key = (String) it.next();
            mtList = new ArrayList<Message>();
            for (Message msg : mSearchessages) {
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

    /**
     * 去掉重复的值
     */
    @SuppressWarnings("rawtypes")
    public void removeDuplicate(List list) {
        // Dedupes in place so callers keep their list reference; equality follows equals and
        // hashCode, and the order becomes HashSet iteration order.
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
    }

}
