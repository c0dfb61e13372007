/*
 * Bundles one UserLog entry with a list of string-to-string picture maps and a selection flag that
 * starts as false.
 */
package com.melvitia.db.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BabyHealthRecord {
	public Boolean ischeack = new Boolean(false);//记录时候已经选中标志，默认为false
	public UserLog m_user_log=new UserLog();
	public List<HashMap<String,String>> ListPic= new ArrayList<HashMap<String,String>>();
}
