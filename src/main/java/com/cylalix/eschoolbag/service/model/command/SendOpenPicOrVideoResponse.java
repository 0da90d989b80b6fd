/*
 * Carries a board ID, a selfId string, a response string and two module ints, one for closing and
 * one for opening.
 */
package com.cylalix.eschoolbag.service.model.command;

public class SendOpenPicOrVideoResponse<T> {
    String boardId;
    String selfId;
    String Response;
    int CloseModule;
    int OpenModule;

    public SendOpenPicOrVideoResponse(String boardId, String selfId, String request, int closeModule, int openModule) {
        this.boardId = boardId;
        this.selfId = selfId;
        // Response is filled from the constructor parameter named request.
        Response = request;
        CloseModule = closeModule;
        OpenModule = openModule;
    }
}
