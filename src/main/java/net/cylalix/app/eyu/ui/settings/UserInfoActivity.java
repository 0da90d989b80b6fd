/*
 * Shows the signed-in user's profile screen: account, school, class, display name and head
 * picture, read from the user object the application stores under "eyu.user". The user can view
 * the picture, replace it, rename, and start a password change. A new picture comes from the
 * camera screen, an EventBus camera event or the app's own image picker. It then goes through the
 * system crop activity into a fixed temp file, is compressed, and is uploaded as JSON. On success
 * the cached copies of the head image are evicted so every screen reloads it. Server calls report
 * through OnStart/OnError/OnEnd listeners that show and dismiss the shared progress dialog.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PersonFourPictures;
import net.cylalix.app.eyu.entity.UserHeadLogo;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.manager.UpLoadManager;
import net.cylalix.app.eyu.manager.ValidatePasswordManager;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageFile;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

/**
 * 用户信息展示
 */
public class UserInfoActivity extends SwipeBackActivity implements View.OnClickListener
{
    /**
     * Request codes passed to startActivityForResult; they must stay distinct so onActivityResult
     * can tell which flow returned.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;
    private static final int CROP_FROM_IMAGE = 3;
    private static final int FROM_CHANGE_NAME = 4;

    /**
     * Crop output file, set by startActionCrop and read back when CROP_FROM_IMAGE returns; it is
     * null until a crop has been started on this instance.
     */
    private File tempFile = null;
    private TextView title, tv_diandi, tv_jy, tv_school;
    private ImageButton leftBtn;

    private LinearLayout settings_photo;
    private Dialog imageDialog;
    private RoundedImageView iv_photo;
    private View layout_extra;

    private View settings_name = null, layoutHomePage,
            layoutChangePwd, layoutClass;
    private TextView extra_tv, s_extra;

    /**
     * True only after the head image loaded in onResume or an upload succeeded; it gates tapping
     * the picture to open the large version.
     */
    private boolean mLoadHeadFlag = false;
    private String mUserType;

    /**
     * Shared by the password row and the class row; it is also set on the homepage row, which has
     * no case here and so does nothing when tapped.
     */
    private View.OnClickListener mSettingClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.settings_change_pwd:
                    changePassword();
                    break;
                case R.id.settings_extra:
                    Intent intent = new Intent(UserInfoActivity.this,
                            ClassSubjectActivity.class);
                    // Hands the teacher's class entities to ClassSubjectActivity under the
                    // "meteachesubjectlist" key.
                    intent.putExtra("meteachesubjectlist", jyUser.getClassEntitys());
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Cached user object; onCreate and onResume re-read it, so it reflects edits made in screens
     * started from here.
     */
    JyUser jyUser;
    /**
     * Order matters: initView must bind the views before setupView fills them and before
     * initNameView touches settings_name. The stored user must exist, because its type is read at
     * once. Students never query the server and always get the locked name row, while other types
     * wait for ischangeName's answer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.settings_user_info);
        // A missing "eyu.user" entry would make the next line throw, so this screen assumes a
        // logged-in user.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = jyUser.getUsertype();
        initTitle();
        initView();
        setupView();
        if (mUserType.equals(UserType.STUDENT.toString()))
        {
            isChangeName = true;
            initNameView();
        }
        else
        {
            ischangeName();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering pairs with the register call in onCreate so EventBus stops delivering
        // camera Intents to a destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called from onResume so a name changed in ChangeUserNameActivity appears when the user
     * returns.
     */
    private void initUserName()
    {
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(jyUser.getName());
    }

