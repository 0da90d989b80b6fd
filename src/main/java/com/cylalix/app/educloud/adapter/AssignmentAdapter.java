/*
 * Binds a list of HomeWorkItem entries to rows of a timeline-style list. Each row is inflated once
 * and reused through a ViewHolder stored as the view's tag. getView parses each item's homework
 * time, then compares the raw time string with the previous item's to decide whether the month
 * header and the day label are shown, so headers only group adjacent items. The user type given at
 * construction chooses between student rows with status texts and teacher rows with counts, and
 * setHomeworkType changes what student rows show. Each row's topic chips are rebuilt by
 * conStructTopicList and conStructTopic.
 */
package com.cylalix.app.educloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.app.educloud.entity.HomeWorkItem;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.ui.widget.FlowLayout;
import com.cylalix.app.ui.widget.listviewex.XListView;
import com.cylalix.eduCloud.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AssignmentAdapter extends BaseAdapter{
    /**
     * Day label pattern: month and day followed by the weekday name in the default locale. It has
     * no year, so the today test in getView matches on month, day and weekday only.
     */
    private SimpleDateFormat msdfTime = new SimpleDateFormat("MM月dd日 E");
    /**
     * Month header pattern with year and month.
     */
    private SimpleDateFormat msdfTimebase = new SimpleDateFormat("yyyy年MM月");
    /**
     * Every timestamp string from HomeWorkItem is parsed with this pattern; a string in another
     * shape throws ParseException, which is only printed.
     */
    private SimpleDateFormat msdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
    /**
     * Short form used in the student status line after the end-time or submit-time label.
     */
    private SimpleDateFormat msdfMMdd_HHMMSS = new SimpleDateFormat(
			"MM-dd  HH:mm:ss");
	private Context mContext;
	private XListView mListView;
	private List<HomeWorkItem> mhwList;// 内容列表
	LayoutInflater mlayoutInflator;
	/**
	 * 0 selects the student branch in getView and any other value takes the teacher branch, while
	 * conStructTopic uses the neutral chip style only for 1.
	 */
	private int mUserType;
	/**
	 * Pixels per dp, used to turn the chip sizes in conStructTopic into pixels.
	 */
	float density;
	/**
	 * Only compared against "1"; any other value, including null, hides the student correct-status
	 * text.
	 */
	private String mHomeworkType;
	
	public AssignmentAdapter(Context ctx,int usertype,XListView list,
			List<HomeWorkItem> hwlist) {
		mContext = ctx;
		mListView = list;
		mUserType = usertype;
		mhwList = hwlist;
		mlayoutInflator = LayoutInflater.from(mContext);
		density = mContext.getResources()
				.getDisplayMetrics().density;
	}
	
	/**
	 * Read when a row is bound, so rows already on screen keep their old state until the list
	 * redraws them.
	 */
	public void setHomeworkType(String homeworkType){
		this.mHomeworkType = homeworkType;
	}

	@Override
	public int getCount() {
		return mhwList.size();
	}

	@Override
	public Object getItem(int position) {
		return mhwList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		HomeWorkItem hwitem = mhwList.get(position);
		// A fresh row is inflated without attaching to the parent, and its child lookups are
		// cached in a ViewHolder so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mlayoutInflator.inflate(
					R.layout.layout_assignmentitem, null);
			holder = new ViewHolder();
            holder.timebaseView = (TextView) convertView.findViewById(R.id.timeDivider);
            holder.timeView = (TextView) convertView.findViewById(R.id.publishtime);
            holder.timeIcon = (ImageView) convertView.findViewById(R.id.timeicon);
            holder.subjectView = (TextView) convertView.findViewById(R.id.subjecttitle);
            holder.lessontitleView = (TextView) convertView.findViewById(R.id.publishtitle);
            holder.topicListView = (FlowLayout) convertView.findViewById(R.id.assignment_list);
            holder.statusView = convertView.findViewById(R.id.statusView);
            holder.submitstatusView = (TextView) convertView.findViewById(R.id.submitCount);
            holder.correctstatusView = (TextView) convertView.findViewById(R.id.correctCount);
            holder.correctStatusImageView = (ImageView)convertView.findViewById(R.id.correctStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null, empty or unparseable time leaves pbtime null, which hides the month header and
		// the day label in the last branch below.
		String strpbtime = hwitem.getHomeworkTime();
		Date pbtime = null;
		if (!TextUtils.isEmpty(strpbtime)) {
			try {
				pbtime = msdf.parse(strpbtime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (pbtime != null) {
			String publishtimebase = msdfTimebase
					.format(pbtime);
		    String publishtime = msdfTime.format(pbtime);
		    holder.timebaseView.setText(publishtimebase);
		    // When today's day label equals the item's, the row shows the today string, its colour
		    // and the focus icon instead of the date.
		    if (msdfTime.format(new Date()).equals(publishtime)) {
		        holder.timeView.setTextColor(0xff709b60);
		        holder.timeView.setText(R.string.todayhomework);
		        holder.timeIcon.setImageResource(R.drawable.timebase_focus);
		    } else {
		        holder.timeView.setText(publishtime);
		        holder.timeView.setTextColor(0xff9aa6b4);
		        holder.timeIcon.setImageResource(R.drawable.timebase_normal);
		    }
		    // Headers are decided against the previous item only. If the first seven characters
		    // (year and month) match, the month header is hidden; if the first ten (the whole
		    // date) match, the day label and icon are hidden. The previous item's raw string is
		    // compared even if it would not parse.
		    if (position > 0) {
		    	String tmb = mhwList.get(position-1).getHomeworkTime();
		    	if (isTimebaseSame(strpbtime, tmb)) {
		    		holder.timebaseView.setVisibility(View.GONE);
		    	} else {
		    		holder.timebaseView.setVisibility(View.VISIBLE);
		    	}
		    	if (isDayTimeSame(strpbtime, tmb)) {
		    		holder.timeView.setVisibility(View.GONE);
		    		// INVISIBLE rather than GONE keeps the icon's space in the row.
		    		holder.timeIcon.setVisibility(View.INVISIBLE);
		    	} else {
		    		holder.timeView.setVisibility(View.VISIBLE);
		    		holder.timeIcon.setVisibility(View.VISIBLE);
		    	}
		    } else {
		    	// The first row has nothing above it to share headers with, so all of them are
		    	// shown.
		    	holder.timebaseView.setVisibility(View.VISIBLE);
	    		holder.timeView.setVisibility(View.VISIBLE);
	    		holder.timeIcon.setVisibility(View.VISIBLE);
		    }
		} else {
			holder.timebaseView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
			holder.timeIcon.setVisibility(View.INVISIBLE);
		}
		    // Visibility, text and colours are set again on each bind because a recycled row still
		    // carries the previous item's settings.
		    if (mUserType == 0) {
		    	// 学生显示课程名称
		    	if(!TextUtils.isEmpty(hwitem.getSubjectName())){
		    		holder.subjectView.setVisibility(View.VISIBLE);
		    		holder.subjectView.setText(hwitem.getSubjectName());
		    	}
			} else {
				// 老师不显示课程名称
				holder.subjectView.setVisibility(View.GONE);
			}
			holder.lessontitleView.setText(hwitem.getHomeworkName());
			// Both strings stay empty when no status branch matches or a time fails to parse, and
			// the empty values then clear the recycled row's texts below.
			String submitStatus = "";
			String correctStatus = "";
			if (mUserType == 0) {
				if("1".equals(mHomeworkType)){     //作业
					holder.correctstatusView.setVisibility(TextView.VISIBLE);
				}else{                           //评测
					holder.correctstatusView.setVisibility(TextView.INVISIBLE);
				}
				holder.correctStatusImageView.setVisibility(View.INVISIBLE);
				holder.submitstatusView.setTextColor(0xffa1a1a1);
				// Statuses "1" and "2" pair the end-time label with the item's end time; "3", "5"
				// and "6" pair the submit-time label with its submit time. Each branch also picks
				// the second text and its colour.
				if ("1".equals(hwitem.getHomeworkStatus())) {// 未提交
					try {
						Date hwdate = msdf.parse(hwitem.getEndTime());
						String homeworktime = msdfMMdd_HHMMSS
								.format(hwdate);
						submitStatus = mContext
								.getResources()
								.getString(
										R.string.homework_endtime)
								+ homeworktime;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					correctStatus = mContext.getResources().getString(
							R.string.homework_status_nosubmit);
					holder.correctstatusView
							.setTextColor(0xffff5a5a);
				} else if ("2".equals(hwitem.getHomeworkStatus())) {// 部分提交
					try {
						Date hwdate = msdf.parse(hwitem.getEndTime());
						String homeworktime = msdfMMdd_HHMMSS
								.format(hwdate);
						submitStatus = mContext
								.getResources()
								.getString(
										R.string.homework_endtime)
								+ homeworktime;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					correctStatus = mContext.getResources().getString(
							R.string.homework_status_noallsubmit);
					holder.correctstatusView
							.setTextColor(0xffff5a5a);
				} else if ("3".equals(hwitem.getHomeworkStatus())) {// 全部提交
					try {
						Date hwdate = msdf.parse(hwitem.getSubmitTime());
						String homeworktime = msdfMMdd_HHMMSS
								.format(hwdate);
						submitStatus = mContext.getResources().getString(
								R.string.homework_submittime)
								+ homeworktime;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					correctStatus = mContext.getResources().getString(
							R.string.homework_status_nocorrect);
					holder.correctstatusView
							.setTextColor(0xffa1a1a1);
				} else if ("5".equals(hwitem.getHomeworkStatus())) {// 等待批改
					try {
						Date hwdate = msdf.parse(hwitem.getSubmitTime());
						String homeworktime = msdfMMdd_HHMMSS
								.format(hwdate);
						submitStatus = mContext.getResources().getString(
								R.string.homework_submittime)
								+ homeworktime;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					correctStatus = mContext.getResources().getString(
							R.string.homework_status_noallcorrect);
					holder.correctstatusView
							.setTextColor(0xff50c788);
				} else if ("6".equals(hwitem.getHomeworkStatus())) {// 批改
					try {
						Date hwdate = msdf.parse(hwitem.getSubmitTime());
						String homeworktime = msdfMMdd_HHMMSS
								.format(hwdate);
						submitStatus = mContext.getResources().getString(
								R.string.homework_submittime)
								+ homeworktime;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					correctStatus = mContext.getResources().getString(
							R.string.homework_status_correct);
					holder.correctstatusView
							.setTextColor(0xff50c788);
				}

			} else {
				// For teacher rows, status "6" swaps the count texts for the status image. Other
				// statuses show the not-submitted and not-marked counts, and a not-submitted count
				// of "0" is shown as the all-submitted text.
				if("6".equals(hwitem.getHomeworkStatus())){    //作业批改完成
					holder.statusView.setVisibility(View.GONE);
					holder.correctStatusImageView.setVisibility(View.VISIBLE);
				}else{
					holder.statusView.setVisibility(View.VISIBLE);
					holder.correctStatusImageView.setVisibility(View.INVISIBLE);
					if("0".equals(hwitem.getNosubmitedtotal()))
						submitStatus = "全部提交";
					else
						submitStatus = "未提交 : " + hwitem.getNosubmitedtotal();
					correctStatus = "未批改 : " + hwitem.getNoMark();
				}
			}
			
			holder.submitstatusView.setText(submitStatus);
			holder.correctstatusView.setText(correctStatus);
			conStructTopicList(holder.topicListView,hwitem);
		return convertView;
	}
	
	private void conStructTopicList(FlowLayout layout,HomeWorkItem hwitem){
		// Clearing first matters because a recycled row's FlowLayout still holds the previous
		// item's chips.
		layout.removeAllViews();
		for(TopicItem item:hwitem.getTopicList()){
			layout.addView(conStructTopic(item,hwitem.getHomeworkStatus()));
		}
	}
	
	
    /**
     * Builds one square chip showing the topic number. Sizes are in dp: with density 2.0 the chip
     * is 62x62 px with 10 px right and bottom margins. User type 1 always gets the neutral style.
     * Other types take their colour from the topic's status: "3" uses the submit drawable, "1" or
     * "2" the no-submit drawable, and anything else the neutral one.
     */
    public TextView conStructTopic(TopicItem item,String hwStatus) {
        TextView topicView = new TextView(mContext);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                (int) (31 * density), (int) (31 * density));
        layoutparams.setMargins(0, 0, (int) (5 * density),
                (int) (5 * density));
        if (mUserType ==1) {
            topicView.setBackgroundResource(R.drawable.shape_topic_normal);
            topicView.setTextColor(0xffa1a1a1);
        } else {
            if ("3".equals(item.getTopicStatus())){
                topicView.setBackgroundResource(R.drawable.shape_topic_submit);
                topicView.setTextColor(0xffcacbcb);
            } else if ("1".equals(item.getTopicStatus()) || "2".equals(item.getTopicStatus())){//每道题的状态
                topicView.setBackgroundResource(R.drawable.shape_topic_nosubmit);
                topicView.setTextColor(Color.WHITE);
            } else {
                topicView.setBackgroundResource(R.drawable.shape_topic_normal);
                topicView.setTextColor(0xffa1a1a1);
            }
        }
        topicView.setTextSize(11);
        topicView.setGravity(Gravity.CENTER);
        topicView.setLayoutParams(layoutparams);
        topicView.setText(item.getTopicNum());
        return topicView;
    }
    
    // compares the "yyyy-MM" prefix
    private boolean isTimebaseSame(String a, String b) {
        // Null strings, or strings under seven characters, give false, so such a pair counts as
        // different months and the header stays visible.
        if (a != null && b != null && a.length() >= 7 && b.length() >= 7) {
            String tmp1 = a.substring(0, 7);
            String tmp2 = b.substring(0, 7);
            return tmp1.equals(tmp2);
        }
        return false;
    }

    /**
     * Compares the first 10 characters (yyyy-MM-dd). Null or strings shorter than 10 characters
     * give false.
     */
    private boolean isDayTimeSame(String a, String b) {
        // A false result shows the day label and icon again, as for the first row.
        if (a != null && b != null && a.length() >= 10 && b.length() >= 10) {
            String tmp1 = a.substring(0, 10);
            String tmp2 = b.substring(0, 10);
            return tmp1.equals(tmp2);
        }
        return false;
    }
    
    /**
     * Caches the row's child views so getView can rebind a recycled row without looking them up
     * again.
     */
    static class ViewHolder {
        TextView timebaseView;// 时间
        TextView timeView;// 时间
        ImageView timeIcon;
        TextView subjectView;//课程名
        TextView lessontitleView;// 标题
        FlowLayout topicListView;// 题目size
        /**
         * Hidden in teacher rows with status "6", where correctStatusImageView is shown instead.
         */
        View statusView;
        TextView submitstatusView;
        TextView correctstatusView;
        ImageView correctStatusImageView;
    }
}
