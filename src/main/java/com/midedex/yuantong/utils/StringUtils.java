/*
 * Removes every plain space character; a null input throws NullPointerException.
 */
package com.midedex.yuantong.utils;

public class StringUtils {
	
	/**
	 * 字符串去除字符串中的所有空格
	 */
	public static String removeAllSpace(String str) {
		String tmpstr = str.replace(" ", "");
		return tmpstr;
	}

}
