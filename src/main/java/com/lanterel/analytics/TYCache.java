package com.lanterel.analytics;

import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class TYCache {

    private static final String TAG = "TYCache";
    public static final String BASEPATH = Environment.getExternalStorageDirectory()
            + File.separator + "diandi100" + File.separator + "event_json";

    /**
     * Any existing file under this key is replaced, never appended to.
     */
    public static void writeCache(String fileKey, String jsonStr) {
        BufferedSink mBufferedSink = null;
        Log.d(TAG, "writeCache: 开始写入"+fileKey +" -- "+jsonStr);
        try {

            File file = new File(BASEPATH);
            if(!file.exists()){
                file.mkdirs();
            }

            File writeFile = new File(file, fileKey);

            Log.d(TAG, "writeCache: 写入中 writeFile :"+writeFile.getPath());
            // Both branches leave an empty file before writing, so a failed write leaves an empty
            // or partial file.
            if (!writeFile.exists()) {
                writeFile.createNewFile();
            } else {
                writeFile.delete();
                writeFile.createNewFile();
            }

            Sink sink = Okio.sink(writeFile);
            mBufferedSink = Okio.buffer(sink);
            mBufferedSink.writeUtf8(jsonStr);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "writeCache: : 写入完成");
            // Closing flushes the buffered sink; without it the JSON may never reach the file.
            closeQuietly(mBufferedSink);
        }
    }

    /**
     * Returns an empty string when the file is missing or unreadable.
     */
    public static String readCache(String fileKey) {
        BufferedSource mBufferedSource = null;
        String jsoncache = "";
        Log.d(TAG, "readCache:开始读取 " + fileKey);
        try {
            File readFile = new File(BASEPATH, fileKey);
            if (readFile.exists()) {
                Source source = Okio.source(readFile);
                mBufferedSource = Okio.buffer(source);
                jsoncache = mBufferedSource.readUtf8();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(mBufferedSource);
            // Returning from finally discards any exception still propagating, including runtime
            // ones.
            Log.d(TAG, "readCache:读取结束 " + jsoncache);
            // any failure still yields the content read so far
            return jsoncache;
        }
    }

    /**
     * Runtime exceptions from close are rethrown; checked ones are ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * True only when the cache folder exists and lists at least one entry.
     */
    public boolean hasCache() {
        File baseFile = new File(BASEPATH);
        if (baseFile.exists()) {
            String[] arr = baseFile.list();
            if (arr == null || arr.length == 0) {
                return false;
            }
        }else{
            return false;
        }
        return true;
    }

    /**
     * Returns null when the folder is absent, and an empty list when it exists but cannot be
     * listed. Entries are names only, usable as keys for readCache and deleteCache.
     */
    public static List<String> getCaches() {
        List<String> eventList = null;
        File baseFile = new File(BASEPATH);
        if (baseFile.exists()) {
             String[] list = baseFile.list();
            eventList = new ArrayList<>();
            if(list!=null){
                for (String str : list){
                    eventList.add(str);
                }
            }
        }
        return eventList;
    }

    public static void deleteCache(String fileKey) {
        Log.d(TAG, "deleteCache: 准备删除文件 " + fileKey);
        File file = new File(BASEPATH,fileKey);
        deleteFile(file);
        if(!file.exists()){
            Log.d(TAG, "deleteCache: 删除文件成功 " + fileKey);
        }else{
            Log.d(TAG, "deleteCache: 删除文件失败 " + fileKey);
        }
    }

    /**
     * Directories are emptied depth-first before deleting themselves, since delete fails on a
     * non-empty directory.
     */
    private static void deleteFile(File file) {
        if (file.exists()) { //判断文件是否存在
            if (file.isFile()) { //判断是否是文件
                file.delete(); //删除文件
            } else if (file.isDirectory()) { //否则如果它是一个目录
                File[] files = file.listFiles(); //声明目录下所有的文件 files[];
                if(files==null||files.length==0){
                    file.delete(); //删除文件
                } else {
                    for (File files1 : files) { //遍历目录下所有的文件
                        deleteFile(files1); //把每个文件用这个方法进行迭代
                    }
                    file.delete(); //删除文件
                }
            }
        }
    }

}
