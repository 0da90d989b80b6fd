package net.cylalix.app.eyu.util;

import android.Manifest;

/**
 * Holds constant arrays only. Nothing here requests or checks permissions.
 */
public class PermissionsUtil {

	/** What voice recording needs: the microphone, and the storage the clip is written to. */
	public static final String[] PEIMISSIONS_RECORD_AUDIO = { Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
}
