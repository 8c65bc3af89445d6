/*
 * Writes timestamped lines to standard output, where the tests capture them.
 */
package com.pellavio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class Log {

	// 一行日志，带时间戳，写到标准输出
	public static void Write(String text) {
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + text);
	}

	// 记录请求的全部参数
	public static void getAllParamLog(HttpServletRequest request) {
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			// A parameter with several values prints once, with the values joined by commas, e.g.
			// id=1,2.
			Write(e.getKey() + "=" + String.join(",", e.getValue()));
		}
	}
}
