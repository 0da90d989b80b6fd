/*
 * Stores a single int index, set only through the constructor and with no accessor.
 */
package com.cylalix.eschoolbag.service.model;

public class SendPPTIndex<T> {

    int switchPPTIndex;

    public SendPPTIndex(int switchPPTIndex) {
        super();
        this.switchPPTIndex = switchPPTIndex;
    }

}
