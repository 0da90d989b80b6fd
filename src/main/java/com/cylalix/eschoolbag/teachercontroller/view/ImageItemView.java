/*
 * One selectable photo tile in a list of images, labelled with its one-based number and reporting
 * clicks by its fixed position. A click first tells the registered listener, then switches the
 * tile to its highlighted look. The tile never clears its own highlight; clearItemClick restores
 * the normal colours and image.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.eschoolbag.service.model.EventBoardResource;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.Debug;

public class ImageItemView extends FrameLayout {

    private int position;
    private TextView tvDetail;
    private EventBoardResource.DesignItemModel itemModel;
    private RelativeLayout mPhotoImageLayout;
    private ImageView mPhotoImage;
    private TextView mPhotoImagePos;
    private TextView mPhotoImageSimpleName;
    private OnImageItemClickListener onImageItemClickListener;

    public void setOnImageItemClickListener(OnImageItemClickListener onImageItemClickListener) {
        this.onImageItemClickListener = onImageItemClickListener;
    }

    public interface OnImageItemClickListener {
        void click(int position);
    }

    /**
     * position is fixed for the tile's life and is what click(position) reports.
     */
    public ImageItemView(Context context, int position, EventBoardResource.DesignItemModel itemModel) {
        super(context);
        this.position = position;
        this.itemModel = itemModel;
        init(context);
    }


    private void init(Context context) {
        // Inflated with no parent, so the XML root's own layout attributes are not applied;
        // addView then gives it this FrameLayout's default parameters.
        View view = inflate(context, R.layout.new_layout_photo_item,null);
        mPhotoImageLayout = (RelativeLayout) view.findViewById(R.id.photo_image_layout);
        mPhotoImage = (ImageView) view.findViewById(R.id.photo_image);
        mPhotoImagePos = (TextView) view.findViewById(R.id.photo_image_pos);
        mPhotoImageSimpleName = (TextView) view.findViewById(R.id.photo_image_simle_name);
        // The label is one-based: position 0 shows "图片1".
        mPhotoImagePos.setText("图片" + (position + 1));
        //添加事件
        mPhotoImageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the highlight is applied, so it sees this tile still in
                // its previous state.
                if (onImageItemClickListener != null) {
                    onImageItemClickListener.click(position);
                }
                Debug.d("item被点击了");
                setItemClick();
            }
        });

        addView(view);
    }

    /**
     * Undoes setItemClick by restoring the normal background, icon and text colour.
     */
    public void clearItemClick() {
        mPhotoImageLayout.setBackgroundResource(R.color.color_333940);
        mPhotoImage.setImageResource(R.drawable.ic_lock_photo_normal);
        mPhotoImagePos.setTextColor(getResources().getColor(R.color.photo_text_color));
    }

    public void setItemClick() {
        mPhotoImageLayout.setBackgroundResource(R.color.view_bg);
        mPhotoImage.setImageResource(R.drawable.ic_lock_photo_press);
        mPhotoImagePos.setTextColor(getResources().getColor(R.color.white));
    }

}
