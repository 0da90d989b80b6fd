package net.cylalix.app.eyu.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.AppRun;

/** The Message tab: the stored conversations newest first, unread chats counted, a row opening its chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private DaoSession session;
    private FragmentActivity activity;
    private ListView list;

    @Before
    public void showTab() {
        String personId = "p" + System.nanoTime();
        EyuPreference.I().setPersonId(personId);
        EyuApplication.I.getDaoMaster(personId);
        session = EyuApplication.I.getDaoSession();
        session.getHistoryDao().insert(message(0, "c1", "张老师", "你好", 2000));
        session.getHistoryDao().insert(message(20, "888888", "系统通知", "{\"title\":\"放假通知\"}", 3000));
        session.getMessageDao().insert(message(0, "c1", "张老师", "你好", 1500));
        session.getMessageDao().insert(message(0, "c1", "张老师", "在吗", 2000));

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MessageFragment()).commitNow();
        list = (ListView) activity.findViewById(R.id.content_listview);
    }

    private static Message message(int type, String toId, String toName, String content, long time) {
        Message message = new Message();
        message.setMsgId(toId + time + type);
        message.setType(type);
        message.setToId(toId);
        message.setToName(toName);
        message.setContent(content);
        message.setCreateTime(time);
        message.setTopTime(time);
        message.setReadTime(0L);
        return message;
    }

    private String text(int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newestFirstWithUnreadChatCount() {
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("系统通知", text(0, R.id.tv_name));
        assertEquals("放假通知", text(0, R.id.tv_content));
        assertEquals("张老师", text(1, R.id.tv_name));
        assertEquals("2", text(1, R.id.un_read));
    }

    @Test
    public void arrivingMessageRefreshesAndChatRowOpensChat() {
        session.getHistoryDao().insert(message(0, "c2", "李老师", "作业收到", 4000));
        Bundle bundle = new Bundle();
        bundle.putString("table", "history");
        EventBus.getDefault().post(bundle);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("李老师", text(0, R.id.tv_name));

        AppRun.press(AppRun.row(list, 2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c1", started.getStringExtra("chatId"));
        assertEquals(0, started.getIntExtra("isGroup", -1));
    }
}
