/*
 * Holds the name of one custom Android permission as a string constant.
 */
package net.cylalix.app.eyu;

public final class Manifest {
    public static final class permission {
        /**
         * 个推权限
         */
        public static final java.lang.String eyu = "getui.permission.GetuiService.net.whty.app.eyu";
    }
}
