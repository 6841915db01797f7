/*
 * Computes the MD5 digest of a string's platform-default bytes and renders it as 32 lowercase hex
 * characters.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The high nibble is masked and shifted and the low nibble masked, so byte 0x3C gives
            // "3c" and a negative byte such as -1 gives "ff".
            builder.append(HEX_CHARS[(b & 240) >> 4]);
            builder.append(HEX_CHARS[b & 15]);
        }
        return builder.toString();
    }

    public static String md5(String str) {
        String result = "00000000000000000000000000000000";
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            byte[] bytes = str.getBytes();
            return toHex(digest.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            return result;
        }
    }
}
