/*
 * Builds the user's own profile page from the user object that EyuApplication stores under
 * "eyu.user" and from values in EyuPreference. onActivityCreated runs initUI, which finds the
 * views, registers this fragment as their click listener, and shows or hides entries by user type,
 * by the user's feature flags and by stored guide flags. onResume then fills in the name and loads
 * the small avatar, so it relies on the views initUI has already found. onClick starts the
 * matching activity for each entry; the class-management and add-parent entries also hide their
 * guide dot, store that it was seen, and report an event.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppTeachCollectionActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementAddMemberByStudentActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementListActivity;
import net.cylalix.app.eyu.ui.contact.ContactActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.AutoScaleTextView;
import net.cylalix.app.eyu.widget.RoundedImageView;

/**
 * One onClick serves every registered view and tells them apart by view id, so a view sends clicks
 * here only if initUI registered it.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    private ImageButton leftBtn;
    private TextView title;
    private RoundedImageView iv_photo;
    private TextView mycollect,setting;
    private AutoScaleTextView mRedPoint;
    private RelativeLayout mSettingLayout;
    private TextView name,wenzhang,xiangce;
    private TextView account;
    private ImageView profession;
    private View headView;
    /**
     * Read in initUI and read again by initUserName on each resume, so onClick sees the copy
     * stored at the last resume.
     */
    private JyUser jyUser;
    private LinearLayout mFirstLayout,mWenzhangLayout;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initUI runs here and not in onCreateView because it calls getView(), which returns the
        // view only after onCreateView has returned it.
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the layout's root element are ignored; the
        // fragment manager attaches the view to its container afterwards.
        return inflater.inflate(R.layout.settings_fragment_me, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Assigns the fields that onClick, showBack and onResume use, so those paths depend on this
     * having run first.
     */
    private void initUI() {
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        title = (TextView)getView().findViewById(R.id.title);
        title.setText("我");
        leftBtn = (ImageButton) getView().findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        headView = getView().findViewById(R.id.settings_user);
        // The avatar is looked up inside the header view, not the whole fragment view.
        iv_photo = (RoundedImageView)headView.findViewById(R.id.iv_photo);
        mycollect = (TextView)getView().findViewById(R.id.mycollect);
        setting = (TextView)getView().findViewById(R.id.setting);
        mRedPoint = (AutoScaleTextView)getView().findViewById(R.id.red_point);
        mSettingLayout = (RelativeLayout)getView().findViewById(R.id.setting_layout);
        wenzhang = (TextView)getView().findViewById(R.id.wenzhang);
        xiangce = (TextView)getView().findViewById(R.id.xiangce);
        mFirstLayout = (LinearLayout)getView().findViewById(R.id.first_layout);
        mWenzhangLayout = (LinearLayout)getView().findViewById(R.id.wenzhang_layout);
        headView.setOnClickListener(this);
        mycollect.setOnClickListener(this);
        setting.setOnClickListener(this);
        wenzhang.setOnClickListener(this);
        xiangce.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        name = (TextView)getView().findViewById(R.id.name);
        account = (TextView) getView().findViewById(R.id.account);
        profession = (ImageView) getView().findViewById(R.id.profession);

        // Within this method the role icon stays GONE; the branches below only change its image.
        profession.setVisibility(View.GONE);

        account.setText("账号："+EyuPreference.I().getAccount());

        //去掉我的收藏菜单
        getView().findViewById(R.id.layout_mycollect).setVisibility(View.GONE);

        // The raw type string is compared with each UserType's toString(). A value that matches
        // none of the three leaves the contacts, class-management and add-parent layouts as the
        // XML declares them.
        String type = jyUser.getUsertype();

        if (type.equals(UserType.STUDENT.toString())) {
            profession.setImageResource(R.drawable.ico_student);
            getView().findViewById(R.id.lay_contacts).setVisibility(View.GONE);




            // A student sees the add-parent entry only when isKeqiao() is false. For example,
            // artAlb "0" hides it, while null or "1" shows it.
            if (isKeqiao()) {
                getView().findViewById(R.id.lay_add_parent).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.lay_add_parent).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lay_add_parent).setOnClickListener(this);
                // The dot shows because the flag defaults to true; onClick stores false once the
                // entry is opened, so the dot stays hidden on later builds.
                boolean classManagementGuide = EyuPreference.I().getBoolean("GuideAddParent", true);
                if (classManagementGuide) {
                    getView().findViewById(R.id.iv_add_parent_dot).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.iv_add_parent_dot).setVisibility(View.GONE);
                }
            }

        } else if (type.equals(UserType.TEACHER.toString()) ) {
            profession.setImageResource(R.drawable.ico_teacher);
            getView().findViewById(R.id.lay_contacts).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.contacts).setOnClickListener(this);

            // Class management needs both the feature flag and a non-empty class id; a class id of
            // "" or null hides the entry even when isUseMyClass() is true.
            if (jyUser.isUseMyClass() && jyUser.getClassid() != null
                    && !jyUser.getClassid().equals("")) {
                getView().findViewById(R.id.lay_class_management).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lay_class_management).setOnClickListener(this);

                boolean classManagementGuide = EyuPreference.I().getBoolean("GuideClassManagement", true);
                if (classManagementGuide) {
                    getView().findViewById(R.id.iv_class_management_dot).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.iv_class_management_dot).setVisibility(View.GONE);
                }

            } else {
                getView().findViewById(R.id.lay_class_management).setVisibility(View.GONE);
            }


        } else if (type.equals(UserType.PARENT.toString())) {
            profession.setImageResource(R.drawable.ico_parent);
            getView().findViewById(R.id.lay_contacts).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.contacts).setOnClickListener(this);

            // A parent gets the add-parent entry under the same flag and class-id rule that
            // teachers have for class management, and shares the "GuideAddParent" dot flag with
            // students.
            if (jyUser.isUseMyClass() && jyUser.getClassid() != null
                    && !jyUser.getClassid().equals("")) {
                getView().findViewById(R.id.lay_add_parent).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lay_add_parent).setOnClickListener(this);

                boolean classManagementGuide = EyuPreference.I().getBoolean("GuideAddParent", true);
                if (classManagementGuide) {
                    getView().findViewById(R.id.iv_add_parent_dot).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.iv_add_parent_dot).setVisibility(View.GONE);
                }

            } else {
                getView().findViewById(R.id.lay_add_parent).setVisibility(View.GONE);
            }
        }

        // The "hasNewVersion" flag defaults to false, so the red point stays hidden until
        // something stores true.
        if(EyuPreference.I().getBoolean("hasNewVersion", false)) {
            mRedPoint.setVisibility(View.VISIBLE);
        } else {
            mRedPoint.setVisibility(View.GONE);
        }

        // Both visibilities are set either way, so the result depends only on the user's flags and
        // not on the XML default.
        if (!jyUser.isUseWenZhang()){
            wenzhang.setVisibility(View.GONE);
        }else {
            wenzhang.setVisibility(View.VISIBLE);
        }

        if (!jyUser.isUseXiangce()){
            xiangce.setVisibility(View.GONE);
        }else {
            xiangce.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the user exists and artAlb is exactly "0"; a null user, a null or
     * empty artAlb, or any other value gives false.
     */
    private boolean isKeqiao() {
        boolean flag = false;

        if(jyUser != null ) {
            String artAlb = jyUser.getArtAlb();
            // 如果学生的artAlb的值是“0” 就隐藏邀请家长的入口
            Log.d("T9", " artAlb = " + artAlb);
            if(!TextUtils.isEmpty(artAlb) && artAlb.equals("0")) {
                flag = true;
            }
        }
        return flag;
    }

    private void initUserName() {
        // Reads the stored user again on each call, so both the displayed name and the jyUser
        // field used by onClick follow the latest stored copy.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        name.setText(jyUser.getName());
    }


    public void showBack() {
        // The null check lets this be called before initUI has assigned leftBtn; in that case it
        // does nothing.
        if (leftBtn != null)
            leftBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts:
                Intent intent = new Intent(getActivity(), ContactActivity.class);
                startActivity(intent);
                break;

            case R.id.settings_user:
                Intent intent3 = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent3);
                break;
            case R.id.wenzhang:
                Intent intent4 = new Intent(getActivity(), SettingPreviewH5Activity.class);
                // The page address is the user's portal URL with a fixed path appended. It is
                // passed as "h5_url" with the title bar turned off, as is the xiangce entry below.
                String artucle_url = jyUser.getPortalUrl() + "/index.php?r=wap/blog/index/mine";
                intent4.putExtra("h5_url", artucle_url);
                intent4.putExtra("isShowTitleBar", false);
                startActivity(intent4);
                break;
            case R.id.xiangce:
                Intent intent5 = new Intent(getActivity(), SettingPreviewH5Activity.class);
                String photo_gallery_url = jyUser.getPortalUrl() + "/index.php?r=wap/album/Index";
                intent5.putExtra("h5_url", photo_gallery_url);
                intent5.putExtra("isShowTitleBar", false);
                startActivity(intent5);
                break;
            case R.id.mycollect:
                Intent intent7 = new Intent(getActivity(), AppTeachCollectionActivity.class);
                startActivity(intent7);
                break;
            case R.id.lay_class_management:
                Intent intent8 = new Intent(getActivity(), ClassManagementListActivity.class);
                startActivity(intent8);
                // The dot is hidden at once and false is stored, so the next initUI also leaves it
                // hidden.
                getView().findViewById(R.id.iv_class_management_dot).setVisibility(View.GONE);
                EyuPreference.I().putBoolean("GuideClassManagement", false);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "action_myclass_list");
                UmengEvent.addEvent(getActivity(), "action_my_class", map);

                break;
            case R.id.lay_add_parent:
                Intent intent9 = new Intent(getActivity(), ClassManagementAddMemberByStudentActivity.class);
                startActivity(intent9);
                // Mirrors the class-management case with the "GuideAddParent" flag, which both the
                // student and parent branches of initUI read.
                getView().findViewById(R.id.iv_add_parent_dot).setVisibility(View.GONE);
                EyuPreference.I().putBoolean("GuideAddParent", false);

                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("type", "action_invite_parent_main");
                UmengEvent.addEvent(getActivity(), "action_invite_parent", map2);
                break;
            // Both the settings row and its text view open the same settings screen.
            case R.id.setting_layout:
            case R.id.setting:
                Intent intent10 = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent10);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume after initUI, so a changed name or avatar shows when the user comes
        // back. The avatar URL is HttpActions.QUERYSMALLHEADBYID followed directly by the stored
        // person id.
        initUserName();
        ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + EyuPreference.I().getPersonId(), iv_photo,
                EyuApplication.defaultOptions());
    }
}
