/*
 * Turns 8 random bytes into 16 lowercase hexadecimal characters.
 */
package app.push2;

import java.security.SecureRandom;

/**
 * Random keys for the push client: 16 hexadecimal characters from a SecureRandom.
 */
public class KeyGenerator {

    private static final SecureRandom random = new SecureRandom();

    public KeyGenerator() {
    }

    public String generateKey() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder(16);
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes in the range 0 to 255, so byte -1 gives "ff"
            // rather than a sign-extended value.
            key.append(String.format("%02x", b & 0xff));
        }
        return key.toString();
    }
}
