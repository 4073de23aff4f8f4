package com.syrotro.io.remote.bean.response;

/**
 * An answer of the cloud file service that carries one value.
 */
public class NetResponse<T> extends YozoBaseResponse {
    public T data;
}
