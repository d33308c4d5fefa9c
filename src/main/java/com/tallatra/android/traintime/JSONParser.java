package com.tallatra.android.traintime;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the railway web service and reads its JSON answer.
 */
public class JSONParser {

  /**
   * Sends params URL-encoded, as the query string for GET and as the body otherwise. Returns the
   * body as a JSONObject, or null when the request or the parsing fails.
   */
  public static JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
    StringBuilder query = new StringBuilder();
    HttpURLConnection connection = null;
    try {
      for (NameValuePair pair : params) {
        if (query.length() > 0) query.append('&');
        query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
            .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
      }
      boolean get = "GET".equals(method);
      connection = (HttpURLConnection) new URL(get ? url + "?" + query : url).openConnection();
      connection.setRequestMethod(method);
      if (!get) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(query.toString().getBytes("UTF-8"));
        }
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream()) {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
      }
      return new JSONObject(body.toString("UTF-8"));
    } catch (IOException | JSONException e) {
      Log.e("JSONParser", "Request failed: " + url, e);
      return null;
    } finally {
      if (connection != null) connection.disconnect();
    }
  }
}
