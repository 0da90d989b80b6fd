/*
 * Carries one integer status; the constructor always replaces the field's default of 0 with its
 * argument.
 */
package com.cylalix.eschoolbag.service.model.command;

/**
 * 更换学生端状态
 */
public class SendStatus {
    int status = 0;

    public SendStatus(int status) {
        this.status = status;
    }
}
