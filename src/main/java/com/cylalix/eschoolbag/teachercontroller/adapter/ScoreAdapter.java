/*
 * Backs a list of award scores, one row per group, each showing a label, the score and minus and
 * plus buttons. Tapping a button moves the row's score by one within 0..maxScore. The new value is
 * written back into groupAwardsList, sent over MainSocket as a JSON CommandData, and the rows are
 * rebound. The list index doubles as the group number, so position 0 is shown and sent as group 1.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.SendGroupIndex;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ScoreAdapter extends BaseAdapter{

    /**
     * Scores indexed by group position. setData replaces them, addData appends and deleteData
     * removes, and each of these then calls notifyDataSetChanged.
     */
    private List<Integer> groupAwardsList = new ArrayList<Integer>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Upper bound for the plus button. The minus button stops at 0, so scores changed through the
     * rows stay within 0..99.
     */
    private int maxScore = 99;
    /**
     * Kept so that showToast reuses one toast, and a new message replaces the old one instead of
     * stacking.
     */
    private Toast mToast;

    public ScoreAdapter(Context context){
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setData(List<Integer> datas){
        groupAwardsList.clear();
        groupAwardsList.addAll(datas);
        notifyDataSetChanged();
    }

    public void addData(Integer data){
        groupAwardsList.add(data);
        notifyDataSetChanged();
    }

    /**
     * Removing an entry shifts every later group down one index, so the rows after it are
     * relabeled and later commands carry their new group numbers.
     */
    public void deleteData(int position){
        groupAwardsList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupAwardsList.size();
    }

    @Override
    public Integer getItem(int position) {
        return groupAwardsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_group_score,parent,false);
            // The cast works because inflate was given the parent with attachToRoot false, which
            // gives the row AbsListView layout params. The height is then scaled from the 220
            // design value.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams)convertView.getLayoutParams();
            lp.height = DensityUtil.getScaleW(mContext,220);
            convertView.setLayoutParams(lp);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Integer obj = getItem(position);
        viewHolder.setData(obj,position);
        return convertView;
    }

    /**
     * Holds one row's views. Sizing and the color watcher are set once per inflated view, but the
     * click handlers are rebound in setData on every getView.
     */
    private class ViewHolder{
        ImageView ivMiuns;
        ImageView ivAdd;
        TextView tvName;
        TextView tvScore;


        public ViewHolder(View view){
            ivMiuns = (ImageView)view.findViewById(R.id.iv_group_minus_score);
            ivAdd = (ImageView)view.findViewById(R.id.iv_group_add_score);
            tvName = (TextView)view.findViewById(R.id.tv_group_name);
            tvScore = (TextView)view.findViewById(R.id.tv_group_score);

            RelativeLayout.LayoutParams lpMinus = (RelativeLayout.LayoutParams)ivMiuns.getLayoutParams();
            lpMinus.width = DensityUtil.getScaleW(mContext,109);
            lpMinus.height = DensityUtil.getScaleW(mContext,116);
            ivMiuns.setLayoutParams(lpMinus);

            RelativeLayout.LayoutParams lpAdd = (RelativeLayout.LayoutParams)ivAdd.getLayoutParams();
            lpAdd.width = DensityUtil.getScaleW(mContext,109);
            lpAdd.height = DensityUtil.getScaleW(mContext,116);
            ivAdd.setLayoutParams(lpAdd);

            tvName.setTextSize(DensityUtil.getScaleFont(mContext, 32));
            tvScore.setTextSize(DensityUtil.getScaleFont(mContext, 140));

            // Recolors the score whenever its text changes. Text that trims to exactly "0" gets
            // the grey-blue color and any other value gets the yellow color, so a recycled row
            // picks up the right color as soon as setData writes its score.
            tvScore.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().trim().equals("0")){
                        tvScore.setTextColor(mContext.getResources().getColor(R.color.color_B3C0CE));
                    }else{
                        tvScore.setTextColor(mContext.getResources().getColor(R.color.yellow_text_color));
                    }
                }
            });
        }

        /**
         * The click listeners capture score and position, so a click acts on the value bound in
         * this call. notifyDataSetChanged after each change rebinds the row, so the next click
         * sees the updated score. Example: the score is 5 and plus is tapped, so the list gets 6
         * and the command carries position+1 and 6.
         */
        public void setData(final int score, final int position) {
            tvName.setText("第"+(position+1)+"组");
            tvScore.setText(""+score);

            ivMiuns.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At 0 the tap does nothing and sends nothing.
                    if(score>0){
                        int minusScore = score - 1;
                        groupAwardsList.set(position,minusScore);
                        tvScore.setText(""+(minusScore));
                        MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.RemoveAwardForSelectedGroup,
                                new SendGroupIndex(position+1,minusScore))).getBytes());
                        notifyDataSetChanged();
                    }
                }
            });

            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At maxScore no command is sent, and a toast names the limit instead.
                    if(score<maxScore){
                        int addScore = score + 1;
                        groupAwardsList.set(position,addScore);
                        tvScore.setText(""+(addScore));
                        MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.AddAwardForSelectedGroup,
                                new SendGroupIndex(position+1,addScore))).getBytes());
                        notifyDataSetChanged();
                    }else{
                        showToast("最多只能加到"+maxScore+"分!");
                    }
                }
            });
        }
    }

    /**
     * Creates the toast on first use. After that it only swaps the text and duration before
     * showing it again.
     */
    public void showToast(String text){
        if(mToast==null){
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        }else{
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
