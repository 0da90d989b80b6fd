/*
 * Base log filter whose filter method returns false for every message.
 */
package net.cylalix.app.eyu.log;

public class LogFilter {

    public boolean filter(String message){
        return false;
    }
}
