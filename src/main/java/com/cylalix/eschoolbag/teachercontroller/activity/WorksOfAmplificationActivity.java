/*
 * Acts as a remote control for a student work enlarged on the PC side, sending navigation and
 * window commands over the socket. The intent extras supply the work count, student name and group
 * name. The arrow buttons send LeftNavigate or RightNavigate unless the count is 1. Close and back
 * send CloseWindow and finish. MapToBoard finishes only when its send succeeds and is hidden while
 * WrittingGetActivity.isPushBoard() returns true.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.R;

/**
 * 作品放大 
 */
public class WorksOfAmplificationActivity extends BaseActivity{
	private ImageView forward;
	private ImageView next;
	private Button mapToBoard;
	private TextView close;
	private TextView mName;
	//总的PC端图标个数
	private int stuNum;
	//当前图片的学生姓名
	private String stuName;
	//当前图片的分组名
	private String groupName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to 2, which leaves the arrow buttons active.
			stuNum = intent.getIntExtra("stuNum", 2);
			stuName = intent.getStringExtra("stuName");
			groupName = intent.getStringExtra("groupName");
			
		}
		initView();
	}

	@Override
	protected void initParams() {
		
	}
	
	@Override
	protected void initView() {
		forward = (ImageView) findViewById(R.id.forward);
		next = (ImageView) findViewById(R.id.next);
		mapToBoard = (Button) findViewById(R.id.mapToBoard_btn);
		close = (TextView) findViewById(R.id.close);
		mName = (TextView) findViewById(R.id.stu_name);
		forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A count of exactly 1 turns the arrows into no-ops.
				if(stuNum!= 1){
					// The label is set only once from the intent extras, so it is hidden as soon
					// as navigation moves to another work.
					mName.setVisibility(View.GONE);
					sendData(new Gson().toJson(new CommandData(CommandProtocol.LeftNavigate,null)).getBytes());
				}
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(stuNum != 1){
					mName.setVisibility(View.GONE);
					sendData(new Gson().toJson(new CommandData(CommandProtocol.RightNavigate, null)).getBytes());
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The send result is ignored here; the screen closes either way.
				sendData(new Gson().toJson(new CommandData(CommandProtocol.CloseWindow, null)).getBytes());
				WorksOfAmplificationActivity.this.finish();
			}
		});
		mapToBoard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("xxx", "mapToBoard_btn....");
				boolean isSuccess = sendData(new Gson().toJson(new CommandData(CommandProtocol.MapToBoard, null)).getBytes());
				// If the send fails, the screen stays open so the user can retry.
				if(isSuccess){
					WorksOfAmplificationActivity.this.finish();
				};
			}
		});
		if (WrittingGetActivity.isPushBoard()) {
			mapToBoard.setVisibility(View.GONE);
		} else {
			mapToBoard.setVisibility(View.VISIBLE);
		}
		// Shows the student name and group name separated by a space.
		mName.setText(stuName +" " + groupName);

		
	}

	@Override
	protected void resetViewSize() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.CloseWindow,null)).getBytes());
			this.finish();
		}
		// Returning true consumes every key, not only back; only back sends CloseWindow and
		// finishes.
		return true;
	}

}
