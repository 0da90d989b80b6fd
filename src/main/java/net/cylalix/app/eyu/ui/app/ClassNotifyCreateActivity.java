/*
 * Composes a notice with a title, a body, up to nine attachments and a chosen set of recipients,
 * then posts it as JSON through MessageBoxManager. onCreate reads the cached user and sizes
 * thumbnails, wires the views and input filters, and then restores any draft and loads the
 * recipient source for the user's level: areas or schools for levels 1, 2 and 4, grades and
 * classes for level 3, and organizes for every other level. Each source is read from a
 * time-limited cache or fetched over the network. Attachments arrive through EventBus upload
 * bundles and onActivityResult, are kept in mExtraList and mResourceList, and are drawn by
 * ExtraAdapter. Sending validates the form, and buildParams then picks one of four sendee builders
 * by level. On success a local copy is written by ProcessTask and the draft is deleted, while
 * leaving the screen saves the form as a draft keyed by the person id or deletes it.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ChooseAreaBean;
import net.cylalix.app.eyu.entity.ChooseItemBean;
import net.cylalix.app.eyu.entity.ClassNotifyDraft;
import net.cylalix.app.eyu.entity.ContactSelectedBean;
import net.cylalix.app.eyu.entity.Grade;
import net.cylalix.app.eyu.entity.GradeInfo;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForCityManagerActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForManagerActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForTearcherActivity;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioRecordActivity;
import net.cylalix.app.eyu.ui.resources.WorkExtraResourcesDetailActivity;
import net.cylalix.app.eyu.ui.work.ImagePreviewActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.ui.work.bean.WorkBean;
import net.cylalix.app.eyu.ui.work.bean.WorkClassBean;
import net.cylalix.app.eyu.util.Utils;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.ActionSheet;
import net.cylalix.app.eyu.widget.GridViewForScrollView;
import net.cylalix.app.eyu.widget.SimpleViewHolder;
import net.cylalix.app.eyu.widget.SpringScrollView;
import net.cylalix.app.eyu.widget.SpringScrollView.ScrollViewListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for every view wired in initTitleViews and initViews, and as
 * the scroll listener of the spring scroll view. It is registered with EventBus from onCreate
 * until onDestroy, so both onEventMainThread overloads receive Bundle and Intent posts on the main
 * thread while it is alive.
 */
public class ClassNotifyCreateActivity extends BaseActivity implements OnClickListener, ScrollViewListener {

    private static final int SELECT_MEMBERS = 0;
    /**
     * Attachment kinds stored in WorkBean.extraType. getResourcesType, ExtraAdapter and
     * buildAttachAssco all branch on these values, so the numbers must stay distinct and in step
     * across those methods.
     */
    private static final int HOMEWORK_TYPE_FOR_WORK = 0;
    private static final int HOMEWORK_TYPE_FOR_PIC = 1;
    private static final int HOMEWORK_TYPE_FOR_AUDIO = 2;
    private static final int HOMEWORK_TYPE_FOR_VIDEO = 3;
    private static final int HOMEWORK_TYPE_FOR_QUESTION = 4;
    private static final int HOMEWORK_TYPE_FOR_RESOURCES = 5;

    /**
     * Request codes for startActivityForResult. onActivityResult handles PICK_FROM_CAMERA,
     * PICK_FROM_RESOURCES and the three range pickers for teachers, managers and city managers,
     * and ignores any other code.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLARY = 2;
    private static final int PICK_FROM_RESOURCES = 3;
    private static final int SEND_RANGE_TEACHER = 4;
    private static final int SEND_RANGE_MANAGER = 5;
    private static final int SEND_RANGE_CITY_MANAGER = 6;
    private static final int SEND_RANGE_DISTRICT_MANAGER = 7;
    /**
     * Upper bound on attachments. The voice, camera and video buttons refuse once mExtraList holds
     * this many items, and the gallery is asked for at most the remaining count, for example 9 - 4
     * = 5 when four are attached.
     */
    public static final int MAX_ATTACHS = 9;

    /**
     * Defaults that resetCacheData writes back into mAnswerType and mNeedAnswer.
     */
    private static final String DEFAULT_ANSWER_TYPE = "1";
    private static final String DEFAULT_NEED_ANSWER = "1";
    /**
     * Threshold for the warning toast in beforeTextChanged only. The hard cap on the title comes
     * from the CustomLengthFilter of 60 built in initViews, so text between 31 and 60 characters
     * triggers the toast but is still accepted.
     */
    private static final int MAX_TITLE_LENGTH = 30;
    private SpringScrollView mScrollView;
    private EditText mTitleEditText;
    private EditText mContentEditText;
    private TextView mSendNotifyTv;
    /**
     * Cleared by clearCacheData and reset by resetCacheData. The sent title and content are read
     * from the EditTexts, not from these fields.
     */
    private String mTitle = "";
    private String mContent = "";
    private String mNeedAnswer = DEFAULT_NEED_ANSWER;
    private String mAnswerType = DEFAULT_ANSWER_TYPE;
    private String mUserId;
    /**
     * Read only by setDialogPublishEnable, which enables the publish button when this list holds
     * at least one entry.
     */
    private List<WorkClassBean> mClassBeans = new ArrayList<WorkClassBean>();
    private Button mDialogPublishBtn;

    private ImageButton mClearBtn;
    private JyUser mJyUser;

    /**
     * Side in pixels of every square attachment cell. initParams computes it once, and each item
     * builder applies it to the image or layout of its cell.
     */
    private int extraImgwidth;

    /**
     * Reuses the running instance. setIntent makes later getIntent calls return the new intent,
     * and clearCacheData drops the attachments and the chapter and subject fields. The EditTexts
     * keep their current text.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        clearCacheData();
    }

    /**
     * Order matters here. initParams loads mJyUser, initViews creates mExtraAdapter and the views,
     * and initData writes into those views, calls updateExtraGridView on the adapter and reads
     * mJyUser, so initData has to run last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_notify_create_activity);
        // Registered before any data load starts, so upload bundles posted while the views are
        // being filled are still delivered. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initParams();
        initTitleViews();
        initViews();
        initData();
    }

    private TextView mSendNameTv;
    /**
     * Placeholder for the range label. It is shown when a range list has loaded but nothing is
     * chosen yet, and sendClassNotifyMessage refuses to send while the label contains this text.
     */
    private String sAllSelect = "请选择";
    
    private void initData() {
        // The person id plus "_classNotify" is the single draft key. saveDraft writes or deletes
        // it, and the success branch of sendClassNotifyMessage deletes it.
        final String cacheKey = EyuPreference.I().getPersonId() + "_classNotify";
        ClassNotifyDraft draft = (ClassNotifyDraft) EyuApplication.I.readObject(cacheKey);
        // A draft saved on leaving brings back the text, recipients, confirmation and attachments.
        if (draft != null) {
            mTitleEditText.setText(draft.getTitle());
            mContentEditText.setText(draft.getContent());
            mParentCb.setChecked(draft.isParent_check());
            mChildCb.setChecked(draft.isStudent_check());
            mTeacherCb.setChecked(draft.isTeacher_check());
            mConfirmStatus.setText(draft.getConfirmStatus());
            // The confirmation flag is rebuilt from the saved label text. It is 1 only when the
            // text equals the label that the second button of the done_layout dialog sets, and 0
            // for any other text, including an empty one.
            mNeedConfirm = "需确认".equals(draft.getConfirmStatus()) ? 1 : 0;
            if (draft.getmExtraList() != null) {
                // Appends to the list that mExtraAdapter already holds, so updateExtraGridView
                // only needs to pass the same reference back and trigger a redraw.
                mExtraList.addAll(draft.getmExtraList());
                updateExtraGridView();
            }
        }
        // Levels 1, 2 and 4 choose among areas or schools, level 3 among classes of the school,
        // and the rest among their own organizes. Only the organizes' range comes back from a
        // draft, which does not keep the areas, schools or classes the managers chose.
        if(mJyUser.getLevel() == 1||mJyUser.getLevel() == 2||mJyUser.getLevel() == 4) {
            getDefSendCityManagerRangeData();
        } else if(mJyUser.getLevel() == 3){
            getDefSendManagerRangeData();
        } else if (draft != null && draft.getOrganizes() != null && draft.getOrganizes().size() > 0) {
            // The draft's recipients replace the defaults wholesale. The label is taken from the
            // saved text rather than rebuilt from the list, so it matches exactly what was shown
            // before leaving.
            organizes = draft.getOrganizes();
            mDisplayList = draft.getmDisplayList();
            mSendNameTv.setText(draft.getSendRangeName());
        } else {
            getDefSendTeacherRangeData();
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
    
    /**
     * Re-reads the cached user on every call. Returns true only when susertype is "3" or "4", and
     * false when no user is cached or the field is empty. The result chooses the publisher id, the
     * publisher name and the org fields in buildParams and saveMessageToDB.
     */
    private boolean isSchoolManager() {
        boolean flag = false;
        
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        if(user != null){
            String susertype = user.getSusertype();
            if(!TextUtils.isEmpty(susertype)&&(susertype.equals("3")||susertype.equals("4"))){
                flag = true;
            }
        }
        
        return flag;
    }
    
    /**
     * Precondition: a user object must be cached under "eyu.user", because the next line
     * dereferences it without a null check.
     */
    private void initParams() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();

        int mWidth = DisplayUtil.getScreenWidth(this);
        int margin = DisplayUtil.dip2px(this, 5);  //Item 间距
        int offset = DisplayUtil.dip2px(this, 10);//EditText padding
        // Three paddings plus two gaps between items. For example, a 1080 px screen at density 3
        // gives margin 15 and offset 30, so totalOffset is 30 * 3 + 15 * 2 = 120.
        int totalOffset = offset * 3 + margin * 2;

        //计算缩略图尺寸宽、高
        extraImgwidth = (int) Math.floor((mWidth - totalOffset) / 4.0);
    }

    /**
     * Configures the shared title bar. rightBtn6 becomes the send action and leftBtn the back
     * action, and both are routed to onClick.
     */
    private void initTitleViews() {
        TextView titleTv = (TextView) findViewById(R.id.title);
        mSendNotifyTv = (TextView) findViewById(R.id.rightBtn6);
        ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
        mSendNotifyTv.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText("发通知");

        mSendNotifyTv.setText("发送");
        // The enabled colour of the send action. sendClassNotifyMessage turns it gray while a
        // request is in flight and restores exactly this value on every failure path.
        mSendNotifyTv.setTextColor(0xFF45C01A);
        mSendNotifyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mSendNotifyTv.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * Hides the soft keyboard whenever the scroll view moves. Any view's window token in this
     * window serves, so the keyboard closes whichever field has focus.
     */
    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTitleEditText.getWindowToken(), 0);
    }

