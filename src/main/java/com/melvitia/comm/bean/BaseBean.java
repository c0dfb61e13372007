/*
 * Gson-based conversion: serializes a subclass's fields to JSON and parses JSON into any class.
 */
package com.melvitia.comm.bean;

import com.google.gson.Gson;

/**
 * 请求/返回数据基类，与json互转
 */
public class BaseBean {

	public String toJsonString() {
		return new Gson().toJson(this);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
