/*
 * Adds nothing to LogFilter, so filter still returns false for every message.
 */
package net.cylalix.app.eyu.log;

public class LogLevelFilter extends LogFilter {
}
