/*
 * Opens an HttpURLConnection for a URL and method. GET sends the params as a query string, and
 * POST writes the params as an encoded body, or a JsonCodec-encoded JSON body when no params are
 * given. buildQuery makes the key=value text used in both cases. Before returning, openConnection
 * reads the response code, so the request has already been sent, and IOExceptions escape unchecked
 * through sneakyThrow.
 */
package com.fennora.websdk.net;

import android.os.Build;
import android.text.TextUtils;

import com.fennora.sdk.sen.JsonCodec;
import com.fennora.websdk.WebConstants;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpUtil {

    private static final String tag = WebConstants.TAG;

    public static HttpURLConnection openConnection(String urlstr, String method, Map<String, String> params, JSONObject jsonObject) {

        try {
            URL url;
            HttpURLConnection con = null;
            // A null or empty method becomes GET; methods other than GET and POST are sent without
            // a body.
            if (TextUtils.isEmpty(method)) {
                method = "GET";
            }
            if ("GET".equals(method)) {
                if (params != null && params.size() > 0) {
                    String getParams = HttpUtil.buildQuery(params, true);
                    if (!TextUtils.isEmpty(getParams)) {
                        urlstr = urlstr + (urlstr.contains("?") ? "&" : "?") + getParams;
                    }
                }
            }

            url = new URL(urlstr);

            if (urlstr.startsWith("https")) {

                try {
                    // The default socket factory is reset before each https connection; if that
                    // fails, the error is printed and the connection is still opened.
                    installDefaultSslContext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpsURLConnection connHttps = (HttpsURLConnection) url.openConnection();
                con = connHttps;
            } else {

                con = (HttpURLConnection) url.openConnection();
            }
            con.setDoInput(true);
            con.setRequestMethod(method);
            // Both timeouts are in milliseconds: 5 s to connect and 30 s to read.
            con.setConnectTimeout(5000);
            con.setReadTimeout(30000);

            // The JSON content type is set whenever a JSON object is passed, whatever the method.
            if(jsonObject!=null){
                con.setRequestProperty("Content-Type", "application/json");
            }

            // Below API 15 the request asks for the connection to be closed rather than kept
            // alive.
            if (android.os.Build.VERSION.SDK_INT < 15) {
                con.setRequestProperty("Connection", "Close");
            }

            OutputStream out;
            BufferedWriter writer;
            if ("POST".equals(method)) {
                // Params take priority: when both params and a JSON object are given, only the
                // params are written.
                if (params != null && params.size() > 0) {
                    try {
                        con.setDoOutput(true);
                        con.setUseCaches(false);
                        out = con.getOutputStream();
                        writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                        writer.write(HttpUtil.buildQuery(params, true));
                        writer.flush();
                        writer.close();
                        out.close();
                    } catch (IOException e) {
                        // A failed write fails the request.
                        e.printStackTrace();
                        throw e;
                    }
                } else if (jsonObject != null) {
                    try {
                        con.setDoOutput(true);
                        con.setUseCaches(false);
                        out = con.getOutputStream();
                        writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                        // The body is the JSON text passed through JsonCodec.encode, written as
                        // UTF-8.
                        writer.write(JsonCodec.encode(jsonObject == null ? "" : jsonObject.toString()));
                        writer.flush();
                        writer.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }

            // 获得响应状态
            con.getResponseCode();

            // The response-code call above sends the request and waits for the status, so
            // connection failures throw inside this method rather than in the caller.
            return con;

        } catch (IOException e) {
            // Rethrows the same IOException unchecked, so callers can receive it even though no
            // throws clause is declared.
            throw sneakyThrow(e);
        }
    }

    /**
     * GET/POST组包
     */
    public static String buildQuery(Map<String, String> paramsMap, boolean encode) {
        // Entries with an empty or null key or value are skipped, and "&" goes only between
        // written pairs; for example, {a="x y", b="", c="1"} encoded gives "a=x+y&c=1". Pair order
        // follows the map's iteration order, a null or empty map yields "", and an exception on
        // one entry is printed and that entry dropped.
        StringBuilder urlBuilder = new StringBuilder();
        boolean isFirst = true;
        if (paramsMap != null && paramsMap.size() > 0) {
            Iterator<String> iterator = paramsMap.keySet().iterator();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    String value = paramsMap.get(key);
                    if (!TextUtils.isEmpty(key)) {

                        if (!TextUtils.isEmpty(value)) {
                            if (isFirst) {
                                isFirst = false;
                            } else {
                                urlBuilder.append("&");
                            }
                            if (encode) {
                                urlBuilder.append(URLEncoder.encode(key, "UTF-8"));
                                urlBuilder.append("=");
                                urlBuilder.append(URLEncoder.encode(value, "UTF-8"));
                            } else {
                                urlBuilder.append(key + "=" + value);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return urlBuilder.toString();
    }


    /**
     * Sets the default HTTPS socket factory to a TLS context that uses the platform's trust store.
     */
    public static void installDefaultSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make init use the platform defaults.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked throwable is thrown unchanged without wrapping;
        // the return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
