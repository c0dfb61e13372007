/*
 * Receives a request's outcome as a success, a failure to show or a silent failure, each with its
 * request code.
 */
package com.melvitia.event;

public interface NetListener {
	void netResultSuccess(String result, int code);
	void netResultFailedShow(String result, int code);
	void netResultFailedNotShow(String result, int code);
}
