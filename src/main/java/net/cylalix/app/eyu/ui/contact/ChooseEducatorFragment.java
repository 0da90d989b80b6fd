/*
 * Shows a checkable, letter-sectioned list of school staff (principal, teacher, schoolTeacher and
 * other contact types) from the local greenDAO table. Picks go into the host
 * ChooseContactActivity's selection list. On activity creation it gets the DAO, wires up the list,
 * index bar and empty view, and counts matching rows on a background task. A count of zero
 * triggers a POST to the contacts endpoint, whose reply ContactDbTask parses into the database
 * before setupUI rebuilds the rows. newContact and sectionPos are shared with the adapter and
 * index bar and are refilled in place. One instance is cached statically until its view is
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

public class ChooseEducatorFragment extends BaseFragment {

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
     * Flattened rows shown by the list, header rows included. The same instance is given to the
     * adapter, so it is only cleared and refilled.
     */
    List<Contact> newContact = new ArrayList<>();
    /**
     * The host activity's selection, taken by reference; adds and removes here change the
     * activity's list.
     */
    List<Contact> setList = null;

    /**
     * Contacts from the host that a click here will not uncheck.
     */
    List<Contact> defaultList = null;
    private static ChooseEducatorFragment fragment;

    private DaoSession daoSession;
    private ContactDao contactDao;

    /**
     * Returns the cached instance or creates one with a fixed "title" argument. The cache is
     * cleared in onDestroyView.
     */
    public static ChooseEducatorFragment newInstance() {
        if (fragment == null) {
            fragment = new ChooseEducatorFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", "教职工");
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initDB must come first because ContactTask, started from initUI, reads contactDao.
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
        // With any other host activity, setList and defaultList stay null. The click handler only
        // uses them when the host is a ChooseContactActivity.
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
                    // A checked row is unchecked only when defaultList is empty or lacks the
                    // contact, so preset contacts stay selected.
                    if (holder.cb.isChecked()) {//选中
                        if (defaultList.size() == 0
                                || !defaultList.contains(contact)) {
                            setList.remove(contact);
                            holder.cb.setChecked(false);
                            ((ChooseContactActivity) activity).refresh();
                        }
                    } else {//没选中
                        // In state 2 at most three contacts can be picked. A fourth click sees
                        // size 3 > 2 and only shows the toast. Other states have no cap.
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
        // The adapter holds newContact, sectionPos and setList by reference; setupUI refills the
        // first two and notifies it.
        contactAdapter = new PinnedChooseAdapter(getActivity(), newContact, sectionPos, setList);
        sectionlistview.setAdapter(contactAdapter);

        indexbarView = (IndexBarView) getView().findViewById(R.id.indexbar);

        // 设置空页面
        empty_view = (EmptyView) getView().findViewById(R.id.empty_view);
        // Tapping the empty view retries the network load directly, without counting local rows
        // first.
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {

            @Override
            public void onLoad() {
                loadNetContact();
            }
        });
        // Unlike the class list, no loading animation is started before counting.
        new ContactTask().execute();
    }

    /**
     * POST parameters are personId, type "2" for a real parent type and "4" otherwise, and
     * userType when a user object is stored under "eyu.user". The timeout is 60000 ms, which is 60
     * seconds.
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
                // The inherited dismissdialog is called first. The failure text is set only when
                // the fragment is attached and the empty view is showing.
                dismissdialog();
                if (!isDetached()) {
                    if (empty_view != null
                            && empty_view.getVisibility() == View.VISIBLE)
                        empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                }
            }

            @Override
            public void onSuccess(String t) {
                Log.d(t);
                // A non-empty body is handed to ContactDbTask for parsing off the UI thread.
                if (!TextUtils.isEmpty(t)) {
                    new ContactDbTask().execute(t);
                }
                if (empty_view != null
                        && empty_view.getVisibility() == View.VISIBLE) {
                    empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                }
            }
        });
    }

    /**
     * Counts teacher, schoolTeacher and other rows in the background. Principal rows are not
     * counted, so a table holding only principals still triggers a network load.
     */
    private class ContactTask extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            // 查询数据库
            QueryBuilder<Contact> qb = contactDao.queryBuilder();
            qb.whereOr(ContactDao.Properties.Type.eq("teacher"),
                    ContactDao.Properties.Type.eq("schoolTeacher"),
                    ContactDao.Properties.Type.eq("other"));
            return qb.count();
        }

        @Override
        protected void onPostExecute(Long result) {
            if (result != null) {// 当前是否有数据
                // Zero or fewer rows loads from the network. For example, a count of 0 calls
                // loadNetContact, while a count of 5 calls setupUI directly.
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
     * Stores the response via ContactAll.parseJson in the background and returns null.
     * onPostExecute ignores the result and rebuilds from the database.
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
        // Returns early when the fragment has no activity or is detached, since tasks can finish
        // after the user leaves.
        if (getActivity() == null || isDetached())
            return;
        newContact.clear();
        sectionPos.clear();
        List<Contact> principalList = queryDbForPrincipal();
        List<Contact> teacherList = queryDbForTeacher();
        List<Contact> ohterList = queryDbForOther();
        // teacher, schoolTeacher and other rows are merged into one list, so they are sorted and
        // lettered together.
        teacherList.addAll(ohterList);
        // A probe with the current user's personId and name. The two remove calls drop the user
        // only if Contact.equals matches it.
        Contact c = new Contact();
        c.setPersonId(EyuPreference.I().getPersonId());
        c.setName(EyuPreference.I().getRealName());
        principalList.remove(c);
        teacherList.remove(c);
        // Only the merged staff list is sorted; principals keep the order the query returned them
        // in.
        Collections.sort(teacherList, ContactEducator.comparator);

        Contact pre = new Contact();
        // A "#" principal header at index 0, followed by every principal, is added only when
        // principals remain after removing the current user.
        if (principalList != null && principalList.size() > 0) {
            pre.setZimu("#");
            pre.setName("校长");
            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(principalList);
        }
        // Staff are grouped by getZimu. A contact whose letter equals pre's joins the current
        // section; otherwise its position is recorded as a section start and it becomes pre. With
        // letters C, C, D, the first C opens a section, the next joins, and D opens another. pre's
        // letter is "#" after a principal header.
        for (Contact contact : teacherList) {
            if (pre != null && pre.getZimu() != null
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
     * Returns teacher and schoolTeacher rows together, unsorted.
     */
    public List<Contact> queryDbForTeacher() {
        QueryBuilder<Contact> qb = contactDao.queryBuilder();
        qb.whereOr(ContactDao.Properties.Type.eq("teacher"),
                    ContactDao.Properties.Type.eq("schoolTeacher"));
        return qb.list();
    }

    /**
     * Returns every principal row.
     */
    public List<Contact> queryDbForPrincipal() {
        QueryBuilder<Contact> qb = contactDao.queryBuilder();
        qb.where(ContactDao.Properties.Type.eq("principal"));
        return qb.list();
    }

    /**
     * Returns every row of type other; setupUI merges these into the teacher list.
     */
    public List<Contact> queryDbForOther() {
        QueryBuilder<Contact> qb = contactDao.queryBuilder();
        qb.where(ContactDao.Properties.Type.eq("other"));
        return qb.list();
    }
}
