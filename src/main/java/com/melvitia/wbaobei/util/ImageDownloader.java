package com.melvitia.wbaobei.util;

import com.melvitia.comm.UserInfoBean;

/**
 * 健康档案图片下载：原图存为 PIC_PATH + 图片名，列表和图片浏览再从本地读取
 */
public class ImageDownloader extends ImageDownloaderNews {

	@Override
	protected String folder() {
		return UserInfoBean.PIC_PATH;
	}
}
