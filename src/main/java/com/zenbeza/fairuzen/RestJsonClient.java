package com.zenbeza.fairuzen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a JSON array over HTTP GET. A failed request gives an empty array, which Splash takes
 * as "nothing new" and keeps its cached list; a body that is not a JSON array throws.
 */
public class RestJsonClient {

	public JSONArray connect(String url) throws JSONException {
		String body;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// An HTTP error status makes getInputStream throw, so that also ends as an empty
			// array.
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1)
				output.write(data, 0, count);
			input.close();
			// Decoding once the whole body is read keeps a UTF-8 character split across two
			// 1024-byte reads intact.
			body = output.toString("UTF-8");
		} catch (IOException e) {
			return new JSONArray();
		}
		return new JSONArray(body);
	}
}
