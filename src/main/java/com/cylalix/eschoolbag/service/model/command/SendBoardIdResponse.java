/*
 * Carries a board ID, a response string and two integer module values, one named for closing and
 * one for opening, all fixed by the constructor with no accessors.
 */
package com.cylalix.eschoolbag.service.model.command;

/**
 * 学生接收到boardId后返回的信息
 */

public class SendBoardIdResponse<T> {
    String BoardId;
    String Response;
    int CloseModule;
     int OpenModule;

    public SendBoardIdResponse(String boardId, String response, int closeModule, int openModule) {
        BoardId = boardId;
        Response = response;
        CloseModule = closeModule;
        OpenModule = openModule;
    }
}
