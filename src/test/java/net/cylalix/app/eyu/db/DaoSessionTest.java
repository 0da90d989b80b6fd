package net.cylalix.app.eyu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The per-person database: messages, their history copy and groups go in and come back as the screens query them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoSessionTest {
    private DaoSession session;

    @Before
    public void open() {
        // A database named "p1", created through the development helper; each test opens a new
        // session on it.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "p1", null);
        session = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    @Test
    public void unreadMessageAndHistoryCopyRoundTrip() {
        Message message = new Message();
        message.setMsgId("m1");
        message.setType(84);
        message.setToId("c1");
        message.setContent("hello");
        message.setCreateTime(1000L);
        // A read time of 0 is one of the two forms the unread query treats as unread, alongside
        // null.
        message.setReadTime(0);
        message.setIsOpen(true);
        message.setLatitude(1.5);
        message.setImgSendSuccess(2);
        session.getMessageDao().insertOrReplace(message);
        // The clone goes into the separate history table under the same msgId.
        Message history = message.clone();
        session.getHistoryDao().insertOrReplace(history);

        // Clearing the session drops its cached entities, so the query below reads the row back
        // from the database rather than returning the inserted object.
        session.clear();
        // The where conditions and the whereOr group are ANDed: type in (84, 85), toId "c1", and
        // read time either 0 or null.
        List<Message> unread = session.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.Type.in(84, 85), MessageDao.Properties.ToId.eq("c1"))
                .whereOr(MessageDao.Properties.ReadTime.eq(0L), MessageDao.Properties.ReadTime.isNull()).list();
        assertEquals(1, unread.size());
        Message read = unread.get(0);
        assertEquals("hello", read.getContent());
        assertEquals(1000L, read.getCreateTime().longValue());
        assertTrue(read.getIsOpen());
        assertEquals(1.5, read.getLatitude(), 0);
        assertEquals(2, read.isImgSendSuccess().intValue());
        assertEquals(1, session.getHistoryDao().queryBuilder().where(HistoryDao.Properties.MsgId.eq("m1")).count());
    }

    @Test
    public void groupSyncReplacesRowOfSameGroupId() {
        Group group = new Group();
        group.setGroupId("g1");
        group.setIsOpen(false);
        // groupId is the key, as load("g1") shows, so the second insertOrReplace overwrites this
        // row instead of adding one.
        group.setOften(1);
        session.getGroupDao().insertOrReplace(group);
        group.setOften(0);
        session.getGroupDao().insertOrReplace(group);

        // After the replacement isOpen is false and often is 0, so neither branch of the OR
        // matches.
        List<Group> shown = session.getGroupDao().queryBuilder()
                .whereOr(GroupDao.Properties.IsOpen.eq(true), GroupDao.Properties.Often.eq(1)).list();
        assertTrue(shown.isEmpty());
        assertEquals(1, session.getGroupDao().count());
        assertFalse(session.getGroupDao().load("g1").getIsOpen());
    }
}
