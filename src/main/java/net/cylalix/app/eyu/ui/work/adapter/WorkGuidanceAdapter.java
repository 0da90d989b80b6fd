/*
 * Shows one of four lists in a single list view: submitted answers, students who have not
 * submitted, students who joined, or per-student question results with scores. getCount,
 * getItemViewType and getView all branch on mCurType, so a caller fills a list with its setter and
 * then switches modes with setCurType. Submitted rows are built by setView from a user's answers.
 * Their clicks go out through OnItemBtnClickListener. Comment voice clips share one MediaPlayer
 * and one animated icon held in curAniView, and releasePlayingVoice tears both down. Long-pressed
 * answer texts are kept so resetCopyTvColor can clear their highlight later.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceAnswerBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceCommentBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidancePraiseBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceUserAnswerBean;
import net.cylalix.app.eyu.ui.work.bean.PostilRecorderFileInfo;
import net.cylalix.app.eyu.ui.work.bean.WorkExtraBean;
import net.cylalix.app.eyu.ui.work.bean.WorkGuidanceQuestionMemberBean;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.CollapsibleTextView;
import net.cylalix.app.eyu.widget.LoadingDialog;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

/**
 * Holds its own reference to the answer list it passes to the base adapter, plus three more lists
 * that are supplied later through setters.
 */
public class WorkGuidanceAdapter extends ArchivesAutoLoadAdapter<NewWorkGuidanceUserAnswerBean> {
	
	/**
	 * Same list object handed to super in the constructor; the submitted mode reads rows from it
	 * and onExtraClicked passes it out whole.
	 */
	private List<NewWorkGuidanceUserAnswerBean> mGuidanceAnswerList;
	/**
	 * These three lists stay null until their setters run; getCount treats null as an empty list,
	 * so an unset mode simply shows no rows.
	 */
	private List<HomeWorUncommitkItem> mUnSubmitList;
	private List<HomeWorUncommitkItem> mJoinList;
	private List<WorkGuidanceQuestionMemberBean> mQustionList;
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private OnItemBtnClickListener mOnItemBtnClickListener;
	/**
	 * At most one player exists at a time; playerVoice releases any earlier one before creating
	 * the next, and it is null whenever nothing is loaded.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Created lazily on the first showWaitDialog call and reused after that.
	 */
	LoadingDialog WaittingDialog;
	private String mUserId;
	private String mUserType;
	
	/**
	 * Starts at TYPE_ITEM_EMPTY, so the list shows zero rows until setCurType picks a real mode.
	 */
	private int mCurType = 0; 
	private String mWorkType = "1";
	/**
	 * The voice icon whose animation is running, or null; stopImageAni restores its static frame
	 * and clears this field.
	 */
	ImageView curAniView;
	
    /**
     * Collects each answer text the user long-pressed so its highlight can be removed later; one
     * view can be added more than once if pressed repeatedly.
     */
    private List<CollapsibleTextView> mCopyTvList = new ArrayList<CollapsibleTextView>();
	
	/**
	 * These values double as view type ids, so they must stay inside 0..4 to match
	 * getViewTypeCount.
	 */
	public static final int TYPE_ITEM_EMPTY = 0;
	public static final int TYPE_ITEM_SUBMIT = 1;
	public static final int TYPE_ITEM_UNSUBMIT = 2;
	public static final int TYPE_ITEM_JOIN = 3;
	public static final int TYPE_ITEM_QUESTION = 4;
	
	public WorkGuidanceAdapter(Context context, String userId, String userType,
			List<NewWorkGuidanceUserAnswerBean> data, OnItemBtnClickListener itemBtnClickListener) {
		super(context, data);
		mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mUserId = userId;
		this.mUserType = userType;
		this.mGuidanceAnswerList = data;
		this.mOnItemBtnClickListener = itemBtnClickListener;
	}
	
