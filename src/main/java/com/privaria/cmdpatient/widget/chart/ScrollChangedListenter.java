/*
 * LineChart calls it during a drag, and only when the marker's point index changes.
 */
package com.privaria.cmdpatient.widget.chart;

/**
 * 曲线左右滑动后，标记线所在的数据下标
 */
public interface ScrollChangedListenter {
	void onScrollChanged(int position);
}
