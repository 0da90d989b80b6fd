package net.cylalix.app.eyu.ui.work;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.ui.work.bean.ExamOptionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamResultBean;

/**
 * Helpers for exam questions shown in the question pages: a fill-in-the-gap stem marks each gap
 * with three or more underscores ("___"), and answers of several parts are joined with "@@"
 * (choice answers as letters or option indexes, fill-in answers as the text of each gap).
 */
public class ExamUtil {
    /**
     * Three or more underscores make one gap, so "____" is a single gap and "__" is none.
     */
    public static final String GAP_REGEX = "_{3,}";
    private static final String ABC = "ABCDEFGH";

    /**
     * Turns each gap of a fill-in-the-gap stem into an input field, read-only in the analysis pages.
     */
    public static String convertFillGapToHtml(String content, boolean readOnly) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // With -1 the empty parts are kept, so a gap at the start or end still gets its input.
        // "___x___" gives ["", "x", ""], which makes two inputs with data-index 0 and 1.
        String[] parts = content.split(GAP_REGEX, -1);
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            sb.append("<input type=\"text\" class=\"fill-gap\" data-index=\"").append(i - 1).append("\"");
            if (readOnly) {
                sb.append(" readonly=\"readonly\"");
            }
            sb.append("/>").append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * An answer of several parts ("a@@b") as the pages show it ("a,b").
     */
    public static String convertFillGapAnswer(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return "";
        }
        // Example: "a@@b@@c" becomes "a,b,c".
        return answer.replace("@@", ",");
    }

    /**
     * A copy of the question whose options tell their letter, position, whether the user picked
     * them and whether they are right; for a fill-in-the-gap question one option per gap holds the
     * user's text for it.
     */
    public static ExamQuestionBean formatExamQuestionBean(ExamQuestionBean bean) {
        ExamQuestionBean format = new ExamQuestionBean();
        format.setId(bean.getId());
        format.setPaperId(bean.getPaperId());
        format.setContent(bean.getContent());
        format.setType(bean.getType());
        format.setAnswer(bean.getAnswer());
        format.setAnalysis(bean.getAnalysis());
        format.setAvgCorrectRate(bean.getAvgCorrectRate());
        format.setResult(bean.getResult());
        ExamResultBean result = bean.getResult();
        // userAnswer is null when the question has no result yet.
        String userAnswer = result == null ? null : result.getUserAnswer();
        List<ExamOptionBean> options = new ArrayList<ExamOptionBean>();
        if (bean.getType() == 3) {
            String[] right = splitAnswer(bean.getAnswer());
            String[] user = splitAnswer(userAnswer);
            // There is one option per part of the right answer. Missing user parts count as "" and
            // extra user parts are ignored. The comparison is exact, so case and spaces matter.
            for (int i = 0; i < right.length; i++) {
                ExamOptionBean option = new ExamOptionBean();
                String text = i < user.length ? user[i] : "";
                option.setContent(text);
                option.setOrderNum(i);
                option.setIsRight(right[i].equals(text) ? ExamOptionBean.RIGHT : ExamOptionBean.WRONG);
                options.add(option);
            }
        } else if (bean.getOptionList() != null) {
            List<Integer> right = toIndexes(bean.getAnswer());
            List<Integer> picked = toIndexes(userAnswer);
            for (int i = 0; i < bean.getOptionList().size(); i++) {
                ExamOptionBean src = bean.getOptionList().get(i);
                ExamOptionBean option = new ExamOptionBean();
                option.setContent(src.getContent());
                option.setOrderNum(i);
                // The first eight options get letters, and later ones get numbers: index 8 becomes
                // "9".
                option.setOrderABC(i < ABC.length() ? String.valueOf(ABC.charAt(i)) : String.valueOf(i + 1));
                option.setResultSize(src.getResultSize());
                option.setResultList(src.getResultList());
                // An option is right if the answer names it or if the source option was already
                // marked right.
                option.setIsRight(right.contains(i) || src.getIsRight() == ExamOptionBean.RIGHT
                        ? ExamOptionBean.RIGHT : ExamOptionBean.WRONG);
                option.setSelected(picked.contains(i) ? ExamOptionBean.SELECTED_YES : ExamOptionBean.SELECTED_NO);
                options.add(option);
            }
        }
        format.setOptionList(options);
        return format;
    }

    private static String[] splitAnswer(String answer) {
        // Null or empty gives no parts. With -1 the trailing empties stay, so "a@@" gives ["a",
        // ""].
        return TextUtils.isEmpty(answer) ? new String[0] : answer.split("@@", -1);
    }

    private static List<Integer> toIndexes(String answer) {
        List<Integer> list = new ArrayList<Integer>();
        if (TextUtils.isEmpty(answer)) {
            return list;
        }
        // Both "@@" and "," separate parts, so "A@@C" and "a,c" both give [0, 2]. Digit parts are
        // taken unchanged as indexes, and any other part is skipped.
        for (String part : answer.split("@@|,")) {
            part = part.trim();
            if (part.length() == 1 && ABC.indexOf(Character.toUpperCase(part.charAt(0))) >= 0) {
                list.add(ABC.indexOf(Character.toUpperCase(part.charAt(0))));
            } else if (part.matches("\\d+")) {
                list.add(Integer.valueOf(part));
            }
        }
        return list;
    }
}
