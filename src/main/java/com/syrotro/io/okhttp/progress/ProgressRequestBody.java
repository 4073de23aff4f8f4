/*
 * Streams a file into the request in 8192-byte reads, flushing after each read so the reported
 * progress follows bytes passed to the network sink rather than bytes piling up in its buffer. The
 * content length is the file's length at the moment it is asked for.
 */
package com.syrotro.io.okhttp.progress;

import androidx.annotation.NonNull;

import com.syrotro.io.callback.ProgressCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file sent as a request body, reporting the upload's progress to the callback as it is
 * written: percent, bytes written and the file's length.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int SEGMENT = 8192;

    private final MediaType contentType;
    private final File file;
    private final ProgressCallback callback;

    /**
     * The constructor is private; instances come from create, which returns the general
     * RequestBody type.
     */
    private ProgressRequestBody(MediaType contentType, File file, ProgressCallback callback) {
        this.contentType = contentType;
        this.file = file;
        this.callback = callback;
    }

    public static RequestBody create(MediaType contentType, File file, ProgressCallback callback) {
        return new ProgressRequestBody(contentType, file, callback);
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        // Try-with-resources closes the file even when a write fails; the exception then skips
        // onSuccess.
        try (Source source = Okio.source(file)) {
            long count;
            while ((count = source.read(sink.buffer(), SEGMENT)) != -1) {
                written += count;
                // Flushing each segment keeps sink.buffer() from growing to the whole file.
                sink.flush();
                if (callback != null) {
                    // With a 20,000-byte file, the first segment reports 8192*100/20000 = 40. An
                    // empty file keeps the percent at 0 instead of dividing by zero.
                    callback.onProgress(total > 0 ? (int) (written * 100 / total) : 0, written, total);
                }
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
