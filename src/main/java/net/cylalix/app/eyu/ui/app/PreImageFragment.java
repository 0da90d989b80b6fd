package net.cylalix.app.eyu.ui.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One page of the picture viewer: the picture at the url (a web address or a file), zoomable.
 */
public class PreImageFragment extends OnlinePreViewFragment {

	/**
	 * The url goes into the arguments so it survives the fragment being recreated.
	 */
	public static Fragment newInstance(String url) {
		PreImageFragment f = new PreImageFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}
}
