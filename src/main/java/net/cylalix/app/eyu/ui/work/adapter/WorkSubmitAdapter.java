/*
 * Binds a list that shows either each student's submitted homework answers or the students who
 * have not submitted, switched by curType, which drives getCount, getItemViewType and getView
 * together. For a submitted row, setView reads the student's first answer for the time and the
 * last answer for the text, evaluations and praise. It lists every attached file of every answer,
 * then hands each tap to OnItemBtnClickListener. Voice comments share one MediaPlayer and one
 * animated icon (curAniView) across all rows, so starting a clip stops the previous one.
 * Long-pressed answer texts are highlighted and remembered until resetCopyTvColor clears them.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.netdisk.bean.FlowLayout;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.ui.work.WorkPostilDialog;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.HomeWorUncommitkItem;
import net.cylalix.app.eyu.ui.work.bean.PostilRecorderFileInfo;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailStudentAnswerBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailStudentBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailStudentCommentBean;
import net.cylalix.app.eyu.ui.work.bean.WorkExtraBean;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.CollapsibleTextView;
import net.cylalix.app.eyu.widget.LoadingDialog;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

public class WorkSubmitAdapter extends ArchivesAutoLoadAdapter<WorkDetailStudentBean> {
    
    /**
     * Used to inflate voice bubbles, build the loading dialog, show toasts and open audio sources.
     */
    private Context mContext;
    
    /**
     * Same list handed to the superclass; rows in TYPE_ITEM_WORK mode, also passed whole to
     * onExtraClicked.
     */
    private List<WorkDetailStudentBean> mWorkSubmitList;
    
    private LayoutInflater mLayoutInflater;
    
    /**
     * Compared with UserType.TEACHER.toString() to decide whether the score, comment-count,
     * delete-answer and delete-comment actions are offered.
     */
    private String mUserType;    //用户身份  UserType
    
    /**
     * Matched against each row's sid so the continue-upload button appears only on the current
     * user's own row.
     */
    private String mUserId;      //当前用户id
    
    private String mWorkType = "t";
    
    /**
     * Receives every row action; most call sites skip the call when it is null.
     */
    private OnItemBtnClickListener mOnItemBtnClickListener;
    
    /**
     * Descriptions highlighted by a long press, kept so resetCopyTvColor can clear every highlight
     * later.
     */
    private List<CollapsibleTextView> mCopyTvList = new ArrayList<CollapsibleTextView>();
    
    /**
     * The one player shared by all voice bubbles; null when nothing is loaded, and a new one is
     * built for each playback.
     */
    private MediaPlayer mediaPlayer;
    
    private PopupWindow mPopupWindow;
    
    /**
     * Created on first use in showWaitDialog and shown while a voice clip is preparing.
     */
    LoadingDialog WaittingDialog;
    
    /**
     * The voice icon currently animating, or null; a tap on this same icon stops playback instead
     * of restarting it.
     */
    ImageView curAniView;
    
    /**
     * Holds DisplayMetrics.density, the scale factor, and is used to widen voice bubbles by clip
     * length.
     */
    private float densityDpi;
    
    /**
     * Density is read once from the application context's resources and reused for every voice
     * bubble.
     */
    public WorkSubmitAdapter(Context context, List<WorkDetailStudentBean> list, String userType, String userId, OnItemBtnClickListener listener) {
        super(context, list);
        mLayoutInflater = LayoutInflater.from(context);
        mWorkSubmitList = list;
        mContext = context;
        mUserType = userType;
        mUserId = userId;
        mOnItemBtnClickListener = listener;
        
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        densityDpi = dm.density;
    }
    
    /**
     * Counts whichever list matches curType; a null list gives 0 rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        
        if (curType == TYPE_ITEM_WORK) {
            if (null != mWorkSubmitList) {
                count = mWorkSubmitList.size();
            }
            
        } else {
            if (null != uncommitkList) {
                count = uncommitkList.size();
            }
            
        }
        return count;
    }
        
    /**
     * Reads mWorkSubmitList in either mode; rows in TYPE_ITEM_ICON mode take their data straight
     * from uncommitkList in getView.
     */
    @Override
    public WorkDetailStudentBean getItem(int position) {
        return mWorkSubmitList == null ? null : mWorkSubmitList.get(position);
    }
    
    /**
     * Returns 0 for every row.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Caches the child views of work_detail_submit_item; stored as the row's tag so recycled rows
     * skip findViewById.
     */
    private static class ViewHolder {
        
        RoundedImageView iv_user_logo;
        
        TextView tv_user_name;
        
        CollapsibleTextView tv_descriptions;
        
        TextView tv_time;
        
        LinearLayout layout_sub_right;
        
        Button btn_continue_upload;
        
        Button btn_score;
        
        ImageView iv_score;
        
        View view_line;
        
        LinearLayout layout_comment_num;
        
        ImageView iv_comment;
        
        LinearLayout layout_comment_praise;
        
        ImageView iv_praise;
        
        LinearLayout layout_comment;
        
        TextView tv_delete_answer;
    }
    
    /**
     * Selects which list and which layout are shown. Every row reports this same type, so the list
     * never recycles a view from the other layout into a row.
     */
    private int curType = TYPE_ITEM_WORK;
    
    public static final int TYPE_ITEM_WORK = 0;
    public static final int TYPE_ITEM_ICON = 1;
    
    /**
     * Two types, one per layout, so views inflated for one mode are kept apart from the other.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        return curType;
    }
    
    /**
     * Refreshes the list only when the mode really changes; setting the same mode again does
     * nothing.
     */
    public void setCurType(int type) {
        if (curType != type) {
            curType = type;
            notifyDataSetChanged();
        }
    }
    
    public void setWorkType(String type) {
        mWorkType = type;
    }
    
    /**
     * Rows for TYPE_ITEM_ICON mode. setUcommitkList only stores the list and does not call
     * notifyDataSetChanged.
     */
    private List<HomeWorUncommitkItem> uncommitkList;
    
    public void setUcommitkList(List<HomeWorUncommitkItem> data) {
        uncommitkList = data;
    }
    
    /**
     * In work mode it builds or reuses a ViewHolder and delegates binding to setView; in icon mode
     * it binds name, avatar and divider and returns at once.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (curType == TYPE_ITEM_WORK) {
            
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.work_detail_submit_item, null);
                holder = new ViewHolder();
                holder.iv_user_logo = (RoundedImageView)convertView.findViewById(R.id.iv_user_logo);
                holder.tv_user_name = (TextView)convertView.findViewById(R.id.tv_user_name);
                holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
                holder.tv_descriptions = (CollapsibleTextView)convertView.findViewById(R.id.tv_descriptions);
                holder.layout_sub_right = (LinearLayout)convertView.findViewById(R.id.layout_sub_right);
                holder.btn_continue_upload = (Button)convertView.findViewById(R.id.btn_continue_upload);
                holder.btn_score = (Button)convertView.findViewById(R.id.btn_score);
                holder.iv_score = (ImageView)convertView.findViewById(R.id.iv_score);
                holder.view_line = convertView.findViewById(R.id.view_line);
                holder.layout_comment_num = (LinearLayout)convertView.findViewById(R.id.layout_comment_num);
                holder.iv_comment = (ImageView)convertView.findViewById(R.id.iv_comment);
                holder.tv_delete_answer = (TextView)convertView.findViewById(R.id.tv_delete_answer);
                
                holder.layout_comment_praise = (LinearLayout)convertView.findViewById(R.id.layout_comment_praise);
                holder.iv_praise = (ImageView)convertView.findViewById(R.id.iv_praise);
                holder.layout_comment = (LinearLayout)convertView.findViewById(R.id.layout_comment);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The divider under the last row is hidden; with 3 items, only position 2 loses its
            // line.
            if (position == mWorkSubmitList.size() - 1) {
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }
            WorkDetailStudentBean workSubmitBean = getItem(position);
            setView(holder, workSubmitBean);
        } else {
            // SimpleViewHolder handles reuse for the icon layout, so no ViewHolder is created
            // here.
            SimpleViewHolder vh = SimpleViewHolder.get(mContext, convertView, parent, R.layout.item_confirm_layout);
            HomeWorUncommitkItem uncommitkItem = uncommitkList.get(position);
            TextView tv_name = (TextView)vh.getView(R.id.tv_name);
            ImageView iv_photo = (ImageView)vh.getView(R.id.iv_photo);
            View line = vh.getView(R.id.line);
            tv_name.setText(uncommitkItem.getsName());
            // The avatar URL is the small-head query constant with the student's sid appended.
            ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + uncommitkItem.getSid(), iv_photo, WorkUtil.defaultOptions());
            if (position == uncommitkList.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            return vh.getConvertView();
        }
        return convertView;
    }
    
    /**
     * Every view state is set again on each call because rows are recycled. The student must have
     * at least one answer, since the first and last answers are read directly.
     */
    private void setView(final ViewHolder holder, final WorkDetailStudentBean bean) {
        
        ImageLoader.getInstance()
                .displayImage(HttpActions.QUERYSMALLHEADBYID + bean.getSid(), holder.iv_user_logo, WorkUtil.defaultOptions());
        
        // Time comes from the first answer, everything else from the last: with answers [a1, a2,
        // a3], the time is a1's, while text, evaluations and praise are a3's.
        final WorkDetailStudentAnswerBean firstAnswerBean = bean.getAnswers().get(0);
        
        final WorkDetailStudentAnswerBean lastAnswerBean = bean.getAnswers().get(bean.getAnswers().size() - 1);
        
        String answerTime = firstAnswerBean.getAnswerTime();
        String answerStr = lastAnswerBean.getDescriptions();
        
        final List<WorkDetailStudentCommentBean> commentList = lastAnswerBean.getEvaluations();
        
        final int isPraised = lastAnswerBean.getIsPraised();
        
        final List<String> praisedNameList = lastAnswerBean.getPraisedNames();
        
        holder.tv_user_name.setText(bean.getsName());
        holder.tv_time.setText(DateUtil.parserWorkDate(answerTime));
        if (TextUtils.isEmpty(answerStr)) {
            holder.tv_descriptions.setVisibility(View.GONE);
        } else {
            holder.tv_descriptions.setVisibility(View.VISIBLE);
            // Collapse limits and the fold and unfold labels and colors are reapplied on each
            // bind, before setDesc sets the text.
            holder.tv_descriptions.setDefaultLineCount(4);
            holder.tv_descriptions.setShowMaxLineCount(6);
            holder.tv_descriptions.setShrinkupText("收起");
            holder.tv_descriptions.setShrinkupColor(0xff353535);
            holder.tv_descriptions.setSpreadText("展开全文...");
            holder.tv_descriptions.setSpreadColor(0xff81be6b);
            holder.tv_descriptions.setDesc(answerStr);
            //长按复制文本
            holder.tv_descriptions.setOnLongClickListener(new OnLongClickListener() {
                
                // Marks the text with a background and records the view so resetCopyTvColor can
                // undo it; returning true consumes the press.
                @Override
                public boolean onLongClick(View v) {
                    holder.tv_descriptions.getDescTv().setBackgroundColor(Color.parseColor("#E3EFDF"));
                    mCopyTvList.add(holder.tv_descriptions);
                    if (null != mOnItemBtnClickListener) {
                        mOnItemBtnClickListener.onCopyClicked(v);
                    }
                    return true;
                }
            });
            
        }
        // Teachers see the score button only while the student has no score yet; other users never
        // see it.
        if (mUserType.equals(UserType.TEACHER.toString())) {
            if (TextUtils.isEmpty(bean.getScore())) {
                holder.btn_score.setVisibility(View.VISIBLE);
            } else {
                holder.btn_score.setVisibility(View.GONE);
            }
        } else {
            holder.btn_score.setVisibility(View.GONE);
        }
        // A badge appears only for scores A to D; any other non-empty value, such as "E", hides
        // it.
        if (TextUtils.isEmpty(bean.getScore())) {
            holder.iv_score.setVisibility(View.GONE);
        } else {
            holder.iv_score.setVisibility(View.VISIBLE);
            
            if ("A".equals(bean.getScore())) {
                holder.iv_score.setBackgroundResource(R.drawable.work_icon_score_a);
            } else if ("B".equals(bean.getScore())) {
                holder.iv_score.setBackgroundResource(R.drawable.work_icon_score_b);
            } else if ("C".equals(bean.getScore())) {
                holder.iv_score.setBackgroundResource(R.drawable.work_icon_score_c);
            } else if ("D".equals(bean.getScore())) {
                holder.iv_score.setBackgroundResource(R.drawable.work_icon_score_d);
            } else {
                holder.iv_score.setVisibility(View.GONE);
            }
            
        }
        // Set on every bind so the click reports this row's student and last answer, not those of
        // an earlier binding of the recycled view.
        holder.btn_score.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mOnItemBtnClickListener) {
                    mOnItemBtnClickListener.onScoreClicked(bean, lastAnswerBean);
                }
                
            }
        });
        
        //所有答案的附件
        holder.layout_sub_right.removeAllViews();
        // Attachments of all answers are listed in answer order, one view per file; the container
        // is emptied first so a recycled row holds no stale files.
        List<WorkDetailStudentAnswerBean> answerList = bean.getAnswers();
        if (null != answerList) {
            for (int i = 0; i < answerList.size(); i++) {
                WorkDetailStudentAnswerBean answerBean = answerList.get(i);
                if (answerBean.getFileResources() != null) {
                    for (int k = 0; k < answerBean.getFileResources().size(); k++) {
                        View subRightView = createSubRightView(answerBean.getFileResources().get(k));
                        if (null != subRightView) {
                            holder.layout_sub_right.addView(subRightView);
                        }
                    }
                }
            }
        }
        
        // Teachers get the comment-count and delete-answer controls; the comment icon switches to
        // its pressed variant when the last answer has evaluations.
        if (mUserType.equals(UserType.TEACHER.toString())) {
            holder.layout_comment_num.setVisibility(View.VISIBLE);
            holder.tv_delete_answer.setVisibility(View.VISIBLE);
            if (commentList != null && !commentList.isEmpty()) {
                holder.iv_comment.setBackgroundResource(R.drawable.icon_work_detail_item_comment_press);
            } else {
                holder.iv_comment.setBackgroundResource(R.drawable.icon_work_detail_item_comment);
            }
        } else {
            holder.layout_comment_num.setVisibility(View.GONE);
            holder.tv_delete_answer.setVisibility(View.GONE);
        }
        
        //删除答案
        holder.tv_delete_answer.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mOnItemBtnClickListener) {
                    mOnItemBtnClickListener.onDeleteAnswer(bean);
                }
                
            }
        });
        
        holder.layout_comment_num.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mOnItemBtnClickListener.onCommentClicked(lastAnswerBean);
                
            }
        });
        
        //点赞
        
        if (isPraised == 0) {
            // An isPraised of 0 shows the unchecked icon; any other value shows the checked one.
            holder.iv_praise.setImageResource(R.drawable.icon_work_detail_item_uncheck);
        } else {
            holder.iv_praise.setImageResource(R.drawable.icon_work_detail_item_check);
        }
        
        //点赞姓名
        holder.layout_comment.removeAllViews();
        // The praise block is added before the comment so names sit above it. The returned count
        // view is handed to onPraiseClicked so the host can update it in place; with no names,
        // that view is never attached.
        final TextView tv_praise_num = addPraiseLayout(holder.layout_comment, praisedNameList);
        
        //点赞
        holder.layout_comment_praise.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mOnItemBtnClickListener) {
                    mOnItemBtnClickListener.onPraiseClicked(holder.iv_praise,
                            tv_praise_num,
                            holder.layout_comment,
                            lastAnswerBean);
                }
                
            }
        });
        
        //评论
        if (commentList != null && !commentList.isEmpty()) {
            // Only the first evaluation of the last answer is shown.
            WorkDetailStudentCommentBean commentBean = commentList.get(0);
            addCommentLayout(holder.layout_comment, commentBean, lastAnswerBean);
        }
        
        // Hides the container when neither a praise block nor a comment was added.
        setCommentLayoutVisible(holder.layout_comment);
        
        //判断右侧图标数量以及是否本人，设置继续上传按钮是否显示
        final int extraCount = holder.layout_sub_right.getChildCount();
        // extraCount covers attachments from all answers. With 19 files the button shows on the
        // user's own row; with 20 it hides. The count is also passed to onUploadClicked.
        if (isShowUploadBtn(extraCount, bean)) {
            holder.btn_continue_upload.setVisibility(View.VISIBLE);
            
            holder.btn_continue_upload.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (null != mOnItemBtnClickListener) {
                        mOnItemBtnClickListener.onUploadClicked(extraCount);
                    }
                    
                }
            });
        } else {
            holder.btn_continue_upload.setVisibility(View.GONE);
        }
    }
    
    /**
     * True only when the row belongs to the current user and the attachment count is below 20.
     */
    private boolean isShowUploadBtn(int mExtraCount, WorkDetailStudentBean bean) {
        
        if (bean.getSid().equals(mUserId)) {
            if (mExtraCount < 20) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds one attachment tile. The icon is chosen from the file extension and the size text is
     * formatted. A null bean leaves the layout defaults, yet its click still reports that null
     * bean.
     */
    private View createSubRightView(final WorkExtraBean workExtraBean) {
        
        View itemSubLayout = mLayoutInflater.inflate(R.layout.work_detail_list_extra_item, null);
        RelativeLayout layout_extra = (RelativeLayout)itemSubLayout.findViewById(R.id.layout_extra);
        ImageView iv_work_type = (ImageView)itemSubLayout.findViewById(R.id.iv_work_type);
        TextView tv_work_extra_size = (TextView)itemSubLayout.findViewById(R.id.tv_work_extra_size);
        
        if (workExtraBean != null) {
            String extraType = workExtraBean.getResourceExt();
            // Checks run picture, then audio, then video; anything not matched gets the generic
            // icon.
            if (MediaUtils.isSupportPic(extraType)) {
                iv_work_type.setImageResource(R.drawable.icon_work_detail_item_pic);
            } else if (MediaUtils.isSupportAudio(extraType)) {
                iv_work_type.setImageResource(R.drawable.icon_work_detail_item_audio);
            } else if (MediaUtils.isSupportVideo(extraType)) {
                iv_work_type.setImageResource(R.drawable.icon_work_detail_item_video);
            } else {
                iv_work_type.setImageResource(R.drawable.icon_work_detail_item_other);
            }
            
            long extraSize = workExtraBean.getResourceSize();
            tv_work_extra_size.setText(WorkExtraUtil.formetFileSize(extraSize));
        }
        
        layout_extra.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mOnItemBtnClickListener) {
                    mOnItemBtnClickListener.onExtraClicked(workExtraBean, mWorkSubmitList);
                }
            }
        });
        
        return itemSubLayout;
    }
    
    /**
     * Callbacks for all row actions; the adapter only reports taps and leaves network and dialogs
     * to the host.
     */
    public interface OnItemBtnClickListener {
        
        //继续上传作业
        void onUploadClicked(int count);
        
        //评分
        void onScoreClicked(WorkDetailStudentBean data, WorkDetailStudentAnswerBean answerBean);
        
        //查看附件
        void onExtraClicked(WorkExtraBean extraBean, List<WorkDetailStudentBean> mWorkSubmitList);
        
        /**
         * Called after a long press has highlighted an answer text; v is the long-pressed view.
         */
        void onCopyClicked(View v);
        
        /**
         * Called from the delete link, shown only to teachers.
         */
        void onDeleteAnswer(WorkDetailStudentBean bean);
        
        /**
         * Receives the praise icon, the count view and the container so the host can refresh them
         * without rebinding the row.
         */
        void onPraiseClicked(ImageView iv_praise, TextView tv_praise_num, LinearLayout layout_comment, WorkDetailStudentAnswerBean lastAnswerBean);
        
        /**
         * Called from the comment-count area, with the student's last answer.
         */
        void onCommentClicked(WorkDetailStudentAnswerBean answerBean);
        
        /**
         * Called when a teacher taps a shown evaluation.
         */
        void onDeleteComment(WorkDetailStudentAnswerBean answerBean);
        
    }
    
    /**
     * Joins the names from last to first with a full-width comma: ["A","B","C"] becomes "C，B，A"
     * with count "3". The block is added only for a non-empty list, but the count view is always
     * returned.
     */
    public TextView addPraiseLayout(LinearLayout layout_comment_num, List<String> strings) {
        final View praiseLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_praise_layout,
                null);
        TextView tv_praise = (TextView)praiseLayout.findViewById(R.id.tv_praise_content);
        TextView tv_praise_num = (TextView)praiseLayout.findViewById(R.id.tv_praise_num);
        
        if (strings != null && !strings.isEmpty()) {
            String praise = "";
            for (int i = strings.size() - 1; i >= 0; i--) {
                if (i == strings.size() - 1) {
                    praise = strings.get(i);
                } else {
                    praise = praise + "，" + strings.get(i);
                }
            }
            tv_praise.setText(praise);
            tv_praise_num.setText(strings.size() + "");
            layout_comment_num.addView(praiseLayout);
        }
        
        return tv_praise_num;
        
    }
    
    /**
     * Builds one evaluation line as owner name, the "老师" suffix and a colon, followed by the
     * content if there is any. Teachers get a tap that calls onDeleteComment; for others the click
     * handler is cleared.
     */
    private void addCommentLayout(LinearLayout layout_comment_num,
            final WorkDetailStudentCommentBean commentBean,
            final WorkDetailStudentAnswerBean answerBean) {
        
        String strComment = "";
        String comment = "";
        String userNameTitle = commentBean.getOwnerName() + "老师" + " ：";
        comment = commentBean.getEvaluationContent();
        strComment = userNameTitle;
        if (!TextUtils.isEmpty(comment)) {
            strComment = strComment + comment;
        }
        final View commentChildLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_layout,
                null);
        
        TextView tv_content = (TextView)commentChildLayout.findViewById(R.id.tv_content);
        
        if (mUserType.equals(UserType.TEACHER.toString())) {
            commentChildLayout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (null != mOnItemBtnClickListener) {
                        mOnItemBtnClickListener.onDeleteComment(answerBean);
                    }
                    
                }
            });
        } else {
            commentChildLayout.setOnClickListener(null);
        }
        
        SpannableStringBuilder style = new SpannableStringBuilder(strComment);
        // The title is colored first and the rest second: with owner "Li" the title "Li老师 ：" has 5
        // characters, so spans cover 0..5 and 5..end. When the content is empty, the second span
        // has zero length.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#81be6b")), 0, userNameTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#353535")),
                userNameTitle.length(),
                strComment.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_content.setText(style);
        
        //录音评论
        FlowLayout flowlayout_audio = (FlowLayout)commentChildLayout.findViewById(R.id.flowlayout_audios);
        // Each recorded file attached to the evaluation becomes one voice bubble in the flow
        // layout.
        ArrayList<PostilRecorderFileInfo> fileResources = commentBean.getFileResource();
        if (fileResources != null && fileResources.size() > 0) {
            for (PostilRecorderFileInfo flieResource : fileResources) {
                addCommentVoiceView(flowlayout_audio, flieResource);
            }
        }
        
        layout_comment_num.addView(commentChildLayout);
        
    }
    
    /**
     * Inflated with the flow layout as parent but not attached, so getLayoutParams returns
     * parameters the width can be written to.
     */
    private void addCommentVoiceView(FlowLayout flowlayout_audio, final PostilRecorderFileInfo fileResource) {
        final View voiceView = LayoutInflater.from(mContext).inflate(R.layout.work_detail_postil_voice,
                flowlayout_audio,
                false);
        ViewGroup.LayoutParams linearParams = voiceView.getLayoutParams();
        // Width grows with clip length: at density 2, a 10-second clip gives 140 + 10 × 1.3 × 2 =
        // 166 px. It is capped at screen width minus 125dp, which is 470 px on a 720 px screen.
        int m_width = (int)(DisplayUtil.dip2px(mContext, 70) + fileResource.timeLength * 1.3f * densityDpi);
        int max_width = EyuApplication.getDM().widthPixels - DisplayUtil.dip2px(mContext, 125);
        if (m_width > max_width) {
            m_width = max_width;
        }
        linearParams.width = m_width;
        
        voiceView.setLayoutParams(linearParams);
        TextView content_timspan = (TextView)voiceView.findViewById(R.id.content_timspan);
        content_timspan.setText(WorkPostilDialog.getVoicetimeDesc(fileResource.timeLength));
        View layout_voice = voiceView.findViewById(R.id.layout_voice);
        layout_voice.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A tap on the bubble already animating stops the animation and the player if it
                // is playing; a tap on any other bubble starts that clip.
                ImageView imageView = (ImageView)v.findViewById(R.id.voice_play_anim_iv);
                if (curAniView == imageView) {
                    stopImageAni();
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } else {
                    playerVoice(fileResource, imageView);
                }
                
            }
        });
        flowlayout_audio.addView(voiceView);
    }
    
    /**
     * Shows the container only when it holds at least one child.
     */
    public void setCommentLayoutVisible(LinearLayout layout_comment_num) {
        if (layout_comment_num.getChildCount() > 0) {
            layout_comment_num.setVisibility(View.VISIBLE);
        } else {
            layout_comment_num.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns 0 for every position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }
    
    /**
     * Releases any earlier player, then builds a new one that prefers the local filePath over
     * fileUrl. A source that can't be set ends with a toast. Otherwise preparation runs
     * asynchronously behind the loading dialog, and playback and the icon animation start only
     * once onPrepared fires.
     */
    private void playerVoice(final PostilRecorderFileInfo fileInfo, final ImageView imageView) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            if (!TextUtils.isEmpty(fileInfo.filePath)) {
                mediaPlayer.setDataSource(mContext, Uri.parse(fileInfo.filePath));
            } else {
                mediaPlayer.setDataSource(mContext, Uri.parse(fileInfo.fileUrl));
            }
            
        } catch (Exception e) {
            ToastUtil.showToast(mContext, "音频初始化失败");
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    public void onCompletion(MediaPlayer arg0) {
                        stopImageAni();
                        // Completion stops the animation and frees the player, so the next tap
                        // always builds a fresh one.
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mp) {
                dismissWaitDialog();
                mediaPlayer.start();
                startImageAni(imageView);
                
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Error code -38 gets no toast and leaves the dialog open. Returning false makes
                // MediaPlayer call OnCompletionListener next, which releases the player.
                if (what != -38) {
                    ToastUtil.showToast(mContext,
                            "音频文件播放失败");
                    dismissWaitDialog();
                }
                return false;
            }
        });
        mediaPlayer.prepareAsync();
        // The earlier bubble's animation is reset while the new clip loads; the new bubble
        // animates only after preparation.
        stopImageAni();
        showWaitDialog("加载中...");
    }
    
    /**
     * Returns the animating icon to its static frame and clears curAniView. The drawable is an
     * AnimationDrawable because startImageAni set it.
     */
    private void stopImageAni() {
        if (curAniView != null) {
            AnimationDrawable curImageAni = (AnimationDrawable)curAniView.getDrawable();
            if (curImageAni.isRunning()) {
                curImageAni.stop();
            }
            curAniView.setImageResource(R.drawable.work_postil_voice_to_3);
            curAniView = null;
        }
        
    }
    
    /**
     * Stops any other animation first so that only one bubble animates at a time, then records
     * this icon as current.
     */
    private void startImageAni(ImageView imageview) {
        stopImageAni();
        imageview.setImageResource(R.drawable.work_postil_voice_ani);
        AnimationDrawable imageAni = (AnimationDrawable)imageview.getDrawable();
        imageAni.start();
        curAniView = imageview;
    }
    
    /**
     * Lets the host stop any playing or preparing clip, hide the dialog and reset the icon in a
     * single call.
     */
    public void releasePlayingVoice() {
        dismissWaitDialog();
        stopImageAni();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    /**
     * The dialog is created once and reused; the message is updated on every call, but show runs
     * only when the dialog is not already visible.
     */
    public void showWaitDialog(String content) {
        if (WaittingDialog == null) {
            WaittingDialog = new LoadingDialog(mContext, R.style.Loading);
        }
        WaittingDialog.setMessage(content);
        if (!WaittingDialog.isShowing()) {
            WaittingDialog.show();
        }
        
    }
    
    /**
     * Does nothing if the dialog was never created.
     */
    public void dismissWaitDialog() {
        if (WaittingDialog != null) {
            WaittingDialog.dismiss();
        }
    }
    
    /**
     * Makes every recorded description background transparent and empties the list, so each
     * highlight is undone only once.
     */
    public void resetCopyTvColor() {
        //列表清除颜色
        if (!mCopyTvList.isEmpty()) {
            for (CollapsibleTextView copyTv : mCopyTvList) {
                if (null != copyTv) {
                    copyTv.getDescTv().setBackgroundColor(Color.parseColor("#00000000"));
                }
            }
            mCopyTvList.clear();
        }
    }
}
