package com.melvitia.wbaobei.download;

/**
 * 下载状态
 */
public class DownConstant {
	// 当前下载状态: -1未下载 0开始 1已连接 2下载中 3完成 4失败 5安装 6取消 9暂停
	public static int STATUS = -1;
}
