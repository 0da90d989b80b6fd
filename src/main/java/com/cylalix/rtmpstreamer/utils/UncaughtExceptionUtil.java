/*
 * Handles uncaught exceptions by appending a crash record to exception.txt under FileUtil's base
 * path: start marker, local time, exception text, one line per stack frame, end marker. The
 * constructor saves the default handler that is in force when it runs. After writing, that handler
 * is made the default again and is called with the same thread and exception.
 */
package com.cylalix.rtmpstreamer.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;

/**
 *	用于捕获应用的异常信息，以便后期分析问题，
 *	eg.如果闪退，可以将异常信息保存在文件中，方便问题的定位和分析
 */
public class UncaughtExceptionUtil implements UncaughtExceptionHandler {

	private Context context;
	private UncaughtExceptionHandler oldHandler;
	
	public UncaughtExceptionUtil(Context context){
		this.context=context;
		//获得默认的UncaughtException处理器
		oldHandler=Thread.getDefaultUncaughtExceptionHandler();
		Log.d("UncaughtExceptionUtil","oldHandler="+oldHandler);
	}
	
	/**
	 * Size cap in bytes (524288). A file at or above it is emptied before the next record is
	 * written.
	 */
	public static final long EXCEPTION_FILE_SIZE=512*1024;
	
	/*
	 * 线程出现未捕获的异常时调用
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		//获得当前异常
		Log.d("UncaughtExceptionUtil", "called: "+ex.toString());
		
		//创建路径
		File file=new File(FileUtil.getBasePath(),"exception.txt");
		long fileSize=0;
		RandomAccessFile raf=null;
		
		
	    //将异常信息写入到文件中
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			fileSize=file.length();
			// A 600000-byte file, for example, is deleted and recreated, and writing starts at
			// offset 0.
			if(fileSize>=EXCEPTION_FILE_SIZE){//重新写入,达到512k就会清空
				file.delete();
				file.createNewFile();
				fileSize=0;
			}
			// Mode "rwd" writes file content through to storage on each write, so the record is
			// kept even if the process dies just after.
			raf=new RandomAccessFile(file, "rwd");
			raf.seek(fileSize);//每次都从末尾写
			
			raf.writeBytes("---------------------------- start ---------------------------"+"\r\n");
			
			//先写入时间
			long currentTime=System.currentTimeMillis();
			SimpleDateFormat format_1=new SimpleDateFormat("yyyy-MM-dd ---> HH:mm:ss");
			String format_time_1=format_1.format(currentTime);
			
			raf.writeBytes(format_time_1+"\r\n");
			
			//写入异常消息
			raf.writeBytes(ex.toString()+"\r\n");
			
			StackTraceElement[] s=ex.getStackTrace();
			for(int i=0;i<s.length;i++){
				raf.writeBytes(s[i].toString()+"\r\n");
			}
			
			raf.writeBytes("----------------------------- end --------------------------"+"\r\n\r\n\r\n");
		} catch (Exception e0) {
			// If any step fails, the whole file is deleted, which drops earlier records as well.
			if(file!=null){
				file.delete();
			}
			e0.printStackTrace();
		}finally{
			if(raf!=null){
				try {
					raf.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		//然后再调用系统默认的异常处理器
		Thread.setDefaultUncaughtExceptionHandler(oldHandler);
		//调用默认的异常处理方式
		oldHandler.uncaughtException(thread, ex);
	}

}
