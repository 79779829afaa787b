/*
 * Reports an outcome either as a typed result or as an error message.
 */
package com.valrivex.sdk.cipher.utils;

/**
 * Implemented by the SDK's caller.
 */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onError(String message);
}
