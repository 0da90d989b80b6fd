/*
 * Custom view that draws a score as a filled circle segment inside an outline ring. The percentage
 * text sits in the middle, with an optional title along the bottom. Sizes, text color, the
 * starting score and the title come from XML attributes read once in init, with density-scaled
 * defaults. setScore and setTitle change this state and request a redraw, and onDraw paints
 * everything again from the current fields each time.
 */
package com.cylalix.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.cylalix.eduCloud.R;

public class AssginmentScormView extends View {

	private Paint paint;

	/**
	 * Read as a percentage: 100 fills the whole circle and 50 fills the lower half.
	 */
	private int mScore = 50;

	private float textSize;
	private float titleSize;
	private float roundWidth;
	/**
	 * Gap between the view edge and the ring; it also sets the title baseline's distance from the
	 * bottom.
	 */
	private float margin = 2;
	private int textColor;

	private String mTitle;

	public AssginmentScormView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public AssginmentScormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public AssginmentScormView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		paint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.AssginmentScormView);
		// 进度文本字体大小
		textSize = mTypedArray.getDimension(
				R.styleable.AssginmentScormView_textProgressSize,
				12 * density);
		titleSize = mTypedArray.getDimension(
				R.styleable.AssginmentScormView_textTitleSize, 16 * density);
		// 圆环的宽度
		roundWidth = mTypedArray.getDimension(
				R.styleable.AssginmentScormView_cicleWidth, 1 * density);
		margin = mTypedArray.getDimension(
				R.styleable.AssginmentScormView_asvMargin, 2 * density);
		textColor = mTypedArray.getColor(R.styleable.AssginmentScormView_asvTextColor, 0xff666666);
		mScore = mTypedArray.getInt(R.styleable.AssginmentScormView_score, 50);

		mTitle = mTypedArray
				.getString(R.styleable.AssginmentScormView_asv_title);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int centrex = getWidth() / 2; // 获取view的x坐标
		int centrey = getHeight() / 2;// 获取view的y坐标;
		// The radius comes from the width only, and the circle is centred at (centrex, centrex),
		// so it sits in the top square of the view.
		float radius = centrex - margin;// 圆环的半径

		RectF oval = new RectF(centrex - radius, centrex - radius, centrex
				+ radius, centrex + radius); // 用于定义圆弧的形状和大小

		/**
		 * 画圆弧 ，画弧度跟分数有关
		 */
		paint.setAntiAlias(true); // 去除锯齿
		paint.setStyle(Style.FILL);// 设置填充样式
		paint.setColor(0xff2bc8a0);
		// The segment is centred on the bottom point at 90 degrees and grows symmetrically upward,
		// so it looks like a level rising from the bottom. A score of 50 starts at 0 degrees and
		// sweeps 180; a score of 100 starts at -90 and sweeps 360.
		float start = (float) (90.0 - mScore * 180.0 / 100.0);
		float sweep = (float) (mScore * 360.0 / 100.0);
		canvas.drawArc(oval, start, sweep, false, paint);

		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centrex, centrex, radius, paint);
		paint.setStrokeWidth(0);

		// Above 65 the filled segment covers the centre text, so a light color keeps it readable.
		if(mScore>65){
			paint.setColor(0xfff1f1f1);
		}
		else {
			paint.setColor(textColor);
		}
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT); // 设置字体
		float textWidth = paint.measureText(mScore + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		// Adding a third of the text size to the baseline roughly centres the digits vertically on
		// the circle centre.
		canvas.drawText(mScore + "%", centrex - textWidth / 2, centrex
				+ textSize / 3, paint); // 画出进度百分比

		if (!TextUtils.isEmpty(mTitle)) {
			paint.setColor(textColor);
			paint.setTextSize(titleSize);
			paint.setTypeface(Typeface.DEFAULT); // 设置字体
			textWidth = paint.measureText(mTitle);
			// The title baseline sits margin pixels above the bottom edge, below the circle when
			// the view is taller than it is wide.
			canvas.drawText(mTitle, centrex - textWidth / 2, getHeight()
					- margin, paint);
		}
	}

	/**
	 * 设置进度百分比
	 * 
	 * @param score
	 */
	public void setScore(int score) {
		// Not clamped. postInvalidate allows this call from a background thread.
		this.mScore = score;
		postInvalidate();
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.mTitle = title;
		postInvalidate();
	}

}
