/*
 * Encrypts strings with AES under a process-wide key set through setKey and returns the cipher
 * text as lowercase hex. The key must be set before encrypt is called; the callers in CommonUtils
 * reload it from assets each time.
 */
package app.device;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtils {
    public static String secretKey;

    public static String toHex(byte[] bytes) {
        String data = "";
        if(bytes != null && bytes.length != 0) {
            StringBuffer sb = new StringBuffer(bytes.length * 2);
            int i = 0;

            for(int loop = bytes.length; i < loop; ++i) {
                // Prefixing "0" and keeping the last two characters pads each byte to two hex
                // digits, so 0x0A becomes "0a" and 0xFF becomes "ff"; null or empty input gives
                // null.
                data = "0" + Integer.toHexString(bytes[i] & 255);
                sb.append(data.substring(data.length() - 2));
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    public static String encrypt(String inStr) throws InvalidKeyException, NoSuchAlgorithmException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = null;
        // The key bytes must form a valid AES key length, and a null key throws before any
        // encryption.
        SecretKeySpec sKeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");

        cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
        byte[] encrypted = cipher.doFinal(inStr.getBytes());
        return toHex(encrypted);
    }

    public static void setKey(String key) {
        secretKey = key;
    }
}
