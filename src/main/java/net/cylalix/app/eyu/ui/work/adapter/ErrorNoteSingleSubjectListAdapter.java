/*
 * Binds one subject's wrong questions to list rows, and each row hosts a WebView that loads a
 * bundled HTML page and then receives its question as Base64 JSON through a javascript:init call.
 * The page reports taps through the jslistener bridge, which opens
 * ErrorNoteAnalyzeQuestionActivity with the tapped index and the whole items list. The delete icon
 * leads to a confirmation dialog and a signed GET request. On success the item is removed from
 * items, and an EventBus Bundle carries the remaining count. Binding, the page-finished lookup,
 * deletion and the analysis intent all read items, so they all see removals.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.SingleSubjectItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.ErrorNoteManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.ErrorNoteAnalyzeQuestionActivity;
import net.cylalix.app.eyu.utils.Base64;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.UmengEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 单个学科错题列表适配器
 * @FileName: ErrorNoteSingleSubjectListAdapter.java
 * @Package: net.cylalix.app.eyu.ui.work.adapter
 */
public class ErrorNoteSingleSubjectListAdapter extends
		ArchivesAutoLoadAdapter<SingleSubjectItem> {

	/**
	 * This is the list given to the superclass at construction; setList replaces only this field,
	 * and every row, lookup and intent here reads it.
	 */
	private ArrayList<SingleSubjectItem> items;
	private LayoutInflater mInflater;
	/**
	 * Read once from the application store. If it is null, buildUrl swallows the resulting
	 * exception, and delete then does nothing.
	 */
	private JyUser mUser;
	private Context mContext;
	private String mSubjectCode;
	private int mSubject_error_num;

	/**
	 * Sent as subject_total, and it stays 0 until setTotalPage is called.
	 */
	private int mTotalPage;

	public ErrorNoteSingleSubjectListAdapter(Context context,
			ArrayList<SingleSubjectItem> list, String code, int num) {
		super(context, list);
		this.mContext = context;
		this.items = list;
		this.mInflater = LayoutInflater.from(context);
		mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mSubjectCode = code;
		mSubject_error_num = num;
	}

	public void setList(ArrayList<SingleSubjectItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setTotalPage(int totalPageNum) {
		mTotalPage = totalPageNum;
	}

	/**
	 * swipelayout 的布局资源 id
	 * 
	 * @param position
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}

	@Override
	public SingleSubjectItem getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		// A new row loads the page, and its data is pushed later from onPageFinished; the eid tag
		// lets that callback find the item the row shows by then. The divider stays hidden until
		// setWebData succeeds.
		final SingleSubjectItem bean = items.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.error_note_single_subject_item, null);
			holder = new ViewHolder();
			holder.webView = (WebView) convertView.findViewById(R.id.webView);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.item_delete);
			holder.line = convertView.findViewById(R.id.line);
			holder.layout_main = (RelativeLayout) convertView
					.findViewById(R.id.layout_main);
			holder.webView.setTag(bean.getEid());
			holder.line.setVisibility(View.GONE);

			setWebJsListener(holder.webView);
			initWebView(holder.webView, bean, position, holder.line);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.webView.setTag(bean.getEid());
			holder.line.setVisibility(View.GONE);

			setWebJsListener(holder.webView);
			// A recycled row usually has the page loaded, so the data is pushed at once. If the
			// page is still loading, onPageFinished pushes the row's current item instead.
			setWebData(holder.webView, bean, position, holder.line);
		}

		// Set again on every bind, so the dialog deletes the item the row shows now.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog(bean);

			}
		});

		return convertView;
	}

	/**
	 * 显示删除错误弹框
	 * 
	 * @param bean
	 */
	private void showDeleteDialog(final SingleSubjectItem bean) {

		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext);
		dialogBuilder.withTitle("确定删除该道错题？").withMessage("可以将弄懂的错题从错题本中删除哦");
		dialogBuilder
				.withDividerColor(null)
				.withButtonLeftText("删除")
				.withButtonRightText("取消")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialogBuilder.dismiss();
						deleteCurrentItem(bean);
					}
				})
				.setButtonRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();

					}
				}).show();
	}

	/**
	 * 删除当前题目
	 */
	private void deleteCurrentItem(final SingleSubjectItem bean) {

		// buildUrl returns null on any exception, and the request is then skipped with no message.
		String delUrl = buildUrl(bean);
		if (!TextUtils.isEmpty(delUrl)) {
			FinalHttp http = new FinalHttp();
			http.get(delUrl, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);

					if (!TextUtils.isEmpty(s)) {
						try {
							JSONObject object = new JSONObject(s);
							// Only rc "0" counts as success. A body that is not JSON is ignored
							// silently. Removal matches the bound item by equals, and sendDelMsg
							// runs after it, so the posted count is already reduced.
							if (object.getString("rc").equals("0")) {
								items.remove(bean);
								notifyDataSetChanged();
								sendDelMsg();

								Toast.makeText(mContext, "删除成功",
										Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(mContext, "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {

						}

					} else {
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();

				}
			});

		}
	}

	/**
	 * 拼装删除错题的url
	 * 
	 * @return
	 */
	private String buildUrl(final SingleSubjectItem bean) {

		String url = null;

		try {
			// A parent account deletes for its first child, so that child's personid goes into
			// usercode. Other accounts, and parents whose child list parses empty, use their own
			// id.
			String userType = mUser.getUsertype();
			String personid = mUser.getPersonid();
			if (userType.equals(UserType.PARENT.toString())) {
				List<JyUser> jyUsers = JyUserPaserManager.parser(mUser
						.getChilds());
				if (jyUsers != null && jyUsers.size() != 0) {
					JyUser childJyUser = jyUsers.get(0);
					personid = childJyUser.getPersonid();
				}
			}

			JSONArray jsonArray = new JSONArray();
			JSONObject data = new JSONObject();

			data.put("usercode", personid);
			data.put("q_code", bean.getQ_code());
			jsonArray.put(data);

			// The sign input is the secret, then each parameter name directly followed by its
			// value in the order appKey, data, messageFormat, method, v, then the secret again.
			// The whole string is hashed with ErrorNoteManager.SHA1. Here data is the raw JSON,
			// while the query string sends it URL-encoded.
			StringBuffer sb = new StringBuffer();

			sb.append(ErrorNoteManager.APPSECRET);
			sb.append("appKey" + ErrorNoteManager.APPKEY);

			sb.append("data" + jsonArray.toString());

			sb.append("messageFormat" + "json");
			sb.append("method" + "errornote.updatebatch");
			sb.append("v" + "1.0");

			sb.append(ErrorNoteManager.APPSECRET);

			String sign = ErrorNoteManager.SHA1(sb.toString());

			url = HttpActions.GET_ERROR_NOTE + "?appKey=" + ErrorNoteManager.APPKEY + "&data="
					+ URLEncoder.encode(jsonArray.toString(), "utf-8")
					+ "&messageFormat=" + "json" + "&method="
					+ "errornote.updatebatch" + "&sign=" + sign + "&v="
					+ "1.0";

		} catch (Exception e) {

		}

		return url;
	}

	/**
	 * 发送删除消息
	 */
	private void sendDelMsg() {

		Bundle bundle = new Bundle();
		bundle.putString("broadcast",
				"net.cylalix.app.eyu.broadcast.errorNote");
		bundle.putInt("subject_count", items.size());
		// The event is posted as a plain Bundle, so subscribers for Bundle receive it;
		// subject_count is the list size after removal.
		EventBus.getDefault().post(bundle);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setWebJsListener(WebView webView) {

		// removeJavascriptInterface exists only from API 11. Calling it drops the previous bridge
		// before a new one bound to this WebView is added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("jslistener");
		}
		webView.addJavascriptInterface(new JavaScriptInterface(webView),
				"jslistener");
	}

	private void initWebView(final WebView webView,
			final SingleSubjectItem bean, final int index, final View line) {

		// JavaScript must be enabled for both the page's init function and the jslistener bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				// The row may have been rebound while loading, so use the item it is tagged with now.
				Object tag = webView.getTag();
				// Matching the tag against the current eids makes the index sent to the page the
				// item's present position. With no match, the item and position captured at
				// creation are used.
				for (int i = 0; tag != null && items != null && i < items.size(); i++) {
					if (tag.equals(items.get(i).getEid())) {
						setWebData(webView, items.get(i), i, line);
						return;
					}
				}
				setWebData(webView, bean, index, line);
			}
		});
		webView.loadUrl("file:///android_asset/exam/WrongNoteBookList.html");
	}

	private void setWebData(WebView webView, SingleSubjectItem questionBean,
			int index, View line) {

		try {
			// questionIndex goes to the page and comes back in onJoinClicked as the index opened
			// in the analysis screen.
			JsonObject json = new JsonObject();
			json.addProperty("questionId", questionBean.getQ_code());
			json.addProperty("questionTitle", questionBean.getQ_title());
			json.addProperty("questionIndex", index);

			json.addProperty(
					"type",
					SingleSubjectItem
							.transformQuestionTypeForJS(questionBean
									.getQ_type_code()));

			// 2: 不换行
			String encodeJson = Base64.encodeToString(
					json.toString().getBytes("UTF-8"), 2);

			// Base64 output holds only letters, digits, +, / and =, so it cannot break the
			// single-quoted argument of this javascript: URL.
			webView.loadUrl("javascript:init('" + encodeJson + "');");
			// The divider is shown only after a successful push, so an exception leaves it hidden.
			line.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			Log.e("json", e.getMessage());
		}

	}

	/**
	 * 定义of javascript的访问接口
	 */
	class JavaScriptInterface {

		private WebView webView;

		public JavaScriptInterface(WebView webView) {
			super();
			this.webView = webView;
		}

		/**
		 * From API 17 this annotation is required for the page to see the method. Calls arrive on
		 * a WebView background thread, so the work is posted to the UI thread, which needs
		 * mContext to be an Activity.
		 */
		@JavascriptInterface
		public void onJoinClicked(final String result) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					try {

						JSONObject object = new JSONObject(result);

						String questionIndex = object
								.optString("questionIndex");

						Intent intent = new Intent();
						intent.setClass(mContext,
								ErrorNoteAnalyzeQuestionActivity.class);
						intent.putExtra("index",
								Integer.parseInt(questionIndex));
						intent.putExtra("subject_code", mSubjectCode);
						intent.putExtra("subject_count", mSubject_error_num);
						intent.putExtra("subject_total", mTotalPage);
						// The whole current list goes along with the tapped index, and
						// putParcelableArrayListExtra requires SingleSubjectItem to be Parcelable.
						intent.putParcelableArrayListExtra("error_list", items);
						mContext.startActivity(intent);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "work_error_note_analyz");
						UmengEvent.addEvent(mContext, "action_work_detail",
								map);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}
	}

	private static class ViewHolder {

		public WebView webView;
		public ImageView delete;
		public View line;
		public RelativeLayout layout_main;
	}

}
