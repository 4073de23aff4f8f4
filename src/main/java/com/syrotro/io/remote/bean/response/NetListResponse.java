package com.syrotro.io.remote.bean.response;

import java.util.List;

/**
 * An answer of the cloud file service that carries a list.
 */
public class NetListResponse<T> extends YozoBaseResponse {
    public List<T> data;
}
