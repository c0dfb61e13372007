package com.melvitia.wbaobei.util;

import java.util.regex.Pattern;

public class CheckRegularUtils {

	public static boolean isEmailNO(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}
