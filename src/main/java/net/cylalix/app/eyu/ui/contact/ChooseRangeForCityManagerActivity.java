/*
 * Lets a user pick a send range made of areas and their schools, then returns the choice to the
 * caller. The area list and the current selection come in through the starting intent. Tapping an
 * area fetches its schools once, caches them on the area bean and switches the same expandable
 * list to show them; chooseLevel and subItemIndex record which level and which area are on screen.
 * Each row tick, select-all change and chip delete edits both the choose flags on the beans and
 * mDisplayList, the chips in the horizontal RecyclerView. A fully chosen area is shown as one area
 * chip instead of one chip per school, and the OK button sends both lists back with RESULT_OK.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ChooseItemBean;
import net.cylalix.app.eyu.entity.ChooseSchoolBean;
import net.cylalix.app.eyu.entity.ContactSelectedBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.CustomEmptyView;

import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the listeners and the inner adapters: chooseLevel,
 * subItemIndex, the area beans and mDisplayList.
 */
public class ChooseRangeForCityManagerActivity extends BaseActivity {
    private LinearLayout mAllLayout;
    private ImageButton mLeftBtn;
    private TextView mTitle;
    private Button mOkBtn, rightBtn2;
    private ExpandableListView mListview;
    private OrganizationExpandAdapter mAdapter;
    private JyUser mJyUser;
    private RecyclerView mRecycler;
    private CheckBox mAllSelectedCb;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    private CustomEmptyView mEmptyView;

    /**
     * Selected entries shown as chips and returned as "displayList". onCreate replaces it with the
     * intent's list, and each RvAdapter gets this same list object, so edits here show on the next
     * refresh.
     */
    private ArrayList<ContactSelectedBean> mDisplayList = new ArrayList<>();
    private List<Organize> mCacheList;
    private LinearLayout mPopView;
    /**
     * Areas at the top level. Each area bean's getList() holds its schools once they are fetched,
     * and the choose flags on these beans are returned to the caller.
     */
    private ArrayList<ChooseItemBean> chooseItemBeanList = new ArrayList<ChooseItemBean>();
    /**
     * Scratch list for the schools of the area most recently fetched or opened. The adapter gets a
     * clone of it, and unticking a school under a fully chosen area rebuilds chips from it.
     */
    private ArrayList<ChooseItemBean> chooseSchoolItemBeanList = new ArrayList<ChooseItemBean>();
    private String chooseLevel;//选人级别1区  2学校
    /**
     * Position in chooseItemBeanList of the area whose schools are on screen; it only has meaning
     * while chooseLevel is "2".
     */
    private int subItemIndex;
    /**
     * Label of the select-all row; it shows the user's area name or the name of the opened area.
     */
    private TextView tvAll;
    private final int SEND_RANGE_CITY_SCHOOL = 1;
    /**
     * True while updateAllCbStatus brings the select-all box's checked state in line with the
     * list, so its listener does not change the selection.
     */
    private boolean mSyncingAllCb;

