/*
 * Logs each uncaught exception to exception.txt under FileUtil.getBasePath(), then passes it to
 * the handler that was the default when this instance was built. An entry holds a start marker, a
 * timestamp, the exception string, one line per stack frame and an end marker.
 */
package com.cylalix.app.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;

public class UncaughtExceptionUtil implements Thread.UncaughtExceptionHandler {
    /**
     * Cap in bytes, 512*1024 = 524288; a file at or above it is recreated empty before the next
     * entry.
     */
    public static final long EXCEPTION_FILE_SIZE = 512*1024;
    private Context context;
    private Thread.UncaughtExceptionHandler oldHandler;
      
    //构造方法  
    public UncaughtExceptionUtil(Context context)  
    {  
        // Whichever handler is the default at this moment is the one each crash is passed on to
        // afterwards.
        this.context = context;  
        //保存系统的异常处理器  
        this.oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        
      Log.d("UncaughtExceptionUtil", "oldHandler="+oldHandler);
    }  

    @Override  
    public void uncaughtException(Thread thread, Throwable ex) {  
    	Log.d("UncaughtExceptionUtil", "called: "+ex.toString());
    	File filepath = new File(FileUtil.getBasePath(), "exception.txt");
    	
    	RandomAccessFile raf = null;
    	try {
			if (!filepath.exists()) {
				filepath.createNewFile();
			}
			
			// Writing starts at the end of the file; e.g. a 600000-byte file is over the cap, so
			// it is replaced and writing starts at 0.
			long pos = filepath.length();
			if (pos>=EXCEPTION_FILE_SIZE)
			{
				filepath.delete();
				filepath.createNewFile();
				pos = 0;
			}
						
			raf = new RandomAccessFile(filepath, "rwd");
			
			raf.seek(pos);
		    raf.writeBytes("---------------------------- start ---------------------------\r\n");
			
			long time = System.currentTimeMillis();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ---> HH:mm:ss");
			String createTime = format.format(Long.valueOf(time));
			
			raf.writeBytes(createTime+"\r\n");
			// writeBytes keeps only the low eight bits of each char, so non-ASCII text in a
			// message is not stored as written.
			raf.writeBytes(ex.toString() + "\r\n");
			
    		StackTraceElement[] et = ex.getStackTrace();
    		for (int i=0; i< et.length; ++i) 
    		{
    			StackTraceElement stackElement = et[i];
    			raf.writeBytes(stackElement.toString()+"\r\n");
    		}
    		raf.writeBytes("----------------------------- end --------------------------\r\n\r\n\r\n");
    		
		} catch (Exception e) {
			filepath.delete();
			e.printStackTrace();
		} finally
		{
			if (raf!=null)
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
      	
      	// The saved handler is reinstalled before it is called, so a later uncaught exception goes
      	// straight to it instead of back here.
      	Thread.setDefaultUncaughtExceptionHandler(oldHandler);
      	oldHandler.uncaughtException(thread, ex);
    }

    
}
