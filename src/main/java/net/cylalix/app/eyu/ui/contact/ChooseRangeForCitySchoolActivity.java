/*
 * Lets the user tick organizations from the sub-list of one entry in a list passed in by the
 * caller, then returns the whole updated list as the activity result. The sub-list is shown as a
 * flat checkbox list with an optional select-all row, and the picked entries appear in a
 * horizontal strip where each can be deleted. The tick flags on the sub-list items and the entries
 * in mDisplayList are two views of one selection, so every handler changes both and then redraws
 * through notifyDataSetChanged, refresh and, from row handlers, updateAllCbStatus.
 * WrappingLayoutManager sizes the strip to the summed size of its items.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ChooseItemBean;
import net.cylalix.app.eyu.entity.ContactSelectedBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.widget.CustomEmptyView;

/**
 * 选择发送范围，只有学校
 */
public class ChooseRangeForCitySchoolActivity extends BaseActivity {
    private LinearLayout mAllLayout;
    private CheckBox mAllSelectedCb;
    private LinearLayout mPopView;
    private Button mOkBtn;
    private OrganizationExpandAdapter mAdapter;
    private CustomEmptyView mEmptyView;
    private Button rightBtn2;
    private RecyclerView mRecycler;
    private ExpandableListView mListview;
    private JyUser mJyUser;
    private TextView tvAll;
    private String orgid;
    /**
     * Whole list received from the caller; only the entry at beanIndex is edited, and the full
     * list is sent back on OK.
     */
    private ArrayList<ChooseItemBean> intentItemBeanList = new ArrayList<>();
    /**
     * Items of the entry at beanIndex; their choose flags drive both checkbox lists and the OK
     * decision, and OK stores this list back into that entry with setList.
     */
    private ArrayList<ChooseItemBean> chooseItemBeanList = new ArrayList<>();
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;

