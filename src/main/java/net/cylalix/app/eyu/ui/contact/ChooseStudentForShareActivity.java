/*
 * Lets the user pick students from organize groups, loaded from a cache or downloaded, and share
 * one net-disk resource with them over instant messaging. Loading fills the shared organizes list
 * with only usertype "0" members, preselects everything and opens the share dialog at once. Three
 * structures must stay in step on every change: the chosen flags on Organize and OrganizeMember
 * objects, which drive the expandable list; mSelectedOrganizeMember, which decides the recipients
 * and the OK count; and mDisplayList, the chips in the horizontal strip. Each handler updates all
 * three, then calls notifyDataSetChanged, refresh and updateAllCbStatus. Confirming sends a link
 * or file message plus an optional note, then stores a local copy per recipient in the background.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ContactSelectedBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.im.task.ZhxyMsgTask;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageUtil;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner adapters and listeners read and change the activity's fields directly, so a change
 * made to one selection structure has to be mirrored in the others by the same handler.
 */
public class ChooseStudentForShareActivity extends BaseActivity {

    private ExpandableListView mListview;
    private ImageButton mLeftBtn;
    private TextView mTitle;
    private Button rightBtn2, mOkBtn;
    private LinearLayout mPopView, mAllLayout;
    private RecyclerView mRecycler;
    private CheckBox mAllSelectedCb;

    /**
     * Groups as shown in the list, each holding only its usertype "0" members once steupList has
     * run; steupList appends to this list rather than replacing it.
     */
    private List<Organize> organizes = new ArrayList<Organize>();
    /**
     * Holds the list read from the cache or parsed from the response. Its Organize objects are the
     * same ones added to organizes, so the member filtering and chosen flags set in steupList land
     * on these objects too.
     */
    private List<Organize> mCacheList;

    /**
     * Avatar loading options with memory and disk caching and EXIF orientation, used for member
     * rows in getChildView.
     */
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Recipients: every chosen member, including members of fully chosen groups. buildToId,
     * saveMsgToDB and the OK button count all read from here, so its size, not the chip count, is
     * the number of people a share goes to.
     */
    private ArrayList<OrganizeMember> mSelectedOrganizeMember = new ArrayList<>();
    /**
     * Chips for the horizontal strip. A group chip has the organize id as its id and isOrganize
     * true; a member chip has the person id as its id and keeps its group's organize id, which
     * lets removeExitBeanById drop both kinds for one group.
     */
    private ArrayList<ContactSelectedBean> mDisplayList = new ArrayList<>();

