/*
 * Carries one integer score, fixed at construction.
 */
package com.cylalix.eschoolbag.service.model.command;

/**
 * 课堂测试发送分数
 */

public class SendScore<T> {
    int Score;

    public SendScore(int score) {
        Score = score;
    }
}
