/*
 * Declares what a grid adapter supplies: moving an item between positions and reporting its column
 * count.
 */
package com.melvitia.wbaobei.drag;

public interface DynamicGridAdapterInterface {
	public void reorderItems(int originalPosition, int newPosition);

	public int getColumnCount();
}
