package com.vivo.connect.transfer;

import android.os.ParcelFileDescriptor;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the phone maker's connection SDK unit of data sent to a peer: bytes (type 1) or
 * a stream (type 3), with the service and peer it goes to. A stream is handed to the service
 * through a pipe: the service reads the pipe's far end while flush() copies the stream in, until
 * the stream ends or stopFlush() is called.
 */
public class Payload {

    public static final int TYPE_BYTES = 1;
    public static final int TYPE_STREAM = 3;

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private int type;

    @SerializedName("bytes")
    private byte[] bytes;

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("target_id")
    private String targetId;

    private transient Stream stream;

    private Payload(int type) {
        this.id = NEXT_ID.incrementAndGet();
        this.type = type;
    }

    public static Payload fromBytes(byte[] bytes) {
        Payload payload = new Payload(TYPE_BYTES);
        payload.bytes = bytes;
        return payload;
    }

    public static Payload fromStream(InputStream input) {
        Payload payload = new Payload(TYPE_STREAM);
        payload.stream = new Stream(input);
        return payload;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public byte[] asBytes() {
        return bytes;
    }

    public Stream asStream() {
        return stream;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /** A stream payload's data and the pipe it is handed over through. */
    public static class Stream {

        private final InputStream mInput;
        private ParcelFileDescriptor[] mPipe;
        private volatile boolean mStopped;

        Stream(InputStream input) {
            mInput = input;
        }

        /** The pipe's read end, for the service. */
        public synchronized ParcelFileDescriptor[] getParcelFileDescriptors() {
            if (mPipe == null) {
                try {
                    mPipe = ParcelFileDescriptor.createPipe();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return new ParcelFileDescriptor[]{mPipe[0]};
        }

        /** Copies the stream into the pipe until it ends or stopFlush() is called. */
        public void flush() {
            getParcelFileDescriptors();
            byte[] buffer = new byte[8192];
            try (InputStream in = mInput;
                 OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(mPipe[1])) {
                int n;
                while (!mStopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public void stopFlush() {
            mStopped = true;
        }
    }
}