    private void initTitle()
    {
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.label_settings_profile);

        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }

    /**
     * Binds the rows and sets which extra row is shown. The class row is the same view as
     * layout_extra (both R.id.settings_extra) and starts hidden. It becomes visible only when the
     * user has a non-null, non-empty class id, for example classid "" stays hidden and "12" shows
     * it.
     */
    private void initView()
    {
        iv_photo = (RoundedImageView) findViewById(R.id.iv_photo);
        iv_photo.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Dims the picture to alpha 180 while pressed and restores 255 on release as touch
                // feedback.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    iv_photo.setAlpha(180);
                }
                else if (MotionEvent.ACTION_UP == event.getAction())
                {
                    iv_photo.setAlpha(255);
                }
                // Returning false leaves the event unconsumed so the click listener below still
                // fires.
                return false;
            }
        });
        iv_photo.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Without a loaded head a toast asks the user to set one first instead of opening
                // an empty viewer.
                if (mLoadHeadFlag)
                {
                    ImagePackage imagePackage = new ImagePackage();
                    List<String> urls = new ArrayList<String>();
                    // Opens the large head picture (QUERYHEADBYID plus the person id) in the
                    // picture viewer at index 0, while the avatar itself shows the small-head URL.
                    urls.add(HttpActions.QUERYHEADBYID + EyuPreference.I().getPersonId());
                    imagePackage.setUrls(urls);
                    WorkExtraUtil.openPic(UserInfoActivity.this, imagePackage, 0);
                }
                else
                {
                    Toast.makeText(UserInfoActivity.this, "头像还没有设置，请先设置头像！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        settings_photo = (LinearLayout) findViewById(R.id.settings_photo);

        settings_photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Kept in a field so the activity's onClick can dismiss the sheet when one of its
                // buttons is pressed.
                imageDialog = startImageDialog();
            }
        });

        // Both account views show the same stored account string, filled in setupView.
        tv_diandi = (TextView) findViewById(R.id.s_dd_account);
        tv_jy = (TextView) findViewById(R.id.s_jyy_account);
        tv_school = (TextView) findViewById(R.id.s_school);
        layoutHomePage = findViewById(R.id.settings_homepage);
        layoutChangePwd = findViewById(R.id.settings_change_pwd);
        layoutClass = findViewById(R.id.settings_extra);
        extra_tv = (TextView) findViewById(R.id.extra_tv);

        s_extra = (TextView) findViewById(R.id.s_extra);
        settings_name = findViewById(R.id.settings_name);
        settings_name.setOnClickListener(this);
        layoutHomePage.setOnClickListener(mSettingClickListener);
        layoutChangePwd.setOnClickListener(mSettingClickListener);

        tv_school.setText(jyUser.getOrganame());
        layout_extra = findViewById(R.id.settings_extra);
        layout_extra.setVisibility(View.GONE);
        // Branches on the user type from EyuPreference, not from jyUser. Teachers get a tappable
        // class row leading to ClassSubjectActivity.
        if (UserType.TEACHER.toString().equals(EyuPreference.I().getUserType()))
        {
            extra_tv.setText(R.string.settings_extra);
            layoutClass.setOnClickListener(mSettingClickListener);
            if (jyUser.getClassid() == null || jyUser.getClassid().equals(""))
            {

            }
            else
            {
                layout_extra.setVisibility(View.VISIBLE);
            }
        }
        else if (UserType.PARENT.toString().equals(EyuPreference.I().getUserType())
                || UserType.STUDENT.toString().equals(EyuPreference.I().getUserType()))
        {
            // Parents and students see their class name read-only: no click listener is set and
            // the compound drawables are cleared, removing the row's arrow.
            extra_tv.setText(R.string.settings_extra1);
            s_extra.setText(jyUser.getClassname());
            s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (jyUser.getClassid() == null || jyUser.getClassid().equals(""))
            {

            }
            else
            {
                layout_extra.setVisibility(View.VISIBLE);
            }

        }
    }

    private void toGrowUp()
    {
        String childId = "";
        List<JyUser> jyUsers = JyUserPaserManager.parser(jyUser.getChilds());
        if (jyUsers != null && jyUsers.size() != 0)
        {
            JyUser childJyUser = jyUsers.get(0);
            childId = childJyUser.getPersonid();
        }
        ArchivesGroupUpActivity.launch(this, jyUser.getPersonid(), jyUser.getUsertype(),
                jyUser.getName(), childId);
    }

    private ArchivesShowDao mArchivesShowDao;
    private DaoSession daoSession;

    private void queryGroupUpData()
    {
        daoSession = EyuApplication.I.getDaoSession();
        mArchivesShowDao = daoSession.getArchivesShowDao();
        QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();

        List<String> typeList = new ArrayList<String>();
        typeList.add("6");
        Gson gson = new Gson();
        String other = gson.toJson(typeList);
        String childId = "";
        List<JyUser> users = JyUserPaserManager.parser(jyUser.getChilds());
        if (users != null && users.size() != 0)
        {
            JyUser child = users.get(0);
            childId = child.getPersonid();
        }
        qb.where(ArchivesShowDao.Properties.PublisherChildId.eq(childId));
        qb.where(qb.or(ArchivesShowDao.Properties.GroupShowType.like("%1%"),
                ArchivesShowDao.Properties.GroupShowType.eq(other)));
        qb.where(ArchivesShowDao.Properties.Delete.eq(false),
                ArchivesShowDao.Properties.isFromNet.eq(true));
        qb.offset(0);
        qb.limit(1);
        qb.orderDesc(ArchivesShowDao.Properties.PublishDate);
    }

    /**
     * Shows a custom dialog asking for the current password; OK runs validatePassword and Cancel
     * just dismisses.
     */
    private void changePassword()
    {
        final EditText editText;
        Display display;
        final AlertDialog delDialog = new AlertDialog.Builder(UserInfoActivity.this).create();
        // The AlertDialog is shown before its content is replaced, because its own layout is
        // installed when it is first shown and would otherwise override dialog_change_pwd.
        delDialog.show();
        Window window = delDialog.getWindow();
        window.setContentView(R.layout.dialog_change_pwd);
        editText = (EditText) window.findViewById(R.id.et_pwd);

        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                delDialog.dismiss();
            }
        });
        window.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                validatePassword(delDialog, editText.getText().toString());
            }
        });
        display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = delDialog.getWindow().getAttributes();
        // Makes the dialog 90% of the display width, for example 1080 px gives 972 px.
        layoutParams.width = (int) (display.getWidth() * 0.9); // 设置宽度
        delDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * An empty entry is rejected locally with a toast and no request. Otherwise
     * ValidatePasswordManager checks the account and password against the server. The dialog stays
     * open until the server confirms the password.
     */
    private void validatePassword(final AlertDialog delDialog, final String pwd)
    {
        if (TextUtils.isEmpty(pwd))
        {
            Toast.makeText(getBaseContext(), R.string.settings_pwd_not_empty, Toast.LENGTH_SHORT).show();
        }
        else
        {
            ValidatePasswordManager manager = new ValidatePasswordManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
            {

                @Override
                public void OnStart()
                {
                    showDialog();
                }

                @Override
                public void OnError(String error)
                {
                    // Only a non-empty error message dismisses the progress dialog and is shown as
                    // a toast.
                    if (!TextUtils.isEmpty(error))
                    {
                        dismissdialog();
                        Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void OnEnd(String result)
                {
                    dismissdialog();
                    // Result "1" closes the dialog and opens ChangePasswordActivity with the
                    // verified old password in the "pwd" extra. "0" shows a toast, and any other
                    // result leaves the dialog open with no message.
                    if ("1".equals(result))
                    {
                        delDialog.dismiss();
                        Intent intent = new Intent(UserInfoActivity.this,
                                ChangePasswordActivity.class);
                        intent.putExtra("pwd", pwd);
                        startActivity(intent);
                    }
                    else if ("0".equals(result))
                    {
                        Toast.makeText(getBaseContext(), R.string.settings_old_pwd_not_validate, Toast.LENGTH_SHORT)
                                .show();

                    }

                }
            });
            manager.validate(EyuPreference.I().getAccount(), pwd);
        }
    }

    // 弹出头像来源选择框
    private Dialog startImageDialog()
    {
        // Builds a bottom-anchored, full-width ActionSheet. Its three buttons route to this
        // activity's onClick, which dismisses the sheet and starts the matching flow.
        View view = UserInfoActivity.this.getLayoutInflater().inflate(R.layout.photo_popup_window,
                null);
        Dialog dialog = new Dialog(this, R.style.ActionSheet);
        Window window = dialog.getWindow();
        window.setContentView(view);
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.show();
        Button camera_btn = (Button) view.findViewById(R.id.camera_btn);
        Button local_img_btn = (Button) view.findViewById(R.id.local_img_btn);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        camera_btn.setOnClickListener(UserInfoActivity.this);
        local_img_btn.setOnClickListener(UserInfoActivity.this);
        cancel.setOnClickListener(UserInfoActivity.this);

        // The caller stores the returned dialog in imageDialog; onClick relies on that to dismiss
        // it.
        return dialog;
    }

    /**
     * Fills the account and school views; it depends on initView having bound them first.
     */
    private void setupView()
    {
        tv_diandi.setText(EyuPreference.I().getAccount());
        tv_jy.setText(EyuPreference.I().getAccount());
        // Re-reads the stored user into a local that shadows the field, so only the school text
        // here comes from this fresh copy.
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        tv_school.setText(jyUser.getOrganame());
    }

    // 选取头像
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Cancelled or failed results are ignored for every request code, so backing out of the
        // picker, crop or rename changes nothing.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case PICK_FROM_CAMERA:
                    // The camera screen returns its file path in "image_path", and that photo is
                    // sent to the crop step.
                    String cameraPath = data.getStringExtra("image_path");
                    if (cameraPath != null)
                    {
                        startActionCrop(new File(cameraPath));
                    }
                    break;

                case PICK_FROM_FILE:
                    // The app's image picker returns the chosen file in "single_path"; an empty
                    // path skips cropping.
                    final String path = data.getStringExtra("single_path");
                    if (!TextUtils.isEmpty(path))
                    {
                        startActionCrop(new File(path));
                    }
                    break;

                case CROP_FROM_IMAGE:
                    try
                    {
                        // Requires tempFile to have been set by startActionCrop. The cropped file
                        // is compressed to a new path, which is decoded, sent, and then deleted.
                        final String newPath = CompressImage.newImagesPath(tempFile
                                .getAbsolutePath());
                        // If the file cannot be decoded this yields null, and getBitmapByte then
                        // throws; the catch below swallows it and nothing is uploaded.
                        Bitmap bitmap = BitmapFactory.decodeFile(newPath);
                        byte[] content = getBitmapByte(bitmap);
                        UserHeadLogo userHeadLogo = new UserHeadLogo();
                        userHeadLogo.setDiandiNo(EyuPreference.I().getPersonId());
                        userHeadLogo.setLargeLogo(content);
                        // With a stored password the upload carries account and password.
                        // Otherwise it carries the third-party login type and uid saved in
                        // preferences, each defaulting to "".
                        String pwd = EyuPreference.I().getPwd();
                        if (!TextUtils.isEmpty(pwd))
                        {
                            userHeadLogo.setUsername(EyuPreference.I().getAccount());
                            userHeadLogo.setPassword(pwd);
                        }
                        else
                        {
                            String opertype = EyuPreference.I().getString("third_login_type", "");
                            String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
                            userHeadLogo.setOpertype(opertype);
                            userHeadLogo.setThirdaccount(thirdaccount);
                        }
                        // The bitmap is passed along so that, on success, it can be shown and
                        // saved locally without decoding the file again.
                        upLoadHead(userHeadLogo, bitmap);
                        // Deleting right after starting the upload is possible because upLoadHead
                        // serialises the bytes to JSON before returning.
                        CompressImage.deleteFile(new File(newPath));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                // A successful rename sets isChangeName to true, which locks the name row on this
                // screen.
                case FROM_CHANGE_NAME:
                    isChangeName = true;
                    initNameView();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100; the bytes go into UserHeadLogo's large logo.
     */
    public byte[] getBitmapByte(Bitmap bitmap)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try
        {
            out.flush();
            // Closing a ByteArrayOutputStream leaves its buffer readable, so toByteArray below
            // still returns the full data.
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Uploads the head as JSON through UpLoadManager and updates mLoadHeadFlag from the outcome.
     * On success it also updates the view, the local file, the preference and the image caches.
     */
    private void upLoadHead(final UserHeadLogo userHeadLogo, final Bitmap photo)
    {
        UpLoadManager manager = new UpLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
        {

            @Override
            public void OnStart()
            {
                showDialog();
            }

            @Override
            public void OnError(String error)
            {
                // As in the password flow, only a non-empty error dismisses the progress dialog,
                // clears mLoadHeadFlag and shows the failure toast.
                if (!TextUtils.isEmpty(error))
                {
                    dismissdialog();
                    mLoadHeadFlag = false;
                    Toast.makeText(UserInfoActivity.this, "设置头像失败，请稍后再试", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void OnEnd(String result)
            {
                dismissdialog();
                // Only the result "1" counts as success; any other string, including empty, clears
                // mLoadHeadFlag and shows the failure toast.
                if (!TextUtils.isEmpty(result) && "1".equals(result))
                {
                    mLoadHeadFlag = true;
                    // The local copy lives at <user photo dir>/<personId>.jpg; for person id 42
                    // that is ".../42.jpg". The path is also stored under "photoUrl".
                    String path = LocalFileControl.getInstance(UserInfoActivity.this)
                            .getUserPhotoPath()
                            + "/"
                            + EyuPreference.I().getPersonId()
                            + ".jpg";
                    iv_photo.setImageBitmap(photo);

                    ImageFile imgFile = new ImageFile();
                    // The displayed photo is written to the per-user path so local readers of
                    // "photoUrl" see the new head.
                    imgFile.writeBitmapToFile(photo, path, Bitmap.CompressFormat.JPEG, 50 * 1024);

                    EyuPreference.I().putString("photoUrl", path);

                    // 刷新缓存
                    MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
                    DiskCache diskCache = ImageLoader.getInstance().getDiskCache();

                    // 移除缓存
                    MemoryCacheUtils.removeFromCache("file://" + path, memoryCache);
                    DiskCacheUtils.removeFromCache("file://" + path, diskCache);
                    MemoryCacheUtils.removeFromCache(
                            HttpActions.QUERYHEADBYID + EyuPreference.I().getPersonId(),
                            memoryCache);
                    DiskCacheUtils.removeFromCache(
                            HttpActions.QUERYHEADBYID + EyuPreference.I().getPersonId(), diskCache);
                    MemoryCacheUtils.removeFromCache(
                            HttpActions.QUERYSMALLHEADBYID + EyuPreference.I().getPersonId(),
                            memoryCache);
                    DiskCacheUtils.removeFromCache(
                            HttpActions.QUERYSMALLHEADBYID + EyuPreference.I().getPersonId(),
                            diskCache);
                    // 通知刷新
                    EventBus.getDefault().post(ArchivesUtil.getRefreshMainBundle());
                }
                else
                {
                    mLoadHeadFlag = false;
                    Toast.makeText(UserInfoActivity.this, "设置头像失败，请稍后再试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // The whole UserHeadLogo, including image bytes and any credentials set above, is sent as
        // one JSON string.
        manager.upload(new Gson().toJson(userHeadLogo));
    }

    /**
     * Same as getBitmapByte but PNG, which is lossless, so the quality argument of 100 has no
     * effect on the output.
     */
    public byte[] bitmap2Bytes(Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    // 切割图片操作
    private void startActionCrop(File photoFile)
    {

        // Asks the system crop activity for a square 1:1 crop scaled to 300 by 300.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(photoFile), "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);

        // Output always goes to the same tmpCrop.jpg under the user photo dir, so each crop
        // overwrites the previous one.
        tempFile = new File(LocalFileControl.getInstance(this).getUserPhotoPath() + "/tmpCrop.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

        intent.putExtra("noFaceDetection", false);
        // return-data false makes the cropper write to EXTRA_OUTPUT instead of returning the
        // bitmap in the Intent; onActivityResult reads tempFile for that reason.
        intent.putExtra("return-data", false);

        startActivityForResult(intent, CROP_FROM_IMAGE);
    }

    // 拍照
    private void startActionCamera()
    {
        // UseCameraActivity returns the photo path in "image_path", handled under
        // PICK_FROM_CAMERA.
        Intent intent = new Intent(UserInfoActivity.this, UseCameraActivity.class);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    // 本地选择图片
    private void startImagePick()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, CROP_FROM_IMAGE);
    }

    /**
     * Runs on every return to this screen. It reloads the user and name, then requests the small
     * head image and sets mLoadHeadFlag from whether the load succeeds. After an upload the
     * evicted caches force a fresh fetch here.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        initUserName();
        ImageLoader.getInstance().displayImage(
                HttpActions.QUERYSMALLHEADBYID + EyuPreference.I().getPersonId(), iv_photo,
                EyuApplication.defaultOptions(), new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        mLoadHeadFlag = false;
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        mLoadHeadFlag = true;
                        // Clears the placeholder background once a real image has loaded.
                        iv_photo.setBackgroundDrawable(null);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {

                    }
                });
    }

    /**
     * Handles the ActionSheet buttons and the name row. Each sheet button first dismisses
     * imageDialog if it is still showing, then starts its flow.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cancel:
                if (imageDialog != null && imageDialog.isShowing())
                {
                    imageDialog.dismiss();
                }
                break;
            case R.id.camera_btn:
                if (imageDialog != null && imageDialog.isShowing())
                {
                    imageDialog.dismiss();
                }
                startActionCamera();
                break;
            case R.id.local_img_btn:
                if (imageDialog != null && imageDialog.isShowing())
                {
                    imageDialog.dismiss();
                }
                // Opens the app's own picker through a custom action; its result arrives as
                // PICK_FROM_FILE with the path in "single_path".
                Intent intent = new Intent("net.cylalix.app.eyu.ACTION_PICK_JIAXIAOBANG");
                startActivityForResult(intent, PICK_FROM_FILE);
                break;

            case R.id.settings_name:
                // Rename results come back as FROM_CHANGE_NAME and lock the name row.
                Intent intent2 = new Intent(UserInfoActivity.this, ChangeUserNameActivity.class);
                startActivityForResult(intent2, FROM_CHANGE_NAME);
                break;
        }
    }

    /**
     * 打开相机返回图片
     * @param intent
     */
    public void onEventMainThread(Intent intent)
    {
        // Only Intents flagged with Use_Camera_flag start a crop, so other Intents posted on
        // EventBus are ignored. This mirrors the PICK_FROM_CAMERA branch of onActivityResult, so
        // both paths end at startActionCrop.
        if (intent != null)
        {
            if (intent.getBooleanExtra("Use_Camera_flag", false))
            {
                String cameraPath = intent.getStringExtra("image_path");
                if (cameraPath != null)
                {
                    startActionCrop(new File(cameraPath));
                }
            }
        }
    }

    /*
     * 查询是否要修改名字
     */
    private void ischangeName()
    {
        // Sends the user's personId, platformCode and loginPlatformCode to IS_CHANGE_NAME and sets
        // isChangeName from the "result" field of the JSON reply.
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("personId", jyUser.getPersonid());
        mapParams.put("platformCode", jyUser.getPlatformCode());
        mapParams.put("loginPlatformCode", jyUser.getLoginPlatformCode());
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
        {

            @Override
            public void OnStart()
            {
                showDialog();
            }

            @Override
            public void OnError(String error)
            {
                dismissdialog();
            }

            @Override
            public void OnEnd(String result)
            {
                dismissdialog();
                try
                {
                    Log.d("changeName OnEnd:" + result);
                    JSONObject jObject = new JSONObject(result);
                    // "000000" unlocks the name row and "900001" locks it. Any other code keeps
                    // the current value, which is false unless set before.
                    if ("000000".equals(jObject.getString("result")))
                    {
                        isChangeName = false;
                    }
                    else if ("900001".equals(jObject.getString("result")))
                    {
                        isChangeName = true;
                    }
                    // A reply that is not valid JSON, or lacks "result", throws before this line,
                    // so the row keeps its layout state.
                    initNameView();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        manager.startJsonLoad(HttpActions.IS_CHANGE_NAME, mapParams);
    }

    /**
     * When true the name row is disabled and its arrow hidden; students start with true in
     * onCreate.
     */
    boolean isChangeName = false;

    /**
     * Applies isChangeName to the name row; it must run after initView has bound settings_name.
     */
    private void initNameView()
    {
        if (isChangeName)
        {
            settings_name.setEnabled(false);
            ((View) settings_name.findViewById(R.id.iv_arr)).setVisibility(View.GONE);
        }
        else
        {
            settings_name.setEnabled(true);
            ((View) settings_name.findViewById(R.id.iv_arr)).setVisibility(View.VISIBLE);
        }
    }

    PersonFourPictures mFourPictures;
}
