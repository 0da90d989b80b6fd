/*
 * Contract for packet handlers that build outgoing bytes and parse incoming ones.
 */
package net.cylalix.app.eyu.im.task;

import net.cylalix.app.eyu.im.filter.NetMessageData;

public interface Task {
    void postMsg();
    NetMessageData packageMsg();
    void parseMsg(byte[] data);
}
