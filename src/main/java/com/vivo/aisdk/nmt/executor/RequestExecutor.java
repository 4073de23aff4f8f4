/*
 * Declares the two operations of a request executor, running a request and aborting it, and either
 * one may throw any exception.
 */
package com.vivo.aisdk.nmt.executor;

import com.vivo.aisdk.base.request.Request;

public interface RequestExecutor extends BaseRequestHandler {
    void execute(Request request) throws Exception;
    void abort(Request request) throws Exception;
}
