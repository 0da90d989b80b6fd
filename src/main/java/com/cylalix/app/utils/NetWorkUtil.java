package com.cylalix.app.utils;

/**
 * Adds nothing; every member comes from the parent class.
 */
public class NetWorkUtil extends net.cylalix.app.eyu.utils.NetWorkUtil {
}
