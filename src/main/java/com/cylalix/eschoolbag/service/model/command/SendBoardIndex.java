/*
 * Carries a single integer board index, set by the constructor.
 */
package com.cylalix.eschoolbag.service.model.command;

public class SendBoardIndex<T> {
    int BoardIndex;

    public SendBoardIndex(int boardIndex) {
        BoardIndex = boardIndex;
    }
}
