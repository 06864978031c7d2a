package com.elnoren.common.net;

/**
 * The answer of one request, delivered on the main thread, and only while isAlive() holds.
 */
public interface Callback<T> {

    /** code: the envelope's code; statusCode: the HTTP status. */
    void onSuccess(int code, T data, int statusCode);

    /** code: the envelope's code, or -1 when no answer could be read. */
    void onError(String msg, Throwable errorException, int code);

    boolean isAlive();
}
