/*
 * Has the same layout as BabyHeight: one int yl and three double values, without any behavior.
 */
package com.melvitia.db.model;

public class BabyHeightWeight {
	public int yl;
	public double zws;
	public double f1sd;
	public double z1sd;
}
