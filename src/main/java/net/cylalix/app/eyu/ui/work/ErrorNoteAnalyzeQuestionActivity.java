/*
 * Pages through the error questions of one subject, one fragment per question, and deletes the
 * shown question on request. The starting list, position, subject code and total page count come
 * in the Intent; selecting the last loaded question fetches the next ten-item page with a signed
 * errornote.query request and appends it to mQuestionList, the same list the adapter reads.
 * Deletion sends a signed errornote.updatebatch request and, when the reply's rc is "0", posts the
 * errorNote Bundle over EventBus, removes the item and rebuilds the adapter. initData must run
 * before initViews, because the pager and header read mQuestionList and mPagerIndex.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.SingleSubjectItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.ErrorNoteManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.SpringBackViewPager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorNoteAnalyzeQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 1-based server page number for the next fetch. It starts at the last page that came with
     * "error_list".
     */
    public int mCurrentPage = 1;
    /**
     * False until the first page fetch; onPageSelected uses it to advance mCurrentPage once past
     * the last page that came with the intent.
     */
    private boolean mStartPageSkipped;
    /**
     * Sent as sttime, the lower bound of the query's time range; edtime is the current time.
     */
    public static String START_TIME = "2016-01-01 01:01:01";

    private SpringBackViewPager mViewPager;
    private QuestionAdapter mAdapter;
    /**
     * Comes from the "error_list" extra and is called without null checks in initCurrentPage and
     * initViewPager, so that extra is required; the adapter holds this same instance, so addAll
     * and remove change what the pager shows.
     */
    private List<SingleSubjectItem> mQuestionList;
    /**
     * 0-based position of the question on screen, kept in step with the pager by
     * setCuttentErrorSubjectItem.
     */
    private int mPagerIndex;
    private int mSubject_count;
    /**
     * Page count from "subject_total"; onPageSelected fetches only while mCurrentPage differs from
     * it.
     */
    private int mTotalPage;
    private ImageButton mBackBtn, mDelBtn;
    private TextView mIndexTv1, mIndexTv0, mIndexTv2;
    private JyUser mUser;
    private String mSubjectCode;
    /**
     * Reused by each buildUrl(int) call, which clears it first.
     */
    private Map<String, String> mParamMap = new HashMap<String, String>();
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_note_analyze_question_activity);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPagerIndex = intent.getIntExtra("index", 0);
            mSubjectCode = intent.getStringExtra("subject_code");
            mSubject_count = intent.getIntExtra("subject_count", 0);
            mQuestionList = intent.getParcelableArrayListExtra("error_list");
            mTotalPage = intent.getIntExtra("subject_total", 0);

            initCurrentPage();
        }
        mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    }

    private void initViews() {
        mBackBtn = (ImageButton) findViewById(R.id.leftBtn);
        mBackBtn.setOnClickListener(this);

        mIndexTv0 = (TextView) findViewById(R.id.tv_index0);
        mIndexTv1 = (TextView) findViewById(R.id.tv_index1);
        mIndexTv2 = (TextView) findViewById(R.id.tv_index2);
        mDelBtn = (ImageButton) findViewById(R.id.delBtn);
        mDelBtn.setOnClickListener(this);

        initViewPager();
        setTopIndex();
    }

    /**
     * For an empty list (0 + 9) / 10 is 0, which Math.max raises to 1.
     */
    private void initCurrentPage() {
        // Pages hold 10 items and the list holds the pages loaded so far, so 23 items are pages 1
        // to 3 and page 3 is the last one loaded, whatever the starting index.
        mCurrentPage = Math.max(1, (mQuestionList.size() + 9) / 10);
    }

    private void initViewPager() {
        mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        mAdapter = new QuestionAdapter(getSupportFragmentManager(), mQuestionList);
        mViewPager.setAdapter(mAdapter);
        // The custom pager is also given the index and the item count; later page changes update
        // its index through setCuttentErrorSubjectItem.
        mViewPager.setCurrentItem(mPagerIndex);

        mViewPager.setCurrentIndex(mPagerIndex);
        mViewPager.setPagerCount(mQuestionList.size());
    }

    /**
     * Shows the 1-based position over the total stored under "error_count", e.g. index 4 shows "5"
     * and "/23)". If mPagerIndex equals the list size, as after removing the last of 5 items while
     * at index 4, the index itself is shown, here "4".
     */
    private void setTopIndex() {
        mIndexTv0.setVisibility(View.VISIBLE);
        if (mPagerIndex == mQuestionList.size()) {
            mIndexTv1.setText(mPagerIndex + "");
            mIndexTv2.setText("/" + EyuPreference.I().getInt("error_count", 0) + ")");
        } else {
            mIndexTv1.setText((mPagerIndex + 1) + "");
            mIndexTv2.setText("/" + EyuPreference.I().getInt("error_count", 0) + ")");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.delBtn:
                // The question at mPagerIndex is deleted. The emptiness check avoids get(0) on an
                // empty list; after a deletion the pager's page change keeps the index in range.
                if(!mQuestionList.isEmpty()){
                    showDeleteDialog(mQuestionList.get(mPagerIndex));
                }
                
                break;
        }
    }

    /**
     * Used for both page swipes and post-deletion updates, so the field, the pager index and the
     * header change together.
     */
    private void setCuttentErrorSubjectItem(int mPagerIndex) {
        this.mPagerIndex = mPagerIndex;
        mViewPager.setCurrentIndex(mPagerIndex);
        setTopIndex();
    }

    /**
     * Requests page mCurrentPage. Only a non-empty reply appends and advances the counter; an
     * empty or failed reply leaves it, so the next selection of the last item asks for the same
     * page again.
     */
    private void getSubjectData() {
        FinalHttp finalHttp = new FinalHttp();
        String singleSubjectUrl = buildUrl(mCurrentPage);
        Log.d("T9", "single Subject mSingleSubjectUrl  = " + singleSubjectUrl);
        finalHttp.get(singleSubjectUrl, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                ArrayList<SingleSubjectItem> dataList = ErrorNoteManager.parsonSingleSubjectList(t);
                if (mQuestionList != null && dataList != null && dataList.size() > 0) {
                    mQuestionList.addAll(dataList);
                    mCurrentPage += 1;
                    // setList with the same list instance still calls notifyDataSetChanged, which
                    // makes the pager pick up the new count.
                    mAdapter.setList(mQuestionList);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("T9", "single Subject onFailure = " + strMsg);
            }
        });
    }

    /**
     * Signing takes the parameters sorted by name and concatenates name and value for each between
     * two copies of the secret, then SHA1; empty values such as chapter_code still add their name.
     * sign, page and pageSize are added after signing, so they are not signed but do appear in the
     * query.
     */
    private String buildUrl(int page) {
        String userType = mUser.getUsertype();
        String personid = mUser.getPersonid();
        if (userType.equals(UserType.PARENT.toString())) {
            List<JyUser> jyUsers = JyUserPaserManager.parser(mUser.getChilds());
            if (jyUsers != null && jyUsers.size() != 0) {
                JyUser childJyUser = jyUsers.get(0);
                personid = childJyUser.getPersonid();
            }
        }

        mParamMap.clear();
        mParamMap.put("appKey", ErrorNoteManager.APPKEY);
        mParamMap.put("chapter_code", "");
        // The upper bound of the time range is the moment the URL is built.
        mParamMap.put("edtime", WorkUtil.formatDate(System.currentTimeMillis(), WorkUtil.format1));
        mParamMap.put("group_code", "");
        mParamMap.put("isdie", "0");
        mParamMap.put("messageFormat", "json");
        mParamMap.put("method", "errornote.query");
        mParamMap.put("order_by", "1");
        mParamMap.put("paper_code", "");
        mParamMap.put("q_type_code", "");
        mParamMap.put("sourcecode", ErrorNoteManager.APPKEY);
        mParamMap.put("sttime", START_TIME);
        mParamMap.put("subject_code", mSubjectCode);
        mParamMap.put("usercode", personid);
        mParamMap.put("v", "1.0");

        StringBuilder url = new StringBuilder(HttpActions.GET_ERROR_NOTE + "?");
        StringBuilder stringBuilder = new StringBuilder(ErrorNoteManager.APPSECRET);
        List<String> keyList = new ArrayList<String>();
        keyList.addAll(mParamMap.keySet());
        Collections.sort(keyList);
        for (String key : keyList) {
            stringBuilder.append(key).append(mParamMap.get(key));
        }
        stringBuilder.append(ErrorNoteManager.APPSECRET);
        String sign = ErrorNoteManager.SHA1(stringBuilder.toString());

        mParamMap.put("sign", sign);
        mParamMap.put("page", String.valueOf(page));
        mParamMap.put("pageSize", "10");

        // The query is rebuilt from all keys, including sign, page and pageSize, again in sorted
        // order.
        keyList.clear();
        keyList.addAll(mParamMap.keySet());
        Collections.sort(keyList);
        for (int index = 0; index < keyList.size(); index++) {
            String key = keyList.get(index);
            String value = mParamMap.get(key);
            // Only the two time values have spaces turned into %20, e.g. "2016-01-01 01:01:01"
            // becomes "2016-01-01%2001:01:01"; this happens after signing, so the signature covers
            // the raw values, and other values go into the URL unencoded.
            if (key.equals("edtime") || key.equals("sttime")) {
                value = value.replace(" ", "%20");
            }
            // Every pair but the first is preceded by "&", so the first key follows the "?"
            // directly.
            if (index != 0) {
                url.append("&");
            }
            url.append(key).append("=").append(value);
        }

        return url.toString();
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            Log.e("peng", "onPageSelected, index = " + index);
            setCuttentErrorSubjectItem(index);
            // Paging starts once the last loaded item is selected and stops when mCurrentPage
            // reaches mTotalPage. On the first fetch the counter is moved past the last loaded page,
            // because the pages up to it came in with the intent.
            if (mCurrentPage != mTotalPage && index == mQuestionList.size() - 1 ) {
                // Example: with 23 items loaded mCurrentPage is 3; selecting index 22 raises it to
                // 4 and requests page 4, and a non-empty reply moves it to 5.
                if(!mStartPageSkipped)
                {
                    mStartPageSkipped = true;
                    mCurrentPage += 1;
                }
                
                getSubjectData();

            }
        }

    }

    /**
     * Builds a fresh fragment per position from questionList and keeps a reference to the list it
     * is given, not a copy.
     */
    class QuestionAdapter extends FragmentStatePagerAdapter {
        private List<SingleSubjectItem> questionList;

        public QuestionAdapter(FragmentManager fm, List<SingleSubjectItem> list) {
            super(fm);
            questionList = list;
        }

        @Override
        public Fragment getItem(int position) {
            return ErrorNoteAnalyzeQuestionFragment.newInstance(questionList.get(position),
                    position);
        }

        @Override
        public int getCount() {
            return questionList.size();
        }

        public void setList(List<SingleSubjectItem> list) {
            questionList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Both buttons dismiss the dialog first; only the left one goes on to delete the item.
     */
    private void showDeleteDialog(final SingleSubjectItem item) {

        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("确定删除该道错题？").withMessage("可以将弄懂的错题从错题本中删除哦");
        dialogBuilder.withDividerColor(null).withButtonLeftText("删除").withButtonRightText("取消")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        deleteCurrentItem(item);
                    }
                }).setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).show();
    }

    /**
     * buildUrl returns null when building fails, in which case nothing is sent and no message is
     * shown.
     */
    private void deleteCurrentItem(final SingleSubjectItem bean) {
        String delUrl = buildUrl(bean);
        if (!TextUtils.isEmpty(delUrl)) {
            FinalHttp http = new FinalHttp();
            http.get(delUrl, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (!TextUtils.isEmpty(t)) {
                        try {
                            JSONObject object = new JSONObject(t);
                            String rc = object.getString("rc");
                            // Only rc "0" counts as success; any other rc shows the failure toast,
                            // while a reply that is not valid JSON or lacks rc is swallowed by the
                            // empty catch with no message.
                            if (rc.equals("0")) {
                                // Posted before the local removal; ErrorNoteActivity reacts by
                                // reloading its subject list.
                                sendDelMsg(bean.getEid());
                                // List.remove(Object) drops the first element equal to bean.
                                mQuestionList.remove(bean);
                                //修改题目列表
                                mAdapter = new QuestionAdapter(getSupportFragmentManager(), mQuestionList);
                                mViewPager.setAdapter(mAdapter);
                                //修改标题
                                if(mQuestionList.size()==1){
                                    mPagerIndex=0;
                                }
                                mViewPager.setCurrentItem(mPagerIndex);
                                setCuttentErrorSubjectItem(mPagerIndex);
                                
                                Toast.makeText(ErrorNoteAnalyzeQuestionActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ErrorNoteAnalyzeQuestionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        Toast.makeText(ErrorNoteAnalyzeQuestionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Toast.makeText(ErrorNoteAnalyzeQuestionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * The request body is a JSON array holding one object with usercode and q_code. The signed
     * string uses the raw JSON under the name data, sorted between appKey and messageFormat, while
     * the query carries it URL-encoded as UTF-8. Any exception leaves url null.
     */
    private String buildUrl(SingleSubjectItem bean) {
        String url = null;
        try {
            String userType = mUser.getUsertype();
            String personid = mUser.getPersonid();
            if (userType.equals(UserType.PARENT.toString())) {
                List<JyUser> jyUsers = JyUserPaserManager.parser(mUser.getChilds());
                if (jyUsers != null && jyUsers.size() != 0) {
                    JyUser childJyUser = jyUsers.get(0);
                    personid = childJyUser.getPersonid();
                }
            }

            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("usercode", personid);
            object.put("q_code", bean.getQ_code());
            jsonArray.put(object);

            StringBuffer sb = new StringBuffer();
            sb.append(ErrorNoteManager.APPSECRET);
            sb.append("appKey" + ErrorNoteManager.APPKEY);
            sb.append("data" + jsonArray.toString());
            sb.append("messageFormat" + "json");
            sb.append(("method" + "errornote.updatebatch"));
            sb.append("v" + "1.0");
            sb.append(ErrorNoteManager.APPSECRET);
            String sign = ErrorNoteManager.SHA1(sb.toString());
            url = HttpActions.GET_ERROR_NOTE
                    + "?appKey="
                    + ErrorNoteManager.APPKEY
                    + "&data="
                    + URLEncoder.encode(jsonArray.toString(), "utf-8")
                    + "&messageFormat=json&method=errornote.updatebatch&sign="
                    + sign + "&v=1.0";
        } catch (Exception e) {

        }
        return url;
    }
    
    /**
     * The Bundle carries the errorNote action under "broadcast" and the deleted item's eid under
     * "RemovedBeanId"; ErrorNoteActivity's handler reads only the action.
     */
    private void  sendDelMsg(int removeBeanId)  {
    	 Bundle bundle = new Bundle();
         bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.errorNote");
         bundle.putInt("RemovedBeanId", removeBeanId);
         EventBus.getDefault().post(bundle);
    }
}
