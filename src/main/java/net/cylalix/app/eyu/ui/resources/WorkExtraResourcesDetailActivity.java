/*
 * Shows the detail screen for one resource: the resource comes in through the launch Intent, its
 * title fills the header, and a body fragment is chosen from the file extension. The header's left
 * button closes the screen. The right button opens a small info dialog placed just under that
 * button. That dialog shows the title, upload time, source and size. If no resource arrives, the
 * screen shows an error toast and closes without building any views.
 */
package net.cylalix.app.eyu.ui.resources;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

/**
 * 资源详情页
 * 不同类型显示不同Fragment（目前只有音乐、视频、图片、其他）
 */
public class WorkExtraResourcesDetailActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView tvTitle;
    private ResInfo resourceInfo; // 资源详情
    private JyUser jyUser;
    private boolean isDownloading = false;

    /**
     * Puts the ResInfo into the Intent as a Serializable extra under the key "resourceInfo", which
     * is the same key onCreate reads back, so the two must stay in step.
     */
    public static void launchActivity(Context activity, ResInfo resourceInfo) {
        Intent intent = new Intent(activity, WorkExtraResourcesDetailActivity.class);
        intent.putExtra("resourceInfo", resourceInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_extra_resources_detail_activity);
        resourceInfo = (ResInfo) getIntent().getSerializableExtra("resourceInfo");
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // A missing or wrong extra leaves resourceInfo null; the screen finishes here before
        // initView runs, because initView and the fragment both read fields of resourceInfo.
        if (resourceInfo == null) {
            ToastUtil.showLongToast(this, "资源信息错误");
            finish();
        }
        else {
            initView();
            // The fragment is added only on first creation; after recreation with a saved state
            // the restored one is kept.
            if (savedInstanceState == null) {
                Fragment fragment = getExtFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        }
    }
    
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(resourceInfo.title);
        
        findViewById(R.id.leftBtn).setOnClickListener(this);
        findViewById(R.id.rightBtn).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.rightBtn:
                showTipDialog(v);
                break;
            default:
                break;
        }
    }
    
    /**
     * Matches the extension without regard to case, so "JPG" becomes "jpg" and picks the image
     * fragment, and "MP4" picks the video fragment. An unlisted extension such as "pdf", or a null
     * extension, falls back to the generic fragment, so the method never returns null.
     */
    private Fragment getExtFragment() {
        Fragment fragment = null;
        
        if(resourceInfo.fileExt != null) {
            String file_ext = resourceInfo.fileExt.toLowerCase();
            if (file_ext.equals("mp3")) {
                fragment = ResourcesDetailAudioFragment.newInstance(resourceInfo);
            }
            else if (file_ext.equals("mp4") || file_ext.equals("avi")) {
                fragment = ResourcesDetailVideoFragment.newInstance(resourceInfo);
            }
            else if (file_ext.equals("png") || file_ext.equals("bmp") || file_ext.equals("gif")
                    || file_ext.equals("jpg") || file_ext.equals("jpeg")) {
                fragment = ResourcesDetailImageFragment.newInstance(resourceInfo);
            } else {
                fragment = ResourcesDetailOtherFragment.newInstance(resourceInfo);
            }
        }else {
            fragment = ResourcesDetailOtherFragment.newInstance(resourceInfo);
        }
        
        return fragment;
    }
    
    // 在标题栏右按钮下方弹出资源信息对话框
    private void showTipDialog(View v) {
        // The layout is inflated with no parent because the dialog becomes its parent through
        // setContentView below.
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.resources_detail_tip_dialog, null);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Rect outRect = new Rect();
        // The visible display frame's top is the height taken by the status bar, so subtracting it
        // turns the button's screen y into a y inside the app window.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int dialog_x = DisplayUtil.dip2px(this, 5.0f);
        // Example: a button at screen y 75px, a frame top of 75px and a density of 3 give 75 - 75
        // + 60 = 60px from the window top.
        int dialog_y = location[1] - outRect.top  + DisplayUtil.dip2px(this, 20.0f);
        Dialog expandDialog = new Dialog(this, R.style.ResourcesExpandDialogDown);
        Window window = expandDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clearing the dim flag keeps the screen behind the dialog at full brightness, so it reads
        // as a drop-down rather than a modal box.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // With TOP|RIGHT gravity, lp.x counts inward from the right edge, so the dialog sits 5dp
        // from the right side under the right button.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);

        lp.x = dialog_x;
        lp.y = dialog_y;
        window.setAttributes(lp);
        // Calls the dialog's own attribute callback after setAttributes so the new position is
        // passed on for this window.
        expandDialog.onWindowAttributesChanged(lp);
        
        expandDialog.setCanceledOnTouchOutside(true);
        
        expandDialog.setContentView(layout);
        
        TextView tvTitle = (TextView)layout.findViewById(R.id.tv_title);
        tvTitle.setText(resourceInfo.title);
        TextView tvTime = (TextView)layout.findViewById(R.id.tv_time);
        // Values are joined to fixed labels by string concatenation, so a null field shows as the
        // text "null".
        tvTime.setText("上传时间：" + resourceInfo.createTime);
        TextView tvSource = (TextView)layout.findViewById(R.id.tv_source);
        tvSource.setText("来源：" + resourceInfo.creatorName);
        TextView tvSize = (TextView)layout.findViewById(R.id.tv_size);
        tvSize.setText("大小：" + resourceInfo.fileSize);
        
        expandDialog.show();
    }

}
