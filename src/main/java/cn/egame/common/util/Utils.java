/*
 * Static helpers: a shared app root for config files, null-safe string checks, and number and
 * boolean parsing with a fallback default.
 */
package cn.egame.common.util;

import java.io.File;

/**
 * @funtion: 常用工具方法:app root下的配置文件、空串判断及带默认值的类型转换
 * 
 */
public class Utils {
	/**
	 * Shared by every caller; ApiServlet.init sets it, and tests point it at a temporary folder.
	 */
	private static String appRoot = null;

	public static void setAppRoot(String root) {
		appRoot = root;
	}

	public static File getConfigFile(String name) {
		// While appRoot is still null, the name resolves against the working directory.
		return new File(appRoot, name);
	}

	public static boolean stringIsNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean stringCompare(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static int toInt(String s, int defaultValue) {
		try {
			// Null, padded or out-of-range text throws NumberFormatException and yields the
			// default.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long toLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean toBoolean(String s, boolean defaultValue) {
		if ("true".equalsIgnoreCase(s))
			return true;
		if ("false".equalsIgnoreCase(s))
			return false;
		return defaultValue;
	}
}