    private RelativeLayout mDoneLayout;
    private TextView mConfirmStatus;
    private CheckBox mTeacherCb;
    private CheckBox mParentCb;
    private CheckBox mChildCb;
    private CheckBox mCommentCb;
    private RelativeLayout mSendRangeLayout;
    private ExtraAdapter mExtraAdapter;
    private void initViews() {
        mTitleEditText = (EditText) findViewById(R.id.et_title);
        mSendNameTv = (TextView) findViewById(R.id.send_name);
        mContentEditText = (EditText) findViewById(R.id.et_content);
        mDoneLayout = (RelativeLayout) findViewById(R.id.done_layout);
        mDoneLayout.setOnClickListener(this);
        mConfirmStatus = (TextView) findViewById(R.id.confirm_status);     //是否需要确认
        
        mSendRangeLayout = (RelativeLayout) findViewById(R.id.send_range_layout);
        mSendRangeLayout.setOnClickListener(this);
        
        mParentCb = (CheckBox) findViewById(R.id.parent_cb);     //发送对象---家长
        mChildCb = (CheckBox)findViewById(R.id.student_cb);     //发送对象----学生
        mTeacherCb = (CheckBox)findViewById(R.id.teacher_cb);     //发送对象----老师
        
        mScrollView = (SpringScrollView) findViewById(R.id.scroll_view);
        mScrollView.setScrollListener(this);

        mCommentCb = (CheckBox) findViewById(R.id.isComment);     //是否允许评论

        mClearBtn = (ImageButton) findViewById(R.id.iv_clear);
        mClearBtn.setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_voice).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.all_lyt).setOnClickListener(this);

        // Shows the clear button while the title has text and hides it when the title is empty.
        // The visibility checks avoid resetting a state that is already correct.
        mTitleEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if (mClearBtn.getVisibility() == View.GONE) {
                        mClearBtn.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (mClearBtn.getVisibility() == View.VISIBLE) {
                        mClearBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // start + after is where the change would end. Typing one character at position 30
                // gives 30 + 1 = 31 > 30 and shows the toast, but the character is still inserted.
                if (start + after > MAX_TITLE_LENGTH) {
                    Toast.makeText(ClassNotifyCreateActivity.this, "标题内容已超过最大字数限制", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // Length filter for the title. Its isFull callback shows a toast when input would go past
        // 60 characters.
        CustomLengthFilter content_filter = new CustomLengthFilter(60);
        //将过滤器设置给EditText
        mTitleEditText.setFilters(new InputFilter[]{content_filter});
        content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {
            //超过最大字数的回调处理
            @Override
            public void isFull() {
                ToastUtil.showToast(ClassNotifyCreateActivity.this, "长度超过60个字符");
            }
            //监听粘贴时，可以预留的空数
            @Override
            public void keep(int keep) {
                
            }
        });
        
        
        //内容要加上emoji过滤
        InputFilter emojiFilter = new InputFilter() {
            // Matches surrogate pairs whose high surrogate is U+D83C or U+D83D, plus the single
            // BMP characters from U+2600 to U+27FF.
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole inserted chunk is rejected when any matching character appears in it,
                // not just that character. Pasting "ok" followed by a sun symbol therefore inserts
                // nothing, while returning null keeps the insertion unchanged.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the array set a few lines earlier, so the length filter is listed
        // again here to stay active on the title. The body field gets only the emoji filter and
        // has no length cap.
        mTitleEditText.setFilters(new InputFilter[] { content_filter, emojiFilter });
        mContentEditText.setFilters(new InputFilter[] { emojiFilter });

        // The adapter is built on mExtraList itself, so adding to or removing from that list and
        // then notifying is enough to refresh the grid.
        GridViewForScrollView gridView = (GridViewForScrollView) findViewById(R.id.gv_input_extra);
        mExtraAdapter = new ExtraAdapter(mExtraList);
        gridView.setAdapter(mExtraAdapter);
    }
    
    /**
     * Range source for levels 1, 2 and 4, cached per person for two hours (2 * 60 * 60 * 1000 =
     * 7,200,000 ms). A cached bean is used only if its timestamp is set and younger than that.
     * Otherwise the list is fetched by GET with a 60-second timeout.
     */
    private void getDefSendCityManagerRangeData(){
      ChooseAreaBean cachelist = (ChooseAreaBean) EyuApplication.I.readObject(mJyUser.getPersonid()+"eyu.ChooseAreaBean");
      long pre_time = EyuPreference.I().getLong(mJyUser.getPersonid() + "getChooseAreaList", 0);
        
        if(cachelist != null && pre_time != 0 && (System.currentTimeMillis() - pre_time) < 2*60*60*1000){
            // On the cache path the choice depends on level: level 1 lists areas and every other
            // level lists schools. The network path chooses by the adminType field of the response
            // instead.
            if(mJyUser.getLevel() == 1) {
                buildAreaName(cachelist);
            } else {
                buildSchoolName(cachelist);
            }
        }else {
            FinalHttp http = new FinalHttp();
            http.configTimeout(60*1000);
            AjaxParams params = new AjaxParams();
            params.put("orgaid",mJyUser.getOrgid());
            params.put("loginPlatformCode",mJyUser.getLoginPlatformCode());
        
            http.get(HttpActions.GETAAMAREASORSCHOOLS, params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    
                }
    
                @Override
                public void onSuccess(String t) {
                    Log.d("T9", " Tearcher onSuccess +  "+t);
                    boolean empty = TextUtils.isEmpty(t);
                    try {
                        // A body counts as a success only when its "result" field equals "000000".
                        // Parse errors, including a missing field, are swallowed, which leaves the
                        // label and chooseItemBeanList unchanged.
                        if (!empty && (new JSONObject(t)).get("result").equals("000000")) {
                            Gson gsonsax = new GsonBuilder().serializeNulls().create();
                            ChooseAreaBean chooseAreaBean = gsonsax.fromJson(t, ChooseAreaBean.class);
                            // For an areaAdmin response, an entry for the user's own org is
                            // inserted at index 0 under the name "市直属", using the user's orgid and
                            // area code. buildSendeeAsscoCity treats an item with that exact name
                            // specially.
                            if(chooseAreaBean.getAdminType().equals("areaAdmin")) {
                                ChooseAreaBean.AreaListBean areaBean =new ChooseAreaBean.AreaListBean();
                                areaBean.setAreaName("市直属");
                                areaBean.setOrgaid(mJyUser.getOrgid());
                                areaBean.setAreaCode(mJyUser.getAreaCode());
                                chooseAreaBean.getAreaList().add(0,areaBean);
                                
                                buildAreaName(chooseAreaBean);
                            } else if(chooseAreaBean.getAdminType().equals("cityAdmin")) {
                                buildSchoolName(chooseAreaBean);
                            }
                            // The whole bean is cached, including the inserted first area, and the
                            // timestamp is saved with it. A cache hit within two hours therefore
                            // shows the same list without refetching.
                            EyuApplication.I.saveObject(chooseAreaBean, mJyUser.getPersonid()+"eyu.ChooseAreaBean");
                            EyuPreference.I().putLong(mJyUser.getPersonid() + "getChooseAreaList", System.currentTimeMillis());
                        }
                    } catch (Exception e) {
                    }
                }
    
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Log.d("T9", " onFailure ");
                }
            });
        }
    }
    
    /**
     * Range source for level 3, cached per person for 30 minutes (1,800,000 ms). A fresh cache is
     * used as is, because it was saved after filterGradeData had already grouped the classes under
     * their grades.
     */
    private void getDefSendManagerRangeData() {

        ArrayList<Grade> cachelist = (ArrayList<Grade>) EyuApplication.I.readObject(mJyUser.getPersonid() + "eyu.grade");
        long pre_time = EyuPreference.I().getLong(mJyUser.getPersonid() + "getAllClassDataTime", 0);

        if (cachelist != null && pre_time != 0 && (System.currentTimeMillis() - pre_time) < 30 * 60 * 1000) {
            mAllGradeList = cachelist;
            mSendNameTv.setText("请选择");
        } else {
            MessageBoxManager messageBoxManager = new MessageBoxManager();
            messageBoxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {
                }

                @Override
                public void OnError(String error) {
                    // On a network error a stale cached list is still used, if one exists, and the
                    // error text is shown. Without a cache, nothing changes.
                    if(cachelist != null) {
                        mAllGradeList = cachelist;
                        mSendNameTv.setText("请选择");
                        ToastUtil.showLongToast(ClassNotifyCreateActivity.this, error);
                    }
                }
                @Override
                public void OnEnd(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.get("result").equals("000000")) {
                                // The "list" field holds one row per class. filterGradeData groups
                                // those rows into grades, fills mAllGradeList and caches the
                                // result.
                                ArrayList<Grade> list = Grade.parseJSON(object.getString("list"));

                                filterGradeData(list);
                                mSendNameTv.setText("请选择");

                            }
                        } catch (Exception e) {

                        }

                    }
                }
            });
            // Starts the request. The listener is attached beforehand so that OnStart, OnError and
            // OnEnd all reach it.
            messageBoxManager.getGradeList();
        }

    }
    
    /**
     * Range source for all other levels. The organize list is read from a key shared by every
     * person, while the freshness timestamp is kept per person, with a limit of 30 minutes.
     */
    private void getDefSendTeacherRangeData() {

        ArrayList<Organize> cachelist = (ArrayList<Organize>) EyuApplication.I.readObject("eyu.organize");
        long pre_time = EyuPreference.I().getLong(mJyUser.getPersonid() + "getTeacherRangeTime", 0);
        
        if (cachelist != null && pre_time != 0 && (System.currentTimeMillis() - pre_time) < 30 * 60 * 1000) {
            buildName(cachelist);
        } else {

            FinalHttp http = new FinalHttp();
            http.configTimeout(60 * 1000);
            AjaxParams params = new AjaxParams();

            String pwd = EyuPreference.I().getPwd();
            // Account login sends the stored user name and password. When no password is stored,
            // the third-party login type and uid are sent instead.
            if (!TextUtils.isEmpty(pwd)) {
                params.put("username", EyuPreference.I().getAccount());
                params.put("password", EyuPreference.I().getPwd());

            } else {
                String opertype = EyuPreference.I().getString("third_login_type", "");
                String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
                params.put("opertype", opertype);
                params.put("thirdaccount", thirdaccount);

            }

            // The platform code is read from a preference keyed by the account name and defaults
            // to an empty string.
            params.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));

            http.post(HttpActions.GETORGANIZE, params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String t) {
                    Log.d("T9", " Tearcher onSuccess +  " + t);
                    if (!TextUtils.isEmpty(t)) {

                        // Any non-empty body is parsed and shown, and buildName marks every
                        // organize as chosen. Only the timestamp is stored here, not the parsed
                        // list.
                        ArrayList<Organize> mCacheList = Organize.parseJSON(t);
                        buildName(mCacheList);

                        EyuPreference.I().putLong(mJyUser.getPersonid() + "getTeacherRangeTime",System.currentTimeMillis());
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Log.d("T9", " onFailure ");
                }
            });
        }
    }
    
    /**
     * Posts a Bundle with "class_notify_create" = "1" for other subscribers. This activity's own
     * Bundle handler also receives it but ignores it, because the bundle carries no upload_status.
     */
    private void sendDefaultSuccessMsg() {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("class_notify_create", "1");
        EventBus.getDefault().post(mbBundle);
    }
    
    /**
     * Builds the local copy of a notice that was just sent: a Message of type 84 whose content
     * JSON copies the title, the body and the sender fields, saved off the main thread by
     * ProcessTask. Exceptions are swallowed, so a failed local save does not affect the send
     * result.
     */
    private void saveMessageToDB(String msgId) {

        try {
            // Sets the flag under "NOTI_NUM_ISSHOW" before the message is saved.
            EyuPreference.I().putBoolean("NOTI_NUM_ISSHOW", true);

          Message message = new Message();
          message.setMsgId(msgId);
          message.setSubType("84");
          message.setType(84);
          // Stored with the receive direction, like incoming messages.
          message.setFromOrTo(Constant.MsgWay.RECEIVE);
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("msgid",
                  msgId);
          jsonObject.put("senderorgaid", mJyUser.getOrgid());
          jsonObject.put("createtime", System.currentTimeMillis());
          jsonObject.put("sender", mJyUser.getName());
          jsonObject.put("category", 84);
          jsonObject.put("msgtype", "notice");
          jsonObject.put("senderorganame", mJyUser.getOrganame());
          jsonObject.put("deadline", 0);

          JSONObject noticeJson = new JSONObject();
          noticeJson.put("content", mContentEditText.getText().toString());
          noticeJson.put("title",  mTitleEditText.getText().toString());
          noticeJson.put("noticeMsgId",msgId);
          // Uses the same rule as publisherName in buildParams: the org name when isSchoolManager
          // is true, the person's name otherwise.
          noticeJson.put("publisher", isSchoolManager()?mJyUser.getOrganame():mJyUser.getName());
          noticeJson.put("noticeType", 0);
          noticeJson.put("picUrl", "");
          noticeJson.put("appMessageUrl", "");
          jsonObject.put("notice", noticeJson);
          

          message.setContent(jsonObject.toString());
          message.setSubTypeName("self");
          message.setCreateTime(System.currentTimeMillis());
          message.setTopTime(System.currentTimeMillis());
          message.setState(1);
          message.setReadTime(0L);
          // The project's own AsyncTask type runs the database writes away from the UI thread.
          new ProcessTask().execute(message);

      } catch (Exception e) {
      }
    }

    /**
     * Writes the message row, then keeps exactly one history row for notices: the first notice
     * inserts it, and later notices overwrite it with the newest one.
     */
    private class ProcessTask extends net.cylalix.app.eyu.http.async.AsyncTask<Message, Integer, Boolean> {
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {
            if (params == null || params.length == 0) {
                return false;
            }
            message = params[0];
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            // get mesage dao
            MessageDao messageDao = daoSession.getMessageDao();

            // insertOrReplace, so saving the same message a second time replaces its earlier row.
            messageDao.insertOrReplaceInTx(message);
            
            // The history row is edited on a clone, so changing its type and id does not alter the
            // message object that was just stored.
            Message history = message.clone();
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> qb = historyDao.queryBuilder();
            int type = history.getType();
            String subtype = history.getSubType();
            
            // 通知类消息归入系统消息的历史记录
            if (type == 84) {
                // saveMessageToDB always sets type 84, so this branch runs for every message from
                // this screen. It files the row under type 16 with subtype "84", and the query
                // looks for the one existing row of type 16.
                history.setSubType(String.valueOf(type));
                type = 16;
                history.setType(type);
                qb.where(HistoryDao.Properties.Type.eq(type));
            }
            Message existingMsg = null;
            try {
                // unique() throws when more than one type-16 row exists. The catch only logs the
                // error, so in that case history is left unchanged.
                existingMsg = qb.unique();
                if (existingMsg == null) {
                    historyDao.insertOrReplaceInTx(history);
                } else {
                    // Taking over the existing row's id makes updateInTx overwrite that row
                    // instead of adding a second one.
                    history.setId(existingMsg.getId());
                    historyDao.updateInTx(history);
                }
            } catch (Exception e) {
               Log.d("T9", "  e  = "+e.getMessage());
            }
            // Returns true even when the history step failed, because the message row was already
            // written by then.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Tells subscribers that the history table changed. This activity's own Bundle handler
            // receives the post too and ignores it.
            if (result) {
                    Bundle bundle = new Bundle();
                    // bundle是需要传递给接收广播的内容。
                    bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                    bundle.putString("operate", "update");
                    bundle.putString("table", "history"); // message || history
                    EventBus.getDefault().post(bundle);
                
             }
        }
    }

    /**
     * Groups one-row-per-class data into grades. The first row for each grade id is kept, grades
     * are sorted numerically, each grade's classes are collected and sorted, and mAllGradeList is
     * filled. For rows (2, A), (1, B), (2, C) the result is grade 1 holding [B] and grade 2
     * holding [A, C].
     */
    private void filterGradeData(ArrayList<Grade> list) {
        if (list != null && list.size() > 0) {
            ArrayList<Grade> tempGrade = new ArrayList<Grade>();
            for (int i = 0; i < list.size(); i++) {

                Grade grade = list.get(i);
                // Linear search for an earlier row with the same grade id. Later rows for a grade
                // only supply classes, because every grade field is taken from its first row.
                if (tempGrade.size() != 0) {
                  boolean isExteGrade = false;
                    for (int j = 0; j < tempGrade.size(); j++) {

                        if (tempGrade.get(j).getGrade().equals(grade.getGrade())) {
                            isExteGrade = true;
                            break;
                        }
                    }
                    if (!isExteGrade) {
                        tempGrade.add(grade);
                    }

                } else {
                    tempGrade.add(grade);
                }

            }

            // The comparator parses grade ids with Integer.parseInt, so a non-numeric id throws.
            // The exception reaches the catch in OnEnd, and the label then keeps its old text.
            Collections.sort(tempGrade, comparator);
            mGradeList = tempGrade;

            // Builds one class list per grade, in the same order as mGradeList, so that index i of
            // mGradeInfoList belongs to grade i.
            for (int i = 0; i < mGradeList.size(); i++) {
                ArrayList<GradeInfo> classGrade = new ArrayList<GradeInfo>();
                String grade_id = mGradeList.get(i).getGrade();

                for (int j = 0; j < list.size(); j++) {
                    Grade grade = list.get(j);
                    if (grade.getGrade().equals(grade_id)) {
                        classGrade.add(ConverTOGradeInfo(grade));
                    }
                }
                Collections.sort(classGrade, comparatorClass);
                mGradeInfoList.add(classGrade);

            }

            // Pairs mGradeList entry i with mGradeInfoList entry i. That pairing holds only while
            // mGradeInfoList started out empty, so this method expects to run once per screen,
            // because it appends to both lists.
            if (mGradeList != null && mGradeList.size() > 0) {
                for (int i = 0; i < mGradeList.size(); i++) {
                    Grade grade = new Grade();

                    grade.setGrade(mGradeList.get(i).getGrade());
                    grade.setGradeName(mGradeList.get(i).getGradeName());
                    grade.setClassId(mGradeList.get(i).getClassId());
                    grade.setClassName(mGradeList.get(i).getClassName());
                    grade.setList(mGradeInfoList.get(i));
                    mAllGradeList.add(grade);
                }

            }

            // The list is cached only when it is not empty, but the timestamp is refreshed either
            // way.
            if (mAllGradeList != null && mAllGradeList.size() > 0) {
                EyuApplication.I.saveObject(mAllGradeList, mJyUser.getPersonid() + "eyu.grade");
            }

            EyuPreference.I().putLong(mJyUser.getPersonid() + "getAllClassDataTime",System.currentTimeMillis());

        }

    }
    
    /**
     * Flattens every class of every grade into mSelectGradeList. It appends and never clears the
     * list first.
     */
    private void buildSendClassData() {
        
        for (int i = 0; i < mAllGradeList.size(); i++) {
            Grade grade = mAllGradeList.get(i);
            mSelectGradeList.addAll(grade.getList());
        }
        
    }
    
    

    /**
     * Each Grade here carries its own class list. This list is passed to the manager picker and
     * replaced by the picker's result.
     */
    private ArrayList<Grade> mAllGradeList = new ArrayList<Grade>();
    private ArrayList<Grade> mGradeList = new ArrayList<Grade>();
    /**
     * Index-aligned with mGradeList: entry i holds the classes of grade i.
     */
    private ArrayList<ArrayList<GradeInfo>> mGradeInfoList = new ArrayList<ArrayList<GradeInfo>>();
    /**
     * The classes chosen in the manager picker. buildSendeeAsscoWithManager builds the class group
     * and the description from this list.
     */
    private ArrayList<GradeInfo> mSelectGradeList = new ArrayList<GradeInfo>();
    /**
     * Numeric ascending order of grade ids. Comparing with > and == instead of subtracting cannot
     * overflow.
     */
    public Comparator<Grade> comparator = new Comparator<Grade>() {
        @Override
        public int compare(Grade s1, Grade s2) {
            int grade_1 = Integer.parseInt(s1.getGrade());
            int grade_2 = Integer.parseInt(s2.getGrade());

            return grade_1 > grade_2 ? 1 : ((grade_1 == grade_2) ? 0 : -1);

        }

    };
    /**
     * Orders classes by their gradeClass strings. When either side is null the two compare as
     * equal.
     */
    public Comparator<GradeInfo> comparatorClass = new Comparator<GradeInfo>() {
        @Override
        public int compare(GradeInfo lhs, GradeInfo rhs) {

            int ret = 0;
            String lhsClass = lhs.getGradeClass();
            String rhsClass = rhs.getGradeClass();
            if (lhsClass != null && rhsClass != null) {
                ret = lhsClass.compareTo(rhsClass);
            }

            return ret;
        }
    };

    /**
     * Copies the class-level fields of a row into the GradeInfo type that a grade's class list
     * holds.
     */
    private GradeInfo ConverTOGradeInfo(Grade grade) {
        GradeInfo gradeInfo = new GradeInfo();
        gradeInfo.setGrade(grade.getGrade());
        gradeInfo.setGradeName(grade.getGradeName());
        gradeInfo.setClassName(grade.getClassName());
        gradeInfo.setClassId(grade.getClassId());
        gradeInfo.setOrgaId(grade.getOrgaId());

        return gradeInfo;
    }

    /**
     * The teacher-level recipients. It is filled by buildName, by a draft or by the teacher
     * picker, and is what the picker receives.
     */
    private  ArrayList<Organize> organizes = new ArrayList<Organize>();
      
      /**
       * Marks every organize as chosen, shows their names joined by "、" (for example "One、Two"),
       * and adds each one to mDisplayList as an organize entry whose id and organizeId are both
       * the organize id.
       */
      private void buildName(ArrayList<Organize> mCacheList){
          if (mCacheList != null && mCacheList.size() != 0) {
              // Keeps a reference to the passed list, so the choose flags set next change that
              // same list.
              organizes = mCacheList;
              for (int i = 0; i < organizes.size(); i++) {
                  organizes.get(i).setChoose(true);
              }
              StringBuffer stringBuffer = new StringBuffer();
              for (int i = 0; i < mCacheList.size(); i++) {
                  
                  stringBuffer.append(mCacheList.get(i).getOrganizeName());
                  if (i != mCacheList.size() - 1) {
                      stringBuffer.append("、");
                  }
              }
              Log.d("T9", " stringBuffer.toString()  == "+stringBuffer.toString());
              if (stringBuffer.toString().length() > 0) {
                  mSendNameTv.setText(stringBuffer.toString());
              }

              // Appends to mDisplayList without clearing it, so calling this twice would list
              // every organize twice.
              for (int i = 0; i < mCacheList.size(); i++) {
                  Organize organize = mCacheList.get(i);
                  addSelectedBean(organize.getOrganizeId(), organize.getOrganizeName(), organize.getOrganizeId(), true);
              }

          }
      }
    /**
     * The chosen recipients as shown in the label. Each picker replaces the list with its result,
     * and the sendee builders read it.
     */
    private ArrayList<ContactSelectedBean> mDisplayList = new ArrayList<ContactSelectedBean>();
    /**
     * Rebuilds chooseItemBeanList from the schools, all unchosen and typed "school", then shows
     * the placeholder so that nothing can be sent until a range is picked. A null or empty school
     * list leaves both the list and the label as they were.
     */
    private  void buildSchoolName(ChooseAreaBean mCacheList) {

        if (mCacheList.getSchoolList()!= null && mCacheList.getSchoolList().size() != 0) {
            
            chooseItemBeanList.clear();
            for (int i = 0; i < mCacheList.getSchoolList().size(); i++) {
                ChooseItemBean bean = new ChooseItemBean();
                bean.setOrgaid(mCacheList.getSchoolList().get(i).getOrgaid());
                bean.setOrganame(mCacheList.getSchoolList().get(i).getOrganame());
                bean.setAreacode(mCacheList.getSchoolList().get(i).getAreacode());
                bean.setId(mCacheList.getSchoolList().get(i).getOrgaid());
                bean.setName(mCacheList.getSchoolList().get(i).getOrganame());
                bean.setChoose(false);
                bean.setType("school");
                chooseItemBeanList.add(bean);
            }
            mSendNameTv.setText(sAllSelect);
        }
    }
    
    /**
     * Same as buildSchoolName but for areas: the area name fills both name fields, the type is
     * "area", and the list starts with none chosen.
     */
    private  void buildAreaName(ChooseAreaBean mCacheList) {

        if (mCacheList.getAreaList() != null && mCacheList.getAreaList().size() != 0) {
            
            chooseItemBeanList.clear();
          for (int i = 0; i < mCacheList.getAreaList().size(); i++) {
              ChooseItemBean bean = new ChooseItemBean();
              bean.setOrgaid(mCacheList.getAreaList().get(i).getOrgaid());
              bean.setOrganame(mCacheList.getAreaList().get(i).getAreaName());
              bean.setAreacode(mCacheList.getAreaList().get(i).getAreaCode());
              bean.setId(mCacheList.getAreaList().get(i).getOrgaid());
              bean.setName(mCacheList.getAreaList().get(i).getAreaName());
              bean.setChoose(false);
              bean.setType("area");
              chooseItemBeanList.add(bean);
          }
          mSendNameTv.setText(sAllSelect);
      }
    }
    
    
    /**
     * Turns a picker item into a display entry. Here the organize flag copies the item's choose
     * state instead of being fixed.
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
     * Display entry with explicit fields. buildName uses it with isOrganize true, which makes
     * getOrgInfoArray and buildSendeeAsscoWithTeacher treat the entry as a group.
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
     * Drops the attachments and the chapter, textbook and subject fields, and blanks mTitle and
     * mContent. The grid is not notified here.
     */
    private void clearCacheData() {
        mExtraList.clear();

        mChapterId = null;
        mChapterName = null;
        mTextbookId = null;
        mTextbookName = null;
        mSubjectId = null;
        mSubjectName = null;
        mTitle = "";
        mContent = "";
    }

    private void resetCacheData() {
        mExtraList.clear();
        // The title falls back to the chapter name, which is null after clearCacheData.
        mTitle = mChapterName;
        mContent = "";
        mNeedAnswer = DEFAULT_NEED_ANSWER;
        mAnswerType = DEFAULT_ANSWER_TYPE;
    }

    /**
     * Does nothing while mDialogPublishBtn is null. Otherwise the button is enabled only when
     * mClassBeans is not empty.
     */
    private void setDialogPublishEnable() {
        if (mDialogPublishBtn != null) {
            if (mClassBeans.isEmpty()) {
                mDialogPublishBtn.setEnabled(false);
            } else {
                mDialogPublishBtn.setEnabled(true);
            }
        }
    }

    /**
     * Posts a Bundle with "work_create_success" for other subscribers. The upload handler here
     * ignores it, since the bundle has no upload_status.
     */
    private void sendSuccessWorkMsg() {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("work_create_success", "success");
        EventBus.getDefault().post(mbBundle);
    }

    /**
     * Its result returns under PICK_FROM_CAMERA, whose image path is handed on to
     * ImagePreviewActivity.
     */
    private void openImageCaptureMenu() {
        Intent intent = new Intent(this, UseCameraActivity.class);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    private void openCustomGallery() {
        Intent intent = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG");
        // Only the remaining slots are offered, so the picker cannot push the count past
        // MAX_ATTACHS.
        intent.putExtra("limit", MAX_ATTACHS - mExtraList.size());
        intent.putExtra("UserId", mJyUser.getPersonid());
        startActivityForResult(intent, PICK_FROM_GALLARY);
    }

    /**
     * Started without a request code, so nothing comes back through onActivityResult.
     */
    private void openLoaclVideo() {
        Intent intent = new Intent("net.cylalix.app.eyu.ACTION_VIDEO_PICK_DEFAULT_JIAXIAOBANG");
        intent.putExtra("UserId", mJyUser.getPersonid());
        startActivity(intent);
    }

    /**
     * Descriptor for a picked library resource. An empty resId falls back to the first entry of
     * resIdList, and "resourceUrl" is taken from fid, which createResourcesExtra requires to be
     * non-empty.
     */
    private JSONObject newResourceObject(ResInfo res) {
        JSONObject resourceObject = new JSONObject();
        try {
        	String resId = res.resId;

        	if (TextUtils.isEmpty(resId) && res.resIdList != null && res.resIdList.size() > 0) {
        		resId = res.resIdList.get(0);
        	}
            
            resourceObject.put("resourceId", resId);
            resourceObject.put("resourceName", res.title);
            resourceObject.put("resourceSize", res.fileSize);
            resourceObject.put("resourceExt", res.fileExt);
            // fid goes into "resourceUrl". createResourcesExtra stores it as the bean's resource
            // id, which is how deleteExtra later finds this descriptor.
            resourceObject.put("resourceUrl", res.fid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result other than RESULT_OK is ignored, so data is only read after a confirmed
        // result. It is assumed to be non-null from then on.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case PICK_FROM_CAMERA: {
            String path = data.getStringExtra("image_path");
            ImagePreviewActivity.launchToPublishGuidance(this, path, mJyUser.getPersonid());
            break;
        }
        
        // Converts each picked resource and refreshes the grid once at the end. The list extra has
        // to be present, because the loop dereferences it.
        case PICK_FROM_RESOURCES: {
            ArrayList<ResInfo> list = (ArrayList<ResInfo>) data.getSerializableExtra("ResourcesList");
            for (ResInfo res : list) {
                createResourcesExtra(res, newResourceObject(res));
            }
            updateExtraGridView();
            break;
        }
        // The teacher picker returns both the display entries and the organize list.
        // buildIdAndName then redraws the label and rebuilds mSendIds from them.
        case SEND_RANGE_TEACHER:
            
            mDisplayList = (ArrayList<ContactSelectedBean>) data.getSerializableExtra("displayList");
            organizes = (ArrayList<Organize>) data.getSerializableExtra("organizes");
            buildIdAndName();
            
            break;
            
        // The manager picker returns the grades, the display entries and the chosen classes, and
        // buildSendeeAsscoWithManager later reads those classes.
        case SEND_RANGE_MANAGER:
            mAllGradeList = (ArrayList<Grade>) data.getSerializableExtra("grades");
            mDisplayList = (ArrayList<ContactSelectedBean>) data.getSerializableExtra("displayList");
            mSelectGradeList = (ArrayList<GradeInfo>) data.getSerializableExtra("mSelectedGrade");
            buildIdAndName();
            
            break;
            
        // The area picker returns the item list with its choose flags. buildIdAndAreas uses those
        // flags to decide whether the label reads as "everything".
        case SEND_RANGE_CITY_MANAGER:
            mDisplayList = (ArrayList<ContactSelectedBean>) data.getSerializableExtra("displayList");
            chooseItemBeanList = (ArrayList<ChooseItemBean>) data.getSerializableExtra("chooseItemBeanList");
            buildIdAndAreas();
            break;
            
        default:
            break;
        }

    }
    
    private ArrayList<ChooseItemBean> chooseItemBeanList = new ArrayList<ChooseItemBean>();
    /**
     * True when every item is chosen, and also for an empty list. For [chosen, chosen] the result
     * is true; for [chosen, unchosen, chosen] the loop stops at index 1 and returns false.
     */
    private boolean isCheckAll(){
        boolean flag = true;
        
        for (int i = 0; i < chooseItemBeanList.size(); i++) {
            if(chooseItemBeanList.get(i).isChoose()){
                flag = true;
                
            }else {
                flag = false;
                break;
            }
        }
        return flag;
    }
    
    private void buildIdAndAreas(){
        
        // When everything is chosen the label shows the user's area name, or "全市" for level 1, or
        // "全区" for other levels. buildSendeeAsscoCity and buildSendeeAsscoDistinct compare the
        // label with these same strings to send "all" = 1.
        if(isCheckAll()){
            if(mJyUser.getAreaName() != null&&!mJyUser.getAreaName().equals("")){
                mSendNameTv.setText(mJyUser.getAreaName());
            }else if(mJyUser.getLevel() == 1) {
                mSendNameTv.setText("全市");
            } else {
                mSendNameTv.setText("全区");
            }
        }else{
            StringBuilder names = new StringBuilder();

            for (int i = 0; i < mDisplayList.size(); i++) {
                names.append(mDisplayList.get(i).getName());
                if (i != mDisplayList.size() - 1) {
                    names.append("、");
                }
            }
            Log.d("T9", " sendName = " + names.toString());

            mSendNameTv.setText(names.toString());
        }
    }
    /**
     * Joins the display names with "、" for the label and the ids with the same separator into
     * mSendIds. An empty or null list leaves both the label and mSendIds as they were.
     */
    private void buildIdAndName() {
        
        if (mDisplayList != null && mDisplayList.size() > 0) {
            StringBuilder sendName = new StringBuilder();

            for (int i = 0; i < mDisplayList.size(); i++) {
                sendName.append(mDisplayList.get(i).getName());
                if (i != mDisplayList.size() - 1) {
                    sendName.append("、");
                }
            }
            Log.d("T9", " sendName = " + sendName.toString());
            
            mSendNameTv.setText(sendName.toString());

        }
        
        if (mDisplayList != null && mDisplayList.size() > 0) {
            StringBuilder sendId = new StringBuilder();
            for (int i = 0; i < mDisplayList.size(); i++) {
                sendId.append(mDisplayList.get(i).getId());
                if (i != mDisplayList.size() - 1) {
                    sendId.append("、");
                }
            }
            Log.d("T9", " ids = " + sendId.toString());
            mSendIds = sendId.toString();
        }
    }
    
    private String mSendIds;
    
    /**
     * Returns true only for lists of equal size whose elements are equal, position by position,
     * under WorkBean.equals. The same items in a different order compare as unequal, and a null
     * list throws.
     */
    public boolean compareResourceList(List<WorkBean> a, List<WorkBean> b) {
        if (a.size() == b.size()) {
            for (int i = 0; i < a.size(); i++) {
                if (!a.get(i).equals(b.get(i))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
    
    private String mChapterId;
    private String mChapterName;
    private String mTextbookId;
    private String mTextbookName;
    private String mSubjectId;
    private String mSubjectName;
    private String mGuidanceId;

    /**
     * The attachments shown in the grid and sent by buildAttachAssco. The adapter holds the same
     * list, and MAX_ATTACHS caps its size.
     */
    private List<WorkBean> mExtraList = new ArrayList<WorkBean>();
    private List<WorkBean> mTempExtraList = new ArrayList<WorkBean>();
    /**
     * The JSON descriptors of attachments, added by the create*Extra methods. deleteExtra removes
     * the one matching a deleted bean.
     */
    private List<JSONObject> mResourceList = new ArrayList<JSONObject>();

    /**
     * Both the system back key and the title bar's back button go through here, so leaving always
     * either saves or deletes the draft before finishing.
     */
    private void doBack() {
         saveDraft();
    }
    
    /**
     * When the title, the body and the attachments are all empty, any stored draft is deleted.
     * Otherwise the text, the recipients, the checkboxes, the confirmation label and the range
     * label are saved. The activity finishes in both cases.
     */
    private void saveDraft(){
        String title = mTitleEditText.getText().toString();
        String content = mContentEditText.getText().toString();
        
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && (mExtraList == null|| (mExtraList != null &&mExtraList.size()==0))) {
            final String cacheKey = EyuPreference.I().getPersonId() + "_classNotify";
            EyuApplication.I.delCache(cacheKey);
            ClassNotifyCreateActivity.this.finish();
        } else {
            String cacheKey = EyuPreference.I().getPersonId() + "_classNotify";
            ClassNotifyDraft draft = new ClassNotifyDraft();
            draft.setTitle(title);
            draft.setContent(content);
            draft.setmAllGradeList(mAllGradeList);
            draft.setmDisplayList(mDisplayList);
            draft.setOrganizes(organizes);
            draft.setParent_check(mParentCb.isChecked());
            draft.setStudent_check(mChildCb.isChecked());
            draft.setTeacher_check(mTeacherCb.isChecked());
            draft.setConfirmStatus(mConfirmStatus.getText().toString());
            draft.setSendRangeName(mSendNameTv.getText().toString());
            
            // The attachment list is stored only when it is not empty, so a restored draft with
            // none returns null, which initData checks before adding.
            if(mExtraList != null && mExtraList.size()>0) {
                draft.setmExtraList(mExtraList);
            }
           
            // The draft holds references to the live lists, so it captures whatever they contain
            // at this moment.
            EyuApplication.I.saveObject(draft, cacheKey);
            ClassNotifyCreateActivity.this.finish();
        }
    }
    

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            doBack();
            break;
        // Checks only that the body is not empty, and shows a toast and stops when it is.
        case R.id.btn_publish:
            String content = mContentEditText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "学习任务不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            break;
        case R.id.btn_voice:
            // The voice, camera and video buttons share this limit, so the ninth attachment is the
            // last one any of them accepts.
            if (mExtraList !=null && mExtraList.size() < MAX_ATTACHS) {
                AudioRecordActivity.launch(this, mJyUser.getPersonid());
            } else {
                Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件", Toast.LENGTH_LONG).show();
            }
            break;
        // The camera button opens the multi-pick gallery, not UseCameraActivity. A camera capture
        // made there comes back through the Intent event handler.
        case R.id.btn_camera:
            if (mExtraList !=null && mExtraList.size() < MAX_ATTACHS) {
                openCustomGallery();
            } else {
                Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件", Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.btn_video:
            if (mExtraList !=null && mExtraList.size() < MAX_ATTACHS) {
                openLoaclVideo();
            } else {
                Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件", Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.iv_clear:
            mTitleEditText.setText("");
            break;
            
        // The picker depends on the level, as in initData. Each one opens only after its source
        // list has loaded, and otherwise a "still loading, retry" toast is shown.
        case R.id.send_range_layout:
            if(mJyUser.getLevel() == 1||mJyUser.getLevel() == 2||mJyUser.getLevel() == 4 ) {
                if (chooseItemBeanList != null && chooseItemBeanList.size() > 0) {
                    
                    Intent intent = new Intent(this, ChooseRangeForCityManagerActivity.class);
                    intent.putExtra("displayList", mDisplayList);
                    intent.putExtra("chooseItemBeanList", chooseItemBeanList);
                    startActivityForResult(intent, SEND_RANGE_CITY_MANAGER);
                }else {
                    ToastUtil.showLongToast(this, "列表获取中，稍候重试...");
                }
            }else {
            if(mJyUser.getLevel() == 3) {
                
                  if (mAllGradeList != null && mAllGradeList.size() > 0) {
                      Intent intent = new Intent(this, ChooseRangeForManagerActivity.class);
                      intent.putExtra("grades", mAllGradeList);
                        intent.putExtra("displayList", mDisplayList);
                        startActivityForResult(intent, SEND_RANGE_MANAGER);
                  }else {
                      ToastUtil.showLongToast(this, "列表获取中，稍候重试...");
                  }
                } else {
                    if (organizes != null &&organizes.size() > 0) {
                        Intent intent = new Intent(this, ChooseRangeForTearcherActivity.class);
                        intent.putExtra("displayList", mDisplayList);
                        intent.putExtra("organizes", organizes);
                        startActivityForResult(intent, SEND_RANGE_TEACHER);
                    } else {
                        ToastUtil.showLongToast(this, "列表获取中，稍候重试...");
                    }
                }
            }
            break;
        // Button 1 sets "no confirmation needed" and 0; button 2 sets "confirmation needed" and 1.
        // Any other button leaves the label and mNeedConfirm as they were, and mNeedConfirm is
        // sent as needConfirm.
        case R.id.done_layout:
            ActionSheet.classNotifyConfirmDialog(this, new ActionSheet.OnActionSheetSelected() {
                @Override
                public void onClick(int whichButton) {
                   if (whichButton == 1) {
                     mConfirmStatus.setText("无需确认");
                     mNeedConfirm = 0;
                } else if (whichButton == 2) {
                    mConfirmStatus.setText("需确认");
                    mNeedConfirm = 1;
                }
                }
            }, null);
            break;
        case R.id.rightBtn6:
            sendClassNotifyMessage();
            
            
            break;
        // Shows the title field, puts the cursor after its text and opens the keyboard after a
        // delay of 200.
        case R.id.tv_edit_title:
            mTitleEditText.setVisibility(View.VISIBLE);
            mTitleEditText.requestFocus();
            mTitleEditText.setSelection(mTitleEditText.getText().toString().length());
            InputMethodUtil.showInputMethod(this, mTitleEditText, 200);
            break;
        default:
            break;
        }
    }

    /**
     * The bean keeps the local recording path as its url for playback, and its resource fields
     * come from the upload descriptor. A null descriptor only shows a failure toast.
     */
    private void createVoiceExtra(Bundle bundle, JSONObject extraObject) {
        String path = bundle.getString("path");
        if (extraObject != null) {

            mResourceList.add(extraObject);

            WorkBean voice = new WorkBean();
            voice.setExtraType(HOMEWORK_TYPE_FOR_AUDIO);
            voice.setResourceId(extraObject.optString("resourceId"));
            voice.setUrl(path);
            voice.setDownload_url(extraObject.optString("downUrl"));
            voice.setResourceName(extraObject.optString("resourceName"));
            voice.setResourceExt(extraObject.optString("resourceExt"));
            voice.setResourceSize(extraObject.optString("resourceSize"));
            mExtraList.add(voice);
        } else {
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }
    }

    private void createPicExtra(Bundle bundle, JSONObject extraObject) {
        String imgPath = bundle.getString("path");
        if (extraObject != null) {
            mResourceList.add(extraObject);

            WorkBean pic = new WorkBean();
            pic.setExtraType(HOMEWORK_TYPE_FOR_PIC);
            pic.setResourceId(extraObject.optString("resourceId"));
            pic.setUrl(imgPath);
            pic.setDownload_url(extraObject.optString("downUrl"));
            pic.setResourceName(extraObject.optString("resourceName"));
            pic.setResourceExt(extraObject.optString("resourceExt"));
            pic.setResourceSize(extraObject.optString("resourceSize"));
            mExtraList.add(pic);
        } else {
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Like createVoiceExtra, but for a video. The local path is the url, from which loadVideoThumb
     * builds the thumbnail.
     */
    private void createVideoExtra(Bundle bundle, JSONObject extraObject) {
        String path = bundle.getString("path");
        if (extraObject != null) {
            mResourceList.add(extraObject);

            WorkBean video = new WorkBean();
            video.setExtraType(HOMEWORK_TYPE_FOR_VIDEO);
            video.setResourceId(extraObject.optString("resourceId"));
            video.setUrl(path);
            video.setDownload_url(extraObject.optString("downUrl"));
            video.setResourceName(extraObject.optString("resourceName"));
            video.setResourceExt(extraObject.optString("resourceExt"));
            video.setResourceSize(extraObject.optString("resourceSize"));
            mExtraList.add(video);
        } else {
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * For a library resource the kind comes from the file extension, the url is the download
     * address, and the resource id is the descriptor's "resourceUrl". The descriptor is kept even
     * when that field is empty, but the bean is then left out of the grid.
     */
    private void createResourcesExtra(ResInfo resInfo, JSONObject extraObject) {
        if (extraObject != null) {
            mResourceList.add(extraObject);
            
            WorkBean workBean = new WorkBean();
            workBean.setExtraType(getResourcesType(resInfo.fileExt));
            workBean.setResourceId(extraObject.optString("resourceUrl"));
            workBean.setUrl(resInfo.downUrl);
            workBean.setResInfo(resInfo);
            if (!TextUtils.isEmpty(extraObject.optString("resourceUrl"))) {
                mExtraList.add(workBean);
            }
        } else {
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Precedence is picture, then audio, then video, then generic resource. A null extension is
     * treated as empty and falls through to the generic kind.
     */
    private int getResourcesType(String ext) {
        if (ext == null) {
            ext = "";
        }
        return MediaUtils.isSupportPic(ext) ? HOMEWORK_TYPE_FOR_PIC :
               MediaUtils.isSupportAudio(ext) ? HOMEWORK_TYPE_FOR_AUDIO :
               MediaUtils.isSupportVideo(ext) ? HOMEWORK_TYPE_FOR_VIDEO : HOMEWORK_TYPE_FOR_RESOURCES;
    }
    
    /**
     * Passes the list back to the adapter so that it redraws; the null guard keeps the adapter's
     * list non-null.
     */
    private void updateExtraGridView() {
        if (mExtraList != null) {
            mExtraAdapter.setExtraList(mExtraList);
        }
    }

    /**
     * Four view types (picture, audio, video, other) map the attachment kinds onto three media
     * layouts plus a generic resource card, so recycled cells always match the kind they redraw.
     */
    private class ExtraAdapter extends BaseAdapter {
        List<WorkBean> extraList;

        public ExtraAdapter(List<WorkBean> Extra) {
            this.extraList = Extra;
        }

        @Override
        public int getCount() {
            return extraList.size();
        }

        @Override
        public WorkBean getItem(int position) {
            return extraList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Must agree with the layout that getView picks, or a recycled view of another layout
         * would be handed in. Resource items are split by extension with the same precedence as
         * getResourcesType.
         */
        @Override
        public int getItemViewType(int position) {
            int type;
            switch (extraList.get(position).getExtraType()) {
            case HOMEWORK_TYPE_FOR_PIC:
                type = 0;
                break;
            case HOMEWORK_TYPE_FOR_AUDIO:
                type = 1;
                break;
            case HOMEWORK_TYPE_FOR_VIDEO:
                type = 2;
                break;
            // Reads getResInfo() directly, so every resource-kind bean must carry a ResInfo, as
            // createResourcesExtra always sets.
            case HOMEWORK_TYPE_FOR_RESOURCES:
                String ext = extraList.get(position).getResInfo().fileExt;
                if (ext == null) {
                    ext = "";
                }
                type = MediaUtils.isSupportPic(ext) ? 0 :
                       MediaUtils.isSupportAudio(ext) ? 1 :
                       MediaUtils.isSupportVideo(ext) ? 2 : 3;
                break;
            // The remaining kinds, such as WORK and QUESTION, share the picture view type.
            default:
                type = 0;
                break;
            }
            return type;
        }

        /**
         * Matches the four values 0 to 3 that getItemViewType returns.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Takes a new list reference and redraws. Callers pass mExtraList so that the adapter and
         * the activity keep sharing one list.
         */
        public void setExtraList(List<WorkBean> list) {
            extraList = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Switches on the stored kind. For resources the extension then chooses among the
            // image, audio, video and generic layouts, in the same order as getItemViewType.
            int type = extraList.get(position).getExtraType();
            SimpleViewHolder viewHolder = null;
            switch (type) {
            case HOMEWORK_TYPE_FOR_PIC:
            	viewHolder = SimpleViewHolder.get(ClassNotifyCreateActivity.this, convertView, parent, R.layout.work_detail_extra_image_item);
            	initExtraPicView(extraList.get(position), viewHolder);
            	break;
            case HOMEWORK_TYPE_FOR_AUDIO:
            	viewHolder = SimpleViewHolder.get(ClassNotifyCreateActivity.this, convertView, parent, R.layout.work_detail_extra_audio_item);
            	initExtraAudioView(extraList.get(position), viewHolder);
            	break;
            case HOMEWORK_TYPE_FOR_VIDEO:
            	viewHolder = SimpleViewHolder.get(ClassNotifyCreateActivity.this, convertView, parent, R.layout.work_detail_extra_video_item);
            	initExtraVideoView(extraList.get(position), viewHolder);
            	break;
            case HOMEWORK_TYPE_FOR_RESOURCES:
                String ext = extraList.get(position).getResInfo().fileExt;
                if (ext == null) {
                    ext = "";
                }
                if (MediaUtils.isSupportPic(ext)) {
                    viewHolder = SimpleViewHolder.get(ClassNotifyCreateActivity.this, convertView, parent, R.layout.work_detail_extra_image_item);
                    initExtraPicViewResources(extraList.get(position), viewHolder);
                } else if (MediaUtils.isSupportAudio(ext)) {
                    viewHolder = SimpleViewHolder.get(ClassNotifyCreateActivity.this, convertView, parent, R.layout.work_detail_extra_audio_item);
                    initExtraAudioViewResources(extraList.get(position), viewHolder);
                } else if (MediaUtils.isSupportVideo(ext)) {
                    viewHolder = SimpleViewHolder.get(ClassNotifyCreateActivity.this, convertView, parent, R.layout.work_detail_extra_video_item);
                    initExtraVideoViewResources(extraList.get(position), viewHolder);
                } else {
                    viewHolder = SimpleViewHolder.get(ClassNotifyCreateActivity.this, convertView, parent, R.layout.work_create_duidance_extra_resources_item);
                    initExtraResourcesView(extraList.get(position), viewHolder);
                }
                break;
            }
            return viewHolder.getConvertView();
        }

        private void initExtraPicView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
            ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
            ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);

            iv_logo.setScaleType(ScaleType.CENTER_CROP);
            iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));

            // Only library resources carry a ResInfo, and their url is already a download address.
            if (workExtraUIBean.getResInfo() != null) {
                ImageLoader.getInstance().displayImage(workExtraUIBean.getUrl(), iv_logo, EyuApplication.displayOptions(true, true));
            } else {
                ImageLoader.getInstance().displayImage("file://" + workExtraUIBean.getUrl(), iv_logo, EyuApplication.displayOptions(true, true));
            }

            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });

            viewHolder.getConvertView().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImagePackage imagePackage = new ImagePackage();
                    List<String> urls = new ArrayList<String>();
                    for (int i = 0; i < extraList.size(); i++) {
                        WorkBean item = extraList.get(i);
                        if (item.getExtraType() == HOMEWORK_TYPE_FOR_PIC) {
                            urls.add(item.getUrl());
                        }
                    }
                    // Index of the first url equal to the tapped one. For urls [a, b, c], tapping
                    // b opens at 1; with no match the viewer opens at 0.
                    int index = 0;
                    for (int i = 0; i < urls.size(); i++) {
                        if (workExtraUIBean.getUrl().equals(urls.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    imagePackage.setUrls(urls);
                    WorkExtraUtil.openPic(ClassNotifyCreateActivity.this, imagePackage, index);
                }
            });

        }

        /**
         * Shows the stored duration when the bean already has one. Otherwise it probes the local
         * file once, and setAudioDuration writes the result back into the bean for later redraws.
         */
        private void initExtraAudioView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
            LinearLayout lay = viewHolder.getView(R.id.lay);

            lay.setLayoutParams(new RelativeLayout.LayoutParams(extraImgwidth, extraImgwidth));

            ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });

            TextView timeView = viewHolder.getView(R.id.tv_time_length);
            String time_lenght = workExtraUIBean.getVoice_lenght();
            if (TextUtils.isEmpty(time_lenght)) {
                String voice_path = workExtraUIBean.getUrl();
                setAudioDuration(timeView, voice_path, workExtraUIBean);
            } else {
                timeView.setText(time_lenght);
            }
            viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkExtraUtil.openLocalAudio(ClassNotifyCreateActivity.this, workExtraUIBean.getUrl());
                }
            });
        }

        /**
         * The thumbnail is made off the main thread by loadVideoThumb, and tapping the cell plays
         * the local file. Exceptions from the player launch are logged instead of crashing.
         */
        private void initExtraVideoView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
            ImageView iv_logo = viewHolder.getView(R.id.iv_logo);

            iv_logo.setScaleType(ScaleType.CENTER_CROP);
            iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));

            ImageView iv_logo_cover = viewHolder.getView(R.id.iv_logo_cover);
            iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));

            ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });

            loadVideoThumb(workExtraUIBean.getUrl(), iv_logo, extraImgwidth, extraImgwidth);

            viewHolder.getConvertView().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        WorkExtraUtil.openVideo(ClassNotifyCreateActivity.this, workExtraUIBean.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        
        private void initExtraResourcesView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
            ImageView iv_logo = viewHolder.getView(R.id.iv_logo);

            iv_logo.setScaleType(ScaleType.CENTER_CROP);
            iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));
            // The icon comes from the resource's own kind, and the title below it is the resource
            // title.
            iv_logo.setBackgroundResource(workExtraUIBean.getResInfo().getWorkExtraIcon());

            TextView tv_title = viewHolder.getView(R.id.tv_title);
            tv_title.setText(workExtraUIBean.getResInfo().title);

            ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });

            viewHolder.getConvertView().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    WorkExtraResourcesDetailActivity.launchActivity(ClassNotifyCreateActivity.this, workExtraUIBean.getResInfo());
                }
            });
        }

    }
    
    
    /**
     * Same layout as a local video, but tapping opens the resource detail screen instead of
     * playing the file.
     */
    private void initExtraVideoViewResources(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
        ImageView iv_logo = viewHolder.getView(R.id.iv_logo);

        iv_logo.setScaleType(ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));

        ImageView iv_logo_cover = viewHolder.getView(R.id.iv_logo_cover);
        iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));

        ImageView delete = viewHolder.getView(R.id.btn_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteExtra(workExtraUIBean);
                updateExtraGridView();
            }
        });

        loadVideoThumb(workExtraUIBean.getUrl(), iv_logo, extraImgwidth, extraImgwidth);

        viewHolder.getConvertView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WorkExtraResourcesDetailActivity.launchActivity(ClassNotifyCreateActivity.this, workExtraUIBean.getResInfo());
            }
        });
    }
    
    private void initExtraPicViewResources(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
        ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
        ImageView delete = viewHolder.getView(R.id.btn_delete);
        delete.setVisibility(View.VISIBLE);

        iv_logo.setScaleType(ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));

        ImageLoader.getInstance().displayImage(workExtraUIBean.getResInfo().downUrl, iv_logo, EyuApplication.displayOptions(true, true));

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteExtra(workExtraUIBean);
                updateExtraGridView();
            }
        });

        viewHolder.getConvertView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WorkExtraResourcesDetailActivity.launchActivity(ClassNotifyCreateActivity.this, workExtraUIBean.getResInfo());
            }
        });

    }
    
    /**
     * The duration is probed from the resource's download address when none is stored. Tapping
     * opens the detail screen rather than the local audio player.
     */
    private void initExtraAudioViewResources(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
        LinearLayout lay = viewHolder.getView(R.id.lay);

        lay.setLayoutParams(new RelativeLayout.LayoutParams(extraImgwidth, extraImgwidth));

        ImageView delete = viewHolder.getView(R.id.btn_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteExtra(workExtraUIBean);
                updateExtraGridView();
            }
        });


        TextView timeView = viewHolder.getView(R.id.tv_time_length);
        String time_lenght = workExtraUIBean.getVoice_lenght();
        if (TextUtils.isEmpty(time_lenght)) {
            String voice_path = workExtraUIBean.getResInfo().downUrl;
            setAudioDuration(timeView, voice_path, workExtraUIBean);
        } else {
            timeView.setText(time_lenght);
        }
        viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkExtraResourcesDetailActivity.launchActivity(ClassNotifyCreateActivity.this, workExtraUIBean.getResInfo());

            }
        });
    }

    /**
     * Removes the bean by equals, then the first descriptor whose "resourceUrl" equals the bean's
     * resource id. For library resources createResourcesExtra stored that same value as the id, so
     * their descriptor is the one removed.
     */
    private void deleteExtra(WorkBean workExtraUIBean) {
        mExtraList.remove(workExtraUIBean);
        if (!mResourceList.isEmpty()) {
            for (int i = 0; i < mResourceList.size(); i++) {
                JSONObject extraObject = mResourceList.get(i);
                String resourceUrl = extraObject.optString("resourceUrl");
                if (resourceUrl.equals(workExtraUIBean.getResourceId())) {
                    mResourceList.remove(extraObject);
                    break;
                }
            }
        }
    }

    /**
     * Probes the duration on a plain thread, since prepare() blocks and the url may be remote. The
     * value in milliseconds is stored in the view's tag and formatted on the UI thread.
     */
    private void setAudioDuration(final TextView tv, final String url, final WorkBean workExtraUIBean) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                // One player is created per call and always released in finally, so a failed probe
                // does not keep a native player alive.
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(url);
                    player.prepare();
                    int duration = player.getDuration();
                    // The tag is set only after prepare() succeeds, so the UI step below sees an
                    // Integer only for a file it could read.
                    tv.setTag(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // stop() throws IllegalStateException when the player never reached a prepared
                    // state. The exception is caught so that release() still runs.
                    try {
                        player.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    player.release();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (tv != null && tv.getTag() instanceof Integer) {
                            int time = (Integer) tv.getTag();
                            // time / 1000 is integer division, so the value is truncated before
                            // ceil sees it: 4500 ms becomes 4, shown as "4''", and the same text
                            // is stored in the bean.
                            int timelong = (int) (Math.ceil(time / 1000));
                            String timelength = timelong + "''";
                            tv.setText(timelength);
                            workExtraUIBean.setVoice_lenght(timelength);
                        }
                    }
                });

            }

        }.start();
    }

    /**
     * Builds a thumbnail of the requested size off the main thread and sets it once ready. An
     * empty url or a null bitmap leaves the view unchanged.
     */
    private void loadVideoThumb(final String url, final ImageView imgView, final int width, final int height) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... conte) {
                return TextUtils.isEmpty(url) ? null : Utils.createVideoThumbnail(url, width, height);
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                if (bm != null) {
                    int w = bm.getWidth();
                    int h = bm.getHeight();
                    Log.e("ThumbLog", "loadVideoThumb, w=" + w + ", h=" + h);
                    imgView.setImageBitmap(bm);
                }
            }
        }.execute();
    }

    /**
     * Copies the six descriptor fields from an upload's extra_info. optString turns a missing
     * field into "" rather than throwing.
     */
    private JSONObject newResourceObject(JSONObject extraObject) {
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceId", extraObject.optString("resourceId"));
            resourceObject.put("resourceName", extraObject.optString("resourceName"));
            resourceObject.put("resourceSize", extraObject.optString("resourceSize"));
            resourceObject.put("resourceExt", extraObject.optString("resourceExt"));
            resourceObject.put("resourceUrl", extraObject.optString("resourceUrl"));
            resourceObject.put("downUrl", extraObject.optString("downUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * Handles uploads that finished successfully: their extra_info becomes a descriptor, and
     * extra_type selects the audio, picture or video creator. Other types add nothing, but the
     * grid is refreshed anyway, and invalid JSON is logged.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null && net.cylalix.app.eyu.ui.loacl.media.Constant.UPLOAD_SUCCESS.equals(bundle.getString("upload_status"))) {
            String extraInfo = bundle.getString("extra_info");
            Log.d("T9", "extraInfo = " + extraInfo);
            try {
                JSONObject extraObject = new JSONObject(extraInfo);
                JSONObject resourceObject = newResourceObject(extraObject);

                int extra_type = bundle.getInt("extra_type");
                if (HOMEWORK_TYPE_FOR_AUDIO == extra_type) {
                    createVoiceExtra(bundle, resourceObject);
                } else if (HOMEWORK_TYPE_FOR_PIC == extra_type) {
                    createPicExtra(bundle, resourceObject);
                } else if (HOMEWORK_TYPE_FOR_VIDEO == extra_type) {
                    createVideoExtra(bundle, resourceObject);
                }

                updateExtraGridView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts only to a camera capture from the multi-pick gallery action, and opens the preview
     * with the captured image path. Intents without the flag, or with another action, are ignored.
     */
    public void onEventMainThread(Intent intent) {
        if (intent != null && intent.getBooleanExtra("Use_Camera_flag", false)) {
            String action = intent.getStringExtra("action");
            boolean useCameraFlag = intent.getBooleanExtra("Use_Camera_flag", false);
            if (TextUtils.isEmpty(action) || !"net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG".equals(action)
                    || !useCameraFlag) {
                return;
            }
            String path = intent.getStringExtra("image_path");

            ImagePreviewActivity.launchDefault(this, path, mJyUser.getPersonid());
        }
    }
    
    /**
     * Filled as a side effect by the sendee builders, then sent as sendeeDesc. It must be built
     * before buildParams writes that field.
     */
    private String sendeeDesc;
    /**
     * The comma-separated org ids built by getOrgInfoArray, sent as orgId for levels outside 1 to
     * 4.
     */
    private String strOrgId = "";
    /**
     * Checks run in this order: network, title, body, range label, then at least one recipient
     * checkbox. The first check that fails shows a toast and stops.
     */
    private void sendClassNotifyMessage(){
        
        // A network type of -1 counts as offline.
        if (NetWorkUtil.networkType(this) == -1) {
            Toast.makeText(this, R.string.network_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        
        
        final String title = mTitleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请输入通知标题", Toast.LENGTH_SHORT).show();
            return;
        }
        final String content = mContentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入通知内容", Toast.LENGTH_SHORT).show();
            return;
            
        }
        
        final String sendRange = mSendNameTv.getText().toString().trim();
        // A label that is empty or still holds the placeholder means no range has been picked.
        if(TextUtils.isEmpty(sendRange) || (sendRange.contains("请选择"))){
            Toast.makeText(this, "请选择发送范围", Toast.LENGTH_SHORT).show();
            return;
        }else if(!mChildCb.isChecked() && !mParentCb.isChecked() && !mTeacherCb.isChecked()) {
            Toast.makeText(this, "请选择发送范围", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // buildParams returns null after any exception, and then nothing is sent and no message is
        // shown.
        final JSONObject params = buildParams(title, content);
        
        if(params != null){
            // The send action is disabled during the request to stop a second send, and each
            // failure branch below re-enables it with its original colour.
            mSendNotifyTv.setClickable(false);
            mSendNotifyTv.setTextColor(Color.GRAY);
            MessageBoxManager boxManager = new MessageBoxManager();
            boxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
    
                @Override
                public void OnStart() {
                    showDialogForSend();
                }
    
                @Override
                public void OnError(String error) {
                    dismissdialog();
                    mSendNotifyTv.setClickable(true);
                    mSendNotifyTv.setTextColor(0xFF45C01A);
                    Toast.makeText(ClassNotifyCreateActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
    
                @Override
                public void OnEnd(String result) {
                    Log.d("T9", " result = " + result);
                    dismissdialog();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
    
                            // This endpoint reports success in "code", while the range endpoints
                            // above use "result".
                            if (jsonObject.getString("code").equals("000000")) {
                                Toast.makeText(ClassNotifyCreateActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                
                                String msgId = jsonObject.getString("data");
                                // The local copy, the success event and the deletion of the draft
                                // all need the returned message id. With an empty id the screen
                                // still closes but the draft stays stored.
                                if(!TextUtils.isEmpty(msgId)){
                                    saveMessageToDB(msgId);
                                    sendDefaultSuccessMsg();
                                    
                                    // 清空缓存
                                    final String cacheKey = EyuPreference.I().getPersonId() + "_classNotify";
                                    EyuApplication.I.delCache(cacheKey);
                                }
                                ClassNotifyCreateActivity.this.finish();
                               
                            } else {
                                mSendNotifyTv.setClickable(true);
                                mSendNotifyTv.setTextColor(0xFF45C01A);
                                Toast.makeText(ClassNotifyCreateActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                            }
    
                        } catch (Exception e) {
                            mSendNotifyTv.setClickable(true);
                            mSendNotifyTv.setTextColor(0xFF45C01A);
                            Toast.makeText(ClassNotifyCreateActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        }
    
                    } else {
                        mSendNotifyTv.setClickable(true);
                        mSendNotifyTv.setTextColor(0xFF45C01A);
                        Toast.makeText(ClassNotifyCreateActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            boxManager.sendClassNotify(params);
        }
    }
    private int orgType;
    private String msgType;
    /**
     * Builds the request body. The level selects orgType and msgType (levels 1, 2 and 4 give 4 and
     * "15008", level 3 gives 3 and "15007", all others give 2 and "15006") and also selects the
     * sendee builder and the org info. Any exception makes it return null.
     */
    private JSONObject buildParams(String title,String des){
        JSONObject json = null;
        
        if(mJyUser.getLevel() == 1||mJyUser.getLevel() == 2||mJyUser.getLevel() == 4) {
            orgType = 4;
            msgType = "15008";
        } else if(mJyUser.getLevel() == 3) {
            orgType = 3;
            msgType = "15007";
        } else {
            orgType = 2;
            msgType = "15006";
        }
        
        
        // Both platform codes come from preferences keyed by the account, falling back to the
        // user's own fields.
        String loginPlatformCode = EyuPreference.I().getString(mJyUser.getAccount() + "_loginPlatformCode",
                mJyUser.getLoginPlatformCode());
        String platformCode = EyuPreference.I().getString(mJyUser.getAccount() + "_platformCode",
                mJyUser.getPlatformCode());

        String sendeeMsgCode;
        // 两者相同时直接使用loginPlatformCode，否则使用loginPlatformCode_platformCode
        if (loginPlatformCode.equals(platformCode)) {
            // With equal codes "A" and "A" the message code is "A"; with "A" and "B" it becomes
            // "A_B". The same code is used for every sendee group and for publisherMsgCode.
            sendeeMsgCode = loginPlatformCode;
        } else {
            sendeeMsgCode = loginPlatformCode + "_" + platformCode;
        }
        
        try {
            json = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orgType", orgType);
            
            // When isSchoolManager is true the notice is published under the org id, otherwise
            // under the person id.
            if(isSchoolManager()){
                jsonObject.put("publisherId", mJyUser.getOrgid());
                
            }else {
                jsonObject.put("publisherId", mJyUser.getPersonid());
            }
            
            jsonObject.put("desc", des);
            jsonObject.put("client", 1);
            jsonObject.put("toApp", 1);
            
            Log.d("T9", " mCommentCb.isChecked() = "+mCommentCb.isChecked());
            // 1 when the comment box is checked, 0 otherwise.
            jsonObject.put("isComment", mCommentCb.isChecked()?1:0);
           
            // Each builder also writes sendeeDesc, so this call has to stay before sendeeDesc is
            // put into the body. Levels 1, 2 and 4 read chooseItemBeanList, level 3 reads
            // mSelectGradeList, and the others read mDisplayList.
            JSONArray sendeeAsscoArray ;
            if (mJyUser.getLevel() == 1 ) {
                  sendeeAsscoArray = buildSendeeAsscoCity(sendeeMsgCode);
            } else if (mJyUser.getLevel() == 2 || mJyUser.getLevel() ==4) {
                  sendeeAsscoArray = buildSendeeAsscoDistinct(sendeeMsgCode);
            }  else if (mJyUser.getLevel() == 3) {
                  sendeeAsscoArray = buildSendeeAsscoWithManager(sendeeMsgCode);
            } else {
                 sendeeAsscoArray = buildSendeeAsscoWithTeacher(sendeeMsgCode);
            }
            
            // Levels 1 to 4 send one org entry: the org when isSchoolManager is true, the class
            // otherwise.
            JSONArray orgInfoArray;
            if (mJyUser.getLevel() == 1 ||mJyUser.getLevel() == 2|| mJyUser.getLevel() == 3||mJyUser.getLevel() == 4) {
                orgInfoArray = new JSONArray();
                JSONObject orgInfoObj = new JSONObject();
                orgInfoObj.put("id", isSchoolManager()?mJyUser.getOrgid():mJyUser.getClassid());
                orgInfoObj.put("name", isSchoolManager()?mJyUser.getOrganame():mJyUser.getClassname());
                orgInfoObj.put("type", orgType);
                orgInfoArray.put(orgInfoObj);
                
                jsonObject.put("orgId", isSchoolManager()?mJyUser.getOrgid():mJyUser.getClassid());
                 jsonObject.put("orgInfo", orgInfoArray);
            } else {
                // Other levels list every distinct class among the recipients. getOrgInfoArray
                // also fills strOrgId, which is why orgId is put after this call.
                orgInfoArray = getOrgInfoArray();
                
                jsonObject.put("orgId", strOrgId);
                jsonObject.put("orgInfo", orgInfoArray);
            }
            
            jsonObject.put("sendeeDesc", sendeeDesc);
            jsonObject.put("sendeeAssco", sendeeAsscoArray);
            jsonObject.put("type", msgType);
            jsonObject.put("isTodo", 1);
            jsonObject.put("publisherMsgCode", sendeeMsgCode);
            // 0 unless the confirmation dialog or the draft set it to 1.
            jsonObject.put("needConfirm", mNeedConfirm);
            
            JSONObject contentObj = new JSONObject();
            contentObj.put("text", des);
            
            jsonObject.put("content", contentObj);
            
            // An empty array when there are no attachments, so "attach" is always present.
            JSONArray attachArray = buildAttachAssco();
            jsonObject.put("attach", attachArray);
            jsonObject.put("title", title);
            jsonObject.put("publisherName", isSchoolManager()?mJyUser.getOrganame():mJyUser.getName());
            
            JSONObject extraParamsObj = new JSONObject();
            extraParamsObj.put("title", title);
            extraParamsObj.put("classId", mJyUser.getClassid());
            extraParamsObj.put("className", mJyUser.getClassname());
            
            // The student box adds 0 and the parent box adds 2. The teacher box adds 1, plus 3, 4,
            // 5 and 6 for "15008" or 5 for "15007". For example, teacher and parent checked under
            // "15008" give [1, 3, 4, 5, 6, 2].
            JSONArray userTypeArray = new JSONArray();
            if(mChildCb.isChecked()) {
                userTypeArray.put(0);
            }
            
            if(mTeacherCb.isChecked()) {
                
              if(msgType.equals("15008")) {
                  userTypeArray.put(1);
                  userTypeArray.put(3);
                  userTypeArray.put(4);
                  userTypeArray.put(5);
                  userTypeArray.put(6);
              } else if(msgType.equals("15007")) {
                  userTypeArray.put(1);
                  userTypeArray.put(5);
              } else {
                  userTypeArray.put(1);
              }
            }
            if(mParentCb.isChecked()) {
                userTypeArray.put(2);
            } 
            
            // A second copy of the recipient types, placed in extraParams next to the sender's
            // class id and name.
            extraParamsObj.put("sendeeType", userTypeArray);
            jsonObject.put("extraParams", extraParamsObj);
            
            json.put("params", jsonObject);
            Log.d("T9", "json = " + json.toString());
            
        } catch (Exception e) {
            json = null;
        }
        
        return json;
    }

    /**
     * Used for levels 2 and 4: one "area" group keyed by the user's area code. When the label
     * equals "全区" or the user's area name it sends "all" = 1; otherwise "all" = 0 with the org ids
     * of the chosen items. With nothing to choose from, it returns an empty array.
     */
    private JSONArray buildSendeeAsscoDistinct(String sendeeMsgCode) {
        JSONArray jsonArray = new JSONArray();
        
       try {
            if (chooseItemBeanList != null && chooseItemBeanList.size()>0) {
                ArrayList<ChooseItemBean> organizeList = new ArrayList<ChooseItemBean>();
                ArrayList<ChooseItemBean> schoolList = new ArrayList<ChooseItemBean>();
                JSONArray array = new JSONArray();
                JSONObject asscoObj = new JSONObject();
                asscoObj.put("groupType", "area");
                asscoObj.put("messageCode", sendeeMsgCode);
                
                JSONObject   classObj = new JSONObject();
                JSONArray   orgArray = new JSONArray();
                JSONObject   ob1 = new JSONObject();
                JSONObject    ob2 =new JSONObject();
                // Reset before it is rebuilt, so an earlier send's description cannot leak into
                // this one.
                sendeeDesc ="";
                StringBuilder sendName = new StringBuilder();
                if(!mSendNameTv.getText().equals("全区") && !mSendNameTv.getText().equals(mJyUser.getAreaName())) {
                    ob1.putOpt("all", 0);
                    for (int i = 0; i < chooseItemBeanList.size(); i++) {
                        if(chooseItemBeanList.get(i).isChoose()) {
                            sendName.append(chooseItemBeanList.get(i).getName());
                            if(i != chooseItemBeanList.size()-1){
                                sendName.append("、");
                            }
                            // Only chosen items are listed. For items A (chosen), B and C (chosen)
                            // the org list is [idA, idC] and the description "A、C".
                            orgArray.put(chooseItemBeanList.get(i).getOrgaid());
                        }
                    }
                    ob1.putOpt("org", orgArray);
                } else {
                    sendName.append(mJyUser.getAreaName());
                    ob1.putOpt("all", 1);
                }
                
                sendeeDesc = sendName.toString();
                // Every chosen org sits under the user's own area code, since this level covers a
                // single area.
                ob2.putOpt(mJyUser.getAreaCode(), ob1); 
                classObj.put("areaCode",ob2);
                
        
                // The user types here match the "15008" branch of buildParams, which these levels
                // use.
                JSONArray userTypeArray = new JSONArray();
                if(mChildCb.isChecked()) {
                    userTypeArray.put(0);
                }
                
                if(mTeacherCb.isChecked()) {
                    userTypeArray.put(1);
                    userTypeArray.put(3);
                    userTypeArray.put(4);
                    userTypeArray.put(5);
                    userTypeArray.put(6);
                }
                if(mParentCb.isChecked()) {
                    userTypeArray.put(2);
                }
                classObj.put("userType", userTypeArray);
                
                asscoObj.put("groupParams", classObj);
                
                array.put(asscoObj);
                return array;
            }
        } catch (Exception e) {
        }
       return jsonArray;
    }

   /**
    * Used for level 1. Each area gets its own entry keyed by its area code: a chosen area sends
    * "all" = 1, and an unchosen one lists its chosen child orgs. An area with no chosen children
    * is left out. When the label means the whole city, one "all" = 1 entry is keyed by the user's
    * area code.
    */
   private JSONArray buildSendeeAsscoCity(String sendeeMsgCode) {
       JSONArray jsonArray = new JSONArray();
       
      try {
           if (chooseItemBeanList != null && chooseItemBeanList.size()>0) {
               ArrayList<ChooseItemBean> organizeList = new ArrayList<ChooseItemBean>();
               ArrayList<ChooseItemBean> schoolList = new ArrayList<ChooseItemBean>();
            
               
               sendeeDesc ="";
               StringBuilder sendName = new StringBuilder();
               
               JSONArray   orgArray = new JSONArray();
               JSONObject    ob2 =new JSONObject();
               JSONArray array = new JSONArray();
               JSONObject asscoObj = new JSONObject();
               asscoObj.put("groupType", "area");
               asscoObj.put("messageCode", sendeeMsgCode);
             
               JSONObject   classObj = new JSONObject();
               JSONObject    ob1 = new JSONObject();
             
               if(!mSendNameTv.getText().equals("全市") && !mSendNameTv.getText().equals(mJyUser.getAreaName())) {
                   for (int i = 0; i < chooseItemBeanList.size(); i++) {
                       ob1 = new JSONObject();
                       // The entry inserted as "市直属" always lists orgs, never "all": every child
                       // when the entry itself is chosen, otherwise only the chosen children.
                       if(chooseItemBeanList.get(i).getName().equals("市直属")) {
                               if(chooseItemBeanList.get(i).getList().size() >0) {
                              
                                   orgArray = new JSONArray();
                                   ob1.put("all", 0);
                                   for (int j = 0; j < chooseItemBeanList.get(i).getList().size(); j++) {
                                       if(chooseItemBeanList.get(i).isChoose() || chooseItemBeanList.get(i).getList().get(j).isChoose()) {
                                           orgArray.put(chooseItemBeanList.get(i).getList().get(j).getOrgaid());
                                       }
                                   }
                             
                                   ob1.put("org", orgArray);
                                   // Left out when no child qualifies, so the "areaCode" map never
                                   // holds an empty org list.
                                   if(orgArray.length()>0) {
                                       ob2.put(chooseItemBeanList.get(i).getAreacode(), ob1); 
                                   }
                               }
                           
                       }else  if(chooseItemBeanList.get(i).isChoose()) {
                           
                               // A fully chosen area is sent whole and its children are not
                               // listed.
                               ob1.put("all", 1);
                               ob2.put(chooseItemBeanList.get(i).getAreacode(), ob1); 
                           } else {
                               // A partly chosen area sends only its chosen children. Items
                               // without children are skipped, since the size check comes first.
                               if(chooseItemBeanList.get(i).getList().size() >0) {
                                   
                                   orgArray = new JSONArray();
                                   ob1.put("all", 0);
                                   for (int j = 0; j < chooseItemBeanList.get(i).getList().size(); j++) {
                                       if(chooseItemBeanList.get(i).getList().get(j).isChoose()) {
                                           orgArray.put(chooseItemBeanList.get(i).getList().get(j).getOrgaid());
                                       }
                                   }
                             
                                   ob1.put("org", orgArray);
                                   if(orgArray.length()>0) {
                                       ob2.put(chooseItemBeanList.get(i).getAreacode(), ob1); 
                                   }
                                   
                               }
                           }
                  
               }
               
                    classObj.put("areaCode",ob2);
               } else {
                   ob1.putOpt("all", 1);
                   ob2.putOpt(mJyUser.getAreaCode(), ob1);
                   classObj.put("areaCode",ob2);
                   
               }
           
            
            // The description is the picker's display names, not chooseItemBeanList, so it matches
            // the label.
            for (int i = 0; i < mDisplayList.size(); i++) {
                sendName.append(mDisplayList.get(i).getName());
                if(i != mDisplayList.size()-1){
                    sendName.append("、");
                }
            }
            
            
            sendeeDesc = sendName.toString();
            // Removes one trailing "、", if present, so the description never ends with the
            // separator.
            if(sendeeDesc.endsWith("、")) {
                sendeeDesc = sendeeDesc.substring(0, sendeeDesc.length()-1);
            }
               
        
                JSONArray userTypeArray = new JSONArray();
                if(mChildCb.isChecked()) {
                    userTypeArray.put(0);
                }
                
                if(mTeacherCb.isChecked()) {
                    userTypeArray.put(1);
                    userTypeArray.put(3);
                    userTypeArray.put(4);
                    userTypeArray.put(5);
                    userTypeArray.put(6);
                }
                if(mParentCb.isChecked()) {
                    userTypeArray.put(2);
                }
                classObj.put("userType", userTypeArray);
                
                asscoObj.put("groupParams", classObj);
                
                array.put(asscoObj);
                return array;
            }
        } catch (Exception e) {
        }
       // Any exception, including a missing child list, ends up returning this empty array.
       return jsonArray;
        
        
    }
   
   /**
    * Lists each distinct class among the recipients as a type-2 org entry and joins their ids into
    * strOrgId. An organize entry contributes its organize id, a person entry its class id. For ids
    * "12" then "34", strOrgId ends as "12,34".
    */
   private JSONArray getOrgInfoArray(){
       JSONArray jsonArray = new JSONArray();
       // Reset first, because contains() below tests against it and a value from an earlier send
       // would hide ids.
       strOrgId = "";
       try {
           if(mDisplayList != null&&mDisplayList.size()>0) {
               ArrayList<ContactSelectedBean> classList = new ArrayList<ContactSelectedBean>();
               ArrayList<ContactSelectedBean> personList = new ArrayList<ContactSelectedBean>();
              
               StringBuilder sendName = new StringBuilder();
               for (int i = 0; i < mDisplayList.size(); i++) {
                       ContactSelectedBean bean = mDisplayList.get(i);
                       if(bean.isOrganize()){
                           classList.add(bean);
                       } else {
                           personList.add(bean);
                       }
                   }
              
               if(classList.size()>0) {
                   for (int i = 0; i < classList.size(); i++) {
                       ContactSelectedBean classBean = classList.get(i);
                       // The duplicate test is a substring check on the comma-joined ids, so an id
                       // already in strOrgId is not listed twice.
                       if(!strOrgId.contains(classBean.getOrganizeId())) {
                           strOrgId += classBean.getOrganizeId();
                           strOrgId += ",";
                           JSONObject classObj = new JSONObject();
                           classObj.put("id", classBean.getOrganizeId());
                           classObj.put("name", classBean.getName());
                           classObj.put("type", 2);
                           jsonArray.put(classObj);
                       }
                   }
                   
               }
               
               if(personList.size()>0) {
                   for (int i = 0; i < personList.size(); i++) {
                       ContactSelectedBean classBean = personList.get(i);
                       if(!strOrgId.contains(classBean.getClassId())) {
                           strOrgId += classBean.getClassId();
                           strOrgId += ",";
                           JSONObject classObj = new JSONObject();
                           classObj.put("id", classBean.getClassId());
                           classObj.put("name", classBean.getClassName());
                           classObj.put("type", 2);
                           jsonArray.put(classObj);
                       }
                   }
                   
               }
               
           }
           // Removes the final comma added after the last id.
           if(strOrgId.endsWith(",")) {
               strOrgId = strOrgId.substring(0, strOrgId.length()-1);
           }

      } catch (Exception e) {
          // On an exception the array becomes null while strOrgId keeps whatever was built so far.
          jsonArray = null;
      }
      return jsonArray;
  }
    
    
    /**
     * Used for levels outside 1 to 4. Organize entries become one "class" group and person entries
     * one "person" group, and each entry carries the checked user types and excludes the sender's
     * own id. An empty display list returns an empty array.
     */
    private JSONArray buildSendeeAsscoWithTeacher(String sendeeMsgCode) {
        
        JSONArray jsonArray = new JSONArray();
       
      try {
           if (mDisplayList != null&&mDisplayList.size()>0) {
               ArrayList<ContactSelectedBean> classList = new ArrayList<ContactSelectedBean>();
               ArrayList<ContactSelectedBean> personList = new ArrayList<ContactSelectedBean>();
               sendeeDesc ="";
               StringBuilder sendName = new StringBuilder();
               // A single pass builds the description and splits the entries by their organize
               // flag.
               for (int i = 0; i < mDisplayList.size(); i++) {
                   sendName.append(mDisplayList.get(i).getName());
                   if(i != mDisplayList.size()-1){
                       sendName.append("、");
                   }
                       ContactSelectedBean bean = mDisplayList.get(i);
                       if(bean.isOrganize()){
                           classList.add(bean);
                       } else {
                           personList.add(bean);
                       }
                   }
                   sendeeDesc = sendName.toString();
                   
                   JSONArray array = new JSONArray();
                   if(classList.size()>0) {

                       JSONObject asscoObj = new JSONObject();
                       asscoObj.put("groupType", "class");
                       asscoObj.put("messageCode", sendeeMsgCode);
                       
                       JSONArray classArray = new JSONArray();
                       for (int i = 0; i < classList.size(); i++) {
                           ContactSelectedBean classBean = classList.get(i);
                           JSONObject classObj = new JSONObject();
                           classObj.put("id", classBean.getOrganizeId());
                           classObj.put("name", classBean.getName());
                           // Only 0, 1 and 2 are sent here, because at these levels the teacher
                           // box adds just 1.
                           JSONArray userTypeArray = new JSONArray();
                           if(mChildCb.isChecked()) {
                               userTypeArray.put(0);
                           }
                           
                           if(mTeacherCb.isChecked()) {
                              userTypeArray.put(1);
                           }
                           if(mParentCb.isChecked()) {
                               userTypeArray.put(2);
                           }
                           classObj.put("userType", userTypeArray);
                           // The sender is excluded from each group, so the sender does not
                           // receive their own notice.
                           JSONArray excludes = new JSONArray();
                           excludes.put(mJyUser.getPersonid());
                           classObj.put("excludes", excludes);
                           
                      classArray.put(classObj);
                       }


                       asscoObj.put("groupParams", classArray);
                       
                       array.put(asscoObj);
                       
                   }
                   
                   // Person entries also carry their class id and name, so that the receiving side
                   // can place them.
                   if(personList.size()>0) {
                       JSONObject asscoObj = new JSONObject();
                       asscoObj.put("groupType", "person");
                       asscoObj.put("messageCode", sendeeMsgCode);
                       
                       JSONArray classArray = new JSONArray();
                       for (int i = 0; i < personList.size(); i++) {
                           ContactSelectedBean classBean = personList.get(i);
                           JSONObject classObj = new JSONObject();
                           classObj.put("id", classBean.getId());
                           classObj.put("name", classBean.getName());
                           classObj.put("classId", classBean.getClassId());
                           classObj.put("className", classBean.getClassName());
                           JSONArray userTypeArray = new JSONArray();
                           
                           if(mChildCb.isChecked()) {
                               userTypeArray.put(0);
                           }
                           if(mTeacherCb.isChecked()) {
                              userTypeArray.put(1);
                           }
                           if(mParentCb.isChecked()) {
                               userTypeArray.put(2);
                           }
                           classObj.put("userType", userTypeArray);
                           JSONArray excludes = new JSONArray();
                           excludes.put(mJyUser.getPersonid());
                           classObj.put("excludes", excludes);
                           
                      classArray.put(classObj);
                       }


                       asscoObj.put("groupParams", classArray);
                       
                       array.put(asscoObj);
                   }
                   
                   // Holds one or two groups: classes first, then persons, for whichever kinds are
                   // present.
                   return array;
               }
               
           

      } catch (Exception e) {
      }
      return jsonArray;
    }
    
    
    
    /**
     * Used for level 3: one "class" group for every chosen class, with the checked user types and
     * the sender excluded. When the teacher box is checked, a "school" group with user type 5 for
     * the sender's own org is added too. With no classes chosen it returns an empty array.
     */
    private JSONArray buildSendeeAsscoWithManager(String sendeeMsgCode) {
        
    JSONArray jsonArray = new JSONArray();
      
     try {
          // The school group is built only inside this check, so with no class chosen it is not
          // sent even when the teacher box is checked.
          if (mSelectGradeList != null &&mSelectGradeList.size()>0) {
              
              JSONArray array = new JSONArray();
              JSONObject asscoObj = new JSONObject();
              asscoObj.put("groupType", "class");
              asscoObj.put("messageCode", sendeeMsgCode);
              
              sendeeDesc ="";
              StringBuilder sendName = new StringBuilder();
              
              
              JSONArray classArray = new JSONArray();
              // The description joins class names with "、", for example "Class 1、Class 2", in the
              // order the picker returned.
              for (int i = 0; i < mSelectGradeList.size(); i++) {
                  sendName.append(mSelectGradeList.get(i).getClassName());
                  if(i != mSelectGradeList.size()-1){
                      sendName.append("、");
                  }
                  GradeInfo classBean = mSelectGradeList.get(i);
                  JSONObject classObj = new JSONObject();
                  classObj.put("id", classBean.getClassId());
                  classObj.put("name", classBean.getClassName());
                  JSONArray userTypeArray = new JSONArray();

                  if (mChildCb.isChecked()) {
                      userTypeArray.put(0);
                  }

                  if (mTeacherCb.isChecked()) {
                      userTypeArray.put(1);
                  }
                  if (mParentCb.isChecked()) {
                      userTypeArray.put(2);
                  }
                  classObj.put("userType", userTypeArray);
                  JSONArray excludes = new JSONArray();
                  excludes.put(mJyUser.getPersonid());
                  classObj.put("excludes", excludes);

                  classArray.put(classObj);

              }

                sendeeDesc = sendName.toString();
                asscoObj.put("groupParams", classArray);
                array.put(asscoObj);
              
              
            // Adds the second group, which addresses the school org and not single classes.
            if(mTeacherCb.isChecked()){
                JSONObject object3 = new JSONObject();
                object3.put("groupType", "school");
                object3.put("messageCode", sendeeMsgCode);
                JSONArray schoolArray = new JSONArray();
                JSONObject schoolObj = new JSONObject();
                schoolObj.put("id", mJyUser.getOrgid());
                schoolObj.put("name", mJyUser.getOrganame());
                JSONArray userTypeArray = new JSONArray();
                // The one type sent for the school group, next to the 1 sent for each class.
                userTypeArray.put(5);
                schoolObj.put("userType", userTypeArray);
                JSONArray excludes = new JSONArray();
                excludes.put(mJyUser.getPersonid());
                schoolObj.put("excludes", excludes);
                
                schoolArray.put(schoolObj);
                
                object3.put("groupParams", schoolArray);
                array.put(object3);
                
            }
              

              // Either [classGroup] or [classGroup, schoolGroup].
              return array;
          }

     } catch (Exception e) {
     }
     return jsonArray;
    }
    
    
    /**
     * One entry per attachment, in grid order. Pictures map to fileType 0, audio to 2, and every
     * other kind, video and resources included, to 1. Any exception returns the entries built so
     * far.
     */
    private JSONArray buildAttachAssco() {
        
        JSONArray attachArray = new JSONArray();
        
        try {

            if(mExtraList !=null&& mExtraList.size()>0) {
                for (int i = 0; i < mExtraList.size(); i++) {
                    int fileType;
                    WorkBean workBean = mExtraList.get(i);
                    fileType = workBean.getExtraType();
                    // Maps the internal kinds onto the codes the server's attach list uses.
                    if (fileType == HOMEWORK_TYPE_FOR_PIC) {
                        fileType = 0;
                    } else if (fileType == HOMEWORK_TYPE_FOR_AUDIO) {
                        fileType = 2;
                    } else {
                        fileType = 1;
                    }
                    
                    JSONObject attachObj = new JSONObject();
                    attachObj.put("fileType", fileType);
                    attachObj.put("fileName", workBean.getResourceName());
                    attachObj.put("fileExt", workBean.getResourceExt());
                    attachObj.put("fileSize", workBean.getResourceSize());
                    attachObj.put("fileAlias", workBean.getResourceName());
                    attachObj.put("fileId", workBean.getResourceId());
                    // fileMd5 is the MD5 of the file name, not of the file content. When encode
                    // returns null, the plain name is used instead.
                    String md5Name = encode(workBean.getResourceName());
                    if(TextUtils.isEmpty(md5Name)){
                        md5Name = workBean.getResourceName();
                    }
                    attachObj.put("fileMd5", md5Name);
                    
                    JSONObject extraJson = new JSONObject();
                    // The download address from the upload. The audio length is always sent as 0.
                    extraJson.put("baiduYunUrl", workBean.getDownload_url());
                    extraJson.put("audioTimeLength", 0);
                    attachObj.put("fileExtra", extraJson);
                    
                    attachArray.put(attachObj);
                }
                Log.d("T9", " attachArray = "+attachArray.toString());
            }

         } catch (Exception e) {
         }
        return attachArray;
        
    }
    
    /** 32位的MD5 */
    public static String encode(String password) {
        // Hashes the platform-default-charset bytes of the input as lowercase hex, two digits per
        // byte. Returns null on any exception, including a null input.
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // String.getBytes() without a charset uses the platform default, so non-ASCII names
            // hash according to that charset.
            byte[] bytes = messageDigest.digest(password.getBytes());
            StringBuffer buffer = new StringBuffer();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 becomes ff
                // instead of a negative hex value.
                int bt = b & 0xff;
                String str = Integer.toHexString(bt);
                // Pads single-digit values, so byte 0x0a is written as "0a" and the result is
                // always 32 characters long.
                if (str.length() == 1) {
                    buffer.append(0);
                }
                buffer.append(str);
            }
            result = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;

    }
    
    /**
     * The confirmation flag sent as needConfirm. It starts at 0 and is set by the done_layout
     * dialog or restored from a draft.
     */
    private int mNeedConfirm;
}
