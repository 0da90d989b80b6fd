/*
 * Shows the discovery tab, inflating one of three layouts by the user type stored in EyuPreference
 * and wiring click handlers on the entries that the type's layout holds, each opening its own
 * screen. Badges for new comments and archive messages come from counters saved in EyuPreference
 * and are redrawn on resume and whenever an EventBus Bundle with a discovery or archive broadcast
 * arrives. The QR entry passes through a runtime camera-permission check before the scanner opens.
 * Views are looked up in initUI, called from onActivityCreated, so the badge and click code rely
 * on initUI having run first.
 */
package net.cylalix.app.eyu.ui.discovery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtr.zbar.scan.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppClassCreateActivity;
import net.cylalix.app.eyu.ui.app.AppClassListActivity;
import net.cylalix.app.eyu.ui.app.AppTeachListActivity;
import net.cylalix.app.eyu.ui.app.NoticeResultActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesActivity;
import net.cylalix.app.eyu.ui.contact.ContactActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class DiscoveryFragment extends Fragment implements View.OnClickListener{
    /**
     * Avatar of the sender of the latest archive message, shown only while the archive counter is
     * above zero.
     */
    private RoundedImageView rightUserIcon;
    
    private TextView title;
    private TextView newCommentTip;
    private TextView newArchiveMessageTip;
    /**
     * Logged-in user read from application storage in initUI; onResume and onClick dereference it,
     * so they depend on initUI having loaded it.
     */
    private JyUser mJyUser;
    
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult
     * and both result handlers.
     */
    public static final int PERMISSION_REQUESTCODE_CAMERA_SAN = 100;

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        super.onActivityCreated(savedInstanceState);
        
        // The guard keeps this subscriber from being registered twice; the registration is paired
        // with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        initUI();
      
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Teacher, parent and student each get their own layout; any other type, such as the
        // visitor and educator types checked in initUI, falls back to the teacher layout, which is
        // why initUI looks up teacher ids for them.
        if (UserType.TEACHER.toString().equals(getUserTpye())) {
            return inflater.inflate(R.layout.discovery_teacher_fragment, null);
            
        } else if (UserType.PARENT.toString().equals(getUserTpye())){
            return inflater.inflate(R.layout.discovery_parent_fragment, null);
            
        }else if (UserType.STUDENT.toString().equals(getUserTpye())) {
            return inflater.inflate(R.layout.discovery_student_fragment, null);
        }else {
            return inflater.inflate(R.layout.discovery_teacher_fragment, null);
        }
       
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        super.onViewCreated(view, savedInstanceState);
    }
    
    /**
     * EventBus finds this handler by its method name and calls it on the UI thread for every
     * posted Bundle, including the one this fragment posts in onResume.
     */
    public void onEventMainThread(Bundle bundle){
        if (bundle != null) {
            String broadcast = bundle.getString("broadcast");
            if("net.cylalix.app.eyu.broadcast.discovery".equals(broadcast) || "net.cylalix.app.eyu.broadcast.Archive".equals(broadcast)) {
                updateCommentNum();
            } 
        } 
    }
    
    /**
     * The archive counter sits under one shared key, while the comment counter's key is built from
     * "alertMsg" plus the person id, so each account keeps its own count.
     */
    private void updateCommentNum() {
        int archiveNum=EyuPreference.I().getInt(UserMsgTask.ALERTARCHIVEMSGDOT, 0);
        int commmentNum=EyuPreference.I().getInt("alertMsg"+EyuPreference.I().getPersonId(), 0);
          if (commmentNum>0) {
              newCommentTip.setVisibility(View.VISIBLE);
              // A count of 5 gets the reddot background and shows "5"; a count of 12 gets reddot2
              // and shows "12"; zero or less hides the badge.
              if (commmentNum<=9) {
                  newCommentTip.setBackgroundResource(R.drawable.reddot);
              }
              if (commmentNum >9) {
                  newCommentTip.setBackgroundResource(R.drawable.reddot2);
              }
              newCommentTip.setText(commmentNum+"");
          }else {
              newCommentTip.setVisibility(View.GONE);
          }
          // The avatar URL is the QUERYHEADBYID prefix plus the stored sender id; if no sender id
          // is stored, only the prefix is requested.
          if(archiveNum>0){
              newArchiveMessageTip.setVisibility(View.VISIBLE);
              rightUserIcon.setVisibility(View.VISIBLE);
              Log.d("lsw", HttpActions.QUERYHEADBYID+EyuPreference.I().getString(UserMsgTask.ALERTARCHIVEMSGDOTFROM, ""));
              ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+EyuPreference.I().getString(UserMsgTask.ALERTARCHIVEMSGDOTFROM, ""),
                      rightUserIcon, displayOptions());
          }else {
              newArchiveMessageTip.setVisibility(View.GONE);
              rightUserIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shared avatar options: cached in memory and on disk, the view is reset before each load so a
     * reused view never shows an old avatar, the default icon covers loading, empty URI and
     * failure, and RGB_565 uses two bytes per pixel with no alpha.
     */
    public static DisplayImageOptions displayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.showImageOnLoading(R.drawable.ico_user_default_small);
        builder.showImageForEmptyUri(R.drawable.ico_user_default_small);
        builder.showImageOnFail(R.drawable.ico_user_default_small);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }
    
    private String getUserTpye() {
       
        return EyuPreference.I().getUserType();
    }
    
    private void initUI() {
        
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        Log.e("xj", getUserTpye());
        // Not every layout holds dis_pai, so the lookup can return null and is checked before
        // hiding it.
        TextView tv_dis_pai = (TextView) getView().findViewById(R.id.dis_pai);
        
        rightUserIcon = (RoundedImageView) getView().findViewById(R.id.dis_right_new_icon);
        if (tv_dis_pai != null) {
            tv_dis_pai.setVisibility(View.GONE);
        }
        
        // These four ids are used without a null check, so every layout inflated in onCreateView
        // must contain them.
        getView().findViewById(R.id.dis_qrcode).setOnClickListener(this);
        
        getView().findViewById(R.id.contacts).setOnClickListener(this);
        
        getView().findViewById(R.id.dis_group).setOnClickListener(this);
        
        getView().findViewById(R.id.dis_campus).setOnClickListener(this);
        
       
        if (UserType.TEACHER.toString().equals(getUserTpye())) {
            
            getView().findViewById(R.id.dis_scores_notify).setOnClickListener(this);
            
            getView().findViewById(R.id.dis_classes_notify).setOnClickListener(this);
            
            // A teacher without a class id loses both notice entries, though their listeners were
            // set just above.
            if (TextUtils.isEmpty(mJyUser.getClassid())) {
                getView().findViewById(R.id.dis_scores_notify).setVisibility(View.GONE);
                getView().findViewById(R.id.dis_classes_notify).setVisibility(View.GONE);
            }
            
        } else if (UserType.PARENT.toString().equals(getUserTpye())) {
            
            getView().findViewById(R.id.dis_scores_notify).setOnClickListener(this);
            
            getView().findViewById(R.id.dis_classes_notify).setOnClickListener(this);
            
            getView().findViewById(R.id.dis_pai).setOnClickListener(this);
            getView().findViewById(R.id.dis_pai).setVisibility(View.GONE);
        }
        
        // Contacts is hidden when the user has neither class id nor org id; the visitor and
        // educator block below sets it visible again for those types.
        if ((mJyUser.getClassid() == null || "".equals(mJyUser.getClassid()))
                && (mJyUser.getOrgid() == null || "".equals(mJyUser.getOrgid()))) {
            getView().findViewById(R.id.contacts).setVisibility(View.GONE);
        }
        
        if (UserType.VISITOR.toString().equals(getUserTpye())
                || UserType.PVISITOR.toString().equals(getUserTpye())||UserType.EDUCATOR.toString().equals(getUserTpye())) {
            
            getView().findViewById(R.id.contacts).setVisibility(View.VISIBLE);
            
            getView().findViewById(R.id.dis_scores_notify).setOnClickListener(this);
            
            getView().findViewById(R.id.dis_classes_notify).setOnClickListener(this);
            
            // This compares the user object's own type, not the preference type, so a visitor
            // whose user record says student still has contacts and both notice entries hidden.
            if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {
                getView().findViewById(R.id.contacts).setVisibility(View.GONE);
                getView().findViewById(R.id.dis_scores_notify).setVisibility(View.GONE);
                getView().findViewById(R.id.dis_classes_notify).setVisibility(View.GONE);
                
            }
            
        }
        
        // The student layout uses its own ids for score and class notices instead of the teacher
        // and parent ones.
        if (UserType.STUDENT.toString().equals(getUserTpye())) {
            getView().findViewById(R.id.dis_score).setOnClickListener(this);
            getView().findViewById(R.id.dis_class_notify).setOnClickListener(this);
            getView().findViewById(R.id.dis_pai).setOnClickListener(this);
            getView().findViewById(R.id.dis_pai).setVisibility(View.GONE);
        }
        
        // The badge views bound here are the ones updateCommentNum writes to, so it must not run
        // before this point.
        newCommentTip = (TextView) getView().findViewById(R.id.dis_group_tip);
        newArchiveMessageTip = (TextView) getView().findViewById(R.id.dis_group_new_tip);
        
        title = (TextView) getView().findViewById(R.id.title);
        title.setText("发现");
        String userType = EyuPreference.I().getUserType();
        if(UserType.PVISITOR.toString().equals(userType) && UserType.STUDENT.toString().equals(getUserTpye())){
        }
    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.dis_group:
                Intent adIntent = new Intent(getActivity(), ArchivesActivity.class);
                startActivity(adIntent);
                break;
            case R.id.dis_campus:
                Bundle bundle = new Bundle();
                bundle.putString("title_name", "微校园");
                bundle.putString("kindId", "97A7038E93B319260995FFEA70932E28");
                toNext(AppTeachListActivity.class, bundle);
                break;
            case R.id.contacts://通讯录
                Intent contactIntent = new Intent(getActivity(), ContactActivity.class);
                startActivity(contactIntent);
                break;
            case R.id.dis_scores_notify:
                toNext(NoticeResultActivity.class, null);
                break;
            case R.id.dis_classes_notify:
                // The user object's type picks the target: a teacher opens class creation, a
                // parent opens the class list, and any other type does nothing.
                String userType = mJyUser.getUsertype();
                if (userType.equals(UserType.TEACHER.toString())) {
                    toNext(AppClassCreateActivity.class, null);
                } else if (userType.equals(UserType.PARENT.toString())) {
                	toNext(AppClassListActivity.class, null);
                }
                break;
            case R.id.dis_qrcode:
            	// The scanner is not opened here; checkPermissions leads to
            	// onRequestPermissionsSuccess, which starts it.
            	checkPermissions(PERMISSION_REQUESTCODE_CAMERA_SAN,permissions_camera);
                break;
            case R.id.dis_class_notify://订阅中的班级通知
                toNext(AppClassListActivity.class, null);
                break;
            case R.id.dis_score://订阅中的成绩通知
                toNext(NoticeResultActivity.class, null);
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Only the title_name and kindId values are copied into the intent; any other keys in the
     * bundle are dropped, and a null bundle adds no extras.
     */
    private void toNext(Class<?> activity, Bundle data) {
        
        Intent intent = new Intent(getActivity(), activity);
        if (data != null) {
            intent.putExtra("title_name", data.getString("title_name"));
            intent.putExtra("kindId", data.getString("kindId"));
        }
        
        startActivity(intent);
    }

    @Override
    public void onResume() {
    	// The flag key is built from the person id; both branches post the same broadcast and
    	// differ only in visible, which tells other subscribers whether to show a dot, while
    	// fromDiscoveryOnResume marks where the post came from.
    	boolean isdot=EyuPreference.I().getBoolean("DiscoveryDot"+mJyUser.getPersonid(), false);
    	if(isdot){
    		Bundle bundle=new Bundle();
        	bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.discovery");
        	bundle.putBoolean("visible", true);
        	bundle.putBoolean("fromDiscoveryOnResume", true);
        	EventBus.getDefault().post(bundle);
    	}else{
    		Bundle bundle=new Bundle();
        	bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.discovery");
        	bundle.putBoolean("visible", false);
        	bundle.putBoolean("fromDiscoveryOnResume", true);
        	EventBus.getDefault().post(bundle);
    	}
    	// This fragment also receives its own post above, so the badges are redrawn by both the
    	// event handler and this direct call.
    	updateCommentNum();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        
    	// Undoes the registration made in onActivityCreated so EventBus no longer delivers to this
    	// fragment.
    	EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    /**
     * Below Android M, permissions are granted at install, so the success path runs at once; from
     * M on, the first missing permission triggers a request for the whole array, whose answer
     * arrives in onRequestPermissionsResult, and if none is missing the success path runs with
     * flag false.
     */
    protected void checkPermissions(int permsRequestCode, @NonNull String[] permissions) {
        if (shouldCheckPermission()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, permsRequestCode);
                    return;
                }
            }
        } else {
            onRequestPermissionsSuccess(false, permsRequestCode);
            return;
        }

        onRequestPermissionsSuccess(false, permsRequestCode);
    }

    private boolean shouldCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }
    
    @Override
    public void onRequestPermissionsResult(final int permsRequestCode, final String[] permissions,
                                            final int[] grantResults) {
        switch (permsRequestCode) {
            case PERMISSION_REQUESTCODE_CAMERA_SAN: {
                // A single denied entry fails the whole request and shows the failure toast
                // instead of opening the scanner.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        onRequestPermissionsFailed(permsRequestCode, grantResults);
                        return;
                    }
                }
                onRequestPermissionsSuccess(true, permsRequestCode);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * flag is true only when called after the user answered a permission dialog, and false when
     * the permission was already held.
     */
    protected void onRequestPermissionsSuccess(boolean flag, int permsRequestCode) {
        if (permsRequestCode == PERMISSION_REQUESTCODE_CAMERA_SAN) {
        	Intent captureIntent = new Intent(getActivity(), CaptureActivity.class);
        	startActivity(captureIntent);
        }
    }

    protected void onRequestPermissionsFailed(int permsRequestCode, int[] grantResults) {
        if (permsRequestCode == PERMISSION_REQUESTCODE_CAMERA_SAN) {
        	ToastUtil.showLongToast(getActivity(), R.string.camera_no_permission);
        }
    }
    
    /**
     * Set when the fragment is constructed, so it is ready before any click reaches
     * checkPermissions.
     */
    final String[] permissions_camera = new String[] { Manifest.permission.CAMERA}; 
}
