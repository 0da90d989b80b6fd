/*
 * Binds each homework item to a row of the student home list. getView reuses or inflates the
 * student row layout, then fills it in three passes: description, completion status and counts.
 * Each pass branches mainly on the item's fromType, hwType, needAnswer and hasSubmit values. Class
 * counts come from the class entry whose id matches the class id of the user stored in application
 * storage, so a row shows the figures for the current user's class. Branches set visibility as
 * well as text, because a reused row keeps whatever the previous item left on it.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;
import net.cylalix.app.eyu.ui.work.bean.WorkClassInfoBean;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

public class WorkStudentHomeListAdapter extends ArchivesAutoLoadAdapter<NewHomeWorkItem>{

    private Context mContext;
    /**
     * Backing list read by getCount, getItem and getView. setList replaces only this field, so
     * after a call it can differ from the list given to the superclass constructor.
     */
    private List<NewHomeWorkItem> mWorkList;
    
    public WorkStudentHomeListAdapter(Context context, List<NewHomeWorkItem> list) {
        super(context, list);
        mContext = context;
        mWorkList = list;
    }
    
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns 0 for every position, which is not a valid resource id, so no swipe layout is
        // supplied for any row.
        return 0;
    }
    @Override
    public int getCount() {
        return mWorkList.size();
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids are not stable across setList or any reordering
        // of the list.
        return arg0;
    }

    @Override
    public NewHomeWorkItem getItem(int arg0) {
        return mWorkList.get(arg0);
    }
    
    /**
     * Stores the caller's list by reference and redraws. Later changes made to that list appear
     * only after another notify.
     */
    public void setList(List<NewHomeWorkItem> listForNews){
        mWorkList = listForNews;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed in so a recycled row can be reused instead of inflating the layout
        // again.
        SimpleViewHolder viewHolder = SimpleViewHolder.get(mContext, convertView, parent, R.layout.work_student_home_list_item);
        NewHomeWorkItem workItem = mWorkList.get(position);
        // The three passes write disjoint sets of views (icon and text, status labels, count
        // labels), so their order does not affect the result.
        setWorkDes(workItem, viewHolder);
        setCommitStatus(workItem, viewHolder);
        setSubmitNumView(workItem, viewHolder);
        return viewHolder.getConvertView();
    }
    
    /**
     * For fromType "2", content is shown with no subject label, and the notify icon is shown only
     * for hwType "t4". For "1" and "3", the icon is hidden and the subject label shows at most two
     * characters. Any other fromType leaves these three views as the reused row had them.
     */
    private void setWorkDes(NewHomeWorkItem workInfo, SimpleViewHolder viewHolder){
        ImageView icon = viewHolder.getView(R.id.icon);
        TextView guidance_tv = viewHolder.getView(R.id.guidance_tv);
        TextView tv_desc = viewHolder.getView(R.id.tv_desc);
        // 微校园派发作业
        if("2".equals(workInfo.getFromType())){
            guidance_tv.setVisibility(View.GONE);      
            tv_desc.setVisibility(View.VISIBLE);
            if("t4".equals(workInfo.getHwType())){
                icon.setVisibility(View.VISIBLE);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_work_notify);
                // setBackground exists only from API 16, so older devices take the
                // setBackgroundDrawable path.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){//API 16
                    icon.setBackground(drawable);
                }else{
                    icon.setBackgroundDrawable(drawable);
                }
            }else{
                icon.setVisibility(View.GONE);
                tv_desc.setText(workInfo.getContent());
            }
            tv_desc.setText(workInfo.getContent());
        }
        // 教研派发作业
        else if("1".equals(workInfo.getFromType())){
            icon.setVisibility(View.GONE);
            tv_desc.setVisibility(View.VISIBLE);
            String subject = workInfo.getSubject();
            String content = workInfo.getContent();
            
            if(TextUtils.isEmpty(subject)){
                guidance_tv.setVisibility(View.GONE); 
            }else{
                guidance_tv.setVisibility(View.VISIBLE);
                // Keeps only the first two characters, so "abcd" is shown as "ab". Subjects of one
                // or two characters are shown whole.
                if(subject.length()>2){
                    subject = subject.substring(0, 2);
                }
                guidance_tv.setText(subject);      
            }
            
            // Only this branch hides the description when content is empty. Branches "2" and "3"
            // leave it visible with whatever text content holds.
            if(TextUtils.isEmpty(content)){
                tv_desc.setVisibility(View.GONE);
            }else{
                tv_desc.setVisibility(View.VISIBLE);
                tv_desc.setText(workInfo.getContent());
            }
        }
        // 上传图片作业
        else if("3".equals(workInfo.getFromType())){
            icon.setVisibility(View.GONE);
            tv_desc.setVisibility(View.VISIBLE);
            String subject = workInfo.getSubject();
            if(TextUtils.isEmpty(subject)){
                guidance_tv.setVisibility(View.GONE);      
            }else{
                guidance_tv.setVisibility(View.VISIBLE);
                if(subject.length()>2){
                    subject = subject.substring(0, 2);
                }
                guidance_tv.setText(subject);      
            }
            tv_desc.setText(workInfo.getContent());
        }
    }
    
    
    
    /**
     * Shows exactly one of the two status labels. The other is set to INVISIBLE rather than GONE,
     * so it keeps its space in the row, and no_answer is hidden on every path. hasSubmit equal to
     * 2 counts as submitted; any other value counts as not submitted. hwType "t4" switches the
     * wording from done/not done to confirmed/not confirmed.
     */
    private void setCommitStatus(NewHomeWorkItem workInfo, SimpleViewHolder viewHolder){
        String fromType = workInfo.getFromType();
        String needAnswer = workInfo.getNeedAnswer();
        
        TextView complete = viewHolder.getView(R.id.complete_status);
        TextView Incomplete = viewHolder.getView(R.id.not_complete_status);
        TextView no_answer = viewHolder.getView(R.id.no_answer);
        TextView complete_time = viewHolder.getView(R.id.complete_time);
        // Research items ("1") split further on needAnswer: "1" uses the done or confirmed
        // wording, and anything else uses the participated wording. Every other fromType,
        // including null, falls to the last branch.
        if(!TextUtils.isEmpty(fromType)&&"1".equals(fromType)){
            // 教研题
            //在规定的时间完成答题
            if(!TextUtils.isEmpty(needAnswer)&&"1".equals(needAnswer)){
                //已完成
                if (workInfo.getHasSubmit() == 2) {
                    no_answer.setVisibility(View.GONE);
                    Incomplete.setVisibility(View.INVISIBLE);
                    complete.setVisibility(View.VISIBLE);
                    if("t4".equals(workInfo.getHwType())){
                        complete.setText(  "已确认");
                    }else{
                        complete.setText(  "已完成");
                    }
                } 
                // 未完成
                else {
                    no_answer.setVisibility(View.GONE);
                    Incomplete.setVisibility(View.VISIBLE);
                    complete.setVisibility(View.INVISIBLE);
                    if("t4".equals(workInfo.getHwType())){
                        Incomplete.setText(  "未确认");
                    }else{
                        Incomplete.setText("未完成" );                        
                    }
                }    
                
            }
            else{
               // 已参与
                if (workInfo.getHasSubmit() == 2) {
                    no_answer.setVisibility(View.GONE);
                    Incomplete.setVisibility(View.INVISIBLE);
                    complete.setVisibility(View.VISIBLE);
                    complete.setText("已参与");
                } 
                else {
                    no_answer.setVisibility(View.GONE);
                    Incomplete.setVisibility(View.VISIBLE);
                    complete.setVisibility(View.INVISIBLE);
                    Incomplete.setText("未参与" );
                }
            }
            
        }
        else{  
            // 学生提交时
            if (workInfo.getHasSubmit() == 2) {
                Incomplete.setVisibility(View.INVISIBLE);
                complete.setVisibility(View.VISIBLE);
                no_answer.setVisibility(View.GONE);
                if("t4".equals(workInfo.getHwType())){
                    complete.setText(  "已确认");
                }else{
                    complete.setText(  "已完成");
                }              
            } else {
                
                no_answer.setVisibility(View.GONE);
                Incomplete.setVisibility(View.VISIBLE);
                complete.setVisibility(View.INVISIBLE);
                if("t4".equals(workInfo.getHwType())){
                    Incomplete.setText(  "未确认");
                }else{
                    Incomplete.setText("未完成" );                        
                }
            }
        } 
        // complete_time receives the owner's name on every path, after the status has been chosen.
        complete_time.setText(workInfo.getOwnerName());
    }
    
    /**
     * Returns the class id of the user stored under "eyu.user", or an empty string when no user
     * object is stored. setSubmitNumView compares this value with each class's cid.
     */
    private String getStudentId() {
        String cid = "";
        JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (mJyUser != null) {
            cid = mJyUser.getClassid();
        }
        return cid;
    }
    
    // the color argument is ignored; the span always uses the same color
    private void setTextSpan(TextView tv, String text, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xff86bb71);
        // Colours characters from start up to, but not including, end. Callers pass 4 to skip the
        // four-character prefix ("已提交 " or "已确认:"), so "已提交 3/10" with end 5 colours only "3".
        builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);
    }
    
    /**
     * Fills complete_count and right_count. It first takes the completed and total numbers from
     * the first class whose cid equals getStudentId(). If no class matches, both numbers stay
     * empty and every ratio text is skipped. Research items show question counts for hwType "5",
     * submitted or confirmed ratios for other hwTypes when needAnswer is "1", and a participation
     * ratio otherwise. Picture items show question counts, and other items show a submitted or
     * confirmed ratio.
     */
    private void setSubmitNumView(NewHomeWorkItem workInfo, SimpleViewHolder viewHolder) {
        List<WorkClassInfoBean> classInfoList = workInfo.getClassInfoBeans();
        String totalNum = "";
        String compeletNum = "";
        String needAnswer = workInfo.getNeedAnswer();
        String fromType = workInfo.getFromType();
        String mStudentId = getStudentId();
        TextView submit = (TextView) viewHolder.getView(R.id.complete_count);
        TextView rightCount = (TextView)viewHolder.getView(R.id.right_count);
        // An empty or null class list hides both count views.
        if(classInfoList != null && classInfoList.size() > 0){
            for(int i = 0; i< classInfoList.size(); i++){
                WorkClassInfoBean classInfoBean = classInfoList.get(i);
                String cid = classInfoBean.getCid();
                // The first matching class wins. Later entries with the same cid are ignored
                // because of the break.
                if(mStudentId.equals(cid)){
                    compeletNum = classInfoBean.getCompeletNum();
                    totalNum = classInfoBean.getTotalNum();
                    break;
                }
            }
            // 教研题
            if(!TextUtils.isEmpty(fromType)&&"1".equals(fromType)){
              //在规定的时间完成答题
                rightCount.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(needAnswer)&&"1".equals(needAnswer)){
                    submit.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(workInfo.getHwType())&&"5".equals(workInfo.getHwType())){
                        if (workInfo.getHasSubmit() == 2) {
                            // 共几题
                            submit.setText("共"+workInfo.getQuestionNum()+"题");
                            // 正确几题
                            rightCount.setVisibility(View.VISIBLE);
                            rightCount.setText("正确"+workInfo.getRightNum()+"题");
                        }else{
                            // 共几题
                            submit.setText("共"+workInfo.getQuestionNum()+"题");
                        }
                    }else{
                        // Clears text left over from a reused row, since the ratio below is
                        // written only when both numbers are present.
                        submit.setText("");
                        if("t4".equals(workInfo.getHwType())){
                            // 已确认：2/6
                            if(!TextUtils.isEmpty(totalNum)&&!TextUtils.isEmpty(compeletNum)){
                                // With compeletNum "12" and totalNum "30", the text is "已确认:12/30"
                                // and characters 4 to 6, that is "12", are coloured.
                                setTextSpan(submit, "已确认:"+compeletNum+"/"+totalNum,4, 4+compeletNum.length(), 0xff86bb71);
                            }
                        }else{
                            // 已提交 2/6
                            if(!TextUtils.isEmpty(totalNum)&&!TextUtils.isEmpty(compeletNum)){
                                setTextSpan(submit, "已提交 "+compeletNum+"/"+totalNum,4, 4+compeletNum.length(), 0xff86bb71);
                            }
                        }
                        
                    }
                }
                else{
                    // 已参与:2/6
                    if(!TextUtils.isEmpty(totalNum)&&!TextUtils.isEmpty(compeletNum)){
                        submit.setVisibility(View.VISIBLE);
                        setTextSpan(submit, "已参与:"+compeletNum+"/"+totalNum,4, 4+compeletNum.length(), 0xff86bb71);
                    }else{
                        // This branch and the last branch hide the count when the numbers are
                        // missing; the needAnswer branch empties it.
                        submit.setVisibility(View.GONE);
                    }
                }    
                
            }
            // 图片作业
            else if(!TextUtils.isEmpty(fromType)&&"3".equals(workInfo.getFromType())){
                // Picture items use only the item's question and right numbers, so the matched
                // class figures are not shown here.
                submit.setVisibility(View.VISIBLE);
                if (workInfo.getHasSubmit() == 2) {
                    // 共几题，正确几题
                    submit.setText("共"+workInfo.getQuestionNum()+"题");
                    rightCount.setVisibility(View.VISIBLE);
                    rightCount.setText("正确"+workInfo.getRightNum()+"题");
                }else{
                    // 共几题
                    submit.setText("共"+workInfo.getQuestionNum()+"题");
                    rightCount.setVisibility(View.GONE);
                }
            }
            else{
                submit.setVisibility(View.GONE);
                if("t4".equals(workInfo.getHwType())){
                    // 已确认：2/6
                    if(!TextUtils.isEmpty(totalNum)&&!TextUtils.isEmpty(compeletNum)){
                        submit.setVisibility(View.VISIBLE);
                        setTextSpan(submit, "已确认:"+compeletNum+"/"+totalNum,4, 4+compeletNum.length(), 0xff86bb71);
                    }
                }else{
                    // 已提交 2/6
                    if(!TextUtils.isEmpty(totalNum)&&!TextUtils.isEmpty(compeletNum)){
                        submit.setVisibility(View.VISIBLE);
                        setTextSpan(submit, "已提交 "+compeletNum+"/"+totalNum,4, 4+compeletNum.length(), 0xff86bb71);
                    }
                }
                rightCount.setVisibility(View.GONE);
            }
        }else{
            submit.setVisibility(View.GONE);
            rightCount.setVisibility(View.GONE);
        }
    }
    
    /**
     * Sums the completed count of every class. If any value fails to parse, including null, the
     * whole result is null, and an empty list yields "0". The int sum wraps silently if it passes
     * the int range.
     */
    private String getCompeletNum(List<WorkClassInfoBean> classInfoList) {
        int num = 0;

        for (WorkClassInfoBean clazzInfo : classInfoList) {
            try {
                num += Integer.parseInt(clazzInfo.getCompeletNum());
            } catch (Exception e) {
                return null;
            }
        }

        return String.valueOf(num);
    }

    /**
     * Applies the same rule as getCompeletNum to the total counts: a parse failure returns null
     * and an empty list yields "0".
     */
    private String getTotalNum(List<WorkClassInfoBean> classInfoList) {
        int num = 0;

        for (WorkClassInfoBean clazzInfo : classInfoList) {
            try {
                num += Integer.parseInt(clazzInfo.getTotalNum());
            } catch (Exception e) {
                return null;
            }
        }

        return String.valueOf(num);
    }
}
