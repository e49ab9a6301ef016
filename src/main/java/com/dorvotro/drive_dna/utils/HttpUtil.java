/*
 * Posts a JSON body to the address configured in the manifest. The outcome is reported through a
 * caller-supplied HttpResult rather than through exceptions or a return value. sendByPost looks up
 * the base address, appends the handle's path and writes the body as UTF-8. On HTTP 200 it reads
 * the whole response as UTF-8 text; any other outcome it catches becomes one of the CODE_* values
 * and is logged.
 */
package com.dorvotro.drive_dna.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 向 DNA 服务器 POST JSON。服务器地址取自 manifest 的 meta-data DNA_SERVER_URL。
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	public static final String SERVER_URL_META = "DNA_SERVER_URL";
	private static final int TIMEOUT_MS = 10000;

	public static final int CODE_OK = 0;
	public static final int CODE_NO_ADDRESS = 1;
	public static final int CODE_UNKNOWN_HOST = 2;
	public static final int CODE_CONNECT_REFUSED = 3;
	public static final int CODE_IO_ERROR = 4;
	public static final int CODE_HTTP_STATUS = 5;
	public static final int CODE_TIMEOUT = 6;
	public static final int CODE_NOT_FOUND = 7;
	public static final int CODE_OTHER = 8;

	public enum HttpHandle {
		UPLOAD("/dna/upload");

		private final String path;

		HttpHandle(String path) {
			this.path = path;
		}
	}

	public static class HttpResult {
		/**
		 * Stays -1 until sendByPost assigns one of the CODE_* values.
		 */
		public int code = -1;
		public String result;
	}

	/**
	 * 结果写入 result：HTTP 200 时 code 0 和应答内容，其余见 CODE_*
	 */
	public static void sendByPost(HttpHandle handle, String json, HttpResult result, Context context) {
		HttpURLConnection conn = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String server = info.metaData == null ? null : info.metaData.getString(SERVER_URL_META);
			if (server == null || server.isEmpty()) {
				result.code = CODE_NO_ADDRESS;
				return;
			}
			// The path is appended as is, so a configured address S becomes S followed by
			// /dna/upload, and a trailing slash in S gives a doubled slash.
			conn = (HttpURLConnection) new URL(server + handle.path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				result.result = read(conn.getInputStream());
				result.code = CODE_OK;
			} else {
				// A 404 gets its own code, while any other non-200 status becomes
				// CODE_HTTP_STATUS; in both cases result.result is left untouched.
				result.code = status == HttpURLConnection.HTTP_NOT_FOUND ? CODE_NOT_FOUND : CODE_HTTP_STATUS;
			}
		} catch (PackageManager.NameNotFoundException | MalformedURLException e) {
			// A malformed address counts the same as a missing one. Each of the following
			// subclasses is caught ahead of IOException, which would otherwise absorb it.
			result.code = CODE_NO_ADDRESS;
		} catch (UnknownHostException e) {
			result.code = CODE_UNKNOWN_HOST;
		} catch (ConnectException e) {
			result.code = CODE_CONNECT_REFUSED;
		} catch (SocketTimeoutException e) {
			result.code = CODE_TIMEOUT;
		} catch (IOException e) {
			result.code = CODE_IO_ERROR;
		} catch (RuntimeException e) {
			result.code = CODE_OTHER;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// This also runs on the early return, so a missing address is logged as code 1.
			if (result.code != CODE_OK) {
				Log.e(TAG, handle + " failed, code " + result.code);
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which stops the loop.
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
