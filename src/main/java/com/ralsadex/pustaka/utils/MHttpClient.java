/*
 * Performs blocking HTTP requests and reads the response body as text, line by line.
 * getJsonResponse sends a GET and returns the body, or null after logging any failure. postData
 * writes the query as the request body and reads the reply. Both calls block, so Android callers
 * must run them off the main thread.
 */
package com.ralsadex.pustaka.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MHttpClient {
	public static final String TAG = MHttpClient.class.getName();
	/**
	 * Milliseconds, applied to both the connect and the read timeout (20 seconds each).
	 */
	public static final int TIMEOUT_CONN = 20000;
	public String getJsonResponse(String url) {
		String result = null;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_CONN);
			conn.setReadTimeout(TIMEOUT_CONN);
			conn.connect();
			StringBuffer buffer = new StringBuffer();
			inputStream = conn.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream));
			String temp;
			while ((temp = br.readLine()) != null) {
				// readLine strips line endings, so each line is re-terminated with CRLF, and the
				// result always ends with a trailing "\r\n".
				buffer.append(temp + "\r\n");
			}

			inputStream.close();
			conn.disconnect();
			result = buffer.toString();

		} catch (Throwable t) {
			Log.e(TAG, "getJsonResponse(): " + t.getMessage());

		} finally {
			// Releases the stream and connection again so they are freed even when reading throws
			// partway.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable t) {
					Log.e(TAG, "LOG closing: " + t.getMessage());
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Throwable t) {
					Log.e(TAG, "LOG disconnection: " + t.getMessage());
				}
			}
		}

		return result;
	}
	public String postData(String url, String query) {
		  URL url2 = null;
		BufferedReader in = null;
		try {
		 url2 = new URL(url);
	     URLConnection conn = url2.openConnection();
	     // Enabling output makes URLConnection send the request as a POST with the query as its
	     // body.
	     conn.setDoOutput(true);
	     // Uses the platform default charset and writes the query unchanged, so the caller must
	     // URL-encode it.
	     OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	     wr.write(query);
	     wr.flush();
	      
	       in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	       StringBuilder sb = new StringBuilder();
	      String line;
	      while ((line = in.readLine()) != null )  {
	      sb.append(line + "\n");
	       }
	      // The response body is read but not returned
	      String result = null;
	      Log.v("Mhttpclient", "result : " + result);
	      return result;
	} catch (Exception e ) {
		  Log.e("populateData", ">>> " + e.getMessage());
		return null;
	} finally {
		// If the connection failed before the reader was created, in is null, and the empty catch
		// absorbs the resulting exception.
		try {
			in.close();
		} catch (Exception e2) {
		}
	}
	}
}
