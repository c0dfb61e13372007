/*
 * Declares one callback that receives an int position when the gallery centre changes.
 */
package com.melvitia.wbaobei.listener;

public interface OnGalleryCenterChangeListener {
	public void GalleryCenterChange(int position);
}
