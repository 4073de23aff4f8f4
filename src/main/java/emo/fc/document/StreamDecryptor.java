package emo.fc.document;

import app.convert.RandomAccessStream;

import java.io.IOException;

/** Reads bytes of an encrypted stream and decrypts them with the key stream of their position. */
public class StreamDecryptor {

    private final ShapeKindCheck key;

    public StreamDecryptor(ShapeKindCheck key) {
        this.key = key;
    }

    public void readDecrypted(RandomAccessStream source, byte[] buf, int off, int len) throws IOException {
        int pos = source.getPosition();
        int n = source.readBytes(buf, off, len);
        if (n < len) {
            throw new IOException("record past the end of the stream");
        }
        key.decrypt(buf, off, len, pos);
    }
}
