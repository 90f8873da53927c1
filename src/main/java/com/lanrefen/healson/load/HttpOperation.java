/*
 * Sends form and multipart requests through HttpURLConnection and keeps one server session in the
 * shared static Constant.SESSION_ID. open attaches it as a JSESSIONID cookie to each connection,
 * and read replaces it whenever a response sets a new one. Both request methods follow the same
 * path: open, write the body, read the reply as UTF-8 text, and turn any IOException into null.
 * loginCheck posts the saved credentials through that path, so read stores the renewed session.
 * isNetworkAvailable stands apart and only asks the ConnectivityManager.
 */
package com.lanrefen.healson.load;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elverix.htoh.nurse.NurseApplication;
import com.lanrefen.healson.util.StrUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HTTP access of the Loader; carries the JSESSIONID of the last login on every request.
 */
public class HttpOperation {

    /**
     * These are computed once, when the class is initialized. The two derived URLs keep the value
     * of BASE_URL_RES from that moment, even if BASE_URL_RES is reassigned later.
     */
    public static String BASE_URL_RES = NurseApplication.getBaseUrl();
    public static String BASE_URL_INIT = BASE_URL_RES + "/";
    public static String BASE_URL = BASE_URL_RES + "/admin";

    /**
     * Milliseconds, used for both the connect timeout and the read timeout in open.
     */
    private static final int TIMEOUT = 15000;
    private static final String SESSION_COOKIE = "JSESSIONID=";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @param method "GET" (params already in the url) or "POST" (params sent as the form body)
     * @return the response body, or null when the request failed
     */
    public String getDatabyNetAfterCheck(String method, String url, String params) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod(method);
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                // setDoOutput must precede getOutputStream. params are written as they are, so the
                // caller must already have URL-encoded each value, as loginCheck does with
                // StrUtils.encodeParam.
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends params and files as multipart/form-data, each file under its map key.
     */
    public String connectPostbyFile(String url, Map<String, String> params, Map<String, File> files) {
        // The boundary comes from the current millisecond count. The same string opens every part,
        // and with a trailing "--" it closes the body.
        String boundary = "----" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // Each text part is "--boundary", a Content-Disposition line naming the key, a blank
            // line, then the raw value and CRLF. Values are not encoded.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + entry.getKey() + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // copy closes the FileInputStream, and the CRLF after it ends the file's bytes
                // before the next delimiter.
                copy(new FileInputStream(file), out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Logs in again with the saved user name and password, renewing the session.
     */
    public boolean loginCheck() {
        // String.valueOf turns a null field into the text "null" instead of throwing.
        String json = getDatabyNetAfterCheck("POST", BASE_URL_INIT + "loginNurseMobile", "username="
                + StrUtils.encodeParam(String.valueOf(Constant.USERNAME))
                + "&password=" + StrUtils.encodeParam(String.valueOf(Constant.PASSWORD)));
        if (json == null) {
            return false;
        }
        try {
            // True only if the body is a JSON object whose "status" is exactly "success". A
            // missing key throws JSONException and yields false.
            return "success".equals(new JSONObject(json).getString("status"));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // No cookie is sent before the first response that set a JSESSIONID.
        if (Constant.SESSION_ID != null) {
            conn.setRequestProperty("Cookie", SESSION_COOKIE + Constant.SESSION_ID);
        }
        return conn;
    }

    private String read(HttpURLConnection conn) throws IOException {
        // getInputStream sends the request and waits for the reply. For an error status it throws
        // IOException, so the session is left unchanged and the caller gets null.
        InputStream in = conn.getInputStream();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    if (cookie.startsWith(SESSION_COOKIE)) {
                        // For "JSESSIONID=abc123; Path=/" the prefix is 11 characters and ';' is
                        // at index 17, so substring(11, 17) gives "abc123". Without a ';' the
                        // whole rest is taken. If several headers match, the last one wins.
                        int end = cookie.indexOf(';');
                        Constant.SESSION_ID = cookie.substring(SESSION_COOKIE.length(),
                                end == -1 ? cookie.length() : end);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    /** Copies in to out and closes in. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
    }
}
