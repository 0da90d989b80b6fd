/*
 * Lists the stored groups with section headers inside a contact picker and toggles each tapped
 * group in the host's selection list. The fragment is kept as one static instance until its view
 * is destroyed. initUI binds the adapter once to the shared row and header-position lists, then
 * starts a GroupTask. The task can first ask the server for groups and wait before it queries the
 * database, and setupUI then refills those lists in place. Group broadcasts with action 1 or 9
 * start another load; the registration in onActivityCreated pairs with the unregistration in
 * onDestroyView.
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
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.contact.adapter.GroupChooseAdapter;
import net.cylalix.app.eyu.utils.HanziConver;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class ChooseGroupFragment extends BaseFragment {
    private PinnedSectionListView sectionlistview;
    private GroupChooseAdapter contactAdapter;
    /**
     * Indexes in newContact of the header rows; filled by setupUI and handed to the adapter in
     * initUI.
     */
    List<Integer> sectionPos = new ArrayList<Integer>();
    List<Contact> newContact = new ArrayList<Contact>();
    /**
     * Shared instance returned by newInstance; cleared in onDestroyView so that the next call
     * builds a new one.
     */
    private static ChooseGroupFragment fragment;

    /**
     * Only the first call creates the fragment and sets its title argument; later calls return the
     * same object until onDestroyView resets it.
     */
    public static ChooseGroupFragment newInstance() {
        if (fragment == null) {
            fragment = new ChooseGroupFragment();
            Bundle b = new Bundle();
            b.putString("title", "群组");
            fragment.setArguments(b);
        }
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here pairs with unregistration in onDestroyView; initUI needs getView(),
        // which is available once onCreateView has run.
        EventBus.getDefault().register(this);
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_contact_view, null);
    }

    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String broadcast = bundle.getString("broadcast");
            if (!TextUtils.isEmpty(broadcast) && broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
                int action = bundle.getInt("action");
                switch (action) {
                case 1:
                case 9:
                    new GroupTask().execute();
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        fragment = null;
        super.onDestroyView();
    }

    private EmptyView empty_view;
    /**
     * Taken from the host in initUI: setList holds the current picks and defaultList the
     * preselected ones. Both stay null when the host is not ChooseContactActivity, and the click
     * handler touches them only in that case.
     */
    List<Contact> setList = null;
    List<Contact> defaultList = null;

    private void initUI() {
        Activity activity = getActivity();
        if (activity instanceof ChooseContactActivity) {
            setList = ((ChooseContactActivity) activity).getSetList();
            defaultList = ((ChooseContactActivity) activity).getDefaultList();
        }
        sectionlistview = (PinnedSectionListView) getView().findViewById(R.id.pinsectionlistview);

        if (Build.BRAND.equalsIgnoreCase("meizu")) {
            sectionlistview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        sectionlistview.setShadowVisible(false);
        sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = (Contact) parent.getAdapter().getItem(position);
                Activity activity = getActivity();
                if (activity instanceof ChooseContactActivity) {

                    // The row's check box comes from its view holder, so the box and setList are
                    // changed together.
                    GroupChooseAdapter.ViewHolder holder = (GroupChooseAdapter.ViewHolder) view.getTag();
                    if (holder.cb.isChecked()) {
                        // 如果当前处于已选中状态，则缺省选择不做处理
                        if (defaultList.size() == 0 || !defaultList.contains(contact)) {
                            // Removing the group from setList and clearing the box together keeps
                            // the check state in step with the host's selection.
                            setList.remove(contact);
                            holder.cb.setChecked(false);
                        }

                    } else {
                        int state = ((ChooseContactActivity) activity).getState();
                        // In state 2 at most three targets may be picked: with three already in
                        // setList, size > 2 holds and the tap only shows a toast; with two, the
                        // group is added as the third.
                        if (setList.size() > 2 && state == 2) {
                            Toast.makeText(getActivity(), "一次转发至多3个对象", Toast.LENGTH_SHORT).show();
                        } else {
                            setList.add(contact);
                            holder.cb.setChecked(true);
                        }

                    }
                }
            }
        });

        // Built once over newContact and sectionPos; setupUI refills these same list objects and
        // calls notifyDataSetChanged instead of creating a new adapter.
        contactAdapter = new GroupChooseAdapter(getActivity(), newContact, sectionPos, setList);
        sectionlistview.setAdapter(contactAdapter);

        empty_view = (EmptyView) getView().findViewById(R.id.empty_view);
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Retry from the empty view passes 8, so the task first requests groups from the
                // server and sleeps 8 seconds before reading the database.
                new GroupTask().execute(8L);
            }
        });
        empty_view.startAnimation();
        // The first load passes no argument and only reads the local database.
        new GroupTask().execute();
    }

    /**
     * Rebuilds the rows in place and inserts a header row before each non-empty part. Example: two
     * open groups and one other group give newContact = [header g, open1, open2, header d, other1]
     * and sectionPos = [0, 3]. Returns early once the fragment has no activity or is detached.
     */
    private void setupUI(List<Group> list) {
        if (getActivity() == null || isDetached()) {
            return;
        }
        newContact.clear();
        sectionPos.clear();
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
                sectionName = "讨论组";
            }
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
            if (isOpen) {
                gList.add(item);
            } else {
                dList.add(item);
            }

        }

        sectionPos.clear();
        newContact.clear();
        if (gList.size() > 0) {
            Contact contact = new Contact();
            contact.setZimu("g");
            contact.setName("我的群");
            newContact.add(contact);
            // Records the header's index in newContact before that part's rows are appended after
            // it.
            sectionPos.add(newContact.indexOf(contact));
            newContact.addAll(gList);
        }
        if (dList.size() > 0) {
            Contact contact = new Contact();
            contact.setZimu("d");
            contact.setName("讨论组");
            newContact.add(contact);
            sectionPos.add(newContact.indexOf(contact));
            newContact.addAll(dList);
        }
        contactAdapter.notifyDataSetChanged();
        // The empty view is shown only when neither part produced rows; its animation is stopped
        // in both cases.
        if (contactAdapter.getCount() > 0) {
            empty_view.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.VISIBLE);
        }
        empty_view.stopAnimation();

    }

    private class GroupTask extends AsyncTask<Long, Integer, List<Group>> {

        @Override
        protected void onPreExecute() {
            if (empty_view != null) {
                empty_view.startAnimation();
            }
        }

        @Override
        protected List<Group> doInBackground(Long... arg0) {
            // With an argument, the task asks the server for groups through MsgGroupTask and
            // sleeps that many seconds before querying the local database; an interrupted sleep
            // goes straight on to the query.
            if (arg0 != null && arg0.length > 0) {
                Log.e("开始获取群组列表");
                MsgGroupTask msgGroupTask = new MsgGroupTask(getActivity(), 1);
                msgGroupTask.postMsg();
                try {
                    TimeUnit.SECONDS.sleep(arg0[0]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            GroupDao groupsDao = daoSession.getGroupDao();
            QueryBuilder<Group> gQb = groupsDao.queryBuilder();
            // Same selection as the activity: open groups or Often = 1, with open ones first.
            gQb.where(gQb.or(GroupDao.Properties.IsOpen.eq(true), GroupDao.Properties.Often.eq(1)));
            gQb.orderDesc(GroupDao.Properties.IsOpen);
            return gQb.list();
        }

        @Override
        protected void onPostExecute(List<Group> result) {
            // Results that arrive after the fragment is detached are dropped.
            if (isDetached()) {
                return;
            }
            if (empty_view != null && empty_view.getVisibility() == View.VISIBLE) {
                empty_view.stopAnimation();
            }
            // An empty result leaves the existing rows and the empty view unchanged.
            if (result != null && result.size() > 0) {
                setupUI(result);
                empty_view.setVisibility(View.GONE);
            }
        }

    }
}
