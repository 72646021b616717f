/*
 * Turns a request object into the compressed, text-safe body sent to the server.
 */
package com.elvomex.l30band.exchange;

import android.util.Base64;

import com.google.gson.Gson;
import com.elvomex.l30band.exchange.reqresp.base.BaseReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * 请求体的压缩编码
 */
public class K1Util {

	/**
	 * Shared Gson instance reused by every call.
	 */
	private static Gson sGson = new Gson();

	/**
	 * 请求对象转JSON（UTF-8），gzip压缩后Base64编码（不换行）
	 */
	public static byte[] gzipAndEncode(BaseReq req) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		try {
			gzip.write(sGson.toJson(req).getBytes("UTF-8"));
		} finally {
			// Closing writes the gzip trailer, so it must happen before the bytes are read below.
			gzip.close();
		}
		return Base64.encode(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
