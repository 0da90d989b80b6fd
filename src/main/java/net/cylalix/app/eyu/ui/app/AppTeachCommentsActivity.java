/*
 * Shows the comment list for one teaching item passed in through the intent, and lets the current
 * user post a comment and delete their own comments. Loading starts from pull-to-refresh, or from
 * a programmatic refresh half a second after creation. Each load goes through
 * AppTeachCommentsManager and ends in setCommentsList, which builds a fresh CommentsAdapter. A new
 * comment is inserted at the top of fulshappTeachCommentItems before the server answers, and it is
 * removed again if the request reports an error. mAppTeachDetail and jyUser must be set in
 * onCreate before any load, post or adapter call, because each of them dereferences these fields.
 */
package net.cylalix.app.eyu.ui.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppTeachCommentItem;
import net.cylalix.app.eyu.entity.AppTeachCommentList;
import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppAddCommentManager;
import net.cylalix.app.eyu.manager.AppDelCommentManager;
import net.cylalix.app.eyu.manager.AppTeachCommentsManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

/**
 * 教研评论列表
 * 
 */
public class AppTeachCommentsActivity extends BaseActivity implements View.OnClickListener {

     private ImageButton leftBtn;
     private TextView title;
    private PullToRefreshAutoLoadListView listView;
    private TextView brower_count;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_count;
    /**
     * The item whose comments are shown, read from the intent extra keyed by the class's simple
     * name; its id drives loading, posting and paging.
     */
    private AppTeachDetail mAppTeachDetail;
    TextView tv_empty;

    private TextView tv_more;

    /**
     * User cached by the application under "eyu.user"; its personid, organame and name fill new
     * comments and the add request.
     */
    private JyUser jyUser;

    private EditText editText;

    /**
     * Runs after every edit to set the send button's look and the remaining-characters label.
     * Example: 495 characters gives a grey "5", and 503 characters gives a red "-3" with the
     * button still enabled.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @SuppressLint("NewApi")
        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable leaves the button and label unchanged.
            if (s == null)
                return;
            int mSelect = s.length();
            // Covers 1 to COMMENT_LIMIT characters, the range that onClick accepts.
            if (mSelect > 0 && mSelect <= COMMENT_LIMIT) {
                btnSend.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.comment_send_selector);
                btnSend.setTextColor(Color.parseColor("#ffffff"));
                // The counter appears only in the last ten characters: at 491 it shows 9, and at
                // 490 it is hidden.
                if (mSelect > COMMENT_LIMIT - 10) {
                    mCommentLimitTv.setVisibility(View.VISIBLE);
                    mCommentLimitTv.setText(String.valueOf(COMMENT_LIMIT - mSelect));
                    mCommentLimitTv.setTextColor(Color.parseColor("#888888"));
                } else {
                    mCommentLimitTv.setVisibility(View.GONE);
                }
            } else if (mSelect == 0) {
                btnSend.setEnabled(false);
                btnSend.setBackgroundResource(R.drawable.comment_send_norml);
                btnSend.setTextColor(Color.parseColor("#9e9d9d"));
                mCommentLimitTv.setVisibility(View.GONE);
            } else {
                btnSend.setEnabled(true);
                btnSend.setBackgroundResource(R.drawable.comment_send_selector);
                btnSend.setTextColor(Color.parseColor("#ffffff"));
                mCommentLimitTv.setVisibility(View.VISIBLE);
                mCommentLimitTv.setText(String.valueOf(COMMENT_LIMIT - mSelect));
                mCommentLimitTv.setTextColor(Color.parseColor("#E14326"));
            }
        }

    };
    private Button btnSend;
    private TextView mCommentLimitTv;
    /**
     * The limit counts String length, as both the watcher and onClick measure it.
     */
    private static final int COMMENT_LIMIT = 500;

    /**
     * Written only by setFakeComments, which appends to it and displays it.
     */
    private List<AppTeachCommentItem> tempAppTeachCommentItems;
    /**
     * Page passed to loadComments. Pull-to-refresh resets it to 1, and a delete reloads with its
     * current value; the adapter computes its own page in getMap.
     */
    private int page = 1;
    int browernum;

