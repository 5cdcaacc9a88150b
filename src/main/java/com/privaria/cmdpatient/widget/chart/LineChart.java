/*
 * Draws one or more BloodModel series as coloured polylines over a grid, mapping each data value
 * to a height and each position to an x coordinate. In scrolling mode, x is counted leftward from
 * the marker line in cell widths and shifted by offset. A horizontal drag changes offset, which is
 * clamped, converted to the nearest point index in the first series, reported to the listener when
 * that index changes, and snapped into place on release. The first series alone sets the scroll
 * range and the marker index, and every series is highlighted at that index. In average mode,
 * touches fall through to View's default handling.
 */
package com.privaria.cmdpatient.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * 折线图：每个BloodModel列表画成一条线，纵向在yMin和yMax之间分vatecalGridCount格，
 * 横向一屏显示horizontalGridCount格，位置0在标记线上，左右拖动查看更早的数据，
 * 拖动时把标记线下的数据下标告诉ScrollChangedListenter。
 * 平均模式下全部数据平均铺满横向宽度，不能拖动。
 */
public class LineChart extends View {

	/**
	 * Series k uses colour k mod 3, so a fourth series repeats the first colour.
	 */
	private static final int[] LINE_COLORS = { 0xFFE5534B, 0xFF3C8CE7, 0xFF2EB872 };

	private List<List<BloodModel>> listData;
	private int yMax = 180;
	private int yMin = 40;
	private int horizontalGridCount = 10;
	private int vatecalGridCount = 7;
	private boolean isaverage = false;
	private boolean showPoint = true;
	/**
	 * Radius of the enlarged marker point. Ordinary points are drawn with half of it, and the clip
	 * rectangle extends by it vertically so points on the top or bottom grid line are not cut off.
	 */
	private int bigerCircleWith;
	/** 横向拖动的距离（像素），向右为正 */
	private float offset = 0;
	/**
	 * Index into the first series of the point under the marker. It is recomputed from offset on
	 * drags and when data changes, and every series uses it for its enlarged point.
	 */
	private int markerIndex = 0;
	private ScrollChangedListenter changedListenter;

