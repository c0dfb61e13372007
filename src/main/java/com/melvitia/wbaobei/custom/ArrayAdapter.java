/*
 * Keeps the adapter's rows in one List: each mutator below changes it and then calls
 * notifyDataSetChanged so bound views redraw, while getCount and getItem read the same list.
 * Subclasses still supply getView. Writes made straight to mItems skip the notification, so
 * callers doing that must notify themselves.
 */
package com.melvitia.wbaobei.custom;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over an ArrayList. Subclasses supply getView; the list changes below notify the
 * attached views.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	/** 外部类(如AddBabyHealthRecordActivity)直接读写，所以是public */
	public List<T> mItems;

	public ArrayAdapter() {
		mItems = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id shifts whenever something is inserted or removed
		// before it.
		return position;
	}

	public void add(T item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void add(int position, T item) {
		mItems.add(position, item);
		notifyDataSetChanged();
	}

	/** 复制传入列表的元素，之后调用方修改自己的列表不影响本适配器 */
	public void addAll(List<T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void set(int position, T item) {
		mItems.set(position, item);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first element equal to item; when none matches the list is unchanged but
	 * the adapter still notifies.
	 */
	public void remove(T item) {
		mItems.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}
}
