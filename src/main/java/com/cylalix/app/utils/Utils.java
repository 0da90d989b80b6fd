/*
 * Static helpers: one copies a stream to another in 1 KB chunks and closes both; two overloads
 * read an early video frame with MediaMetadataRetriever, one also scaling it. The thumbnail
 * methods return null when the source cannot be opened or decoded.
 */
package com.cylalix.app.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class Utils {

    public static void CopyStream(InputStream inputStream, OutputStream outputStream)
    {
        try
        {
            final int BUFFER_SIZE = 1024;
            byte[] bytes = new byte[BUFFER_SIZE];
            for (;;)
            {
                // read returns -1 only at end of stream; count may be under 1024, so only that
                // many bytes are written. Any exception is caught and dropped, which also skips
                // the close calls below.
                int count =inputStream.read(bytes, 0, BUFFER_SIZE);
                if (count == -1)
                    break;
                outputStream.write(bytes, 0, count);
            }
            inputStream.close();
            outputStream.close();
        }
        catch (Exception ex){}
    }
        
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)//14
    public static Bitmap createVideoThumbnail(String filePath, int width, int height) 
    {
    	
    	
    	int kind = MediaStore.Images.Thumbnails.MICRO_KIND;  
    	Bitmap bitmap = null;  
    	MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
    	try 
    	{  
    		
    		// API 14 and later use the overload taking an empty header map; older platforms only
    		// have the single-argument form.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    			retriever.setDataSource(filePath, new HashMap<String, String>()); 
    		} 
    		else {
    			retriever.setDataSource(filePath);
    		}
    		
    		
    		// Takes the frame at 1 microsecond, i.e. at the very start of the video; on failure
    		// bitmap stays null.
    		bitmap = retriever.getFrameAtTime(1);
    	}   
    	catch(IllegalArgumentException ex) //跟传进来的路径有关系  
    	{  
    		ex.printStackTrace();  
    	}
    	catch (RuntimeException ex) // 如果本身视屏有问题也会抛出这个异常                           
    	{  
    		ex.printStackTrace();  
    	}finally 
    	{  
    		try 
    		{  
    			retriever.release();  
    		}catch (Exception ex) 
    		{  
    			ex.printStackTrace();  
    		}  
    	}  
    	// adjust size  
    	if(kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null)  
    	{  
    		// kind is always MICRO_KIND, so this runs whenever a frame was read; extractThumbnail
    		// centre-crops and scales to width x height and recycles the full-size frame.
    		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
    	}  
    	
    	return bitmap;  
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)//14
    public static Bitmap createVideoThumbnail(String filePath) 
    {
    	Bitmap bitmap = null;  
    	MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
    	try 
    	{  
    		
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    			retriever.setDataSource(filePath, new HashMap<String, String>()); 
    		} 
    		else {
    			retriever.setDataSource(filePath);
    		}
    		
    		
    		// Same retrieval as the sized overload, but the frame is returned at full size and
    		// errors are swallowed without logging.
    		bitmap = retriever.getFrameAtTime(1);
    	}   
    	catch(IllegalArgumentException ex) //跟传进来的路径有关系  
    	{  
    	}
    	catch (RuntimeException ex) // 如果本身视屏有问题也会抛出这个异常                           
    	{  
    	}finally 
    	{  
    		try 
    		{  
    			retriever.release();  
    		}catch (Exception ex) 
    		{  
    		}  
    	}  
    	
    	return bitmap;  
    }
}
