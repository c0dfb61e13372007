// Stand-in for XCL-Charts' PointD (the app's modified copy): a chart point with double x/y,
// plus the weight-range status and label the growth charts attach to a point.
package org.xclcharts.chart;

public class PointD {
	public double x = 0d;
	public double y = 0d;
	private String tiZhongFanWei;
	private String mLable;

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public String getTiZhongFanWei() { return tiZhongFanWei; }
	public void setTiZhongFanWei(String tiZhongFanWei) { this.tiZhongFanWei = tiZhongFanWei; }
	public String getmLable() { return mLable; }
	public void setmLable(String mLable) { this.mLable = mLable; }
}
