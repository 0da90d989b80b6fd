/*
 * Started service that downloads the app package described by an AppInfo extra through the system
 * DownloadManager, then opens the package installer. onStartCommand derives the local target path
 * from the URL. If that file already exists, it either reports a running download, installs a
 * download already marked successful, or deletes the leftover file and enqueues a new download. A
 * receiver registered in onCreate matches each completion broadcast against the enqueued id and
 * installs the file. installAPK stops the service, and onDestroy then unregisters the receiver.
 */
package net.cylalix.app.eyu.ui;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;

import net.cylalix.app.eyu.entity.AppInfo;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.utils.LocalFileControl;

public class DownloadService extends Service {
    /**
     * Stays -1 until enqueue assigns an id; the receiver defaults a missing extra to -2, so the
     * two never match.
     */
    private long downloadId = -1;
    private BroadcastReceiver receiver;
    /**
     * Absolute local path of the package; it is shared by onStartCommand, the receiver and both
     * queries, which compare it with COLUMN_LOCAL_FILENAME.
     */
    private String target = "";
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2);
                if (downloadId == id) {
                    File file = new File(target);
                    if (file.exists()) {
                        installAPK();
                    }
                }
            };
        };
        registerReceiver(receiver, filter);
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            AppInfo appInfo = (AppInfo) intent.getSerializableExtra(AppInfo.class.getSimpleName());
            if (appInfo != null) {
                String downurl = appInfo.getDownUrl();

                // Takes the last path segment, including its leading slash, and appends it to the
                // app's file directory; a URL ending in /eyu.apk gives filePath + "/eyu.apk".
                target = LocalFileControl.getInstance(this).getFilePath() + downurl.substring(downurl.lastIndexOf("/"));
                final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                File file = new File(target);
                // An existing file may be in progress, complete, or left over from a failed
                // attempt, and the two status queries below tell these apart.
                if (file.exists()) {
                    if (isDownloading()) {
                        Log.d("DownloadService", "Download is running");
                        Toast.makeText(this, "正在下载过程中，请稍后！", Toast.LENGTH_SHORT).show();
                        return super.onStartCommand(intent, flags, startId);
                    }

                    if (isDownloadSuccuss()) {
                        installAPK();
                        return super.onStartCommand(intent, flags, startId);
                    } else {
                        // 之前下载异常，删除文件，重新下载
                        new File(target).delete();
                        startDownload(appInfo, downloadManager);
                    }

                } else {
                    startDownload(appInfo, downloadManager);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only one id is tracked, so enqueuing again replaces the id the receiver waits for.
     */
    private void startDownload(AppInfo appInfo, final DownloadManager downloadManager) {
        Uri mUri = Uri.parse(appInfo.getDownUrl());
        DownloadManager.Request request = new DownloadManager.Request(mUri);
        request.setDestinationUri(Uri.fromFile(new File(target)));
        downloadId = downloadManager.enqueue(request);
    }

    private void installAPK() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the file with the package-archive MIME type; a new task is needed because a
        // service has no activity task to launch into.
        i.setDataAndType(Uri.parse("file://" + target), "application/vnd.android.package-archive");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        stopSelf();
    }

    /**
     * Scans every running download and returns true if any of them writes to target; the cursor is
     * closed after the scan.
     */
    private boolean isDownloading() {
        boolean ing = false;
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor c = downloadManager.query(query);
        if (c != null) {
            int nameIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            while (c.moveToNext()) {
                String fileName = c.getString(nameIdx);
                if (target.equals(fileName)) {
                    ing = true;
                }
            }
            c.close();
        }

        return ing;
    }

    /**
     * Same scan as isDownloading, but over successful downloads.
     */
    private boolean isDownloadSuccuss() {
        boolean success = false;
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor c = downloadManager.query(query);
        if (c != null) {
            int nameIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            while (c.moveToNext()) {
                String fileName = c.getString(nameIdx);
                if (target.equals(fileName)) {
                    success = true;
                }
            }
            c.close();
        }

        return success;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; clients only start it.
        return null;
    }

}
