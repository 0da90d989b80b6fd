/*
 * Shows a group's shared files as a list that fetches its first page of up to 20 rows from the
 * server and lets the user refresh, sort and open files. onCreate builds the screen in initUI,
 * which starts loadData. loadData parses the JSON reply and hands the rows to setListData, which
 * replaces the shared groupList and notifies ListAdapter. The sort popup changes orderBy and
 * reloads. ListAdapter also supplies the URL, paging parameters and parser that its auto-load base
 * class uses to fetch more rows with the same orderBy and groupId.
 */
package net.cylalix.app.eyu.ui.message;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.GroupFile;
import net.cylalix.app.eyu.entity.GroupFileList;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.ResourceEntity;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.ui.app.OnlinePreViewActivity;
import net.cylalix.app.eyu.ui.work.GuidancePreviewActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class GroupFileActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private ImageButton leftBtn, mRightBtn;
	private TextView title;

	private PopupWindow mFilterPopupWindow;
	private ListView mExpandListView;
	private RelativeLayout mShadow;
	/**
	 * Group whose files are listed, read from the "chatId" intent extra in initUI; sent with every
	 * page request.
	 */
	private String groupId = "";
	/**
	 * Sort key sent to the server by both loadData and ListAdapter.getMap; the popup sets it to
	 * create_time, file_type or creator_id.
	 */
	private String orderBy = "create_time";
	/**
	 * Rows shown by the list. setListData clears and refills this same object and then notifies
	 * the adapter built on it.
	 */
	private List<GroupFile> groupList = new ArrayList<GroupFile>();
	private ListAdapter adapter;

	private PullToRefreshAutoLoadListView pullToRefreshListView;
	private AutoLoadListView listView;
	private DownloadManager mDownloadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		setContentView(R.layout.group_file_view);
		initUI();
	}

	private void initUI() {
		// The group id must be read before loadData runs at the end of this method, since every
		// request sends it.
		groupId = getIntent().getStringExtra("chatId");
		title = (TextView) findViewById(R.id.title);
		title.setText("群文件");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		mRightBtn = (ImageButton) findViewById(R.id.rightBtn);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn
				.setImageResource(R.drawable.icon_pop_add_selector_for_group_file);
		mRightBtn.setOnClickListener(this);
		mShadow = (RelativeLayout) findViewById(R.id.layout_shadow);
		pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<AutoLoadListView> refreshView) {
						// A pull gives false, so loading ends by closing the refresh indicator
						// rather than a dialog.
						loadData(false);
					}

				});

		listView = pullToRefreshListView.getRefreshableView();
		adapter = new ListAdapter(this, groupList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter, not from groupList, so the position is resolved
				// by the adapter that produced the row.
				GroupFile groupFile = (GroupFile)parent.getAdapter().getItem(position);
				if(!TextUtils.isEmpty(groupFile.getType())){
				// Type 1 files open as an image preview built from their thumbnail ids; type 2
				// files open in the guidance preview; any other type does nothing.
				if (1 == Integer.parseInt(groupFile.getType())) {
					ResourceEntity mResource = new ResourceEntity();
					String thunbnails = groupFile.getThumbnailFezoIds();
					if (TextUtils.isEmpty(thunbnails)) {
						Toast.makeText(GroupFileActivity.this, "暂无预览", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// The ids arrive as bracketed comma-separated text, for example "[a1, b2]".
					// Removing the brackets and splitting on commas gives the trimmed tokens "a1"
					// and "b2".
					thunbnails = thunbnails.replaceAll("\\[", "");
					thunbnails = thunbnails.replaceAll("\\]", "");

					StringTokenizer stk = new StringTokenizer(thunbnails, ",");
					List<String> imageList = new ArrayList<String>();
					int i = 0;
					while (stk.hasMoreTokens()) {
						String s = stk.nextToken().trim();
						// Each thumbnail becomes a download URL: the download address, the id, and
						// a fileName parameter made from the id, an underscore and i.
						imageList.add(HttpActions.DOWNADDRESS + s + "&fileName="
								+ s + "_" + i);
					}

					// The list can still be empty when the text holds only brackets or commas,
					// such as "[]", so this second check shows the same no-preview message.
					if (imageList.size() > 0) {
						String resourceName = groupFile.getFileName();
						if (TextUtils.isEmpty(resourceName)) {
							resourceName = "";
						}
						// Only the last extension is dropped, so "report.v2.pdf" becomes
						// "report.v2". A name with no dot is kept as is.
						if (resourceName.contains(".")) {
							resourceName = resourceName.substring(0,
									resourceName.lastIndexOf("."));
						}

						mResource.setImageList(imageList);
						mResource.setResourceName(resourceName);
						Intent intent = new Intent(GroupFileActivity.this,
								OnlinePreViewActivity.class);
						intent.putExtra("res", mResource);
						startActivity(intent);
					} else {
						Toast.makeText(GroupFileActivity.this, "暂无预览", Toast.LENGTH_SHORT)
								.show();
					}

				} else if (2 == Integer.parseInt(groupFile.getType())) {
					GuidanceExtraBean entity = new GuidanceExtraBean();
					String resourceName = groupFile.getFileName();
					String fileId = groupFile.getFileId();
					entity.setResourceId(fileId);
					entity.setResourceName(resourceName);
					entity.setResourceSize(groupFile.getFileSize());
					entity.setResourceExt(groupFile.getExtName());
					entity.setDownloadUrl(groupFile.getFileDownUrl());
					entity.setFileUrl(groupFile.getFileViewUrl());

					// The local path joins the id and the file name with no separator. With id
					// "42" and name "a.pdf" it ends in "/42a.pdf". The existence check tells the
					// preview whether a local copy is already there.
					String localUri = FileUtil.getWorkGuidanceFilePath()
							+ File.separator
							+ fileId
							+ resourceName;
								boolean isExist = FileUtil
										.checkFileExist(localUri);
								GuidancePreviewActivity.launch(GroupFileActivity.this, entity, isExist,
										true);
				}
				}
			}
		});
		// The first load shows a blocking dialog instead of the pull-to-refresh indicator.
		loadData(true);
	}

	private void setListData(GroupFileList list) {
		List<GroupFile> _list = list.getRows();
		// An empty or missing rows list leaves the current rows on screen and only shows a toast.
		// A sort or refresh that returns nothing therefore keeps the previous list.
		if (_list != null && _list.size() > 0) {
			groupList.clear();
			groupList.addAll(_list);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(GroupFileActivity.this, "暂无文件", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always asks for page 1 with 20 rows of all types, in the current orderBy. dialogShow picks
	 * the progress UI: true for the first load and sort changes, false for pull-to-refresh.
	 */
	private void loadData(final boolean dialogShow) {
		AjaxParams params = new AjaxParams();
		params.put("groupId", groupId);
		params.put("orderBy", orderBy);
		params.put("type", "all");
		params.put("page", "1");
		params.put("rows", "20");
		FinalHttp http = new FinalHttp();
		http.post(HttpActions.GETAPPFILELIST, params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						if (dialogShow) {
							showDialog();
						}
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(String t) {
						net.cylalix.app.eyu.log.Log.d(t);
						// Success and failure both end whichever indicator onStart or the pull
						// gesture began; otherwise the dialog or the refresh header would stay up.
						if (dialogShow) {
							dismissdialog();
						} else {
							pullToRefreshListView.onRefreshComplete();
						}
						android.util.Log.d("T9", " t = " + t);
						// An empty body, a null parse result or malformed JSON leaves the list
						// unchanged. Only a syntax error is logged.
						if (!TextUtils.isEmpty(t)) {
							Gson gson = new Gson();
							Type type = new TypeToken<GroupFileList>() {
							}.getType();
							try {
								GroupFileList list = (GroupFileList) gson.fromJson(t, type);
								if (list != null) {
									setListData(list);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (dialogShow) {
							dismissdialog();
						} else {
							pullToRefreshListView.onRefreshComplete();
						}
						Toast.makeText(GroupFileActivity.this, "加载失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			initFilterMenu();
			break;
		}

	}

	/**
	 * 显示筛选弹出框
	 */
	private void initFilterMenu() {
		mShadow.setVisibility(View.VISIBLE);
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View menuView = mLayoutInflater.inflate(
				R.layout.popup_window_message, null);
		mExpandListView = (ListView) menuView.findViewById(R.id.listView1);
		mExpandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mFilterPopupWindow != null) {
					mFilterPopupWindow.dismiss();
					mShadow.setVisibility(View.GONE);
				}
				// Positions follow the labels in orderAdapter (time, type, user). Reordering those
				// labels would change which sort key each row selects.
				switch (position) {
				case 0:
					orderBy = "create_time";
					loadData(true);
					break;
				case 1:
					orderBy = "file_type";
					loadData(true);
					break;
				case 2:
					orderBy = "creator_id";
					loadData(true);
					break;

				default:
					break;
				}
			}
		});
		mExpandListView.setAdapter(new orderAdapter());
		mFilterPopupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mExpandListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first MENU or BACK press closes the popup, not key repeats. Returning
				// false lets the key event continue to other handlers.
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					if (mFilterPopupWindow != null
							&& mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();
						mShadow.setVisibility(View.GONE);
					}
				}
				return false;
			}

		});
		mFilterPopupWindow.setTouchable(true);
		// The popup must be focusable to receive key events, so the key listener above can react
		// to BACK and MENU.
		mFilterPopupWindow.setFocusable(true);
		menuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View listView = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				listView.getHitRect(rect);
				// Releasing a touch outside the list's hit rectangle closes the popup, while
				// touches on the list reach its item listener. Returning true consumes every touch
				// on the surrounding menu view.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& !rect.contains(x, y)) {
					if (mFilterPopupWindow != null
							&& mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();
						mShadow.setVisibility(View.GONE);
					}
				}
				return true;
			}
		});
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPopupWindow.update();
		// Covers dismissals that bypass the handlers above, such as outside touches, so the
		// overlay never stays visible after the popup closes.
		mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mShadow.setVisibility(View.GONE);
			}

		});
		mFilterPopupWindow.showAsDropDown(mRightBtn);
	}

	/**
	 * Supplies the three sort labels for the popup. getItemId returns the position, which
	 * initFilterMenu's click switch relies on.
	 */
	public class orderAdapter extends BaseAdapter {

		public String[] name = { "按时间", "按类型", "按用户" };

		@Override
		public int getCount() {
			return name.length;
		}

		@Override
		public Object getItem(int position) {
			return name[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(GroupFileActivity.this).inflate(
						R.layout.pop_group_file_adapter, null);
				holder.orderName = (TextView) v.findViewById(R.id.btnname);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.orderName.setText(name[pos]);
			return v;
		}

		class ViewHolder {
			public TextView orderName;
		}
	}

	/**
	 * Row adapter for the file list. Its base class calls getMap, computeUrl and loadMoreItem to
	 * fetch and parse further pages.
	 */
	public class ListAdapter extends AbstractAutoLoadAdapter<GroupFile> {
		private Context mContext;

		public ListAdapter(Context context, List<GroupFile> objects) {
			super(context, objects);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GroupFile groupFile = getItem(position);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.group_file_new_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.photo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.infos = (TextView) convertView.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.from = (TextView) convertView.findViewById(R.id.from);
				holder.fromName = (TextView) convertView
						.findViewById(R.id.sendName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row first gets the neutral icon; the extension check below then sets
				// the icon for this file.
				holder.image
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.icon_none));
			}

			groupFile.getFezoId();
			String ext = groupFile.getExtName();
			android.util.Log.d("T9", " ext = " + ext);
			long size = groupFile.getFileSize();
			// The size goes through WorkExtraUtil.formetFileSize before it is shown, and the
			// creation time is shown as month-day via formatTime.
			holder.infos.setText(WorkExtraUtil.formetFileSize(size));
			long createTime = groupFile.getCreateTime();
			holder.time.setText(formatTime(createTime));
			String resourceName = groupFile.getFileName();
			holder.name.setText(TextUtils.isEmpty(resourceName) ? ""
					: resourceName);

			String creatorName = groupFile
					.getCreatorName();
			// When there is no creator, both the label and the name are hidden. A row with a
			// creator sets both back to visible, so a recycled row shows them again.
			if (!TextUtils.isEmpty(creatorName)) {
				holder.from.setVisibility(View.VISIBLE);
				holder.fromName.setVisibility(View.VISIBLE);
				holder.fromName.setText(creatorName);
			} else {
				holder.from.setVisibility(View.GONE);
				holder.fromName.setVisibility(View.GONE);
			}
			// Extensions are matched exactly and case-sensitively, so "PDF" or a null extension
			// falls through to the generic icon.
			if ("ppt".equals(ext) || "pptx".equals(ext)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_work_extra_ppt));
			} else if ("doc".equals(ext) || "docx".equals(ext)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_work_extra_doc));
			} else if ("xls".equals(ext) || "xlsx".equals(ext)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_work_extra_xls));
			} else if ("pdf".equals(ext)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_work_extra_pdf));
			} else if ("html".equals(ext)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_work_extra_html));
			} else if ("txt".equals(ext)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_work_extra_txt));
			} else if ("zip".equals(ext)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_work_extra_zip));
			} else {
				holder.image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_work_extra_other));
			}

			return convertView;
		}

		@SuppressLint("NewApi")
		private void downLoad(String id, String filename, String fileExtName) {
			String filenameUnicode = "";
			try {
				filenameUnicode = new String(filename.getBytes(), "Unicode");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String uriStr = HttpActions.DOWNADDRESS + id + "&fileName="
					+ filenameUnicode;

			Uri uri = Uri.parse(uriStr);

			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			// 设置为可见和可管理
			request.setVisibleInDownloadsUi(true);

			request.setDestinationInExternalPublicDir(
					"download", filename);

			request.setDescription(filename);
			final long refernece = mDownloadManager.enqueue(request);
			IntentFilter intentFilter = new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE);

			BroadcastReceiver mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					long myDwonloadID = intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					if (refernece == myDwonloadID) {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(refernece);
						Cursor c = mDownloadManager.query(query);
						if (c != null && c.moveToFirst()) {
							int statusIdx = c
									.getColumnIndex(DownloadManager.COLUMN_STATUS);

							if (c.getInt(statusIdx) == DownloadManager.STATUS_SUCCESSFUL) {
								// 下载完成
								Toast.makeText(mContext, "下载完成",
										Toast.LENGTH_SHORT).show();
							} else if (c.getInt(statusIdx) == DownloadManager.STATUS_FAILED) {
								// 下载失败
								Toast.makeText(mContext, "下载失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// 下载失败
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			};
			registerReceiver(mReceiver, intentFilter);
		}

		/**
		 * Formats the time to a full date-time string, parses it back and reformats it as
		 * month-day. For example, a time on 5 March gives "03-05". If parsing fails, whatever
		 * value changeTime holds at that point is returned.
		 */
		private String formatTime(long time) {
			Date date = new Date(time);
			String changeTime = "";
			String format = "MM-dd";
			SimpleDateFormat sdf = new SimpleDateFormat(format);

			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			try {
				changeTime = formatter.format(date);

				date = formatter.parse(changeTime);

				changeTime = sdf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return changeTime;
		}

		@Override
		protected Map<String, String> getMap(int totalCount) {
			// Integer division gives the next page to request. At 20 rows per page, 40 loaded
			// items gives 40/20+1 = 3, and 45 also gives 3.
			int pageCount = totalCount / APP_COUNT_PER_PAGE + 1;
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("groupId", groupId);
			maps.put("orderBy", orderBy);
			maps.put("page", pageCount + "");
			maps.put("rows", "20");
			return maps;
		}

		@Override
		public String computeUrl() {
			// Uses the same endpoint as loadData, so later pages continue the list that the first
			// request started.
			return HttpActions.GETAPPFILELIST;
		}

		@Override
		public List<GroupFile> loadMoreItem(String rsp) {
			// Never returns null. An empty response, a null parse result, missing or empty rows,
			// or malformed JSON all give an empty list.
			if (!TextUtils.isEmpty(rsp)) {
				Gson gson = new Gson();
				Type type = new TypeToken<GroupFileList>() {
				}.getType();
				try {
					GroupFileList list = (GroupFileList) gson.fromJson(rsp,
							type);
					if (list != null) {
						List<GroupFile> _list = list.getRows();
						return (_list != null && _list.size() > 0 ? _list
								: new ArrayList<GroupFile>());
					}
				} catch (JsonSyntaxException e) {
					return new ArrayList<GroupFile>();
				}

			}
			return new ArrayList<GroupFile>();
		}

		/**
		 * Caches the row's views in the row's tag so a recycled row skips the findViewById
		 * lookups.
		 */
		class ViewHolder {
			ImageView image;
			TextView name;
			TextView infos;
			TextView time;
			TextView from;
			TextView fromName;
		}
	}
}
