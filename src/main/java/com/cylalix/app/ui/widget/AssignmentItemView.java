/*
 * Custom view that draws an outlined circle with one line of text centred in it. It reads the same
 * styleable attribute set as AssginmentScormView but uses its own defaults: gray circle and text,
 * a text size of 15 times density, and a ring width of 2 times density. setText and setTextColor
 * update the fields and request a redraw.
 */
package com.cylalix.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.cylalix.eduCloud.R;

public class AssignmentItemView extends View {

	private Paint paint;
	private float textSize;
	private float roundWidth;
	private float margin = 2;

	private String mTitle;

	private int cicleColor;
	private int textColor;

	public AssignmentItemView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public AssignmentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public AssignmentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		paint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.AssginmentScormView);
		textSize = mTypedArray.getDimension(
				R.styleable.AssginmentScormView_textTitleSize, 15 * density);
		textColor = mTypedArray.getColor(
				R.styleable.AssginmentScormView_asvTextColor, Color.GRAY);

		mTitle = mTypedArray
				.getString(R.styleable.AssginmentScormView_asv_title);
		cicleColor = mTypedArray.getColor(
				R.styleable.AssginmentScormView_cicleColor, Color.GRAY);
		roundWidth = mTypedArray.getDimension(
				R.styleable.AssginmentScormView_cicleWidth, 2 * density);
		margin = mTypedArray.getDimension(
				R.styleable.AssginmentScormView_asvMargin, 2 * density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int centrex = getWidth() / 2; // 获取view的x坐标
		int centrey = getHeight() / 2;// 获取view的y坐标;
		// The radius follows half the width, while the circle is centred on both axes.
		float radius = centrex - margin;// 圆环的半径

		paint.setAntiAlias(true);

		// 画圆圈，线条
		paint.setColor(cicleColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centrex, centrey, radius, paint);
		// Resets the stroke to a hairline before the text, which is drawn in the same stroke
		// style.
		paint.setStrokeWidth(0);

		// 画文字
		paint.setTextSize(textSize);

		paint.setColor(textColor);
		paint.setTypeface(Typeface.DEFAULT); // 设置字体
		// A null title draws only the circle; an empty title measures as zero width and draws
		// nothing visible.
		if (mTitle != null) {
			float textWidth = paint.measureText(mTitle);
			// A third of the text size below the centre roughly centres the glyphs vertically.
			canvas.drawText(mTitle, centrex - textWidth / 2, centrey + textSize / 3,
					paint);
		}
	}

	/**
	 * 设置文本
	 * 
	 * @param title
	 */
	public void setText(String title) {
		this.mTitle = title;
		postInvalidate();
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		// Changes only the text color, not the circle color.
		this.textColor = color;
		postInvalidate();
	}

}
