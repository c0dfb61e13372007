/*
 * Downloads a page as UTF-8 text and puts the title in an h2 heading ahead of it.
 */
package com.melvitia.wbaobei.service;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * 取文章网页, 前面加上标题, 供 WebView.loadDataWithBaseURL 显示; 取不到时返回 null.
 */
public class NewsDetailsService {

	public static String getNewsDetails(String url, String title) {
		try {
			InputStream in = new URL(url).openStream();
			// The \\A delimiter matches only the start of the input, so next returns the whole
			// stream as one token. An empty stream gives an empty body.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return "<h2>" + title + "</h2>" + body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
