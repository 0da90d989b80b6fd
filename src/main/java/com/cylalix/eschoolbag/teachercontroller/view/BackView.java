/*
 * Builds a back button in code: a horizontal, centered row holding an arrow image and a white text
 * label. Padding, arrow size, gap and font size are all scaled through DensityUtil from fixed
 * design values. Both constructors end in initView, so the button looks the same whether built in
 * code or inflated from XML.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

public class BackView extends LinearLayout{

	public BackView(Context context) {
		// Passes null attrs so that views built in code run the same initView path.
		this(context, null);
	}
	
	public BackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setPadding(DensityUtil.getScaleW(getContext(), 22), 0, DensityUtil.getScaleW(getContext(), 22), 0);
		
		ImageView ivBack = new ImageView(getContext());
		LayoutParams arrowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		arrowLayoutParams.width = DensityUtil.getScaleW(getContext(), 19);
		arrowLayoutParams.height = DensityUtil.getScaleW(getContext(), 34);
		arrowLayoutParams.rightMargin = DensityUtil.getScaleW(getContext(), 8);
		ivBack.setLayoutParams(arrowLayoutParams);
		ivBack.setBackgroundResource(R.drawable.icon_login_back);
		addView(ivBack);
		
		TextView tvBack = new TextView(getContext());
		tvBack.setText("返回");
		tvBack.setTextColor(Color.parseColor("#ffffff"));
		tvBack.setTextSize(DensityUtil.getScaleFont(getContext(), 32));
		addView(tvBack);
	}

}
