/*
 * Draws the adapter's items as centred rows around a selected middle row and lets a vertical drag
 * change the selection. scrollingOffset holds the partial-row part of a drag. doScroll turns each
 * whole row of it into a change of currentItem, wrapping in cyclic mode and stopping at the ends
 * otherwise. On release the wheel settles on the nearest row with offset 0.
 */
package com.privaria.cmdpatient.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直滚轮选择器：显示当前项及其上下的可见项，拖动改变当前项
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CURRENT_COLOR = 0xFF333333;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	private Paint textPaint;
	private Paint linePaint;
	/** 没有固定高度时每一项的高度 */
	private int defaultItemHeight;
	/** 拖动中未满一行的偏移，向下为正 */
	private int scrollingOffset = 0;
	private float lastTouchY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				20, getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
		// Twice the text size. It sets the preferred height and serves as the row height before
		// layout.
		defaultItemHeight = (int) (textSize * 2);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Drops any partial drag so the new list is drawn aligned to its rows.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；超出范围时循环滚轮取模，非循环滚轮不变
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		int count = adapter.getItemsCount();
		if (!isCyclic && (index < 0 || index >= count))
			return;
		// In cyclic mode an index of -1 with 12 items becomes 11. An index already in range passes
		// through unchanged.
		currentItem = wrap(index, count);
		scrollingOffset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred height fits visibleItems rows plus padding. An EXACTLY spec replaces it
		// and an AT_MOST spec caps it.
		int height = defaultItemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		// The preferred width is the measured width of four zero digits plus padding, used unless
		// the parent fixes or caps the width.
		int width = (int) (textPaint.measureText("0000") + getPaddingLeft() + getPaddingRight());
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY)
				width = MeasureSpec.getSize(widthMeasureSpec);
			else
				width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * 每一项的高度：可见的项平分滚轮的高度
	 */
	private int getItemHeight() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height > 0 && visibleItems > 0)
			return Math.max(height / visibleItems, 1);
		return defaultItemHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		int itemHeight = getItemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float x = getWidth() / 2f;
		// 中间选中区域的上下线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		// One extra row is drawn beyond each edge so a row sliding in during a drag is already
		// painted. With 5 visible rows, offsets -3..3 are drawn.
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Shifts the baseline so each text is vertically centred on y instead of sitting on it.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null)
				continue;
			float y = centerY + i * itemHeight + scrollingOffset;
			textPaint.setColor(i == 0 ? CURRENT_COLOR : TEXT_COLOR);
			canvas.drawText(text, x, y + baseline, textPaint);
		}
	}

	/**
	 * 取得第index项的文字，循环滚轮取模，非循环滚轮超出范围为null
	 */
	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (!isCyclic && (index < 0 || index >= count))
			return null;
		return adapter.getItem(wrap(index, count));
	}

	/**
	 * 下标对项数取模，落在0到count-1之间；范围内的下标不变
	 */
	private static int wrap(int index, int count) {
		// The double modulo handles negative indexes, since Java's % keeps the sign of the
		// dividend: wrap(-1, 12) is 11 and wrap(13, 12) is 1.
		return ((index % count) + count) % count;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0)
			return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll((int) (event.getY() - lastTouchY));
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手时停在最近的一项
			int itemHeight = getItemHeight();
			// Past half a row, the drag is completed to the next row through doScroll: an offset
			// of 60 out of 100 adds 40, so one row is consumed. Smaller offsets snap back when the
			// offset is reset to 0.
			if (scrollingOffset > itemHeight / 2) {
				doScroll(itemHeight - scrollingOffset);
			} else if (scrollingOffset < -itemHeight / 2) {
				doScroll(-itemHeight - scrollingOffset);
			}
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 拖动delta像素：向下拖动显示前面的项，每满一行当前项减一
	 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Division truncates toward zero, so only whole rows move the selection, in either
		// direction. An offset of 250 with 100px rows lowers currentItem by 2 and leaves 50.
		int items = scrollingOffset / itemHeight;
		int pos = currentItem - items;
		if (isCyclic) {
			pos = wrap(pos, count);
		} else {
			if (pos < 0) {
				// At an end, only the rows actually available are consumed. With currentItem 1 and
				// a 3-row drag, one row is consumed and the wheel lands on item 0. The check below
				// then zeroes the leftover offset.
				items = currentItem;
				pos = 0;
			} else if (pos >= count) {
				items = currentItem - count + 1;
				pos = count - 1;
			}
		}
		scrollingOffset -= items * itemHeight;
		currentItem = pos;
		// 非循环滚轮到两端后不能再拖出空白
		if (!isCyclic) {
			if (currentItem == 0 && scrollingOffset > 0)
				scrollingOffset = 0;
			if (currentItem == count - 1 && scrollingOffset < 0)
				scrollingOffset = 0;
		}
		invalidate();
	}
}
