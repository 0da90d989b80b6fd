/*
 * Static helpers for bitmaps. saveBitmap compresses a bitmap into a file, creating the directory
 * first if needed. convertBitmapToByteArray compresses it into memory and recycles the source.
 * zoomBitmap returns a uniformly scaled copy using one Matrix, which is kept in a static field and
 * reused across calls.
 */
package com.cylalix.eschoolbag.teachercontroller.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;

import com.lanterel.analytics.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil {
      private static final String Tag="PictureUtil";
      //将Bitmap存入  到sd卡
      public static boolean saveBitmap(Bitmap bitmap,CompressFormat format,String PATH,String fileName,int quality){
            // Stays false when creating or writing the file throws, so callers learn of a failure
            // only through the return value.
            boolean saved = false;
            //创建文件夹
            File file = new File(PATH);
            // mkdirs also creates missing parent directories; if it cannot, the file creation
            // below throws and the method returns false.
            if(!file.exists()){
                file.mkdirs();
            }
            file = new File(file,fileName);
            //创建文件
            try {
            	file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				if(fos!=null){
					bitmap.compress(format, quality, fos);
					fos.flush();
					fos.close();
				}
				saved = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            return saved;
      }
      public static byte[] convertBitmapToByteArray(Bitmap bitmap,int quality,CompressFormat format) {
    	    byte[] tmpByteArray = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(format, quality, baos);
			// The caller's bitmap is recycled here, so it must not be drawn or reused after this
			// call.
			bitmap.recycle();
			tmpByteArray = baos.toByteArray(); 
			if(tmpByteArray==null){
				Debug.d(Tag , "baos.toByteArray()==null ");
				tmpByteArray=null;
			}	
			return tmpByteArray;
      }
      
      /**
       * Shared by every zoomBitmap call; setScale overwrites its whole state each time, so no
       * earlier scale carries over.
       */
      static Matrix matrix = null;

      //地图按比例缩放
      /**
       * 
       * @param tmpMap       地图图片
       * @param multiple     缩放倍数
       */
      public static Bitmap zoomBitmap(Bitmap tmpMap , float multiple){
    	   if(matrix==null){
    		 //创建一个矩阵  
    	       matrix = new Matrix();  
    	   }
    	   //按倍数缩放  
    	   matrix.setScale(multiple, multiple);
    	   //动态的去构造一个新的位图  
    	   return Bitmap.createBitmap(tmpMap, 0, 0, tmpMap.getWidth(), tmpMap.getHeight(), matrix, true);
      }
      
}
