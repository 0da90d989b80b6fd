/*
 * Runs a screen where a teacher picks the send range, either whole organizations or single members
 * of one, and returns that choice to the caller. The activity keeps two views of the choice in
 * step: the `isChoose` flags on `organizes` and its members, and `mDisplayList`, the chips shown
 * in the horizontal bar. `chooseLevel` switches the expandable list between the organization level
 * ("1") and the member level ("2") of the group at `subItemIndex`. Every checkbox handler updates
 * both structures and then calls `notifyDataSetChanged` and `refresh` to redraw the list and the
 * chip bar. The OK button returns both structures; `onActivityResult` rebuilds the chip list from
 * a returned `organizes` list.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ContactSelectedBean;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.widget.CustomEmptyView;

/**
 * 老师中发布选择组织架构中范围
 */
public class ChooseRangeForTearcherActivity extends BaseActivity {

    private RecyclerView mRecycler;
    private ExpandableListView mListview;
    /**
     * Organizations with their member lists. The expandable list adapter holds this same list
     * object, so later changes must mutate it in place rather than reassign the field.
     */
    private ArrayList<Organize> organizes = new ArrayList<Organize>();
    private LinearLayout mAllLayout;
    private Button mOkBtn;
    private ImageButton mLeftBtn;
    private CheckBox mAllSelectedCb;
    private LinearLayout mPopView;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private OrganizationExpandAdapter mAdapter;
    private CustomEmptyView mEmptyView;
    private List<Organize> mCacheList;
    private Button rightBtn2;
    /**
     * Index into `organizes` of the group whose members are shown while `chooseLevel` is "2". It
     * is only set when a group is opened.
     */
    private int subItemIndex;
    /**
     * "1" shows organizations as the list rows; "2" shows the members of
     * `organizes.get(subItemIndex)` as the rows. The back button, the select-all box and the
     * adapter all branch on this value.
     */
    private String chooseLevel;
    private TextView mTitle;
    /**
     * Selected chips. A whole organization is one bean whose id is the organizeId and whose
     * organize flag is true. A single member is a bean whose id is the personid and whose organize
     * flag is false.
     */
    private ArrayList<ContactSelectedBean> mDisplayList = new ArrayList<ContactSelectedBean>();
    private boolean isAms = false;// 是否是ams 用户
    /**
     * True while the open group is held in `mDisplayList` as one organization bean rather than as
     * member beans. Unchecking a member in that state first expands the group bean into member
     * beans.
     */
    private boolean isSubAllChecked = false;
    /**
     * Set while `updateAllCbStatus` calls `setChecked`, so the select-all listener ignores that
     * programmatic change and does not clear or rebuild the selection.
     */
    private boolean mSyncingAllCb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. `initView` creates the views that `refresh` touches, `buildList`
        // creates `mAdapter`, and `updateAllCbStatus` then syncs the select-all box to the
        // incoming flags.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_student_for_share_view);
        // The extra keys match the ones the OK button puts back, so a caller can pass a previous
        // result straight back in.
        if (getIntent() != null) {
            mDisplayList = (ArrayList<ContactSelectedBean>) getIntent()
                    .getSerializableExtra("displayList");
            organizes = (ArrayList<Organize>) getIntent().getSerializableExtra(
                    "organizes");
            isAms = getIntent().getBooleanExtra("isAms", false);

        }
        initOptions();
        initView();
        refresh();
        buildList();
        updateAllCbStatus();
    }

    private void initOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.considerExifParams(true);
        mOptions = builder.build();
    }

    /**
     * Returns true when every member of the open group is chosen. An empty member list also
     * returns true.
     */
    private boolean isSubItemAllChoose() {
        boolean flag = true;
        for (int i = 0; i < organizes.get(subItemIndex).getList().size(); i++) {
            if (!organizes.get(subItemIndex).getList().get(i).isChoose()) {
                return false;
            }
        }
        return flag;
    }

    /**
     * Moves the open group between the two ways a choice is stored. `true` marks the organization
     * chosen and clears every member flag. `false` clears the organization flag and marks every
     * member chosen.
     */
    private void setItemStatus(boolean isChoose) {
        organizes.get(subItemIndex).setChoose(isChoose);
        for (int i = 0; i < organizes.get(subItemIndex).getList().size(); i++) {
            organizes.get(subItemIndex).getList().get(i).setChoose(!isChoose);
        }
    }

    private void initView() {
        chooseLevel = "1";
        mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("发送范围");
        // Back at the member level returns to the organization level; back at the organization
        // level closes the screen without a result.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (chooseLevel.equals("2")) {
                    chooseLevel = "1";
                    // If every member is ticked, the choice is folded back into the organization
                    // flag. The chip list already holds the organization bean, added when the last
                    // member was ticked.
                    if (isSubItemAllChoose()) {
                        setItemStatus(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    updateAllCbStatus();
                } else if (chooseLevel.equals("1")) {
                    finish();
                }
            }
        });
        mAllLayout = (LinearLayout) findViewById(R.id.allSchool);
        mEmptyView = (CustomEmptyView) findViewById(R.id.empty_layout);
        TextView check_all_text = (TextView) findViewById(R.id.check_all);
        check_all_text.setText("全选");
        mOkBtn = (Button) findViewById(R.id.okBtn);
        // Returns the chips and the full flag tree as `RESULT_OK`. The caller gets both the
        // display form and the structure it can pass back in.
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("displayList", mDisplayList);
                intent.putExtra("organizes", organizes);
                ChooseRangeForTearcherActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        mAllSelectedCb = (CheckBox) findViewById(R.id.cb);
        // Tapping anywhere on the select-all row toggles the checkbox through its own click path,
        // so the checked-change listener runs.
        mAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAllSelectedCb.performClick();
            }
        });
        mAllSelectedCb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                            boolean isChecked) {
                        // Skips the change made by `updateAllCbStatus`; otherwise syncing the box
                        // would wipe or rebuild the whole selection.
                        if (mSyncingAllCb) {
                            return;
                        }
                        if (chooseLevel.equals("1")) {
                            if (isChecked) {
                                mAllSelectedCb
                                        .setButtonDrawable(R.drawable.icon_cbox_true);
                                // Select-all at the organization level starts from an empty chip
                                // list. Each organization is chosen with its member flags cleared,
                                // then gets one organization chip.
                                mDisplayList.clear();
                                for (int i = 0; i < organizes.size(); i++) {
                                    organizes.get(i).setChoose(true);
                                    for (int j = 0; j < organizes.get(i)
                                            .getList().size(); j++) {
                                        organizes.get(i).getList().get(j)
                                                .setChoose(false);
                                    }
                                    // The list was just cleared, so this check only stops a second
                                    // chip when two entries in `organizes` share an organizeId.
                                    if (!isExit(organizes.get(i)
                                            .getOrganizeId())) {
                                        addSelectedBean(organizes.get(i)
                                                .getOrganizeId(), organizes
                                                .get(i).getOrganizeName(),
                                                organizes.get(i)
                                                        .getOrganizeId(), true);
                                    }
                                }
                            } else {
                                mAllSelectedCb
                                        .setButtonDrawable(R.drawable.icon_cbox_false);
                                mDisplayList.clear();
                                for (int i = 0; i < organizes.size(); i++) {
                                    organizes.get(i).setChoose(false);
                                    for (int j = 0; j < organizes.get(i)
                                            .getList().size(); j++) {
                                        organizes.get(i).getList().get(j)
                                                .setChoose(false);
                                    }
                                }
                            }
                        } else if (chooseLevel.equals("2")) {
                            // Select-all at the member level picks every member of the open group
                            // but stores the result as one organization chip. The organization
                            // flag itself is set later, by the back button, through
                            // `setItemStatus(true)`.
                            if (isChecked) {
                                isSubAllChecked = true;
                                mAllSelectedCb
                                        .setButtonDrawable(R.drawable.icon_cbox_true);
                                // Drops any member or organization chips tied to this group before
                                // adding the single organization chip, so no duplicates remain.
                                removeExitBeanById(organizes.get(subItemIndex)
                                        .getOrganizeId(), true);
                                for (int i = 0; i < organizes.get(subItemIndex)
                                        .getList().size(); i++) {
                                    organizes.get(subItemIndex).getList().get(i)
                                            .setChoose(true);
                                }
                                if (!isExit(organizes.get(subItemIndex)
                                        .getOrganizeId())) {
                                    addSelectedBean(organizes.get(subItemIndex)
                                            .getOrganizeId(), organizes
                                            .get(subItemIndex)
                                            .getOrganizeName(), organizes
                                            .get(subItemIndex).getOrganizeId(),
                                            true);
                                }
                            } else {
                                // Clearing at the member level resets the group flag and every
                                // member flag. It then removes each member's chip by personid and
                                // finally the organization chip.
                                isSubAllChecked = false;
                                mAllSelectedCb
                                        .setButtonDrawable(R.drawable.icon_cbox_false);
                                organizes.get(subItemIndex).setChoose(false);
                                for (int i = 0; i < organizes.get(subItemIndex)
                                        .getList().size(); i++) {
                                    organizes.get(subItemIndex).getList().get(i)
                                            .setChoose(false);
                                    removeBeanById(organizes.get(subItemIndex)
                                            .getList().get(i).getPersonid());
                                }
                                removeBeanById(organizes.get(subItemIndex)
                                        .getOrganizeId());
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        refresh();
                    }
                });

        // The second title-bar button is not used on this screen.
        rightBtn2 = (Button) findViewById(R.id.rightBtn2);
        rightBtn2.setVisibility(View.GONE);
        mPopView = (LinearLayout) findViewById(R.id.popView);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        // 线性水平方向排列
        WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(
                this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setAdapter(new RvAdapter(ChooseRangeForTearcherActivity.this,
                mDisplayList));

        mListview = (ExpandableListView) findViewById(R.id.expandlist);
        mListview.setGroupIndicator(null);
        // Opening a group switches the list to its members instead of expanding it. Returning true
        // consumes the click, so the list never expands children.
        mListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parentView, View view,
                                        int groupPosition, long id) {
                // AMS users and the member level cannot drill down, so for them a group click does
                // nothing.
                if (!isAms && !chooseLevel.equals("2")) {
                    subItemIndex = groupPosition;
                    // A group chosen as a whole is shown as all members ticked. `isSubAllChecked`
                    // records that the chip list still holds one organization chip for it.
                    if (organizes.get(subItemIndex).isChoose()) {
                        isSubAllChecked = true;
                        mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
                        setItemStatus(false);
                    } else {
                        isSubAllChecked = false;
                    }
                    chooseLevel = "2";
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    //添加选择的成员信息
    private void addSelectedBean(String id, String name, String organizeId, boolean organize) {
        // Appends an organization-style chip; no duplicate check is made here, so callers check
        // `isExit` or remove old chips first.
        ContactSelectedBean bean = new ContactSelectedBean();
        bean.setId(id);
        bean.setName(name);
        bean.setOrganizeId(organizeId);
        bean.setOrganize(organize);
        mDisplayList.add(bean);
    }

    //添加选择的成员信息
    private void addSelectedBean(String id, String name, String classId, String classname, String organizeId, boolean organize) {
        // Appends a member chip that also carries the class id and name of the group it was picked
        // from.
        ContactSelectedBean bean = new ContactSelectedBean();
        bean.setId(id);
        bean.setName(name);
        bean.setClassId(classId);
        bean.setClassName(classname);
        bean.setOrganizeId(organizeId);
        bean.setOrganize(organize);
        mDisplayList.add(bean);
    }

    /**
     * 根据ID删除存在于选中列表中的组织机构或者成员ID.
     *
     * @param id 需要删除的对象id
     */
    private void removeBeanById(String id) {
        // Collects the matches first and removes them after the loop, so removing does not shift
        // the indexes being scanned. Every chip with this id is removed; none found leaves the
        // list unchanged.
        ArrayList<ContactSelectedBean> temp = new ArrayList<ContactSelectedBean>();
        if (mDisplayList != null && 0 < mDisplayList.size()) {
            for (int i = 0; i < mDisplayList.size(); i++) {
                ContactSelectedBean selectedBean = mDisplayList.get(i);
                if (selectedBean.getId().equals(id)) {
                    temp.add(selectedBean);
                }
            }
            mDisplayList.removeAll(temp);
        }

    }

    /**
     * With `flag` true, removes every chip whose organizeId or id equals `id`. With `flag` false,
     * only chips whose id equals `id` are removed. Matches are gathered first and removed in one
     * pass.
     */
    private void removeExitBeanById(String id, boolean flag) {
        ArrayList<ContactSelectedBean> temp = new ArrayList<ContactSelectedBean>();
        if (mDisplayList != null && 0 < mDisplayList.size()) {
            for (int i = 0; i < mDisplayList.size(); i++) {
                ContactSelectedBean selectedBean = mDisplayList.get(i);
                if (flag && selectedBean.getOrganizeId().equals(id)) {
                    temp.add(selectedBean);
                } else if (selectedBean.getId().equals(id)) {
                    temp.add(selectedBean);
                }

            }
            mDisplayList.removeAll(temp);
        }

    }

    /**
     * Returns true if any chip has this id. It is used for both organizeIds and personids, since
     * both are stored in the id field.
     */
    private boolean isExit(String organizeId) {
        boolean isExit = false;
        for (int i = 0; i < mDisplayList.size(); i++) {
            if (mDisplayList.get(i).getId().equals(organizeId)) {
                isExit = true;
                break;
            }
        }

        return isExit;

    }

    /**
     * The drawable and the checked state are updated here, with the listener suppressed. An empty
     * organizes list shows the ticked icon.
     */
    private void updateAllCbStatus() {
        boolean isAllCheck = true;
        for (int i = 0; i < organizes.size(); i++) {
            if (!organizes.get(i).isChoose()) {
                isAllCheck = false;
            }
        }

        // `setChecked` fires the checked-change listener, so the flag is raised around it and
        // lowered right after.
        mSyncingAllCb = true;
        mAllSelectedCb.setChecked(isAllCheck);
        mSyncingAllCb = false;
        if (isAllCheck) {
            mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
        } else {
            mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
        }
    }

    /**
     * Redraws the chip bar from `mDisplayList`. The bar is hidden when nothing is selected. The
     * RecyclerView gets a fresh adapter over the same list on each call.
     */
    public void refresh() {

        onableRecyclerView();
        int joinSize = mDisplayList.size();
        if (joinSize > 0) {
            mPopView.setVisibility(View.VISIBLE);
            // Jumps toward the end of the bar so the newest chips are in view.
            mRecycler.setAdapter(new RvAdapter(
                    ChooseRangeForTearcherActivity.this, mDisplayList));
            mRecycler.scrollToPosition(mDisplayList.size());
            mOkBtn.setText("确定");
        } else {
            mPopView.setVisibility(View.GONE);
            mOkBtn.setText("确定");
        }
    }

    /**
     * Installs a touch listener that returns false, so touches on a visible chip bar still reach
     * the RecyclerView's normal scrolling and clicks.
     */
    private void onableRecyclerView() {
        if (mRecycler != null && (mRecycler.getVisibility() == View.VISIBLE)) {
            mRecycler.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return false;
                }
            });
        }
    }

    private void buildList() {
        // The select-all row is shown only when there are at least two organizations; with one or
        // none it is hidden. The empty view is hidden in both cases.
        if (organizes != null && organizes.size() > 1) {
            mAllLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mAllLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
        // The adapter is given `organizes` itself, not a copy, so flag changes made anywhere in
        // the activity show after `notifyDataSetChanged`.
        mAdapter = new OrganizationExpandAdapter(
                ChooseRangeForTearcherActivity.this, organizes);
        mListview.setAdapter(mAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data or with another code leaves the current selection as it is.
        if (resultCode == RESULT_OK && data != null) {
            organizes.clear();
            ArrayList<Organize> motifyOrganizes = (ArrayList<Organize>) data
                    .getSerializableExtra("organizes");
            Log.d("T9", " motifyOrganizes = " + motifyOrganizes.size());
            setupList(motifyOrganizes);
            Log.d("T9",
                    " onActivityResult modifyDisplay = " + mDisplayList.size());
            mAdapter.notifyDataSetChanged();
            refresh();
        }

    }

    /**
     * Replaces the tree in place and rebuilds the chips from its flags. A chosen organization
     * yields one organization chip and its members are ignored. Otherwise each chosen member
     * yields a member chip. For example, an organization with two of five members ticked gives two
     * member chips.
     */
    private void setupList(ArrayList<Organize> list) {
        mDisplayList.clear();
        organizes.clear();
        organizes.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            Organize organize = list.get(i);
            if (organize.isChoose()) {
                ContactSelectedBean bean = new ContactSelectedBean();
                bean.setId(organizes.get(i).getOrganizeId());
                bean.setName(organizes.get(i).getOrganizeName());
                bean.setOrganizeId(organizes.get(i).getOrganizeId());
                bean.setOrganize(true);
                mDisplayList.add(bean);
            } else {
                // A missing or empty member list adds nothing for an unchosen organization.
                if (organize.getList() != null && organize.getList().size() > 0) {
                    for (int j = 0; j < organize.getList().size(); j++) {
                        if (organizes.get(i).getList().get(j).isChoose()) {
                            ContactSelectedBean bean = new ContactSelectedBean();
                            bean.setId(organizes.get(i).getList().get(j)
                                    .getPersonid());
                            bean.setName(organizes.get(i).getList().get(j)
                                    .getName());
                            bean.setClassName(organizes.get(i).getList().get(j)
                                    .getOrganizeName());
                            bean.setClassId(organizes.get(i).getList().get(j)
                                    .getOrganizeId());
                            bean.setOrganizeId(organizes.get(i).getList().get(j)
                                    .getOrganizeId());
                            bean.setOrganize(false);
                            mDisplayList.add(bean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows either organizations or the members of one organization as group rows, depending on
     * `chooseLevel`. Child rows are never shown, because group clicks are consumed.
     */
    class OrganizationExpandAdapter extends BaseExpandableListAdapter {
        private List<Organize> grouplist;
        private LayoutInflater inflater;

        public OrganizationExpandAdapter(Context context,
                                         List<Organize> grouplist) {
            inflater = LayoutInflater.from(context);
            this.grouplist = grouplist;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Reads the child straight from the group's member list, so a position outside that
            // list throws.
            return grouplist.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return grouplist.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return grouplist.get(groupPosition);
        }

        /**
         * At the member level, the row count is the size of the open group's member list. For
         * example, a group with 7 members shows 7 rows no matter how many organizations exist.
         */
        @Override
        public int getGroupCount() {
            int size = 0;
            if (chooseLevel.equals("2")) {
                size = grouplist.get(subItemIndex).getList().size();
            } else {
                size = grouplist.size();
            }
            return size;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View view, ViewGroup parent) {
            // A new row view is inflated on each call rather than reusing `view`. Each checkbox
            // therefore starts without a listener from an earlier row.
            View convertView = inflater.inflate(
                    R.layout.app_choose_members_for_share_groupitem, null);
            TextView name = (TextView) convertView.findViewById(R.id.groupname);
            // The drill-down arrow appears only where a group click would open the member level.
            if (!isAms && !chooseLevel.equals("2")) {
                convertView.findViewById(R.id.expand_icon)
                        .setVisibility(View.VISIBLE);
            }
            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            RelativeLayout rlcb = (RelativeLayout) convertView
                    .findViewById(R.id.rlcb);
            // At the member level, `groupPosition` indexes the members of the open group, not
            // `organizes`.
            if (chooseLevel.equals("2")) {
                final Organize bean = (Organize) getGroup(subItemIndex);
                final OrganizeMember memberBean = bean.getList()
                        .get(groupPosition);
                // The checked state is set before the listener is attached, so filling the row
                // does not trigger a selection change.
                cb.setChecked(memberBean.isChoose());
                name.setText(bean.getList().get(groupPosition).getName());
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecked) {
                        List<OrganizeMember> list = bean.getList();
                        boolean flag = false;
                        // Ticking a member sets its flag. If that completes the group, the member
                        // chips are replaced by one organization chip; otherwise a member chip is
                        // added unless one already exists.
                        if (isChecked) {
                            flag = true;
                            for (int i = 0; i < organizes.get(subItemIndex)
                                    .getList().size(); i++) {
                                if (memberBean.getPersonid().equals(
                                        organizes.get(subItemIndex).getList()
                                                .get(i).getPersonid())) {
                                    organizes.get(subItemIndex).getList().get(i)
                                            .setChoose(true);
                                    break;
                                }
                            }
                            // For example, in a group of three with two members already ticked,
                            // ticking the third makes this true and the three members collapse
                            // into a single organization chip.
                            boolean isAllChoose = isSubItemAllChoose();
                            if (isAllChoose) {
                                isSubAllChecked = true;
                                mAllSelectedCb
                                        .setButtonDrawable(R.drawable.icon_cbox_true);
                                removeExitBeanById(bean.getOrganizeId(), true);
                                addSelectedBean(bean.getOrganizeId(),
                                        bean.getOrganizeName(),
                                        bean.getOrganizeId(), true);
                            } else if (!isExit(memberBean.getPersonid())) {
                                isSubAllChecked = false;

                                addSelectedBean(memberBean.getPersonid(),
                                        memberBean.getName(),
                                        bean.getOrganizeId(),
                                        bean.getOrganizeName(),
                                        memberBean.getOrganizeId(), false);
                            }
                        } else {
                            for (int i = 0; i < organizes.get(subItemIndex)
                                    .getList().size(); i++) {
                                if (memberBean.getPersonid().equals(
                                        organizes.get(subItemIndex).getList()
                                                .get(i).getPersonid())) {
                                    organizes.get(subItemIndex).getList().get(i)
                                            .setChoose(false);
                                    break;
                                }
                            }
                            // The group is still stored as one organization chip, so that chip is
                            // removed and a chip is added for every member. The member just
                            // unticked is then removed below. For example, all of A, B and C
                            // chosen, untick B: chips become A and C.
                            if (isSubAllChecked) {
                                isSubAllChecked = false;
                                removeExitBeanById(bean.getOrganizeId(), true);
                                mAllSelectedCb
                                        .setButtonDrawable(R.drawable.icon_cbox_false);
                                for (int i = 0; i < organizes.get(subItemIndex)
                                        .getList().size(); i++) {
                                    OrganizeMember beanTemp = bean.getList().get(
                                            i);
                                    addSelectedBean(beanTemp.getPersonid(),
                                            beanTemp.getName(),
                                            bean.getOrganizeId(),
                                            bean.getOrganizeName(),
                                            beanTemp.getOrganizeId(), false);
                                }
                            }
                            // Removes only this member's chip by personid.
                            if (isExit(memberBean.getPersonid())) {
                                isSubAllChecked = false;
                                removeExitBeanById(memberBean.getPersonid(),
                                        false);
                            }
                        }
                        memberBean.setChoose(flag);

                        notifyDataSetChanged();
                        refresh();
                    }
                });
            } else {
                // At the organization level each row is one entry of `organizes`.
                final Organize bean = (Organize) getGroup(groupPosition);
                cb.setChecked(bean.isChoose());
                name.setText(bean.getOrganizeName());
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecked) {
                        List<OrganizeMember> list = bean.getList();
                        boolean flag = false;
                        if (isChecked) {
                            flag = true;
                            // Ticking an organization removes any chips for it or its members,
                            // then adds a single organization chip.
                            removeExitBeanById(bean.getOrganizeId(), true);
                            for (int i = 0; i < organizes.size(); i++) {
                                if (bean.getOrganizeId().equals(
                                        organizes.get(i).getOrganizeId())) {
                                    organizes.get(i).setChoose(true);
                                    for (int j = 0; j < organizes.get(i)
                                            .getList().size(); j++) {
                                        organizes.get(i).getList().get(j)
                                                .setChoose(false);
                                    }
                                }
                            }
                            if (!isExit(bean.getOrganizeId())) {
                                addSelectedBean(bean.getOrganizeId(),
                                        bean.getOrganizeName(),
                                        bean.getOrganizeId(), true);
                            }
                        } else {
                            // Unticking clears the organization and its members in every
                            // `organizes` entry with the same organizeId, then removes all chips
                            // tied to that organizeId.
                            for (int i = 0; i < organizes.size(); i++) {
                                if (bean.getOrganizeId().equals(
                                        organizes.get(i).getOrganizeId())) {
                                    organizes.get(i).setChoose(false);
                                    for (int j = 0; j < organizes.get(i)
                                            .getList().size(); j++) {
                                        organizes.get(i).getList().get(j)
                                                .setChoose(false);
                                    }
                                }
                            }
                            removeExitBeanById(bean.getOrganizeId(), true);
                        }
                        bean.setChoose(flag);
                        notifyDataSetChanged();
                        refresh();
                        // Only the organization-level handlers re-derive the select-all box from
                        // the flags; the member-level handlers set its drawable directly.
                        updateAllCbStatus();
                    }
                });
            }
            // The row area around the checkbox forwards taps to it, so the same listener handles
            // both.
            rlcb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cb.performClick();
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Holds the name text and the delete icon of one chip.
     */
    class RvViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView del;

        public RvViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.text_name);
            del = (ImageView) itemView.findViewById(R.id.iv_del);
        }
    }

    /**
     * Binds chips straight from the list it is given, so changes to `mDisplayList` show after the
     * next `refresh`.
     */
    class RvAdapter extends RecyclerView.Adapter<RvViewHolder> {
        Context context;
        ArrayList<ContactSelectedBean> selected;

        public RvAdapter(Context context, ArrayList<ContactSelectedBean> selected) {
            super();
            this.context = context;
            this.selected = selected;
        }

        @Override
        public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.choose_pop_share_view_item, parent, false);
            return new RvViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RvViewHolder holder, int position) {
            // The bean is captured per binding, so the delete handler removes the chip that was
            // tapped even if positions shift later.
            final ContactSelectedBean bean = selected.get(position);
            holder.name.setText(bean.getName());
            holder.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The chip is removed and the bar redrawn first. The matching flags are then
                    // cleared so the list rows agree with the chips.
                    removeBeanById(bean.getId());
                    refresh();
                    // If the chip was an organization, its flag and all its member flags are
                    // cleared and the search stops at that organization.
                    for (int i = 0; i < organizes.size(); i++) {
                        if (organizes.get(i).getOrganizeId()
                                .equals(bean.getId())) {
                            organizes.get(i).setChoose(false);
                            for (int j = 0; j < organizes.get(i).getList().size(); j++) {
                                organizes.get(i).getList().get(j).setChoose(false);
                            }
                            isSubAllChecked = false;
                            mAllSelectedCb
                                    .setButtonDrawable(R.drawable.icon_cbox_false);
                            break;
                        }
                        // Otherwise the chip is looked up as a member. The break leaves only this
                        // organization's member loop, so the search goes on through the remaining
                        // organizations.
                        for (int j = 0; j < organizes.get(i).getList().size(); j++) {
                            if (organizes.get(i).getList().get(j).getPersonid()
                                    .equals(bean.getId())) {
                                isSubAllChecked = false;
                                mAllSelectedCb
                                        .setButtonDrawable(R.drawable.icon_cbox_false);
                                organizes.get(i).getList().get(j)
                                        .setChoose(false);
                                break;
                            }
                        }
                    }
                    // Redraws the organization or member rows with the cleared flags.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Builds image options that cache in memory and on disk and show the default user icon
         * while loading, for an empty URI and on failure. It decodes as RGB_565.
         */
        public DisplayImageOptions displayOptions() {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.resetViewBeforeLoading(true);
            builder.showImageOnLoading(R.drawable.ico_user_default);
            builder.showImageForEmptyUri(R.drawable.ico_user_default);
            builder.showImageOnFail(R.drawable.ico_user_default);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            return builder.build();
        }

        @Override
        public int getItemCount() {
            return selected.size();
        }

    }

    /**
     * A horizontal or vertical LinearLayoutManager that measures its RecyclerView from the size of
     * its items, so the chip bar can wrap its content.
     */
    public static class WrappingLayoutManager extends LinearLayoutManager {

        /**
         * Scratch buffer reused across items: index 0 receives width plus horizontal margins,
         * index 1 height plus vertical margins.
         */
        private int[] mMeasuredDimension = new int[2];

        public WrappingLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler,
                              RecyclerView.State state, int widthSpec, int heightSpec) {
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);

            int width = 0;
            int height = 0;
            // Each item is measured through the recycler. In horizontal mode the widths add up and
            // the height comes from the first item; vertical mode does the reverse. With no items
            // both stay 0.
            for (int i = 0; i < state.getItemCount(); i++) {
                measureScrapChild(recycler, i,
                        View.MeasureSpec.makeMeasureSpec(i,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i,
                                View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

                // For example, three horizontal chips measuring 100, 120 and 110 wide including
                // margins give a width of 330, with the first chip's height as the height.
                if (getOrientation() == RecyclerView.HORIZONTAL) {
                    width = width + mMeasuredDimension[0];
                    if (i == 0) {
                        height = mMeasuredDimension[1];
                    }
                } else {
                    height = height + mMeasuredDimension[1];
                    if (i == 0) {
                        width = mMeasuredDimension[0];
                    }
                }
            }
            // An exact spec from the parent replaces the summed size; `AT_MOST` and `UNSPECIFIED`
            // keep the summed size.
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                    break;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                    break;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            setMeasuredDimension(width, height);
        }

        /**
         * Measures one item with the layout manager's padding applied and writes its size plus
         * margins into `measuredDimension`. If the recycler returns null, the buffer keeps the
         * previous item's values.
         */
        private void measureScrapChild(RecyclerView.Recycler recycler,
                                       int position, int widthSpec, int heightSpec, int[] measuredDimension) {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view
                        .getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin
                        + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin
                        + p.topMargin;
                // Returns the view to the recycler so that measuring does not keep views that
                // layout will need.
                recycler.recycleView(view);
            }
        }
    }
}
