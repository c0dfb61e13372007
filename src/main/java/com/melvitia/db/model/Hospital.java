/*
 * Mutable bean for one hospital unit. It holds an integer id, a state and a city id, plus config
 * value, name and address strings. Each field has a plain getter and setter with no validation.
 */
package com.melvitia.db.model;

public class Hospital {
	private int UNIT_ID;
	private int UNIT_STATE;
	private int CITY_ID;
	private String CFG_VALUE;
	private String UNIT_NAME;
	private String ADDRESS;
	/**
	 * Int fields read 0 and string fields read null until their setter has been called.
	 */
	public int getUNIT_ID() {
		return UNIT_ID;
	}
	public int getUNIT_STATE() {
		return UNIT_STATE;
	}
	public int getCITY_ID() {
		return CITY_ID;
	}
	public String getCFG_VALUE() {
		return CFG_VALUE;
	}
	public String getUNIT_NAME() {
		return UNIT_NAME;
	}
	public String getADDRESS() {
		return ADDRESS;
	}
	public void setUNIT_ID(int uNIT_ID) {
		UNIT_ID = uNIT_ID;
	}
	public void setUNIT_STATE(int uNIT_STATE) {
		UNIT_STATE = uNIT_STATE;
	}
	public void setCITY_ID(int cITY_ID) {
		CITY_ID = cITY_ID;
	}
	public void setCFG_VALUE(String cFG_VALUE) {
		CFG_VALUE = cFG_VALUE;
	}
	public void setUNIT_NAME(String uNIT_NAME) {
		UNIT_NAME = uNIT_NAME;
	}
	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}
	
	
	

}
