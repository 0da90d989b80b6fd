package com.cylalix.app.spiderwebchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cylalix.app.educloud.studentsanalysis.bean.KnowLedgePointAnalysisBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Radar chart of knowledge point rates (0-100): one axis per point, five rings, the point names
 * at the axis ends. setData type 0 draws the class rates, 1 the own rates, 2 both.
 */
public class SpiderWebChart extends View {

	private static final int RINGS = 5;
	private static final int CLASS_COLOR = Color.rgb(0x4a, 0x90, 0xe2);
	private static final int STUDENT_COLOR = Color.rgb(0x70, 0x9b, 0x60);

	private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int longtitudeNum = 3;
	private int topTextLineSpacing;
	private int moveHorizontal;
	private int type;
	private List<KnowLedgePointAnalysisBean> data = new ArrayList<KnowLedgePointAnalysisBean>();

	public SpiderWebChart(Context context) {
		super(context);
		init();
	}

	public SpiderWebChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		webPaint.setStyle(Paint.Style.STROKE);
		webPaint.setColor(Color.LTGRAY);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextSize(float size) {
		textPaint.setTextSize(size);
		invalidate();
	}

	/** Space between the chart and the point names at the axis ends. */
	public void setTopTextLineSpacing(int spacing) {
		topTextLineSpacing = spacing;
		invalidate();
	}

	/** Space kept on each side of the chart for the point names. */
	public void setMoveHorizontal(int move) {
		moveHorizontal = move;
		invalidate();
	}

	public void setLongtitudeNum(int num) {
		// A polygon needs at least three axes, so smaller values become 3.
		longtitudeNum = Math.max(3, num);
		invalidate();
	}

	public void setData(List<KnowLedgePointAnalysisBean> data, int type) {
		// The list is copied, so later changes to the caller's list show only after the next
		// setData. A null list throws.
		this.data = new ArrayList<KnowLedgePointAnalysisBean>(data);
		this.type = type;
		invalidate();
	}

	private float[] point(float cx, float cy, float radius, int axis) {
		// Axis 0 points straight up, and the axes go clockwise because screen y grows downward.
		// With 4 axes they lie at top, right, bottom and left.
		double angle = -Math.PI / 2 + 2 * Math.PI * axis / longtitudeNum;
		return new float[] { cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)) };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float cx = getPaddingLeft() + width / 2;
		float cy = getHeight() / 2f;
		// Leaves moveHorizontal at each side, and the label spacing plus one text line above and
		// below. Example: width 600, height 500, moveHorizontal 60, spacing 20 and text size 30
		// give min(240, 200) = 200.
		float radius = Math.min(width / 2 - moveHorizontal, cy - topTextLineSpacing - textPaint.getTextSize());
		// A view too small for the labels draws nothing at all.
		if (radius <= 0) {
			return;
		}
		for (int ring = 1; ring <= RINGS; ring++) {
			Path path = new Path();
			for (int i = 0; i < longtitudeNum; i++) {
				float[] p = point(cx, cy, radius * ring / RINGS, i);
				if (i == 0) {
					path.moveTo(p[0], p[1]);
				} else {
					path.lineTo(p[0], p[1]);
				}
			}
			path.close();
			canvas.drawPath(path, webPaint);
		}
		for (int i = 0; i < longtitudeNum; i++) {
			float[] p = point(cx, cy, radius, i);
			canvas.drawLine(cx, cy, p[0], p[1], webPaint);
			// Only axes that have data get a label; entries beyond longtitudeNum are never drawn.
			if (i < data.size()) {
				float[] t = point(cx, cy, radius + topTextLineSpacing, i);
				// The y of drawText is the baseline, so moving it a third of the text size down
				// roughly centres the label on the axis end.
				canvas.drawText(String.valueOf(data.get(i).getKnowledgeName()), t[0], t[1] + textPaint.getTextSize() / 3, textPaint);
			}
		}
		// Class rates are drawn first, so with type 2 the own rates lie on top. Any other type
		// value draws no rates.
		if (type == 0 || type == 2) {
			drawRates(canvas, cx, cy, radius, 0, CLASS_COLOR);
		}
		if (type == 1 || type == 2) {
			drawRates(canvas, cx, cy, radius, 1, STUDENT_COLOR);
		}
	}

	private void drawRates(Canvas canvas, float cx, float cy, float radius, int rateType, int color) {
		// Only axes that have both a slot and a data entry form the polygon.
		int n = Math.min(longtitudeNum, data.size());
		if (n == 0) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < n; i++) {
			// Rates are clamped to 0-100. A rate of 50 with radius 200 lands 100 px from the
			// centre.
			int rate = Math.max(0, Math.min(100, data.get(i).getPointRate(rateType)));
			float[] p = point(cx, cy, radius * rate / 100f, i);
			if (i == 0) {
				path.moveTo(p[0], p[1]);
			} else {
				path.lineTo(p[0], p[1]);
			}
		}
		path.close();
		dataPaint.setStyle(Paint.Style.FILL);
		dataPaint.setColor(color);
		// setColor also sets alpha, so the translucent fill alpha has to come after it; the
		// outline then restores 255.
		dataPaint.setAlpha(80);
		canvas.drawPath(path, dataPaint);
		dataPaint.setStyle(Paint.Style.STROKE);
		dataPaint.setAlpha(255);
		canvas.drawPath(path, dataPaint);
	}
}
