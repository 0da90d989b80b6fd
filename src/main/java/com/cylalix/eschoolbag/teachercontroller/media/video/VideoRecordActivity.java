/*
 * Launches the system video camera as soon as the activity is created and forwards the recorded
 * clip's path to TakeVideoActivity. onCreate first checks that external storage is mounted. If it
 * is, onCreate builds a timestamped .3gp target under the fixed video folder, removes any existing
 * file at that path and keeps it in the file field. startVideoRecode then passes that file as the
 * capture output, or no output when storage is missing, and waits for the result under VIDEO_REQ.
 * onActivityResult reads the path back and opens the preview screen with it.
 */
package com.cylalix.eschoolbag.teachercontroller.media.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.cylalix.eschoolbag.teachercontroller.activity.TakeVideoActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * 已存放到SD卡，为/teach_controller/data/video目录下
 */
public class VideoRecordActivity extends Activity {
    /**
     * Request code given to startActivityForResult and compared in onActivityResult; a result
     * under any other code is ignored.
     */
    public int VIDEO_REQ = 1;
    /**
     * Stays null when storage is not mounted, in which case the capture intent carries no
     * EXTRA_OUTPUT.
     */
    private File file = null;
    private static final String FILE_PATH = Environment
            .getExternalStorageDirectory() + "/teach_controller/data/video/";
    /**
     * The platform reads the duration limit extra in seconds, so recording stops after 10 seconds.
     */
    private int DURATION_LIMIT=10;//录像时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSDPath returns null, after showing a toast, when storage is not mounted, so file is
        // left null.
        if (getSDPath() != null) {
            file = videoRename();
            // Names resolve only to the second, so two recordings started within one second share
            // a path; the older file is removed first.
            if (file.exists())
                file.delete();
        }
        startVideoRecode();
    }

    // 开始录像
    private void startVideoRecode() {

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 没有SD卡时不指定输出文件
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // Quality 1 asks the camera for high quality; 0 would be low.
        intent.putExtra("android.intent.extra.videoQuality", 1);
        intent.putExtra("android.intent.extra.durationLimit", DURATION_LIMIT);
        startActivityForResult(intent, VIDEO_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture continues; the returned intent or its URI may be null.
        if (resultCode == RESULT_OK) {
            if (requestCode == VIDEO_REQ) {
                // The path comes from the returned URI when present, so it also covers the case
                // where no output file was given; otherwise the prepared file is used.
                String videoPath = (data != null && data.getData() != null)
                        ? data.getData().getPath() : (file != null ? file.getPath() : null);
                Log.d("VideoRecodeActivity", "onActivityResult videoPath=" + videoPath);
                Intent intent = new Intent(this, TakeVideoActivity.class);
                Bundle mBundle = new Bundle();
                // The same path is stored under both the data and srcpath keys, next to position 0
                // and the isvideo flag; a null path is passed on as is.
                mBundle.putString("data", videoPath);
                mBundle.putInt("position", 0);
                mBundle.putBoolean("isvideo", true);
                mBundle.putString("srcpath", videoPath);
                intent.putExtras(mBundle);
                startActivity(intent);
            }

        }
    }

    /**
     * Builds the name from the current time as fourteen digits, year through second, plus .3gp,
     * and creates the folder chain first so the camera can write into it.
     */
    protected File videoRename() {
        // 以当前时间推算名字
        String newfile = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                .format(new Date())
                + ".3gp";
        File out = new File(FILE_PATH);
        if (!out.exists()) {
            out.mkdirs();
        }
        return new File(FILE_PATH + newfile);
    }

    /**
     * Returns the external storage root as a string only when its state equals MEDIA_MOUNTED;
     * otherwise it shows a short toast with the actual state and returns null.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(       //判断sd卡是否存在
                Environment.MEDIA_MOUNTED);

        if (sdCardExist)
            sdDir = Environment.getExternalStorageDirectory();
        else
            Toast.makeText(this, "msgSD不存在" + Environment.getExternalStorageState(),
                    Toast.LENGTH_SHORT).show();

        return sdDir != null ? sdDir.toString() : null;
    }
}