    /**
     * The ImageLoader singleton is fetched at construction.
     */
    public ChooseRangeForCityManagerActivity() {
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initView finds the views that refresh and updateAllCbStatus touch,
        // and buildList creates mAdapter, which the select-all listener uses once the user taps
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_student_for_share_view);
        if (getIntent() != null) {
            mDisplayList = (ArrayList<ContactSelectedBean>) getIntent().getSerializableExtra("displayList");
            chooseItemBeanList = (ArrayList<ChooseItemBean>) getIntent().getSerializableExtra("chooseItemBeanList");
        }
        // The logged-in user is read from the application's stored object; its level and area name
        // decide the drill-down and the select-all label.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // Start at the area level.
        chooseLevel = "1";
        initOptions();
        initView();
        refresh();
        buildList();
        updateAllCbStatus();
        // Only a level 1 user gets the drill-down. Here the schools for the user's own org are
        // requested and attached to the first area (index 0) without changing the screen.
        if (mJyUser.getLevel() == 1) {
            getCitySchoolList(mJyUser.getOrgid(), 0);
        }
    }

    /**
     * Image options with memory and disc caching and EXIF-aware rotation, kept in mOptions.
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
        // Back steps up one level: from the school view it returns to the area list, and only at
        // the area level does it close the screen without a result.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (chooseLevel.equals("2")) {
                    chooseLevel = "1";
                    // Restore the select-all label to the user's area name, or to the default text
                    // when there is none.
                    if (mJyUser.getAreaName() != null && !mJyUser.getAreaName().equals("")) {
                        tvAll.setText(mJyUser.getAreaName());
                    } else {
                        tvAll.setText("全选");
                    }
                    // A chosen area is represented by its own entry, so its schools' flags are
                    // cleared when leaving its school view.
                    if (chooseItemBeanList.get(subItemIndex).isChoose()) {
                        for (int i = 0; i < chooseItemBeanList.get(subItemIndex).getList().size(); i++) {
                            chooseItemBeanList.get(subItemIndex).getList().get(i).setChoose(false);
                        }
                    }
                    // Point the adapter back at the area list, since the school view was showing a
                    // clone.
                    mAdapter.setGrouplist(chooseItemBeanList);
                    mAdapter.notifyDataSetChanged();
                    // Resync select-all with the area flags.
                    updateAllCbStatus();
                } else if (chooseLevel.equals("1")) {

                    finish();
                }
            }
        });

        mAllLayout = (LinearLayout) findViewById(R.id.allSchool);

        mEmptyView = (CustomEmptyView) findViewById(R.id.empty_layout);
        mOkBtn = (Button) findViewById(R.id.okBtn);
        // Returns the chip list and the area beans together, so the caller gets both the entries
        // and the flags behind them.
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("displayList", mDisplayList);
                data.putExtra("chooseItemBeanList", chooseItemBeanList);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mAllSelectedCb = (CheckBox) findViewById(R.id.cb);
        // Tapping anywhere in the select-all row acts like tapping the box.
        mAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAllSelectedCb.performClick();
            }
        });
        mAllSelectedCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skip programmatic syncs from updateAllCbStatus, so they don't rewrite the
                // selection.
                if (mSyncingAllCb) {
                    return;
                }
                // At the area level select-all works on every area; in the school view it works
                // only on the schools of subItemIndex.
                if (chooseLevel.equals("1")) {
                    if (isChecked) {
                        mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);

                        // Select-all at the area level rebuilds the chips from scratch. Each area
                        // gets one entry and its schools' flags are cleared, since the area entry
                        // covers them.
                        mDisplayList.clear();
                        for (int i = 0; i < chooseItemBeanList.size(); i++) {
                            ChooseItemBean organize = chooseItemBeanList.get(i);

                            organize.setChoose(true);
                            ArrayList<ChooseItemBean> sOrganize = chooseItemBeanList.get(i).getList();
                            if (sOrganize.size() > 0) {
                                for (int j = 0; j < sOrganize.size(); j++) {
                                    ChooseItemBean organizeBean = sOrganize.get(j);
                                    organizeBean.setChoose(false);
                                }
                            }
                            // isExit compares against entry ids, so an area is skipped when an
                            // earlier entry already has this orgaid as its id.
                            if (!isExit(organize.getOrgaid())) {
                                addSelectedBean(organize);
                            }

                        }
                        mAdapter.notifyDataSetChanged();
                        refresh();
                    } else {
                        // Clearing at the area level unticks every area and school and empties all
                        // chips.
                        mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
                        for (int i = 0; i < chooseItemBeanList.size(); i++) {
                            ChooseItemBean organize = chooseItemBeanList.get(i);
                            organize.setChoose(false);
                            ArrayList<ChooseItemBean> sOrganize = chooseItemBeanList.get(i).getList();
                            if (sOrganize.size() > 0) {
                                for (int j = 0; j < sOrganize.size(); j++) {
                                    ChooseItemBean organizeBean = sOrganize.get(j);
                                    organizeBean.setChoose(false);
                                }
                            }

                        }
                        mDisplayList.clear();
                        mAdapter.notifyDataSetChanged();
                        refresh();
                    }
                } else if (chooseLevel.equals("2")) {
                    if (isChecked) {
                        mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
                        // Choosing all schools marks the area itself chosen. Each school's chip is
                        // dropped (matched on organizeId) and the school is flagged, then one area
                        // entry is added. Example: area A with chips S1 and S2 ends with a single
                        // chip for A, unless an entry already carries A's id.
                        chooseItemBeanList.get(subItemIndex).setChoose(true);

                        for (int i = 0; i < chooseItemBeanList.get(subItemIndex).getList().size(); i++) {

                            removeExitBeanById(chooseItemBeanList.get(subItemIndex).getList().get(i).getOrgaid());
                            chooseItemBeanList.get(subItemIndex).getList().get(i).setChoose(true);
                        }
                        // The area's getId(), not its orgaid, is checked before its entry is
                        // added.
                        if (!isExit(chooseItemBeanList.get(subItemIndex).getId())) {
                            addSelectedBean(chooseItemBeanList.get(subItemIndex));
                        }

                        mAdapter.notifyDataSetChanged();
                        refresh();

                    } else {
                        mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
                        // Unticking all in the school view unflags the area and its schools,
                        // removes every school chip, then removes entries whose organizeId equals
                        // the area's getId().
                        chooseItemBeanList.get(subItemIndex).setChoose(false);
                        for (int i = 0; i < chooseItemBeanList.get(subItemIndex).getList().size(); i++) {

                            removeExitBeanById(chooseItemBeanList.get(subItemIndex).getList().get(i).getOrgaid());
                            chooseItemBeanList.get(subItemIndex).getList().get(i).setChoose(false);
                        }
                        removeExitBeanById(chooseItemBeanList.get(subItemIndex).getId());
                        mAdapter.notifyDataSetChanged();
                        refresh();

                    }
                }
            }
        });

        tvAll = (TextView) findViewById(R.id.check_all);
        // Label the select-all row with the user's area name when one is set; otherwise the
        // layout's own text stays.
        if(mJyUser.getAreaName()!=null&&!mJyUser.getAreaName().equals("")){
        tvAll.setText(mJyUser.getAreaName());
        }

        rightBtn2 = (Button) findViewById(R.id.rightBtn2);
        rightBtn2.setVisibility(View.GONE);

        mPopView = (LinearLayout) findViewById(R.id.popView);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);

        // A horizontal chip strip whose layout manager sizes the RecyclerView to fit its chips.
        WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler.setLayoutManager(linearLayoutManager);

        // An adapter is set now; refresh replaces it on each change.
        mRecycler.setAdapter(new RvAdapter(this, mDisplayList));

        mListview = (ExpandableListView) findViewById(R.id.expandlist);
        // No expand arrow, because groups have no children.
        mListview.setGroupIndicator(null);
        mListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView exlist, View groupView, final int groupPosition, long id) {

                // A group tap opens an area's schools only for a level 1 user who is viewing
                // areas. Returning true consumes the tap, so the list never expands a group.
                if (mJyUser.getLevel() == 1) {
                    if (!chooseLevel.equals("2")) {
                        // 区
                        subItemIndex = groupPosition;
                        // Read the bean from the adapter, which at this level holds
                        // chooseItemBeanList.
                        ChooseItemBean cbean = (ChooseItemBean) exlist.getExpandableListAdapter().getGroup(groupPosition);
                        getDistrictSchoolList(cbean.getOrgaid(), subItemIndex);
                    }
                }
                return true;
            }
        });

    }

    /**
     * Shows the schools of the area at index and fetches them only the first time. When called
     * from a group tap, index equals subItemIndex because that handler sets both.
     */
    private void getDistrictSchoolList(final String orgid, final int index) {
        if (chooseItemBeanList.get(index).getList() != null && chooseItemBeanList.get(index).getList().size() > 0) {//判断是否获取过假如获取过直接不再获取
            // Cached path: switch to the school view at once, titled with the area name.
            chooseLevel = "2";
            tvAll.setText(chooseItemBeanList.get(index).getOrganame());
            // If the whole area is chosen, tick select-all and flag every school. This setChecked
            // is not guarded by mSyncingAllCb, so when the box was unticked its listener runs the
            // school-level select branch, because chooseLevel is already "2".
            if (chooseItemBeanList.get(subItemIndex).isChoose()) {
                mAllSelectedCb.setChecked(true);
                for (int i = 0; i < chooseItemBeanList.get(subItemIndex).getList().size(); i++) {

                    chooseItemBeanList.get(subItemIndex).getList().get(i).setChoose(true);
                }
            }
            // The adapter gets a shallow clone, so the school beans are the same objects as in the
            // area's list and ticking one in the view flags it in chooseItemBeanList too.
            chooseSchoolItemBeanList.clear();
            chooseSchoolItemBeanList.addAll(chooseItemBeanList.get(index).getList());
            mAdapter.setGrouplist((ArrayList<ChooseItemBean>) chooseSchoolItemBeanList.clone());
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Fetch path: a GET with the area's orgaid and the user's platform code and a 60 000 ms
        // timeout. The dialog shown in onStart is dismissed in both onSuccess and onFailure.
        FinalHttp http = new FinalHttp();
        http.configTimeout(60 * 1000);
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("orgaid", orgid);
        ajaxParams.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
        http.get(HttpActions.GETAAMSCHOOL, ajaxParams, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                showDialog("请稍候...");
            }

            @Override
            public void onSuccess(String t) {
                Log.d("T9", " CityManager onSuccess +  " + t);
                dismissdialog();
                // An empty body only closes the dialog, and the view stays on the areas.
                if (!TextUtils.isEmpty(t)) {
                    try {
                        JSONObject object = new JSONObject(t);
                        // Only a result field equal to the string "000000" is handled; any other
                        // result leaves the screen unchanged and shows no message.
                        Object result = object.get("result");
                        if (result.equals("000000")) {//应该获取全部学校
                            // Gson parses the whole body again into ChooseSchoolBean to get the
                            // school list.
                            Gson gsonsax = new GsonBuilder().serializeNulls().create();
                            ChooseSchoolBean chooseAreaBean = gsonsax.fromJson(t, ChooseSchoolBean.class);
                            chooseSchoolItemBeanList.clear();
                            boolean isSelect = false;
                            // New school beans inherit the area's chosen state, so a chosen area
                            // opens with all its schools ticked.
                            if (chooseItemBeanList.get(index).isChoose()) {
                                isSelect = true;
                            }
                            // Only the drawable is set here; the box's checked state is left as it
                            // was.
                            if (isSelect) {
                                mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);

                            } else {
                                mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);

                            }
                            if (chooseAreaBean.getSchoolList().size() > 0) {
                                // Each school becomes a ChooseItemBean of type "school". Its id is
                                // the parent area's orgaid and its areacode comes from the
                                // school's citycode; chips later match schools on these fields.
                                for (int i = 0; i < chooseAreaBean.getSchoolList().size(); i++) {
                                    ChooseItemBean bean = new ChooseItemBean();
                                    bean.setOrgaid(chooseAreaBean.getSchoolList().get(i).getOrgaid());
                                    bean.setOrganame(chooseAreaBean.getSchoolList().get(i).getOrganame());
                                    bean.setAreacode(chooseAreaBean.getSchoolList().get(i).getCitycode());
                                    bean.setName(chooseAreaBean.getSchoolList().get(i).getOrganame());
                                    bean.setId(chooseItemBeanList.get(index).getOrgaid());
                                    bean.setType("school");
                                    bean.setChoose(isSelect);
                                    chooseSchoolItemBeanList.add(bean);
                                }
                                // The area keeps one clone and the adapter another, both holding
                                // the same beans, so the cache and the view share flags. Example:
                                // if 3 schools come back, the area holds 3 beans, the title shows
                                // the area name and chooseLevel becomes "2".
                                chooseItemBeanList.get(index).setList((ArrayList<ChooseItemBean>) chooseSchoolItemBeanList.clone());
                                chooseLevel = "2";
                                tvAll.setText(chooseItemBeanList.get(index).getOrganame());
                                mAdapter.setGrouplist((ArrayList<ChooseItemBean>) chooseSchoolItemBeanList.clone());
                                mAdapter.notifyDataSetChanged();

                            } else {
                                // With no schools a toast is shown and the view stays on the
                                // areas.
                                ToastUtil.showLongToast(ChooseRangeForCityManagerActivity.this, "该区域下级暂无学校");
                            }
                            // Records the fetch time under the person id joined with a fixed key.
                            EyuPreference.I().putLong(mJyUser.getPersonid() + "getChooseAreaList", System.currentTimeMillis());
                        }
                    } catch (Exception e) {
                        ToastUtil.showLongToast(ChooseRangeForCityManagerActivity.this, "该区域下级暂无学校");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d("T9", " onFailure ");
                dismissdialog();
                ToastUtil.showLongToast(ChooseRangeForCityManagerActivity.this, "获取下级学校失败！");
            }
        });
    }

    /**
     * Requests the schools for orgid and stores them under the area at index, without switching
     * level or redrawing the list. It is skipped when that area already has schools.
     */
    private void getCitySchoolList(final String orgid, final int index) {
        if (chooseItemBeanList.get(index).getList() != null && chooseItemBeanList.get(index).getList().size() > 0) {//判断是否获取过假如获取过直接不再获取
            return;
        }
        FinalHttp http = new FinalHttp();
        http.configTimeout(60 * 1000);
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("orgaid", orgid);
        ajaxParams.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
        http.get(HttpActions.GETAAMSCHOOL, ajaxParams, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                showDialog("请稍候...");
            }

            @Override
            public void onSuccess(String t) {

                dismissdialog();
                if (!TextUtils.isEmpty(t)) {
                    try {
                        JSONObject object = new JSONObject(t);
                        Object result = object.get("result");
                        if (result.equals("000000")) {//应该获取全部学校
                            Gson gsonsax = new GsonBuilder().serializeNulls().create();
                            ChooseSchoolBean chooseAreaBean = gsonsax.fromJson(t, ChooseSchoolBean.class);
                            // Shares the scratch list with getDistrictSchoolList and leaves it
                            // holding these schools.
                            chooseSchoolItemBeanList.clear();
                            if (chooseAreaBean.getSchoolList().size() > 0) {
                                for (int i = 0; i < chooseAreaBean.getSchoolList().size(); i++) {
                                    ChooseItemBean bean = new ChooseItemBean();
                                    bean.setOrgaid(chooseAreaBean.getSchoolList().get(i).getOrgaid());
                                    bean.setOrganame(chooseAreaBean.getSchoolList().get(i).getOrganame());
                                    bean.setAreacode(chooseAreaBean.getSchoolList().get(i).getCitycode());
                                    bean.setName(chooseAreaBean.getSchoolList().get(i).getOrganame());
                                    bean.setId(chooseItemBeanList.get(index).getOrgaid());
                                    bean.setType("school");
                                    // Unlike in the drill-down, these schools always start
                                    // unchosen.
                                    bean.setChoose(false);
                                    chooseSchoolItemBeanList.add(bean);
                                }
                                // Only the area's list is set and mAdapter is not notified; the
                                // beans appear when the area is opened through the cached path.
                                chooseItemBeanList.get(index).setList((ArrayList<ChooseItemBean>) chooseSchoolItemBeanList.clone());

                            } else {
                                // An empty list, a parse error and a request failure each end with
                                // only a toast.
                                ToastUtil.showLongToast(ChooseRangeForCityManagerActivity.this, "暂无直属学校");
                            }
                            EyuPreference.I().putLong(mJyUser.getPersonid() + "getChooseAreaList", System.currentTimeMillis());
                        }
                    } catch (Exception e) {
                        ToastUtil.showLongToast(ChooseRangeForCityManagerActivity.this, "暂无直属学校！");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d("T9", " onFailure ");
                dismissdialog();
                ToastUtil.showLongToast(ChooseRangeForCityManagerActivity.this, "暂无直属学校！");
            }
        });
    }

    /**
     * Appends a chip entry copied from an item bean: id, name, orgaid as organizeId, the chosen
     * flag as the organize flag, type and areacode. It does not check for duplicates; callers that
     * must avoid them call isExit or removeExitBeanById first.
     */
    private void addSelectedBean(ChooseItemBean Sbean) {
        ContactSelectedBean bean = new ContactSelectedBean();
        bean.setId(Sbean.getId());
        bean.setName(Sbean.getName());
        bean.setOrganizeId(Sbean.getOrgaid());
        bean.setOrganize(Sbean.isChoose());
        bean.setType(Sbean.getType());
        bean.setAreacode(Sbean.getAreacode());
        mDisplayList.add(bean);
    }

    /**
     * Removes chip entries for an id. At the area level an entry matches on either organizeId or
     * id; in the school view it matches only on organizeId. Example: school chips carry their area
     * A's orgaid as id, so removing A in the school view leaves them, while at the area level it
     * removes them all.
     */
    private void removeExitBeanById(String id) {
        // Matches are gathered first and removed after the loop, so the scan doesn't skip elements
        // while the list shrinks.
        ArrayList<ContactSelectedBean> temp = new ArrayList<ContactSelectedBean>();
        if (mDisplayList != null && mDisplayList.size() > 0) {
            for (int i = 0; i < mDisplayList.size(); i++) {
                ContactSelectedBean selectedBean = mDisplayList.get(i);
                if (chooseLevel.equals("1") && (selectedBean.getOrganizeId().equals(id) || selectedBean.getId().equals(id))) {
                    temp.add(selectedBean);
                } else if (selectedBean.getOrganizeId().equals(id)) {
                    temp.add(selectedBean);
                }
            }
            mDisplayList.removeAll(temp);
        }
    }

    /**
     * True when any entry's id equals the given id; organizeId is not checked. An empty list gives
     * false.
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
     * Syncs the select-all box with the flags of the list on screen: every area at the area level,
     * or every school of subItemIndex in the school view. An empty list counts as all checked.
     */
    private void updateAllCbStatus() {

        boolean isAllCheck = true;

        if (chooseLevel.equals("1")) {
            for (int i = 0; i < chooseItemBeanList.size(); i++) {
                if (!chooseItemBeanList.get(i).isChoose()) {
                    isAllCheck = false;
                }

            }
        } else {
            for (int i = 0; i < chooseItemBeanList.get(subItemIndex).getList().size(); i++) {
                if (!chooseItemBeanList.get(subItemIndex).getList().get(i).isChoose()) {
                    isAllCheck = false;
                }

            }
        }
        if (isAllCheck) {
            mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_true);
        } else {
            mAllSelectedCb.setButtonDrawable(R.drawable.icon_cbox_false);
        }
        // The flag wraps setChecked, so the box's listener returns early instead of rewriting the
        // selection.
        mSyncingAllCb = true;
        mAllSelectedCb.setChecked(isAllCheck);
        mSyncingAllCb = false;
    }

    /**
     * Redraws the chip strip. With entries it shows the pop view, sets a fresh RvAdapter over
     * mDisplayList and scrolls to the end; with none it hides the view. The OK button text is the
     * same either way.
     */
    public void refresh() {
        onableRecyclerView();
        int joinSize = mDisplayList.size();
        if (joinSize > 0) {
            mPopView.setVisibility(View.VISIBLE);
            mRecycler.setAdapter(new RvAdapter(ChooseRangeForCityManagerActivity.this, mDisplayList));
            mRecycler.scrollToPosition(mDisplayList.size());
            mOkBtn.setText("确定");
        } else {
            mPopView.setVisibility(View.GONE);
            mOkBtn.setText("确定");
        }
    }

    /**
     * Gives a visible chip strip a touch listener that returns false, so touches fall through to
     * the RecyclerView's own handling.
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
     * The select-all row shows only when there is more than one area, and the empty view stays
     * hidden either way. The adapter is built over chooseItemBeanList itself, so flags set on
     * those beans show on the next notify.
     */
    private void buildList() {
        if (chooseItemBeanList != null && chooseItemBeanList.size() > 1) {
            mAllLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mAllLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }

        mAdapter = new OrganizationExpandAdapter(ChooseRangeForCityManagerActivity.this, chooseItemBeanList);
        mListview.setAdapter(mAdapter);

    }

    /**
     * @param chooseleavl 点击的是哪一层得 1代表 区  2代表点中的是学校
     */
    private void initChooseBeanStatus(int chooseleavl, int index, boolean flag) {

        // At the area level this sets the area at index, and ticking an area clears its schools'
        // flags because the area entry stands for them. At the school level, index is a school
        // position in the list of subItemIndex.
        if (chooseleavl == 1) {

            chooseItemBeanList.get(index).setChoose(flag);
            if (flag && chooseItemBeanList.get(index).getList() != null && chooseItemBeanList.get(index).getList().size() > 0) {

                for (int i = 0; i < chooseItemBeanList.get(index).getList().size(); i++) {
                    chooseItemBeanList.get(index).getList().get(i).setChoose(false);
                }
            }
        } else if (chooseleavl == 2) {//点中的是学校
            chooseItemBeanList.get(subItemIndex).getList().get(index).setChoose(flag);


        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with data replaces the areas in place, keeping the list object the adapter
        // was built on, then rebuilds the chips from the returned flags. requestCode is not
        // checked.
        if (resultCode == RESULT_OK && null != data) {


            chooseItemBeanList.clear();

            ArrayList<ChooseItemBean> ItemBeanList = (ArrayList<ChooseItemBean>) data.getSerializableExtra("chooseItemBeanList");

            chooseItemBeanList.addAll(ItemBeanList);
            mDisplayList.clear();
            setUpList(chooseItemBeanList);
            mAdapter.notifyDataSetChanged();
            refresh();
        }
    }

    /**
     * Adds one chip per chosen area and one per chosen school, in list order; a chosen area and
     * its chosen schools would each get a chip.
     */
    private void setUpList(ArrayList<ChooseItemBean> list) {


        for (int i = 0; i < list.size(); i++) {
            ChooseItemBean itemBean = list.get(i);
            if (itemBean.isChoose()) {
                addSelectedBean(itemBean);
            }
            List<ChooseItemBean> organizeMembers = itemBean.getList();
            if (organizeMembers.size() > 0) {
                for (int j = 0; j < organizeMembers.size(); j++) {
                    ChooseItemBean itemBeanSchool = organizeMembers.get(j);
                    if (itemBeanSchool.isChoose()) {
                        addSelectedBean(itemBeanSchool);
                    }
                }
            }
        }
    }

    /**
     * Shows one flat row per bean. setGrouplist swaps grouplist between the area list and a clone
     * of one area's schools.
     */
    class OrganizationExpandAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        private List<ChooseItemBean> grouplist;

        public OrganizationExpandAdapter(Context context, List<ChooseItemBean> grouplist) {
            inflater = LayoutInflater.from(context);
            this.grouplist = grouplist;
        }

        public List<ChooseItemBean> getGrouplist() {
            return grouplist;
        }

        public void setGrouplist(List<ChooseItemBean> grouplist) {
            this.grouplist = grouplist;
        }

        /**
         * No group has children: getChild gives null, getChildView returns the passed view
         * unchanged and getChildrenCount is 0.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View v,
                                 ViewGroup parent) {
            return v;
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

        /**
         * Inflates a new row on every call instead of reusing view, so each row gets one fresh
         * checkbox listener.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            final int groupPosition1 = groupPosition;
            final ChooseItemBean bean = (ChooseItemBean) getGroup(groupPosition);
            View convertView = inflater.inflate(R.layout.app_choose_members_for_share_groupitem, null);
            TextView name = (TextView) convertView.findViewById(R.id.groupname);
            // The expand icon appears only for a level 1 user at the area level, where a tap opens
            // the schools.
            if (mJyUser.getLevel() == 1) {
                if (!chooseLevel.equals("2")) {
                    convertView.findViewById(R.id.expand_icon).setVisibility(View.VISIBLE);
                }
            }
            final int level1 = groupPosition;
            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            // The state is set before the listener is attached, so binding a row doesn't fire it.
            cb.setChecked(bean.isChoose());

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Area level: a tick replaces any existing entry for this area with a new one,
                    // and an untick removes it.
                    if (chooseLevel.equals("1")) {
                        boolean flag = false;
                        if (isChecked) {
                            flag = true;
                            if (!isExit(bean.getOrgaid())) {
                                addSelectedBean(bean);
                            } else {
                                // At the area level removeExitBeanById drops entries whose
                                // organizeId or id matches, before the fresh entry goes in.
                                removeExitBeanById(bean.getOrgaid());
                                addSelectedBean(bean);
                            }
                        } else {
                            flag = false;
                            removeExitBeanById(bean.getOrgaid());

                        }

                        bean.setChoose(flag);
                        // Also clears this area's schools when it is ticked.
                        initChooseBeanStatus(1, level1, flag);
                    } else {

                        if (isChecked) {
                            boolean flag = true;
                            // In the school view, bean and this list element are the same object,
                            // because the adapter holds a shallow clone.
                            chooseItemBeanList.get(subItemIndex).getList().get(groupPosition1).setChoose(true);
                            if (!isExit(bean.getOrgaid())) {
                                addSelectedBean(bean);
                            } else {
                                removeExitBeanById(bean.getOrgaid());
                                addSelectedBean(bean);
                            }

                            // Once every school is ticked, the school chips collapse into one area
                            // chip. Example: area A with S1 already ticked; ticking S2 adds chip
                            // S2, finds all ticked, removes S1 and S2 and adds a chip for A of
                            // type "area".
                            boolean isAllCheck = true;
                            for (int i = 0; i < chooseItemBeanList.get(subItemIndex).getList().size(); i++) {
                                if (!chooseItemBeanList.get(subItemIndex).getList().get(i).isChoose()) {
                                    isAllCheck = false;
                                    break;
                                }
                            }

                            bean.setChoose(flag);
                            if (isAllCheck) {//所有都已经选中
                                for (int i = 0; i < chooseItemBeanList.get(subItemIndex).getList().size(); i++) {

                                    removeExitBeanById(chooseItemBeanList.get(subItemIndex).getList().get(i).getOrgaid());
                                }
                                chooseItemBeanList.get(subItemIndex).setChoose(true);

                                // A new bean is built so the chip's id is the area's orgaid
                                // instead of the area bean's own id.
                                ChooseItemBean bean1 = new ChooseItemBean();
                                bean1.setOrgaid(chooseItemBeanList.get(subItemIndex).getOrgaid());
                                bean1.setOrganame(chooseItemBeanList.get(subItemIndex).getOrganame());
                                bean1.setAreacode(chooseItemBeanList.get(subItemIndex).getAreacode());
                                bean1.setName(chooseItemBeanList.get(subItemIndex).getOrganame());
                                bean1.setId(chooseItemBeanList.get(subItemIndex).getOrgaid());
                                bean1.setType("area");
                                bean1.setChoose(true);
                                addSelectedBean(bean1);

                            }

                        } else {
                            // Unticking a school inside a fully chosen area splits it up: the area
                            // chip is removed, a chip is added for every school in
                            // chooseSchoolItemBeanList, then this school's chip is removed.
                            // Example: A chosen with S1, S2 and S3; unticking S2 leaves chips S1
                            // and S3.
                            boolean flag = false;
                            if (chooseItemBeanList.get(subItemIndex).isChoose()) {
                                removeExitBeanById(chooseItemBeanList.get(subItemIndex).getOrgaid());

                                chooseItemBeanList.get(subItemIndex).setChoose(false);
                                for (int i = 0; i < chooseSchoolItemBeanList.size(); i++) {
                                    ChooseItemBean bean1 = new ChooseItemBean();
                                    bean1.setOrgaid(chooseSchoolItemBeanList.get(i).getOrgaid());
                                    bean1.setOrganame(chooseSchoolItemBeanList.get(i).getOrganame());
                                    bean1.setAreacode(chooseSchoolItemBeanList.get(i).getAreacode());
                                    bean1.setName(chooseSchoolItemBeanList.get(i).getOrganame());
                                    bean1.setId(chooseItemBeanList.get(subItemIndex).getOrgaid());
                                    bean1.setType("school");
                                    bean1.setChoose(true);
                                    addSelectedBean(bean1);
                                }
                            }
                            removeExitBeanById(bean.getOrgaid());
                            // Unflags this school in the area's list; flag is false on this
                            // branch.
                            initChooseBeanStatus(2, level1, flag);
                        }
                    }
                    // Each change redraws the rows and chips and resyncs select-all.
                    notifyDataSetChanged();
                    refresh();
                    updateAllCbStatus();
                }
            });

            RelativeLayout rlcb = (RelativeLayout) convertView.findViewById(R.id.rlcb);
            // Tapping the checkbox area is forwarded to the box.
            rlcb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.performClick();
                }
            });

            name.setText(bean.getOrganame());
            return convertView;
        }

        /**
         * Ids are group positions.
         */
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
     * Binds chips from the list it was given; refresh makes a new one over mDisplayList after each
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
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.choose_pop_share_view_item, parent, false);
            return new RvViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RvViewHolder holder, int position) {
            // Deleting a chip removes entries by its organizeId, then clears the matching flags in
            // the areas and schools and resyncs the list and select-all.
            final ContactSelectedBean bean = selected.get(position);
            holder.name.setText(bean.getName());

            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The match rule depends on chooseLevel, as in removeExitBeanById.
                    removeExitBeanById(bean.getOrganizeId());
                    refresh();
                    for (int i = 0; i < chooseItemBeanList.size(); i++) {
                        // An area chip whose id equals an area's orgaid unticks that area and all
                        // its schools, then stops the scan.
                        if (bean.getType().equals("area") && chooseItemBeanList.get(i).getOrgaid().equals(bean.getId())) {

                            chooseItemBeanList.get(i).setChoose(false);
                            if (chooseItemBeanList.get(i).getList() != null) {
                                for (int j = 0; j < chooseItemBeanList.get(i).getList().size(); j++) {
                                    chooseItemBeanList.get(i).getList().get(j).setChoose(false);
                                }
                            }
                            break;

                        } else {

                            // Otherwise each area's schools are searched: the first school whose
                            // orgaid equals either the chip's id or its organizeId is unticked,
                            // then the next area is searched.
                            if (chooseItemBeanList.get(i).getList() != null && chooseItemBeanList.get(i).getList().size() > 0) {


                                for (int j = 0; j < chooseItemBeanList.get(i).getList().size(); j++) {
                                    if (chooseItemBeanList.get(i).getList().get(j).getOrgaid().equals(bean.getId())) {
                                        chooseItemBeanList.get(i).getList().get(j).setChoose(false);
                                        break;
                                    } else if (chooseItemBeanList.get(i).getList().get(j).getOrgaid().equals(bean.getOrganizeId())) {
                                        chooseItemBeanList.get(i).getList().get(j).setChoose(false);
                                        break;
                                    }

                                }

                            }
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    updateAllCbStatus();
                }
            });
        }

        /**
         * Options with memory and disk cache, a reset before each load, a default avatar while
         * loading, for an empty uri and on failure, and RGB_565 bitmaps.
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
        // 定义相关view

        private TextView name;
        private ImageView del;

        /**
         * Holds the chip's name text and its delete icon.
         */
        public RvViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.text_name);
            del = (ImageView) itemView.findViewById(R.id.iv_del);
        }
    }

    /**
     * A LinearLayoutManager that sizes the RecyclerView to the sum of its items along the
     * orientation, so the chip strip wraps its content.
     */
    static public class WrappingLayoutManager extends LinearLayoutManager {
        private int[] mMeasuredDimension = new int[2];

        public WrappingLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                              int heightSpec) {
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);
            int width = 0;
            int height = 0;
            // Each item is measured in turn: horizontally the widths add up and the height is the
            // first item's, and vertically the reverse. Example: three chips 80, 100 and 60 px
            // wide and 40 px high, margins included, give 240 by 40.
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
            // An EXACTLY spec overrides the summed width; AT_MOST and UNSPECIFIED keep the sum,
            // even when it exceeds the given size.
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                    break;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            // The same rule applies to height.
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
         * Measures the view for position with child specs that allow for this manager's padding
         * and the item's layout params, stores width and height plus margins in measuredDimension,
         * then gives the view back to the recycler.
         */
        private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
                                       int[] measuredDimension) {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(),
                        p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
                        p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // Recycling returns the view to the pool so the real layout pass can reuse it.
                recycler.recycleView(view);
            }
        }

    }
}
