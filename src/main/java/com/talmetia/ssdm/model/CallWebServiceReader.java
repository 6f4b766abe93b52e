package com.talmetia.ssdm.model;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the app's web service: one JSON object is posted as the request body and the JSON text
 * of the answer is returned. The service address is the setting "ssdm.webservice.url".
 */
public class CallWebServiceReader {
	public static final String WEBSERVICE_URL_PROPERTY = "ssdm.webservice.url";
	public static final String DEFAULT_WEBSERVICE_URL = "http://localhost:8080/webservice";
	static final int TIMEOUT = 20000;

	/**
	 * Posts the JSON text and returns the body of the answer. A failed connection or an answer
	 * other than HTTP 2xx throws, so the caller's catch runs and its previous value stays.
	 */
	public static String excutePost(String jsonrequest) throws IOException {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(System.getProperty(WEBSERVICE_URL_PROPERTY, DEFAULT_WEBSERVICE_URL));
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Accept", "application/json");

			byte[] body = jsonrequest.getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.close();

			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("Web service answered HTTP " + code);
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				response.write(buffer, 0, read);
			}
			is.close();
			return response.toString("UTF-8");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The service sends empty database fields as the text "null"; they show as empty text.
	 */
	public String checknullvalue(String value) {
		if (value == null || value.equals("null")) {
			return "";
		}
		return value;
	}

	/**
	 * JPEG of the bitmap as Base64 text, for the "imageData" field of a request.
	 */
	public String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
}
