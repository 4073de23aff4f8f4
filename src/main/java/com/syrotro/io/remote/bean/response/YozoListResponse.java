package com.syrotro.io.remote.bean.response;

import java.util.List;

/**
 * An answer of the account and cloud server that carries a list.
 */
public class YozoListResponse<T> extends YozoBaseResponse {
    public List<T> data;
}
