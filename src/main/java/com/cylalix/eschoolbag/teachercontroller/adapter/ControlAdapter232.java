/*
 * Shows the same numbered page strip, driven by a page count and a current index. Here the
 * highlight is the view's selected state on one shared background, not a swap between two
 * drawables. setSize and setCurIndex rebind the whole list through notifyDataSetChanged.
 * getCurIndex returns the one-based page number and getIndex the zero-based one. Holders get their
 * size and background once, at creation; binding sets only the label, text colour, selection,
 * focus and click listener.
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

public class ControlAdapter232 extends RecyclerView.Adapter<ControlAdapter232.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private String curColor = "#4a6345";
    private int size, curIndex;//页码个数，当前页码

    private OnItemClickListener listener;

    public ControlAdapter232(Context context) {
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

    /**
     * One-based: with curIndex 2 this returns 3, the label shown on the highlighted button.
     */
    public int getCurIndex() {
        return curIndex + 1;
    }

    /**
     * The raw zero-based value, the same one setData compares with each position.
     */
    public int getIndex() {
        return curIndex;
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
        return position;
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;

        public ViewHolder(View convertView) {
            super(convertView);

            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

            LinearLayout.LayoutParams tvTitleLayoutParams = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            // The size is set only here, so recycled holders keep this square size; both sides
            // come from getScaleW with 68.
            tvTitleLayoutParams.width = DensityUtil.getScaleW(mContext, 68);
            tvTitleLayoutParams.height = DensityUtil.getScaleW(mContext, 68);
            tvTitleLayoutParams.setMargins(
                    DensityUtil.getScaleW(mContext, 16),
                    DensityUtil.getScaleW(mContext, 16),
                    DensityUtil.getScaleW(mContext, 16),
                    DensityUtil.getScaleW(mContext, 16));
            tvTitle.setLayoutParams(tvTitleLayoutParams);
            tvTitle.setTextSize(DensityUtil.getScaleFont(mContext, 24));
            // The drawable is shared by every button and setData only toggles selected, so any
            // background difference between the current page and the others comes from how this
            // drawable treats the selected state.
            tvTitle.setBackgroundResource(R.drawable.drawable_board_page_item);
        }

        public void setData(final int position) {

            tvTitle.setText(position + 1 + "");
            if (position == curIndex) {
                tvTitle.setTextColor(Color.parseColor("#E6E6E7"));
                tvTitle.requestFocus();
                tvTitle.setFocusable(true);
                // The selected flag is set in both branches, so a recycled holder that was current
                // is unselected when it is bound to another page.
                tvTitle.setSelected(true);
            } else {
                tvTitle.setTextColor(Color.parseColor("#718185"));
                tvTitle.setSelected(false);
            }

            // A new listener is made per bind and reports the zero-based position captured for
            // this bind.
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

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
