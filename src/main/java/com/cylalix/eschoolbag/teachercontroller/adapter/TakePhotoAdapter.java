/*
 * Backs a photo grid of image paths, which Glide loads into square cells sized from a 260 design
 * width. When fewer than six paths are given, an empty string is appended as the last item. A cell
 * with an empty path shows the add-picture drawable instead of a photo. addItem and deleteItem
 * edit the list without refreshing, so the caller decides when to notify.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Paths in display order, possibly ending with one "" entry that serves as the add cell.
     */
    private List<String> picList;

    public TakePhotoAdapter(Context context, List<String> showPics){
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        setData(showPics);
    }

    /**
     * Example: 3 paths give 4 items, the last one being "", while 6 or more paths give no add
     * cell. data must be non-null because addAll reads it; the null check guards only the log
     * line.
     */
    public void setData(List<String> data) {
        if(data!=null) {
            Log.d("TakePhotoAdapter", "setData: data.size=" + data.size());
        }
        if(picList == null)
            picList = new ArrayList<>();
        picList.clear();
        // This notify runs while the list is empty. The second one, after the list is refilled,
        // reports the final count.
        notifyDataSetChanged();
        picList.addAll(data);
        if(picList.size()<6)
            picList.add("");
        notifyDataSetChanged();
    }

    /**
     * Appends after any "" add cell and does not notify, so the caller calls notifyDataSetChanged
     * to redraw.
     */
    public void addItem(final String path){
        picList.add(path);
    }

    /**
     * Removes by index without notifying. The "" add cell is neither added nor removed here.
     */
    public void deleteItem(int position){
        picList.remove(position);
    }
    @Override
    public int getCount() {
        return picList.size();
    }

    @Override
    public Object getItem(int position) {
        return picList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.item_take_photo,null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.setData(position);
        return convertView;
    }

    private class ViewHolder{
        ImageView ivPhoto;

        public ViewHolder(View convertView) {
            ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            int width = DensityUtil.getScaleW(mContext,260);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ivPhoto.getLayoutParams();
            lp.width = width;
            lp.height = width;
            ivPhoto.setLayoutParams(lp);
        }

        /**
         * Clears the image and background before loading, so a recycled cell does not keep its
         * previous picture while Glide loads. The square size is applied again on each bind.
         */
        public void setData(int position){
            Log.d("TakePhotoAdapter", "setData: position="+position+" count="+getCount());
            ivPhoto.setImageResource(0);
            ivPhoto.setBackgroundResource(0);
            int width = DensityUtil.getScaleW(mContext,260);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ivPhoto.getLayoutParams();
            lp.width = width;
            lp.height = width;
            ivPhoto.setLayoutParams(lp);
            String path = picList.get(position);
            // An empty entry is the add cell, drawn fitted inside the square. Real paths are
            // center-cropped to fill it.
            if(TextUtils.isEmpty(path)){
                Glide.with(mContext).load(R.drawable.ic_show_pic_add_normal)
                        .asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.no_media)
                        .fitCenter().into(ivPhoto);
            }else{
                Glide.with(mContext).load(path)
                        .asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.no_media)
                        .centerCrop().into(ivPhoto);
            }
        }
    }

}
