package com.syrira.syriraSDK.core.network.request.http;

public enum HttpMethod {
    GET,
    POST
}
