/*
 * Placeholder view with an icon and two lines of text, set up from EmptyView XML attributes and
 * changeable later through the setters. A tap on the icon is passed to the registered
 * OnLoadListener, if one has been set.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

public class CustomEmptyView extends LinearLayout {
	private TextView textContent,textContent2;
	private ImageView imgIcon;
	OnLoadListener mOnLoadListener;
	public CustomEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate the layout to get view objects
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_empty, this, true);

		imgIcon = (ImageView) view.findViewById(R.id.img_icon);
		textContent = (TextView) view.findViewById(R.id.text_content);
		textContent2 = (TextView) view.findViewById(R.id.text_content2);
		// Attributes are read by position in the EmptyView styleable: top margin, icon drawable,
		// then the two texts.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
		// Falls back to 113 pixels when the attribute is absent; the value becomes the icon's top
		// margin.
		float  height=typedArray.getDimension(0, 113);
		
		Drawable drawable=  typedArray.getDrawable(1);
		CharSequence chatContent= typedArray.getText(2);
		CharSequence chatContent2= typedArray.getText(3);
		
		// The cast assumes the icon's parent in view_empty is a LinearLayout.
		LinearLayout.LayoutParams parm=  (LayoutParams) imgIcon.getLayoutParams();
		parm.topMargin=(int) height;
		imgIcon.setLayoutParams(parm);
		imgIcon.setImageDrawable(drawable);
		textContent.setText(chatContent);
		textContent2.setText(chatContent2);
		
		imgIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mOnLoadListener!=null) {
					mOnLoadListener.onLoad();
				}
				
			}
		});
		// Recycled only after every attribute has been read, which returns the array to the
		// framework for reuse.
		typedArray.recycle();
		
	}

    public void setText(String textStr) {
    	textContent.setText(textStr);
    }
    /**
     * Takes a string resource id, not a number to display.
     */
    public void setText(int textStr) {
    	textContent.setText(textStr);
    }
    public void setText2(String textStr) {
    	textContent2.setText(textStr);
    }
    public void setText2(int textStr) {
    	textContent2.setText(textStr);
    }
    
    public void setImage(int resId){
    	imgIcon.setImageResource(resId);
    }
    
    /**
     * Replaces the icon set from XML; the click listener on the icon stays in place.
     */
    public void setImage(Drawable d){
    	imgIcon.setImageDrawable(d);
    }

    public interface OnLoadListener {

        public void onLoad();
    }

	public void setOnLoadListener(OnLoadListener mListener) {
		this.mOnLoadListener = mListener;
	}
}