    // 自定义标题栏
    private TextView mTitle;
    private ImageButton mLeftBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_student_for_share_view);

        // The caller must supply both lists, since the sub-list is read from the entry at
        // beanIndex, which defaults to 0 when the extra is absent.
        if (getIntent() != null) {
            mDisplayList = (ArrayList<ContactSelectedBean>) getIntent().getSerializableExtra("displayList");
            intentItemBeanList = (ArrayList<ChooseItemBean>) getIntent().getSerializableExtra("chooseItemBeanList");
            orgid = getIntent().getStringExtra("organize_id");
            beanIndex = getIntent().getIntExtra("beanIndex", 0);
            chooseItemBeanList = intentItemBeanList.get(beanIndex).getList();
        }
        // Order matters: initView creates the views that refresh, buildList and updateAllCbStatus
        // touch, and buildList creates mAdapter before anything can notify it.
        initOptions();
        initView();
        refresh();
        buildList();
        updateAllCbStatus();
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    }

    /**
     * Options cache in memory and on disc and follow EXIF orientation.
     */
    private void initOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.considerExifParams(true);

        mOptions = builder.build();
    }

    private void initView() {
        mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("发送范围");
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAllLayout = (LinearLayout) findViewById(R.id.allSchool);
        mEmptyView = (CustomEmptyView) findViewById(R.id.empty_layout);
        mOkBtn = (Button) findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the number of strip entries with the number of sub-items. For example,
                // with 3 sub-items and 2 entries the parent is marked unchosen and the sub-items
                // keep their flags. With 3 or more entries the parent is marked chosen and every
                // sub-item is cleared, so the parent flag stands for the whole group.
                if(mDisplayList.size() < chooseItemBeanList.size()){
                    intentItemBeanList.get(beanIndex).setChoose(false);
                }else{
                    intentItemBeanList.get(beanIndex).setChoose(true);
                    for (int i = 0; i < chooseItemBeanList.size(); i++) {
                        chooseItemBeanList.get(i).setChoose(false);
                    }
                }
                intentItemBeanList.get(beanIndex).setList(chooseItemBeanList);
                Intent data = new Intent();
                data.putExtra("chooseItemBeanList",intentItemBeanList);
                setResult(RESULT_OK,data);
                finish();

            }
        });
        mAllSelectedCb = (CheckBox) findViewById(R.id.cb);
        mAllSelectedCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Set while updateAllCbStatus syncs the box, so a sync does not re-run the
                // select-all or clear-all loop.
                if (mSyncingAllCb) {
                    return;
                }
                if (isChecked) {
                    mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
                    for (int i = 0; i < chooseItemBeanList.size(); i++) {
                        ChooseItemBean organize = chooseItemBeanList.get(i);
                        organize.setChoose(true);
                        // The existence check keeps select-all from adding a second strip entry
                        // for an item already picked by its own row.
                        if (!isExit(organize.getOrgaid())) {
                            addSelectedBean(organize.getOrgaid(), organize.getOrganame(), organize.getOrgaid(), true);
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    refresh();
                } else {
                    mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
                    for (int i = 0; i < chooseItemBeanList.size(); i++) {
                        ChooseItemBean organize = chooseItemBeanList.get(i);
                        organize.setChoose(false);
                        // Removes every strip entry whose organize id matches, so duplicates go
                        // too.
                        if (isExit(organize.getOrgaid()))
                            removeExitBeanById(organize.getOrgaid());
                    }

                    mAdapter.notifyDataSetChanged();
                    refresh();
                }
            }
        });

        tvAll = (TextView) findViewById(R.id.check_all);
        // The select-all row is labelled with the name of the parent entry being edited.
        tvAll.setText(intentItemBeanList.get(beanIndex).getOrganame());

        rightBtn2 = (Button) findViewById(R.id.rightBtn2);

        rightBtn2.setVisibility(View.GONE);

        mPopView = (LinearLayout) findViewById(R.id.popView);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        // Horizontal strip of picked entries; its adapter holds the same mDisplayList reference,
        // so changes show after refresh.
        WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setAdapter(new RvAdapter(this, mDisplayList));

        mListview = (ExpandableListView) findViewById(R.id.expandlist);
        mListview.setGroupIndicator(null);

    }

    /**
     * Picked entries shown in the strip. Replaced in onCreate by the caller's list, and its size
     * is what the OK button compares.
     */
    private ArrayList<ContactSelectedBean> mDisplayList = new ArrayList<ContactSelectedBean>();
    private int beanIndex=0;
    /**
     * Guard flag raised only around the programmatic setChecked in updateAllCbStatus.
     */
    private boolean mSyncingAllCb = false;

    /**
     * Builds a strip entry whose id and organize id are both the given id, so isExit and
     * removeExitBeanById match it by the same value. The entry's organize flag is stored as false.
     */
    private void addSelectedBean(String id, String name, String organizeId, boolean isOrganize) {
        ContactSelectedBean bean = new ContactSelectedBean();
        bean.setId(id);
        bean.setName(name);
        bean.setOrganizeId(organizeId);
        bean.setOrganize(false);
        mDisplayList.add(bean);
    }


    /**
     * Matches are gathered first and removed in one removeAll, so the index loop never runs over a
     * list that is shrinking under it. An empty or null list is left as is.
     */
    private void removeExitBeanById(String id) {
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
    }

    /**
     * Looks at getId, while removal looks at getOrganizeId; entries made by addSelectedBean carry
     * the same value in both.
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

    // 更新全选框状态
    private void updateAllCbStatus() {
        // Starts true, so an empty sub-list leaves the box ticked; one unchosen item makes it
        // false.
        boolean isAllCheck = true;
        for (int i = 0; i < chooseItemBeanList.size(); i++) {
            if (!chooseItemBeanList.get(i).isChoose())
                isAllCheck = false;
        }
        // The checked state is synced with the listener suppressed, so no select-all listener runs
        // from this method.
        mSyncingAllCb = true;
        mAllSelectedCb.setChecked(isAllCheck);
        mSyncingAllCb = false;
        // The drawable is set here as well because the select-all listener returns early during
        // the sync and does not swap it.
        if (isAllCheck)
            mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
        else
            mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
    }

    // 刷新已选择列表
    public void refresh() {
        // Re-registers a touch listener that lets the strip keep scrolling by touch.
        onableRecyclerView();
        int joinSize = mDisplayList.size();
        if (joinSize > 0) {
            mPopView.setVisibility(View.VISIBLE);
            // A new adapter is set on each refresh and the strip scrolls to the last, newest
            // entry.
            mRecycler.setAdapter(new RvAdapter(this, mDisplayList));
            mRecycler.scrollToPosition(mDisplayList.size() - 1);
            mOkBtn.setText("确定");
        } else {
            mPopView.setVisibility(View.GONE);
            mOkBtn.setText("确定");
        }

    }

    private void onableRecyclerView() {
        // Only attached when the strip exists and is visible; returning false passes touches on to
        // normal scrolling.
        if (mRecycler != null && mRecycler.getVisibility() == View.VISIBLE) {
            mRecycler.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    // return false 可滑动 true 不可滑动
                    return false;
                }
            });
        }
    }

    private void buildList() {
        // The select-all row appears only with two or more items; the empty view stays hidden in
        // both cases.
        if (chooseItemBeanList != null && chooseItemBeanList.size() > 1) {
            mAllLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mAllLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter = new OrganizationExpandAdapter(this, chooseItemBeanList);
        mListview.setAdapter(mAdapter);
    }

    /**
     * Shows each item as a group row with a checkbox. There are no children, so the list never
     * expands.
     */
    class OrganizationExpandAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        private List<ChooseItemBean> grouplist;

        public OrganizationExpandAdapter(Context context, List<ChooseItemBean> grouplist) {
            inflater = LayoutInflater.from(context);
            this.grouplist = grouplist;

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return grouplist.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return grouplist.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            final ChooseItemBean bean = (ChooseItemBean) this.getGroup(groupPosition);
            // Each call inflates a fresh row and ignores the recycled view, so no old listener is
            // carried over.
            view = inflater.inflate(R.layout.app_choose_members_for_share_groupitem, null);
            TextView name = (TextView) view.findViewById(R.id.groupname);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            // The state is set before the listener is attached, so binding a row does not fire the
            // handler.
            cb.setChecked(bean.isChoose());
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean flag = true;

                    if (isChecked) {
                        flag = true;
                        // Ticking adds a strip entry only when none exists, and unticking removes
                        // every entry matching the id.
                        if (!isExit(bean.getOrgaid())) {
                            addSelectedBean(bean.getOrgaid(), bean.getOrganame(), bean.getOrgaid(), true);
                        }
                    } else {
                        flag = false;
                        removeExitBeanById(bean.getOrgaid());
                    }

                    // After the flag is stored the row list, the strip and the select-all box are
                    // all redrawn, so the three stay in step.
                    bean.setChoose(flag);
                    notifyDataSetChanged();
                    refresh();
                    updateAllCbStatus();

                }
            });

            name.setText(bean.getOrganame());

            return view;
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
     * Shows the picked entries by name, each with a delete icon that unpicks it.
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
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.choose_pop_share_view_item, parent, false);
            return new RvViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RvViewHolder holder, int position) {
            final ContactSelectedBean bean = selected.get(position);
            holder.name.setText(bean.getName());

            holder.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deleting removes the strip entry, then clears the flag on the first sub-item
                    // with the same id so its row unticks, and finally re-syncs the select-all
                    // box.
                    removeExitBeanById(bean.getId());
                    refresh();
                    for (int i = 0; i < chooseItemBeanList.size(); i++) {
                        if (chooseItemBeanList.get(i).getOrgaid().equals(bean.getId())) {
                            chooseItemBeanList.get(i).setChoose(false);
                            break;
                        }

                    }

                    mAdapter.notifyDataSetChanged();

                    updateAllCbStatus();
                }
            });

        }

        /**
         * Builds image options with memory and disk caching, EXIF orientation, reset before
         * loading, a default user icon for loading, empty and failed images, and RGB_565 bitmaps.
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
     * 按子项内容尺寸测量的LinearLayoutManager
     */
    public static class WrappingLayoutManager extends LinearLayoutManager {

        /**
         * Reused result buffer for measureScrapChild: index 0 holds width and index 1 holds
         * height, margins included.
         */
        private int[] mMeasuredDimension = new int[2];

        public WrappingLayoutManager(Context context) {
            super(context);
        }

        /**
         * Measures every item and sums along the orientation, taking the cross size from the first
         * item. For example, a horizontal strip with items 80, 100 and 60 px wide and 40 px tall
         * gives width 240 and height 40, before the width is then fitted to the parent's spec.
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);
            int width = 0;
            int height = 0;
            for (int i = 0; i < state.getItemCount(); i++) {
                // Each item is measured with an UNSPECIFIED spec, so its own layout params decide
                // its size.
                measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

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
            // There is no break, so EXACTLY falls through to the later cases. EXACTLY overrides
            // the summed width, AT_MOST caps it at the parent bound, and UNSPECIFIED keeps it.
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                case View.MeasureSpec.AT_MOST:
                    width = Math.min(width, widthSize);
                case View.MeasureSpec.UNSPECIFIED:
            }

            // Only EXACTLY replaces the height; under AT_MOST the first item's height is kept
            // without a cap.
            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            setMeasuredDimension(width, height);
        }

        /**
         * Gets the view for a position from the recycler, measures it against the given specs
         * minus this manager's padding, stores the size plus margins, and hands the view back.
         */
        private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
                                       int[] measuredDimension) {
            View view = recycler.getViewForPosition(position);
            // When no view is returned the buffer keeps the previous item's values.
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(),
                        p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
                        p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // The view goes back to the recycler so measuring does not leave extra views
                // attached.
                recycler.recycleView(view);
            }
        }
    }

}
