/*
 * Binds a list of class comments to rows, each showing the author's avatar, name, formatted time
 * and comment text. Comments of type "2" are shown as replies: a reply prefix, the replied-to
 * person's name and the content, each range coloured by its own span. Tapping a comment goes
 * through the listener set by setOnCommentListener. If the current user wrote the comment, a
 * delete dialog opens and reports the bean and its position back; otherwise the tap is passed on
 * as a comment click. A long press opens a copy dialog that puts the raw content on the clipboard.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.InteractiveClassCommentBean;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @Description: 交互式课堂评论的adpter
 */
public class InteractiveclassCommentAdapter extends ArchivesAutoLoadAdapter<InteractiveClassCommentBean> {

    private Context mContext;
    private List<InteractiveClassCommentBean> mList;
    private LayoutInflater mLayoutInflater;
    /**
     * ID of the current user. A comment whose getUserId equals this value counts as the user's
     * own, so tapping it offers deletion instead of a reply.
     */
    private String mUserId;

    public InteractiveclassCommentAdapter(Context context, List<InteractiveClassCommentBean> list, String userId) {
        super(context, list);
        mContext = context;
        mList = list;
        mUserId = userId;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Both tap paths, delete and reply, check this listener first, so with none set, taps on
     * comment text do nothing. Long-press copy does not depend on it.
     */
    public void setOnCommentListener(OnCommentListener onCommentListener) {
        this.mOnCommentListener = onCommentListener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public InteractiveClassCommentBean getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Child views are looked up only when a new row is inflated. Recycled rows get their
            // holder back from the view tag.
            convertView = mLayoutInflater.inflate(R.layout.interactiveclass_comment_item, null);
            holder = new ViewHolder();
            holder.iv_user_logo = (ImageView) convertView.findViewById(R.id.iv_user_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_profession = (ImageView) convertView.findViewById(R.id.iv_profession);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setView(holder, position);
        return convertView;
    }


    /**
     * Rebinds every visible field and both listeners on each call, because the holder's views may
     * still carry another row's state.
     */
    private void setView(ViewHolder holder, int position) {
        final InteractiveClassCommentBean bean = mList.get(position);
        // The avatar URL is the small-head endpoint with the author's user ID appended.
        ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + bean.getUserId(),
                holder.iv_user_logo, WorkUtil.defaultOptions());
        holder.tv_name.setText(bean.getRealName());
        holder.tv_time.setText(DateUtil.parserWorkDate(bean.getCreateTime()));
        // The divider is hidden only on the last row. The else branch must set it visible again,
        // because a recycled view may come from the row that used to be last.
        if (position == mList.size() - 1) {
            holder.view_line.setVisibility(View.GONE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }
        // For a reply, the text is built as prefix + replied name + " : " + content. For example,
        // with the name "Li" and the content "ok", the text is "回复Li : ok": the 2-char prefix is
        // range 0..2, "Li" is 2..4, and " : ok" is 4..9.
        if (bean.getType().equals("2")) {
            String prefix = "回复";
            int prefixLenght = prefix.length();
            String comment = prefix + bean.getReplyedRealName() + " : " + bean.getContent();
            SpannableStringBuilder style = new SpannableStringBuilder(comment);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), 0, prefixLenght, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The middle span covers only the replied-to name, from the end of the prefix to the
            // end of prefix+name, so it gets a colour of its own.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#81be5b")), prefixLenght, (prefix + bean.getReplyedRealName()).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), (prefix + bean.getReplyedRealName()).length(), comment.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tv_comment.setText(style);
        } else {
            holder.tv_comment.setText(bean.getContent());
        }
        // A new listener is attached on each bind so that it captures this row's bean and
        // position, not those of the row the view was first created for.
        holder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommentListener != null) {
                    // Your own comment opens the delete dialog; anyone else's is passed to the
                    // listener so it can start a reply.
                    if (mUserId.equals(bean.getUserId())) {
                        showDeleteDialog(bean, position);
                    } else {
                        mOnCommentListener.onCommentClick(bean);
                    }
                }
            }
        });
        holder.tv_comment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies only the content, without the reply prefix and name added for display.
                // Returning true consumes the long press, so the normal click does not also fire.
                showCopyDialog(bean.getContent());
                return true;
            }
        });

    }

    /**
     * Shows a one-item dialog whose single text option closes the dialog and then forwards the
     * bean and its bind-time position to onCommentDelete. Deletion itself is left to the listener.
     */
    private void showDeleteDialog(final InteractiveClassCommentBean bean, final int position) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mContext);
        View view = mLayoutInflater.inflate(R.layout.msg_savepic_dialog_view, null);
        TextView tv = (TextView) view.findViewById(R.id.savepic_tv);
        tv.setText("删除");
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                if (mOnCommentListener != null) {
                    mOnCommentListener.onCommentDelete(bean, position);
                }
            }
        });

        dialogBuilder.setCustomView(view, mContext);
        dialogBuilder.withTitle(null).withMessage(null)
                .withDividerColor(null).show();
    }

    /**
     * Shows a one-item dialog whose single text option closes the dialog and puts the given
     * content on the system clipboard as plain text.
     */
    private void showCopyDialog(final String content) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mContext);
        View view = mLayoutInflater.inflate(R.layout.msg_savepic_dialog_view, null);
        TextView tv = (TextView) view.findViewById(R.id.savepic_tv);
        tv.setText("复制");
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                ClipboardManager clip = (ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(content);
            }
        });

        dialogBuilder.setCustomView(view, mContext);
        dialogBuilder.withTitle(null).withMessage(null)
                .withDividerColor(null).show();
    }

    private static class ViewHolder {
        ImageView iv_user_logo;
        TextView tv_name;
        ImageView iv_profession;
        TextView tv_time;
        TextView tv_comment;
        View view_line;
    }

    /**
     * Callbacks for tapping someone else's comment and for confirming deletion of your own. The
     * delete position is the row index at bind time.
     */
    public interface OnCommentListener {
        void onCommentClick(InteractiveClassCommentBean bean);

        void onCommentDelete(InteractiveClassCommentBean bean, int position);
    }

    private OnCommentListener mOnCommentListener;
}
