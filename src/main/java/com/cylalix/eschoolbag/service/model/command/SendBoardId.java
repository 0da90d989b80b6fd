/*
 * Carries a board ID, readable through a public field, together with a request string that has no
 * accessor.
 */
package com.cylalix.eschoolbag.service.model.command;

/**
 * 教师端打开板书时带过去的boardID
 */
public class SendBoardId<T> {
   public String BoardId;
    String Request;

    public SendBoardId(String boardId, String request) {
        BoardId = boardId;
        Request = request;
    }
}
