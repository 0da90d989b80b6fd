/*
 * Fills a grid of micro app cells from a list of MicroappsBean records, padding the count to a
 * multiple of four with blank cells. getView binds an icon and name for each real record and
 * attaches a click listener that either starts a built-in activity chosen by matching appid
 * against NativeAppConstant, or, when appid is empty, opens the record's portal URL in
 * X5BrowserActivity. The logged-in user, read from EyuApplication storage when the adapter is
 * built, supplies extras and URL parameters, and clicks that need it do nothing when it is null.
 */
package net.cylalix.app.eyu.ui.gateway;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtr.zbar.scan.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cylalix.app.educloud.EduCloudActivity;

import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppClassCreateActivity;
import net.cylalix.app.eyu.ui.app.AppClassListActivity;
import net.cylalix.app.eyu.ui.app.NoticeResultActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesActivity;
import net.cylalix.app.eyu.ui.message.NotifyCenterActivity;
import net.cylalix.app.eyu.ui.work.WorkTeacherHomeActivity;
import net.cylalix.app.eyu.utils.UmengEvent;

public class MicroAppAdapter extends BaseAdapter {

    private Context context;
    private List<GatewayNativeBean.MicroappsBean> list;
    /**
     * Read once per adapter at construction, so a user stored or changed later is not seen until a
     * new adapter is made; the cast assumes the object under this key is a JyUser.
     */
    private JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

    public MicroAppAdapter(Context context, List<GatewayNativeBean.MicroappsBean> list) {
        this.context = context;
        this.list = list;
    }

    // Pads the count up to a full row of four cells
    @Override
    public int getCount() {
        // Example: 5 records give 5 / 4 + 1 = 2 rows, so 8 cells; 8 records stay 8; an empty or
        // null list gives 0.
        return list == null ? 0 : (list.size() % 4 == 0 ? list.size() : (list.size() / 4 + 1) * 4);
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below list.size(); a padding position counted by getCount()
        // would throw IndexOutOfBoundsException here.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up only for a freshly inflated cell; a recycled convertView
        // brings its ViewHolder back through its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout_width and layout_height of the item layout's
            // root are not applied as LayoutParams.
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_microapp, null);
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.layoutApp = (LinearLayout) convertView.findViewById(R.id.layout_app);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Padding cells are cleared of recycled content and get no click listener.
        if (position < list.size()) {
            // Captured as final so the listener below keeps this position's record even after the
            // view is recycled for another position.
            final GatewayNativeBean.MicroappsBean bean = list.get(position);
            ImageLoader.getInstance().displayImage(bean.getLogourl(), viewHolder.imgIcon, EyuApplication.defaultOptions());
            viewHolder.textTitle.setText(bean.getName());

            // A new listener replaces the old one on every bind, so a recycled cell never launches
            // the record it showed before.
            viewHolder.layoutApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty appid means a web micro app; any other value is compared
                    // with the native ids below, and an id with no matching branch makes the click
                    // a no-op.
                    if (!TextUtils.isEmpty(bean.getAppid())) {
                        Log.e("peng", "appId = " + bean.getAppid());
                        if (bean.getAppid().equals(NativeAppConstant.APP_ARCHIVES)) {
                            Intent intent = new Intent(context, ArchivesActivity.class);
                            context.startActivity(intent);
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_EDUCLOUND)) {
                            if (jyUser != null) {
                                Intent intent = new Intent(context, EduCloudActivity.class);
                                intent.putExtra("userId", jyUser.getPersonid());
                                intent.putExtra("userName", jyUser.getName());
                                intent.putExtra("userType", jyUser.getUsertype());
                                intent.putExtra("classId", jyUser.getClassid());
                                intent.putExtra("className", jyUser.getClassname());
                                context.startActivity(intent);
                            }
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_SCORES)) {
                            Intent intent = new Intent(context, NoticeResultActivity.class);
                            context.startActivity(intent);
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_CLASSES)) {
                            if (jyUser != null) {
                                // Only teacher and parent user types open a screen; any other type
                                // makes the click do nothing, and getUsertype() must not be null
                                // or equals throws.
                                if (jyUser.getUsertype().equals(UserType.TEACHER.toString())) {
                                    Intent intent = new Intent(context, AppClassCreateActivity.class);
                                    context.startActivity(intent);
                                } else if (jyUser.getUsertype().equals(UserType.PARENT.toString())) {
                                    Intent intent = new Intent(context, AppClassListActivity.class);
                                    context.startActivity(intent);
                                }
                            }
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_QRCODE)) {
                            Intent intent = new Intent(context, CaptureActivity.class);
                            context.startActivity(intent);
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_ANNOUNCEMENT)) {
                            Intent intent = new Intent(context, NotifyCenterActivity.class);
                            context.startActivity(intent);
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_HOMEWORK)) {
                            // Records an event with type work_teacher_home through UmengEvent
                            // before the homework screen is started.
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("type", "work_teacher_home");
                            UmengEvent.addEvent(context, "action_work_detail", hashMap);
                            Intent intent = new Intent(context, WorkTeacherHomeActivity.class);
                            context.startActivity(intent);
                        }
                    } else if (jyUser != null) {
                        // Skipped if no user is stored, like the native branches; the URL is
                        // built by string joining with no encoding.
                        String url = bean.getAppportalurl() + "?platformCode=" + jyUser.getPlatformCode() + "&personId=" + jyUser.getPersonid();
                        Log.i("peng", "gateway native url = " + url);
                        Intent intent = new Intent(context, X5BrowserActivity.class);
                        // NEW_TASK allows starting from a Context that is not an Activity; the
                        // native branches above do not set it, so they need an Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The record's summary, not its name, becomes the browser title.
                        intent.putExtra("title", bean.getSummary());
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // Cancels any image load still running for this recycled view, so an icon from its
            // previous record cannot land after the cell is blanked.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.imgIcon);
            viewHolder.imgIcon.setImageDrawable(null);
            viewHolder.textTitle.setText("");
            viewHolder.layoutApp.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Stored on each inflated cell with setTag, so rebinding a recycled cell skips findViewById.
     */
    private static class ViewHolder {
        ImageView imgIcon;
        TextView textTitle;
        LinearLayout layoutApp;
    }
}
