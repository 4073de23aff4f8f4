/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, two per
 * byte.
 */
package com.report;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
    private static final String[] HEX_DIGITS =
            {"0", "1", "2", "3", "4", "5",
                    "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /*
     * 计算字符串的MD5摘要，返回小写十六进制字符串；算法不可用时返回null
     */
    public static String md5(String origin) {
        String resultString = null;
        // Bytes come from the platform default charset; a null origin throws NullPointerException,
        // which this catch does not handle.
        try {
            //获取md五实例
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算摘要
            resultString = bytesToHex(md.digest(origin.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return resultString.toLowerCase();
    }
    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        for (int i = 0; i < bytes.length; i++) {
            md5str.append(byteToHex(bytes[i]));
        }
        return md5str.toString();
    }
    public static String byteToHex(byte b) {
        // Widening keeps the sign, so adding 256 maps -128..-1 onto 128..255; byte -1 becomes 255.
        int digital = b;
        if (digital < 0) {
            digital += 256;
        }
        // High and low nibble: 255 gives 15 and 15, "ff"; 10 gives "0a", always two characters.
        final int d1 = digital / 16;
        final int d2 = digital % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }
}
