/*
 * Shows a row of numbered page buttons: setSize sets how many there are and setCurIndex sets which
 * one is highlighted. Each setter stores its value and calls notifyDataSetChanged, so every
 * visible button rebinds and the highlight moves. A holder sizes its title view when it is created
 * and again on every bind. It then labels the view with the one-based page number and picks the
 * pressed or normal background. A tap reports the zero-based position to the listener from
 * setOnItemClickListener, if one is set.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

public class ControlAdapter2 extends RecyclerView.Adapter<ControlAdapter2.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private String curColor = "#4a6345";
    /**
     * size is what getItemCount reports; curIndex is compared against zero-based positions, so
     * curIndex 0 highlights the button labelled 1.
     */
    private int size, curIndex;//页码个数，当前页码
    private OnItemClickListener listener;

    public ControlAdapter2(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setCurColor(String curColor) {
        this.curColor = curColor;
        notifyDataSetChanged();
    }

    public void setSize(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ppt_control_pages, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id belongs to a slot rather than to a page's
        // content.
        return position;
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;

        public ViewHolder(View convertView) {
            super(convertView);

            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

            // The cast requires tv_title's parent in item_ppt_control_pages to be a LinearLayout;
            // any other parent makes this throw ClassCastException.
            LinearLayout.LayoutParams tvTitleLayoutParams = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            tvTitleLayoutParams.width = DensityUtil.getScaleH(mContext, 68);
            tvTitleLayoutParams.height = DensityUtil.getScaleH(mContext, 68);
            tvTitleLayoutParams.setMargins(
                    DensityUtil.getScaleW(mContext, 16),
                    DensityUtil.getScaleW(mContext, 16),
                    DensityUtil.getScaleW(mContext, 16),
                    DensityUtil.getScaleW(mContext, 16));
            tvTitle.setLayoutParams(tvTitleLayoutParams);
            tvTitle.setTextSize(DensityUtil.getScaleFont(mContext, 24));
        }

        public void setData(final int position) {
            //调整大小
            LinearLayout.LayoutParams tvTitleLayoutParams = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            // Both sides use getScaleW here while the constructor used getScaleH, so after the
            // first bind every button is square at the width-scaled size.
            tvTitleLayoutParams.width = DensityUtil.getScaleW(mContext, 68);
            tvTitleLayoutParams.height = DensityUtil.getScaleW(mContext, 68);
            tvTitleLayoutParams.setMargins(
                    DensityUtil.getScaleW(mContext, 16),
                    DensityUtil.getScaleW(mContext, 16),
                    DensityUtil.getScaleW(mContext, 16),
                    DensityUtil.getScaleW(mContext, 16));
            tvTitle.setLayoutParams(tvTitleLayoutParams);
            // The addition runs before the string concatenation, so position 0 displays "1" and
            // position 4 displays "5".
            tvTitle.setText(position + 1 + "");

            // Both branches set the background and text colour, so a recycled holder that was the
            // current page returns to the normal look when it is bound to another position.
            if (position == curIndex) {
                tvTitle.setBackgroundResource(R.drawable.drawable_board_page_item_press);
                tvTitle.setTextColor(Color.parseColor("#E6E6E7"));
                tvTitle.requestFocus();
                tvTitle.setFocusable(true);
            } else {
                tvTitle.setBackgroundResource(R.drawable.drawable_board_page_item_normal);
                tvTitle.setTextColor(Color.parseColor("#718185"));
            }

            // A fresh listener is made on every bind and captures this bind's position, so a
            // recycled view reports its new slot.
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });

        }
    }

    /**
     * The callback receives the zero-based adapter position, not the number shown on the button.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
