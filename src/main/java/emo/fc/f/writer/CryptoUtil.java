package emo.fc.f.writer;

/** Password helpers of the binary documents' XOR obfuscation. */
public class CryptoUtil {

    /**
     * The password as the XOR obfuscation takes it: one byte per character (its low byte, or its
     * high byte where the low byte is zero), at most 15 characters.
     */
    public static byte[] deriveBytes(String password) {
        int length = Math.min(password == null ? 0 : password.length(), 15);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            char c = password.charAt(i);
            int low = c & 0xFF;
            bytes[i] = (byte) (low != 0 ? low : (c >> 8) & 0xFF);
        }
        return bytes;
    }
}
