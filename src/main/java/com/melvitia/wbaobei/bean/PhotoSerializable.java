/*
 * Serializable wrapper so a list of PhotoInfo can travel as one Intent extra; setList stores the
 * given list itself.
 */
package com.melvitia.wbaobei.bean;

import com.melvitia.modle.PhotoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * SelectPhotoActivity 返回的已选图片列表
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