	@Override
	public int getCount() {
		// Picks the list for the current mode; for example TYPE_ITEM_JOIN with mJoinList still
		// null gives 0, and TYPE_ITEM_EMPTY or any other value also gives 0.
		int count = 0;
		if (mCurType == TYPE_ITEM_SUBMIT) {
			count = mGuidanceAnswerList == null ? 0 : mGuidanceAnswerList.size();
		} else if (mCurType == TYPE_ITEM_UNSUBMIT) {
			count = mUnSubmitList == null ? 0 : mUnSubmitList.size();
		} else if (mCurType == TYPE_ITEM_JOIN) {
			count = mJoinList == null ? 0 : mJoinList.size();
		} else if (mCurType == TYPE_ITEM_QUESTION) {
			count = mQustionList == null ? 0 : mQustionList.size();
		}
		return count;
	}
	
	@Override
	public int getViewTypeCount() {
		// One slot for each constant 0 to 4; returning fewer would break getItemViewType, which
		// hands back mCurType directly.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every row in a mode shares one type, so the list recycles only views built for the same
		// layout, and the getTag casts in getView stay valid across mode switches.
		return mCurType;
	}
	
	/**
	 * Refreshes only when the mode really changes; the list setters do not refresh, so new data
	 * for the current mode needs a separate notifyDataSetChanged.
	 */
	public void setCurType(int type) {
		if(mCurType != type){
			this.mCurType = type;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports the same id, so ids cannot tell rows apart.
		return 0;
	}
	
	/**
	 * Stores the reference only; the view is not refreshed until the next data change
	 * notification.
	 */
	public void setUnSubmitList(List<HomeWorUncommitkItem> unSubmitList) {
		this.mUnSubmitList = unSubmitList;
	}
	
	public void setJoinList(List<HomeWorUncommitkItem> joinList) {
		this.mJoinList = joinList;
	}
	
	public void setQuestionList(List<WorkGuidanceQuestionMemberBean> questionList) {
		this.mQustionList = questionList;
	}
	
	public void setWorkType(String workType) {
		this.mWorkType = workType;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Submitted-answer rows: the holder is built once per inflated view and then reused
		// through the view tag.
		if (mCurType == TYPE_ITEM_SUBMIT) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_item, null);
				holder = new ViewHolder();
				holder.iv_user_logo = (RoundedImageView) convertView.findViewById(R.id.iv_user_logo);
				holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_descriptions = (CollapsibleTextView) convertView.findViewById(R.id.tv_descriptions);
				holder.layout_sub_right = (LinearLayout) convertView.findViewById(R.id.layout_sub_right);
				holder.view_line = convertView.findViewById(R.id.view_line);
				holder.layout_comment_num = (LinearLayout) convertView.findViewById(R.id.layout_comment_num);
				holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
				holder.tv_delete_answer = (TextView) convertView.findViewById(R.id.tv_delete_answer);
				holder.layout_comment_praise = (LinearLayout) convertView.findViewById(R.id.layout_comment_praise);
				holder.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise);
				holder.layout_comment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
				holder.btn_continue_upload = (Button) convertView.findViewById(R.id.btn_continue_upload);
				holder.btn_score = (Button) convertView.findViewById(R.id.btn_score);
				holder.iv_score = (ImageView) convertView.findViewById(R.id.iv_score);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder) convertView.getTag();
			}
			
			// The divider is hidden on the last row only, so the list does not end with a
			// separator line.
			if(position == getCount() - 1) {
				holder.view_line.setVisibility(View.GONE);
			} else {
				holder.view_line.setVisibility(View.VISIBLE);
			}
			// All per-answer binding happens in setView, which resets every field because the
			// holder may come from another row.
			NewWorkGuidanceUserAnswerBean bean = mGuidanceAnswerList.get(position);
			setView(holder, bean);
		} else if (mCurType == TYPE_ITEM_UNSUBMIT) {
			// The unsubmitted and joined modes share item_confirm_layout through SimpleViewHolder
			// instead of the private ViewHolder.
			SimpleViewHolder mainHolder = SimpleViewHolder.get(mContext,convertView, parent, R.layout.item_confirm_layout);
			HomeWorUncommitkItem item = mUnSubmitList.get(position);
    		TextView tv = mainHolder.getView(R.id.tv_name);
    		ImageView iv_photo = mainHolder.getView(R.id.iv_photo);
    		View line = mainHolder.getView(R.id.line);
    		LinearLayout layout_unsubmit = mainHolder.getView(R.id.layout_unsubmit);
    		tv.setText(item.getsName());
    		// The avatar URL is the fixed query prefix followed by the student's id.
    		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID+item.getSid(), iv_photo, WorkUtil.defaultOptions());
    		// The last row also gets 54dp of bottom padding; other rows reset it to 0, because
    		// recycled views keep earlier padding.
    		if (position == mUnSubmitList.size() - 1) {
    			line.setVisibility(View.GONE);
    			layout_unsubmit.setPadding(0, 0, 0, DisplayUtil.dip2px(mContext, 54));
    		} else {
    			line.setVisibility(View.VISIBLE);
    			layout_unsubmit.setPadding(0, 0, 0, 0);
    		}
    		// Returns the holder's view so a newly inflated layout reaches the list.
    		convertView = mainHolder.getConvertView();
		} else if (mCurType == TYPE_ITEM_JOIN) {
			// Same layout as the unsubmitted mode, but only the divider changes on the last row;
			// the padding is left untouched.
			SimpleViewHolder mainHolder = SimpleViewHolder.get(mContext,convertView, parent, R.layout.item_confirm_layout);
			HomeWorUncommitkItem item = mJoinList.get(position);
    		TextView tv = mainHolder.getView(R.id.tv_name);
    		ImageView iv_photo = mainHolder.getView(R.id.iv_photo);
    		View line = mainHolder.getView(R.id.line);
    		tv.setText(item.getsName());
    		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID+item.getSid(), iv_photo, WorkUtil.defaultOptions());
    		if (position == mJoinList.size() - 1) {
    			line.setVisibility(View.GONE);
    		} else {
    			line.setVisibility(View.VISIBLE);
    		}
    		convertView = mainHolder.getConvertView();
		} else if (mCurType == TYPE_ITEM_QUESTION) {
			// Question-result rows reuse ViewHolder, filling only the result fields.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.exam_detail_teacher_item, null);
				holder = new ViewHolder();
				holder.iv_user_logo = (RoundedImageView) convertView.findViewById(R.id.iv_user_logo);
				holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.tv_right_num = (TextView) convertView.findViewById(R.id.tv_right_num);
				holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.view_line = convertView.findViewById(R.id.view_line);
				holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder) convertView.getTag();
			}
			WorkGuidanceQuestionMemberBean memberBean = mQustionList.get(position);
			// Every row gets 12dp of top padding; only the last row adds 10dp at the bottom and
			// hides its divider.
			if(position == mQustionList.size() - 1) {
				holder.view_line.setVisibility(View.GONE);
				holder.layout_item.setPadding(0, DisplayUtil.dip2px(mContext, 12), 0, DisplayUtil.dip2px(mContext, 10));
			} else {
				holder.view_line.setVisibility(View.VISIBLE);
				holder.layout_item.setPadding(0, DisplayUtil.dip2px(mContext, 12), 0, 0);
			}
			ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID+memberBean.getUserId(), holder.iv_user_logo, WorkUtil.defaultOptions());
			holder.tv_user_name.setText(memberBean.getUserName());
			// The right count goes through %d, while the score goes through %s and is shown as
			// given.
			holder.tv_right_num.setText(String.format("正确%d题", memberBean.getRightNum()));
			holder.tv_score.setText(String.format("得分%s分", memberBean.getScore()));
			holder.tv_date.setText(memberBean.getFinishTime());
		} else if (mCurType == TYPE_ITEM_EMPTY) {
			
		}
		
		// In TYPE_ITEM_EMPTY mode getCount is 0, so this branch normally never hands back a null
		// view.
		return convertView;
	}

	private void setView(final ViewHolder holder, final NewWorkGuidanceUserAnswerBean bean) {
		// 头像
		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + bean.getUserId(), holder.iv_user_logo, WorkUtil.defaultOptions());
		// The time comes from the first answer and everything else from the last; with answers a1,
		// a2, a3 the time is a1's, while name, text, score, comments and praise are a3's. The
		// answer list needs at least one entry here.
		NewWorkGuidanceAnswerBean firstAnswerBean = bean.getAnswerList().get(0);
		final NewWorkGuidanceAnswerBean lastAnswerBean = bean.getAnswerList().get(bean.getAnswerList().size() - 1);
		String answerTime = firstAnswerBean.getAnswerTime();
		String userName = lastAnswerBean.getUserName();
		String answerStr = lastAnswerBean.getAnswerContent();
		final List<NewWorkGuidanceCommentBean> commentList = lastAnswerBean.getCommentList();
		String isPraise = lastAnswerBean.getIsPraise();
		List<NewWorkGuidancePraiseBean> praiseList = lastAnswerBean.getPraiseList();
		
		// 姓名、时间
		holder.tv_user_name.setText(userName);
		holder.tv_time.setText(DateUtil.parserWorkDate(answerTime));
		// 答案内容
		if (TextUtils.isEmpty(answerStr)) {
			holder.tv_descriptions.setVisibility(View.GONE);
		} else {
			holder.tv_descriptions.setVisibility(View.VISIBLE);
			
			// The collapsible text is reconfigured on every bind because a recycled holder may
			// carry settings from another row.
			holder.tv_descriptions.setDefaultLineCount(4);
			holder.tv_descriptions.setShowMaxLineCount(6);
			holder.tv_descriptions.setShrinkupText("收起");
			holder.tv_descriptions.setShrinkupColor(0xFF353535);
			holder.tv_descriptions.setSpreadText("展开全文...");
			holder.tv_descriptions.setSpreadColor(0xFF81BE6B);
			holder.tv_descriptions.setDesc(answerStr);
			// A long press tints the answer text, records it for resetCopyTvColor, and returns
			// true so no normal click follows.
			holder.tv_descriptions.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
		            holder.tv_descriptions.getDescTv().setBackgroundColor(Color.parseColor("#E3EFDF"));
		            mCopyTvList.add(holder.tv_descriptions);
					if (mOnItemBtnClickListener != null) {
						mOnItemBtnClickListener.onCopyClicked(v);
					}
					return true;
				}
			});
		}
		
		// Teachers get the score button only while the last answer has no score; other users never
		// see it.
		if (mUserType.equals(UserType.TEACHER.toString())) {
			//按钮评分(D,B,C,A)
			if (TextUtils.isEmpty(lastAnswerBean.getScore())) {
				holder.btn_score.setVisibility(View.VISIBLE);
			} else {
				holder.btn_score.setVisibility(View.GONE);
			}
		} else {
			holder.btn_score.setVisibility(View.GONE);
		}
		
		// A score of A to D picks its matching badge; an empty score or any other value hides the
		// badge.
		if (TextUtils.isEmpty(lastAnswerBean.getScore())) {
			holder.iv_score.setVisibility(View.GONE);
		} else {
			holder.iv_score.setVisibility(View.VISIBLE);
			if ("A".equals(lastAnswerBean.getScore())) {
				holder.iv_score.setBackgroundResource(R.drawable.work_icon_score_a);
			} else if ("B".equals(lastAnswerBean.getScore())) {
				holder.iv_score.setBackgroundResource(R.drawable.work_icon_score_b);
			} else if ("C".equals(lastAnswerBean.getScore())) {
				holder.iv_score.setBackgroundResource(R.drawable.work_icon_score_c);
			} else if ("D".equals(lastAnswerBean.getScore())) {
				holder.iv_score.setBackgroundResource(R.drawable.work_icon_score_d);
			} else {
				holder.iv_score.setVisibility(View.GONE);
			}
		}
		
		// The listener is set again on each bind so a recycled button always points at this row's
		// last answer.
		holder.btn_score.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnItemBtnClickListener != null) {
					mOnItemBtnClickListener.onScoreClicked(lastAnswerBean);
				}
			}
		});
		
		// 显示扩展信息 
		holder.layout_sub_right.removeAllViews();
		// The container was just cleared because recycled rows keep old children; attachments from
		// every answer are added in order, not only from the last one.
		List<NewWorkGuidanceAnswerBean> answerList = bean.getAnswerList();
		if (answerList != null && !answerList.isEmpty()) {
			for (int j = 0; j < answerList.size(); j++) {
				List<WorkExtraBean> fileList = answerList.get(j).getFileList();
				// Each answer's file list must be non-null, since it is walked without a check.
				for(int k = 0; k < fileList.size(); k++) {
					View view = createSubRightView(fileList.get(k));
					if (null != view) {
						holder.layout_sub_right.addView(view);
					}
				}
			}
		}
		
		// Only teachers see the comment and delete controls, and the comment icon turns to its
		// pressed form when the last answer already has comments.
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
		
		// 删除答案
		holder.tv_delete_answer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemBtnClickListener != null) {
					mOnItemBtnClickListener.onDeleteAnswer(lastAnswerBean);
				}
			}
		});
		holder.layout_comment_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The teacher check is repeated inside the click even though the control is hidden
				// from other users.
				if (mUserType.equals(UserType.TEACHER.toString())) {
					if (mOnItemBtnClickListener != null) {
						mOnItemBtnClickListener.onCommentClicked(lastAnswerBean);
					}
				}
			}
		});
		// 赞或取消赞
		if (isPraise.equals("0")) {
			// An isPraise value of "0" shows the unchecked icon; any other value shows the checked
			// one.
			holder.iv_praise.setImageResource(R.drawable.icon_work_detail_item_uncheck);
		} else {
			holder.iv_praise.setImageResource(R.drawable.icon_work_detail_item_check);
		}
		
		// 设置评论信息
		holder.layout_comment.removeAllViews();
		// The praise row goes into the comment area before any comment. The returned count view is
		// passed to the praise click even when the praise list is empty and the row was never
		// attached.
		final TextView tv_praise_num = addPraiseLayout(holder.layout_comment, praiseList);
		holder.layout_comment_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemBtnClickListener != null) {
					mOnItemBtnClickListener.onPraiseClicked(holder.iv_praise, tv_praise_num, holder.layout_comment, lastAnswerBean);
				}
			}
		});
		
		if (commentList != null && !commentList.isEmpty()) {
			// Only the first comment of the last answer is displayed.
			NewWorkGuidanceCommentBean commentBean = commentList.get(0);
			addCommentLayout(holder.layout_comment, commentBean, lastAnswerBean);
		}
		// The comment area hides itself when neither a praise row nor a comment was added.
		setCommentLayoutVisible(holder.layout_comment);
		
		// createSubRightView always returns a view here, so this equals the total number of files
		// across all answers.
		final int extraCount = holder.layout_sub_right.getChildCount();
		// For example, the viewer's own answer with 19 files shows the button and a click passes
		// 19; at 20 files, or for another user's answer, the button is hidden.
		if (isShowUploadBtn(extraCount, bean)) {
			holder.btn_continue_upload.setVisibility(View.VISIBLE);
			holder.btn_continue_upload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 上传按钮
					if (mOnItemBtnClickListener != null) {
						mOnItemBtnClickListener.onUploadClicked(extraCount);
					}
				}
			});
		} else {
			holder.btn_continue_upload.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Upload stays open only for the viewer's own answers and only below 20 attachments in total.
	 */
	private boolean isShowUploadBtn(int extraCount, NewWorkGuidanceUserAnswerBean bean) {
		if (bean.getUserId().equals(mUserId) 
				&& extraCount < 20) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds one attachment chip: the icon comes from the file extension, checked in order as
	 * picture, audio, video, then anything else, and the label shows the formatted size.
	 */
	private View createSubRightView(final WorkExtraBean workExtraBean) {
		View itemSubLayout = mLayoutInflater.inflate(R.layout.work_detail_list_extra_item, null);
		RelativeLayout layout_extra = (RelativeLayout) itemSubLayout.findViewById(R.id.layout_extra);
		ImageView iv_work_type = (ImageView) itemSubLayout.findViewById(R.id.iv_work_type);
		TextView tv_work_extra_size = (TextView) itemSubLayout.findViewById(R.id.tv_work_extra_size);
		
		// A null bean leaves the layout defaults in place, but the chip is still clickable and
		// reports null.
		if (workExtraBean != null) {
			String extraType = workExtraBean.getResourceExt();
			if(MediaUtils.isSupportPic(extraType)) {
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
				if (mOnItemBtnClickListener != null) {
					mOnItemBtnClickListener.onExtraClicked(mGuidanceAnswerList, workExtraBean);
				}
			}
		});
		
		return itemSubLayout;
	}
	
	/**
	 * Joins the praisers' names newest-last-first; for the list P1, P2, P3 the text is "P3，P2，P1"
	 * and the count shows "3". Nothing is added for an empty list, but the count view is still
	 * returned.
	 */
	public TextView addPraiseLayout(LinearLayout commentLayout, List<NewWorkGuidancePraiseBean> praiseNameList) {
		View praiseLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_praise_layout, null);
		TextView tv_praise = (TextView) praiseLayout.findViewById(R.id.tv_praise_content);
		TextView tv_praise_num = (TextView) praiseLayout.findViewById(R.id.tv_praise_num);
		
		if (praiseNameList != null && !praiseNameList.isEmpty()) {
			String praiseNames = "";
    		for (int i = praiseNameList.size() - 1; i >= 0; i--) {
    			if(i == praiseNameList.size() - 1 ) {
    				praiseNames = praiseNameList.get(i).getUserName();
    			} else {
    				praiseNames = praiseNames + "，" + praiseNameList.get(i).getUserName();
    			}
    		}
    		tv_praise.setText(praiseNames);
    		tv_praise_num.setText(""+praiseNameList.size());
    		commentLayout.addView(praiseLayout);
		}
		return tv_praise_num;
	}
	
	private void addCommentLayout(LinearLayout commentLayout, NewWorkGuidanceCommentBean commentBean, final NewWorkGuidanceAnswerBean answerBean) {
		// The teacher label is built as its own string so its length marks where the coloured
		// prefix ends.
		String userName = commentBean.getUsername() + "老师 ：";
		String comment = commentBean.getCommentcontent();
		String str = userName;
		if (!TextUtils.isEmpty(comment)) {
			str = str + comment;
		}
		View commentChildLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_layout, null);
		TextView tv_content = (TextView) commentChildLayout.findViewById(R.id.tv_content);
		
		// For teachers, tapping the comment asks to delete it; for others the click listener is
		// removed.
		if (mUserType.equals(UserType.TEACHER.toString())) {
			commentChildLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnItemBtnClickListener != null) {
						mOnItemBtnClickListener.onDeleteComment(answerBean);
					}
				}
			});
		} else {
			commentChildLayout.setOnClickListener(null);
		}
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// For example, a user name of "X" gives the prefix "X老师 ：" of 5 characters, so 0 to 5 is
		// green and the rest dark grey; an empty comment leaves the second span with zero length.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#81be6b")), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#353535")), userName.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_content.setText(style);
		//录音
		final FlowLayout flowlayout_audio = (FlowLayout) commentChildLayout.findViewById(R.id.flowlayout_audios); 
		// Each voice file gets its own clip view in the flow layout.
		final ArrayList<PostilRecorderFileInfo> fileResources = commentBean.getVoiceFiles();
		if(fileResources != null && fileResources.size() > 0) {
			for (final PostilRecorderFileInfo fileResource : fileResources) {
				addCommentVoiceView(flowlayout_audio, fileResource);
			}
		}
		
		commentLayout.addView(commentChildLayout);
	}
	
	/**
	 * The clip width grows with the recording: the 70dp base plus timeLength × 1.3 × density
	 * pixels, capped at the screen width minus 125dp. At density 2 with a 140px base, a 10-unit
	 * clip gives 140 + 26 = 166px.
	 */
	private void addCommentVoiceView(final FlowLayout flowlayout_audio,final PostilRecorderFileInfo fileResource) {
		View voiceView = LayoutInflater.from(mContext).inflate(R.layout.work_detail_postil_voice, flowlayout_audio, false);
		ViewGroup.LayoutParams linearParams = voiceView.getLayoutParams(); // 取控件当前的布局参数
		int m_width = (int) (DisplayUtil.dip2px(mContext, 70) + fileResource.timeLength * 1.3f * EyuApplication.getDM().density);
		int max_width = EyuApplication.getDM().widthPixels - DisplayUtil.dip2px(mContext, 125);
		if (m_width > max_width) {
			m_width = max_width;
		}
		linearParams.width = m_width;// 控件的强制宽度
		voiceView.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
		TextView content_timspan = (TextView) voiceView.findViewById(R.id.content_timspan);
		content_timspan.setText(WorkPostilDialog.getVoicetimeDesc(fileResource.timeLength));
		View layout_voice = voiceView.findViewById(R.id.layout_voice);
		layout_voice.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView imageView = (ImageView) v.findViewById(R.id.voice_play_anim_iv);
				// Tapping the clip that is currently animating stops it; tapping any other clip
				// starts that one through playerVoice, which drops the previous player.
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
	
	public void setCommentLayoutVisible(LinearLayout commentLayout) {
		// Hides the comment area when it has no children, so an empty area takes no space.
		if (commentLayout.getChildCount() > 0) {
			commentLayout.setVisibility(View.VISIBLE);
		} else {
			commentLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}

	/**
	 * Releases any earlier player, then prepares a new one asynchronously. A local filePath is
	 * preferred over the server fileUrl. If setting the source fails, a toast shows and nothing
	 * plays.
	 */
	private void playerVoice(PostilRecorderFileInfo fileInfo, final ImageView imageView) {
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
			// 播放来源本地录音：filePath  服务器录音：fileUrl
			if (!TextUtils.isEmpty(fileInfo.filePath)) {
				mediaPlayer.setDataSource(mContext, Uri.parse(fileInfo.filePath));
			} else {
				mediaPlayer.setDataSource(mContext, Uri.parse(fileInfo.fileUrl));
			}
		} catch (Exception ex) {
			ToastUtil.showToast(mContext, "音频初始化失败");
			return;
		}
		// When playback ends, the icon reverts and the player is released so the next tap starts
		// fresh.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopImageAni();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		});
		// Playback and the animation begin only once preparation finishes, which also closes the
		// loading dialog.
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				dismissWaitDialog();
				mediaPlayer.start();
				startImageAni(imageView);
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Errors with what equal to -38 show no toast and leave the dialog open; returning
				// false lets MediaPlayer go on to call the completion listener, which frees the
				// player.
				if (what != -38) {
					ToastUtil.showToast(mContext, "音频文件播放失败");
					dismissWaitDialog();
				}
				return false;
			}
		});
		// prepareAsync returns at once, so the old clip's animation is stopped and the loading
		// dialog stays up until the prepared or error callback runs.
		mediaPlayer.prepareAsync();
		stopImageAni();
		showWaitDialog("加载中...");
	}

	/**
	 * The cast is valid because curAniView is only ever set by startImageAni, after it loads the
	 * animation drawable; the icon then goes back to its static frame.
	 */
	private void stopImageAni() {
		if (curAniView != null) {
			AnimationDrawable curImageAni = (AnimationDrawable) curAniView.getDrawable();
			if (curImageAni.isRunning()) {
				curImageAni.stop();
			}
			curAniView.setImageResource(R.drawable.work_postil_voice_to_3);
			curAniView = null;
		}
	}

	/**
	 * Stops any other clip's animation first so only one icon animates at a time.
	 */
	private void startImageAni(ImageView imageView) {
		stopImageAni();
		imageView.setImageResource(R.drawable.work_postil_voice_ani);
		final AnimationDrawable imageAni = (AnimationDrawable) imageView.getDrawable();
		imageAni.start();
		curAniView = imageView;
	}
	
	/**
	 * Closes the dialog, stops the animation and frees the player; meant for when the owner stops
	 * showing this list.
	 */
	public void releasePlayingVoice() {
		dismissWaitDialog();
		stopImageAni();
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	/**等待框 */
	public void showWaitDialog(String msg) 
	{
		// The dialog is reused, so repeated calls only update the message and show it if hidden.
		if (WaittingDialog == null)
			WaittingDialog = new LoadingDialog(mContext, R.style.Loading);

		WaittingDialog.setMessage(msg);
		if (!WaittingDialog.isShowing())
			WaittingDialog.show();
	}

	public void dismissWaitDialog() 
	{
		// Safe to call before any dialog exists, because a null dialog is skipped.
		if (WaittingDialog != null) 
		{
			WaittingDialog.dismiss();
		}
	}

    /**
     * Makes every recorded answer text's background transparent again, then forgets them all so
     * the next long press starts a new set.
     */
    public void resetCopyTvColor() {
    	if (!mCopyTvList.isEmpty()) {
			for (CollapsibleTextView mCopyTv : mCopyTvList) {
				if (mCopyTv != null) {
					mCopyTv.getDescTv().setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
			mCopyTvList.clear();
		}
    }

	
	/**
	 * One holder class serves both the submitted layout and the question-result layout; each mode
	 * fills only the fields its layout has.
	 */
	private static class ViewHolder {
		//答案
		RoundedImageView iv_user_logo;
		TextView tv_user_name;
		TextView tv_time;
		CollapsibleTextView tv_descriptions;
		LinearLayout layout_sub_right;
		View view_line;
		LinearLayout layout_comment_num;
		ImageView iv_comment;
		TextView tv_delete_answer;
		LinearLayout layout_comment_praise;
		ImageView iv_praise;
		LinearLayout layout_comment;
		Button btn_continue_upload;//继续上传
		Button btn_score;//按钮评分
		ImageView iv_score;//评分标志
		LinearLayout layout_unsubmit;
		
		//考试
		LinearLayout layout_item;
		TextView tv_right_num;
		TextView tv_score;
		TextView tv_date;
	}
	
	public interface OnItemBtnClickListener {
		/**
		 * Receives the praise icon, count view and comment area so the listener can update the row
		 * in place after praising.
		 */
		void onPraiseClicked(ImageView iv_praise, final TextView tv_praise_num, LinearLayout commnetLayout, NewWorkGuidanceAnswerBean answerBean);
		void onCommentClicked(NewWorkGuidanceAnswerBean answerBean);
		void onDeleteAnswer(NewWorkGuidanceAnswerBean answerBean);
		void onDeleteComment(NewWorkGuidanceAnswerBean answerBean);
		/**
		 * The argument is the row's current attachment count, at most 19 when the button is
		 * visible.
		 */
		void onUploadClicked(int files);
		/**
		 * Gets the whole submitted list along with the tapped file.
		 */
		void onExtraClicked(List<NewWorkGuidanceUserAnswerBean> answerList, WorkExtraBean extraBean);
		void onScoreClicked(NewWorkGuidanceAnswerBean answerBean);
		void onCopyClicked(View view);
	}
}
