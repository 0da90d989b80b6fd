/*
 * Draws a ring progress indicator: a full background circle with a colored arc over it, starting
 * at the top. The constructor reads colors and progress from XML attributes, builds both paints,
 * and calls setProgress, which turns progress into sweepAngle. onMeasure fits the arc's bounds to
 * the view's width, and onDraw paints the background and then the progress arc. Color setters
 * update the fields as well as the paints because setStrokeWidth rebuilds both paints from those
 * fields, and progress survives state save and restore through SavedState.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

/**
 * 自定义View
 * 圆形进度条
 */
public class CircleProgress extends View{
	
	private final int default_stokewidth = 50;
	private final int default_progress = 80;
	private final int default_bg_color = Color.WHITE;
	private final int default_mask_color = Color.parseColor("#00bcd4");
	
	private Paint bgPaint;
	private Paint maskPaint;
	
	private float mStrokeWidth;
	private int mProgress;
	private int bgColor;
	private int maskColor;
	
	private RectF mRectF;
	private float arcAngle;//整圆的弧度
	private float startAngle;//开始进度圆弧度
	private float sweepAngle;//进度圆弧度
	
	public CircleProgress(Context context , AttributeSet attrs){
		this(context , attrs , 0);
	}
	
	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bgPaint = new Paint();
		maskPaint = new Paint();
		mRectF = new RectF();
		
		arcAngle = 360;
		// Android angles run clockwise from three o'clock, so -90 starts the arc at twelve
		// o'clock.
		startAngle = -90;
		sweepAngle = 0;
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs , R.styleable.MyCircleProgress);
		//获取布局里面的xml属性
		mStrokeWidth = typedArray.getDimension(R.styleable.MyCircleProgress_circle_stokewidth , default_stokewidth);
		mProgress = typedArray.getInt(R.styleable.MyCircleProgress_circle_progress, default_progress);
		bgColor = typedArray.getColor(R.styleable.MyCircleProgress_circle_bg_color, default_bg_color);
		maskColor = typedArray.getColor(R.styleable.MyCircleProgress_circle_mask_color, default_mask_color);
		//资源回收
		typedArray.recycle();
		
		// Overwrites the width read from circle_stokewidth, so the stroke is the scaled 36 value
		// until setStrokeWidth is called.
		mStrokeWidth = DensityUtil.getScaleW(context, 36);
		
		initPaint();
		// Runs after the attribute reads and initPaint; the default progress of 80 gives a sweep
		// of 288 degrees.
		setProgress(mProgress);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background is drawn first so the progress arc lands on top of it.
		canvas.drawArc(mRectF, startAngle, arcAngle, false, bgPaint); // 绘制背景圆圈，即进度条背景
		canvas.drawArc(mRectF, startAngle, sweepAngle, false, maskPaint); // 绘制圆弧，即进度条
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0 , widthMeasureSpec), getDefaultSize(0 , heightMeasureSpec));
		// Measures again with the measured width for both sides, so the view is square and its
		// height follows its width.
		super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY));
		int radius = getMeasuredWidth();
		
		// Insets by half the stroke so the ring stays inside the view: width 200 and stroke 36
		// give bounds from 18 to 182 on both axes.
		mRectF.set(mStrokeWidth / 2 ,
				   mStrokeWidth / 2 ,
				   radius - mStrokeWidth / 2 ,
				   radius - mStrokeWidth / 2);
		
		Log.i("onMeasure",mRectF.toString());
		
	}
	
	/**
     * 进度条画笔设置
     */
	private void initPaint(){
		bgPaint.setColor(bgColor);
		bgPaint.setAntiAlias(true);
		bgPaint.setStrokeWidth(mStrokeWidth); // 设置画笔线条的宽度
		bgPaint.setStyle(Paint.Style.STROKE); // 设置画笔的风格
		bgPaint.setStrokeCap(Paint.Cap.ROUND); // 设置转角的风格
		
		maskPaint.setColor(maskColor);
		maskPaint.setAntiAlias(true);
		maskPaint.setStrokeWidth(mStrokeWidth); // 设置画笔线条的宽度
		maskPaint.setStyle(Paint.Style.STROKE); // 设置画笔的风格
		maskPaint.setStrokeCap(Paint.Cap.ROUND); // 设置转角的风格
	}
	
	//设置圆圈颜色
	public void setBgColor(int color){
		bgColor = color;
		bgPaint.setColor(color);
		invalidate();//令控件重绘
	}
	
	//覆盖圆颜色(进度圆颜色)
	public void setMaskColor(int color){
		maskColor = color;
		maskPaint.setColor(color);
		invalidate();
	}
	
	//设置进度
	public void setProgress(int progress){
		// Only values above 100 are clamped, so 150 becomes 100 and a full 360-degree arc;
		// negative input is kept as given.
		mProgress = progress > 100 ? 100 : progress;
		sweepAngle = (mProgress / 100.0f) * arcAngle; // 设置进度圆环的角度

        invalidate(); // 重新绘制圆环
	}
	
	//获取进度
	public int getProgress(){
		return this.mProgress;
	}
	
	//设置圆环宽度
	public void setStrokeWidth(int width){
		this.mStrokeWidth = width;
		initPaint();
		// requestLayout reruns onMeasure so the arc bounds are inset by the new stroke width.
		requestLayout();
		invalidate();
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = mProgress;
        return ss;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setProgress(ss.progress);
	}
	
	static class SavedState extends BaseSavedState{

		int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
        }
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// Written after the superclass state; the Parcel constructor reads the fields back in
			// the same order.
			out.writeInt(progress);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		
	}
	

}
