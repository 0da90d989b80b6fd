/*
 * Lets a user pick a send range from a two-level tree of grades and their classes, read from the
 * launching intent, and returns the picks as an activity result. The expandable list shows grades
 * as groups and classes as children. Checking a grade, a class or the "all" box updates three
 * things that are kept in step by hand: the choose flags on the Grade and GradeInfo objects,
 * mSelectedOrganizeMember with the chosen class entries, and mDisplayList with the chips shown in
 * a horizontal strip. After each change the handlers notify the list adapter, call refresh to
 * rebuild the strip and call updateAllCbStatus to sync the "all" box. Deleting a chip from the
 * strip clears the matching flags and selections.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ContactSelectedBean;
import net.cylalix.app.eyu.entity.Grade;
import net.cylalix.app.eyu.entity.GradeInfo;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.widget.CustomEmptyView;

/**
 * Two kinds of chip live in mDisplayList. A grade chip has the grade id as its id and isOrganize
 * true, and its organize id depends on which handler made it. A class chip has the class id as its
 * id, the grade id as its organize id, and isOrganize false. Some helpers remove chips by id and
 * others by organize id, so one grade id can match both a grade chip and that grade's class chips.
 */
public class ChooseRangeForManagerActivity extends BaseActivity {

    /**
     * The grade tree. initData hands this same list object to the expandable adapter, so flag
     * changes made here show after notifyDataSetChanged. onCreate replaces it with the intent's
     * "grades" extra.
     */
    private ArrayList<Grade> mAllGradeList = new ArrayList<Grade>();
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    private OrganizationExpandAdapter mAdapter;

    private Button rightBtn2;
    private ImageButton mLeftBtn;

    private CheckBox mAllSelectedCb;
    /**
     * True only while updateAllCbStatus calls setChecked, so the all-box listener returns early
     * instead of treating that sync as a user choice.
     */
    private boolean mUpdatingAllCb;
    private TextView mTitle;
    private ExpandableListView mListview;
    private Button mOkBtn;
    private LinearLayout mAllLayout;
    private CustomEmptyView mEmptyView;
    /**
     * Chosen classes as GradeInfo entries, returned under "mSelectedGrade". Unlike mDisplayList, a
     * fully chosen grade still appears here as each of its classes.
     */
    private ArrayList<GradeInfo> mSelectedOrganizeMember = new ArrayList<GradeInfo>();
    /**
     * The chips shown in the strip, in the order they were added. onCreate replaces it with the
     * "displayList" extra.
     */
    private ArrayList<ContactSelectedBean> mDisplayList = new ArrayList<ContactSelectedBean>();
    private ArrayList<Grade> mSelectedGradeList = new ArrayList<Grade>();
    private ArrayList<ContactSelectedBean> mSelectedDisplayList = new ArrayList<ContactSelectedBean>();

    private RecyclerView mRecycler;

    private LinearLayout mPopView;

    /**
     * Builds grade rows and class rows from the shared grade list. Both view methods inflate a
     * fresh row on every call instead of reusing the convert view, so each row's checkbox starts
     * with no listener attached.
     */
    class OrganizationExpandAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        private List<Grade> grades = new ArrayList<Grade>();

        public OrganizationExpandAdapter(Context context, List<Grade> gradeList) {
            this.inflater = LayoutInflater.from(context);
            grades = gradeList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return grades.get(groupPosition).getList().get(childPosition);
        }