    /**
     * Sent with both the load and the add requests; getStringExtra returns null when the intent
     * has no "type" extra, replacing this default.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_teach_comment);
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mAppTeachDetail = (AppTeachDetail) getIntent().getSerializableExtra(AppTeachDetail.class.getSimpleName());
        type =  getIntent().getStringExtra("type");
        // Without the detail there is nothing to load, so the activity closes and skips all view
        // setup.
        if (mAppTeachDetail == null) {
            finish();
        } else {
            // Views must be bound in initView before setupView fills them and before the refresh
            // listener below uses listView.
            initTitle();
            initView();
            setupView();
            // A pull always reloads from the first page, which replaces whatever pages the adapter
            // had appended.
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<AutoLoadListView> refreshView) {
                    page = 1;
                    loadComments(page);
                }
            });
            // Puts the list into the refreshing state after 500 ms, the same call OnEnd uses to
            // reload after a successful post; this gives the first load.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.setRefreshing();
                }
            }, 500);

        }
    }

    /**
     * Fills the header with the item's title and publish time.
     */
    private void setupView() {
        if (mAppTeachDetail != null) {
            tv_title.setText(mAppTeachDetail.getTitle());
            tv_time.setText(mAppTeachDetail.getPublicTime());
        }
    }


    /**
     * The back button calls finish, which is overridden to hide the soft keyboard first.
     */
    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("评论");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Binds all views once; the browse count text is getIsView() followed by "次浏览".
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);

        tv_count = (TextView) findViewById(R.id.tv_count);
        brower_count = (TextView) findViewById(R.id.brower_count);
        listView = (PullToRefreshAutoLoadListView) findViewById(R.id.listView1);
        tv_empty = (TextView) findViewById(R.id.tv_empty);

        tv_more = (TextView) findViewById(R.id.tv_no_more);
        editText = (EditText) findViewById(R.id.msg_edit);
        btnSend = (Button) findViewById(R.id.sendBtn);
        btnSend.setEnabled(false);
        mCommentLimitTv = (TextView) findViewById(R.id.tv_comment_limit);

        brower_count.setText((mAppTeachDetail.getIsView() + "次浏览"));
        editText.addTextChangedListener(mTextWatcher);
        btnSend.setOnClickListener(this);
    }

    /**
     * Uses a new manager and a one-shot listener for each call, and requests APP_COUNT_PER_PAGE
     * rows of the given page for this item id and type.
     */
    private void loadComments(int page) {
        AppTeachCommentsManager mAppTeachCommentsManager = new AppTeachCommentsManager();
        mAppTeachCommentsManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppTeachCommentList>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String e) {
                // Only a non-empty error message ends the refresh spinner and shows the toast; a
                // null or empty message leaves the list in its refreshing state.
                if (!TextUtils.isEmpty(e)) {
                    listView.onRefreshComplete();
                    Toast.makeText(getBaseContext(), "网络加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(AppTeachCommentList entity) {
                // The spinner is stopped before either outcome is handled.
                listView.onRefreshComplete();
                if (entity != null) {
                    setCommentsList(entity);
                } else {
                    listView.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_count.setText(getResources().getString(R.string.app_teach_comment_count, 0));
                }
            }
        });
        mAppTeachCommentsManager.loadComments(mAppTeachDetail.getId(),type, page, AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);
    }

    /**
     * List held by the current adapter and target of the optimistic insert; it is the same
     * reference as the loaded rows, so inserting changes that list directly.
     */
    List<AppTeachCommentItem> fulshappTeachCommentItems;
    /**
     * 刷新前的评论内容
     */
    List<AppTeachCommentItem> fulsh_before_appTeachCommentItems;

    /**
     * Takes the count text from getRecords, the total reported by the server, not from the number
     * of rows on this page. For example, 37 records with one page of rows shows 37.
     */
    private void setCommentsList(AppTeachCommentList entity) {
        List<AppTeachCommentItem> appTeachCommentItems = entity.getRows();
        fulsh_before_appTeachCommentItems = appTeachCommentItems;
        fulshappTeachCommentItems = appTeachCommentItems;
        if (appTeachCommentItems == null || appTeachCommentItems.size() == 0) {
            listView.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
            tv_count.setText(getResources().getString(R.string.app_teach_comment_count, 0));
        } else {
            if (entity.getRecords() > 0) {
                
            } else {
                tv_empty.setVisibility(View.VISIBLE);
            }
            tv_count.setText(getResources().getString(R.string.app_teach_comment_count, entity.getRecords()));
            // Passes the total back to the detail screen through a static call; any exception is
            // printed and ignored, so the list is still shown.
            try {
                AppTeachDetailActivity.setview(entity.getRecords() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setComments(appTeachCommentItems);

            if (entity.getTotal() == 1 && appTeachCommentItems.size() <= AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE) {
                
            } else {
                
            }

        }
    }

    CommentsAdapter adapter;

    /**
     * Builds a new adapter on each call, so earlier paging state and appended rows are dropped.
     */
    private void setComments(List<AppTeachCommentItem> appTeachCommentItems) {
        adapter = new CommentsAdapter(getBaseContext(), appTeachCommentItems);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Trimming makes whitespace-only input count as empty. The length check runs after
        // trimming, so 502 characters with three trailing spaces pass as 499.
        final String comment = editText.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(getBaseContext(), R.string.app_teach_comment_empty, Toast.LENGTH_SHORT).show();
        } else if (comment.length() > 500) {
            Toast.makeText(this, "评论内容不能超过500字", Toast.LENGTH_SHORT).show();
        } else {
            // A failure to hide the keyboard is printed and does not block the post.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Local copy of the comment for immediate display; its time is the current epoch
            // milliseconds stored as a string.
            final AppTeachCommentItem appTeachCommentItem = new AppTeachCommentItem();
            appTeachCommentItem.setArticleComment(comment);
            appTeachCommentItem.setCommentTime(System.currentTimeMillis() + "");
            appTeachCommentItem.setSchoolName(jyUser.getOrganame());
            appTeachCommentItem.setNickName(jyUser.getName());
            appTeachCommentItem.setUserName(jyUser.getPersonid());

            // Blocks repeat sends until OnEnd, or OnError with a non-empty message, makes the
            // button clickable again.
            btnSend.setClickable(false);
            AppAddCommentManager mAppAddCommentManager = new AppAddCommentManager();
            mAppAddCommentManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

                // Puts the new comment at index 0 and rebuilds the adapter so it shows before the
                // server replies; the list is created if no load has set it yet.
                @Override
                public void OnStart() {
                    if (fulshappTeachCommentItems == null) {
                        fulshappTeachCommentItems = new ArrayList<AppTeachCommentItem>();
                    }
                    fulshappTeachCommentItems.add(0, appTeachCommentItem);
                    adapter = new CommentsAdapter(getBaseContext(), fulshappTeachCommentItems);
                    listView.setAdapter(adapter);
                }

                @Override
                public void OnError(String e) {
                    // The rollback removes index 0, which is where OnStart put the pending
                    // comment.
                    if (!TextUtils.isEmpty(e)) {
                        dismissdialog();
                        btnSend.setClickable(true);
                        Toast.makeText(getBaseContext(), e, Toast.LENGTH_SHORT).show();
                        if (fulshappTeachCommentItems.size() > 0) {
                            fulshappTeachCommentItems.remove(0);
                            adapter = new CommentsAdapter(getBaseContext(), fulshappTeachCommentItems);
                            listView.setAdapter(adapter);
                        }

                    }
                }

                @Override
                public void OnEnd(String entity) {
                    dismissdialog();
                    btnSend.setClickable(true);
                    // On "1" the input is cleared, which disables send through the watcher, and a
                    // refresh reloads from the server. On "0" a failure toast appears. With any
                    // other value only the button is restored, and the local entry stays until the
                    // next load.
                    if ("1".equals(entity)) {
                        editText.setText("");
                        listView.setRefreshing();
                        Toast.makeText(getBaseContext(), R.string.app_teach_add_comment_succeed, Toast.LENGTH_SHORT)
                                .show();

                    } else if ("0".equals(entity)) {
                        Toast.makeText(getBaseContext(), R.string.app_teach_add_comment_failed, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            // Sends the person id, type, item id, trimmed text, organisation name and user name.
            mAppAddCommentManager.addComments(jyUser.getPersonid(), type,mAppTeachDetail.getId(), comment,
                    jyUser.getOrganame(), jyUser.getName());
        }
    }

    /**
     * Appends a locally built comment to tempAppTeachCommentItems and shows that list. Its time is
     * formatted by DateUtil here, while onClick stores raw milliseconds.
     */
    private void setFakeComments(String content, long time) {
        AppTeachCommentItem appTeachCommentItem = new AppTeachCommentItem();
        appTeachCommentItem.setArticleComment(content);
        appTeachCommentItem.setCommentTime(DateUtil.getDateStr(getBaseContext(), time));
        appTeachCommentItem.setSchoolName(jyUser.getOrganame());
        appTeachCommentItem.setNickName(jyUser.getName());
        appTeachCommentItem.setUserName(jyUser.getPersonid());
        if (tempAppTeachCommentItems == null) {
            tempAppTeachCommentItems = new ArrayList<AppTeachCommentItem>();
        }
        tempAppTeachCommentItems.add(appTeachCommentItem);
        setComments(tempAppTeachCommentItems);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * getCurrentFocus can return null. The resulting exception is caught and printed, so
     * super.finish always runs.
     */
    @Override
    public void finish() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    /**
     * Renders each comment row and supplies the paging hooks getMap, computeUrl and loadMoreItem
     * that AbstractAutoLoadAdapter uses to fetch further pages.
     */
    class CommentsAdapter extends AbstractAutoLoadAdapter<AppTeachCommentItem> {

        private LayoutInflater mLayoutInflater;

        public CommentsAdapter(Context context, List<AppTeachCommentItem> list) {
            super(context, list);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AppTeachCommentItem appTeachCommentItem = getItem(position);
            // A recycled row is reused, but its child views are looked up again on every bind.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.app_teach_comment_item, null);
            }
            RoundedImageView iv_user = (RoundedImageView) convertView.findViewById(R.id.iv_logo);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            TextView tv_school = (TextView) convertView.findViewById(R.id.tv_school);
            TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            // The avatar URL is QUERYSMALLHEADBYID followed by the comment's user name, which
            // holds the person id for locally added comments.
            ImageLoader.getInstance().displayImage(
                    HttpActions.QUERYSMALLHEADBYID + appTeachCommentItem.getUserName(), iv_user,
                    ArchivesUtil.jpgORpngOptions());
            tv_name.setText(appTeachCommentItem.getNickName());
            tv_time.setText(DateUtil.getDateStr(getBaseContext(), appTeachCommentItem.getLongCommentTime()));
            tv_school.setText(appTeachCommentItem.getSchoolName());
            tv_comment.setText(appTeachCommentItem.getArticleComment());
            // Delete shows only when the item's userId is non-empty and equals the stored person
            // id. Comments built in onClick set only userName, so their delete stays hidden.
            String myUserId = EyuPreference.I().getPersonId();
            if (!TextUtils.isEmpty(appTeachCommentItem.getUserId()) && myUserId.equals(appTeachCommentItem.getUserId())) {
                tv_delete.setVisibility(View.VISIBLE);
            } else {
                tv_delete.setVisibility(View.GONE);
            }

            // The listener is set on every bind because rows are recycled, so it must capture this
            // position's item.
            tv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delComment(appTeachCommentItem.getId());
                }
            });
            Log.i("test", "tv_comment  " + appTeachCommentItem.getArticleComment());
            return convertView;
        }

        /**
         * Shows a dialog while the request runs. On "1" it reloads the activity's current page
         * through loadComments, which replaces the adapter; any other result shows a failure
         * toast.
         */
        private void delComment(String id) {
            AppDelCommentManager appDelCommentManager = new AppDelCommentManager();
            appDelCommentManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {
                    showDialog();
                }

                @Override
                public void OnError(String e) {
                    if (!TextUtils.isEmpty(e)) {
                        dismissdialog();
                    }
                }

                @Override
                public void OnEnd(String result) {
                    dismissdialog();
                    if (result.equals("1")) {
                        Toast.makeText(getBaseContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                        loadComments(AppTeachCommentsActivity.this.page);
                    } else {
                        Toast.makeText(getBaseContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            appDelCommentManager.delComment(id);
        }

        /**
         * Derives the next page from the number of items already loaded. For example, with 10 per
         * page and 20 loaded, 20 / 10 + 1 = 3.
         */
        @Override
        protected Map<String, String> getMap(int currentCount) {
            int pager = currentCount / APP_COUNT_PER_PAGE + 1;
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", mAppTeachDetail.getId());
            map.put("page", "" + pager);
            map.put("rows", "" + APP_COUNT_PER_PAGE);
            return map;
        }

        /**
         * Reads the cached user on each call. Usertype "1" selects TEACH_COMMENTS_LIST_T, and any
         * other value selects TEACH_COMMENTS_LIST.
         */
        @Override
        public String computeUrl() {
            JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
            String usertype = user.getUsertype();
            if(usertype.equals("1")){
                return HttpActions.TEACH_COMMENTS_LIST_T;
            }else if(usertype.equals("2")){
                return HttpActions.TEACH_COMMENTS_LIST;
            }else{
                return HttpActions.TEACH_COMMENTS_LIST;
            }

        }

        /**
         * Parses a page with the manager's static parser. A null parse result or empty rows gives
         * an empty list, so the caller never receives null.
         */
        @Override
        public List<AppTeachCommentItem> loadMoreItem(String result) {
            AppTeachCommentList detail = AppTeachCommentsManager.parser(result);
            List<AppTeachCommentItem> list = null;
            if (detail == null) {
                list = new ArrayList<AppTeachCommentItem>();
            } else {
                list = detail.getRows();
                if (list == null || list.size() == 0) {
                    list = new ArrayList<AppTeachCommentItem>();
                }
            }
            return list;
        }
    }
}