    /**
     * Created in steupList; the handlers that call mAdapter.notifyDataSetChanged rely on the list
     * having loaded first.
     */
    private OrganizationExpandAdapter mAdapter;
    private CustomEmptyView mEmptyView;
    /**
     * Resource being shared, read from the launching intent; it stays null when the intent has no
     * such extra, and the dialog then shows no file details.
     */
    private ResourcesBean mResourceBean;
    /**
     * Set while updateAllCbStatus changes the select-all box from code, so the box's listener
     * returns at once instead of rebuilding the whole selection.
     */
    private boolean mUpdatingAllCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_student_for_share_view);
        if (getIntent() != null) {
            // The extra must have been put as a serialized ResourcesBean, or the cast fails.
            mResourceBean = (ResourcesBean) getIntent().getSerializableExtra("resourceBean");
        }
        initOptions();
        initView();
        // Runs last because, on a cache hit, steupList runs synchronously and needs the views and
        // listeners set up by initView.
        initData();
    }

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
        mTitle.setText("选择学生");

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mAllLayout = (LinearLayout) findViewById(R.id.allSchool);
        mEmptyView = (CustomEmptyView) findViewById(R.id.empty_layout);
        mOkBtn = (Button) findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        mAllSelectedCb = (CheckBox) findViewById(R.id.cb);
        // Rebuilds the selection from scratch: checking picks every member of every group and
        // leaves one group chip per group, while unchecking clears both lists and every chosen
        // flag. It runs on user taps and also when selectedAllStudent sets the box from code,
        // since that path does not set mUpdatingAllCb.
        mAllSelectedCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mUpdatingAllCb) {
                    return;
                }
                // Example: groups A with 3 members and B with 2 end with 5 entries in
                // mSelectedOrganizeMember and two chips, A and B.
                if (isChecked) {
                    mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
                    if (mSelectedOrganizeMember != null) {
                        mSelectedOrganizeMember.clear();
                    }
                    for (int i = 0; i < organizes.size(); i++) {
                        Organize organize = organizes.get(i);
                        // The group flag and every member flag are set so the list redraws with
                        // all boxes ticked.
                        organize.setChoose(true);
                        for (int j = 0; j < organize.getList().size(); j++) {
                            organize.getList().get(j).setChoose(true);
                        }

                        // Drops any existing chips and selected members of this group first, so
                        // its members are not added twice and any partial member chips give way to
                        // the group chip.
                        removeExitBeanById(organize.getOrganizeId());
                        if (mSelectedOrganizeMember != null) {
                            mSelectedOrganizeMember.addAll(organize.getList());
                        }

                        // A group chip is added only if no chip with that organize id already
                        // exists. Member chips of a partly chosen group are dropped first.
                        if (!isExit(organize.getOrganizeId())) {
                            addSelectedBean(organize.getOrganizeId(), organize.getOrganizeName(), organize.getOrganizeId(), true);
                        }
                    }
                    // notifyDataSetChanged redraws the checkboxes from the flags just set; refresh
                    // rebuilds the chip strip and the OK label.
                    mAdapter.notifyDataSetChanged();
                    refresh();
                } else {
                    // The button drawable is swapped by hand to match the checked state, here and
                    // wherever the box changes.
                    mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
                    if (mSelectedOrganizeMember != null) {
                        mSelectedOrganizeMember.clear();
                    }

                    for (int i = 0; i < organizes.size(); i++) {
                        Organize organize = organizes.get(i);
                        organize.setChoose(false);
                        for (int j = 0; j < organize.getList().size(); j++) {
                            organize.getList().get(j).setChoose(false);
                        }
                        // Clears this group's chips; mSelectedOrganizeMember is already empty from
                        // the clear above.
                        removeExitBeanById(organize.getOrganizeId());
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
        // The custom manager sizes the strip from its chips' measured sizes; see
        // WrappingLayoutManager.onMeasure.
        WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        // The adapter shares the live mDisplayList; refresh swaps in a fresh adapter over the same
        // list after each change.
        mRecycler.setAdapter(new RvAdapter(this, mDisplayList));
        mListview = (ExpandableListView) findViewById(R.id.expandlist);
        mListview.setGroupIndicator(null);
        // Returning false keeps the list's default expand and collapse on group taps.
        mListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        // Toggles one member: the row checkbox and the member flag flip together, the member joins
        // or leaves mSelectedOrganizeMember, and the chips are reshaped by OpenSelectedData or
        // mergeSelectedData. The group flag follows, cleared by any unchecked member and set once
        // the last unchecked member is checked.
        mListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Organize cbean = (Organize) parent.getExpandableListAdapter().getGroup(groupPosition);
                OrganizeMember mbean = (OrganizeMember) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                LinearLayout view = (LinearLayout) v;

                // The current state is read from the clicked row's checkbox; the row must be a
                // LinearLayout holding a view with id cb, or the casts fail.
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    mbean.setChoose(false);
                    // Any unchecked member means the group is no longer fully chosen.
                    if (cbean.isChoose()) {
                        cbean.setChoose(false);
                    }

                    mSelectedOrganizeMember.remove(mbean);
                    // Example: group A with p1, p2 and p3 all chosen shows chip A; unchecking p2
                    // swaps it for chips p1 and p3.
                    OpenSelectedData(cbean, mbean.getPersonid());
                } else {
                    cb.setChecked(true);
                    mbean.setChoose(true);
                    boolean flag = true;
                    mSelectedOrganizeMember.add(mbean);

                    // flag ends true only if every member, including the one just checked, is
                    // chosen; the loop does not stop at the first miss but the result is the same.
                    for (int i = 0; i < cbean.getList().size(); i++) {

                        if (!cbean.getList().get(i).isChoose()) {
                            flag = false;
                        }
                    }

                    if (flag) {
                        cbean.setChoose(true);
                    }

                    // With flag true the group's member chips collapse into one group chip;
                    // otherwise a chip for this member alone is appended.
                    mergeSelectedData(cbean, mbean.getPersonid(), mbean.getName(), flag);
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
     * Called once after loading. When every group is chosen the box is set checked; a change from
     * unchecked to checked fires its listener, which fills mSelectedOrganizeMember and the chips.
     * An empty group list leaves the box alone.
     */
    private void selectedAllStudent() {
        if (organizes != null && organizes.size() > 0) {
            boolean isAllSelect = true;
            for (int i = 0; i < organizes.size(); i++) {
                if (!organizes.get(i).isChoose()) {
                    isAllSelect = false;
                    break;
                }
            }

            if (isAllSelect) {
                mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
                mAllSelectedCb.setChecked(true);
            } else {
                mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
                mAllSelectedCb.setChecked(false);
            }
        }

    }

    /**
     * Appends a chip with no duplicate check; callers remove older entries first where that
     * matters.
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
     * Removes every selected member whose organize id equals id. Matches are gathered first and
     * removed in one call, so the list is not changed while it is walked.
     */
    private void removeAllClassBean(String id) {

        if (mSelectedOrganizeMember != null && mSelectedOrganizeMember.size() > 0) {
            ArrayList<OrganizeMember> temp = new ArrayList<>();
            for (int i = 0; i < mSelectedOrganizeMember.size(); i++) {
                OrganizeMember selectedBean = mSelectedOrganizeMember.get(i);
                if (selectedBean.getOrganizeId().equals(id)) {
                    temp.add(selectedBean);
                }
            }

            if (temp != null && temp.size() > 0) {
                mSelectedOrganizeMember.removeAll(temp);
            }
        }
    }

    /**
     * Removes only the first selected member with this person id; the break ends the loop right
     * after the removal, so shifted indexes are never read.
     */
    private void removeSelectedBean(String id) {
        if (mSelectedOrganizeMember != null && mSelectedOrganizeMember.size() > 0) {
            for (int i = 0; i < mSelectedOrganizeMember.size(); i++) {
                OrganizeMember selectedBean = mSelectedOrganizeMember.get(i);
                if (selectedBean.getPersonid().equals(id)) {
                    mSelectedOrganizeMember.remove(selectedBean);
                    break;
                }
            }
        }
    }

    /**
     * Unchooses every member with this person id in every group, and unchooses each such group,
     * since it can no longer be fully chosen.
     */
    private void updateSigleSelectStatus(String id) {
        for (int i = 0; i < organizes.size(); i++) {
            Organize organize = organizes.get(i);
            for (int j = 0; j < organize.getList().size(); j++) {
                OrganizeMember member = organize.getList().get(j);
                if (id.equals(member.getPersonid())) {
                    member.setChoose(false);
                    organize.setChoose(false);
                }
            }
        }
    }

    /**
     * Unchooses the group whose organize id equals id together with all its members; used when a
     * group chip is deleted.
     */
    private void updateAllSelectStatus(String id) {
        for (int i = 0; i < organizes.size(); i++) {
            Organize organize = organizes.get(i);
            if (id.equals(organize.getOrganizeId())) {
                organize.setChoose(false);
                for (int j = 0; j < organize.getList().size(); j++) {
                    OrganizeMember member = organize.getList().get(j);
                    member.setChoose(false);
                }
            }
        }
    }

    /**
     * Removes the first chip whose id equals id, which may be a group chip or a member chip; other
     * chips of the same group stay.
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
     * When flag is true, the group's member chips are replaced by one group chip. The new chip's
     * id is the organize id.
     */
    private void mergeSelectedData(Organize cbean, String id, String name, boolean flag) {
        // Example: group B has p4 and p5 with chip p4 present; checking p5 gives flag true, so
        // chip p4 is removed and chip B is added.
        if (flag) {
            if (mDisplayList != null && mDisplayList.size() > 0) {
                ArrayList<ContactSelectedBean> temp = new ArrayList<>();
                for (int i = 0; i < mDisplayList.size(); i++) {
                    ContactSelectedBean selectedBean = mDisplayList.get(i);
                    // Every chip of this group matches, member chips and any group chip alike,
                    // since both carry the organize id.
                    if (selectedBean.getOrganizeId().equals(cbean.getOrganizeId())) {
                        temp.add(selectedBean);
                    }
                }
                mDisplayList.removeAll(temp);
                addSelectedBean(cbean.getOrganizeId(), cbean.getOrganizeName(), cbean.getOrganizeId(), true);
            }
        } else {
            addSelectedBean(id, name, cbean.getOrganizeId(), false);
        }

    }

    /**
     * Called after a member is unchecked, and does nothing while there are no chips. If the group
     * still has its group chip, that chip is split into chips for every other member; otherwise
     * only the member's own chip is removed.
     */
    private void OpenSelectedData(Organize cbean, String id) {
        if (mDisplayList != null && mDisplayList.size() > 0) {
            boolean exitClass = false;
            for (int i = 0; i < mDisplayList.size(); i++) {
                ContactSelectedBean selectedBean = mDisplayList.get(i);
                // Only a group chip of this group counts; member chips of the same group do not
                // set exitClass.
                if (selectedBean.isOrganize() && selectedBean.getOrganizeId().equals(cbean.getOrganizeId())) {
                    mDisplayList.remove(selectedBean);
                    exitClass = true;
                    break;
                }
            }

            // exitClass means the group was fully chosen a moment ago, so every member except the
            // one being removed gets its own chip back.
            if (exitClass) {
                for (int i = 0; i < cbean.getList().size(); i++) {
                    OrganizeMember member = cbean.getList().get(i);
                    if (!member.getPersonid().equals(id)) {
                        addSelectedBean(member.getPersonid(), member.getName(), member.getOrganizeId(), false);
                    }
                }
            } else {
                removeExitBean(id);
            }
        }
    }

    /**
     * Removes every chip and every selected member tagged with this organize id, clearing the
     * group before it is selected as a whole. Matches are gathered first and removed together.
     */
    private void removeExitBeanById(String id) {
        ArrayList<ContactSelectedBean> temp = new ArrayList<>();
        if (mDisplayList != null && mDisplayList.size() > 0) {
            for (int i = 0; i < mDisplayList.size(); i++) {
                ContactSelectedBean selectedBean = mDisplayList.get(i);
                if (selectedBean.getOrganizeId().equals(id)) {
                    temp.add(selectedBean);
                }
            }
            mDisplayList.removeAll(temp);
        }

        ArrayList<OrganizeMember> temp2 = new ArrayList<>();
        if (mSelectedOrganizeMember != null && mSelectedOrganizeMember.size() > 0) {
            for (int i = 0; i < mSelectedOrganizeMember.size(); i++) {
                OrganizeMember selectedBean = mSelectedOrganizeMember.get(i);
                if (selectedBean.getOrganizeId().equals(id)) {
                    temp2.add(selectedBean);
                }
            }
            mSelectedOrganizeMember.removeAll(temp2);
        }

    }

    /**
     * True if any chip, group or member, has this id; group chips use the organize id as their id.
     */
    private boolean isExit(String id) {
        boolean isExit = false;
        for (int i = 0; i < mDisplayList.size(); i++) {
            ContactSelectedBean selectedBean = mDisplayList.get(i);
            if (selectedBean.getId().equals(id)) {
                isExit = true;
                break;
            }
        }

        return isExit;
    }

    /**
     * Total members across all groups compared with the selection size. Example: groups of 3 and 2
     * give 5, and the box is checked only with 5 selected members.
     */
    private void updateAllCbStatus() {
        int allCount = 0;
        for (int i = 0; i < organizes.size(); i++) {
            allCount += organizes.get(i).getList().size();
        }

        // The checked state is synced with the listener suppressed, so it does not rebuild the
        // selection.
        mUpdatingAllCb = true;
        mAllSelectedCb.setChecked(allCount == mSelectedOrganizeMember.size());
        mUpdatingAllCb = false;
        if (allCount == mSelectedOrganizeMember.size()) {
            mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
        } else {
            mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
        }
    }

    public void refresh() {
        onableRecyclerView();
        // Visibility depends on the chip count, while the label count below uses the selected
        // members.
        int joinSize = mDisplayList.size();
        if (joinSize > 0) {
            mPopView.setVisibility(View.VISIBLE);
            // A new adapter over the same list makes the strip rebind every chip.
            mRecycler.setAdapter(new RvAdapter(ChooseStudentForShareActivity.this, mDisplayList));
            // Scrolls toward the end so the newest chip is in view.
            mRecycler.scrollToPosition(mDisplayList.size());
            // Example: one group chip for a class of 30 gives the label 确定(30).
            int actual = mSelectedOrganizeMember.size();
            mOkBtn.setText("确定" + "(" + actual + ")");
        } else {
            mPopView.setVisibility(View.GONE);
            mOkBtn.setText("确定");
        }
    }

    /**
     * Builds the confirm dialog: a title naming the chips, a preview chosen from the resource's
     * format and extension, a note field and two buttons. Cancel only closes the dialog; confirm
     * sends and closes the screen.
     */
    private void showShareDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(ChooseStudentForShareActivity.this);
        View view = View.inflate(ChooseStudentForShareActivity.this, R.layout.resource_share_tips_dialog_view, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView fileName = (TextView) view.findViewById(R.id.fileName);

        TextView fileExt = (TextView) view.findViewById(R.id.des1);
        TextView fileSize = (TextView) view.findViewById(R.id.des2);
        final EditText editText = (EditText) view.findViewById(R.id.et_content);
        RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.photo);
        ImageView img_thumb = (ImageView) view.findViewById(R.id.img_thumb);
        ImageView img_play = (ImageView) view.findViewById(R.id.img_play);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.office_layout);

        // The title lists chip names, so a fully chosen group shows as its group name rather than
        // as every member.
        title.setText("分享给" + buildShareName());

        if (mResourceBean != null) {
            String file_ext = mResourceBean.fileExt;
            String format = mResourceBean.format;
            //如果format==0.则为快链
            if (!TextUtils.isEmpty(format) && format.equals("0")) {
                relativeLayout.setVisibility(View.VISIBLE);
                fileName.setText(mResourceBean.title);
                fileExt.setVisibility(View.GONE);
                fileSize.setVisibility(View.GONE);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_work_extra_link));
            } else if (file_ext.equals("mp4") || file_ext.equals("avi") || file_ext.equals("rmvb") || file_ext.equals("rm")
                    || file_ext.equals("asf") || file_ext.equals("mpg") || file_ext.equals("mpeg") || file_ext.equals("wmv")
                    || file_ext.equals("mkv") || file_ext.equals("vob")) {
                // Video extensions show the thumbnail with a play overlay and hide the file row.
                // Matching is case-sensitive, so an upper-case extension falls through to the
                // generic file row.
                relativeLayout.setVisibility(View.GONE);
                img_thumb.setVisibility(View.VISIBLE);
                img_play.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mResourceBean.thumbnailUrl)) {
                    ImageLoader.getInstance().displayImage(mResourceBean.thumbnailUrl, img_thumb);
                }

            } else if (file_ext.equals("png") || file_ext.equals("bmp") || file_ext.equals("gif") || file_ext.equals("jpg")
                    || file_ext.equals("jpeg") || file_ext.equals("tiff")) {
                // Images show a thumbnail, falling back to the full file at the net-disk download
                // URL when no thumbnail URL is set.
                relativeLayout.setVisibility(View.GONE);
                img_thumb.setVisibility(View.VISIBLE);
                img_play.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mResourceBean.thumbnailUrl)) {
                    ImageLoader.getInstance().displayImage(mResourceBean.thumbnailUrl, img_thumb);
                } else {
                    String originUrl = HttpActions.NETDISK_FILEDOWNLOAD_URL + mResourceBean.resId;
                    ImageLoader.getInstance().displayImage(originUrl, img_thumb);
                }
            } else {
                // Any other extension shows a file row with icon, extension and size. fileLength
                // must be a decimal string, since Long.valueOf throws on anything else; an empty
                // length leaves the size text unset.
                relativeLayout.setVisibility(View.VISIBLE);
                fileName.setText(mResourceBean.title);
                fileExt.setText(mResourceBean.fileExt);
                imageView.setImageDrawable(getResources().getDrawable(mResourceBean.getResourceIcon()));
                if (!TextUtils.isEmpty(mResourceBean.fileLength)) {
                    fileSize.setText(WorkExtraUtil.formetFileSize(Long.valueOf(mResourceBean.fileLength)));
                }
            }
        }
        // report_view acts as cancel and report_exit as confirm.
        Button leftBtn = (Button) view.findViewById(R.id.report_view);
        Button right = (Button) view.findViewById(R.id.report_exit);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link or file share path is sent from here. The toast and finish run right away,
                // without waiting for any send result.
                dialogBuilder.dismiss();
                String fileExt = mResourceBean.fileExt;
                // Same format test as the preview: "0" takes the link path, anything else the file
                // path. The note is trimmed, and an empty note sends no extra message.
                if ("0".equals(mResourceBean.format)) {
                    sendShareLinkMessage(editText.getText().toString().trim());
                } else {
                    sendShareMessage(editText.getText().toString().trim());
                }
                Toast.makeText(ChooseStudentForShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        dialogBuilder.setCustomView(view, this);
        dialogBuilder.withTitle(null).withMessage(null);
        dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
        // With cancelable off, back presses and outside taps do not dismiss the dialog, so it ends
        // only through its two buttons.
        dialogBuilder.setCancelable(false);
    }


    /**
     * Sends the link as one type 0 message addressed to all recipients at once, their ids
     * comma-joined in toId, over the IM connection; an optional note follows as a second type 0
     * message. Local copies are then stored by saveMsgToDB. With no recipients toId is empty and
     * nothing is sent or saved.
     */
    private void sendShareLinkMessage(String leaveMessage) {
        String toId = buildToId(false);
        if (!TextUtils.isEmpty(toId)) {
            //先发快链
            String msg = mResourceBean.url;
            Message message = new Message();
            // The same numeric id goes into the message and into the task that packages it.
            long cmsgId = MessageIdHelper.getMe().getLongId();
            message.setMsgId(String.valueOf(cmsgId));
            message.setType(0);
            message.setToId(toId);
            message.setToName(EyuPreference.I().getRealName());
            message.setFromId(EyuPreference.I().getPersonId());
            message.setFromName(EyuPreference.I().getRealName());
            message.setUserType(EyuPreference.I().getUserType());
            message.setIsGroup(0);
            message.setContent(msg);
            message.setFromOrTo(Constant.MsgWay.SEND);
            // Every timestamp is the device clock minus the stored "Relative_time" value, which is
            // 0 when unset.
            long relative_time = EyuPreference.I().getLong("Relative_time", 0);
            message.setCreateTime(System.currentTimeMillis() - relative_time);
            message.setTopTime(System.currentTimeMillis() - relative_time);
            message.setState(0);
            message.setReadTime(System.currentTimeMillis() - relative_time);
            message.setLatitude(0d);
            message.setLongitude(0d);
            message.setMetaData(0L);
            // UserMsgTask turns the message into a NetMessageData packet that the shared IM
            // connector sends.
            NetMessageData body = new UserMsgTask(ChooseStudentForShareActivity.this, message, cmsgId).packageMsg();
            IMConnectorManager.getInstance().send(body);

            // The note gets its own id and is sent after the link, with the same recipients and
            // timestamp rule.
            if (!TextUtils.isEmpty(leaveMessage)) {
                Message leave_message = new Message();
                long leave_message_id = MessageIdHelper.getMe().getLongId();
                leave_message.setMsgId(String.valueOf(leave_message_id));
                leave_message.setType(0);
                leave_message.setToId(toId);
                leave_message.setToName(EyuPreference.I().getRealName());
                leave_message.setFromId(EyuPreference.I().getPersonId());
                leave_message.setFromName(EyuPreference.I().getRealName());
                leave_message.setUserType(EyuPreference.I().getUserType());
                leave_message.setIsGroup(0);
                leave_message.setContent(leaveMessage);
                leave_message.setFromOrTo(Constant.MsgWay.SEND);
                long relativeTime = EyuPreference.I().getLong("Relative_time", 0);
                leave_message.setCreateTime(System.currentTimeMillis() - relativeTime);
                leave_message.setTopTime(System.currentTimeMillis() - relativeTime);
                leave_message.setState(0);
                leave_message.setReadTime(System.currentTimeMillis() - relativeTime);
                leave_message.setLatitude(0d);
                leave_message.setLongitude(0d);
                leave_message.setMetaData(0L);
                NetMessageData msgbody = new UserMsgTask(ChooseStudentForShareActivity.this, leave_message, leave_message_id).packageMsg();
                IMConnectorManager.getInstance().send(msgbody);
            }
            // Stored as type 0 with the resource URL as content, matching what was sent.
            saveMsgToDB(0, leaveMessage);
        }
    }

    /**
     * Sends the file as a type 82 message whose content is a JSON description of the resource,
     * with recipients joined by "|" and posted through ZhxyMsgTask rather than the IM connector.
     * The optional note still goes over the IM connector as type 0 with comma-joined recipients.
     */
    private void sendShareMessage(String leaveMessage) {
        String toId = buildToId(true);
        if (!TextUtils.isEmpty(toId)) {
            // A JSONException here is only printed; the message goes out with whichever fields
            // were put before it.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("fileName", mResourceBean.title);
                jsonObject.put("fileSize", mResourceBean.fileLength);
                jsonObject.put("fileViewUrl", mResourceBean.html4Path);
                // The download URL is the net-disk download base followed by the resource id.
                jsonObject.put("fileDownUrl", HttpActions.NETDISK_FILEDOWNLOAD_URL + mResourceBean.resId);
                jsonObject.put("fileType", mResourceBean.fileExt);
                jsonObject.put("reSourceId", mResourceBean.resId);
                jsonObject.put("fileFid", mResourceBean.fid);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String msg = jsonObject.toString();
            Message message = new Message();
            long cmsgId = MessageIdHelper.getMe().getLongId();
            message.setMsgId(String.valueOf(cmsgId));
            message.setType(82);
            message.setToId(toId);
            message.setToName(EyuPreference.I().getRealName());
            message.setFromId(EyuPreference.I().getPersonId());
            message.setFromName(EyuPreference.I().getRealName());
            message.setUserType(EyuPreference.I().getUserType());
            message.setIsGroup(0);
            message.setContent(msg);
            message.setFromOrTo(Constant.MsgWay.SEND);
            long relative_time = EyuPreference.I().getLong("Relative_time", 0);
            message.setCreateTime(System.currentTimeMillis() - relative_time);
            message.setTopTime(System.currentTimeMillis() - relative_time);
            message.setState(0);
            message.setReadTime(System.currentTimeMillis() - relative_time);
            message.setLatitude(0d);
            message.setLongitude(0d);
            message.setMetaData(0L);
            // The file message is posted through ZhxyMsgTask, not packaged and sent through the IM
            // connector like the note.
            new ZhxyMsgTask(ChooseStudentForShareActivity.this, message, cmsgId).postMsg();

            if (!TextUtils.isEmpty(leaveMessage)) {
                Message leave_message = new Message();
                long leave_message_id = MessageIdHelper.getMe().getLongId();
                leave_message.setMsgId(String.valueOf(leave_message_id));
                leave_message.setType(0);
                // The note uses comma-joined ids, like the link path, not the "|" list of the file
                // message.
                leave_message.setToId(buildToId(false));
                leave_message.setToName(EyuPreference.I().getRealName());
                leave_message.setFromId(EyuPreference.I().getPersonId());
                leave_message.setFromName(EyuPreference.I().getRealName());
                leave_message.setUserType(EyuPreference.I().getUserType());
                leave_message.setIsGroup(0);
                leave_message.setContent(leaveMessage);
                leave_message.setFromOrTo(Constant.MsgWay.SEND);
                long relativeTime = EyuPreference.I().getLong("Relative_time", 0);
                leave_message.setCreateTime(System.currentTimeMillis() - relativeTime);
                leave_message.setTopTime(System.currentTimeMillis() - relativeTime);
                leave_message.setState(0);
                leave_message.setReadTime(System.currentTimeMillis() - relativeTime);
                leave_message.setLatitude(0d);
                leave_message.setLongitude(0d);
                leave_message.setMetaData(0L);
                NetMessageData msgbody = new UserMsgTask(ChooseStudentForShareActivity.this, leave_message, leave_message_id).packageMsg();
                IMConnectorManager.getInstance().send(msgbody);
            }
            // Local copies keep type 82 and the same JSON fields.
            saveMsgToDB(82, leaveMessage);
        }
    }

    /**
     * Writes one local record per selected member, plus one for the note when present, and hands
     * them to ProcessTask for a background insert. Content mirrors what was sent: the URL for type
     * 0, the resource JSON for other types besides 2. Records use state 1, read time 0, user type
     * "0" and the raw device clock without the Relative_time offset.
     */
    private void saveMsgToDB(int sendType, String leaveMessage) {
        // Reads the current user stored under "eyu.user"; its person id and name fill the sender
        // fields.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String content;
        if (sendType == 2) {
            content = HttpActions.NETDISK_FILEDOWNLOAD_URL
                    + mResourceBean.resId;
            File imageFile = new File(mResourceBean.getDownLoadFilePath());
            if (!imageFile.exists()) {
                imageFile = ImageLoader.getInstance().getDiskCache().get(content);
            }
            if (imageFile != null && imageFile.exists()) {
                ImageSize localSize = ImageUtil.getLocalImgSize(imageFile.getAbsolutePath());
                if (localSize != null) {
                    content += "," + localSize.getWidth() + "," + localSize.getHeight();
                }
            }
        } else if (sendType == 0) {
            // Link shares store the resource URL as content.
            content = mResourceBean.url;
        } else {
            // Other types rebuild the same JSON fields sent by sendShareMessage.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("fileName", mResourceBean.title);
                jsonObject.put("fileSize", mResourceBean.fileLength);
                jsonObject.put("fileViewUrl", mResourceBean.html4Path);
                jsonObject.put("fileDownUrl", HttpActions.NETDISK_FILEDOWNLOAD_URL + mResourceBean.resId);
                jsonObject.put("fileType", mResourceBean.fileExt);
                jsonObject.put("reSourceId", mResourceBean.resId);
                jsonObject.put("fileFid", mResourceBean.fid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            content = jsonObject.toString();
        }

        HashSet<Message> messages = new HashSet<>();
        // Each recipient gets a record with its own id, even though the network message was
        // addressed to all recipients at once.
        for (OrganizeMember contact : mSelectedOrganizeMember) {
            Message message = new Message();
            message.setMsgId(MessageIdHelper.getMe().getStringId());
            message.setFromId(user.getPersonid());
            message.setFromName(user.getName());
            message.setToId(contact.getPersonid());
            message.setUserType("0");
            message.setType(sendType);
            message.setFromOrTo(Constant.MsgWay.SEND);
            message.setContent(content);
            message.setCreateTime(System.currentTimeMillis());
            message.setTopTime(System.currentTimeMillis());
            message.setState(1);
            message.setReadTime(0L);
            messages.add(message);

            if (!TextUtils.isEmpty(leaveMessage)) {
                Message leave_message = new Message();
                leave_message.setMsgId(MessageIdHelper.getMe().getStringId());
                leave_message.setFromId(user.getPersonid());
                leave_message.setFromName(user.getName());
                leave_message.setToId(contact.getPersonid());
                leave_message.setUserType("0");
                leave_message.setType(0);
                leave_message.setFromOrTo(Constant.MsgWay.SEND);
                leave_message.setContent(leaveMessage);
                leave_message.setCreateTime(System.currentTimeMillis());
                leave_message.setTopTime(System.currentTimeMillis());
                leave_message.setState(1);
                leave_message.setReadTime(0L);
                messages.add(leave_message);
            }
            new ProcessTask().execute(new ArrayList<>(messages));
        }
    }

    /**
     * Joins chip names with "、". Example: chips A and B give "A、B"; no chips give an empty string.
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
     * Joins selected person ids with "|" for file messages and "," otherwise. Example: p1, p2 and
     * p3 give "p1|p2|p3" or "p1,p2,p3". The result is empty when nothing is selected, which makes
     * both send methods skip.
     */
    private String buildToId(boolean isFile) {
        String s = "";
        if (mSelectedOrganizeMember != null && mSelectedOrganizeMember.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mSelectedOrganizeMember.size(); i++) {
                sb.append(mSelectedOrganizeMember.get(i).getPersonid());
                if (i != mSelectedOrganizeMember.size() - 1) {
                    if (isFile) {
                        sb.append("|");
                    } else {
                        sb.append(",");
                    }
                }
            }
            Log.d("T9", " sb = " + sb.toString());
            s = sb.toString();
        }
        return s;
    }

    /**
     * Chip strip adapter over a list reference it does not copy; each chip's delete icon undoes
     * that chip's selection.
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
            // bean is final, so the click handler removes the chip bound here.
            final ContactSelectedBean bean = selected.get(position);
            holder.name.setText(bean.getName());
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting a group chip unselects the whole group; deleting a member chip
                    // unselects that person in every group and clears those groups' flags. The
                    // strip, the list and the select-all box are then redrawn.
                    String id = bean.getId();
                    removeExitBean(id);
                    if (bean.isOrganize()) {
                        removeAllClassBean(bean.getOrganizeId());
                        updateAllSelectStatus(bean.getOrganizeId());
                    } else {
                        removeSelectedBean(id);
                        updateSigleSelectStatus(id);
                    }
                    refresh();
                    mAdapter.notifyDataSetChanged();
                    updateAllCbStatus();
                }
            });
        }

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
            // One item per chip.
            return selected.size();
        }
    }

    /**
     * Holds the chip's name text and delete icon, looked up once per inflated item.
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
     * Attaches a touch listener that returns false, so touches still reach the strip's own
     * scrolling; it is set only while the strip is visible.
     */
    private void onableRecyclerView() {
        if (mRecycler != null && mRecycler.getVisibility() == View.VISIBLE) {
            mRecycler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return false;
                }
            });
        }
    }

    /**
     * Uses the Organize list cached under "eyu.organize" when present; otherwise posts login
     * credentials to the organize endpoint and parses the reply. Either way steupList builds the
     * screen.
     */
    private void initData() {
        ArrayList<Organize> cachelist = (ArrayList<Organize>) EyuApplication.I.readObject("eyu.organize");
        if (cachelist != null) {
            mCacheList = cachelist;
            steupList(cachelist);
        } else {
            FinalHttp http = new FinalHttp();
            // A timeout of 60000 ms, one minute.
            http.configTimeout(60000);
            AjaxParams params = new AjaxParams();
            String pwd = EyuPreference.I().getPwd();
            // Accounts with a stored password send username and password; others send the stored
            // third-party login type and id.
            if (!TextUtils.isEmpty(pwd)) {
                params.put("username", EyuPreference.I().getAccount());
                params.put("password", EyuPreference.I().getPwd());
            } else {
                String opertype = EyuPreference.I().getString("third_login_type", "");
                String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
                params.put("opertype", opertype);
                params.put("thirdaccount", thirdaccount);
            }
            // The platform code comes from a preference keyed by the account plus
            // "_loginPlatformCode", empty when unset.
            params.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
            http.post(HttpActions.GETORGANIZE, params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String t) {
                    // An empty reply leaves the screen unbuilt; the parsed list is kept in
                    // mCacheList and not written back to the cache here.
                    if (!TextUtils.isEmpty(t)) {
                        mCacheList = Organize.parseJSON(t);
                        steupList(mCacheList);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                }
            });
        }
    }

    /**
     * Keeps only members whose usertype is "0", replacing each group's member list in place, and
     * marks every group and kept member chosen so the screen opens fully selected. It then sets
     * the empty view, shows the select-all row only with more than one group, binds the adapter,
     * syncs the select-all box and opens the share dialog.
     */
    private void steupList(List<Organize> list) {
        for (int i = 0; i < list.size(); i++) {
            Organize organize = list.get(i);
            organize.setChoose(true);

            List<OrganizeMember> organizeMembers = organize.getList();
            List<OrganizeMember> tempOrganizeMembers = new ArrayList();
            for (int j = 0; j < organizeMembers.size(); j++) {
                OrganizeMember organizeMember = organizeMembers.get(j);
                if ("0".equals(organizeMember.getUsertype())) {
                    organizeMember.setChoose(true);
                    tempOrganizeMembers.add(organizeMember);
                }
            }
            organize.setList(tempOrganizeMembers);
            organizes.add(organize);
        }

        if (list == null || list.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            // A single group hides the select-all row; its group checkbox covers the same members.
            if (list.size() > 1) {
                mAllLayout.setVisibility(View.VISIBLE);
            } else {
                mAllLayout.setVisibility(View.GONE);
            }
        }

        mAdapter = new OrganizationExpandAdapter(ChooseStudentForShareActivity.this, organizes);
        mListview.setAdapter(mAdapter);

        // Must run before showShareDialog, because the select-all listener it can trigger fills
        // the chips and recipients that the dialog title and the sends read.
        selectedAllStudent();
        // No dialog is opened for a screen that is already finishing.
        if (!isFinishing()) {
            showShareDialog();
        }
    }

    /**
     * Builds members from a JSON array, copying id, name, subject, user type and avatar list;
     * entries with an empty account are dropped. A null or empty array gives an empty list.
     */
    private List<OrganizeMember> getStudentList(JSONArray array) {
        List<OrganizeMember> list = new ArrayList<OrganizeMember>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                OrganizeMember bean = new OrganizeMember();
                bean.setPersonid(item.optString("personid"));
                bean.setName(item.optString("name"));
                bean.setSubjectName(item.optString("subjectName"));
                bean.setUsertype(item.optString("usertype"));
                bean.setHeadimglist(getLogoList(item.optJSONArray("logourl")));
                String account = item.optString("account");
                if (!TextUtils.isEmpty(account)) {
                    bean.setAccount(account);
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * Collects the "logourl" string of each object in the array; a null or empty array gives an
     * empty list.
     */
    private List<String> getLogoList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optJSONObject(i).optString("logourl"));
            }
        }
        return list;
    }

    /**
     * Serves groups and members straight from organizes; rows are inflated fresh on every call and
     * their checkboxes are set from the chosen flags.
     */
    class OrganizationExpandAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        private List<Organize> grouplist;

        public OrganizationExpandAdapter(Context context, List<Organize> grouplist) {
            inflater = LayoutInflater.from(context);
            this.grouplist = grouplist;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return grouplist.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final OrganizeMember bean = (OrganizeMember) getChild(groupPosition, childPosition);

            // A new row per call, so no state from a recycled row carries over.
            View view = inflater.inflate(R.layout.app_choose_memember_for_share_childitem, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            ImageView headimg = (ImageView) view.findViewById(R.id.headimg);

            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            cb.setChecked(bean.isChoose());
            List<String> headimglist = bean.getHeadimglist();
            // The avatar URL is the head-image query base followed by the person id.
            String headimgUrl = HttpActions.QUERYHEADBYID + bean.getPersonid();

            mImageLoader.displayImage(headimgUrl, headimg, mOptions);
            name.setText(bean.getName());
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return grouplist.get(groupPosition).getList().size();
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
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            final Organize bean = (Organize) getGroup(groupPosition);
            View convertView = inflater.inflate(R.layout.app_choose_members_for_share_groupitem, null);
            TextView name = (TextView) convertView.findViewById(R.id.groupname);
            ImageView icon = (ImageView) convertView.findViewById(R.id.expand_icon);
            icon.setVisibility(View.VISIBLE);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            // The state is set before the listener is attached, so binding the row does not fire
            // it.
            cb.setChecked(bean.isChoose());
            // Tapping a group box selects or clears the whole group. Checking clears any partial
            // member chips and selected members of this group, then adds all members and one group
            // chip; unchecking removes all members from the selection and removes the group chip.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    List<OrganizeMember> memlist = bean.getList();
                    boolean flag;
                    if (isChecked) {
                        flag = true;
                        removeExitBeanById(bean.getOrganizeId());
                        mSelectedOrganizeMember.addAll(memlist);
                        addSelectedBean(bean.getOrganizeId(), bean.getOrganizeName(), bean.getOrganizeId(), true);
                    } else {
                        flag = false;
                        mSelectedOrganizeMember.removeAll(memlist);
                        removeExitBean(bean.getOrganizeId());
                    }
                    for (int i = 0; i < memlist.size(); i++) {
                        // Every member flag follows the group box, so the redraw shows the whole
                        // group ticked or cleared.
                        memlist.get(i).setChoose(flag);
                    }
                    bean.setChoose(flag);
                    notifyDataSetChanged();
                    refresh();
                    updateAllCbStatus();
                }
            });

            // The arrow points up while the group is expanded and down while it is collapsed.
            if (isExpanded) {
                icon.setImageResource(R.drawable.archives_range_arrow_up);
            } else {
                icon.setImageResource(R.drawable.archives_range_arrow_down);
            }
            name.setText(bean.getOrganizeName());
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
     * A LinearLayoutManager that measures every chip itself, so the strip can take the size of its
     * content.
     */
    public static class WrappingLayoutManager extends LinearLayoutManager {
        /**
         * Scratch array reused for each measured child: width, then height, margins included.
         */
        private int[] mMeasuredDimension = new int[2];

        public WrappingLayoutManager(Context context) {
            super(context);
        }

        // onMeasure walks the items itself, so RecyclerView must set the state's item count from
        // the adapter before calling it, as it does only without auto-measure.
        @Override
        public boolean isAutoMeasureEnabled() {
            return false;
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // Horizontal: width is the sum of all child widths and height that of the first child;
            // vertical is the other way round. Example: chips 80, 100 and 90 px wide and 40 px
            // tall give 270 by 40.
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);

            int width = 0;
            int height = 0;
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

            // Only EXACTLY replaces the summed size; AT_MOST and UNSPECIFIED keep the content size
            // without comparing it to the given bound. The empty cases after EXACTLY just end the
            // switch.
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            // With no items the size is 0 by 0 unless a mode is EXACTLY.
            setMeasuredDimension(width, height);
        }

        /**
         * Fetches the view for a position from the recycler, measures it against the spec minus
         * this manager's padding and its own layout size, and records that size plus margins.
         */
        private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // The view goes back to the recycler so the layout pass can reuse it.
                recycler.recycleView(view);
            }
        }

    }

    /**
     * Stores messages on a background thread in one transaction, inserting or replacing by key.
     * Returns false when given no list or an empty one; the result is not used.
     */
    private class ProcessTask extends AsyncTask<List<Message>, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(List<Message>... params) {
            Boolean b = false;
            if (params != null && params.length != 0) {
                List<Message> messages = params[0];
                if (messages == null || messages.size() == 0) {
                    return false;
                }

                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                // All records are written in one transaction; an existing row with the same key is
                // replaced.
                messageDao.insertOrReplaceInTx(messages);
                b = true;
            }

            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }
}
