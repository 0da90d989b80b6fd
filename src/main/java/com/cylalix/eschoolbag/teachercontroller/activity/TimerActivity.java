/*
 * Lets the teacher pick a minutes-and-seconds countdown and control it on the remote app over the
 * main socket, sending commands when the screen opens, on start, pause, resume, stop and exit.
 * Each command is a CommandData serialized by Gson to JSON bytes, and the start command also
 * carries the chosen duration. The fields isStartState and isPause decide whether a click on the
 * start button starts, pauses or resumes. For PC versions below 2100, mRunnable polls every 500 ms
 * and sends handler message 2 to reset the screen once the time has run out without a pause, and
 * an EventTimer stop event resets the screen the same way.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.libs.pickerview.ControllerImpl;
import com.libs.pickerview.IController;
import com.libs.pickerview.TimePickerView;
import com.libs.pickerview.config.PickerConfig;
import com.libs.pickerview.data.Type;
import com.libs.pickerview.view.TimeWheel;
import com.lanterel.analytics.Debug;
import com.lanterel.analytics.EventID;
import com.lanterel.analytics.TYAgent;
import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.SendTime;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventTimer;
import com.cylalix.eschoolbag.teachercontroller.globle.NewVersion;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvTips;
	/**
	 * Duration in seconds: a new start replaces it with the wheel value, and a resume lengthens it
	 * by the paused span so the elapsed-time check against leftTime still holds.
	 */
	private int checkTime = 180; //默认3分钟
	private boolean isStartState = false;
	private boolean isPause = false;
	/**
	 * Wall-clock milliseconds when counting started; mRunnable measures elapsed time from here.
	 */
	private long leftTime = 0;
	/**
	 * Wall-clock milliseconds of the last pause click, used on resume to extend checkTime.
	 */
	private long pauseTime = 0;
	PickerConfig mPickerConfig;
	IController mIController;
	private TimePickerView mTimePickerView;
	private TimeWheel mTimeWheel;
	private Button start_btn,stop_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		MobclickAgent.onEvent(mInstance, "jishiqi");
		TYAgent.onEvent(EventID.TIMERTIMES);
		// Tells the app to show its timer screen as soon as this screen is created.
		sendOrder(CommandProtocol.OpenTimerView);
	}
	@Override
	protected void initParams() {
	}
	
	@Override
	protected void initView() {
		mPickerConfig = new PickerConfig();
		// The wheel offers only minute and second columns, labelled with the strings below.
		mPickerConfig.mType = Type.HOURS_MINS;
		mPickerConfig.mMinute = "分钟";
		mPickerConfig.mSecond = "秒";
		mPickerConfig.mThemeColor = getResources().getColor(R.color.timepicker_line_bg);
		mIController = new ControllerImpl(mPickerConfig);
		
		View view = findViewById(R.id.top_timer);
		LinearLayout mBack=(LinearLayout)view.findViewById(R.id.left_back);
		TextView mTextView=(TextView)view.findViewById(R.id.center_title);
		mTextView.setText(R.string.timer);
		start_btn = (Button)findViewById(R.id.start_time);
		stop_btn = (Button)findViewById(R.id.stop_time);
		mTimePickerView = (TimePickerView)findViewById(R.id.time_view);
		mTimeWheel = new TimeWheel(mIController, mTimePickerView, mPickerConfig);
		mBack.setOnClickListener(this);
		start_btn.setOnClickListener(this);
		stop_btn.setOnClickListener(this);
		
		tvTips = (TextView)findViewById(R.id.tv_tips);
		showTips(false);
		
	}
	
	@Override
	protected void resetViewSize() {
		
	}
	
	/**
	 * Wheel selection as total seconds, e.g. 2 minutes 30 seconds gives 150.
	 */
	private int sureClicked() {
		return mTimeWheel.getCurrentMinute()*60 + mTimeWheel.getCurrentSecond();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sendOrder(CommandProtocol.CloseCountdownTimer);//界面退出/停止计时，通知app，停止计时
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_back) {
			sendOrder(CommandProtocol.CloseCountdownTimer);//界面退出/停止计时，通知app，停止计时
			finish();
		} else if (id == R.id.start_time) {//点击开始计时
			int getTime = sureClicked();
			// Starts only from idle and with a non-zero selection; a zero selection does nothing.
			if(!isStartState && getTime > 0){
				checkTime = getTime;
				isStartState = true;
				leftTime = System.currentTimeMillis();
				OpenCountdownTimer(checkTime);//打开计时界面，通知app
				sendOrder(CommandProtocol.CountdownTimerResume);//选择时间后，点击开始计时，通知app，开始计时
				start_btn.setText("暂停计时");
				stop_btn.setBackgroundResource(R.drawable.new_start_time_bg);
//				结束时间判断
				new Thread(mRunnable).start();//开启线程，以毫秒为单位检测设定的时间是否到
				showTips(true);
			}else if(isStartState && checkTime>0){//已经开始计时，并未时间到，暂停计时，通知app，暂停计时
				
				if(!isPause){//暂停
					Log.e("eee", "1111111111111");
					sendOrder(CommandProtocol.CountdownTimerPause);
					start_btn.setText("继续计时");
					isPause = true;
					pauseTime = System.currentTimeMillis();
					tvTips.setText("计时暂停");
				}else{//暂停后重新开始计时
					Log.e("eee", "222222222222  "+checkTime);
					// The cast applies before the division, e.g. a 4500 ms pause adds 4, turning
					// 180 into 184.
					checkTime = checkTime + (int) (System.currentTimeMillis() - pauseTime)/1000;
					Log.i("eee", "checkTime  "+checkTime);
					sendOrder(CommandProtocol.CountdownTimerResume);//继续计时，通知app，继续计时
					start_btn.setText("暂停计时");
					isPause = false;
					showTips(true);
				}
			}
		} else if (id == R.id.stop_time) {//点击结束计时
			sendOrder(CommandProtocol.CountdownTimerStop);//停止计时，通知app，停止计时
			isPause =false;
			isStartState = false;
			start_btn.setText("开始计时");
			start_btn.setClickable(true);
			start_btn.setEnabled(true);
			start_btn.setBackgroundResource(R.drawable.new_start_time_bg);
			stop_btn.setBackgroundResource(R.drawable.new_stop_time_bg);
			// Message 2 removes any pending poll and puts the button and wheel back to idle.
			mHandler.sendEmptyMessage(2);
			showTips(false);
		}
	}
	
	private long mCurrentMillSeconds;//此时间暂无用
	/**
	 * Created while the activity is constructed, so its messages and posted runnables run on the
	 * main thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Queues the poll runnable on this handler right away.
				mHandler.post(mRunnable);
				break;
			case 2:
				mHandler.removeCallbacks(mRunnable);
				isStartState = false;
				start_btn.setClickable(true);
				start_btn.setEnabled(true);
				start_btn.setBackgroundResource(R.drawable.new_start_time_bg);
				stop_btn.setBackgroundResource(R.drawable.new_stop_time_bg);
				mTimePickerView.setVisibility(View.VISIBLE);//显示滚轮
				tvTips.setVisibility(View.INVISIBLE);//计时中图标隐藏
				start_btn.setText("开始计时");
				break;
			default:
				break;
			}
		}
	};
	
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// At PC version 2100 or above the poll does nothing and the end of the countdown is
			// not detected here.
			if(NewVersion.pcVersion < 2100){
				// Integer seconds must exceed checkTime, so with 180 the reset fires once 181
				// whole seconds have passed; while paused it keeps polling instead of resetting.
				if(((System.currentTimeMillis() - leftTime)/1000 > checkTime)){//添加暂停功能的必要：如果计时未到就不停显示时间，因此设置一个标志，此时让线程停止
					if(!isPause){
						mHandler.sendEmptyMessage(2);
					}else{
						Log.i("eee", "mRunnable2.......");
						mHandler.postDelayed(mRunnable, 500);
					}
				}else{
					Log.i("eee", "mRunnable.......");
					mHandler.postDelayed(mRunnable, 500);
				}
			}
		}
	};
	
	/**
	 * True hides the wheel and shows the counting tip; false restores the wheel.
	 */
	private void showTips(boolean flag){
		if (flag) {
			mTimePickerView.setVisibility(View.INVISIBLE);
			tvTips.setText("正在计时");
			tvTips.setVisibility(View.VISIBLE);
		} else {
			mTimePickerView.setVisibility(View.VISIBLE);
			tvTips.setVisibility(View.INVISIBLE);
		}
	}
	private void OpenCountdownTimer(int Stime){
		// Hours are always 0, e.g. 150 seconds is sent as 2 minutes and 30 seconds.
		SendTime time = new SendTime<>(0,Stime / 60,Stime % 60);
		MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.OpenCountdownTimer, time)).getBytes());
	}
	private void sendOrder(int order){
		// Commands without parameters carry a null payload.
		MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(order, null)).getBytes());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Debug.d("计时器界面关闭");
		// Drops queued polls and messages so none touch the views after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		
		// Stops EventTimer delivery to this activity.
		EventBus.getDefault().unregister(mInstance);
	}
	
	/**
	 * Mirrors the stop button's reset but sends no command, since the stop comes from the other
	 * side.
	 */
	public void onEventMainThread(EventTimer eventTimer){
		if(eventTimer != null){
			if(eventTimer.isStop()){
				isPause =false;
				isStartState = false;
				start_btn.setText("开始计时");
				start_btn.setClickable(true);
				start_btn.setEnabled(true);
				start_btn.setBackgroundResource(R.drawable.new_start_time_bg);
				stop_btn.setBackgroundResource(R.drawable.new_stop_time_bg);
				mHandler.sendEmptyMessage(2);
				showTips(false);
			}
		}
	}
	/**
	 * Formats a millisecond count as minutes:seconds through a Date, e.g. 90000 gives 01:30 in a
	 * time zone with a whole-hour offset.
	 */
	private String formatTime(long time){
		SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
		Date date = new Date(time);
		return sf.format(date);
	}
}
