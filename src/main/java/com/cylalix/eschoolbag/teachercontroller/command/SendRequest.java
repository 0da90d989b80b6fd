/*
 * Holds a single request string, set once through the constructor.
 */
package com.cylalix.eschoolbag.teachercontroller.command;

public class SendRequest<T> {


    String Request;


    public SendRequest(String request) {
        Request = request;
    }
}
