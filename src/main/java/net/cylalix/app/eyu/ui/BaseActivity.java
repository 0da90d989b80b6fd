/*
 * Shared base for the app's activities. On create it registers the activity with EyuApplication.I,
 * may install a crash handler that writes to the exception path, and routes the volume keys to the
 * music stream; on destroy it unregisters the activity. It resets resources to a default
 * configuration unless a subclass opts out. It owns one reusable LoadingDialog and passes its
 * dismiss and cancel events to listeners that callers set. It also wraps runtime permission
 * requests, so subclasses receive onRequestPermissionsSuccess or onRequestPermissionsFailed for
 * the request code last given to checkPermissions.
 */
package net.cylalix.app.eyu.ui;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.util.UncaughtExceptionUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is replaced for the whole process, not just this activity, whenever
        // ENVIRONMENT is anything but 1, and each new activity installs a fresh one.
        if (HttpActions.ENVIRONMENT != 1) {
            String path = LocalFileControl.getInstance(this).getExceptionPath();
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionUtil(path));
        }
        // Paired with finishActivity in onDestroy, so the application's record of live activities
        // tracks this one's lifetime.
        EyuApplication.I.addActivity(this);

        // Volume keys then change media volume on these screens rather than ringer volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ToneManager.getInstance(this).cacelPartNotify();
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public Resources getResources() {
        Resources res = null;
        // Both branches start from super.getResources(); unless a subclass returns true here,
        // every call resets the shared resources to a default Configuration, e.g. font scale back
        // to 1, discarding the user's system settings.
        if (isNeedSystemResConfig()) {
            res = super.getResources();
        } else {
            res = super.getResources();
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Subclasses return true to keep the system configuration.
     */
    protected boolean isNeedSystemResConfig() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EyuApplication.I.finishActivity(this);
        Log.i("test", "baseactivity  boot...");
        String personId = EyuPreference.I().getPersonId();
        String pwd = EyuPreference.I().getPwd();
        boolean isLogin = EyuPreference.I().getBoolean("ifhaslogin", false);
        if (!TextUtils.isEmpty(personId) && !TextUtils.isEmpty(pwd) && !isLogin) {
        }
    }

    /**
     * Created on the first showDialog or setDialogMesssage and reused for the rest of the
     * activity's life.
     */
    private LoadingDialog dialog;

    public void showDialog(final String message) {
        // A finishing activity shows no dialog, so nothing is attached to a closing window.
        if (isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new LoadingDialog(this, R.style.Loading);
        }

        // Listeners are attached again on every call and read the listener fields only when the
        // event fires, so a listener set after the dialog is shown is still called.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialogDismissListener != null) {
                    mDialogDismissListener.onDialogDismiss();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDialogCancelListener != null) {
                    mDialogCancelListener.onCancel(dialog);
                }

            }
        });
        // The message is updated even while the dialog is visible; show runs only when it is
        // hidden, so repeated calls do not stack dialogs.
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showDialog() {
        showDialog("正在加载");
    }

    public void showDialogForSend() {
        showDialog("正在发送");
    }
    
    /**
     * Unlike showDialog, this shows the dialog before setting its text, does not check
     * isFinishing, and attaches no dismiss or cancel listener when it creates the dialog.
     */
    public void setDialogMesssage(String message){
        if (dialog == null) {
            dialog = new LoadingDialog(this, R.style.Loading);
        }
        if (dialog != null) {
            if(!dialog.isShowing()){
                dialog.show();
            }
            dialog.setMessage(message);
        }
    }

    public boolean isDialogShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    public void dismissdialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    public interface onDialogDismissListener {
        public void onDialogDismiss();
    }

    /**
     * Both listener fields stay null until set, and a null field turns the matching event into a
     * no-op.
     */
    onDialogDismissListener mDialogDismissListener;

    DialogInterface.OnCancelListener mDialogCancelListener;

    public void setOnDialogDimissListener(onDialogDismissListener mListener) {
        mDialogDismissListener = mListener;
    }

    public void setOnDialogCancelListener(DialogInterface.OnCancelListener mListener) {
        mDialogCancelListener = mListener;
    }
    
    /**
     * Static, so it is shared by all activities: a later checkPermissions call in any activity
     * changes which result code onRequestPermissionsResult accepts. It starts at 200.
     */
    protected static int lastPermsRequestCode = 200;

    /**
     * On API 23 and above, the whole array is requested as soon as one entry is not yet granted,
     * and the answer arrives in onRequestPermissionsResult. If every permission is already held,
     * or the API is below 23, success is reported at once with false, meaning no system prompt was
     * shown. Example: first permission granted, second not, so one request is made for both.
     */
    public void checkPermissions(int requestCode, @NonNull String[] permissions) {
        if (shouldCheckPermission()) {
            lastPermsRequestCode = requestCode;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                    return;
                }
            }
            onRequestPermissionsSuccess(false, requestCode);
        } else {
            onRequestPermissionsSuccess(false, requestCode);
        }
    }

    public boolean shouldCheckPermission() {
        return Build.VERSION.SDK_INT >= 23;
    }


    @Override
    public void onRequestPermissionsResult(final int permsRequestCode, final String[] permissions, final int[] grantResults) {
        net.cylalix.app.eyu.log.Log.d("BaseActivioty onRequestPermissionsResult:"+permsRequestCode);
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // Results with any other code are ignored. A single denied entry reports failure with the
        // raw grantResults. An empty grantResults array passes the loop and is reported as
        // success.
        if (permsRequestCode == lastPermsRequestCode) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    onRequestPermissionsFailed(permsRequestCode, grantResults);
                    return;
                }
            }
            onRequestPermissionsSuccess(true, permsRequestCode);
        }
    }

    /**
     * Empty hooks for subclasses to override; request is true only after a system prompt in which
     * every result was granted.
     */
    protected void onRequestPermissionsSuccess(boolean request, int requestCode) {
    }

    // 某些权限没有授权失败
    protected void onRequestPermissionsFailed(int permsRequestCode, final int[] grantResults) {
    }
}
