// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// HttpRequest: the HTTP methods HttpUtils supports, and building the Apache request for a
// method, URL and query-string parameters.
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.http.RequestParams;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

import java.util.List;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private HttpRequest() {
    }

    /**
     * The request for method and url, with the query-string parameters of params (if any)
     * appended to the URL, URL-encoded as UTF-8. POST requests carry no body.
     */
    public static HttpUriRequest create(HttpMethod method, String url, RequestParams params) {
        String fullUrl = appendQueryString(url, params);
        switch (method) {
            case POST:
                return new HttpPost(fullUrl);
            case GET:
            default:
                return new HttpGet(fullUrl);
        }
    }

    private static String appendQueryString(String url, RequestParams params) {
        if (params == null) {
            return url;
        }
        List<NameValuePair> pairs = params.getQueryStringParams();
        if (pairs == null || pairs.isEmpty()) {
            return url;
        }
        String query = URLEncodedUtils.format(pairs, "UTF-8");
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        return url + separator + query;
    }
}