        public ArrayList<GradeInfo> getChildList(int groupPosition) {
            return grades.get(groupPosition).getList();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final GradeInfo bean = (GradeInfo) getChild(groupPosition, childPosition);
            View view = inflater.inflate(R.layout.app_choose_memember_for_share_childitem, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            ImageView headimg = (ImageView) view.findViewById(R.id.headimg);
            // Class rows show no avatar, only the class name and the checkbox.
            headimg.setVisibility(View.GONE);
            final CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            // The child checkbox has no listener of its own. Toggling happens in the list's
            // onChildClick, which finds this checkbox through the row view.
            cb.setChecked(bean.isChoose());
            name.setText(bean.getClassName());
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return grades.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return grades.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return grades.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            final Grade bean = (Grade) getGroup(groupPosition);
            View convertView = inflater.inflate(R.layout.app_choose_members_for_share_groupitem, null);
            TextView name = (TextView) convertView.findViewById(R.id.groupname);
            ImageView icon = (ImageView) convertView.findViewById(R.id.expand_icon);
            icon.setVisibility(View.VISIBLE);

            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            // setChecked runs before the listener is attached, so restoring the row from the grade
            // flag does not run the selection logic below.
            cb.setChecked(bean.isChoose());
            // Checking a grade first drops its class chips and class entries through
            // removeExitBeanById, then adds all its classes and one grade chip. For example, a
            // grade with classes A and B where only A had a chip ends with a single grade chip and
            // both A and B in mSelectedOrganizeMember. Unchecking removes the grade's classes and
            // the first chip whose id is the grade id.
            cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean flag = false;
                    List<GradeInfo> memlist = bean.getList();
                    if (isChecked) {
                        flag = true;
                        removeExitBeanById(bean.getGrade());
                        mSelectedOrganizeMember.addAll(memlist);
                        addSelectedBean(bean.getGrade(), bean.getGradeName(), bean.getGrade(), true);
                    } else {
                        flag = false;
                        mSelectedOrganizeMember.removeAll(memlist);
                        removeExitBean(bean.getGrade());
                    }
                    // The flags are set after the lists change, and notifyDataSetChanged redraws
                    // every row from them.
                    for (int i = 0; i < memlist.size(); i++) {
                        memlist.get(i).setChoose(flag);
                    }
                    bean.setChoose(flag);
                    notifyDataSetChanged();
                    refresh();
                    updateAllCbStatus();
                }
            });

            RelativeLayout rlcb = (RelativeLayout) convertView.findViewById(R.id.rlcb);
            // Taps on the area around the checkbox are forwarded to performClick, which toggles
            // the box and runs the listener above.
            rlcb.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cb.performClick();
                }
            });

            // The arrow follows the expansion state the list passes in. The group click listener
            // returns false, so the list handles expand and collapse itself.
            if (isExpanded) {
                icon.setImageResource(R.drawable.archives_range_arrow_up);
            } else {
                icon.setImageResource(R.drawable.archives_range_arrow_down);
            }
            name.setText(bean.getGradeName());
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
     * Builds display options that cache in memory and on disk and honour EXIF orientation, and
     * stores them in mOptions.
     */
    private void initOptions() {
        Builder build = new DisplayImageOptions.Builder();
        build.cacheInMemory(true);
        build.cacheOnDisc(true);
        build.considerExifParams(true);
        mOptions = build.build();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_student_for_share_view);

        // 已选择的联系人
        if (getIntent() != null) {
            // getSerializableExtra returns null for an absent key, so either field can become null
            // here. Several helpers check mDisplayList for null before using it.
            mAllGradeList = (ArrayList<Grade>) getIntent().getSerializableExtra("grades");
            mDisplayList = (ArrayList<ContactSelectedBean>) getIntent().getSerializableExtra("displayList");
        }

        // initView must run before initData, because initData sets the adapter on mListview and
        // syncs mAllSelectedCb, and both are found in initView. The extras are read first because
        // initView wraps mDisplayList in the first chip adapter.
        initOptions();
        initView();
        initData();

        // refresh makes the strip visible for chips passed in from an earlier result.
        if (mDisplayList != null && mDisplayList.size() > 0) {
            refresh();
        }
    }

    private void initView() {
        mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("发送范围");
        mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAllLayout = (LinearLayout) findViewById(R.id.allSchool);
        mEmptyView = (CustomEmptyView) findViewById(R.id.empty_layout);
        mOkBtn = (Button) findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("displayList", mDisplayList);
                intent.putExtra("grades", mAllGradeList);
                // The result carries both selection stores and the grade tree with its choose
                // flags, so a caller can reopen this screen in the same state.
                intent.putExtra("mSelectedGrade", mSelectedOrganizeMember);
                setResult(RESULT_OK, intent);
                ChooseRangeForManagerActivity.this.finish();
            }
        });
        mAllSelectedCb = (CheckBox) findViewById(R.id.cb);
        // The whole "all" row forwards taps to the all box.
        mAllLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAllSelectedCb.performClick();
            }
        });
        mAllSelectedCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            // The setButtonDrawable calls set the icon directly. updateAllCbStatus later sets the
            // icon and the checked state together from the grade flags, and this listener skips
            // that change.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mUpdatingAllCb) {
                    return;
                }
                // Checking "all" clears every chip first. It then adds one grade chip per grade,
                // skipping any grade isExit already finds, so no grade gets two chips. Each grade's
                // members are removed before addAll appends them, so no member is held twice in
                // mSelectedOrganizeMember.
                if (isChecked) {
                    mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
                    if (mDisplayList != null) {
                        mDisplayList.clear();
                    }
                    for (int i = 0; i < mAllGradeList.size(); i++) {
                        Grade organize = mAllGradeList.get(i);
                        organize.setChoose(true);
                        for (int j = 0; j < organize.getList().size(); j++) {
                            organize.getList().get(j).setChoose(true);
                        }
                        if (mSelectedOrganizeMember != null) {
                            mSelectedOrganizeMember.removeAll(organize.getList());
                            mSelectedOrganizeMember.addAll(organize.getList());
                        }

                        if (!isExit(organize.getGrade())) {
                            // Here the grade chip's organize id is the grade's class id, while the
                            // group checkbox path uses the grade id.
                            addSelectedBean(organize.getGrade(), organize.getGradeName(), organize.getClassId(), true);
                        }
                    }
                    // Both branches redraw all rows and rebuild the strip, and they leave the
                    // box's checked state as the user set it.
                    mAdapter.notifyDataSetChanged();
                    refresh();
                } else {
                    mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
                    for (int i = 0; i < mAllGradeList.size(); i++) {
                        Grade organize = mAllGradeList.get(i);
                        organize.setChoose(false);
                        for (int j = 0; j < organize.getList().size(); j++) {
                            organize.getList().get(j).setChoose(false);
                        }
                        if (mSelectedOrganizeMember != null) {
                            mSelectedOrganizeMember.removeAll(organize.getList());
                        }
                        // The chips are cleared inside the loop. With an empty grade list
                        // mDisplayList keeps its chips, and with one or more grades the first pass
                        // empties it.
                        if (mDisplayList != null) {
                            mDisplayList.clear();
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    refresh();
                }
            }
        });

        rightBtn2 = (Button) findViewById(R.id.rightBtn2);
        rightBtn2.setVisibility(View.GONE);

        mPopView = (LinearLayout) findViewById(R.id.popView);

        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        // WrappingLayoutManager sizes the strip to its chips. This first RvAdapter wraps the list
        // read from the intent, and refresh later swaps in new adapters.
        WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setAdapter(new RvAdapter(ChooseRangeForManagerActivity.this, mDisplayList));

        mListview = (ExpandableListView) findViewById(R.id.expandlist);
        mListview.setGroupIndicator(null);
        mListview.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        mListview.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The row view is cast to LinearLayout to find the checkbox, so the child row
                // layout must have a LinearLayout root. The on-screen box is flipped directly
                // here, and notifyDataSetChanged later redraws it from the flag set beside it.
                final Grade cbean = (Grade) parent.getExpandableListAdapter().getGroup(groupPosition);
                GradeInfo mbean = (GradeInfo) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                CheckBox cb = (CheckBox) ((LinearLayout) v).findViewById(R.id.cb);
                // Unchecking a class also clears its grade's flag, since the grade is no longer
                // whole. OpenSelectedData then splits any grade chip into chips for the classes
                // that remain chosen.
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    mbean.setChoose(false);
                    if (cbean.isChoose()) {
                        cbean.setChoose(false);
                    }
                    mSelectedOrganizeMember.remove(mbean);
                    OpenSelectedData(cbean, mbean.getClassId());
                } else {
                    // The grade flag is set only when every class in it is now chosen. For
                    // example, with classes A, B and C where A and B are chosen, checking C gives
                    // flag true, and mergeSelectedData swaps the A and B chips for one grade chip.
                    // Checking B while C is unchosen just adds a chip for B.
                    cb.setChecked(true);
                    mbean.setChoose(true);
                    boolean flag = true;
                    mSelectedOrganizeMember.add(mbean);
                    for (int i = 0; i < cbean.getList().size(); i++) {
                        if (!cbean.getList().get(i).isChoose()) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        cbean.setChoose(true);
                    }
                    mergeSelectedData(cbean, mbean.getClassId(), mbean.getClassName(), flag);
                }
                mAdapter.notifyDataSetChanged();
                refresh();
                updateAllCbStatus();
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    /**
     * Marks every grade and class chosen and adds a grade chip for each grade that has none.
     * mUpdatingAllCb is false here, so setChecked(true) runs the all-box listener when the box was
     * unchecked, and that listener's pass runs before this loop. notifyDataSetChanged and refresh
     * run once per grade inside the loop.
     */
    private void selectedAllStudent() {
        mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
        mAllSelectedCb.setChecked(true);
        for (int i = 0; i < mAllGradeList.size(); i++) {
            Grade organize = mAllGradeList.get(i);

            organize.setChoose(true);
            for (int j = 0; j < organize.getList().size(); j++) {
                organize.getList().get(j).setChoose(true);
            }
            if (mSelectedOrganizeMember != null) {
                mSelectedOrganizeMember.addAll(organize.getList());
            }

            if (!isExit(organize.getGrade())) {
                addSelectedBean(organize.getGrade(), organize.getGradeName(), organize.getClassId(), true);
            }
            mAdapter.notifyDataSetChanged();
            refresh();
        }
    }

    /**
     * Appends a chip without checking for duplicates. Some callers test isExit or remove old chips
     * first where a duplicate matters.
     */
    private void addSelectedBean(String id, String name, String organizeId, boolean isOrganize) {
        ContactSelectedBean bean = new ContactSelectedBean();
        bean.setId(id);
        bean.setName(name);
        bean.setOrganizeId(organizeId);
        bean.setOrganize(isOrganize);
        mDisplayList.add(bean);
    }

    /**
     * Matches entries by grade id, so every class of that grade leaves the selection. Matches are
     * collected first and removed afterwards, because removing inside the index loop would shift
     * later entries past the counter.
     */
    private void removeAllClassBean(String id) {
        if (mSelectedOrganizeMember != null && mSelectedOrganizeMember.size() > 0) {
            ArrayList<GradeInfo> temp = new ArrayList<GradeInfo>();
            for (int i = 0; i < mSelectedOrganizeMember.size(); i++) {
                GradeInfo selectedBean = mSelectedOrganizeMember.get(i);
                if (selectedBean.getGrade().equals(id)) {
                    temp.add(selectedBean);
                }
            }
            if (temp != null && temp.size() > 0) {
                mSelectedOrganizeMember.removeAll(temp);
            }

        }
    }

    /**
     * Only the first member with a matching class id is removed.
     */
    private void removeSelectedBean(String id) {
        if (mSelectedOrganizeMember != null && mSelectedOrganizeMember.size() > 0) {

            // Breaking right after the removal keeps the loop from reading shifted indices.
            for (int i = 0; i < mSelectedOrganizeMember.size(); i++) {
                GradeInfo selectedBean = mSelectedOrganizeMember.get(i);
                if (selectedBean.getClassId().equals(id)) {
                    mSelectedOrganizeMember.remove(selectedBean);
                    break;
                }
            }
        }
    }

    /**
     * Clears the flag of each class with this class id in any grade, and also that grade's flag,
     * because a grade with an unchosen class is no longer whole.
     */
    private void updateSigleSelectStatus(String id) {
        for (int i = 0; i < mAllGradeList.size(); i++) {
            Grade organize = mAllGradeList.get(i);
            for (int j = 0; j < organize.getList().size(); j++) {
                GradeInfo member = organize.getList().get(j);
                if (id.equals(member.getClassId())) {
                    member.setChoose(false);
                    organize.setChoose(false);
                }
            }
        }
    }

    /**
     * Clears the grade whose grade id matches and every class under it.
     */
    private void updateAllSelectStatus(String id) {
        for (int i = 0; i < mAllGradeList.size(); i++) {
            Grade organize = mAllGradeList.get(i);
            if (id.equals(organize.getGrade())) {
                organize.setChoose(false);
                for (int j = 0; j < organize.getList().size(); j++) {
                    GradeInfo member = organize.getList().get(j);
                    member.setChoose(false);
                }
            }
        }
    }

    /**
     * Removes the first chip whose id matches, whichever kind of chip it is.
     */
    private void removeExitBean(String id) {
        if (mDisplayList != null && mDisplayList.size() > 0) {
            for (int i = 0; i < mDisplayList.size(); i++) {
                ContactSelectedBean selectedBean = mDisplayList.get(i);
                if (selectedBean.getId().equals(id)) {
                    mDisplayList.remove(selectedBean);
                    break;
                }
            }
        }
    }

    /**
     * Matches the same way as removeExitBean: by chip id, first match only. A class chip's id is
     * its class id, so passing a class id targets that chip.
     */
    private void removeExitBeanByClassId(String id) {
        if (mDisplayList != null && mDisplayList.size() > 0) {
            for (int i = 0; i < mDisplayList.size(); i++) {
                ContactSelectedBean selectedBean = mDisplayList.get(i);
                if (selectedBean.getId().equals(id)) {
                    mDisplayList.remove(selectedBean);
                    break;
                }
            }
        }
    }

    /**
     * flag is true when the class just checked completed its grade. In that case every chip whose
     * organize id is the grade id, meaning the grade's class chips, is replaced by one grade chip.
     * For example, grade G with classes A and B and a chip for A: checking B removes chip A and
     * adds chip G. If mDisplayList is empty, the grade chip is simply added. Otherwise a class
     * chip is appended with the grade id as its organize id.
     */
    private void mergeSelectedData(Grade cbean, String id, String name, boolean flag) {
        if (flag) {
            if (mDisplayList != null && mDisplayList.size() > 0) {
                ArrayList<ContactSelectedBean> temp = new ArrayList<ContactSelectedBean>();
                for (int i = 0; i < mDisplayList.size(); i++) {
                    ContactSelectedBean selectedBean = mDisplayList.get(i);
                    if (selectedBean.getOrganizeId().equals(cbean.getGrade())) {
                        temp.add(selectedBean);
                    }
                }
                mDisplayList.removeAll(temp);
                addSelectedBean(cbean.getGrade(), cbean.getGradeName(), cbean.getClassId(), true);
            } else {
                addSelectedBean(cbean.getGrade(), cbean.getGradeName(), cbean.getClassId(), true);
            }
        } else {
            addSelectedBean(id, name, cbean.getGrade(), false);
        }
    }

    /**
     * Called after a class is unchecked. If a grade chip for this grade exists, it is removed and
     * a class chip is added for every other class in the grade; for example, a grade chip covering
     * A, B and C becomes chips A and C when B is unchecked. Without a grade chip, only the
     * unchecked class's chip goes. When mDisplayList is empty, nothing changes.
     */
    private void OpenSelectedData(Grade cbean, String class_id) {
        boolean exitClass = false;
        if (mDisplayList != null && mDisplayList.size() > 0) {
            for (int i = 0; i < mDisplayList.size(); i++) {
                ContactSelectedBean selectedBean = mDisplayList.get(i);
                if (selectedBean.isOrganize() && selectedBean.getId().equals(cbean.getGrade())) {
                    mDisplayList.remove(selectedBean);
                    exitClass = true;
                    break;
                }

            }
            if (exitClass) {
                for (int i = 0; i < cbean.getList().size(); i++) {
                    GradeInfo info = cbean.getList().get(i);
                    if (!info.getClassId().equals(class_id)) {
                        addSelectedBean(info.getClassId(),info.getClassName(), info.getGrade(), false);
                    }
                }
            } else {
                removeExitBean(class_id);
            }
        }
    }

    /**
     * Chips are matched by organize id, and members are matched by their grade id against the same
     * id.
     */
    private void removeExitBeanById(String id) {
        // Called before a grade is checked, so the grade's old class chips and class entries are
        // gone before the whole grade is added back.
        ArrayList<ContactSelectedBean> temp = new ArrayList<ContactSelectedBean>();
        if (mDisplayList != null && mDisplayList.size() > 0) {
            for (int i = 0; i < mDisplayList.size(); i++) {
                ContactSelectedBean selectedBean = mDisplayList.get(i);
                if (selectedBean.getOrganizeId().equals(id)) {
                    temp.add(selectedBean);
                }
            }
            mDisplayList.removeAll(temp);
        }

        ArrayList<GradeInfo> temp2 = new ArrayList<GradeInfo>();
        if (mSelectedOrganizeMember != null && mSelectedOrganizeMember.size() > 0) {
            for (int i = 0; i < mSelectedOrganizeMember.size(); i++) {
                GradeInfo selectedBean = mSelectedOrganizeMember.get(i);
                if (selectedBean.getGrade().equals(id)) {
                    temp2.add(selectedBean);
                }
            }
            mSelectedOrganizeMember.removeAll(temp2);
        }
    }

    /**
     * Linear scan by chip id. mDisplayList must be non-null here.
     */
    private boolean isExit(String id) {
        boolean isExit = false;
        for (int i = 0; i < mDisplayList.size(); i++) {
            if (mDisplayList.get(i).getId().equals(id)) {
                isExit = true;
                break;
            }
        }
        return isExit;
    }

    /**
     * allFlag stays true only if every grade is chosen, so an empty grade list shows the box
     * checked. Without the guard, the setChecked(false) that follows unchecking one class would
     * run the listener's unchecked branch and clear every grade and chip.
     */
    private void updateAllCbStatus() {
        boolean allFlag = true;
        for (int i = 0; i < mAllGradeList.size(); i++) {
            if (!mAllGradeList.get(i).isChoose()) {
                allFlag = false;
            }
        }
        mUpdatingAllCb = true;
        mAllSelectedCb.setChecked(allFlag);
        mUpdatingAllCb = false;
        if (allFlag) {
            mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
        } else {
            mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
        }
    }

    /**
     * Each call sets a new RvAdapter over the same list, which rebinds every chip after the list
     * changed. An empty list hides the pop view holding the strip. mDisplayList must be non-null
     * because size() is read directly. The OK button text is the same in both branches.
     */
    public void refresh() {
        onableRecyclerView();
        int joinSize = mDisplayList.size();
        if (joinSize > 0) {
            mPopView.setVisibility(View.VISIBLE);
            mRecycler.setAdapter(new RvAdapter(ChooseRangeForManagerActivity.this, mDisplayList));
            mRecycler.scrollToPosition(mDisplayList.size());
            mOkBtn.setText("确定");
        } else {
            mPopView.setVisibility(View.GONE);
            mOkBtn.setText("确定");
        }
    }

    /**
     * Joins chip names with the 、 separator; for example, names A, B and C give "A、B、C". A null or
     * empty list gives an empty string.
     */
    private String buildShareName() {
        String s = "";
        if (mDisplayList != null && mDisplayList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mDisplayList.size(); i++) {
                sb.append(mDisplayList.get(i).getName());
                if (i != mDisplayList.size() - 1) {
                    sb.append("、");
                }
            }
            Log.d("T9", " sb name= " + sb.toString());
            s = sb.toString();
        }
        return s;
    }

    /**
     * The touch listener returns false, so touches are not consumed and the strip still scrolls.
     * It is attached only while the strip is visible.
     */
    private void onableRecyclerView() {
        if (mRecycler != null) {
            if (mRecycler.getVisibility() == View.VISIBLE) {
                mRecycler.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        return false;
                    }
                });
            }
        }

    }

    /**
     * Shows the "all" row and hides the empty view in every case, binds the grade tree, and syncs
     * the all box from the incoming flags.
     */
    private void initData() {
        mAllLayout.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mAdapter = new OrganizationExpandAdapter(this, mAllGradeList);
        mListview.setAdapter(mAdapter);
        updateAllCbStatus();
    }

    /**
     * Binds chips from the list it was built with. refresh replaces this adapter after each
     * change.
     */
    class RvAdapter extends RecyclerView.Adapter<RvViewHolder> {
        Context context;
        ArrayList<ContactSelectedBean> selected;

        public RvAdapter(Context context, ArrayList<ContactSelectedBean> selected) {
            this.context = context;
            this.selected = selected;
        }

        @Override
        public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_pop_share_view_item, parent, false);
            return new RvViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RvViewHolder holder, int position) {
            final ContactSelectedBean bean = selected.get(position);
            holder.name.setText(bean.getName());

            // Deleting a grade chip removes it, drops every class of that grade from the selection
            // and clears the grade's flags. Deleting a class chip removes it, removes the first
            // selected entry with that class id, and clears the class's flag and its grade's flag.
            // refresh then sets a new adapter, so this one is replaced after any delete.
            holder.del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = bean.getId();
                    if (bean.isOrganize()) {
                        removeExitBean(id);
                        removeAllClassBean(id);
                        updateAllSelectStatus(id);
                    } else {
                        removeExitBeanByClassId(id);
                        removeSelectedBean(id);
                        updateSigleSelectStatus(id);
                    }
                    refresh();
                    mAdapter.notifyDataSetChanged();
                    updateAllCbStatus();
                }
            });

        }

        @Override
        public int getItemCount() {
            return selected.size();
        }

        /**
         * Options for avatar images: a default user icon shows while loading, for an empty uri and
         * on failure. RGB_565 bitmaps use two bytes per pixel instead of the four of ARGB_8888.
         */
        public DisplayImageOptions displayOptions() {
            Builder builder = new DisplayImageOptions.Builder();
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
    }

    /**
     * Holds the chip's name label and delete icon, found once per inflated item.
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

    // Sizes itself to the summed size of its children unless the spec is exact.
    public static class WrappingLayoutManager extends LinearLayoutManager {
        /**
         * Reused for every child measurement: measureScrapChild writes the width into index 0 and
         * the height into index 1, and onMeasure reads them right after each call.
         */
        private int[] mMeasuredDimension = new int[2];

        public WrappingLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);

            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);

            int width = 0;
            int height = 0;
            // Horizontal strips sum the child widths and take the height of the first item. For
            // example, chips 80, 100 and 90 px wide sum to 270, and an AT_MOST width of 200 then
            // reports 200. With no items both sizes stay 0 unless a spec is exact.
            for (int i = 0; i < state.getItemCount(); i++) {
                measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

                if (getOrientation() == HORIZONTAL) {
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
            // EXACTLY falls through into the AT_MOST and UNSPECIFIED cases. An exact spec replaces
            // the summed size, and an AT_MOST bound caps the width, so the strip does not report
            // more width than the space it is given.
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                case View.MeasureSpec.AT_MOST:
                    width = Math.min(width, widthSize);
                case View.MeasureSpec.UNSPECIFIED:
            }

            // The height is replaced only for an exact spec. Otherwise the first child's height
            // stands, with no cap.
            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            setMeasuredDimension(width, height);
        }

        /**
         * Gets the view for a position from the recycler and measures it against the given spec,
         * less this manager's padding, using its own layout params. It records the size plus
         * margins and then hands the view back with recycleView.
         */
        private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        }
    }

}
