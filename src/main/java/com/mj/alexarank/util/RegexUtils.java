/*
 * Compiles the pattern case-insensitively with dot matching newlines and returns group 1 of the
 * first match, an empty string when nothing matches, and null or empty input unchanged.
 */
package com.mj.alexarank.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本类用于处理正则表达式
 */
public final class RegexUtils {
	/**
	 * 提取所给字符串中第一个匹配的第一个分组，无匹配时返回空串
	 */
	public static String firstGroup(String str, String regStr) {
		boolean isEmpty = (str == null || str.equals(""));
		if (!isEmpty) {
			Pattern pattern = Pattern.compile(regStr,
					Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			Matcher matcher = pattern.matcher(str);
			if (matcher.find()) {
				str = matcher.group(1);
			} else {
				str = "";
			}
		}
		return str;
	}
}
