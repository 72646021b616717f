package com.teltetra.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络状态与HTTP请求
 */
public class NetWorkUtils {

	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * 当前网络类型
	 * 
	 * @return -1：没有网络 1：2G 2：3G（及更快的移动网络） 3：WIFI（及其他非移动网络）
	 */
	public static int getConnectedType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 3;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return 1;
		default:
			// 3G, 4G, 5G and unknown mobile types
			return 2;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		return getConnectedType(context) != -1;
	}

	public static String requestByGet(String url) throws IOException {
		return requestByGet(url, null);
	}

	/**
	 * @param headers 作为请求头发送，可为null
	 * @return 响应内容
	 */
	public static String requestByGet(String url, HashMap<?, ?> headers) throws IOException {
		HttpURLConnection conn = open(url, "GET", headers);
		try {
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	public static String requestByPost(String url, String content) throws IOException {
		return requestByPost(url, content, null);
	}

	/**
	 * POST请求，content原样作为请求体发送；没有设置Content-Type请求头时按表单发送
	 * 
	 * @param headers 作为请求头发送，可为null
	 * @return 响应内容
	 */
	public static String requestByPost(String url, String content, HashMap<?, ?> headers)
			throws IOException {
		HttpURLConnection conn = open(url, "POST", headers);
		try {
			if (conn.getRequestProperty("Content-Type") == null) {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
			}
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 表单POST（http或https由url决定）
	 */
	public static String requestURLConnectionPost(String url, String content) throws IOException {
		return requestByPost(url, content, null);
	}

	/**
	 * 下载文件到 dir/fileName
	 */
	public static boolean downFile(String url, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		HttpURLConnection conn = open(url, "GET", null);
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(new File(folder, fileName));
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return true;
	}

	private static HttpURLConnection open(String url, String method, HashMap<?, ?> headers)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		if (headers != null) {
			for (Map.Entry<?, ?> header : headers.entrySet()) {
				if (header.getKey() != null && header.getValue() != null) {
					conn.setRequestProperty(header.getKey().toString(), header.getValue().toString());
				}
			}
		}
		return conn;
	}

	/**
	 * Reads the reply as UTF-8. A status of 400 or more throws
	 * an IOException from getInputStream.
	 */
	private static String readBody(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
