package com.gm.xmj.vivo;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析URL中的参数
 */
public class UrlUtils {

    /**
     * The URL's query as a map of decoded name to value; a null URL or one without a query gives
     * an empty map.
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto:x have no query, and getQueryParameterNames throws on them.
        if (!uri.isHierarchical()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            // A name repeated in the query keeps only its first value: "?a=1&a=2" gives a=1.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
