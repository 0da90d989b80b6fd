/*
 * Shows the answers to one interactive-class record, with one row for each comma-separated url in
 * the record's big-image field. Each row shows a board image and the child's answer, green when it
 * matches the correct answer and red otherwise, followed by a rate line. A row's answer comes from
 * the record's content list at the same index when that entry exists; otherwise the record's
 * content JSON is parsed into a single answer. Tapping an image opens a viewer over all the
 * images, starting at that row and tagged with INTERACTIVECA.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.entity.InteractiveClassCAnswer;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;

public class InteractiveclassAnswerAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Filled once in the constructor by splitting the big-image field on commas; "a,b" gives two
     * rows.
     */
    private String[] list;
    /**
     * Passed to the image viewer as a tag that marks images opened from this adapter.
     */
    public static final String INTERACTIVECA = "InteractiveclassAnswer";

    static class ViewHolder {
        /**
         * 内容图片
         */
        ImageView pic;
        /**
         * 回答情况回答:正确率
         */
        TextView mRate, mAnswer, item_interactive_child_answer,
                item_interactive_child_answer_rear;

    }

    /**
     * The record every row is bound from, held by the reference given to the constructor.
     */
    InteractiveClass mInteractiveClass;
    /**
     * 回答问题具体内容
     */
    private String[] contentList;

    public InteractiveclassAnswerAdapter(Activity context,
            InteractiveClass mInteractiveClass) {
        this.context = context;
        this.mInteractiveClass = mInteractiveClass;
        // The big-image field must be non-null here, because split is called on it directly.
        list = this.mInteractiveClass.getBigImage().split(",");
    }

    @Override
    public int getCount() {
        return list == null ? 1 : list.length;
    }

    @Override
    public Object getItem(int position) {

        return list == null ? mInteractiveClass : list[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @TargetApi(10)
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_interactiveclass_answer, null);
            holder = new ViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.img_pic_board);
            holder.mRate = (TextView) convertView
                    .findViewById(R.id.item_interactive_answer_rate);
            holder.mAnswer = (TextView) convertView
                    .findViewById(R.id.item_interactive_answer);
            holder.item_interactive_child_answer = (TextView) convertView
                    .findViewById(R.id.item_interactive_child_answer);
            holder.item_interactive_child_answer_rear = (TextView) convertView
                    .findViewById(R.id.item_interactive_child_answer_rear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A row uses the per-index answer only when the content list reaches that index. Example:
        // with three images and a content list of size two, row 2 falls back to parsing the
        // record's content.
        if (mInteractiveClass.getContentList() != null
                && index < mInteractiveClass.getContentList().size()) {
            this.parseContent(holder, mInteractiveClass
                    .getContentList().get(index));
        } else {
            this.parseContent(
                    holder,
                    new Gson().fromJson(mInteractiveClass.getContent(),
                            InteractiveClassCAnswer.class));
        }

        // Display options are built again on every bind, with memory and disk caching both on.
        ImageLoader.getInstance().displayImage(list[index], holder.pic,
                displayOptions(true, true));
        // The listener is attached again on each bind so the captured index matches the row
        // currently shown.
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> images = new ArrayList<String>();
                // All urls are copied so the viewer can page through every board image, opening at
                // the tapped row.
                for (String strImage : list) {
                    images.add(strImage);
                }
                ImagePackage imagePackage = new ImagePackage();
                imagePackage.setUrls(images);
                imagePackage.setTitle(mInteractiveClass.getTitle());
                imagePackage.setObjectList(mInteractiveClass.getContentList());
                WorkExtraUtil.openPic(context, imagePackage, index,
                        INTERACTIVECA);
            }
        });

        return convertView;
    }

    /**
     * Same caching and EXIF settings as displayOptions, but it also turns on webVideo on the
     * builder. RGB_565 stores 2 bytes per pixel instead of 4.
     */
    public static DisplayImageOptions displayVideoOptions(boolean inMemory,
            boolean onDisk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(inMemory);// 设置下载的图片是否缓存在内存中
        builder.cacheOnDisk(onDisk);// 设置下载的图片是否缓存在SD卡中
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.webVideo(true);
        builder.resetViewBeforeLoading(true);// 设置图片在下载前是否重置，复位
        return builder.build();
    }

    /**
     * Caching is controlled by the two flags; resetting the view before loading clears the
     * recycled row's old image.
     */
    public DisplayImageOptions displayOptions(boolean inMemory, boolean onDisk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(inMemory);// 设置下载的图片是否缓存在内存中
        builder.cacheOnDisk(onDisk);// 设置下载的图片是否缓存在SD卡中
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);// 设置图片在下载前是否重置，复位

        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    /**
     * Compares the child's answer with the correct one using equals, so getMetanswer must not
     * return null. Both branches set the color and both texts because a recycled row keeps its old
     * values.
     */
    private void parseContent(ViewHolder holder,
            InteractiveClassCAnswer mInteractiveClassCAnswer) {

        if (mInteractiveClassCAnswer.getMetanswer().equals(
                mInteractiveClassCAnswer.getAnswerbingo())) {
            holder.item_interactive_child_answer.setTextColor(Color
                    .parseColor("#2ac69e"));
            // If the child's answer is empty, the text is cleared so a recycled view does not keep
            // the previous row's answer.
            if (!TextUtils.isEmpty(mInteractiveClassCAnswer.getMetanswer()))
                holder.item_interactive_child_answer
                        .setText(mInteractiveClassCAnswer.getMetanswer());
            else
                holder.item_interactive_child_answer.setText("");
            holder.item_interactive_child_answer_rear.setText("（回答正确）");
        } else {
            // A mismatch includes an empty child answer; the rear text then shows the correct
            // answer, or a no-answer note when that is also empty.
            holder.item_interactive_child_answer.setTextColor(Color
                    .parseColor("#fd585c"));
            if (!TextUtils.isEmpty(mInteractiveClassCAnswer.getMetanswer()))
                holder.item_interactive_child_answer
                        .setText(mInteractiveClassCAnswer.getMetanswer());
            else
                holder.item_interactive_child_answer.setText("");
            if (!TextUtils.isEmpty(mInteractiveClassCAnswer.getAnswerbingo())) {
                holder.item_interactive_child_answer_rear.setText("（正确答案:"
                        + mInteractiveClassCAnswer.getAnswerbingo() + ")");
            } else {
                holder.item_interactive_child_answer_rear.setText("（正确答案无)");
            }
        }
        // The rate label and its value are joined with a colon, so the values "A" and "B" give
        // "A:B".
        holder.mRate.setText(mInteractiveClassCAnswer.getMetaclassrate() + ":"
                + mInteractiveClassCAnswer.getClassbingorate());

    }
}
