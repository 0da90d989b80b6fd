/*
 * Updates the pinned reminder rows in the local History table, but only when the stored user's
 * type equals TEACHER. updateTeacherWorkMessage acts on the type 40 row, and does nothing if that
 * row is absent. updateTeacherInteractiveClassMessage first inserts a default type 41 row when
 * none exists, then updates it. Both hand their query to updateMessage, which writes only the
 * non-zero times and non-empty content.
 */
package net.cylalix.app.eyu.ui.message;

import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.ui.UserType;

/**
 * 置顶消息操作类
 */
public class MessageTopUtil {
    /**
     * topTime、createTime为0或content为空时，对应字段不更新
     * 更新老师类型的置顶消息（类型40）
     */
    public static void updateTeacherWorkMessage(long topTime, long createTime, String content) {
        // getUsertype is called on the stored user with no null check, so there must be a stored
        // user for either method to proceed.
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        String userType = jyUser.getUsertype();
        // 只有老师才更新content、topTime、createTime部分字段
        if(userType.equals(UserType.TEACHER.toString())) {
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> queryBuilder = historyDao.queryBuilder();
            queryBuilder.where(HistoryDao.Properties.Type.eq(40));

            updateMessage(historyDao, queryBuilder, topTime, createTime, content);
        }
    }

    /**
     * topTime、createTime为0或content为空时，对应字段不更新
     * 更新老师类型的 “课堂互动记录”，不存在时先创建
     */
    public static void updateTeacherInteractiveClassMessage(long topTime, long createTime, String content) {
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        String userType = jyUser.getUsertype();
        // 老师的“课堂互动记录”更新content、topTime、createTime部分字段
        if(userType.equals(UserType.TEACHER.toString())) {
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> teacherWorkQb = historyDao.queryBuilder();
            teacherWorkQb.where(HistoryDao.Properties.Type.eq(41));
            // The default row has the fixed id 1000004, so insertOrReplace would overwrite any row
            // already holding that id. Its create and top times are the current time.
            if(teacherWorkQb.buildCount().count() == 0) {
                Message history = new Message();
                history.setId(1000004L);
                history.setMsgId(MessageIdHelper.getMe().getStringId());
                history.setContent("查看课堂记录");
                history.setFromOrTo(Constant.MsgWay.RECEIVE);
                history.setType(41);
                history.setIsGroup(0);
                history.setFromId("888888");
                history.setFromName("系统管理员");
                history.setToId("888888");
                history.setToName("提醒消息");
                history.setCreateTime(System.currentTimeMillis());
                history.setTopTime(System.currentTimeMillis());
                history.setState(0);
                historyDao.insertOrReplaceInTx(history);
            }
            // A fresh builder is used for the update query.
            QueryBuilder<Message> queryBuilder = historyDao.queryBuilder();
            queryBuilder.where(HistoryDao.Properties.Type.eq(41));
            updateMessage(historyDao, queryBuilder, topTime, createTime, content);
        }
    }

    /**
     * 修改置顶消息
     */
    private static void updateMessage(HistoryDao historyDao, QueryBuilder<Message> queryBuilder,
                                      long topTime, long createTime, String content) {
        // unique() gives null when no row matches and throws when several match. In both cases
        // nothing is written, and the exception is logged. For example, topTime 0, createTime 123
        // and empty content change only the create time.
        try {
            Message workMsg = queryBuilder.unique();
            if (workMsg != null) {
                if(!TextUtils.isEmpty(content)) workMsg.setContent(content);
                if(createTime != 0) workMsg.setCreateTime(createTime);
                if(topTime != 0) workMsg.setTopTime(topTime);

                historyDao.updateInTx(workMsg);
            }
        } catch (Exception e) {
            Log.d("devlog", "updateTeacherWorkMessage, Exception = " + e.getMessage());
        }
    }
}
