/*
 * A generic pair of an integer command code and a payload of any type T, filled through the
 * two-argument constructor or through setters.
 */
package com.cylalix.eschoolbag.service.model;

public class CommandData<T> {

    int command;
    T params;

    /**
     * Leaves command at 0 and params null until the setters are called.
     */
    public CommandData() {
        super();
    }

    public CommandData(int command, T params) {
        super();
        this.command = command;
        this.params = params;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public T getParams() {
        return params;
    }

    public void setParams(T params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "CommandData [command=" + command + ", params=" + params + "]";
    }

}
