package net.cylalix.app.eyu.widget.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.Contact;

/**
 * Vertical letter bar that jumps a ListView to a section when touched; letters and positions are
 * parallel lists.
 */
public class IndexBarView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> mLetters = new ArrayList<String>();
    private final List<Integer> mPositions = new ArrayList<Integer>();
    private ListView mListView;
    private int mSelected = -1;

    public IndexBarView(Context context) {
        this(context, null);
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Each sectionPos entry must index into items; it becomes both the letter source and the jump
     * target.
     */
    public void setData(PinnedSectionListView listView, List<Contact> items, List<Integer> sectionPos) {
        List<String> letters = new ArrayList<String>();
        for (Integer pos : sectionPos) {
            letters.add(items.get(pos).getZimu());
        }
        setSections(listView, letters, sectionPos);
    }

    /**
     * positions must hold at least letters.size() entries; both lists are copied so later changes
     * by the caller are not seen.
     */
    protected void setSections(ListView listView, List<String> letters, List<Integer> positions) {
        mListView = listView;
        mLetters.clear();
        mPositions.clear();
        for (int i = 0; i < letters.size(); i++) {
            String letter = letters.get(i);
            // Blank letters show as "#"; otherwise only the first character is kept, upper-cased.
            mLetters.add(TextUtils.isEmpty(letter) ? "#" : letter.substring(0, 1).toUpperCase());
            mPositions.add(positions.get(i));
        }
        invalidate();
    }

    /**
     * Maps a touch y to a letter index. Example: 260px usable height, 26 letters, no padding,
     * y=135 gives 13.
     */
    private int indexAt(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no letters or no usable height there is nothing to hit, and -1 is ignored by
        // selectSection.
        if (mLetters.isEmpty() || height <= 0) {
            return -1;
        }
        int index = (int) ((y - getPaddingTop()) * mLetters.size() / height);
        // Clamping keeps drags above or below the bar on the first or last letter.
        return Math.max(0, Math.min(mLetters.size() - 1, index));
    }

    public void selectSection(int index) {
        if (index < 0 || index >= mPositions.size() || mListView == null) {
            return;
        }
        mSelected = index;
        // Stored positions exclude list headers, so the header count is added to get the ListView
        // position.
        mListView.setSelection(mPositions.get(index) + mListView.getHeaderViewsCount());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                selectSection(indexAt(event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger only clears the highlight; the list stays where the last
                // selection put it.
                mSelected = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.isEmpty()) {
            return;
        }
        // Each letter gets an equal slice of the padded height.
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mLetters.size();
        float x = getWidth() / 2f;
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mSelected ? Color.rgb(0x4C, 0xAF, 0x50) : Color.DKGRAY);
            // Subtracting half of (descent + ascent) centres the glyph vertically, since ascent is
            // negative.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mLetters.get(i), x, y, mPaint);
        }
    }
}
