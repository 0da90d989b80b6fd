/*
 * Shows a pull-to-refresh list of teaching articles for one category or one special topic, with a
 * banner of top articles as a list header. onCreate decides from the intent extras whether the
 * shared id is a kind id or a special id and records that in isKind; the banner request, the
 * first-page request and the adapter's further-page parameters all branch on it. Cached copies of
 * the banner list and the first page are read from EyuApplication storage under keys built from
 * the user's person id plus id, so content can appear before the network answers. Each usable
 * response overwrites its cache entry.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppTeachItem;
import net.cylalix.app.eyu.entity.AppTeachList;
import net.cylalix.app.eyu.entity.AppTeachTopArticle;
import net.cylalix.app.eyu.entity.AppTeachTopArticleList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.SubjectBean;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachListManager;
import net.cylalix.app.eyu.manager.AppTeachTopManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.app.views.BannerView;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

public class AppTeachListActivity extends BaseActivity {
    private ImageButton leftBtn;
    private TextView title;
    private JyUser jyUser;
    private String titleName;
    /**
     * Stays true unless a non-empty specialId extra was passed; selects typeId versus specialId
     * parameters and loadKind versus loadType.
     */
    private boolean isKind = true;
    /**
     * Holds either the special id or the kind id, and is also the last part of every cache key
     * used here.
     */
    private String id;

    private PullToRefreshAutoLoadListView pullToRefreshAutoListView;
    private View topView;
    private BannerView bannerView;
    /**
     * Holds the tv_is_view TextView of the most recently tapped row; being static, it outlives
     * this activity instance.
     */
    public static TextView comment_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_teach_list_activity);
        // The stored user supplies the person id in every cache key and the user type that picks
        // the URL and parameters in the adapter.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        titleName = getIntent().getStringExtra("title_name");

        // If initTitle throws, the id lookup below is skipped, so id stays null and isKind stays
        // true.
        try {
            initTitle();
            id = getIntent().getStringExtra("specialId");
            // An empty or absent specialId falls back to kindId in kind mode; a non-empty one
            // switches to special mode.
            if (TextUtils.isEmpty(id)) {
                id = getIntent().getStringExtra("kindId");
            } else {
                isKind = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        topView = LayoutInflater.from(this).inflate(R.layout.app_teach_top,
                null);
        bannerView = (BannerView) topView.findViewById(R.id.banner_view);

        pullToRefreshAutoListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
        ListView listView = pullToRefreshAutoListView.getRefreshableView();
        // Passing false for isSelectable keeps banner taps from firing item clicks; the header
        // also shifts list positions by one, which the click handler absorbs by reading items
        // through parent.getAdapter().
        listView.addHeaderView(topView, null, false);

        // loadAd takes (typeId, specialId); the slot not in use gets an empty string.
        if (isKind) {
            loadAd(id, "");
        } else {
            loadAd("", id);
        }

        pullToRefreshAutoListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<AutoLoadListView> refreshView) {
                        loadList();

                    }
                });

        // After 500 ms setRefreshing puts the widget into its refreshing state, which reaches the
        // listener above and runs loadList; until then the cached page below stays on screen.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                pullToRefreshAutoListView.setRefreshing();
            }
        }, 500);
        // The cached first page is shown only when it holds at least one row.
        AppTeachList mAppTeachList = (AppTeachList) EyuApplication.I
                .readObject("eyu.app.teachlist." + jyUser.getPersonid()
                        + "." + id, null);
        if (mAppTeachList != null
                && mAppTeachList.getRows().size() > 0) {
            setupView(mAppTeachList);
        }
    }

    /**
     * Shows any cached banner at once, then asks the server for fresh top articles. Errors are
     * ignored, so a cached banner stays in place. A non-null result, even an empty one, is saved
     * and shown, though the cached read skips an empty list.
     */
    public void loadAd(String typeId, String specialId) {
        AppTeachTopManager manager = new AppTeachTopManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<AppTeachTopArticle>>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
            }

            @Override
            public void OnEnd(List<AppTeachTopArticle> result) {
                if (result != null) {
                    AppTeachTopArticleList mAppTeachTopArticleList = new AppTeachTopArticleList(
                            result);
                    EyuApplication.I.saveObject(mAppTeachTopArticleList,
                            "eyu.app.teachtoplist."
                                    + jyUser.getPersonid() + "." + id);
                    AppTeachListActivity.this.bannerView.setAdViewList(result);
                }
            }
        });

        // 文件
        AppTeachTopArticleList mAppTeachTopArticleList = (AppTeachTopArticleList) EyuApplication.I
                .readObject("eyu.app.teachtoplist."
                        + jyUser.getPersonid() + "." + id, null);
        if (mAppTeachTopArticleList != null
                && mAppTeachTopArticleList.getmAppTeachTopArticleList().size() > 0) {
            bannerView.setAdViewList(mAppTeachTopArticleList
                    .getmAppTeachTopArticleList());
        }

        // Runs after the cached banner is set, so a network result always replaces it rather than
        // being overwritten by the cache.
        manager.findTopArticle(typeId, specialId);
    }

    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        jyUser.getUsertype();

        title.setText(titleName);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Always requests page 1 with APP_COUNT_PER_PAGE rows; later pages come through the adapter's
     * getMap. With an empty error string the refresh indicator is not stopped in OnError.
     */
    private void loadList() {
        AppTeachListManager manager = new AppTeachListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppTeachList>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    pullToRefreshAutoListView.onRefreshComplete();
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void OnEnd(AppTeachList result) {
                pullToRefreshAutoListView.onRefreshComplete();
                if (result != null) {
                    setupView(result);
                }
            }
        });
        if (isKind) {
            manager.loadKind(id, 1, AppTeachListAdapter.APP_COUNT_PER_PAGE);
        } else {
            manager.loadType(id, 1, AppTeachListAdapter.APP_COUNT_PER_PAGE);
        }
    }

    /**
     * A result with null or empty rows changes nothing, so the current list stays. Otherwise the
     * page is cached and a new adapter replaces the old one, dropping any rows loaded by
     * scrolling, and the click listener is bound again.
     */
    private void setupView(AppTeachList result) {
        if (result.getRows() != null && result.getRows().size() != 0) {

            EyuApplication.I.saveObject(result, "eyu.app.teachlist."
                    + jyUser.getPersonid() + "." + id);
            AppTeachListAdapter adapter = new AppTeachListAdapter(this,
                    result.getRows());
            pullToRefreshAutoListView.setAdapter(adapter);
            pullToRefreshAutoListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            comment_count = (TextView) view
                                    .findViewById(R.id.tv_is_view);

                            // With a header present, the wrapping adapter maps position to
                            // position minus one, so the header never reaches this cast.
                            AppTeachItem appTeachItem = (AppTeachItem) parent
                                    .getAdapter().getItem(position);
                            Intent intent = new Intent(
                                    AppTeachListActivity.this,
                                    AppTeachDetailActivity.class);
                            // The detail screen receives the item id and its small image URL.
                            intent.putExtra("id", appTeachItem.getId());
                            intent.putExtra("img", appTeachItem.getSmallImage());
                            startActivity(intent);
                        }
                    });
        }

    }

    /**
     * Renders AppTeachItem rows. computeUrl, getMap and loadMoreItem override
     * AbstractAutoLoadAdapter and together describe a further-page request: where it goes, what
     * parameters it carries and how the reply becomes rows.
     */
    class AppTeachListAdapter extends AbstractAutoLoadAdapter<AppTeachItem> {
        private LayoutInflater mInflater;

        public AppTeachListAdapter(Context context, List<AppTeachItem> items) {
            super(context, items);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppTeachItem appTeachItem = getItem(position);
            // Recycled rows keep their old content, so each text field below is written again on
            // every call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.app_teach_list_item,
                        null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            TextView tv_digest = (TextView) convertView
                    .findViewById(R.id.tv_summary);
            TextView tv_digest2 = (TextView) convertView
                    .findViewById(R.id.tv_summary2);
            TextView tv_date = (TextView) convertView
                    .findViewById(R.id.tv_date);
            TextView tv_z = (TextView) convertView.findViewById(R.id.tv_raise);
            TextView tv_c = (TextView) convertView
                    .findViewById(R.id.tv_comments);

            TextView tv_v = (TextView) convertView
                    .findViewById(R.id.tv_is_view);

            tv_name.setText(appTeachItem.getTitle());

            // The 24-hour "HH" pattern reads the hour as given. A failed
            // parse leaves the date text as the recycled view had it.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            try {
                Date date = simpleDateFormat.parse(appTeachItem
                        .getPublicTime());
                SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");
                tv_date.setText(df.format(date));
            } catch (Exception e) {
                e.printStackTrace();
            }

            tv_z.setText("赞 " + appTeachItem.getIsGood());
            tv_c.setText(appTeachItem.getCommentSum()+ "");
            int views = appTeachItem.getIsView();
            String views_s = views + "";
            // tv_is_view shows the comment count only when it is positive; INVISIBLE keeps the
            // view's space, so row layout does not shift.
            if (appTeachItem.getCommentSum() > 0){
                tv_v.setText(appTeachItem.getCommentSum()+ "");
                tv_v.setVisibility(View.VISIBLE);
            } else {
                tv_v.setVisibility(View.INVISIBLE);
            }

            String digest = appTeachItem.getDigest();
            Log.i("test", digest + "            String  " + digest.length());
            //25 个字 加省略号
            if (digest.length() > 25){
                // A 30-character digest shows characters 0 to 24 plus "..." here, while tv_digest2
                // shows characters 15 to 29, so the two lines share ten characters.
                tv_digest.setText(digest.substring(0, 25) + "...");
            }else{
                tv_digest.setText(digest);
            }
            // The second line shows everything from index 15 onward. When the digest is 15
            // characters or shorter, tv_digest2 is cleared.
            if (digest.length() > 15){
                tv_digest2.setText(digest.substring(15));
            } else {
                tv_digest2.setText("");
            }
            ImageLoader.getInstance().displayImage(appTeachItem.getSmallImage(),
                    iv, displayOptions());
            return convertView;
        }

        @Override
        protected Map<String, String> getMap(int totalCount) {

            JyUser jyUser = (JyUser) EyuApplication.I
                    .readObject("eyu.user");

            String gradeJson = jyUser.getGradeList();

            String subjectJson = jyUser.getSubjectList();

            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> gradelist = gson.fromJson(gradeJson, type);

            Type type2 = new TypeToken<List<SubjectBean>>() {
            }.getType();

            List<SubjectBean> subjectList = gson.fromJson(subjectJson, type2);

            // Pages are 1-based. If totalCount equals twice APP_COUNT_PER_PAGE, page is 3; with
            // one full page plus three rows the result is 2, the page those three rows came from.
            int page = 1 + totalCount / AppTeachListAdapter.APP_COUNT_PER_PAGE;
            Map<String, String> map = new HashMap<String, String>();
            if (isKind) {
                map.put("typeId", id);
                map.put("page", page + "");
                map.put("rows", AppTeachListAdapter.APP_COUNT_PER_PAGE + "");
            } else {
                map.put("specialId", id);
                map.put("page", page + "");
                map.put("rows", AppTeachListAdapter.APP_COUNT_PER_PAGE + "");
            }

            // The grade list is always sent; the subject list is added only for user type "1".
            map.put("grade", getGradeList(gradelist));

            String type3 = jyUser.getUsertype();
            if (type3.equals("1")) {
                map.put("subject", getSubjectList(subjectList));
            } else if (type3.equals("2")) {
                // nothing
            }
            return map;
        }

        /**
         * Joins subject ids with commas and no trailing comma; an empty list gives an empty
         * string.
         */
        private String getSubjectList(List<SubjectBean> result) {
            StringBuffer grade = new StringBuffer();
            for (int i = 0; i < result.size(); i++) {
                grade.append(result.get(i).getSubjectId());
                if (i != result.size() - 1) {
                    grade.append(",");
                }
            }
            return grade.toString();
        }

        /**
         * Joins the grade strings with commas, so ["3", "4"] becomes "3,4".
         */
        private String getGradeList(List<String> result) {
            StringBuffer grade = new StringBuffer();
            for (int i = 0; i < result.size(); i++) {
                grade.append(result.get(i));
                if (i != result.size() - 1) {
                    grade.append(",");
                }
            }
            return grade.toString();
        }

        @Override
        public String computeUrl() {
            JyUser jyUser = (JyUser) EyuApplication.I
                    .readObject("eyu.user");

            String type = jyUser.getUsertype();
            if (type.equals("1")) {
                return HttpActions.TEACH_LIST_T;
            } else if (type.equals("2")) {
                return HttpActions.TEACH_LIST;
            }
            return HttpActions.TEACH_LIST;
        }

        @Override
        public List<AppTeachItem> loadMoreItem(String result) {
            AppTeachList appTeachList = AppTeachListManager.paser(result);
            List<AppTeachItem> list;
            if (appTeachList == null) {
                list = new ArrayList<AppTeachItem>();
            } else {
                list = appTeachList.getRows();
                if (list == null) {
                    list = new ArrayList<AppTeachItem>();
                }
            }
            return list;
        }
    }

    /**
     * Builds new options on each call. Images are cached in memory and on disk, follow EXIF
     * orientation and are cleared before loading, so recycled rows do not flash an old picture.
     * One placeholder covers loading, empty URI and failure, and RGB_565 uses 2 bytes per pixel
     * instead of ARGB_8888's 4.
     */
    public static DisplayImageOptions displayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.showImageOnLoading(R.drawable.icon_collection_default);
        builder.showImageForEmptyUri(R.drawable.icon_collection_default);
        builder.showImageOnFail(R.drawable.icon_collection_default);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

}