	private Paint gridPaint;
	private Paint textPaint;
	private Paint linePaint;
	private Paint markerPaint;
	private float lastTouchX;

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bigerCircleWith = PxUtils.dip2px(context, 4);
		gridPaint = new Paint();
		gridPaint.setColor(Color.LTGRAY);
		gridPaint.setStrokeWidth(1);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(PxUtils.dip2px(context, 10));
		textPaint.setTextAlign(Paint.Align.RIGHT);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(PxUtils.dip2px(context, 2));
		markerPaint = new Paint();
		markerPaint.setColor(Color.DKGRAY);
		markerPaint.setStrokeWidth(PxUtils.dip2px(context, 1));
	}

	public void setListData(List<List<BloodModel>> listData) {
		this.listData = listData;
		// New data can shrink the scroll range, so the old offset is clamped and the marker index
		// is recomputed without notifying the listener.
		offset = clampOffset(offset);
		markerIndex = getIndexAt(offset);
		invalidate();
	}

	public void setyMax(int yMax) {
		this.yMax = yMax;
		invalidate();
	}

	public void setyMin(int yMin) {
		this.yMin = yMin;
		invalidate();
	}

	public void setHorizontalGridCount(int horizontalGridCount) {
		this.horizontalGridCount = horizontalGridCount;
		invalidate();
	}

	public void setVatecalGridCount(int vatecalGridCount) {
		this.vatecalGridCount = vatecalGridCount;
		invalidate();
	}

	public void setIsaverage(boolean isaverage) {
		this.isaverage = isaverage;
		invalidate();
	}

	public void setShowPoint(boolean showPoint) {
		this.showPoint = showPoint;
		invalidate();
	}

	public void setBigerCircleWith(int bigerCircleWith) {
		this.bigerCircleWith = bigerCircleWith;
		invalidate();
	}

	public void setOffset(int offset) {
		this.offset = offset;
		invalidate();
	}

	public void setChangedListenter(ScrollChangedListenter changedListenter) {
		this.changedListenter = changedListenter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = PxUtils.dip2px(getContext(), 300);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
			width = MeasureSpec.getSize(widthMeasureSpec);
		int height = PxUtils.dip2px(getContext(), 200);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
			height = MeasureSpec.getSize(heightMeasureSpec);
		else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(width, height);
	}

	private float chartLeft() {
		return getPaddingLeft() + PxUtils.dip2px(getContext(), 30);
	}

	private float chartRight() {
		return getWidth() - getPaddingRight() - PxUtils.dip2px(getContext(), 10);
	}

	private float chartTop() {
		return getPaddingTop() + PxUtils.dip2px(getContext(), 10);
	}

	private float chartBottom() {
		return getHeight() - getPaddingBottom() - PxUtils.dip2px(getContext(), 10);
	}

	/** 一格的宽度 */
	private float cellWidth() {
		return (chartRight() - chartLeft()) / horizontalGridCount;
	}

	/** 标记线的横坐标，位置0的数据在拖动距离为0时画在这里 */
	private float markerX() {
		// Position 0 sits at the centre of the rightmost cell. For example, 300px of plot width
		// and 10 cells gives 30px cells, so the marker is 15px left of chartRight.
		return chartRight() - cellWidth() / 2;
	}

	private List<BloodModel> firstList() {
		if (listData == null || listData.size() == 0 || listData.get(0) == null
				|| listData.get(0).size() == 0)
			return null;
		return listData.get(0);
	}

	private int getMaxPosition() {
		int max = 0;
		List<BloodModel> list = firstList();
		if (list != null)
			for (BloodModel model : list)
				max = Math.max(max, model.getPositon());
		return max;
	}

	/** 拖动距离限制在0（位置0在标记线上）到最早的数据到标记线之间 */
	private float clampOffset(float offset) {
		// Example: with a largest position of 20 and 30px cells, offset stays within 0..600, and
		// 600 puts position 20 on the marker.
		return Math.max(0, Math.min(offset, getMaxPosition() * cellWidth()));
	}

	/**
	 * 拖动距离offset时标记线下的数据下标：位置最接近的一条
	 */
	private int getIndexAt(float offset) {
		List<BloodModel> list = firstList();
		if (list == null || cellWidth() <= 0)
			return 0;
		// Rounds offset to the nearest slot, then picks the point whose position is closest to it,
		// keeping the earlier index on a tie. For example, offset 100 with 30px cells gives slot
		// 3.
		int position = Math.round(offset / cellWidth());
		int index = 0;
		for (int i = 1; i < list.size(); i++) {
			if (Math.abs(list.get(i).getPositon() - position) < Math.abs(list
					.get(index).getPositon() - position))
				index = i;
		}
		return index;
	}

	private float xOf(int position) {
		if (isaverage) {
			// Average mode ignores offset: position 0 lands on chartRight and the largest position
			// on chartLeft. max(...,1) avoids dividing by zero when every position is 0.
			float step = (chartRight() - chartLeft()) / Math.max(getMaxPosition(), 1);
			return chartRight() - position * step;
		}
		return markerX() - position * cellWidth() + offset;
	}

	private float yOf(int data) {
		float top = chartTop();
		float bottom = chartBottom();
		// Linear map with yMin at chartBottom and yMax at chartTop. With the default 40..180 range
		// and 140px of height, a value of 110 lands 70px above the bottom.
		return bottom - (data - yMin) * (bottom - top) / (float) (yMax - yMin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = chartLeft();
		float right = chartRight();
		float top = chartTop();
		float bottom = chartBottom();
		if (right <= left || bottom <= top)
			return;
		// 横线和纵轴刻度
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		for (int k = 0; k <= vatecalGridCount; k++) {
			float y = top + k * (bottom - top) / vatecalGridCount;
			canvas.drawLine(left, y, right, y, gridPaint);
			// Integer arithmetic. With the defaults each step is 140/7 = 20, giving labels 180,
			// 160 down to 40. A range that the count does not divide evenly truncates each label.
			int value = yMax - k * (yMax - yMin) / vatecalGridCount;
			canvas.drawText(String.valueOf(value), left - 4, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
		// 竖线，随拖动移动
		float cell = cellWidth();
		// Vertical lines follow the drag modulo one cell, shifted half a cell so they pass through
		// the point centres. For example, offset 45 with 30px cells shifts them by 15+15 = 30. The
		// extra j up to count+1 covers the line sliding in from the right edge.
		float shift = isaverage ? 0 : offset % cell + cell / 2;
		for (int j = 0; j <= horizontalGridCount + 1; j++) {
			float x = right - j * cell + shift;
			if (x >= left && x <= right)
				canvas.drawLine(x, top, x, bottom, gridPaint);
		}
		if (listData == null)
			return;
		canvas.save();
		// Clips to the plot so points scrolled past either side are hidden. restore removes the
		// clip before the marker line is drawn.
		canvas.clipRect(left, top - bigerCircleWith, right, bottom + bigerCircleWith);
		for (int k = 0; k < listData.size(); k++) {
			List<BloodModel> list = listData.get(k);
			if (list == null)
				continue;
			linePaint.setColor(LINE_COLORS[k % LINE_COLORS.length]);
			for (int i = 0; i < list.size(); i++) {
				float x = xOf(list.get(i).getPositon());
				float y = yOf(list.get(i).getData());
				if (i > 0) {
					canvas.drawLine(xOf(list.get(i - 1).getPositon()),
							yOf(list.get(i - 1).getData()), x, y, linePaint);
				}
				if (showPoint)
					canvas.drawCircle(x, y, bigerCircleWith / 2f, linePaint);
			}
			// 标记线下（平均模式为最新）的点画大圆
			int index = isaverage ? 0 : markerIndex;
			// markerIndex comes from the first series, so a shorter series with no point at that
			// index gets no enlarged point.
			if (index < list.size())
				canvas.drawCircle(xOf(list.get(index).getPositon()),
						yOf(list.get(index).getData()), bigerCircleWith, linePaint);
		}
		canvas.restore();
		if (!isaverage)
			canvas.drawLine(markerX(), top, markerX(), bottom, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isaverage || firstList() == null)
			return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging right increases offset, which moves points right and brings higher
			// positions under the marker.
			offset += event.getX() - lastTouchX;
			lastTouchX = event.getX();
			offset = clampOffset(offset);
			int index = getIndexAt(offset);
			if (index != markerIndex) {
				markerIndex = index;
				if (changedListenter != null)
					changedListenter.onScrollChanged(index);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后把选中的数据对准标记线
			offset = firstList().get(markerIndex).getPositon() * cellWidth();
			invalidate();
			break;
		}
		return true;
	}
}
