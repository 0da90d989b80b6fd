/*
 * Carries a single answer count, set by the constructor, with no getter or setter.
 */
package com.cylalix.eschoolbag.service.model.command;

public class CheckAnswer<T> {
     int answertimes;

     public CheckAnswer(int answertimes) {
          this.answertimes = answertimes;
     }

}
