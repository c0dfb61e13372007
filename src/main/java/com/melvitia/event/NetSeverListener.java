package com.melvitia.event;

/**
 * Same shape as NetListener, but with only the success and silent-failure callbacks.
 */
public interface NetSeverListener {
	void netResultSuccess(String result, int code);
	void netResultFailedNotShow(String result, int code);
}
