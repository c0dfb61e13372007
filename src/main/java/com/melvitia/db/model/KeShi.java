/*
 * Mutable bean for a node with an int id, a name, a number string and a list of further KeShi
 * nodes, so the objects can be linked into a tree.
 */
package com.melvitia.db.model;

import java.util.List;

public class KeShi {
	private int CATID;
	/**
	 * Holds a list of KeShi objects, not a number. It stays null until setPARENTID is called.
	 */
	private List<KeShi> PARENTID;
	private String CATNAME;
	private String CAT_NO;
	public int getCATID() {
		return CATID;
	}
	public List<KeShi> getPARENTID() {
		return PARENTID;
	}
	public String getCATNAME() {
		return CATNAME;
	}
	public String getCAT_NO() {
		return CAT_NO;
	}
	public void setCATID(int cATID) {
		CATID = cATID;
	}
	public void setPARENTID(List<KeShi> pARENTID) {
		PARENTID = pARENTID;
	}
	public void setCATNAME(String cATNAME) {
		CATNAME = cATNAME;
	}
	public void setCAT_NO(String cAT_NO) {
		CAT_NO = cAT_NO;
	}
	

}
