/*
 * Lists the locally stored article types whose IsSubscribe is true and keeps them in step with the
 * server. onCreate binds the current database rows, then posts the user's id and type to the
 * article-type list endpoint. A parsed reply is inserted or replaced in the ArticleTypeDao,
 * re-queried and rebound. An EventBus Bundle carrying any non-empty "subcribe" value causes the
 * same re-query. The right button opens PublicNoSubscribedActivity, and a row tap opens
 * AppTeachPushActivity with that type's id, name and object.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArticleTypeDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class PublicSubscribedActivity extends BaseActivity
{
    /**
     * Holds the rows queryLocalDb reads with IsSubscribe true; it is null until the first query,
     * then replaced by each re-read and bound through a new adapter.
     */
    private List<ArticleType> subcribedList;
    private ListView listview;

    private TextView title;
    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private ListAdapter adapter;
    private DaoSession daoSession;
    private ArticleTypeDao mArticleTypeDao;
    private LinearLayout mRelativeLayout;
    private EmptyView empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_publicnum_view);
        // Plain registration, unlike the sticky one in PublicNoSubscribedActivity: only Bundles
        // posted while this activity is registered reach onEventMainThread.
        EventBus.getDefault().register(this);

        this.daoSession = EyuApplication.I.getDaoSession();
        this.mArticleTypeDao = this.daoSession.getArticleTypeDao();

        initUI();
        // setupUI relies on initUI having found listview and empty_view, which the query and the
        // request callback use.
        setupUI();
    }

    /**
     * Any non-empty "subcribe" value triggers a reload here, not only "1". An emptied subscribed
     * list is bound as well, clearing the previous rows.
     */
    public void onEventMainThread(Bundle bundle)
    {
        if (bundle != null)
        {
            String broadcast = bundle.getString("subcribe");
            if (!TextUtils.isEmpty(broadcast))
            {
                queryLocalDb();
                if (subcribedList != null)
                {
                    adapter = new ListAdapter(this, subcribedList);
                    listview.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initUI()
    {
        // The dialog shown here is closed by setupUI as soon as initUI returns.
        showDialog();

        title = (TextView)findViewById(R.id.title);
        mRelativeLayout = (LinearLayout)findViewById(R.id.emptyLayout);
        title.setText("公众号");
        leftBtn = (ImageButton)findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        leftBtn.setVisibility(View.VISIBLE);
        rightBtn = (ImageButton)findViewById(R.id.rightBtn);
        // Only this screen shows the right button, and it leads to the list of unsubscribed types.
        rightBtn.setImageResource(R.drawable.pop_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Starts the unsubscribed list with no extras and awaits no result.
                Intent intent = new Intent(PublicSubscribedActivity.this, PublicNoSubscribedActivity.class);
                startActivity(intent);
            }
        });
        listview = (ListView)findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The size check avoids indexing an empty list; every reload binds a new adapter
                // to the list it sets, so position indexes the rows shown.
                if (subcribedList != null && subcribedList.size() > 0)
                {
                    Intent intent = new Intent(PublicSubscribedActivity.this, AppTeachPushActivity.class);
                    // The receiver gets the id and name as separate extras as well as the whole
                    // ArticleType, and all three come from the same row.
                    intent.putExtra("subType", subcribedList.get(position).getArticleTypeId());
                    intent.putExtra("subTypeName", subcribedList.get(position).getArticleTypeName());
                    intent.putExtra("articleType", (Serializable)subcribedList.get(position));
                    startActivity(intent);

                }

            }
        });

        // 初始化空view
        empty_view = (EmptyView)findViewById(R.id.empty_view);
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener()
        {
            @Override
            public void onLoad()
            {
                loadSubscribe();
            }
        });
        // Unlike PublicNoSubscribedActivity, initUI sends no request; setupUI makes the only
        // request at creation, and the empty view's retry repeats it.
        empty_view.startAnimation();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    // 从服务器获取公众号数据并写入本地数据库
    private void loadSubscribe()
    {
        AjaxParams params = new AjaxParams();
        // Sends the stored person id and real type as request parameters.
        params.put("userId", EyuPreference.I().getPersonId());
        params.put("userType", EyuPreference.I().getRealType());
        FinalHttp fh = new FinalHttp();
        fh.post(HttpActions.TEACH_GETARTICLETYPELIST, params, new AjaxCallBack<String>()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onSuccess(String t)
            {
                Log.d(t);
                // An empty body skips parsing and the database write, but the animation is still
                // stopped below.
                if (!TextUtils.isEmpty(t))
                {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ArticleType>>()
                    {
                    }.getType();
                    // The body must be a JSON array of ArticleType objects; any other body is
                    // ignored and the previous list is kept.
                    List<ArticleType> articleTypes;
                    try
                    {
                        articleTypes = gson.fromJson(t, type);
                    }
                    catch (JsonParseException e)
                    {
                        empty_view.stopAnimation();
                        return;
                    }
                    // Rows sharing a key with stored rows are replaced in one transaction, and
                    // stored rows missing from the reply are kept. For example, stored A(true) and
                    // B(false) plus a reply of B(true) leave both subscribed, so the re-query
                    // lists A and B.
                    PublicSubscribedActivity.this.mArticleTypeDao.insertOrReplaceInTx(articleTypes);

                    queryLocalDb();
                    setListAdapter();

                }
                empty_view.stopAnimation();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
            }
        });

    }

    /**
     * A null list keeps the current adapter, while an empty list is bound and clears the old rows.
     */
    void setListAdapter()
    {
        if (subcribedList != null)
        {
            adapter = new ListAdapter(this, subcribedList);
            listview.setAdapter(adapter);
        }
    }

    private void setupUI()
    {
        // The dialog closes before the local query and the request, so it covers only view setup.
        dismissdialog();
        queryLocalDb();
        setListAdapter();
        loadSubscribe();
    }

    void queryLocalDb()
    {
        QueryBuilder<ArticleType> qb = this.mArticleTypeDao.queryBuilder();
        // Keeps only rows with IsSubscribe true; stored A(true), B(false) and C(true) give A and
        // C.
        qb.where(ArticleTypeDao.Properties.IsSubscribe.eq(true));
        subcribedList = qb.list();
    }

    private class ListAdapter extends ArrayAdapter<ArticleType>
    {
        public ListAdapter(Context context, List<ArticleType> articleTypes)
        {
            // Resource id 0 is unused, since getView inflates tab_publicnum_list_item itself.
            super(context, 0, articleTypes);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ArticleType articleType = getItem(position);
            ViewHolder holder;
            // Only a brand-new row is inflated; a recycled row takes its ViewHolder from its tag.
            if (convertView == null)
            {
                // Inflating with a null parent ignores the root layout parameters of the item
                // layout.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tab_publicnum_list_item, null);
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.subTitle = (TextView)convertView.findViewById(R.id.subTitle);

                holder.rImageView = (RoundedImageView)convertView.findViewById(R.id.riv);
                holder.subscribeBtn = (ImageButton)convertView.findViewById(R.id.subscribeBtn);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.title.setText(articleType.getArticleTypeName());
            holder.subTitle.setText(articleType.getArticleTitle());
            // An empty image address or a failed load falls back to the default subscribe icon.
            ImageLoader.getInstance().displayImage(articleType.getArticleSubImage(), holder.rImageView,
                displayOptions());
            return convertView;
        }

        /**
         * Fresh options on each call, with memory and disk caching and EXIF orientation. RGB_565
         * uses 2 bytes per pixel, so a 120x120 icon needs 28,800 bytes instead of 57,600 at 4
         * bytes per pixel.
         */
        public DisplayImageOptions displayOptions()
        {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.showImageForEmptyUri(R.drawable.icon_subscribe_default);
            builder.showImageOnFail(R.drawable.icon_subscribe_default);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            return builder.build();
        }

        /**
         * Holds a row's views, found once at inflation and kept in the row's tag.
         */
        class ViewHolder
        {
            public TextView title;
            public TextView subTitle;
            public RoundedImageView rImageView;
            public ImageButton subscribeBtn;
        }
    }
}
