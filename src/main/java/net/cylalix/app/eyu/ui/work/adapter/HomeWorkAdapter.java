/*
 * Binds a list of homework items to list rows, drawing for each row a date marker, a description
 * and a role-dependent progress panel, and lets a row be deleted after a confirmation dialog.
 * getView reuses inflated rows through a ViewHolder kept as the row tag. It then runs three steps
 * in order: the date marker, which compares each item with the one above it; setWorkDes for the
 * text; and setWorkInfo, which picks the teacher panel or the parent/student panel and fills in
 * counts and status. The item list is state shared across the class: getView, getCount and getItem
 * read it, setList replaces it, and a successful delete removes from it and then redraws.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;
import net.cylalix.app.eyu.ui.work.bean.WorkClassInfoBean;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkDelManager;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

public class HomeWorkAdapter extends ArchivesAutoLoadAdapter<NewHomeWorkItem> {

	private static final int MAX_LINE_NUM = 3;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * The same list object given to the constructor or to setList; deleteHomeWork removes from
	 * this object directly, so the caller's list shrinks with it.
	 */
	private List<NewHomeWorkItem> mWorkList;
	private int mScreenWidth;
	private int mVerticalPicWidth; //竖屏图片宽度，总宽度的2/5
	private int mHorizontalWidth; //图片宽度，总宽度的3/5
	/**
	 * Compared with UserType.TEACHER, PARENT and STUDENT through toString(), so it must hold that
	 * exact text; any other value leaves both status panels as they were.
	 */
	private String mUserType;
	/**
	 * Holds the class id of the stored user (see getStudentId), not a per-student value;
	 * setSubmitNumView matches it against each class's cid. It is read once, in the constructor,
	 * so a later change of user is not picked up by this adapter.
	 */
	private String mStudentId="";

	public HomeWorkAdapter(Context mContext, List<NewHomeWorkItem> list,String userType) {
		super(mContext, list);
		this.mContext = mContext;
		mWorkList = list;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserType = userType;
		mScreenWidth = DisplayUtil.getScreenWidth(mContext);
		mVerticalPicWidth = mScreenWidth * 2 / 5;
		mHorizontalWidth = mScreenWidth * 3 / 5;
		mStudentId = getStudentId();
	}

	@Override
	public int getCount() {
		return mWorkList.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id shifts when an earlier item is deleted.
		return position;
	}

	@Override
	public NewHomeWorkItem getItem(int position) {
		return mWorkList.get(position);
	}
	
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;

		// A new row is inflated and its child views are cached in a ViewHolder stored as the tag;
		// a recycled row reuses that holder and still carries the previous item's state, so the
		// steps below set visibility and text themselves rather than relying on layout defaults.
		if ( convertView == null ) {
			convertView = mLayoutInflater.inflate(R.layout.work_item,null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.root);
			holder.date_of_day = (TextView) convertView.findViewById(R.id.txt_date_time_day);
			holder.date_of_day_num = (TextView) convertView.findViewById(R.id.txt_date_time_day_num);
			holder.date_of_month = (TextView) convertView.findViewById(R.id.txt_date_time_month);
			holder.date_of_month_num = (TextView) convertView.findViewById(R.id.txt_date_time_month_num);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.line = convertView.findViewById(R.id.line);
			holder.item_line = convertView.findViewById(R.id.item_line);
			holder.head = convertView.findViewById(R.id.txt_null);
			holder.layout_teacher = (LinearLayout) convertView.findViewById(R.id.teacher);
			holder.submit_num = (TextView) convertView.findViewById(R.id.tv_submit_num);
			holder.max_num = (TextView) convertView.findViewById(R.id.tv_max_num);
			holder.work_class = (TextView) convertView.findViewById(R.id.tv_cate);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.layout_parent = (RelativeLayout) convertView.findViewById(R.id.parent);
			holder.Incomplete = (TextView) convertView.findViewById(R.id.not_complete_status);
			holder.complete = (TextView) convertView.findViewById(R.id.complete_status);
			holder.submit = (TextView) convertView.findViewById(R.id.complete_count);
			holder.time = (TextView) convertView.findViewById(R.id.complete_time);
			holder.no_answer = (TextView) convertView.findViewById(R.id.no_answer);
			//正确答案数目
			holder.rightCount = (TextView)convertView.findViewById(R.id.right_count);
			//老版本字段
			holder.guidance_tv = (TextView)convertView.findViewById(R.id.guidance_tv);
			holder.guidance_des = (TextView)convertView.findViewById(R.id.guidance_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		NewHomeWorkItem workInfo = mWorkList.get(position);

		// A fresh listener is attached on every bind, so a recycled row's delete button refers to
		// the item it now shows, not the one it was built for.
		holder.delete.setOnClickListener(new ItemDelListener(workInfo));
		String createTime = workInfo.getCreateTime();
		
		// The first row shows the today or yesterday label, or the day/month timeline for older
		// dates; later rows are judged against the previous item. Example: rows created today,
		// today, yesterday and three days ago show the today label, nothing, the yesterday label,
		// then the timeline.
		if ( position == 0 ){
			//进来第一条，显示时间，标准一
			if ( WorkUtil.isToday(createTime) ) {//今日
				setDateText(holder,true);
			} else if ( WorkUtil.isPreDay(createTime) ) { //昨天
				setDateText(holder,false);
			} else {
				setTimeLine(workInfo,holder);
			}
			// The head spacer appears only above the first row and is hidden again whenever a
			// recycled row is bound lower down.
			holder.head.setVisibility(View.VISIBLE);
		} else {
			holder.head.setVisibility(View.GONE);
			NewHomeWorkItem pre_workInfo = mWorkList.get(position-1); 
			String preDayTime = pre_workInfo.getCreateTime();
			
			//标准二
			if ( WorkUtil.getTwoDay(preDayTime,createTime) == 0 ) {
				//是同一天，什么都不显示了
				holder.date_of_day.setVisibility(View.INVISIBLE);
				// Same day as the row above (getTwoDay returns 0): INVISIBLE keeps the word
				// labels' space in the layout, while the numeric timeline views are GONE and take
				// no space.
				holder.date_of_month.setVisibility(View.INVISIBLE);
				holder.date_of_day_num.setVisibility(View.GONE);
				holder.date_of_month_num.setVisibility(View.GONE);
			} else {
				
				// Only a step from a today item to a yesterday item reuses a word label; every
				// other change of day, including a row that is itself today under a non-today row,
				// falls through to the timeline.
				if ( WorkUtil.isToday(preDayTime) && WorkUtil.isPreDay(createTime)) {
					//保持今日，昨日
					setDateText(holder,false);
				} else {
					
					//否则保持时间线
					setTimeLine(workInfo,holder);
				}
				
			}
		}
		
		//设置desc
		setWorkDes(workInfo, holder);
		
		
		
		//设置提交状态
		setWorkInfo(workInfo, holder);
		
		// The divider under the last row is hidden; the check runs on every bind because a
		// recycled row may have been the last one before.
		if ( position == mWorkList.size() - 1 ) {
			holder.item_line.setVisibility(View.GONE);
		} else {
			holder.item_line.setVisibility(View.VISIBLE);
		}
		
		return convertView;
		
		
	}
	
	
	
	
	/**
	 * 设置今日、昨日作业标签
	 * @param holder
	 * @param isToday
	 */
	private void setDateText(ViewHolder holder, boolean isToday) {
		// Switches the marker to its word form, showing the labels and removing the numeric views,
		// which is the reverse of setTimeLine; this lets a recycled row flip between the two
		// forms. The yesterday colour is the same one setTimeLine uses for its digits.
		holder.date_of_day.setVisibility(View.VISIBLE);
		holder.date_of_month.setVisibility(View.VISIBLE);
		holder.date_of_day_num.setVisibility(View.GONE);
		holder.date_of_month_num.setVisibility(View.GONE);
		
		if (isToday) {
			holder.date_of_day.setText("今日");
			holder.date_of_day.setTextColor(0xff709b60);
			holder.date_of_month.setText("作业");
			holder.date_of_month.setTextColor(0xff709b60);
		} else {
			holder.date_of_day.setText("昨日");
			holder.date_of_month.setText("作业");
			holder.date_of_day.setTextColor(0xff9aa6b4);
			holder.date_of_month.setTextColor(0xff9aa6b4);
		}
		
		holder.date_of_day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.date_of_month.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

	}
	
	
	
	
	/**
	 * 设置作业信息
	 * @param workInfo
	 * @param holder
	 */
	private void setWorkInfo(NewHomeWorkItem workInfo,ViewHolder holder) {
			// Teacher rows show the class name and count panel. Parent and student rows take
			// identical steps: the status panel, the shared count text, and the owner name written
			// into the time view.
			if (mUserType.equals(UserType.TEACHER.toString())) {
				holder.layout_teacher.setVisibility(View.VISIBLE);
				holder.layout_parent.setVisibility(View.GONE);
				
				setSubmitNumView(workInfo, holder, true);
			} else if ( mUserType.equals(UserType.PARENT.toString()) ) {
				holder.layout_teacher.setVisibility(View.GONE);
				holder.layout_parent.setVisibility(View.VISIBLE);
				
				setCommitStatus(workInfo,holder);
				
				setSubmitNumView(workInfo, holder, false);
				holder.time.setText(workInfo.getOwnerName());
			} else if ( mUserType.equals(UserType.STUDENT.toString()) ) {
				holder.layout_teacher.setVisibility(View.GONE);
				holder.layout_parent.setVisibility(View.VISIBLE);
				
				setCommitStatus(workInfo,holder);
				
				setSubmitNumView(workInfo, holder, false);
				holder.time.setText(workInfo.getOwnerName());
			}
	}

	
	/**
	 * 设置提交数目
	 * @param workInfo
	 * @param holder
	 * @param isTearcher
	 */
	private void setSubmitNumView(NewHomeWorkItem workInfo, ViewHolder holder, boolean isTearcher){
		// Non-teacher rows look up the class whose cid equals mStudentId, while teacher rows read
		// only the first class. When the item has no class info, nothing in the row is changed.
		List<WorkClassInfoBean> classInfoList = workInfo.getClassInfoBeans();
		String totalNum = ""; //一个班级总人数
		String compeletNum = "";//一个班级完成人数
		String needAnswer = workInfo.getNeedAnswer();// 0不需要确认，显示已参与，1需要确认显示已提交/已确认
		String fromType=workInfo.getFromType();//1为引导，2为通知，typeId 3为考试
		
		if(classInfoList!=null&&classInfoList.size()>0){
			if (!isTearcher) {
				for (int i = 0; i < classInfoList.size(); i++) {
					WorkClassInfoBean classInfoBean = classInfoList.get(i);
					String cid = classInfoBean.getCid();
					// The first matching class wins. If none matches, both counts stay empty and
					// the ratio texts below are skipped.
					if ( mStudentId.equals(cid) ) {
						compeletNum = classInfoBean.getCompeletNum();
						totalNum = classInfoBean.getTotalNum();
						break;
					}
				}
				// Order of choice for parent and student rows. fromType "1" splits on needAnswer
				// and then on hwType. fromType "3" shows question and right counts. Any other
				// value shows a confirmed or submitted ratio, chosen by hwType.
				if(!TextUtils.isEmpty(fromType)&&"1".equals(fromType)){
					holder.rightCount.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(needAnswer)&&"1".equals(needAnswer)){
						holder.submit.setVisibility(View.VISIBLE);
						//引导题作业显示，题目数、正确几题
						if (!TextUtils.isEmpty(workInfo.getHwType())&&"5".equals(workInfo.getHwType())){
							// For hwType "5" the question total is always shown. The right-answer
							// count appears only when getHasSubmit() returns 2; otherwise
							// rightCount stays hidden by the line that starts this branch.
							if(workInfo.getHasSubmit()==2){
								holder.submit.setText("共"+workInfo.getQuestionNum()+"题");
								holder.rightCount.setVisibility(View.VISIBLE);
								holder.rightCount.setText("正确"+workInfo.getRightNum()+"题");
							}else{
								holder.submit.setText("共"+workInfo.getQuestionNum()+"题");
							}
						}else if("t4".equals(workInfo.getHwType())){
							if(TextUtils.isEmpty(totalNum)||TextUtils.isEmpty(compeletNum)){
								
							}else{
								// Ratio text with the completed part coloured. For compeletNum
								// "12" and totalNum "30" the text is "已确认 12/30". The label plus
								// its space is four characters, so the span runs from index 4 to
								// 4+2=6 and covers "12".
								setTextSpan(holder.submit,"已确认 "+compeletNum+"/"+totalNum,4,4+compeletNum.length(),0xff86bb71);
							}
						}else{
							if(TextUtils.isEmpty(totalNum)||TextUtils.isEmpty(compeletNum)){
								
							}else{
								setTextSpan(holder.submit,"已提交 "+compeletNum+"/"+totalNum,4,4+compeletNum.length(),0xff86bb71);				
							}
						}
						holder.submit_num.setTextColor(0xffa1a1a1);
					}else{
						holder.submit.setVisibility(View.VISIBLE);
						if(TextUtils.isEmpty(totalNum)||TextUtils.isEmpty(compeletNum)){
							
						}else{
							// When needAnswer is not "1", the ratio is worded as participated,
							// with the same span offsets as above.
							setTextSpan(holder.submit,"已参与 "+compeletNum+"/"+totalNum,4,4+compeletNum.length(),0xff86bb71);				
						}
					
					}						
				}else if(!TextUtils.isEmpty(fromType)&&"3".equals(workInfo.getFromType())){
					holder.submit.setVisibility(View.VISIBLE);
					// Same rule as the hwType "5" case: the right count shows only when
					// getHasSubmit() returns 2. In the other branch it is hidden explicitly.
					if(workInfo.getHasSubmit()==2){
						holder.submit.setText("共"+workInfo.getQuestionNum()+"题");
						holder.rightCount.setVisibility(View.VISIBLE);
						holder.rightCount.setText("正确"+workInfo.getRightNum()+"题");
					}else{
						holder.submit.setText("共"+workInfo.getQuestionNum()+"题");
						holder.rightCount.setVisibility(View.GONE);
					}

				}
				else{
					if("t4".equals(workInfo.getHwType())){
						if(TextUtils.isEmpty(totalNum)||TextUtils.isEmpty(compeletNum)){
							
						}else{
							holder.submit.setVisibility(View.VISIBLE);
							setTextSpan(holder.submit,"已确认 "+compeletNum+"/"+totalNum,4,4+compeletNum.length(),0xff86bb71);
						}
					}else{
						if(TextUtils.isEmpty(totalNum)||TextUtils.isEmpty(compeletNum)){
							
						}else{
							holder.submit.setVisibility(View.VISIBLE);
							setTextSpan(holder.submit,"已提交 "+compeletNum+"/"+totalNum,4,4+compeletNum.length(),0xff86bb71);				
						}
					}
					holder.submit_num.setTextColor(0xffa1a1a1);
					holder.rightCount.setVisibility(View.GONE);
				}
			
			} else {
				
				// Teacher rows show only the first class, its name in work_class, even when the
				// item carries several classes.
				WorkClassInfoBean classInfoBean = classInfoList.get(0);
				String name = classInfoBean.getcName();
				compeletNum = classInfoBean.getCompeletNum();
				totalNum =  classInfoBean.getTotalNum();
				holder.work_class.setText(name);
				if(!TextUtils.isEmpty(fromType)&&"1".equals(fromType)){
					if(!TextUtils.isEmpty(needAnswer)&&"1".equals(needAnswer)){
						holder.submit_num.setVisibility(View.VISIBLE);
						if("t4".equals(workInfo.getHwType())){
							if(TextUtils.isEmpty(compeletNum)){
								
							}else{
								holder.submit_num.setText("已确认"+compeletNum+"人");
							}
						}else{
							if(TextUtils.isEmpty(compeletNum)){
								
							}else{
								holder.submit_num.setText("已提交 "+compeletNum+"人");
							}													
						}
	
						// max_num is hidden when the total is missing; submit_num turns green only
						// together with a shown total.
						if(TextUtils.isEmpty(totalNum)){
							holder.max_num.setVisibility(View.GONE);
						}else{
							holder.submit_num.setTextColor(0xff86bb71);
							holder.max_num.setVisibility(View.VISIBLE);
							holder.max_num.setText("共"+totalNum+"人");
						}
					}else{
						// Here a missing completed count hides submit_num itself, instead of
						// leaving its earlier text in place.
						holder.submit_num.setVisibility(View.VISIBLE);
						holder.max_num.setVisibility(View.VISIBLE);
						if(TextUtils.isEmpty(compeletNum)){
							holder.submit_num.setVisibility(View.GONE);
						}else{
							holder.submit_num.setText("已参与"+compeletNum+"人");
						}

						if(TextUtils.isEmpty(totalNum)){
							holder.max_num.setVisibility(View.GONE);
						}else{
							holder.submit_num.setTextColor(0xff86bb71);
							holder.max_num.setVisibility(View.VISIBLE);
							holder.max_num.setText("共"+totalNum+"人");
						}
					}				
				}else{
					holder.submit_num.setVisibility(View.VISIBLE);
					if("t4".equals(workInfo.getHwType())){
						if(TextUtils.isEmpty(compeletNum)){
							
						}else{
							holder.submit_num.setText("已确认"+compeletNum+"人");
						}
					}else{
						if(TextUtils.isEmpty(compeletNum)){
							
						}else{
							holder.submit_num.setText("已提交 "+compeletNum+"人");
						}													
					}
	
					if(TextUtils.isEmpty(totalNum)){
						holder.max_num.setVisibility(View.GONE);
					}else{
						holder.submit_num.setTextColor(0xff86bb71);
						holder.max_num.setVisibility(View.VISIBLE);
						holder.max_num.setText("共"+totalNum+"人");
					}					
				}
				
			}
		}
	}
	
	/**
	 * 部分文本颜色
	 *
	 */
	private void setTextSpan(TextView tv, String text,int start,int end,int color){
		// Only characters from start up to end (exclusive) get the foreground colour span.
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
		// edge.
		SpannableStringBuilder style=new SpannableStringBuilder(text);  
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xff86bb71);  
        style.setSpan(redSpan,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        tv.setText(style);
	}
	
	
	/**
	 * 班级完成总人数
	 * @param classInfoList
	 * @return
	 */
	private String getCompeletNum(List<WorkClassInfoBean> classInfoList){
		int cNum = 0;
		for (WorkClassInfoBean clazzInfo : classInfoList) {
			try {
				cNum = cNum + Integer.parseInt(clazzInfo.getCompeletNum());
			}catch (Exception e) {
				return null;
			}
		}
		return String.valueOf(cNum);
	}
	/**
	 * 班级总共总人数
	 * @param classInfoList
	 * @return
	 */
	private String getTotalNum(List<WorkClassInfoBean> classInfoList){
		int cNum = 0;
		for (WorkClassInfoBean clazzInfo : classInfoList) {
			try {
				cNum = cNum + Integer.parseInt(clazzInfo.getTotalNum());
			}catch (Exception e) {
				return null;
			}
		}
		return String.valueOf(cNum);
	}
	
	/**
	 * 获取学生Id
	 * @return
	 */
	private String getStudentId() {
		// Returns the class id of the user object stored under "eyu.user", or an empty string when
		// no such object is stored.
		String cid = "";
		JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (mJyUser != null) {
			cid = mJyUser.getClassid();
		}
		
		return cid;
	}
		
	
	/**
	 * 设置作业描述
	 * @param workInfo
	 * @param holder
	 */
	@SuppressLint("NewApi")
	private void setWorkDes (NewHomeWorkItem workInfo,ViewHolder holder) {
		// Description layout by fromType. "2" uses desc with an optional icon, while "1" and "3"
		// use the short guidance label plus the guidance text. Other values leave these views as
		// they are.
		if("2".equals(workInfo.getFromType())){
			holder.guidance_tv.setVisibility(View.GONE);
			holder.guidance_des.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.desc.setVisibility(View.VISIBLE);
			if ("t4".equals(workInfo.getHwType())) {
				holder.icon.setVisibility(View.VISIBLE);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_work_notify);
				// setBackground exists from API 16; older devices take the setBackgroundDrawable
				// call.
				if (Build.VERSION.SDK_INT >= 16) {
					holder.icon.setBackground(drawable);
				} else {
					holder.icon.setBackgroundDrawable(drawable);
				}
				// The five leading spaces match the five that filterEnterSymbol adds after each
				// line break, so every line of the text starts at the same indent.
				holder.desc.setText("     " + filterEnterSymbol(workInfo.getContent()));
			} else {
				holder.icon.setVisibility(View.GONE);
				holder.desc.setText(workInfo.getContent());
			}
		}else if("1".equals(workInfo.getFromType())){
			holder.guidance_tv.setVisibility(View.VISIBLE);
			holder.guidance_des.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
			holder.desc.setVisibility(View.GONE);
			String subject = workInfo.getSubject();
			String content = workInfo.getContent();
			if (TextUtils.isEmpty(subject)) {
				holder.guidance_tv.setVisibility(View.GONE);
			} else {
				holder.guidance_tv.setVisibility(View.VISIBLE);
				// The label keeps at most the first two characters of the subject; for example, a
				// four-character subject shows only its first two.
				if(subject.length() > 2){
					subject = subject.substring(0, 2);
				}
				holder.guidance_tv.setText(subject);
			}

			if (TextUtils.isEmpty(content)) {
				holder.guidance_des.setVisibility(View.GONE);
			}else {
				holder.guidance_des.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(subject)) {
					holder.guidance_des.setText(filterEnterSymbol(workInfo.getContent()));
				}else {
					// The ten-space prefix is added only when the subject label is shown; without
					// a subject, the content starts at the left edge.
					holder.guidance_des.setText("          " + filterEnterSymbol(workInfo.getContent()));
				}
			}
		}else if("3".equals(workInfo.getFromType())){
			holder.guidance_tv.setVisibility(View.VISIBLE);
			holder.guidance_des.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
			holder.desc.setVisibility(View.GONE);
			String subject = workInfo.getSubject();
			// For fromType "3" an empty subject hides both the label and the content, so the
			// content is shown only together with a subject.
			if (TextUtils.isEmpty(subject)) {
				holder.guidance_tv.setVisibility(View.GONE);
				holder.guidance_des.setVisibility(View.GONE);
			} else {
				holder.guidance_tv.setVisibility(View.VISIBLE);
				holder.guidance_des.setVisibility(View.VISIBLE);
				if(subject.length() > 2){
					subject = subject.substring(0, 2);
				}
				holder.guidance_tv.setText(subject);
				holder.guidance_des.setText("          " + filterEnterSymbol(workInfo.getContent()));

			}
		}
		
	}
	
	
	/**
	 * 过來回車 設置空格 對工作描述過濾
	 * @param des
	 * @return
	 */
	private String filterEnterSymbol(String des) {
		// replaceAll takes a regex, but a newline has no special meaning in one, so each line
		// break just gets five spaces after it: "a\nb" becomes "a\n     b". The text passed in
		// must not be null.
		return des.replaceAll("\n", "\n     ");
		
	}
	
	/**
	 * 提交状态 
	 * @param workInfo
	 * @param holder
	 */
	@SuppressLint("ResourceAsColor")
	private void setCommitStatus(NewHomeWorkItem workInfo,ViewHolder holder){
		
		String fromType=workInfo.getFromType();//1为引导，2为通知，typeId 3为考试
		String needAnswer=workInfo.getNeedAnswer();//0不需要确认，显示已参与，1需要确认显示已提交/已确认

		// One of Incomplete and complete is visible and no_answer is set to GONE in every branch;
		// INVISIBLE rather than GONE keeps the hidden view's space. getHasSubmit() returning 2
		// counts as done. hwType "t4" switches the words to confirmed or unconfirmed, and fromType
		// "1" with needAnswer other than "1" uses participated or not participated.
		if(!TextUtils.isEmpty(fromType)&&"1".equals(fromType)){
			if(!TextUtils.isEmpty(needAnswer)&&"1".equals(needAnswer)){
				if (workInfo.getHasSubmit() == 2) {
					holder.no_answer.setVisibility(View.GONE);
					holder.Incomplete.setVisibility(View.INVISIBLE);
					holder.complete.setVisibility(View.VISIBLE);
					
					//针对通知
					if ("t4".equals(workInfo.getHwType())) {
						holder.complete.setText("已确认");
					}else {
						holder.complete.setText("已完成");
					}
				} else {
					holder.no_answer.setVisibility(View.GONE);
					holder.Incomplete.setVisibility(View.VISIBLE);
					holder.complete.setVisibility(View.INVISIBLE);
					
					//针对通知
					if ("t4".equals(workInfo.getHwType())) {
						holder.Incomplete.setText("未确认");
					}else {
						holder.Incomplete.setText("未完成");
					}
				}
			}else{
				if (workInfo.getHasSubmit() == 2) {
					holder.no_answer.setVisibility(View.GONE);
					holder.Incomplete.setVisibility(View.INVISIBLE);
					holder.complete.setVisibility(View.VISIBLE);
					holder.complete.setText("已参与");
				} else {
					holder.no_answer.setVisibility(View.GONE);
					holder.Incomplete.setVisibility(View.VISIBLE);
					holder.complete.setVisibility(View.INVISIBLE);
					holder.Incomplete.setText("未参与");
				}
			}
			
		}else{
			
			if (workInfo.getHasSubmit() == 2) {
				//针对通知
				holder.Incomplete.setVisibility(View.INVISIBLE);
				holder.complete.setVisibility(View.VISIBLE);
				holder.no_answer.setVisibility(View.GONE);
				if ("t4".equals(workInfo.getHwType())) {
					holder.complete.setText("已确认");
				}else {
					holder.complete.setText("已完成");
				}
			} else {
				holder.no_answer.setVisibility(View.GONE);
				holder.Incomplete.setVisibility(View.VISIBLE);
				holder.complete.setVisibility(View.INVISIBLE);
				
				//针对通知
				if ("t4".equals(workInfo.getHwType())) {
					holder.Incomplete.setText("未确认");
				}else {
					holder.Incomplete.setText("未完成");
				}
			}
		}
	}
	
	
	
	
	/**
	 * 设置时间线
	 * @param workInfo
	 * @param holder
	 */
	@SuppressLint("ResourceAsColor")
	private void setTimeLine(NewHomeWorkItem workInfo, ViewHolder holder) {
		holder.date_of_day.setVisibility(View.GONE);
		holder.date_of_month.setVisibility(View.GONE);
		holder.date_of_day_num.setVisibility(View.VISIBLE);
		holder.date_of_month_num.setVisibility(View.VISIBLE);
		
		// getYearOrMonth with selector 2 feeds the day-number view, and with selector 1 the month
		// view, after passing through WorkUtil.getMonth. Sizes and colour are set again on each
		// bind: 24sp for the day and 12sp for the month.
		String day = WorkUtil.getYearOrMonth(2, workInfo.getCreateTime());
		holder.date_of_day_num.setText(day);
		holder.date_of_day_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		holder.date_of_day_num.setTextColor(0xff9aa6b4);
		String month = WorkUtil.getYearOrMonth(1, workInfo.getCreateTime());
		holder.date_of_month_num.setText(WorkUtil.getMonth(month));
		holder.date_of_month_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		holder.date_of_month_num.setTextColor(0xff9aa6b4);
	}
	
	
	
	
	/**
	 * Replaces the list reference without copying it and redraws, so getView and getCount read the
	 * new list from then on.
	 */
	public void setList(List<NewHomeWorkItem> listForNews) {
		mWorkList = listForNews;
		notifyDataSetChanged();
	}
	
	
	/**
	 * Cached child views of one row, created once per inflated row and kept as its tag.
	 */
	public class ViewHolder {
		public RelativeLayout layout;
		public TextView date_of_day; //今日，昨日,作业
		public TextView date_of_day_num; //时间线上的日数
		public TextView date_of_month; //月
		public TextView date_of_month_num; //时间线上的月
		public TextView desc; 
		public ImageView icon;
		public View line; // 作业
		public View item_line;// 每个item下面的线
		public View head; //头部
		public LinearLayout layout_teacher; //老师角色，班级名称和提交数目
		public TextView submit_num;
		public TextView max_num;
		public TextView work_class;
		public TextView delete;
		public RelativeLayout layout_parent; // 家长、学生角色，未完成和完成状态以及时间
		public TextView Incomplete;
		public TextView complete;
		public TextView submit;
		public TextView time;
		public TextView no_answer;
		
		public TextView rightCount;
		//以前老版本字段，现在逻辑依然存在
		public TextView guidance_tv;
		public TextView guidance_des;
	}
	
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}
	
	
	
	/**
	 * 删除作业
	 * @param workInfo
	 */
	private void deleteHomeWork(final NewHomeWorkItem workInfo) {
		// The listener is set before any delete call below, because the outcome is reported only
		// through it.
		NewHomeWorkDelManager delManager = new NewHomeWorkDelManager();
		delManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String result) {
				// Error text is shown as given; an empty message shows nothing.
				if (!TextUtils.isEmpty(result)) {
					 Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				// Only the exact result string "000000" counts as success. Any other result,
				// including an empty one, shows the failure toast.
				if ( !TextUtils.isEmpty(result) && "000000".equals(result)) {
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
					
					//删除数据列表
					if ( mWorkList != null && mWorkList.size() > 0 && mWorkList.contains(workInfo) ) {
						// Reached only while the item is still in the list, so a repeated success
						// for the same item changes nothing. When the list becomes empty, a
						// work_delete_all bundle is posted first. work_delete_success is always
						// posted next, and the view is refreshed last.
						mWorkList.remove(workInfo);
						
						if (mWorkList.size()==0) {
							Bundle mbBundle = new Bundle();
							mbBundle.putString("work_delete_all", "success");
							EventBus.getDefault().post(mbBundle);
							
						}
						
						
						//发送删除成功消息
						Bundle mbBundle = new Bundle();
						mbBundle.putString("work_delete_success", "success");
						EventBus.getDefault().post(mbBundle);
						
						notifyDataSetChanged();
					}
				} else {
					 Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
				} 
			}
			
		});
		
		// cid and phid come from the first class only, and both stay empty strings when the item
		// has no class info.
		List<WorkClassInfoBean> infoBeans = workInfo.getClassInfoBeans();
		String cid = "";
		String phid = "";
		if ( infoBeans != null && infoBeans.size() > 0 ) {
			cid = infoBeans.get(0).getCid();
			phid = infoBeans.get(0).getPhid();
		}
		
		//区分是作业删除还是引导删除
		HashMap<String, String> map = new HashMap<String, String>();
		// fromType "1" deletes by phid, "3" by getHgid(), and any other value by getHgid() plus
		// cid. The type key names the branch taken, for the analytics event.
		if ( "1".equals(workInfo.getFromType())) { // 引导
			delManager.deleteGuidance(phid);
			map.put("type", "work_teacher_delete_guidance");
		} else if ( "3".equals(workInfo.getFromType())) {
			delManager.deleteExam(workInfo.getHgid());
			map.put("type", "work_teacher_delete_exam");
		} else {// 作业
			delManager.deletehomeWork(workInfo.getHgid(), cid);
			map.put("type", "work_teacher_delete_homework");
		}
		
		// The analytics event is recorded as soon as the request is sent, before its result is
		// known.
		UmengEvent.addEvent(mContext, "action_work_detail",map);
		
	}
	
	
	
	class ItemDelListener implements View.OnClickListener {
		private NewHomeWorkItem workInfo;
		
		public ItemDelListener(NewHomeWorkItem info) {
			workInfo = info;
		}
		
		@Override
		public void onClick(View view) {
			// The left button confirms: it dismisses the dialog first, then starts deleteHomeWork
			// for the item captured when the row was bound. The right button only dismisses.
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
					.getInstance(HomeWorkAdapter.this.mContext);
			dialogBuilder
					.withTitle("确定要删除作业吗？删除后学生将无法查看")
					.withMessage(null);
			dialogBuilder
					.withDividerColor(null)
					.withButtonLeftText("删除")
					.withButtonRightText("取消")
					.setButtonLeftClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
							deleteHomeWork(workInfo);
						}
					}).setButtonRightClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
						}
					}).show();
		}
	}
	
}
