package com.syrira.syriraSDK.api;

/**
 * Any listener that receives a reply from the SDK's backend. The concrete listener type decides
 * how the reply is handed over (see RequestSender and FlushLayer).
 */
public interface EventListener<T> {
}
