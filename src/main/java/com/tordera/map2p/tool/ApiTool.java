package com.tordera.map2p.tool;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Requests to the shop server. The API script is Constant.xtshopRemoteHost + VersionTool.apiPhp(),
 * with the parameters in its query. A failed download (no connection, a status other than 200)
 * gives null; a reply that is not the expected JSON throws JsonSyntaxException.
 */
public class ApiTool {
    private static final String TAG = ApiTool.class.getSimpleName();
    private static ApiTool apiToolInstance;
    private final Gson gson = new Gson();

    public static synchronized ApiTool getInstance() {
        if (apiToolInstance == null) {
            apiToolInstance = new ApiTool();
        }
        return apiToolInstance;
    }

    public static String buildApiUrl(List<Pair<String, String>> params) {
        return Constant.xtshopRemoteHost + VersionTool.getVersionTool().apiPhp() + "?" + encode(params);
    }

    public <T> T sendHttpRequest(List<Pair<String, String>> params, Class<T> clz) {
        return sendHttpRequest(params, null, clz);
    }

    /**
     * The postParams, when given, are POSTed as a form; otherwise the request is a GET.
     */
    public <T> T sendHttpRequest(List<Pair<String, String>> params, List<Pair<String, String>> postParams,
                                 Class<T> clz) {
        String body = download(buildApiUrl(params), postParams);
        return body == null ? null : gson.fromJson(body, clz);
    }

    public Map<String, String> sendHttpRequest(List<Pair<String, String>> params) {
        String body = download(buildApiUrl(params), null);
        return body == null ? null
                : gson.<Map<String, String>>fromJson(body, new TypeToken<Map<String, String>>() {}.getType());
    }

    /**
     * The value of one key of the JSON reply; null when the download fails.
     */
    public String sendHttpRequest(List<Pair<String, String>> params, String key) {
        Map<String, String> reply = sendHttpRequest(params);
        return reply == null ? null : reply.get(key);
    }

    /**
     * POSTs params as a form to url and returns the reply's text, or null when the download fails.
     */
    public String sendHttpRequest(String url, List<Pair<String, String>> params) {
        return download(url, params);
    }

    private static String encode(List<Pair<String, String>> params) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> param : params) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(param.first)).append('=').append(URLEncoder.encode(param.second));
        }
        return sb.toString();
    }

    private static String download(String url, List<Pair<String, String>> postParams) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (postParams != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(encode(postParams).getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Trace.debug(TAG, url + " => " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Trace.debug(TAG, url + " => " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
