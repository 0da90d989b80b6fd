/*
 * Runs the teacher's main grid of operation tiles, each an OptType with an icon id and a text id.
 * Tapping a tile posts its OptType on the default EventBus. A tile in authorizedType shows an
 * authorization dialog instead while the current class is not authorized. Paired methods such as
 * vie and vieEnd swap one tile in place between its start and END constants. The END constants in
 * endType are drawn with white text and a visible dot. A tile whose icon or text id is zero is
 * drawn blank.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.globle.OptType;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;
import com.cylalix.eschoolbag.teachercontroller.util.DialogUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师控制主界面
 */
public class OptAdapter extends BaseAdapter {

    private static final String TAG = "OptAdapter";
    private Context mContext;
    /**
     * The adapter owns this list: setDatas replaces its contents, and the state methods overwrite
     * single entries in place.
     */
    private List<OptType> mDatas = new ArrayList<OptType>();
    private LayoutInflater inflater;

    public OptAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * clear runs before addAll, so a null argument first empties the list and then throws
     * NullPointerException.
     */
    public void setDatas(List<OptType> datas) {
        this.mDatas.clear();
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public OptType getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teacher_opt, parent, false);

            // These are the params the inflater built from parent, because attachToRoot is false.
            // The height is set only on a fresh inflate, and recycled rows keep it.
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = DensityUtil.getScaleH(mContext, 230);
            convertView.setLayoutParams(layoutParams);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.setData(getItem(position), convertView);

