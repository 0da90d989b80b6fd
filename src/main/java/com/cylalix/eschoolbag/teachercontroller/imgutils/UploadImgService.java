/*
 * Started service that takes one command string per start request and sends each over MainSocket,
 * posting an EventUpLoad with the send result on EventBus. onStartCommand queues the command under
 * the service lock and starts an UploadThread if none is running. That thread drains the queue,
 * handing each command to its own short-lived thread. Then, under the same lock, it either starts
 * a successor if more commands arrived or stops the service with the latest start id. onDestroy
 * posts a Bundle whose "msg" is "success".
 */
package com.cylalix.eschoolbag.teachercontroller.imgutils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lanterel.analytics.Debug;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventUpLoad;
import com.cylalix.eschoolbag.teachercontroller.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UploadImgService extends Service {
	
	Context mContext;
	UploadThread uploadThread;
	boolean isuploading = false;
	int lastStartId;
	Queue<String> Strqueues; 
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Debug.d("test", "onCreate  ");
		mContext = this;
		Strqueues = new ConcurrentLinkedQueue<String>();
		isuploading = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Debug.d("test", "onStartCommand  " + !isuploading);
		// This value from the intent is replaced two lines below by the preference stored under
		// "command", which defaults to "".
		String command = intent != null ? intent.getStringExtra("command") : null;		
		if (intent != null) intent.getIntExtra("length", 0);
		
		// The command to send is read from shared preferences
		command = (String) SPUtil.getParam(mContext, "command", "");
		Debug.d("test", "command..." + command);
		synchronized (this) {
		// Because it keeps the newest id, stopSelf(lastStartId) does not stop the service if a
		// later start request has arrived in the meantime.
		lastStartId = startId;
		Strqueues.add(command);
			
				// A new UploadThread is created whenever no sender loop is running.
				if (uploadThread==null) {
					uploadThread = new UploadThread();	
					uploadThread.start();
				}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.d("test", "onDestroy...");
		isuploading = false;
		if (uploadThread!=null) {
			uploadThread = null;
		}
		Bundle mBundle = new Bundle();
		mBundle.putString("msg", "success");
		EventBus.getDefault().post(mBundle);
	
	}
	
	class UploadThread extends Thread{
		@Override
		public void run() {
			Debug.d("test", "Strqueues.size()..." + Strqueues.size());
			while (Strqueues.size()>0) {														
				new Thread(new Runnable() {					
					// The field initializer runs on UploadThread when the Runnable is built, so
					// the poll happens on the same thread that checked the size.
					final String command = Strqueues.poll();
					@Override
					public void run() {
						boolean sendData = false;
						sendData = MainSocket.getSocket().sendData(command.getBytes());
						
						EventBus.getDefault().post(new EventUpLoad(sendData));
					}
				}).start();
			}
			// This holds the lock onStartCommand uses. A command queued after the loop ends is
			// therefore either seen here and given a new thread, or it finds uploadThread null and
			// starts one itself.
			synchronized (UploadImgService.this) {
				uploadThread = null;
				if (Strqueues.size()>0) {
					uploadThread = new UploadThread();
					uploadThread.start();
				} else {
					stopSelf(lastStartId);
				}
			}
		}
	}

}
