/*
 * Builds rows for like and comment notifications on archive posts, plus a history marker row. Each
 * getView call inflates a new view and ignores convertView, so no state carries over between rows.
 * A history item gets the new-comment-message layout with nothing bound to it. Every other item
 * shows the sender's avatar, name, role badge and time, then a star or the comment text depending
 * on type, and either the post's picture or its text.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ArchivesMessage;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ViewHolder;

public class ArchivesMessageAdapter extends ArrayAdapter<ArchivesMessage> {

    private LayoutInflater mInflater;

    public ArchivesMessageAdapter(Context context, List<ArchivesMessage> archivesMessages) {
        super(context, 0, archivesMessages);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArchivesMessage archivesMessage = getItem(position);
        // History items need no data, so the bare layout is returned.
        if (archivesMessage.isHistoryItem()){
            convertView = mInflater.inflate(R.layout.archives_item_new_comment_msg, null);
            return convertView;
        }

        // Inflating a new view each time means history rows and message rows never reuse each
        // other's layout.
        convertView = mInflater.inflate(R.layout.archives_message_item, null);
        //初始化View
        ImageView iv_user_logo = ViewHolder.get(convertView, R.id.iv_user_logo);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_comment = ViewHolder.get(convertView, R.id.tv_comment);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
        TextView tv_text = ViewHolder.get(convertView, R.id.tx_text);
        ImageView profession_img = ViewHolder.get(convertView, R.id.profession);

        ImageView star_img = ViewHolder.get(convertView, R.id.iv_comment);
        //初始化赋值
        ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+archivesMessage.getFromId(), iv_user_logo, EyuApplication.defaultOptions());
        tv_name.setText(archivesMessage.getFromName());
        String userType = archivesMessage.getFromUserType();
        // Uses the same badge mapping as the comment list: 1 and 3 show the teacher badge, 2 and 4
        // the parent badge, and 0 and 5 none.
        if(!TextUtils.isEmpty(userType)) {
            if(userType.equals("0")) {
                profession_img.setImageBitmap(null);
            }
            if(userType.equals("1")) {
                profession_img.setImageResource(R.drawable.ico_teacher);
            }
            if(userType.equals("2")) {
                profession_img.setImageResource(R.drawable.ico_parent);
            }
            if(userType.equals("3")) {
                profession_img.setImageResource(R.drawable.ico_teacher);
            }
            if(userType.equals("4")) {
                profession_img.setImageResource(R.drawable.ico_parent);
            }
            if(userType.equals("5")) {
                profession_img.setImageBitmap(null);
            }
        }
        tv_comment.setText(archivesMessage.getContent());
        tv_time.setText(DateUtil.getDateStr(getContext(), archivesMessage.getCreateTime()));
        String type = archivesMessage.getType();
        String groupupPicurl = archivesMessage.getGroupupPicurl();

        // A like shows the star and hides the comment text, and a comment does the reverse; any
        // other type keeps the visibility set in the layout. type must not be null here.
        if (type.equals("like")){
            star_img.setVisibility(View.VISIBLE);
            tv_comment.setVisibility(View.GONE);
            tv_name.setText(archivesMessage.getFromName());
        }else if(type.equals("comment")){
            star_img.setVisibility(View.GONE);
            tv_comment.setVisibility(View.VISIBLE);
        }

        // The post is shown by its picture when it has one, and by its text otherwise.
        if (!TextUtils.isEmpty(groupupPicurl)){
            iv_pic.setVisibility(View.VISIBLE);
            tv_text.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(groupupPicurl, iv_pic, EyuApplication.defaultOptions());
        }else {
            iv_pic.setVisibility(View.GONE);
            tv_text.setVisibility(View.VISIBLE);
            tv_text.setText(""+archivesMessage.getGroupupContent());
        }

        return convertView;
    }
}
