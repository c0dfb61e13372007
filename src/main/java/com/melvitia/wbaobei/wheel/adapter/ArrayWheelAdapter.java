package com.melvitia.wbaobei.wheel.adapter;

import android.content.Context;

/**
 * Wheel items taken from an array; each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> {

	protected Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		T item = items[index];
		return item instanceof CharSequence ? (CharSequence) item : item.toString();
	}
}
