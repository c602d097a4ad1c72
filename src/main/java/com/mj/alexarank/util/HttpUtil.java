/*
 * Sends GET and POST requests with fixed browser-style headers for the alexa.cn host and returns
 * the response body decoded as UTF-8. Both methods set 60-second connect and read timeouts, put
 * the URL-encoded domain into a checkdom cookie, and copy the body into memory in 1024-byte
 * chunks. They report failure differently: get returns null for any non-200 status or exception,
 * while post returns an empty string on any exception.
 */
package com.mj.alexarank.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 本工具类用于提交POST或GET请求到特定地址，并获取服务器响应
 */
public final class HttpUtil {
	/********************* 模拟火狐浏览器的HTTP头信息 **************************/
	private static final String HEADER_HOST = "www.alexa.cn";
	private static final String HEADER_UA = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:36.0) Gecko/20100101 Firefox/36.0";
	private static final String HEADER_ACCEPT = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
	private static final String HEADER_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
	private static final String HEADER_REFERER = "http://www.alexa.cn/";
	/**
	 * post appends the URL-encoded domain, so the Referer becomes the search page URL for that
	 * domain.
	 */
	private static final String HEADER_REFERER2 = "http://www.alexa.cn/index.php?url=";
	private static final String HEADER_COOKIE = "checkdom=";

	/**
	 * 该方法用于向给定的URL发送GET请求，并获取 响应数据
	 * @param domain URL对应的域名
	 * @param urlStr 要访问的URL
	 */
	public static String get(String domain, String urlStr) {
		HttpURLConnection httpUrlConnection = null;
		InputStream inputStream = null;
		ByteArrayOutputStream bos = null;
		try {
			URL url = new URL(urlStr);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setReadTimeout(60000); // ms单位
			httpUrlConnection.setConnectTimeout(60000);
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setRequestProperty("Host", HEADER_HOST);
			httpUrlConnection.setRequestProperty("User-Agent", HEADER_UA);
			httpUrlConnection.setRequestProperty("Accept", HEADER_ACCEPT);
			httpUrlConnection.setRequestProperty("Referer", HEADER_REFERER);
			// For example a.com gives checkdom=a.com unchanged, while spaces or non-ASCII
			// characters in the domain are percent-encoded.
			httpUrlConnection.setRequestProperty("Cookie", HEADER_COOKIE + urlEncode(domain));
			httpUrlConnection.setRequestProperty("Connection", "keep-alive");

			// Any status other than 200 skips the read and falls through to return null, as does
			// any exception caught below.
			if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 正常响应
				inputStream = httpUrlConnection.getInputStream(); // 获取输入流
				bos = new ByteArrayOutputStream();
				int len = 0;
				byte[] data = new byte[1024];
				// read returns -1 at end of stream; each pass copies only the len bytes actually
				// read, so a short final chunk adds no stale bytes from the buffer.
				while ((len = inputStream.read(data)) != -1) {
					bos.write(data, 0, len);
				}

				bos.flush();
				// 将内存中的字节流转换为字符串
				return bos.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
			}
			httpUrlConnection.disconnect();
		}
		return null;
	}

	/**
	 * 该方法用于向给定的URL发送POST请求，并获取响应  数据
	 */
	public static String post(String domain, String urlStr, String params) {
		ByteArrayOutputStream bos = null;
		PrintWriter writer = null;
		HttpURLConnection httpUrlConnection = null;
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setReadTimeout(60000);
			httpUrlConnection.setConnectTimeout(60000);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("Host", HEADER_HOST);
			httpUrlConnection.setRequestProperty("User-Agent", HEADER_UA);
			httpUrlConnection.setRequestProperty("Accept", HEADER_ACCEPT);
			httpUrlConnection.setRequestProperty("Content-Type", HEADER_CONTENT_TYPE);
			httpUrlConnection.setRequestProperty("Referer", HEADER_REFERER2 + urlEncode(domain));
			httpUrlConnection.setRequestProperty("Cookie", HEADER_COOKIE + urlEncode(domain));
			httpUrlConnection.setRequestProperty("Connection", "keep-alive");

			httpUrlConnection.setUseCaches(false);
			// 允许向连接写入和读取数据
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setDoInput(true);
			// Null or blank params skip opening the output stream, so no body is written.
			if (params != null && !params.trim().equals("")) {
				writer = new PrintWriter(httpUrlConnection.getOutputStream());
				writer.print(params);
				writer.flush();
			}
			is = httpUrlConnection.getInputStream();
			bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] data = new byte[1024];
			while ((len = is.read(data)) != -1) {
				bos.write(data, 0, len);
			}

			bos.flush();
			// 将内存中的字节流转换为字符串
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleanup runs after the return value above has been computed; close failures are
			// ignored or only printed.
			if (writer != null) {
				writer.close();
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		// Reached only after an exception, because the try block always returns.
		return "";
	}

	/**
	 * URL编码
	 */
	private static String urlEncode(String str) {
		// Null and empty strings come back unchanged; on UnsupportedEncodingException the input is
		// returned as is.
		if (str != null && !str.equals("")) {
			try {
				str = URLEncoder.encode(str, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
}
