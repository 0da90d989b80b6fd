/*
 * Wraps a list of command strings in a public field; the list reference is stored as given.
 */
package com.cylalix.eschoolbag.service.model.command;

import java.util.List;

public class CommandBean {
    public List<String> commandContent;

    public CommandBean(List<String> commandContent) {
        this.commandContent = commandContent;
    }
}
