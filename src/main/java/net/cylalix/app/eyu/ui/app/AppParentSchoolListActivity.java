/*
 * Shows a pull-to-refresh list of parent-learning files for the signed-in user. It also offers a
 * drop-down category menu and lets the user open any file. The first refresh starts on its own
 * after layout. Every later refresh, whether from a pull or a category pick, runs initData, which
 * asks AppParentSchoolListManager for the list filtered by the shared type field and installs a
 * new ListAdapter with the rows it returns. ListAdapter fetches further pages itself through
 * getMap, computeUrl and loadMoreItem, which read the same user and type fields. Opening a file
 * passes its download URL to an ACTION_VIEW intent.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ParentLearnList;
import net.cylalix.app.eyu.entity.ParentLearnVo;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppParentSchoolListManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

public class AppParentSchoolListActivity extends BaseActivity {

	private ImageButton leftBtn;
	private TextView title; // 标题
	private ImageButton rightBtn; // 右侧按钮

	private PopupWindow popupWindow;
	private PullToRefreshAutoLoadListView pullToRefreshListView;
	private AutoLoadListView listview;
	private ListAdapter adapter;
	/**
	 * True until the first automatic refresh has started from the layout listener; it is then
	 * cleared so later layout passes do not refresh again.
	 */
	private boolean isLoad = true;
	private JyUser user;
	/**
	 * Category sent with every list and page request; it is empty until a label is picked from the
	 * popup and then kept across refreshes.
	 */
	private String type = "";

	/**
	 * Labels shown in the popup; the chosen label itself becomes the type value sent in requests.
	 */
	private String[] types = new String[] { "教子有方", "安全教育", "亲子共读", "课外辅导", "名家教子" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_parent_school_list);
		// Kept in a field so ListAdapter's getMap and computeUrl can read the user's id and user
		// type for paging requests.
		user = (JyUser) EyuApplication.I.readObject("eyu.user");
		initTitle();
		initPopWindow();
		initView();
	}

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.ico_more_edu);
		
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		// Only parents get the category menu button; it is hidden for teachers, and for any other
		// user type the layout's own visibility stays.
		if (UserType.TEACHER.toString().equals(user.getUsertype())) {
			rightBtn.setVisibility(View.GONE);
		} else if (UserType.PARENT.toString().equals(user.getUsertype())) {
			rightBtn.setVisibility(View.VISIBLE);
		}

		title.setText("家长学堂");

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles the popup, so a second tap closes it while it is open.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v);
				}

			}
		});
	}

	private void initPopWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.app_parent_school_pop, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// Focusable and outside-touchable with a background drawable, so a touch outside the popup
		// or the back key dismisses it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		ListView listView = (ListView) view.findViewById(R.id.listView1);
		listView.setAdapter(new TypeDialogAdapter(getBaseContext(), types));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Stores the picked label as the category, then relies on setRefreshing to run the
				// refresh listener, which reloads the list with it.
				type = (String) parent.getAdapter().getItem(position);
				pullToRefreshListView.setRefreshing();
			}
		});

	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);

		// PULL_FROM_START enables only pull-down refresh; later pages come through ListAdapter's
		// loading methods.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<AutoLoadListView> refreshView) {
						initData();
					}
				});

		pullToRefreshListView.setEmptyView(findViewById(R.id.tv_empty));
		listview = pullToRefreshListView.getRefreshableView();
		// The empty view stays hidden until a load ends with no rows, so it does not show before
		// the first request.
		listview.getEmptyView().setVisibility(View.GONE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping anywhere on a row opens the same URL as that row's download button.
				ParentLearnVo item = (ParentLearnVo) parent.getAdapter().getItem(
						position);
				downLoad(item.getDownloadurl());
			}
		});

		ViewTreeObserver vto = pullToRefreshListView.getViewTreeObserver();
		// The listener stays registered and posts a new delayed task on every layout pass; the
		// isLoad flag lets only the first task, 500 ms after the first layout, start a refresh.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isLoad) {
							pullToRefreshListView.setRefreshing();
							isLoad = false;
						}

					}
				}, 500);

			}
		});

	}

	/**
	 * Each call builds a new manager and listener, so every refresh is a separate request; its
	 * result replaces the adapter rather than appending to it, which restarts paging from these
	 * rows.
	 */
	private void initData() {
		AppParentSchoolListManager schoolListManager = new AppParentSchoolListManager();
		schoolListManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ParentLearnList>() {

					@Override
					public void OnStart() {

					}

					@Override
					public void OnError(String result) {
						// The refresh indicator is stopped only when the error carries a message.
						if (!TextUtils.isEmpty(result)) {
							pullToRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void OnEnd(ParentLearnList result) {
						pullToRefreshListView.onRefreshComplete();
						// A null result or null row list shows the empty view and keeps the
						// previous adapter; otherwise a new ListAdapter replaces it.
						if (result == null || result.getRows() == null) {
							listview.getEmptyView().setVisibility(View.VISIBLE);
						} else {

							adapter = new ListAdapter(
									AppParentSchoolListActivity.this,
									result.getRows());

							listview.setAdapter(adapter);
						}

					}
				});
		// The category comes from the shared type field, which is empty on the first automatic
		// load.
		schoolListManager.queryList(type);
	}

	/**
	 * Viewing or downloading is left to whichever installed app handles the URL; startActivity
	 * throws ActivityNotFoundException if none does.
	 */
	private void downLoad(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Row adapter for files that also tells its AbstractAutoLoadAdapter base how to fetch further
	 * pages: the query map, the endpoint chosen by user type, and how to parse each page's JSON.
	 */
	public class ListAdapter extends AbstractAutoLoadAdapter<ParentLearnVo> {

		private Context mContext;

		public ListAdapter(Context context, List<ParentLearnVo> objects) {
			super(context, objects);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ParentLearnVo file = getItem(position);
			// A recycled row is reused only when its tag holds the same file id; otherwise a new
			// row is inflated and tagged, so each row view stays bound to one file.
			if (convertView == null
					|| !convertView.getTag().toString().equals(file.getFid())) {
				convertView = LayoutInflater
						.from(mContext)
						.inflate(R.layout.app_parent_file_item,
								null);
				convertView.setTag(file.getFid());
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView infos = (TextView) convertView.findViewById(R.id.infos);
			TextView tv_size = (TextView) convertView.findViewById(R.id.size);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			Button download = (Button) convertView.findViewById(R.id.download);
			String fileName = file.getTitle();
			String fname = file.getAttachment();
			if (fname.contains(".")) {
				fname = fname.substring(0, fname.lastIndexOf("."));
			}
			String createTime = file.getAddtime();
			// The extension is the text after the last dot, so report.v2.pdf gives pdf. With no
			// dot, lastIndexOf returns -1 and the whole name becomes the extension, so readme
			// gives readme and falls to the generic icon.
			String extName = file.getAttachment().substring(
					file.getAttachment().lastIndexOf(".") + 1,
					file.getAttachment().length());
			long size = file.getFilesize();
			String creatorName = file.getTeachername();

			// Built as HTML so that Html.fromHtml below draws the uploader's name in green,
			// followed by the resource category.
			String info = "来自:<font color=\"#59bf54\">" + creatorName + "</font>" + "  分类:"
					+ file.getRestype();
			tv_size.setText("大小:" + StringFunction.formatFileSize(size));

			time.setText(createTime);
			name.setText(fileName);
			// Picks the icon from case-insensitive extension groups for slides, documents, sheets,
			// pdf, images, text and video; anything else gets the generic icon.
			if ("ppt".equalsIgnoreCase(extName)
					|| "pptx".equalsIgnoreCase(extName)) {
				image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_ppt_k));
			} else if ("doc".equalsIgnoreCase(extName)
					|| "docx".equalsIgnoreCase(extName)) {
				image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_word_k));
			} else if ("xls".equalsIgnoreCase(extName)
					|| "xlsx".equalsIgnoreCase(extName)) {
				image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_excel_k));
			} else if ("pdf".equalsIgnoreCase(extName)) {
				image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_pdf_k));
			} else if ("jpg".equalsIgnoreCase(extName)
					|| "png".equalsIgnoreCase(extName)
					|| "gif".equalsIgnoreCase(extName)) {
				image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_photo_k));
			} else if ("txt".equalsIgnoreCase(extName)
					|| "xml".equalsIgnoreCase(extName)
					|| "html".equalsIgnoreCase(extName)) {
				image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_txt_k));
			} else if ("mp4".equalsIgnoreCase(extName)
					|| "3gp".equalsIgnoreCase(extName)
					|| "rmvb".equalsIgnoreCase(extName)
					|| "rm".equalsIgnoreCase(extName)
					|| "avi".equalsIgnoreCase(extName)) {
				image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_avi_k));
			} else {
				image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_none));
			}
			infos.setText(Html.fromHtml(info));
			// A final copy for the button's listener; the listener is set again on each getView,
			// so a reused row opens its current file.
			final String url = file.getDownloadurl();
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downLoad(url);
				}
			});
			return convertView;

		}

		class ViewHolder {
			ImageView image;
			TextView name;
			TextView infos;
			TextView time;
			Button download;
		}

		private String formatTime(long time) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d = new Date(time);
			return sdf.format(d);
	    }
		
		@Override
		protected Map<String, String> getMap(int totalCount) {
			// The page number comes from how many items are already loaded. If APP_COUNT_PER_PAGE
			// were 10, 20 loaded items give 20 / 10 + 1 = 3. Integer division means 25 items also
			// give 3.
			int page = totalCount / AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE
					+ 1;
			String userid =  user.getPersonid();
			Map<String, String> map = new HashMap<String, String>();
			// The same id key and category as the first page's request.
			map.put(UserType.TEACHER.toString().equals(user.getUsertype()) ? "teacherid" : "parentid", userid);
			// The current category is read at request time, so a page load after a category pick
			// uses the new category.
			map.put("sele_cur", type);
			map.put("page", "" + page);
			map.put("rows", "" + AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);

			return map;
		}

		@Override
		public String computeUrl() {
			// Teachers and parents use different list endpoints; any other user type gets null.
			if (UserType.TEACHER.toString().equals(user.getUsertype())) {
				return HttpActions.APP_PARENT_SCHOOL_LIST;
			} else if (UserType.PARENT.toString().equals(user.getUsertype())) {
				return HttpActions.APP_PARENT_SCHOOL_LIST_P;
			}
			return null;
		}

		@Override
		public List<ParentLearnVo> loadMoreItem(String json) {
			// When the parser gives null or no rows, an empty list is returned instead, so the
			// base adapter always receives a non-null list.
			ParentLearnList parentLearnList = AppParentSchoolListManager
					.paserParentLearnList(json);
			
			List<ParentLearnVo> rows = null;
			if (parentLearnList != null) {
				rows = parentLearnList.getRows();
				if (rows != null) {
					return rows;
				}
			}

			rows = new ArrayList<ParentLearnVo>();
			return rows;
		}
	}

	/**
	 * Adapter for the popup menu that shows each category label in white; resource id 0 is passed
	 * because getView inflates its own layout.
	 */
	class TypeDialogAdapter extends ArrayAdapter<String> {

		private LayoutInflater layoutInflater;

		public TypeDialogAdapter(Context context, String[] objects) {
			super(context, 0, objects);
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.app_type_item,
						null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_name.setTextColor(Color.WHITE);
			tv_name.setText(item);
			return convertView;
		}

	}

}
