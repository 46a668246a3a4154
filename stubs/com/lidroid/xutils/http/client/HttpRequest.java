// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any Maven registry): HttpRequest (only its method enum).
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET, POST, PUT, DELETE }
}
