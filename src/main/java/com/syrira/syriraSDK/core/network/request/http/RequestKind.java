package com.syrira.syriraSDK.core.network.request.http;

public enum RequestKind {
    DEFAULT
}
