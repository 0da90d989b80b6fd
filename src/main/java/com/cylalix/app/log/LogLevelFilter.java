/*
 * Adds nothing to LogFilter, so it inherits the filter that always returns false.
 */
package com.cylalix.app.log;

public class LogLevelFilter extends LogFilter {
}
