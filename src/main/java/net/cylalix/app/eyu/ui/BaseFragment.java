/*
 * Gives fragments one reusable LoadingDialog, created on first use, that is shown with a message
 * and dismissed on demand.
 */
package net.cylalix.app.eyu.ui;

import android.support.v4.app.Fragment;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.LoadingDialog;

public class BaseFragment extends Fragment {


	protected void showDialog(final String message) {

		// Shows only while attached to an activity and marked visible to the user, so hidden pager
		// pages raise no dialog.
		if(getActivity()!=null&&!isDetached()&&getUserVisibleHint()){
			if (dialog == null) {
				dialog = new LoadingDialog(getActivity(), R.style.Loading);
			}
			dialog.setMessage(message);
			if(!dialog.isShowing()){
				dialog.show();
			}
			
		}
		
	}
	private LoadingDialog dialog;
	protected void showDialog() {
		showDialog("正在加载");
	}



	protected void dismissdialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
