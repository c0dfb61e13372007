package com.melvitia.wbaobei.wheel.listener;

import com.melvitia.wbaobei.wheel.view.WheelView;

/**
 * Told each time the wheel's current item changes, while dragging too.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
