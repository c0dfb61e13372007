// Stand-in for the modified XCL-Charts' XCL_Constants: screen scaling for chart text and sizes,
// set by MainActivity from the display size.
package org.xclcharts.common;

public class XCL_Constants {
	public static int RATIO_TEXT_SIZE = 1;
	public static float RATIO = 1;
}
