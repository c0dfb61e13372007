/*
 * Loads the province, city and district tree from the province_data.xml asset with a pull parser
 * and exposes it as lookup tables keyed by name. initProvinceDatas must run before the getters
 * return anything; until then the province array is null and the maps are empty. The current
 * province, city, district and zip fields only hold the caller's selection and are not filled by
 * parsing.
 */
package com.melvitia.wbaobei.wheel;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pull解析assets/province_data.xml中的省市区数据
 */
public class PullCityXML {
	private Context context;
	// 所有省
	private String[] mProvinceDatas;
	// key - 省, value - 市
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	// key - 市, value - 区
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	// key - 区, value - 邮编
	private Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	private String mCurrentProviceName;
	private String mCurrentCityName;
	private String mCurrentDistrictName;
	private String mCurrentZipCode;

	public PullCityXML(Context context) {
		this.context = context;
	}

	/**
	 * 解析省市区数据
	 */
	public void initProvinceDatas() {
		// cities and districts are rebuilt at each opening province or city tag. The matching
		// closing tag copies the finished list into its map under the name remembered at the
		// opening tag.
		List<String> provinces = new ArrayList<String>();
		List<String> cities = null;
		List<String> districts = null;
		String province = null;
		String city = null;
		try {
			InputStream is = context.getAssets().open("province_data.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, so only tag events can match the
				// names below.
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("province".equals(tag)) {
						province = parser.getAttributeValue(null, "name");
						provinces.add(province);
						cities = new ArrayList<String>();
					} else if ("city".equals(tag)) {
						city = parser.getAttributeValue(null, "name");
						cities.add(city);
						districts = new ArrayList<String>();
					} else if ("district".equals(tag)) {
						String district = parser.getAttributeValue(null, "name");
						districts.add(district);
						// Zip codes are keyed by district name alone, so a district name repeated
						// in another city keeps the last zip read.
						mZipcodeDatasMap.put(district, parser.getAttributeValue(null, "zipcode"));
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("city".equals(tag)) {
						// The key is the city name only, so a second city with the same name
						// replaces the earlier district list.
						mDistrictDatasMap.put(city, districts.toArray(new String[districts.size()]));
					} else if ("province".equals(tag)) {
						mCitisDatasMap.put(province, cities.toArray(new String[cities.size()]));
					}
				}
				event = parser.next();
			}
			is.close();
		} catch (Exception e) {
			// A parse or I/O failure is only printed; the provinces read so far are still
			// published below.
			e.printStackTrace();
		}
		mProvinceDatas = provinces.toArray(new String[provinces.size()]);
	}

	public String[] getmProvinceDatas() {
		return mProvinceDatas;
	}

	public Map<String, String[]> getmCitisDatasMap() {
		return mCitisDatasMap;
	}

	public Map<String, String[]> getmDistrictDatasMap() {
		return mDistrictDatasMap;
	}

	public Map<String, String> getmZipcodeDatasMap() {
		return mZipcodeDatasMap;
	}

	public String getmCurrentProviceName() {
		return mCurrentProviceName;
	}

	public void setmCurrentProviceName(String mCurrentProviceName) {
		this.mCurrentProviceName = mCurrentProviceName;
	}

	public String getmCurrentCityName() {
		return mCurrentCityName;
	}

	public void setmCurrentCityName(String mCurrentCityName) {
		this.mCurrentCityName = mCurrentCityName;
	}

	public String getmCurrentDistrictName() {
		return mCurrentDistrictName;
	}

	public void setmCurrentDistrictName(String mCurrentDistrictName) {
		this.mCurrentDistrictName = mCurrentDistrictName;
	}

	public void setmCurrentZipCode(String mCurrentZipCode) {
		this.mCurrentZipCode = mCurrentZipCode;
	}
}