        return convertView;
    }

    private class ViewHolder {

        private ImageView ivIcon;
        private TextView tvTitle;
        private View point;

        public ViewHolder(View view) {
            this.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            this.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            this.point = view.findViewById(R.id.view_point);

            // The dot starts hidden; setData shows it only for END tiles.
            this.point.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams ivIconLayoutParams = (LinearLayout.LayoutParams) ivIcon.getLayoutParams();
            ivIconLayoutParams.width = DensityUtil.getScaleH(mContext, 90);
            ivIconLayoutParams.height = DensityUtil.getScaleH(mContext, 90);
            ivIconLayoutParams.topMargin = DensityUtil.getScaleH(mContext, 60);
            ivIcon.setLayoutParams(ivIconLayoutParams);

            tvTitle.setTextSize(DensityUtil.getScaleFont(mContext, 32));
        }

        public void setData(final OptType item, View convertView) {

            int resId = item.getResId();
            int txtId = item.getTxtId();

            // If either id is zero, both views are hidden. The click listener below is still
            // attached, so tapping a blank tile also posts its OptType.
            if (resId == 0 || txtId == 0) {
                this.ivIcon.setVisibility(View.INVISIBLE);
                this.tvTitle.setVisibility(View.INVISIBLE);
            } else {
                this.ivIcon.setVisibility(View.VISIBLE);
                this.tvTitle.setVisibility(View.VISIBLE);
                this.ivIcon.setBackgroundResource(resId);
                this.tvTitle.setText(txtId);
            }

            // Authorization is checked when the tile is tapped, not when it is bound, so a change
            // in the class's status applies to the next tap without a rebind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (authorizedType.contains(item) && (!getAuthorized())) {
                        DialogUtil.showAuthorizedDialog(mContext);
                    } else {
                        EventBus.getDefault().post(item);
                    }
                }
            });

            // contains compares with equals, so the white text and dot follow whichever constant
            // the state methods last put in this slot.
            if (endType.contains(item)) {
                this.tvTitle.setTextColor(Color.parseColor("#ffffff"));
                this.point.setVisibility(View.VISIBLE);
            } else {
                this.tvTitle.setTextColor(Color.parseColor("#99abbf"));
                this.point.setVisibility(View.INVISIBLE);
            }
        }
    }

    //end type
    List<OptType> endType = new ArrayList<OptType>() {
        {
            // An anonymous ArrayList subclass with an instance initializer fills this list once
            // for each adapter instance.
            add(OptType.RANDOM_END);
            add(OptType.VIE_END);
            add(OptType.LOCK_END);
            add(OptType.PPT_END);
        }
    };

    //需要授权的操作
    List<OptType> authorizedType = new ArrayList<OptType>() {
        {
            // LOCK_END is listed too, so ending a lock also needs authorization; RANDOM, PPT and
            // their END forms are not gated.
            add(OptType.VIE);
            add(OptType.VIEW);
            add(OptType.ANSWER);
            add(OptType.DEMO);
            add(OptType.LOCK);
            add(OptType.LOCK_END);
        }
    };

    /**
     * Any exception along this call chain, including a NullPointerException if a step returns
     * null, is reported through MobclickAgent.reportError and counts as not authorized. Gated
     * tiles then open the dialog.
     */
    public boolean getAuthorized() {
        boolean authorized;
        try {
            authorized = TeacherControlData.getData().getCurrentClass().isAuthorized();
        } catch (Exception e) {
            MobclickAgent.reportError(mContext, e.toString());
            authorized = false;
        }
        return authorized;
    }

    //处理随机
    public void random() {
        // The END form is searched first, then the start form, so the call resets whichever of the
        // two is present and does nothing if neither is present. Example: grid [LOCK, RANDOM_END]
        // gives index 1, which becomes RANDOM.
        int index = mDatas.indexOf(OptType.RANDOM_END);
        if (index == -1) {
            index = mDatas.indexOf(OptType.RANDOM);
        }

        if (index != -1) {
            mDatas.set(index, OptType.RANDOM);
            notifyDataSetChanged();
        }
    }

    public void randomEnd() {
        // The mirror of random: it searches RANDOM first and writes RANDOM_END. indexOf finds only
        // the first match, so only one tile changes.
        int index = mDatas.indexOf(OptType.RANDOM);
        if (index == -1) {
            index = mDatas.indexOf(OptType.RANDOM_END);
        }

        if (index != -1) {
            mDatas.set(index, OptType.RANDOM_END);
            notifyDataSetChanged();
        }
    }
    //处理随机 end

    //处理抢答
    public void vie() {
        Log.d(TAG, "vie: do vie");
        // The same start-form swap as random, applied to the VIE pair, with the found index
        // logged.
        int index = mDatas.indexOf(OptType.VIE_END);
        if (index == -1) {
            index = mDatas.indexOf(OptType.VIE);
        }
        Log.d(TAG, "vie: index=" + index);

        if (index != -1) {
            mDatas.set(index, OptType.VIE);
            notifyDataSetChanged();
        }


    }

    public void vieEnd() {
        Log.d(TAG, "vie: do vieEnd mDatas.size=" + mDatas.size());
        // This loop only logs and does not change mDatas.
        for (OptType optType : mDatas) {
            // Calls getString on every tile's text id except the zero id of a placeholder tile.
            Log.d(TAG, "vieEnd: name=" + (optType.getTxtId() == 0 ? "" : mContext.getString(optType.getTxtId())));
        }
        // The VIE tile becomes VIE_END, so after the rebind it shows white text and the dot.
        int index = mDatas.indexOf(OptType.VIE);
        if (index == -1) {
            index = mDatas.indexOf(OptType.VIE_END);
        }
        Log.d(TAG, "vieEnd: index=" + index);

        if (index != -1) {
            mDatas.set(index, OptType.VIE_END);
            notifyDataSetChanged();
        }
    }
    //处理抢答 end

    //处理PPT
    public void ppt() {
        // The same swap for the PPT pair. After the rebind the tile loses the white text and dot,
        // because PPT is not in endType.
        int index = mDatas.indexOf(OptType.PPT_END);
        if (index == -1) {
            index = mDatas.indexOf(OptType.PPT);
        }

        if (index != -1) {
            mDatas.set(index, OptType.PPT);
            notifyDataSetChanged();
        }
    }

    public void pptEnd() {
        // PPT is searched first, and the tile is replaced by PPT_END if either form is present.
        int index = mDatas.indexOf(OptType.PPT);
        if (index == -1) {
            index = mDatas.indexOf(OptType.PPT_END);
        }

        if (index != -1) {
            mDatas.set(index, OptType.PPT_END);
            notifyDataSetChanged();
        }
    }
    //处理PPT end

    //处理一键锁屏
    public void lock() {
        // LOCK and LOCK_END are both in authorizedType, so the swapped tile stays gated in either
        // state.
        int index = mDatas.indexOf(OptType.LOCK_END);
        if (index == -1) {
            index = mDatas.indexOf(OptType.LOCK);
        }

        if (index != -1) {
            mDatas.set(index, OptType.LOCK);
            notifyDataSetChanged();
        }
    }

    public void lockEnd() {
        // LOCK becomes LOCK_END; with neither present, the grid is left unchanged and not
        // refreshed.
        int index = mDatas.indexOf(OptType.LOCK);
        if (index == -1) {
            index = mDatas.indexOf(OptType.LOCK_END);
        }

        if (index != -1) {
            mDatas.set(index, OptType.LOCK_END);
            notifyDataSetChanged();
        }
    }
    //处理一键锁屏 end

}
