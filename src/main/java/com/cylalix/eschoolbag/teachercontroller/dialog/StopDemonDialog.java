/*
 * Shows a full-screen confirmation asking whether to end sharing. Tapping OK sends the
 * StopStudentScreenShare command over MainSocket as Gson-serialised JSON bytes. Only if that send
 * reports success does it broadcast the "com.android.student.demon" action. Cancel dismisses the
 * dialog, and back or an outside touch also cancels it.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.R;

public class StopDemonDialog extends Dialog{
	private Context mContext;
	private TextView mHideText;
	private TextView mOk;
	private TextView mCancle;
	
	public StopDemonDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;
		setContentView(R.layout.dialog_hint);
		initView();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
	private void initView(){
		mHideText = (TextView)findViewById(R.id.dialog_hint);
		mOk = (TextView)findViewById(R.id.dialog_tv_ok);
		mCancle = (TextView)findViewById(R.id.dialog_tv_cancle);
		// The prompt text is set here in code and replaces whatever the dialog_hint layout shows.
		mHideText.setText("确定结束分享?");
		mOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The CommandData carries a null payload, so only the command code goes out, and
				// sendData's boolean says whether the bytes were sent.
				boolean sendData = MainSocket.getSocket().sendData(
						new Gson().toJson(
								new CommandData(CommandProtocol.StopStudentScreenShare, null)).getBytes());
				// The broadcast is tied to a successful send. The OK handler does not close the
				// dialog itself.
				if(sendData){
					Intent mIntent = new Intent();
					mIntent.setAction("com.android.student.demon");
					mContext.sendBroadcast(mIntent);
				}
			}
		});
		
		mCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
