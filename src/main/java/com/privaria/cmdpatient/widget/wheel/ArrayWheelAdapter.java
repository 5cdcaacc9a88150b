/*
 * Wraps an array for WheelView, turning each element into its row text with toString.
 */
package com.privaria.cmdpatient.widget.wheel;

/**
 * 滚轮的数据：数组中的每一项显示为一行
 * @param <T> 数组元素类型
 */
public class ArrayWheelAdapter<T> {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	/**
	 * An out-of-range index gives null, and WheelView skips that row when drawing.
	 */
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	public int getItemsCount() {
		return items.length;
	}
}
