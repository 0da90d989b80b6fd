/*
 * Fills a popup list with subjects, each row showing an icon and the subject's name. getView
 * reuses rows through the ViewHolder tag and picks the icon with getSubjectImg. That method
 * matches the name against a fixed sequence of substrings.
 */
package net.cylalix.app.eyu.ui.classrecords.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassRecSubjectBean;

public class PopSubjectAdapter extends BaseAdapter {

    private List<ClassRecSubjectBean.DataBean> mSubjectList;
    private Context mContext;

    public PopSubjectAdapter(Context context, List<ClassRecSubjectBean.DataBean> dataBean){
        mContext = context;
        // The list is kept by reference and must be non-null, because getCount calls size on it.
        mSubjectList = dataBean;
    }

    @Override
    public int getCount() {
        return mSubjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflated with no parent, so the root's layout_ attributes are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_subject_adapter, null);

            holder.subjectImg = (ImageView) convertView.findViewById(R.id.subject_img);
            holder.subjectName = (TextView) convertView.findViewById(R.id.subject_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClassRecSubjectBean.DataBean subjectBean = mSubjectList.get(position);
        // name must be non-null because getSubjectImg calls contains on it.
        String name = subjectBean.getSubjectName();

        // The icon is set on every bind, so a recycled row never keeps the previous subject's
        // icon.
        holder.subjectImg.setImageResource(getSubjectImg(name));
        holder.subjectName.setText(name);

        return convertView;
    }

    /**
     * The first substring found in check order wins and the remaining checks are skipped. For
     * example, a name holding both 化学 and 物理 gets the 化学 icon. A name that matches nothing,
     * including the empty string, keeps the default class_other.
     */
    private int getSubjectImg(String name){
        int icon = R.drawable.class_other;
        if(name.contains("语文")){
            icon = R.drawable.class_yuwen;
        }else if(name.contains("数学")){
            icon = R.drawable.class_shuxue;
        }else if(name.contains("英语")){
            icon = R.drawable.class_english;
        }else if(name.contains("化学")){
            icon = R.drawable.class_huaxue;
        }else if(name.contains("地理")){
            icon = R.drawable.class_dili;
        }else if(name.contains("历史")){
            icon = R.drawable.class_history;
        }else if(name.contains("生物")){
            icon = R.drawable.class_shengwu;
        }else if(name.contains("物理")){
            icon = R.drawable.class_wuli;
        }else if(name.contains("思想品德")){
            icon = R.drawable.class_sixiang;
        }else if(name.contains("音乐")){
            icon = R.drawable.class_music;
        }else if(name.contains("美术")){
            icon = R.drawable.class_meisu;
        }else if(name.contains("科学")){
            icon = R.drawable.class_kexue;
        }else if(name.contains("书法")){
            icon = R.drawable.class_shufa;
        }else if(name.contains("劳动")){
            icon = R.drawable.class_laodong;
        }else if(name.contains("全部")){
            icon = R.drawable.class_all;
        }
        return icon;
    }

    static class ViewHolder{
        public ImageView subjectImg;
        public TextView subjectName;
    }

}
