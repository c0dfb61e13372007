/*
 * Serializable holder for one chosen image's absolute file path, set by SelectPhotoActivity when
 * it builds its result.
 */
package com.melvitia.modle;

import java.io.Serializable;

/**
 * 相册中选中的一张图片
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path_absolute;

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}
}
