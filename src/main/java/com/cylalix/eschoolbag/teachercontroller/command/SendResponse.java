/*
 * Holds a response string and two integer module codes, one for closing and one for opening, all
 * set once by the constructor.
 */
package com.cylalix.eschoolbag.teachercontroller.command;

public class SendResponse<T> {

    String Response;
    int CloseModule;
    int OpenModule;

    public SendResponse(String response, int closeModule, int openModule) {
        Response = response;
        CloseModule = closeModule;
        OpenModule = openModule;
    }
}
