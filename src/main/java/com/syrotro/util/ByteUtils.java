package com.syrotro.util;

public class ByteUtils {
     /**
     * 标准输出格式为%02X<br/>
     *
     * @param format：标准输出格式，如%02X，%02x
     */
    public static String bytes2HexString(final byte[] bytes, String format) {
        // The format is applied to each byte. With %02X, {0x0A, -1} gives "0AFF" and an empty
        // array gives "".
        StringBuffer ret = new StringBuffer();
        String strTemp;
        for (byte aByte : bytes) {
            strTemp = String.format(format,aByte);
            ret.append(strTemp);
        }
        return ret.toString();
    }

     /**
     * hex char to int
     *
     * @param hexChar the hex character to be converted between 0-9 A-F
     * @return the value of 0-15
     */
    private static int hex2Dec(char hexChar) {
        final int decNum;
        // Only uppercase digits are accepted. hexString2Bytes uppercases its input first.
        if (hexChar >= '0' && hexChar <= '9') {
            decNum = hexChar - '0';
        } else if (hexChar >= 'A' && hexChar <= 'F') {
            decNum = hexChar - 'A' + 10;
        } else {
            throw new IllegalArgumentException("hexChar is not rang in 0-9 a-f");
        }
        return decNum;
    }

     /**
     * hex string to byte array
     *
     * @param hexString the hex string be converted
     * @return the byte array of hex string
     */
    public static byte[] hexString2Bytes(String hexString) {
        // Returns null rather than an empty array when StringUtils.isSpace is true.
        if (StringUtils.isSpace(hexString)) {
            return null;
        }
        int len = hexString.length();
        // An odd length is left-padded, so "ABC" becomes "0ABC", which gives {0x0A, 0xBC}.
        if (len % 2 != 0) {
            hexString = "0" + hexString;
            len = len + 1;
        }
        char[] chars = hexString.toUpperCase().toCharArray();
        byte[] value = new byte[len >> 1];

        for (int i = 0; i < len; i += 2) {
            // The first char is the high nibble. Any non-hex char throws IllegalArgumentException.
            value[i >> 1] = (byte) (hex2Dec(chars[i]) << 4 | hex2Dec(chars[i + 1]));
        }
        return value;
    }
}
