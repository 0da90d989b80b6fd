package net.cylalix.app.eyu.im.task;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import net.cylalix.app.eyu.im.filter.NetMessageData;

import org.junit.Test;

/** A friend-list packet (type 3) as the IM connection sends it and reads it back. */
public class UserInfoTaskTest {

    @Test
    public void friendsAddedTravelAsPacketType3() {
        List<String> friends = Arrays.asList("p1", "p2");
        // Action 3 carries the friend ids; the first constructor argument is null throughout.
        NetMessageData packet = new UserInfoTask(null, 3, friends).packageMsg();
        assertEquals(3, packet.getType());
        // The length set on a packed packet equals its data length.
        assertEquals(packet.getData().length, packet.getLen());

        // The receiving side is built from the bare constructor, and parseMsg fills in the action
        // and the list.
        UserInfoTask received = new UserInfoTask(null);
        received.parseMsg(packet.getData());
        assertEquals(3, received.getAction());
        assertEquals(friends, received.getFriendsAddorDelList());
    }

    @Test(expected = IllegalArgumentException.class)
    public void removingFriendsNeedsTheirIds() {
        // Action 4 given without a list of ids must fail as soon as it is packed.
        new UserInfoTask(null, 4).packageMsg();
    }
}
