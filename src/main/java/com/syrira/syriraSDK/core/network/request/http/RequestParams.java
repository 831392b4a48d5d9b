package com.syrira.syriraSDK.core.network.request.http;

import java.util.HashMap;

/**
 * What one request needs; RequestSender fills it and copies it into a NetworkTask.
 */
public final class RequestParams {
    public String baseUrl;
    public String endpoint;
    public HttpMethod httpMethod;
    public RequestKind kind;
    public HashMap<String, String> params;
    public HashMap<String, String> headers;
    public Object body;
    public Object extra;
    public ResponseCallback callback;
}
