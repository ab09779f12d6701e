/*
 * Builds request URLs for the Powder API and reads response bodies as text. apiLoadTask starts
 * from apiRoot and appends the path. It then adds each positional parameter as its own encoded
 * segment and the named parameters as a query string. Finally it wraps the URL in an APILoadTask
 * with the HTTP method. inputStreamToString decodes a stream as UTF-8 text.
 */
package com.zalvarex.android.Salomon.helpers;

import com.zalvarex.android.Salomon.BuildConfig;
import com.zalvarex.android.Salomon.tasks.APILoadTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class APILoadHelper {

    /**
     * The API root: the system property "powder.api.url" when set, BuildConfig.API_URL otherwise,
     * followed by the API version.
     */
    public static String apiRoot() {
        return System.getProperty("powder.api.url", BuildConfig.API_URL) + BuildConfig.POWDER_API_VERSION;
    }

    /**
     * Builds the task for root/path, then "/" and each positional parameter, then the named
     * parameters as a URL-encoded query. Either list may be null.
     */
    public static APILoadTask apiLoadTask(String path, String method, List<String> paramsList, Map<String, String> paramsIndex) {
        StringBuilder url = new StringBuilder(apiRoot()).append("/").append(path);
        if (paramsList != null) {
            for (String param : paramsList) {
                // Each positional value is encoded, so a slash inside it stays within one segment:
                // ["a/b"] adds /a%2Fb.
                url.append("/").append(encode(param));
            }
        }
        if (paramsIndex != null && !paramsIndex.isEmpty()) {
            String separator = "?";
            // The first pair takes '?' and each later pair '&', in the map's iteration order:
            // {q="x y", n="2"} can give ?q=x+y&n=2.
            for (Map.Entry<String, String> param : paramsIndex.entrySet()) {
                url.append(separator).append(encode(param.getKey())).append("=").append(encode(param.getValue()));
                separator = "&";
            }
        }
        return new APILoadTask(url.toString(), method);
    }

    public static String inputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Every line, including the last, ends in \n, whatever line break the stream used.
            text.append(line).append("\n");
        }
        return text.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this path is not expected; wrapping it in an
            // unchecked exception spares callers a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
