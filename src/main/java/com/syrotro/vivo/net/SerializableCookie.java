/*
 * Writes a cookie's eight fields in a fixed order through DataOutputStream, then spells each byte
 * as two lowercase hex digits. decode undoes both steps, reading the fields back in the same order
 * into a Cookie.Builder. That field order is the stored format, so encode and decode must change
 * together or lines already saved stop decoding.
 */
package com.syrotro.vivo.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import okhttp3.Cookie;

/**
 * Turns a cookie into one line of text and back, for the cookie file (CookiesManagerUtility): its
 * fields are written as data and the bytes as hexadecimal digits. decode gives null for a line
 * that isn't such a cookie.
 */
public class SerializableCookie {

    public String encode(Cookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(cookie.name());
            out.writeUTF(cookie.value());
            // A cookie that is not persistent is stored with -1, and decode then leaves expiresAt
            // unset. A persistent cookie with expiresAt 5000 is stored as 5000 and restored as
            // 5000.
            out.writeLong(cookie.persistent() ? cookie.expiresAt() : -1L);
            out.writeUTF(cookie.domain());
            out.writeUTF(cookie.path());
            out.writeBoolean(cookie.secure());
            out.writeBoolean(cookie.httpOnly());
            out.writeBoolean(cookie.hostOnly());
        } catch (IOException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // Masking maps a signed byte into 0..255, so %02x always yields two digits: byte -1
            // becomes "ff" and byte 10 becomes "0a". The line is therefore exactly twice as long
            // as the byte array.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public Cookie decode(String encodedCookie) {
        // An odd length cannot be split into byte pairs. An empty string passes this check, but
        // its first readUTF hits end of input, so null is returned.
        if (encodedCookie == null || encodedCookie.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[encodedCookie.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                // Each pair of characters becomes one byte; for example, "0a" at position 0 gives
                // byte 10. A pair that is not hexadecimal throws NumberFormatException, and the
                // whole line is rejected.
                bytes[i] = (byte) Integer.parseInt(encodedCookie.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            Cookie.Builder builder = new Cookie.Builder().name(in.readUTF()).value(in.readUTF());
            long expiresAt = in.readLong();
            if (expiresAt != -1L) {
                builder.expiresAt(expiresAt);
            }
            // The domain is read here but applied last, because whether it is host-only is known
            // only from the third flag.
            String domain = in.readUTF();
            builder.path(in.readUTF());
            if (in.readBoolean()) {
                builder.secure();
            }
            if (in.readBoolean()) {
                builder.httpOnly();
            }
            if (in.readBoolean()) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            return builder.build();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
