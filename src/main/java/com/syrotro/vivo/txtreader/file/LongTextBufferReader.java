package com.syrotro.vivo.txtreader.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A line reader for text files whose lines may be very long: readLine hands back at most
 * MAX_LINE_LENGTH characters, and the rest of a longer line comes with the following calls, so
 * one huge line becomes several paragraphs instead of one that cannot be laid out. Line ends are
 * "\n", "\r" and "\r\n", as for BufferedReader.
 */
public class LongTextBufferReader extends BufferedReader {
    public static final int MAX_LINE_LENGTH = 4096;

    public LongTextBufferReader(Reader in) {
        super(in);
    }

    @Override
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            mark(1);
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
            if (sb.length() == MAX_LINE_LENGTH) {
                reset();
                return sb.toString();
            }
            sb.append((char) c);
        }
    }
}
