package net.cylalix.app.eyu.ui.work.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The homework detail reply: students, their answers and the teacher's comment with a voice note. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkDetailBeanTest {
    /**
     * A complete voice file resource; the parse must keep it whole, since its timeLength 7 is
     * checked below.
     */
    private static final String VOICE = "{creatTime:'1',fid:'f1',fileType:'3',fileUrl1:'http://x/a.amr',h5Data:'',"
            + "hwIdAnsId:'a1',md5:'m',resourceExt:'amr',resourceId:'r1',resourceOldName:'a.amr',resourceSize:10,timeLength:7}";

    @Test
    public void parsesStudentsAnswersAndComment() throws Exception {
        // The evaluation holds the full voice entry and one entry with only a fid; the test
        // expects only the full one to be kept.
        JSONObject reply = new JSONObject("{hwInfo:{},pageInfo:{totalPage:2},students:[{sid:'s1',sName:'小明',score:'A',"
                + "answers:[{aid:'a1',evaluations:[{eid:'e1',evaluationContent:'很好',fileResource:[" + VOICE + ",{fid:'bad'}]}]}]}]}");
        WorkDetailBean bean = WorkDetailBean.parserBean(reply);

        WorkDetailStudentBean student = bean.getStudents().get(0);
        assertEquals("小明", student.getsName());
        assertEquals("A", student.getScore());
        WorkDetailStudentCommentBean comment = student.getAnswers().get(0).getFirstEvaluation();
        assertEquals("很好", comment.getEvaluationContent());
        // One resource, not two: the entry with only a fid is dropped.
        assertEquals(1, comment.getFileResource().size());
        assertEquals(7, comment.getFileResource().get(0).timeLength);
        assertEquals(2, bean.getPageInfo().getTotalPage());
    }

    @Test
    public void missingStudentsGiveEmptyList() throws Exception {
        // A reply without a students key gives an empty list, not null.
        assertTrue(WorkDetailBean.parserBean(new JSONObject("{}")).getStudents().isEmpty());
    }
}
