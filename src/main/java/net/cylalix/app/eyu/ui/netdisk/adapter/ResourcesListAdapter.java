/*
 * Binds netdisk resource entries to list rows. Every row uses one shared layout, and the entry's
 * format string picks which of four sub-layouts is shown: link, image or micro-lesson banner,
 * video thumbnail, or a generic file with icon, size and extension. Images are fetched through the
 * universal image loader. Each ImageView's tag holds the resource id it last displayed, so a
 * recycled row is blanked before a different entry's image arrives. Below the body, the row fills
 * in tags, source and a relative creation time. A helper sends the user's id as teacherId to the
 * class-query endpoint and passes the answer, with this resource's download URL, to the upload
 * engine.
 */
package net.cylalix.app.eyu.ui.netdisk.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cylalix.eschoolbag.teachercontroller.uploadfile.UploadEngine;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.netdisk.ResourceExpandDialog;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.SimpleViewHolder;
import net.cylalix.app.eyu.widget.swipe.implments.SwipeItemMangerImpl;

/**
 * 资源列表数据适配器
 */

public class ResourcesListAdapter extends ArchivesAutoLoadAdapter<ResourcesBean> {
    /**
     * Backing list read by getCount, getItem and getView. It is the caller's own list object, and
     * setList replaces it as a whole.
     */
    private List<ResourcesBean> dataList;
    private JyUser mJyUser;
    private BaseActivity context;

    public ResourcesListAdapter(BaseActivity context, List<ResourcesBean> list) {
        super(context, list);
        this.dataList = list;
        this.context = context;
        // Current user, read from application storage under the key "eyu.user". Its user type
        // decides which resource dialog opens and its person id is sent as teacherId, so it must
        // be present before a row is clicked or a query starts.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns 0 for every position instead of a layout id.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public void setMode(SwipeItemMangerImpl.Mode mode) {
        super.setMode(mode);
    }

    @Override
    public SwipeItemMangerImpl.Mode getMode() {
        return super.getMode();
    }

