/*
 * Binds video records to rows that hold a JCVideoPlayer and a duration label. getView sets each
 * player up with the record's resource path, thumbnail and name. Every player the adapter creates
 * is tracked in mJCVideoPlayerList, so releaseVideoPlayerSurfaceHolder can release them together.
 */
package net.cylalix.app.eyu.ui.classrecords.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassRecDetailInfo;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailBean;
import net.cylalix.app.eyu.ui.message.InteractiveClassPraiseInterface;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayer;

public class ClassVideoListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Gets one entry for each newly inflated row, not for each bind, so a recycled row is never
	 * added twice.
	 */
	private List<JCVideoPlayer> mJCVideoPlayerList = new ArrayList<JCVideoPlayer>();
	private List<ClassRecDetailInfo.DataBean.ResListBean> mVideoList;

	private LayoutInflater mInflater;

	private InteractiveClassPraiseInterface mOnInfoClickLlistener;
	private InteractivePraiseDetailBean mPraiseInfoBean;

	public ClassVideoListAdapter(Context mContext,
								 List<ClassRecDetailInfo.DataBean.ResListBean> videoList) {
		context = mContext;
		mVideoList = videoList;
		// Calls addClassRecordsEvent with this adapter's fixed key each time the adapter is built.
		UmengEvent.addClassRecordsEvent(context, "action_class_histiory_http_detail_courseVideo");
		mInflater = LayoutInflater.from(mContext);
	}

	public void setOnInfoClickLlistener(InteractiveClassPraiseInterface onInfoClickLlistener) {
		mOnInfoClickLlistener = onInfoClickLlistener;
	}

	public void setPraiseInfo(InteractivePraiseDetailBean info) {
		mPraiseInfoBean = info;
	}

	/**
	 * Calls releaseVideoPlayerSurfaceHolder on every tracked player and then clears the list. Rows
	 * inflated after that are tracked again, but rows created before the call stay untracked even
	 * when they are rebound.
	 */
	public void releaseVideoPlayerSurfaceHolder() {
		if (mJCVideoPlayerList != null) {
			for (JCVideoPlayer jcVideoPlayer : mJCVideoPlayerList) {
				Log.e("videodev","releaseVideoPlayerSurfaceHolder---> jcVideoPlayer = "+jcVideoPlayer);
				jcVideoPlayer.releaseVideoPlayerSurfaceHolder();
			}
			mJCVideoPlayerList.clear();
		}

	}

	@Override
	public int getCount() {
		return mVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_video_list, null);
			viewHolder.jcVideoPlayer = (JCVideoPlayer) convertView
					.findViewById(R.id.videoplayer);
			viewHolder.layout_bottom = (RelativeLayout) convertView
					.findViewById(R.id.layout_bottom);
			viewHolder.item_video_time = (TextView)convertView.findViewById(R.id.item_video_time);
			mJCVideoPlayerList.add(viewHolder.jcVideoPlayer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ClassRecDetailInfo.DataBean.ResListBean bean = mVideoList.get(position);
		// setUp runs on every bind, so a recycled player is pointed at the new item's resource.
		// The same path is also passed as the only entry of the URL array.
		viewHolder.jcVideoPlayer.setUp(bean.getResourcePath(),bean.getThumbnailPath(),bean.getResourceName(),false,new String[]{bean.getResourcePath()});

		// Visibility is set on every bind, so a recycled row that was hidden is shown again
		// when a later item has a time.
		if(!TextUtils.isEmpty(bean.getCreatTime())){
			// duration in seconds, shifted by the zone offset so the formatter shows it as a plain mm:ss
			SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
			// For example, a duration of 125 becomes 125000 ms and prints as 02:05. Only minutes
			// and seconds are printed, so 3725 seconds also prints as 02:05. The Integer cast
			// needs the product to fit in an int.
			String hms = formatter.format((Integer)(bean.getDuration() * 1000 - TimeZone.getDefault().getRawOffset()));
			viewHolder.item_video_time.setText(hms);
			viewHolder.item_video_time.setVisibility(View.VISIBLE);

		}else{
			viewHolder.item_video_time.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		JCVideoPlayer jcVideoPlayer;
		RelativeLayout layout_bottom;
		Chronometer mChronometer;
		TextView item_video_time;
	}

}
