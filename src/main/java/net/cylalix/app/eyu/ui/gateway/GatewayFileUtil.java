package net.cylalix.app.eyu.ui.gateway;

import android.content.Context;
import android.net.Uri;

import net.cylalix.app.eyu.utils.UriHelper;

/**
 * Turns the Uri a file chooser of a gateway page returns into a path on the device, where there
 * is one.
 */
public class GatewayFileUtil {

    /**
     * Returns UriHelper.getPath's result unchanged.
     */
    public static String getPath(Context context, Uri uri) {
        return UriHelper.getPath(context, uri);
    }
}
