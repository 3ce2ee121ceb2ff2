/* Stand-in for the Umeng social SDK's Base64 (commons-codec style): standard Base64, one line out;
 * decoding skips characters outside the alphabet, such as line breaks. */
package com.umeng.socialize.net.utils;

public class Base64 {
    public static String encodeBase64String(byte[] data) {
        return data == null ? null : java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String data) {
        return data == null ? null : java.util.Base64.getMimeDecoder().decode(data);
    }
}
