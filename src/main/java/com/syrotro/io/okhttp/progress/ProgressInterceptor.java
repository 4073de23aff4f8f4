/*
 * Wraps the response body so that reading it drives the callback. The interceptor only swaps in a
 * new body, and the wrapped source counts bytes as the consumer pulls them. Progress is therefore
 * reported on the reading thread, at the pace of reads, and success is reported only once the
 * reader reaches the end of the stream.
 */
package com.syrotro.io.okhttp.progress;

import androidx.annotation.NonNull;

import com.syrotro.io.callback.ProgressCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A network interceptor that reports a download's progress: as the response body is read, the
 * callback hears the percent, the bytes read and the total (-1 when the server gives none).
 */
public class ProgressInterceptor implements Interceptor {
    private final ProgressCallback callback;

    public ProgressInterceptor(ProgressCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        // With no body or no callback there is nothing to report, so the response passes through
        // untouched.
        if (body == null || callback == null) {
            return response;
        }
        // The rebuilt response keeps its status and headers; only the body is swapped, and content
        // type and length still come from the original body.
        return response.newBuilder().body(new ProgressResponseBody(body, callback)).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressCallback callback;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @NonNull
        @Override
        public BufferedSource source() {
            // The source is built once and cached, so repeated source() calls share one running
            // count instead of restarting at zero.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read;

                    @Override
                    public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                        // A count of -1 marks the end of the stream; adding it to read would leave
                        // the final count one byte short.
                        long count = super.read(sink, byteCount);
                        long total = body.contentLength();
                        if (count != -1) {
                            read += count;
                        }
                        // The percent needs a known positive length; with a total of -1 it stays
                        // at 0 while the bytes still count. For example, 5,000 of 20,000 bytes
                        // gives 5000*100/20000 = 25; multiplying first keeps integer division from
                        // rounding down to 0.
                        callback.onProgress(total > 0 ? (int) (read * 100 / total) : 0, read, total);
                        // Fires only when a read returns end of stream. A consumer that stops
                        // early never reaches it, and every further read at the end calls it
                        // again.
                        if (count == -1) {
                            callback.onSuccess();
                        }
                        return count;
                    }
                });
            }
            return source;
        }
    }
}
