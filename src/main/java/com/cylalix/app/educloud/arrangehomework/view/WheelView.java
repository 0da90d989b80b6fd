package com.cylalix.app.educloud.arrangehomework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cylalix.app.educloud.arrangehomework.adapter.WheelAdapter;

/**
 * A vertical picker: the items of its adapter on a wheel that is dragged up and down and settles
 * on the item in the middle. A cyclic wheel runs from its last item back to its first.
 */
public class WheelView extends View {

	/** Told the wheel settled on an item; isCurrentDay is true when that item is the first. */
	public interface ScrollListener {
		void onScrollListener(boolean isCurrentDay);
	}

	/**
	 * Row height is the view height over this count: 500 px tall gives 100 px rows.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private WheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private float offset;
	private float lastY;
	private ScrollListener scrollListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#2d9be6"));
		linePaint.setStrokeWidth(density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the selection inside a shorter new adapter. An empty one gives 0.
		if (currentItem >= getCount()) {
			currentItem = Math.max(0, getCount() - 1);
		}
		offset = 0;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps out-of-range indexes on a cyclic wheel: -1 with 7 items gives 6.
			index = ((index % count) + count) % count;
		}
		currentItem = index;
		offset = 0;
		invalidate();
	}

	public void setScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float itemHeight() {
		int height = getHeight();
		// Before layout the height is 0, so rows fall back to twice the text size and never get
		// zero height.
		return height > 0 ? (float) height / VISIBLE_ITEMS : textPaint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted height is five rows of twice the text size: 18 dp text gives 180 dp.
		int height = (int) (textPaint.getTextSize() * 2 * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (count == 0) {
			return;
		}
		// Half is 3, one row past each visible edge, so rows sliding in during a drag are drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			// The middle row is black only until it has moved half a row away.
			textPaint.setColor(i == 0 && Math.abs(offset) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
			// Shifts the baseline so the text is centred vertically on y.
			canvas.drawText(text, getWidth() / 2f, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0) {
			// With no items, touches are left to other views.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			float itemHeight = itemHeight();
			// The offset stays within half a row. Each half row dragged down selects the previous
			// item, and dragging up selects the next.
			while (offset > itemHeight / 2 && canMove(-1)) {
				currentItem = step(-1);
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && canMove(1)) {
				currentItem = step(1);
				offset += itemHeight;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// There is no fling. On release the wheel snaps to the selected item.
			offset = 0;
			invalidate();
			if (scrollListener != null) {
				// Reported on every release, even if the item did not change.
				scrollListener.onScrollListener(currentItem == 0);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private boolean canMove(int delta) {
		if (cyclic) {
			return true;
		}
		int next = currentItem + delta;
		return next >= 0 && next < getCount();
	}

	private int step(int delta) {
		int count = getCount();
		// Wraps past the ends. On a non-cyclic wheel canMove already stops at the ends.
		return ((currentItem + delta) % count + count) % count;
	}
}
