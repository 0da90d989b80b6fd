/*
 * Shows a list of video players, one row per comma-separated URL taken from an InteractiveClass,
 * each with its thumbnail, the class title and an optional mm:ss duration. The constructor splits
 * the source strings once, and getView binds each row by position into those arrays, reusing row
 * views through a ViewHolder kept as the view tag. Every player inflated for a new row is
 * recorded, so releaseVideoPlayerSurfaceHolder can release them all together; after that call the
 * record starts empty.
 */
package net.cylalix.app.eyu.ui.message.adapter;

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
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailBean;
import net.cylalix.app.eyu.ui.message.InteractiveClassPraiseInterface;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayer;

/**
 * 视频列表Adapter
 */
public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private InteractivePraiseDetailBean mPraiseInfoBean;
    private String[] videoUrls;
    private String[] videoThumbs;
    private String[] size;
    private String[] time;
    private String[] resIds;
    private InteractiveClassPraiseInterface mOnInfoClickLlistener;

    //创建过的播放器，用于统一释放SurfaceHolder
    private List<JCVideoPlayer> mJCVideoPlayerList = new ArrayList<JCVideoPlayer>();
    private InteractiveClass mInteractiveClass;

    /**
     * Row view cache stored as the row's tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        JCVideoPlayer jcVideoPlayer;
        Chronometer mChronometer;
        RelativeLayout layout_bottom;

        TextView item_video_time;
    }

    public VideoListAdapter(Context context, InteractiveClass interactiveClass) {
        super();
        this.context = context;
        this.mInteractiveClass = interactiveClass;
        // The five comma-separated fields are split in parallel and indexed by the same position,
        // so the thumbnails must have at least as many entries as the URL list or getView throws
        // ArrayIndexOutOfBounds; a missing or empty time entry only hides that row's duration.
        videoUrls = mInteractiveClass.getBigImage().split(",");
        videoThumbs = mInteractiveClass.getSmallImage().split(",");
        size = mInteractiveClass.getSize().split(",");
        time = mInteractiveClass.getTime().split(",");
        resIds = mInteractiveClass.getResId().split(",");
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOnInfoClickLlistener(InteractiveClassPraiseInterface listener) {
        mOnInfoClickLlistener = listener;
    }

    public void setPraiseInfo(InteractivePraiseDetailBean praiseInfoBean) {
        mPraiseInfoBean = praiseInfoBean;
    }

    /**
     * Releases every player recorded by getView, then empties the record; the loop covers inflated
     * row views, not positions, since recycled rows are not added again.
     */
    public void releaseVideoPlayerSurfaceHolder() {
        if (mJCVideoPlayerList != null) {
            for (JCVideoPlayer jcVideoPlayer : mJCVideoPlayerList) {
                Log.e("peng", "releaseVideoPlayerSurfaceHolder---> jcVideoPlayer = " + jcVideoPlayer);
                jcVideoPlayer.releaseVideoPlayerSurfaceHolder();
            }
            mJCVideoPlayerList.clear();
        }
    }

    @Override
    public int getCount() {
        // The row count follows the URL array alone; an empty URL string still splits into one
        // blank entry, so the list then shows one row.
        return videoUrls.length;

    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; rows are addressed only by position into the split arrays.
        return null;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_video_list, null);

            viewHolder.jcVideoPlayer = (JCVideoPlayer) convertView.findViewById(R.id.videoplayer);
            viewHolder.layout_bottom = (RelativeLayout) convertView.findViewById(R.id.layout_bottom);
            viewHolder.item_video_time = (TextView) convertView.findViewById(R.id.item_video_time);

            // Only newly inflated players are recorded, so the list grows with the number of row
            // views the ListView creates, not with scrolling.
            mJCVideoPlayerList.add(viewHolder.jcVideoPlayer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each row gets its own URL and thumbnail, the shared class title, and the full URL array
        // as well.
        viewHolder.jcVideoPlayer.setUp(videoUrls[position], videoThumbs[position], mInteractiveClass.getTitle(), false, videoUrls);

        // The check is on the time entry for this position, so a missing or empty entry
        // never reaches Integer.valueOf.
        if (position < time.length && !TextUtils.isEmpty(time[position])) {
            viewHolder.item_video_time.setVisibility(View.VISIBLE);
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
            // The seconds value becomes milliseconds, and formatting it as a date would add the
            // device zone's raw offset, so that offset is subtracted first; "75" gives 75000 ms,
            // shown as 01:15. Only minutes and seconds are printed, so 3725 seconds shows as
            // 02:05.
            String hms = formatter.format(Integer.valueOf(Integer.valueOf(time[position]) * 1000 - TimeZone.getDefault().getRawOffset()));
            viewHolder.item_video_time.setText(hms);
        } else {
            viewHolder.item_video_time.setVisibility(View.GONE);
        }


        return convertView;
    }


}
