/*
 * Serializable picture record with a UUID id, a TPM string and an int status ZT, all read and
 * written through plain accessors.
 */
package com.melvitia.db.model;

import java.io.Serializable;
import java.util.UUID;

public class RecordPic implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ID and TPM stay null and ZT stays 0 until their setters run.
	 */
	private UUID ID;
	private String TPM;
	private int ZT;// 图片状态

	public UUID getID() {
		return ID;
	}

	public void setID(UUID id) {
		ID = id;
	}

	public String getTPM() {
		return TPM;
	}

	public void setTPM(String tPM) {
		TPM = tPM;
	}

	public int getZT() {
		return ZT;
	}

	public void setZT(int zT) {
		ZT = zT;
	}

}
