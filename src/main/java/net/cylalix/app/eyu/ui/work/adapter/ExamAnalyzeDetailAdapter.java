/*
 * Renders one row per exam question for a results-analysis list, backed by the list given to the
 * constructor. getView inflates or recycles a row, caches its views in ViewHolder and hands the
 * question to setView. setView draws the question HTML with a type prefix, then for student or
 * parent users the answer summary and analysis, then the options. Each option view comes from
 * createOptionItem, driven by its isRight and selected flags. True/false questions get a
 * two-option list built from the answer letters instead of the question's own options. The user
 * type string passed at construction decides whether the answer section is shown.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.ExamOptionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.utils.URLImageParser;

public class ExamAnalyzeDetailAdapter extends ArchivesAutoLoadAdapter<ExamQuestionBean> {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<ExamQuestionBean> mList;
    /**
     * Compared with the TEACHER, STUDENT and PARENT strings of UserType; setView calls equals on
     * it, so it must not be null.
     */
    private String mUserType;
    
    public ExamAnalyzeDetailAdapter(Context context, List<ExamQuestionBean> list, String userType) {
        super(context, list);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        mUserType = userType;
    }

    /**
     * A null list counts as zero rows, so the ListView shows nothing.
     */
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ExamQuestionBean getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, so only new rows pay for
        // inflation and findViewById.
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.exam_analyze_detail_item, null);
            holder = new ViewHolder();
            holder.tv_question = (TextView)convertView.findViewById(R.id.tv_question);
            holder.layout_option = (LinearLayout)convertView.findViewById(R.id.layout_option);
            holder.layout_desc = (LinearLayout)convertView.findViewById(R.id.layout_desc);
            holder.tv_right_answer = (TextView)convertView.findViewById(R.id.tv_right_answer);
            holder.tv_analyze_answer = (TextView)convertView.findViewById(R.id.tv_analyze_answer);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        ExamQuestionBean examQuestionBean = mList.get(position); 
        // All content is set again in setView because a recycled row still holds the previous
        // question's text and options.
        setView(holder, examQuestionBean);
        
        return convertView;
    }
    
    private void setView(ViewHolder holder, ExamQuestionBean bean) {
        // 题目
        int questionType = bean.getType();
        // Types other than 0, 1 and 2 get an empty prefix, so only the content is shown.
        String questionTypeStr = "";
        if(questionType == 0) {
            questionTypeStr = "(单选) ";
        } else if(questionType == 1) {
            questionTypeStr = "(多选) ";
        } else if(questionType == 2) {
            questionTypeStr = "(判断) ";
        }
        
        // The parser is bound to the question TextView so images inside the content HTML load into
        // that view.
        URLImageParser imageGetter = new URLImageParser(holder.tv_question);
        // The type prefix (single choice, multiple choice or true/false) is wrapped in a grey font
        // tag ahead of the content HTML, so both go through one fromHtml call.
        Spanned questionText = Html.fromHtml("<font color='#a1a1a1'>" + questionTypeStr + "</font>" + bean.getContent(), imageGetter, null);
        holder.tv_question.setText(questionText);

        // Teachers never see the answer summary or analysis; a user type matching none of the
        // three leaves layout_desc with whatever visibility it last had.
        if(mUserType.equals(UserType.TEACHER.toString())) {
            holder.layout_desc.setVisibility(View.GONE);
        } else if(mUserType.equals(UserType.STUDENT.toString()) || mUserType.equals(UserType.PARENT.toString())) {
            
            holder.layout_desc.setVisibility(View.VISIBLE);
            
            String answerMiddle = "正确答案是  ";
            String rightAnswer = bean.getAnswer();
            // getResult must be non-null for student and parent users; an exact string match of
            // the two answers picks which summary is built.
            String studentAnswer = bean.getResult().getUserAnswer();
            
            // For a correct answer the text reads "correct answer is X", with the prefix in
            // #353535 and X in #2bc8a0.
            if(rightAnswer.equals(studentAnswer)) {
                String answerContent =  answerMiddle + rightAnswer;
                ForegroundColorSpan answerMiddleSpan = new ForegroundColorSpan(Color.parseColor("#353535"));
                ForegroundColorSpan answerConentSpan = new ForegroundColorSpan(Color.parseColor("#2bc8a0"));
                SpannableStringBuilder s = new SpannableStringBuilder(answerContent);
                s.setSpan(answerMiddleSpan, 0, answerMiddle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(answerConentSpan, answerMiddle.length(), answerContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_right_answer.setText(s);
            } else {
                // Example: right answer A and choice B give the 7-char prefix, A, the 11-char "you
                // chose" label and B, 20 chars in all; A is colored over 7 to 8 and B with redSpan
                // over 19 to 20.
                String studentSelected = "    你选择的是  ";
                String answerContent =  answerMiddle + rightAnswer + studentSelected + studentAnswer;
                ForegroundColorSpan answerMiddleSpan = new ForegroundColorSpan(Color.parseColor("#353535"));
                ForegroundColorSpan answerConentSpan = new ForegroundColorSpan(Color.parseColor("#2bc8a0"));
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff5a5a"));
                SpannableStringBuilder s = new SpannableStringBuilder(answerContent);
                s.setSpan(answerMiddleSpan, 0, answerMiddle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(answerConentSpan, answerMiddle.length(), (answerMiddle + rightAnswer).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(answerMiddleSpan, (answerMiddle + rightAnswer).length(), (answerMiddle + rightAnswer + studentSelected).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(redSpan, (answerMiddle + rightAnswer + studentSelected).length(), answerContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_right_answer.setText(s);
            }
            
            String analyzeContent = bean.getAnalysis();
            // When analysis is empty, the text view is cleared, so a recycled row shows no
            // analysis from an earlier question.
            if(!TextUtils.isEmpty(analyzeContent)) {
                URLImageParser imageGetter2 = new URLImageParser(holder.tv_analyze_answer);
                Spanned analyzeText = Html.fromHtml(analyzeContent, imageGetter2, null);
                holder.tv_analyze_answer.setText(analyzeText);
            } else {
                holder.tv_analyze_answer.setText("");
            }
        }
        
        // 选项
        holder.layout_option.removeAllViews();
        // Option views are added fresh on every bind, so the removeAllViews above keeps a recycled
        // row from stacking old and new options.
        List<ExamOptionBean> optionList = null;
        // True/false questions ignore getOptionList and build an A (true) and a B (false) option
        // from the answer letters.
        if(questionType == 2) {
            String rightAnswer = bean.getAnswer();
            String studentAnswer = bean.getResult().getUserAnswer();
            int optionRightNum = WorkUtil.letterToNum(rightAnswer);
            int optionStudentNum = WorkUtil.letterToNum(studentAnswer);
            List<ExamOptionBean> judgementOptionList = null;
            // If either letter converts to -1, optionList stays null and the option area is left
            // empty.
            if (optionRightNum != -1 && optionStudentNum != -1) {
                judgementOptionList = new ArrayList<ExamOptionBean>();
                for (int i = 0; i < 2; i++) {
                    ExamOptionBean bean2 = new ExamOptionBean();
                    if (i == 0) {
                        bean2.setOrderABC("A");
                        bean2.setContent("对");
                    } else {
                        bean2.setOrderABC("B");
                        bean2.setContent("错");
                    }
                    // The loop index is both the order number and the value compared with the
                    // converted letters, so a converted 0 marks option A and a converted 1 marks
                    // option B.
                    bean2.setOrderNum(i);
                    if (i == optionRightNum) {
                        bean2.setIsRight(1);
                    } else {
                        bean2.setIsRight(0);
                    }
                    if (i == optionStudentNum) {
                        bean2.setSelected(1);
                    } else {
                        bean2.setSelected(0);
                    }
                    judgementOptionList.add(bean2);
                }
                optionList = judgementOptionList;
            }
            
        } else {
            optionList = bean.getOptionList();
        }
        
        // A null option list from the bean also leaves the option area empty.
        if(optionList != null) {
            for (int i = 0; i < optionList.size(); i++) {
                ExamOptionBean optionBean = optionList.get(i);
                View value = createOptionItem(optionBean);
                holder.layout_option.addView(value);
            }
        }
    }
    
    /**
     * Builds one option view. If the option is right and chosen, it shows the right icon with
     * #2bc8a0 text. If it is right but not chosen, it shows the right icon with #fe4343 text. If
     * it is chosen but wrong, it shows the wrong icon with #fe4343 text. Otherwise the letter is
     * shown on the unselected icon with #353535 text.
     */
    private View createOptionItem(ExamOptionBean optionBean) {
        View optionItem = mLayoutInflater.inflate(R.layout.exam_analyze_detail_item_option, null);
        
        TextView optionAbcTv = (TextView) optionItem.findViewById(R.id.tv_option_abc);
        TextView optionContentTv = (TextView) optionItem.findViewById(R.id.tv_option_content);
        
        int isRight = optionBean.getIsRight();
        int selected = optionBean.getSelected();
        if (isRight == 1) {
            // The badge text is cleared so the icon, not the letter, marks the correct option.
            optionAbcTv.setText("");
            optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_right);
            if(selected == 1) {
                optionContentTv.setTextColor(Color.parseColor("#2bc8a0"));
            } else {
                optionContentTv.setTextColor(Color.parseColor("#fe4343"));
            }
        } else {
            optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_unselected);
            if (selected == 1) {
                optionAbcTv.setText("");
                optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_wrong);
                optionContentTv.setTextColor(Color.parseColor("#fe4343"));
            } else {
                optionAbcTv.setText(optionBean.getOrderABC());
                optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_unselected);
                optionContentTv.setTextColor(Color.parseColor("#353535"));
            }
        }
        
        // Option content is HTML as well and may hold images, loaded through a parser bound to
        // this option's TextView.
        URLImageParser imageGetter2 = new URLImageParser(optionContentTv);
        Spanned optionText = Html.fromHtml(optionBean.getContent(), imageGetter2, null);
        optionContentTv.setText(optionText);
        
        return optionItem;
    }
    
    /**
     * Holds one row's views so a recycled row can be bound again without looking them up.
     */
    class ViewHolder {
        TextView tv_question;
        LinearLayout layout_option;
        
        LinearLayout layout_desc;
        TextView tv_right_answer;
        TextView tv_analyze_answer;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }
}
