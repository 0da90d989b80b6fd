/*
 * A composite check box built by inflating a layout, where an image and an index text view both
 * show the checked state through their selected flag, and an optional label shows plain or HTML
 * text. The XML constructor reads styled attributes, then makes a click on the inner layout toggle
 * the state and notify the registered listener. onClick and setChecked keep mChecked and the
 * views' selected flags in step.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.URLImageParser;

public class MyCheckBox extends LinearLayout implements View.OnClickListener{

	private ImageView mCheckBox;
	private boolean mChecked;
	private OnMyCheckBoxClickListener mListener;
	private TextView mTextView;
	private int mTextSize;
	private int mTextColor;
	private String mText;
	private int mSpacing;
	private String mCheckIndexStr;
	private TextView mCheckIndexTv;
	
	public MyCheckBox(Context context) {
		super(context);
	}
	
	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// attribute indices within R.styleable.mycheckbox
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.mycheckbox);
		mChecked = ta.getBoolean(4, false);
		mTextSize = ta.getInt(2, 14);
		mTextColor = ta.getColor(3, 0xff333333);
		mText = ta.getString(1);
		// Spacing and text size are read as plain ints, not dimensions: spacing becomes a left
		// margin in pixels, and the size is applied in sp.
		mSpacing = ta.getInt(0, 24);
		mCheckIndexStr = ta.getString(5);
		ta.recycle();
		
		LayoutInflater.from(context).inflate(R.layout.widget_my_checkbox, this, true);
		mCheckBox = (ImageView) findViewById(R.id.my_checkbox);
		mCheckBox.setSelected(mChecked);
		
		mCheckIndexTv = (TextView) findViewById(R.id.tv_check_index);
		mCheckIndexTv.setText(mCheckIndexStr);
		mCheckIndexTv.setSelected(mChecked);
		
		mTextView = (TextView) findViewById(R.id.my_checkbox_text);
		
		// The label is styled and made visible only when the text attribute is set; otherwise it
		// keeps the layout's own visibility.
		if (mText != null) {
			mTextView.setText(mText);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(mSpacing, 0, 0, 0);
			mTextView.setLayoutParams(lp);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
			mTextView.setTextColor(mTextColor);
			mTextView.setVisibility(View.VISIBLE);
		}
		
		View linearLayout = findViewById(R.id.my_checkbox_linearLayout);
		linearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both views take the inverted state before mChecked flips, so the listener receives the
		// new value.
		mCheckBox.setSelected(!mChecked);
		mCheckIndexTv.setSelected(!mChecked);
		mChecked = !mChecked;
		if (mListener != null)
			mListener.onMyCheckBoxClick(MyCheckBox.this, mChecked);
	}
	
	public void setOnMyCheckBoxClickListener(OnMyCheckBoxClickListener l) {
		this.mListener = l;
	}
	
	public interface OnMyCheckBoxClickListener {
		void onMyCheckBoxClick(View v, boolean isChecked);
	}
	
	public void setChecked(boolean isAllCheck) {
		this.mChecked = isAllCheck;
		mCheckBox.setSelected(isAllCheck);
		mCheckIndexTv.setSelected(isAllCheck);
	}
	
	public boolean isChecked(){
		// Treats the image's selected flag as the source of truth and re-syncs mChecked from it.
		mChecked=mCheckBox.isSelected();
		return mChecked;
	}

	public String getText() {
		return mText;
	}

	/**
	 * Null or empty input is ignored. Otherwise the text is parsed as HTML, with URLImageParser
	 * resolving images, and mText is left unchanged, so getText still returns the attribute value.
	 */
	public void setText(String mText) {
		if(!TextUtils.isEmpty(mText)){
			URLImageParser p = new URLImageParser(mTextView);
			Spanned htmlSpan = Html.fromHtml(mText, p, null);
			mTextView.setText(htmlSpan);
		}
	}
	
	public void setIndexText(String indexText){
		if(!TextUtils.isEmpty(indexText))
			mCheckIndexTv.setText(indexText);
	}
	
}
