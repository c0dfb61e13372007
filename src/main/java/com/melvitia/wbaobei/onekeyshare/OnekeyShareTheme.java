package com.melvitia.wbaobei.onekeyshare;

/**快捷分享</br>
 */
public enum OnekeyShareTheme {
	/*传统样式*/
	CLASSIC, 
	/*天蓝色样式*/
	SKYBLUE,
	/**
	 * The lone semicolon ends the constant list, so members could follow it.
	 */
	;
}
