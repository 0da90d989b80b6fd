/*
 * Binds archive comments into list rows, each showing the commenter's avatar, name, role badge,
 * text and relative time; the last row also gets a rounded bottom background, full padding and a
 * trailing spacer. Tapping a name opens that person's ArchivesGroupUpActivity, unless the adapter
 * was built with isFromAGroupUp set. A delete button appears only on rows whose personId matches
 * the signed-in user's id from EyuPreference, and deletion runs through ArchivesDelCommentManager.
 * After a successful delete the adapter casts its Context to ArchivesDetailActivity and calls
 * deleteCommentSucuss, so it must be created with that activity wherever deletion can happen.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesComment;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesDelCommentManager;
import net.cylalix.app.eyu.ui.archives.ArchivesDetailActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;

/**
 * 类名：ArchivesCommentAdapter
 * 描述：评论适配器<br>
 */
public class ArchivesCommentAdapter extends ArchivesAutoLoadAdapter<ArchivesComment> {

    private LayoutInflater mLayoutInflater;
    /**
     * The same list that is handed to the superclass; getCount and getItem read it directly and
     * treat null as an empty list.
     */
    private List<ArchivesComment> comments;
    private Context context;
    private int mPaddingVertical;
    private int mPaddingHorizontal;
    /**
     * True when the list is already shown inside a group-up page; in that case name taps do
     * nothing.
     */
    private boolean isFromAGroupUp = false;

    public ArchivesCommentAdapter(Context context, List<ArchivesComment> comments, boolean isFromAGroupUp) {
        super(context, comments);
        mLayoutInflater = LayoutInflater.from(context);
        this.comments = comments;
        this.context = context;
        this.isFromAGroupUp = isFromAGroupUp;
        // Converted to pixels once: 10 dp for the top and bottom, 14 dp for the left and right.
        mPaddingVertical = DisplayUtil.dip2px(context, 10);
        mPaddingHorizontal = DisplayUtil.dip2px(context, 14);
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public ArchivesComment getItem(int position) {
        return comments == null ? null : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArchivesComment archivesComment = getItem(position);
        ViewHolder viewHolder = null;
        // Rows are recycled through a ViewHolder stored as the view's tag, so each property set
        // below is set on both sides of its condition.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.archives_item_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.layout_root = (RelativeLayout) convertView.findViewById(R.id.layout_root);
            viewHolder.view_space = convertView.findViewById(R.id.view_space);
            viewHolder.iv_user_logo = (ImageView) convertView.findViewById(R.id.iv_user_logo);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.profession_img = (ImageView) convertView.findViewById(R.id.profession);
            viewHolder.btn_del = (LinearLayout) convertView.findViewById(R.id.btn_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Only the final row closes the card with a rounded bottom, bottom padding and the spacer.
        // Every other row gets a white background and no bottom padding so the rows join up. Both
        // branches reset all three properties, so a recycled last row loses them.
        if (position == getCount() - 1) {
            viewHolder.layout_root.setBackgroundResource(R.drawable.archives_bg_down_round);
            viewHolder.layout_root.setPadding(mPaddingHorizontal, mPaddingVertical, mPaddingHorizontal, mPaddingVertical);
            viewHolder.view_space.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layout_root.setBackgroundColor(Color.parseColor("#ffffff"));
            viewHolder.layout_root.setPadding(mPaddingHorizontal, mPaddingVertical, mPaddingHorizontal, 0);
            viewHolder.view_space.setVisibility(View.GONE);
        }

        // The avatar URL is QUERYHEADBYID followed by the commenter's personId.
        ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+archivesComment.getPersonId(), viewHolder.iv_user_logo, defaultOptions());
        viewHolder.tv_name.setText(archivesComment.getRealName());
        final String userType = archivesComment.getUserType();
        // Types 1 and 3 show the teacher badge, 2 and 4 show the parent badge, and 0 and 5 clear
        // it; an empty value or any other value leaves the image untouched.
        if(!TextUtils.isEmpty(userType)) {
            if(userType.equals("0")) {
                viewHolder.profession_img.setImageBitmap(null);
            }
            if(userType.equals("1")) {
                viewHolder.profession_img.setImageResource(R.drawable.ico_teacher);
            }
            if(userType.equals("2")) {
                viewHolder.profession_img.setImageResource(R.drawable.ico_parent);
            }
            if(userType.equals("3")) {
                viewHolder.profession_img.setImageResource(R.drawable.ico_teacher);
            }
            if(userType.equals("4")) {
                viewHolder.profession_img.setImageResource(R.drawable.ico_parent);
            }
            if(userType.equals("5")) {
                viewHolder.profession_img.setImageBitmap(null);
            }
        }
        viewHolder.tv_comment.setText(archivesComment.getContent());
        viewHolder.tv_time.setText(DateUtil.getDateStr(context, archivesComment.getCreateTime()));
        viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No navigation happens from inside a group-up page.
                if(!isFromAGroupUp) {
                    ArchivesGroupUpActivity.launch(context, archivesComment.getPersonId(), userType, archivesComment.getRealName());
                }
            }
        });

        String personId = EyuPreference.I().getPersonId();

        // Only the comment's author sees the delete button.
        if (personId.equals(archivesComment.getPersonId())){
            viewHolder.btn_del.setVisibility(View.VISIBLE);
        }else {
            viewHolder.btn_del.setVisibility(View.GONE);
        }


        viewHolder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the comment id and the id of the archive entry it belongs to.
                delComment(archivesComment.getId(), archivesComment.getArchives_id());
            }
        });

        return convertView;
    }

    private void delComment(final String id, String groupUpShowId) {
        // An id that is null or longer than 32 characters is never sent; a 36-character id, for
        // example, only shows the try-later toast.
        if(id!=null&&id.length()<=32){
            ArchivesDelCommentManager archivesDelCommentManager = new ArchivesDelCommentManager();
            archivesDelCommentManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {
                @Override
                public void OnStart() {
                    ToastUtil.showToast(context, "正在删除！");
                }

                @Override
                public void OnError(String error) {
                    // An error with an empty message shows no toast.
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtil.showToast(context, "删除失败！");
                    }
                }

                @Override
                public void OnEnd(ArchivesResponse archivesResponse) {
                    // Only a response whose result is exactly "1111" counts as success; a null
                    // response or any other code shows the failure toast.
                    if (archivesResponse != null && "1111".equals(archivesResponse.getResult())) {
                        ToastUtil.showToast(context, "删除成功！");
                        ((ArchivesDetailActivity)context).deleteCommentSucuss(id);
                    } else {
                        ToastUtil.showToast(context, "删除失败！");
                    }
                }
            });
            archivesDelCommentManager.delComment(id, groupUpShowId);
        }else {
            ToastUtil.showToast(context,"请稍后再试!");
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    /**
     * Built fresh on each getView call. It caches in memory and on disk, applies EXIF orientation,
     * shows the default avatar while loading and on failure, and decodes as RGB_565, which uses
     * two bytes per pixel instead of four.
     */
    private DisplayImageOptions defaultOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.showImageOnLoading(R.drawable.ico_user_default);
        builder.showImageOnFail(R.drawable.ico_user_default);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    /**
     * Holds a row's child views so that findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        RelativeLayout layout_root;
        View view_space;
        ImageView iv_user_logo;
        TextView tv_name;
        TextView tv_comment;
        TextView tv_time;
        ImageView profession_img;
        LinearLayout btn_del;
    }
}
