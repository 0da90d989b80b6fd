/*
 * Carries a board ID, a selfId string and a request string, all set by the constructor with no
 * accessors.
 */
package com.cylalix.eschoolbag.service.model.command;

public class SendOpenPicOrVideo<T> {
    String boardId;
    String selfId;
    String Request;

    public SendOpenPicOrVideo(String boardId, String selfId, String request) {
        this.boardId = boardId;
        this.selfId = selfId;
        Request = request;
    }
}
