// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any Maven registry): RequestParams.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Headers, query-string pairs and body pairs (String or File values) of one request; read by HttpUtils. */
public class RequestParams {
    public final List<String[]> headers = new ArrayList<String[]>();
    public final List<String[]> queryParams = new ArrayList<String[]>();
    public final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }
}
