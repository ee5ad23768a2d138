/*
 * Treats null, empty and whitespace-only strings as empty; for example, "  " gives true and " a "
 * gives false.
 */
package com.norvalia.mashang;

/**
 * 极光推送示例里的工具方法
 */
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		if (null == s)
			return true;
		if (s.length() == 0)
			return true;
		if (s.trim().length() == 0)
			return true;
		return false;
	}
}
