package com.melvitia.wbaobei.comm;

/**
 * Holds no members; the dialog code reads screen size from com.melvitia.comm.Constants, not from
 * this class.
 */
public class Constants {

}
