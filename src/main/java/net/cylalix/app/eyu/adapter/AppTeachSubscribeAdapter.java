/*
 * Shows article types as list rows, each with a remote image, the type name, a title and a text
 * button. Each item's subscribe flag decides what the button shows and which callback it fires.
 * The host registers one OnSubscribeListener and receives the clicked ArticleType, so it can
 * change the subscription itself. updateArticle then matches by id and asks the list to redraw.
 */
package net.cylalix.app.eyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ArticleType;

public class AppTeachSubscribeAdapter extends ArrayAdapter<ArticleType>
{
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Optional; while null, button clicks in getView do nothing.
     */
    private OnSubscribeListener mOnSubscribeListener;
    
    public void setOnSubscribeListener(OnSubscribeListener onSubscribeListener)
    {
        this.mOnSubscribeListener = onSubscribeListener;
    }
    
    public AppTeachSubscribeAdapter(Context context, List<ArticleType> objects)
    {
        super(context, 0, objects);
        mLayoutInflater = LayoutInflater.from(context);
    }
    
    /**
     * Walks every item and compares ids with equals, so the argument's id must be non-null. Each
     * match sets the argument's subscribe flag from the stored item and calls
     * notifyDataSetChanged. With no match, nothing changes and no redraw happens.
     */
    public void updateArticle(ArticleType articleType)
    {
        for (int i = 0; i < this.getCount(); i++ )
        {
            ArticleType artType = getItem(i);
            if (artType.getArticleTypeId().equals(articleType.getArticleTypeId()))
            {
                articleType.setIsSubscribe(artType.getIsSubscribe());
                this.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Captured as final so the click listeners below report the item for this position, not
        // whatever the recycled view last showed.
        final ArticleType articleType = getItem(position);
        
        // Rows are recycled: a view is inflated only when none is passed in, so every field below
        // must be reset on each call.
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.app_teach_subscribe_item,
                    null);
        }
        ImageView iv_subcribe = (ImageView) convertView.findViewById(R.id.iv_subscribe);
        TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
        TextView tv_des = (TextView) convertView.findViewById(R.id.tv_des);
        final TextView btn_subscribe = (TextView) convertView.findViewById(R.id.btn_subscribe);
        
        tv_type.setText(articleType.getArticleTypeName());
        tv_des.setText(articleType.getArticleTitle());
        // Loads asynchronously; on a recycled view the image loader rebinds the ImageView to the
        // new URL.
        ImageLoader.getInstance().displayImage(articleType.getArticleSubImage(),
                iv_subcribe,
                EyuApplication.defaultOptions());
        
        // Both branches set text, color and a new click listener, so a recycled row never keeps
        // the previous item's button state or callback.
        if (articleType.getIsSubscribe())
        {
            btn_subscribe.setText("取消");
            btn_subscribe.setTextColor(Color.parseColor("#bebebe"));
            btn_subscribe.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // The listener is read at click time, so a listener set after the row was
                    // drawn still receives the click.
                    if (mOnSubscribeListener != null)
                    {
                        mOnSubscribeListener.onUnSubscribe(articleType);
                    }
                }
            });
        }
        else
        {
            btn_subscribe.setText("订阅");
            btn_subscribe.setTextColor(Color.parseColor("#596c96"));
            btn_subscribe.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    if (mOnSubscribeListener != null)
                    {
                        mOnSubscribeListener.onSubscribe(articleType);
                    }
                }
            });
        }
        
        return convertView;
    }
    
    /**
     * Implemented by the host; the adapter only reports the clicked item and leaves its subscribe
     * flag unchanged.
     */
    public interface OnSubscribeListener
    {
        void onSubscribe(ArticleType articleType);
        
        void onUnSubscribe(ArticleType articleType);
    }
    
}
