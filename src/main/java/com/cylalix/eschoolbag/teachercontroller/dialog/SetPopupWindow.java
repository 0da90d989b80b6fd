/*
 * Builds a small dropdown settings menu from the pop_setting layout and wires its rows. The help
 * row opens a HelpDialog, creating it on first use, and closes the menu. The quit row posts an
 * EventQuit(true) on the default EventBus. The setting row starts AboutActivity and closes the
 * menu. The check-update and setting rows are hidden. Construct it once with a Context, then call
 * showPopupWindow with an anchor view each time the menu should appear.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.activity.AboutActivity;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventQuit;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;
import com.ypy.eventbus.EventBus;

public class SetPopupWindow {

    private Context          mContext;
    private View             view;
    private View             help;
    private View             checkUpdate;
    private View             setting;
    private View             quit;
    private PopupWindow      popupWindow;

    private HelpDialog       helpDialog;

    public SetPopupWindow(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pop_setting, null);
        // Width is fixed at 120dp converted to pixels for this screen's density, and height wraps
        // the inflated rows.
        popupWindow = new PopupWindow(view, DensityUtil.dip2px(mContext, 120), LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable, so that touching outside
        // the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager w = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        help = view.findViewById(R.id.ll_help);
        checkUpdate = view.findViewById(R.id.ll_check_update);
        setting = view.findViewById(R.id.ll_set);
        quit = view.findViewById(R.id.ll_quit);

        // These two rows are hidden, so they cannot be tapped, even though listeners are still
        // attached to them below.
        checkUpdate.setVisibility(View.GONE);
        setting.setVisibility(View.GONE);

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused afterwards, so its state carries
                // over between openings.
                if(helpDialog == null){
                    helpDialog = new HelpDialog(mContext);
                }
                helpDialog.show();
                popupWindow.dismiss();
            }
        });

        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit only posts the event and leaves the popup open; whatever subscribes to
                // EventQuit decides what happens next.
                EventBus.getDefault().post(new EventQuit(true));
            }
        });

        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AboutActivity.class));
                popupWindow.dismiss();
            }
        });
    }

    public void showPopupWindow(View anchor) {
        // The negative offsets move the popup 80dp left and 13dp up from the anchor's bottom-left
        // corner.
        popupWindow.showAsDropDown(anchor, -DensityUtil.dip2px(mContext, 80), -DensityUtil.dip2px(mContext, 13));
    }
}
