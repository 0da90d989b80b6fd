/*
 * Lists the uploads held by the NetdiskUploadManager singleton and keeps the list in step by
 * observing that manager, closing when the upload list becomes empty. A Runnable posted on
 * mHandler samples the device-wide transmitted byte count from TrafficStats, first after one
 * second and then every five. It turns the difference into a per-second rate, which the handler
 * formats with bytes2kb and passes to the adapter. onDestroy removes both the pending Runnable and
 * the observer.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.Observable;
import java.util.Observer;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.netdisk.adapter.ResourcesUploadListAdapter;
import net.cylalix.app.eyu.utils.UmengEvent;

public class NetDiskUploadListActivity extends BaseActivity implements View.OnClickListener,Observer{
	private ListView lv_upload_list;
	private ResourcesUploadListAdapter  resuploadAdapter;//上传资源集合
	private long total_data;//已发送字节数，用于计算网速
	private Handler mHandler;
	/**
	 * Seconds between samples: 1 for the first sample, then 5. It is also the divisor for the
	 * rate.
	 */
	private int count = 1;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.netdisk_resources_upload_list_activity);
		NetdiskUploadManager.instance().addObserver(this);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		lv_upload_list =(ListView) findViewById(R.id.listView);
		resuploadAdapter = new ResourcesUploadListAdapter(NetDiskUploadListActivity.this, NetdiskUploadManager.instance().getUploadList());
		lv_upload_list.setAdapter(resuploadAdapter);
		total_data = TrafficStats.getTotalTxBytes();
		mHandler = new Handler(){
			
		    @Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        if(msg.what == 1){
		        	resuploadAdapter.setNetSpeedStatus(bytes2kb(msg.arg1)+"/S");
		            if(msg.arg1 > 1024){
		            	System.out.println(msg.arg1/1024 + "kb/s");
		            }else {
		            	System.out.println(msg.arg1 + "b/s");
					}
		        }	        
		    }
		};
		mHandler.postDelayed(mRunnable, count*1000);
		UmengEvent.addNetdiskEvent(this, "action_person_resource_upload_list");
	} 
	/**
	 * 单位转换
	 */
	public static String bytes2kb(long bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		// Example: 2048 bytes rounds up to 0.01 MB, which is not above 1, so it shows as "2.0KB".
		// 1572864 gives "1.5MB", and exactly 1048576 gives "1024.0KB".
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return (returnValue + "KB");
	}
	
	private int getNetSpeed(){
		long traffic_data = TrafficStats.getTotalTxBytes() - total_data;
        total_data = TrafficStats.getTotalTxBytes();
        // The cast binds before the division, so the byte count is narrowed to int first.
        return (int)traffic_data/count;
    }
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
		    Message msg = mHandler.obtainMessage();
		    msg.what = 1;
		    msg.arg1 = getNetSpeed();
		    mHandler.sendMessage(msg);
		    // run reads the rate before count changes, so the first sample is divided by 1 and
		    // later samples by 5.
		    count = 5;
		    mHandler.postDelayed(mRunnable,count*1000);
		}
	};
	
	 @Override
	protected void onDestroy() {
		 super.onDestroy();
		 mHandler.removeCallbacks(mRunnable);
		 NetdiskUploadManager.instance().deleteObserver(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void update(Observable observable, Object data) {
		// Only notifications from the upload manager refresh the list.
		if (observable == NetdiskUploadManager.instance()) {
			resuploadAdapter.notifyDataSetChanged();
			if (NetdiskUploadManager.instance().getUploadList().size() == 0) {
				finish();
			}
		} 
	}

}
