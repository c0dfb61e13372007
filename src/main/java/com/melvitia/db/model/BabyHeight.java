/*
 * Plain holder with one int yl and three double values, without any behavior.
 */
package com.melvitia.db.model;

public class BabyHeight {
	public int yl;
	public double zws;
	public double f1sd;
	public double z1sd;
}
