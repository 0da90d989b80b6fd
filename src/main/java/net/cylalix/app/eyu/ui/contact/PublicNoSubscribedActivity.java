/*
 * Shows the locally stored article types whose IsSubscribe is false and refreshes them from the
 * server. onCreate binds whatever the ArticleTypeDao already holds. It then posts the user's id
 * and type to the article-type list endpoint. A JSON reply that parses is merged into the database
 * with insert-or-replace, re-queried and bound as a fresh ListAdapter. A Bundle event whose
 * "subcribe" value is "1" triggers the same re-query and rebind, and tapping a row passes that
 * ArticleType to PublicNoSubscribeDetailActivity.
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
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class PublicNoSubscribedActivity extends BaseActivity {
	/**
	 * Despite its name, holds the rows queryLoaclDb reads with IsSubscribe false; it is null until
	 * the first query and is replaced, not edited, on each reload.
	 */
	private List<ArticleType> subcribedList;
	private ListView listview;

	private TextView title;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private ListAdapter adapter;
	private DaoSession daoSession;
	/**
	 * Taken from the application-wide DaoSession in onCreate before initUI, so both the query path
	 * and the insert path share one DAO.
	 */
	private ArticleTypeDao mArticleTypeDao;
	private LinearLayout mRelativeLayout;

	private TextView mTip;
	private EmptyView empty_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_publicnum_view);
		// Sticky registration means a Bundle posted as sticky before this activity started is also
		// delivered to onEventMainThread; onDestroy unregisters.
		EventBus.getDefault().registerSticky(this);

		this.daoSession = EyuApplication.I.getDaoSession();
		this.mArticleTypeDao = this.daoSession.getArticleTypeDao();

		// setupUI depends on initUI having found listview, which setListAdapter binds to.
		initUI();
		setupUI();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcast = bundle.getString("subcribe");
			if (!TextUtils.isEmpty(broadcast)) {
				if (TextUtils.equals("1", broadcast)) {
					queryLoaclDb();
					setListAdapter();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initUI() {
		showDialog();
		mRelativeLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		mTip = (TextView) findViewById(R.id.emptyTv);
		title = (TextView) findViewById(R.id.title);
		title.setText("公众号");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		leftBtn.setVisibility(View.VISIBLE);

		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PublicNoSubscribedActivity.this, PublicNoSubscribeDetailActivity.class);
				// Reads subcribedList at click time; every reload binds a new adapter to the
				// list it sets, so the two match.
				intent.putExtra("articleType", (Serializable) subcribedList.get(position));
				startActivity(intent);
			}
		});

		// 初始化空view
		empty_view = (EmptyView) findViewById(R.id.empty_view);
		// A retry from the empty view sends the same request again.
		empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadSubscribe();
			}
		});
		// onSuccess stops this animation on each of its paths.
		empty_view.startAnimation();

		loadSubscribe();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 从服务器获取公众号数据并写入本地数据库
	private void loadSubscribe() {
		AjaxParams params = new AjaxParams();
		// Sends the stored person id and real type as request parameters.
		params.put("userId", EyuPreference.I().getPersonId());
		params.put("userType", EyuPreference.I().getRealType());
		FinalHttp fh = new FinalHttp();
		fh.post(HttpActions.TEACH_GETARTICLETYPELIST, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				Log.d(t);
				// An empty body skips parsing and the database write, so the list stays as last
				// bound.
				if (!TextUtils.isEmpty(t)) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<ArticleType>>() {
					}.getType();
					// The body must be a JSON array of ArticleType objects; any other body is
					// ignored and the previous list is kept.
					List<ArticleType> articleTypes;
					try {
						articleTypes = gson.fromJson(t, type);
					} catch (JsonParseException e) {
						empty_view.stopAnimation();
						return;
					}
					// Rows sharing a key with stored rows are replaced in one transaction, and
					// stored rows absent from the reply are kept; the list is then re-read, so it
					// shows stored rows with IsSubscribe false rather than the raw reply.
					PublicNoSubscribedActivity.this.mArticleTypeDao.insertOrReplaceInTx(articleTypes);
					queryLoaclDb();
					setListAdapter();
				}
				empty_view.stopAnimation();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/**
	 * A null list leaves the old adapter in place; an empty list replaces it so no stale rows
	 * stay shown.
	 */
	void setListAdapter() {
		if (subcribedList != null) {
			adapter = new ListAdapter(this, subcribedList);
			listview.setAdapter(adapter);
		}
	}

	private void setupUI() {
		// Closes the dialog opened in initUI before the local query and the request run, so it
		// covers only view setup.
		dismissdialog();
		queryLoaclDb();
		setListAdapter();
		loadSubscribe();
	}

	/**
	 * Reads each stored ArticleType whose IsSubscribe is false; for stored rows A(false), B(true)
	 * and C(false) the list holds A and C.
	 */
	void queryLoaclDb() {
		QueryBuilder<ArticleType> qb = this.mArticleTypeDao.queryBuilder();
		qb.where(ArticleTypeDao.Properties.IsSubscribe.eq(false));
		subcribedList = qb.list();
	}

	private class ListAdapter extends ArrayAdapter<ArticleType> {

		public ListAdapter(Context context, List<ArticleType> articleTypes) {
			// Resource id 0 is never inflated, because getView builds each row from
			// tab_publicnum_list_item itself.
			super(context, 0, articleTypes);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ArticleType articleType = getItem(position);
			ViewHolder holder;
			// convertView is null only for a new row; recycled rows reuse the ViewHolder kept in
			// their tag and skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tab_publicnum_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);

				holder.rImageView = (RoundedImageView) convertView.findViewById(R.id.riv);
				holder.subscribeBtn = (ImageButton) convertView.findViewById(R.id.subscribeBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(articleType.getArticleTypeName());
			holder.subTitle.setText(articleType.getArticleTitle());
			ImageLoader.getInstance().displayImage(articleType.getArticleSubImage(), holder.rImageView, displayOptions());
			return convertView;
		}

		/**
		 * Built anew on each call. RGB_565 uses 2 bytes per pixel instead of 4, so a 100x100 icon
		 * decodes to 20,000 bytes rather than 40,000; EXIF orientation is honoured, and images are
		 * cached in memory and on disk.
		 */
		public DisplayImageOptions displayOptions() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.showImageForEmptyUri(R.drawable.icon_subscribe_default);
			builder.showImageOnFail(R.drawable.icon_subscribe_default);
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			return builder.build();
		}

		class ViewHolder {
			public TextView title;
			public TextView subTitle;
			public RoundedImageView rImageView;
			public ImageButton subscribeBtn;
		}
	}

}
