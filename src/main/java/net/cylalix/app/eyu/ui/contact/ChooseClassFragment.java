/*
 * Shows a checkable, letter-sectioned list of teacher and parent contacts from the local greenDAO
 * contact table. Each pick is written straight into the selection list of the host
 * ChooseContactActivity. On activity creation it gets the DAO, wires up the list, index bar and
 * empty view, then counts matching rows on a background task. When the count is zero it POSTs to
 * the contacts endpoint, ContactDbTask parses the reply into the database, and setupUI rebuilds
 * the rows. newContact and sectionPos are the backing lists shared with the adapter and the index
 * bar, so they are refilled in place. One instance is cached in a static field until its view is
 * destroyed.
 */
package net.cylalix.app.eyu.ui.contact;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.ContactDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ContactAll;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedChooseAdapter;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class ChooseClassFragment extends BaseFragment {

    private PinnedChooseAdapter contactAdapter;
    private PinnedSectionListView sectionlistview;
    private IndexBarView indexbarView;
    private EmptyView empty_view;
    /**
     * Positions in newContact where a section starts. They must match newContact entry for entry
     * because the adapter and the index bar both read them.
     */
    List<Integer> sectionPos = new ArrayList<>();
    /**
     * Flattened rows shown by the list, header rows included. This same instance goes to the
     * adapter in initUI, so it is only cleared and refilled, never reassigned.
     */
    List<Contact> newContact = new ArrayList<>();
    /**
     * The host activity's selection, taken by reference in initUI, so adds and removes here change
     * the activity's list directly.
     */
    List<Contact> setList = null;

    /**
     * Contacts from the host that a click here will not uncheck.
     */
    List<Contact> defaultList = null;
    private static ChooseClassFragment fragment;

    private DaoSession daoSession;
    private ContactDao contactDao;

    /**
     * Returns the cached instance if there is one. Otherwise it creates one whose "title" argument
     * depends on the stored user type: parent users get one label and every other type gets the
     * other. The title is fixed at creation, so it is chosen again only after onDestroyView clears
     * the cache.
     */
    public static ChooseClassFragment newInstance() {
        if (fragment == null) {
            fragment = new ChooseClassFragment();
            Bundle bundle = new Bundle();
            String userType = EyuPreference.I().getUserType();
            if (userType.equals(UserType.PARENT.toString())) {
                bundle.putString("title", "班成员");
            } else
                bundle.putString("title", "家长");
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initDB must run first because initUI starts ContactTask, which reads contactDao.
        initDB();
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_contact_view, null);
    }

    @Override
    public void onDestroyView() {
        // Clearing the cache makes the next newInstance call build a fresh fragment.
        fragment = null;
        super.onDestroyView();
    }

    private void initDB() {
        daoSession = EyuApplication.I.getDaoSession();
        contactDao = daoSession.getContactDao();
    }

    private void initUI() {
        Activity activity = getActivity();
        // With any other host activity, setList and defaultList stay null. The click handler below
        // only touches them when the host is a ChooseContactActivity.
        if (activity instanceof ChooseContactActivity) {
            setList = ((ChooseContactActivity) activity).getSetList();
            defaultList = ((ChooseContactActivity) activity).getDefaultList();
        }

        sectionlistview = (PinnedSectionListView) getView().findViewById(
                R.id.pinsectionlistview);
        // Over-scroll is turned off only when the device brand equals "meizu", ignoring case.
        if (Build.BRAND.equalsIgnoreCase("meizu")) {
            sectionlistview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        sectionlistview.setShadowVisible(false);
        sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Contact contact = (Contact) parent.getAdapter().getItem(position);//返回与适配器关联的数据
                Activity activity = getActivity();
                if (activity instanceof ChooseContactActivity) {
                    PinnedChooseAdapter.ViewHolder holder = (PinnedChooseAdapter.ViewHolder) view.getTag();
                    int state = ((ChooseContactActivity) activity).getState();
                    // The row's checkbox state decides the branch. A checked row is unchecked only
                    // when defaultList is empty or does not contain the contact, so preset
                    // contacts stay selected.
                    if (holder.cb.isChecked()) {//选中
                        if (defaultList.size() == 0
                                || !defaultList.contains(contact)) {
                            setList.remove(contact);
                            holder.cb.setChecked(false);
                            ((ChooseContactActivity) activity).refresh();
                        }
                    } else {//没选中
                        // In state 2 the selection is capped at three. With three already picked,
                        // 3 > 2 shows the toast and adds nothing; with zero to two picked the add
                        // goes through. Other states have no cap.
                        if (setList.size() > 2 && state == 2) {
                            Toast.makeText(getActivity(), "一次转发至多3个对象", Toast.LENGTH_SHORT).show();
                        } else {
                            contact.setIsSelected(false);
                            setList.add(contact);
                            holder.cb.setChecked(true);
                            ((ChooseContactActivity) activity).refresh();
                        }
                    }
                }
            }
        });
        // The adapter holds newContact, sectionPos and setList by reference. setupUI later refills
        // the first two and calls notifyDataSetChanged.
        contactAdapter = new PinnedChooseAdapter(getActivity(), newContact, sectionPos, setList);
        sectionlistview.setAdapter(contactAdapter);

        indexbarView = (IndexBarView) getView().findViewById(R.id.indexbar);

        // 设置空页面
        empty_view = (EmptyView) getView().findViewById(R.id.empty_view);
        // Tapping the empty view retries the network load directly, skipping the local row count.
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {

            @Override
            public void onLoad() {
                loadNetContact();
            }
        });
        // The animation starts before counting, so a loading state shows until setupUI or a
        // network failure stops it.
        empty_view.startAnimation();
        new ContactTask().execute();

    }

    /**
     * Builds the POST parameters: personId, type "2" when the real type is parent and "4"
     * otherwise, and userType only when a user object is stored under "eyu.user". The timeout of
     * 60000 ms is 60 seconds.
     */
    private void loadNetContact() {
        AjaxParams params = new AjaxParams();
        params.put("personId", EyuPreference.I().getPersonId());
        if (UserType.PARENT.toString().equals(
                EyuPreference.I().getRealType())) {
            params.put("type", "2");
        } else {
            params.put("type", "4");
        }
        JyUser mCurrentUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (mCurrentUser != null) {
            params.put("userType", mCurrentUser.getUsertype());
        }

        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(60000);
        finalHttp.post(HttpActions.USER_CONTACTS, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The failure text is shown only while the fragment is still attached.
                if (!isDetached()) {
                    empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");

                }
            }

            @Override
            public void onSuccess(String t) {
                Log.d(t);
                // A non-empty body is parsed off the UI thread. An empty body only stops the
                // animation and leaves the list as it was.
                if (!TextUtils.isEmpty(t)) {
                    new ContactDbTask().execute(t);
                } else {
                    empty_view.stopAnimation();
                }

            }
        });
    }

    /**
     * Counts teacher and parent rows on a background thread. onPostExecute then chooses between a
     * network load and a local build on the UI thread.
     */
    private class ContactTask extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            // 查询数据库
            QueryBuilder<Contact> qb = contactDao.queryBuilder();
            qb.whereOr(ContactDao.Properties.Type.eq("teacher"),
                    ContactDao.Properties.Type.eq("parent"));
            return qb.count();
        }

        @Override
        protected void onPostExecute(Long result) {
            if (result != null) {// 当前是否有数据
                // A count of zero or less goes to the network. For example, an empty table (count
                // 0) calls loadNetContact, while a count of 12 calls setupUI straight away.
                if (result < 0 || result == 0) {
                    // 加载网络数据
                    loadNetContact();
                } else {
                    // 初始化UI
                    setupUI();
                }
            }

        }

    }

    /**
     * Stores the response via ContactAll.parseJson in the background. It returns null, so
     * onPostExecute ignores its result and just rebuilds the list from the database.
     */
    private class ContactDbTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected Long doInBackground(String... params) {
            // 解析联系人信息
            ContactAll.parseJson(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            EyuPreference.I().getUserType();
            setupUI();
        }

    }

    // 设置UI
    private void setupUI() {
        // A task can finish after the user has left. Returning here avoids touching views when
        // there is no activity or the fragment is detached.
        if (getActivity() == null || isDetached())
            return;
        newContact.clear();
        sectionPos.clear();

        List<Contact> teacher = queryDbForTeacher();
        List<Contact> parent = queryDbForParent();
        Collections.sort(teacher, ContactEducator.comparator);
        Collections.sort(parent, ContactEducator.comparator);
        // Builds a probe holding the current user's personId and name. The two remove calls drop
        // the user only if Contact.equals matches this probe.
        Contact c = new Contact();
        c.setPersonId(EyuPreference.I().getPersonId());
        c.setName(EyuPreference.I().getRealName());
        teacher.remove(c);
        parent.remove(c);
        // pre tracks the contact that opened the current section. It starts as a fresh Contact, or
        // carries "#" once the teacher header is added.
        Contact pre = new Contact();

        String userType = EyuPreference.I().getUserType();
        // Only parent users get a "#" teacher header, at index 0 since newContact was just
        // cleared, followed by every teacher in that one section.
        if (userType.equals(UserType.PARENT.toString())) {
            pre.setZimu("#");
            pre.setName("教师");
            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(teacher);
        }

        // Parents are grouped by getZimu. A contact whose letter equals pre's joins the current
        // section; otherwise its position is recorded as a new section start and it becomes pre.
        // For letters A, A, B, the first A opens a section, the second joins it, and B opens
        // another. A parent lettered "#" would join the teacher section.
        for (Contact contact : parent) {
            if (pre != null && !TextUtils.isEmpty(pre.getZimu())
                    && pre.getZimu().equals(contact.getZimu())) {
                newContact.add(contact);

            } else {
                newContact.add(contact);
                sectionPos.add(newContact.indexOf(contact));
                newContact.add(contact);

                pre = contact;
            }
        }

        contactAdapter.notifyDataSetChanged();
        // The empty view is hidden only when the adapter reports rows.
        if (contactAdapter.getCount() > 0) {
            empty_view.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.VISIBLE);
        }
        empty_view.stopAnimation();

        // The index bar gets the same lists, so tapping a letter maps to a section position in
        // newContact.
        indexbarView.setData(sectionlistview, newContact, sectionPos);
        sectionlistview.setIndexbarView(indexbarView);
    }

    /**
     * Returns every teacher row unsorted; setupUI sorts it.
     */
    public List<Contact> queryDbForTeacher() {
        QueryBuilder<Contact> qb = contactDao.queryBuilder();
        qb.where(ContactDao.Properties.Type.eq("teacher"));
        return qb.list();
    }

    /**
     * Returns every parent row unsorted; setupUI sorts it.
     */
    public List<Contact> queryDbForParent() {
        QueryBuilder<Contact> qb = contactDao.queryBuilder();
        qb.where(ContactDao.Properties.Type.eq("parent"));
        return qb.list();
    }
}
