package com.lanterel.analytics;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Debug
{
	public static final String TAG = "Debug";
	private static boolean isLogToFile = true; //是否写到文件
	
	/**
	 * Built once at class load from the external storage root; later changes to storage do not
	 * move it.
	 */
	private static String mFolderName = Environment.getExternalStorageDirectory() 
			+ File.separator + "diandi100" 
			+ File.separator + "log" + File.separator;
	
	private static String mLogFileName = mFolderName + "lanterel_log.txt";
	
	private static FileOutputStream mOutfilestream;    // 保存日志文件在sdcard卡上面
	
	public static void setWriteToFile(boolean bWritetoFile) {
		isLogToFile = bWritetoFile;
	}
	
	/**
	 * Empty messages are skipped entirely; an empty tag falls back to TAG.
	 */
	public static void d(String tag,String logout) {
		if(TextUtils.isEmpty(logout)) 
			return;
		
		if(TextUtils.isEmpty(tag)) 
			tag = TAG;
		
		Log.d(tag,logout);
		
		if(isLogToFile)
			flushToFile(tag,logout);
	}
	
	public static void release() {
		// The stream is dropped without being closed, and file logging stays off until
		// setWriteToFile(true) is called.
		mOutfilestream = null;
		isLogToFile = false;
	}
	
	public static void d(String logout) {
		d(TAG,logout);
	}
	
	private static void  flushToFile(String aTag, String aMessage) {
		Log.d(TAG,"flushToFile: ");
		try	{
			if ( ! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
                Log.d(TAG,"flushToFile: sdcard can not used");
	             return;
            }
			File fp = new File(mFolderName);
            if (!fp.exists())
            	fp.mkdirs();
         
           // The stream is opened once per process and reused, so all lines after the first call
           // go to the same timestamped file.
           if(mOutfilestream == null) {
        	   Log.d(TAG,"flushToFile: mOutfilestream is null, we will create new FileOutputStream");
        	   // Example: a first call at 14:05:09 on 3 March 2021 names the file
        	   // tyedu_log_2021_03_03_14_05_09.txt.
        	   mLogFileName = mFolderName + "lanterel_log_" + getCurDateString() + ".txt";
         
        	   Log.d(TAG,"flushToFile: mLogFileName = " + mLogFileName);
	        
        	   File logfile = new File(mLogFileName);
	        
        	   if(!logfile.exists()) {
        		   Log.d(TAG,"flushToFile: file mLogFileName is exists");
	            
                  if (!logfile.getParentFile().exists()) {
                        logfile.getParentFile().mkdirs();
                    }
                   logfile.createNewFile();	            
        	   }
	       
        	   // Opened without append, so an existing file of the same name is truncated.
        	   mOutfilestream =  new FileOutputStream(mLogFileName);
           }
            // Each line ends with the write time, e.g. "Debug : hello 2021_03_03_14_05_10".
            String output = aTag + " : "+ aMessage + " " +getCurDateString();
           mOutfilestream.write(output.getBytes("UTF-8"));
           mOutfilestream.write("\n".getBytes());
	}
	catch(Exception e) {
		e.printStackTrace();
		Log.d(TAG,"flushToFile: " + e.toString());
		}
	}

	private static String getCurDateString(){
		SimpleDateFormat format = new SimpleDateFormat( "yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
		return format.format(new Date());
	}
}
