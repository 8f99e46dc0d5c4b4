package com.brilalio.desicrush.utilities;

import android.app.Activity;

import com.brilalio.desicrush.R;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the web API: the command url (e.g. "login&") is put after the base URL api_url.
 * Both calls block, so they run on a worker thread, and return 1 when a reply body arrived
 * (getResponse), 2 when the server answered with a failure status (getFailedMessage) or 3 when
 * the call threw (getErrorMessage).
 */
public class APIClient1 {

	Activity context;
	String url;
	/**
	 * A LinkedHashMap puts the parameters on the wire in insertion order.
	 */
	LinkedHashMap<String, String> params;

	String response;
	String failedMessage;
	String errorMessage;

	public APIClient1(Activity context, String url, LinkedHashMap<String, String> params) {
		this.context = context;
		this.url = url;
		this.params = params;
	}

	/**
	 * GET of the command with every parameter in the query, in insertion order.
	 */
	public int processAndFetchResponse() {
		HttpURLConnection connection = null;
		try {
			// No '?' is inserted, so the command url must already end in '?' or '&' (e.g.
			// "login&") for the query to join it.
			connection = (HttpURLConnection) new URL(context.getString(R.string.api_url) + url + getQuery()).openConnection();
			return readResponse(connection);
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.toString();
			return 3;
		} finally {
			// This runs on every path, so the connection is released even when readResponse
			// throws.
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Multipart POST of every parameter as a text part plus the file at localFilePath as the part
	 * fileFieldName, named fileName.
	 */
	public int PostMethodAPI(String localFilePath, String fileFieldName, String fileName) {
		HttpURLConnection connection = null;
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			ContentType textType = ContentType.create("text/plain", Consts.UTF_8);
			for (Map.Entry<String, String> param : params.entrySet()) {
				// A null value becomes an empty part, as it does in the GET query.
				builder.addTextBody(param.getKey(), param.getValue() == null ? "" : param.getValue(), textType);
			}
			// A missing file at localFilePath only fails when the entity is written, and the call
			// then returns 3.
			builder.addPart(fileFieldName, new FileBody(new File(localFilePath), ContentType.DEFAULT_BINARY, fileName));
			HttpEntity entity = builder.build();

			connection = (HttpURLConnection) new URL(context.getString(R.string.api_url) + url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// The multipart boundary is in this header, so it must come from the same built entity
			// that is written below.
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			// Only the request body is closed here. The response is still read from the same
			// connection.
			out.close();
			return readResponse(connection);
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.toString();
			return 3;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}

	public String getFailedMessage() {
		return failedMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	// "k=v&k=v" with URL-encoded values; a null value is sent empty
	private String getQuery() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0)
				query.append('&');
			// URLEncoder writes a space as '+', e.g. "a b" becomes "a+b". Keys are encoded as well
			// as values.
			query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
			if (param.getValue() != null)
				query.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return query.toString();
	}

	private int readResponse(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		// Any status but 200, including other 2xx codes, returns 2 with e.g. "404 Not Found". The
		// result fields are never reset, so only the getter matching the returned code is
		// meaningful.
		if (code != HttpURLConnection.HTTP_OK) {
			failedMessage = code + " " + connection.getResponseMessage();
			return 2;
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1)
			body.write(buffer, 0, read);
		in.close();
		// The whole body is held in memory and decoded as UTF-8, whatever charset the server
		// declares.
		response = body.toString("UTF-8");
		return 1;
	}
}
