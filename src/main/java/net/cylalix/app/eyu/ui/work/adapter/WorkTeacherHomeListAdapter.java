/*
 * Binds each homework item to a row of the teacher home list. getView reuses or inflates the
 * teacher row layout, then writes the description and then the name and submission ratio of the
 * item's first class. The description follows the same fromType and hwType rules as the student
 * list. The ratio draws its completed part larger and in colour. setList swaps the list held in
 * mWorkList and redraws.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;
import net.cylalix.app.eyu.ui.work.bean.WorkClassInfoBean;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

public class WorkTeacherHomeListAdapter extends ArchivesAutoLoadAdapter<NewHomeWorkItem> {

    private Context mContext;
    /**
     * Read by getCount, getItem and getView. setList replaces only this field, not the list given
     * to the superclass.
     */
    private List<NewHomeWorkItem> mWorkList;

    public WorkTeacherHomeListAdapter(Context context, List<NewHomeWorkItem> list) {
        super(context, list);
        mContext = context;
        mWorkList = list;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mWorkList.size();
    }

    @Override
    public long getItemId(int arg0) {
        // The position is used as the id, so ids change whenever setList supplies a different
        // list.
        return arg0;
    }

    @Override
    public NewHomeWorkItem getItem(int arg0) {
        return mWorkList.get(arg0);
    }

    public void setList(List<NewHomeWorkItem> listForNews) {
        mWorkList = listForNews;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleViewHolder viewHolder = SimpleViewHolder.get(mContext, convertView, parent,
                R.layout.work_teacher_home_list_item);
        NewHomeWorkItem workItem = mWorkList.get(position);
        setWorkDes(workItem, viewHolder);
        // This row has no separate status pass, so all progress shown comes from the first class
        // entry.
        setSubmitNumView(workItem, viewHolder);
        return viewHolder.getConvertView();
    }
    
    /**
     * For fromType "2", the icon appears only for hwType "t4". For "1" and "3", the subject label
     * is cut to two characters or hidden when empty. Any other fromType leaves the views as the
     * reused row had them.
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
                // Keeps the first two characters, so "abcd" becomes "ab".
                if(subject.length()>2){
                    subject = subject.substring(0, 2);
                }
                guidance_tv.setText(subject);      
            }
            
            if(TextUtils.isEmpty(content)){
                tv_desc.setVisibility(View.GONE);
            }else{
                tv_desc.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(subject)){
                    tv_desc.setText(filterEnterSymbol(workInfo.getContent()));
                }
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
     * Inserts five spaces after each newline, so "a\nb" becomes "a\n     b". The pattern is a
     * regular expression, and a newline has no special meaning in one.
     */
    private String filterEnterSymbol(String des){
        return des.replaceAll("\n", "\n     ");
    }
    
    /**
     * Reads only the first class entry, however many classes the item lists.
     */
    private void setSubmitNumView(NewHomeWorkItem workInfo, SimpleViewHolder viewHolder) {
        TextView work_class = (TextView) viewHolder.getView(R.id.tv_cate);
        TextView submit_num = (TextView) viewHolder.getView(R.id.submit_num);
        List<WorkClassInfoBean> classInfoList = workInfo.getClassInfoBeans();
        if(classInfoList != null && classInfoList.size() > 0){
            WorkClassInfoBean classInfoBean = classInfoList.get(0);
            String name = classInfoBean.getcName();
            String compeletNum = classInfoBean.getCompeletNum();
            String totalNum = classInfoBean.getTotalNum();
            work_class.setText(name);
            StringBuilder strBuilder = new StringBuilder("");
            // Without a completed count the ratio is hidden even when a total exists. With a
            // completed count but no total, the row shows just the count, for example "7".
            if(TextUtils.isEmpty(compeletNum)) {
                submit_num.setVisibility(View.GONE);
            }else{
                submit_num.setVisibility(View.VISIBLE);
                strBuilder.append(compeletNum);
                if(!TextUtils.isEmpty(totalNum)){
                    strBuilder.append("/"+totalNum);
                }
                SpannableStringBuilder builder1 = new SpannableStringBuilder(strBuilder.toString());
                ForegroundColorSpan redSpan = new ForegroundColorSpan(0xff13d16d);
                // For "12/40", the colour and size spans cover characters 0 to 2, so only "12"
                // stands out. The size goes through DisplayUtil.sp2px because the single-argument
                // AbsoluteSizeSpan takes pixels.
                builder1.setSpan(redSpan, 0, compeletNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DisplayUtil.sp2px(mContext, 18));
                builder1.setSpan(sizeSpan, 0, compeletNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                submit_num.setText(builder1);
            }
        }else{
            // Clears the class name so a reused row does not keep the previous item's class.
            work_class.setText("");
            submit_num.setVisibility(View.GONE);
        }
    }
    
    
    
    /**
     * Sums every class's completed count. Any value that fails to parse, including null, returns
     * null, and an empty list yields "0".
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
     * Sums every class's total count with the same rule: a parse failure returns null and an empty
     * list yields "0".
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
