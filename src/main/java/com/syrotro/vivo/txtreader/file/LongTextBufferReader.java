package com.syrotro.vivo.txtreader.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A line reader for text files whose lines may be very long: readLine hands back the whole line,
 * however long, as one paragraph (the model lays a paragraph out over many lines and pages). Line
 * ends are "\n", "\r" and "\r\n", as for BufferedReader.
 */
public class LongTextBufferReader extends BufferedReader {
    public LongTextBufferReader(Reader in) {
        super(in);
    }

    @Override
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = read();
            if (c < 0) {
                return sb.length() == 0 ? null : sb.toString();
            }
            if (c == '\n') {
                return sb.toString();
            }
            if (c == '\r') {
                mark(1);
                if (read() != '\n') {
                    reset();
                }
                return sb.toString();
            }
            sb.append((char) c);
        }
    }
}
