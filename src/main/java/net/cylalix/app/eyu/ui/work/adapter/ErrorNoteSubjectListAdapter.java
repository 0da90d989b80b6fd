/*
 * Lists the error-note subjects given through setList. Each row shows an icon chosen by subject
 * code, the subject name, and its undone count followed by 题. Tapping the row or its arrow opens
 * ErrorNoteSingleSubjectListActivity for that subject and records an analytics event. Until
 * setList is called, the list is null and the adapter reports no rows.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ErrorNoteSubjectBean;
import net.cylalix.app.eyu.ui.work.ErrorNoteSingleSubjectListActivity;
import net.cylalix.app.eyu.utils.UmengEvent;

/**
 * @Description: 错题本主页面 学科列表适配器
 * @FileName: ErrorNoteSubjectListAdapter.java
 * @Package: net.cylalix.app.eyu.ui.work.adapter
 */
public class ErrorNoteSubjectListAdapter extends BaseAdapter {

    /**
     * This stays null until setList is called, and getCount and getItem check for that.
     */
    private List<ErrorNoteSubjectBean> items;
    private LayoutInflater mInflater;
    private Context mContext;

    public ErrorNoteSubjectListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setList(List<ErrorNoteSubjectBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items == null ? null : items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        // items is non-null here because the list asks for views only when getCount is above zero.
        final ErrorNoteSubjectBean item = items.get(position);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.error_note_subject_item, null);
            holder = new ViewHolder();
            holder.subject_icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.subject_name = (TextView) convertView.findViewById(R.id.subject);
            holder.error_count = (TextView) convertView.findViewById(R.id.count);
            holder.forword_to = (ImageView) convertView.findViewById(R.id.fowordto);

            holder.layout_main = (RelativeLayout) convertView.findViewById(R.id.layout_main);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These values are set on every call, for new and recycled rows alike, so a reused row
        // never keeps another subject's icon, name or count.
        String subject_code = item.getSubject_code();
        setSubjectIcon(subject_code, holder.subject_icon);
        holder.subject_name.setText(item.getSubject_name());
        int undone_count = item.getUndone_count();
        holder.error_count.setText(undone_count + "题");

        // Both listeners capture this position's item and open the same screen.
        holder.layout_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gotoSingleSubjectNote(item);

            }
        });

        holder.forword_to.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gotoSingleSubjectNote(item);
            }
        });

        return convertView;
    }

    /**
     * 设置好对应学科图标
     *
     * @param code
     * @param view
     */
    private void setSubjectIcon(String code, ImageView view) {

        // Unknown codes and jcsub07 keep the tab_zone default. The code must be non-null, because
        // equals is called on it.
        int iconResourceId = R.drawable.tab_zone;
        if (code.equals("jcsub01")) {
            iconResourceId = R.drawable.subject_chinese;
        }
        else if (code.equals("jcsub02")) {
            iconResourceId = R.drawable.subject_mathematics;
        }
        else if (code.equals("jcsub03")) {
            iconResourceId = R.drawable.subject_english;
        }
        else if (code.equals("jcsub07")) {
            // 使用默认图标
        }
        else if (code.equals("jcsub08")) {
            iconResourceId = R.drawable.subject_political;
        }
        else if (code.equals("jcsub11")) {
            iconResourceId = R.drawable.subject_history;
        }
        else if (code.equals("jcsub12")) {
            iconResourceId = R.drawable.subject_geography;
        }
        else if (code.equals("jcsub13")) {
            iconResourceId = R.drawable.subject_physical;
        }
        else if (code.equals("jcsub14")) {
            iconResourceId = R.drawable.subject_chemistry;
        }
        else if (code.equals("jcsub15")) {
            iconResourceId = R.drawable.subject_biological;
        }

        view.setImageResource(iconResourceId);
    }

    /**
     * 跳转单个科目的错题
     */
    private void gotoSingleSubjectNote(ErrorNoteSubjectBean bean) {

        Intent intent = new Intent();
        intent.putExtra("subject_name", bean.getSubject_name());
        intent.putExtra("subject_code", bean.getSubject_code());
        // subject_count carries the same undone count shown in the row.
        intent.putExtra("subject_count", bean.getUndone_count());
        intent.setClass(mContext, ErrorNoteSingleSubjectListActivity.class);
        // NEW_TASK lets startActivity work even when mContext is not an Activity, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

        // The event is recorded after the start request, with type work_error_note_question.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "work_error_note_question");
        UmengEvent.addEvent(mContext, "action_work_detail",
                map);

    }

    /**
     * Holds the views found once per inflated row; they are reused through the row's tag.
     */
    private static class ViewHolder {

        private ImageView subject_icon;
        public TextView subject_name;
        public TextView error_count;
        private ImageView forword_to;
        private RelativeLayout layout_main;
    }

}