    public int getCount() {
        return dataList.size();
    }

    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever setList supplies a reordered list.
        return position;
    }

    public ResourcesBean getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Holds the new list by reference and redraws, so later changes to that list show up at the
     * next redraw.
     */
    public void setList(List<ResourcesBean> list) {
        this.dataList = list;
        this.notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ResourcesBean resourcesInfo = dataList.get(position);
        // Rows may be recycled, so each format branch below sets the visibility of all four
        // sub-layouts itself rather than trusting what the previous entry left.
        SimpleViewHolder viewHolder = SimpleViewHolder.get(context, convertView, parent, R.layout.netdisk_resources_list_item_url);

        TextView tv_titleurl = viewHolder.getView(R.id.tv_titleurl);
        View layout_itemurl = viewHolder.getView(R.id.layouturl);

        ImageView iv_imageimg = viewHolder.getView(R.id.iv_imageimg);
        ImageView iv_noimagepreimg = viewHolder.getView(R.id.iv_noimagepreimg);
        View layout_itemimg = viewHolder.getView(R.id.layoutimg);


        ImageView iv_imagevideo = viewHolder.getView(R.id.iv_imagevideo);
        TextView tv_video_time = viewHolder.getView(R.id.tv_video_timevideo);
        View layout_itemvideo = viewHolder.getView(R.id.layoutvideo);


        TextView tv_titleother = viewHolder.getView(R.id.tv_titleother);
        TextView tv_fileSize = viewHolder.getView(R.id.tv_fileSizeother);
        TextView tv_fileExt = viewHolder.getView(R.id.tv_fileExtother);
        ImageView iv_icon = viewHolder.getView(R.id.iv_iconother);
        View layout_itemother = viewHolder.getView(R.id.layoutother);

        //防止加载图片错位
        iv_noimagepreimg.setVisibility(View.GONE);
        // The tag records which resource id this image view last showed. Only when that id
        // differs, or no tag exists yet, is the old bitmap cleared to transparent and the
        // placeholder shown. A row rebound to the same entry therefore keeps its image and the
        // placeholder stays hidden. Example: a view tagged with A now bound to B is retagged B,
        // gets a blank image and shows the placeholder.
        if (iv_imageimg.getTag() != null) {
            String tagid = (String) iv_imageimg.getTag();
            if (!tagid.equals(resourcesInfo.resId)) {
                iv_imageimg.setTag(resourcesInfo.resId);
                iv_imageimg.setImageResource(R.color.transparent);
                iv_noimagepreimg.setVisibility(View.VISIBLE);
            }
        } else {
            iv_imageimg.setTag(resourcesInfo.resId);
            iv_imageimg.setImageResource(R.color.transparent);
            iv_noimagepreimg.setVisibility(View.VISIBLE);
        }

        // Same tag check for the video thumbnail, but there is no placeholder view to toggle.
        if (iv_imagevideo.getTag() != null) {
            String tagid = (String) iv_imagevideo.getTag();
            if (!tagid.equals(resourcesInfo.resId)) {
                iv_imagevideo.setTag(resourcesInfo.resId);
                iv_imagevideo.setImageResource(R.color.transparent);
            }
        } else {
            iv_imagevideo.setTag(resourcesInfo.resId);
            iv_imagevideo.setImageResource(R.color.transparent);
        }

        // A missing format becomes "FMT06". That value matches none of the checks below, so the
        // entry lands in the generic file branch; the value is also written back into the entry
        // itself.
        if (resourcesInfo.format == null) {
            resourcesInfo.format = "FMT06";
        }
        //长链接
        if (resourcesInfo.format.equals("0")) {
            // Format "0" shows only the title, in the link layout.
            tv_titleurl.setText(resourcesInfo.title);
            layout_itemurl.setVisibility(View.VISIBLE);

            layout_itemimg.setVisibility(View.GONE);
            layout_itemvideo.setVisibility(View.GONE);
            layout_itemother.setVisibility(View.GONE);
        }

        //图片及微课
        else if (resourcesInfo.format.equals("FMT02")
                || resourcesInfo.format.equals("FMT100")) {
            layout_itemurl.setVisibility(View.GONE);
            layout_itemimg.setVisibility(View.VISIBLE);
            layout_itemvideo.setVisibility(View.GONE);
            layout_itemother.setVisibility(View.GONE);
            // 如果是微课
            if (resourcesInfo.format.equals("FMT100")) {
                // 微课本地出来图片
                iv_noimagepreimg.setVisibility(View.GONE);
                // The banner depends on whether the resource id contains "howtocollectweb"; any
                // other FMT100 id gets the other banner. No network load happens for
                // micro-lessons.
                if (resourcesInfo.resId.contains("howtocollectweb")) {
                    iv_imageimg.setImageResource(R.drawable.bannar_howtocollectweb);
                } else {
                    iv_imageimg.setImageResource(R.drawable.bannar_howtoclass);
                }

            } else {
                // With a non-empty thumbnail URL that URL is loaded; otherwise the whole file is
                // fetched from the download URL. In both cases the placeholder is hidden only in
                // onLoadingComplete, so a failed or cancelled load leaves it visible.
                if (resourcesInfo.thumbnailUrl != null && !resourcesInfo.thumbnailUrl.equals("")) {
                    ImageLoader loader = ImageLoader.getInstance();
                    loader.displayImage(resourcesInfo.thumbnailUrl, iv_imageimg,
                            EyuApplication.displayOptions(true, true), new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    iv_noimagepreimg.setVisibility(View.GONE);

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {

                                }

                            });
                } else {
                    // The resource id is appended directly to NETDISK_FILEDOWNLOAD_URL with no
                    // separator: id "r1" yields that constant followed by "r1".
                    String filepreviewurl = HttpActions.NETDISK_FILEDOWNLOAD_URL + resourcesInfo.resId;

                    ImageLoader loader = ImageLoader.getInstance();
                    loader.displayImage(filepreviewurl, iv_imageimg,
                            EyuApplication.displayOptions(true, true), new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    iv_noimagepreimg.setVisibility(View.GONE);

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {

                                }

                            });
                }
            }

        } else if (resourcesInfo.format.equals("FMT04")) {

            layout_itemurl.setVisibility(View.GONE);
            layout_itemimg.setVisibility(View.GONE);
            layout_itemvideo.setVisibility(View.VISIBLE);
            layout_itemother.setVisibility(View.GONE);
            // The duration label is always hidden here. A thumbnail loads only for a non-empty
            // URL; otherwise the view keeps the transparent image set by the tag check.
            tv_video_time.setVisibility(View.GONE);
            if (resourcesInfo.thumbnailUrl != null && !resourcesInfo.thumbnailUrl.equals("")) {


                ImageLoader.getInstance().displayImage(resourcesInfo.thumbnailUrl, iv_imagevideo,
                        EyuApplication.displayOptions(true, true));
            }

        } else {
            layout_itemurl.setVisibility(View.GONE);
            layout_itemimg.setVisibility(View.GONE);
            layout_itemvideo.setVisibility(View.GONE);
            layout_itemother.setVisibility(View.VISIBLE);
            tv_titleother.setText(resourcesInfo.title);

            // The icon comes from the entry's own getResourceIcon and is applied as a background,
            // not as the image source.
            iv_icon.setBackgroundResource(resourcesInfo.getResourceIcon());
            // A null or "0" length shows the unknown-size text. Any other value is parsed as a
            // long before formatting, so it must be a plain number string.
            if (resourcesInfo.fileLength != null && !resourcesInfo.fileLength.equals("0")) {
                tv_fileSize.setText(FileUtil.formatFileSize(Long.valueOf(resourcesInfo.fileLength)));
            } else {
                tv_fileSize.setText("未知大小");
            }

            tv_fileExt.setText(resourcesInfo.fileExt.toUpperCase());
        }

        TextView tags = viewHolder.getView(R.id.tv_tag);
        TextView source = viewHolder.getView(R.id.tv_source);
        TextView timestamp = viewHolder.getView(R.id.tv_time_bottom);
        //diy时间格式
        try {
            // createTime is parsed with the pattern yyyy-MM-dd HH:mm:ss and turned into a display
            // string by DateUtil. Any exception, such as a time in another format, falls back to
            // showing the raw string.
            long sTime = DateUtil.stringToLong(resourcesInfo.createTime,
                    "yyyy-MM-dd HH:mm:ss");
            timestamp.setText(DateUtil.getDateStr(context, sTime).trim());
        } catch (Exception e) {
            timestamp.setText(resourcesInfo.createTime);
        }

        // 开始底部根据值显示

        LinearLayout llbotton = viewHolder.getView(R.id.bottom);
        LinearLayout lltop = viewHolder.getView(R.id.top);

        // Tag names are joined with 、 between them and none after the last, so ["a","b","c"]
        // becomes "a、b、c". An empty list hides the whole bottom strip.
        if (resourcesInfo.tagNameList.size() > 0) {
            String tagsName = "";
            for (int i = 0; i < resourcesInfo.tagNameList.size(); i++) {
                if(i < (resourcesInfo.tagNameList.size()-1)){
                    tagsName = tagsName + resourcesInfo.tagNameList.get(i) + "、";
                }else {
                    tagsName = tagsName + resourcesInfo.tagNameList.get(i);
                }

            }
            tags.setText("" + tagsName);

            llbotton.setVisibility(View.VISIBLE);
            tags.setVisibility(View.VISIBLE);
        } else {
            llbotton.setVisibility(View.GONE);
        }

        // The source strip appears only for a non-empty resSource, with the 来源： prefix in front.
        if (resourcesInfo.resSource != null && !resourcesInfo.resSource.equals("")) {
            lltop.setVisibility(View.VISIBLE);
            source.setText("来源：" + resourcesInfo.resSource);
        } else {
            lltop.setVisibility(View.GONE);
        }
        // 结束底部根据值显示

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Students and parents get the dialog built with false; every other user type,
                // teachers included, gets the two-argument form.
                String type = mJyUser.getUsertype();
                if (type.equals(UserType.STUDENT.toString())
                        || type.equals(UserType.PARENT
                        .toString())) {
                    new ResourceExpandDialog(context, false,
                            resourcesInfo).show();
                } else {  //老师登陆
                    new ResourceExpandDialog(context,
                            resourcesInfo).show();
                }

            }
        };

        return viewHolder.getConvertView();
    }

    /**
     * 从服务器端查询教室
     */
    private void queryMobileClass(final ResourcesBean resourcesBean) {
        // Upload engine receives this resource's download URL together with its title and
        // extension.
        final String url = HttpActions.NETDISK_FILEDOWNLOAD_URL  + resourcesBean.resId;
        AjaxParams ajaxParams = new AjaxParams();
        // The query is keyed on the current user's person id, sent as teacherId.
        ajaxParams.put("teacherId", mJyUser.getPersonid());

        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String message) {
                // On error the upload still goes ahead, with an empty string in place of the
                // server result.
                UploadEngine.uploadNetFile(context,url, resourcesBean.title, resourcesBean.fileExt, "");
            }

            @Override
            public void OnEnd(String result) {
                // Any exception thrown by the upload engine is caught and only printed.
                try {
                    Log.d("QUERY_MOBILE_CLASS", "OnEnd: " + result);
                    UploadEngine.uploadNetFile(context, url, resourcesBean.title, resourcesBean.fileExt, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // GET request to the class-query endpoint; the outcome arrives through the listener set
        // above.
        manager.startFormLoadGet(HttpActions.QUERY_MOBILE_CLASS, ajaxParams);
    }

}
