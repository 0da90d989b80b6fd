/*
 * Shows the comments on a class notice. getView binds each ClassNotifyCommentBean to a recycled
 * row, using a WebView for content that looks like HTML and a TextView otherwise, and loads the
 * author's avatar through ImageLoader. Whether the delete button is shown depends on boxType,
 * isDel and whether the user read in the constructor wrote the comment. Tapping it calls
 * delComment, which asks MessageBoxManager to delete the comment. On a success code it removes the
 * bean from beanList and refreshes the list.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassNotifyCommentBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONObject;

public class ClassNotifyCommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ClassNotifyCommentBean> beanList;
	private JyUser user;
	private int boxType;
	private boolean isDel = false;

	public ClassNotifyCommentAdapter(Context context, ArrayList<ClassNotifyCommentBean> list) {
		this.context = context;
		this.beanList = list;
		// Read once here; getView compares this user's person id with each comment's author code.
		user = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ClassNotifyCommentBean bean = (ClassNotifyCommentBean) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.class_notify_comment_item, null);
			holder = new ViewHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.img = (RoundedImageView) convertView.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.des);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.del = (TextView) convertView.findViewById(R.id.del);

			holder.webView = (WebView) convertView.findViewById(R.id.web_header_desc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(bean.getUserName());
		String contentS = bean.getContent().trim();

		// Exactly one of the WebView and the TextView is shown per row, and both visibilities are
		// set every time because rows are recycled.
		if (contentIsHtml(contentS)) {
			holder.content.setVisibility(View.GONE);
			holder.webView.setVisibility(View.VISIBLE);
			holder.webView.loadDataWithBaseURL(null, contentS, "text/html", "charset=UTF-8", null);
		} else {
			holder.webView.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(contentS);
		}
		// Pubdata is treated as seconds, and the 1000L factor keeps the multiply in long
		// arithmetic, so 3,000,000 s becomes 3,000,000,000 ms without int overflow.
		holder.time.setText(WorkDateUtil.formatDate(bean.getPubdata() * 1000L, WorkDateUtil.format5));
		// boxType 2 always shows delete; any other box shows it only for the comment's author or
		// when isDel is true.
		if (boxType == 2) {
			holder.del.setVisibility(View.VISIBLE);
		} else {
			if (user.getPersonid().equals(bean.getUser_sys_code()) || isDel == true) {
				holder.del.setVisibility(View.VISIBLE);
			} else {
				holder.del.setVisibility(View.GONE);
			}
		}

		// The listener is replaced on every bind, so a recycled row deletes the bean it currently
		// shows.
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delComment(bean);
			}
		});
		// The avatar URL is the query prefix followed by the author's code. resetViewBeforeLoading
		// clears a recycled row's old picture, and the default icon covers an empty URI or a
		// failed load.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + bean.getUser_sys_code(), holder.img,
				displayOptions());
		return convertView;
	}

	class ViewHolder {
		public View line;
		public RoundedImageView img;
		public TextView name;
		public TextView content;
		public TextView time;
		public TextView del;
		public WebView webView;
	}

	public DisplayImageOptions displayOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		builder.showImageForEmptyUri(R.drawable.ico_user_default);
		builder.showImageOnFail(R.drawable.ico_user_default);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}

	/**
	 * Counts text as HTML when it contains both "<" and "</". For example, "<p>hi</p>" is HTML,
	 * "a<b" is not, and empty text never is.
	 */
	private boolean contentIsHtml(String string) {
		boolean isHtml = false;
		if (!TextUtils.isEmpty(string)) {
			if (string.contains("<") && string.contains("</")) {
				isHtml = true;
			}
		}
		return isHtml;
	}

	/**
	 * 删除评论
	 */
	private void delComment(final ClassNotifyCommentBean bean) {
		// A new manager and listener are made for each delete, so every callback holds its own
		// bean.
		MessageBoxManager messageBoxManager = new MessageBoxManager();
		messageBoxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String e) {
				Toast.makeText(context, "删除评论失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnEnd(String result) {
				Log.d("T9", "  del comment result = " + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// Only code "000000" counts as success. Any other code, or an empty
						// result, shows the failure toast, while a result that fails to parse
						// shows no toast.
						if (code.equals("000000")) {
							beanList.remove(bean);
							notifyDataSetChanged();
							Toast.makeText(context, "删除评论成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "删除评论失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {

					}
				} else {
					Toast.makeText(context, "删除评论失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		messageBoxManager.delComment(bean.getId());
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller has to refresh the
	 * view.
	 */
	public void setList(ArrayList<ClassNotifyCommentBean> list) {
		this.beanList = list;
	}

	/**
	 * Read in the next getView call; rows already on screen change only after
	 * notifyDataSetChanged.
	 */
	public void setBoxType(int type) {
		this.boxType = type;
	}

	/**
	 * When true, the delete button is shown on every comment, not just the current user's own.
	 */
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
}
