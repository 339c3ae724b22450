/*
 * Derives AES keys from secrets with SHA-256: the first 16 digest bytes become the key and the
 * last 16 become the IV. getInstance caches one string cipher and rebuilds it when the push
 * config's secret changes, and it falls back to the package name when no config or secret is
 * loaded. The public constructor instead stores its key and IV in static fields for decryptStream,
 * so it must run before any stream is decrypted. A later construction replaces those fields for
 * every caller.
 */
package app.push2;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.push.UpnsPushManager;
import push.common.PushConfig;

/**
 * AES-128/CBC/PKCS5 encryption for the push library.
 * - Strings in the PUSH_CONFIG_40 store (keys and values): the key and IV are derived (SHA-256)
 *   from the config's security-indexes secret. The IV is fixed, so the same text always gives the
 *   same Base64 output, which is needed because encrypted keys are looked up as preference keys.
 * - The encrypted config asset (res/Manifest.xml.enc): the key and IV are derived from the
 *   KEY_INDEX secret given to the constructor.
 */
public class CryptoHelper {

    private static CryptoHelper instance;
    private static byte[] streamKey;
    private static byte[] streamIv;

    /**
     * Kept only so that getInstance can compare it with the current config's secret.
     */
    private final String secret;
    private final byte[] key;
    private final byte[] iv;

    private CryptoHelper(String secret) {
        this.secret = secret;
        byte[] digest = sha256(secret);
        // SHA-256 yields 32 bytes, which is exactly enough for a 16-byte AES-128 key and a 16-byte
        // CBC IV.
        this.key = Arrays.copyOfRange(digest, 0, 16);
        this.iv = Arrays.copyOfRange(digest, 16, 32);
    }

    /** Sets the KEY_INDEX secret that decryptStream uses. */
    public CryptoHelper(Context context, String indexIv) {
        this(indexIv);
        streamKey = key;
        streamIv = iv;
    }

    /** The string cipher for the current config's security-indexes secret. */
    public static synchronized CryptoHelper getInstance(Context context) {
        PushConfig config = UpnsPushManager.getConfig();
        String secret = config != null && config.getSecurityIndexes() != null ? config.getSecurityIndexes() : context.getPackageName();
        // equals compares by value, so an unchanged secret reuses the cached instance. A changed
        // secret, such as one from a config loaded after the first call, makes a new instance.
        if (instance == null || !instance.secret.equals(secret)) {
            instance = new CryptoHelper(secret);
        }
        return instance;
    }

    /** Base64 of the AES ciphertext of the UTF-8 text. */
    public String encrypt(String text) throws Exception {
        // A new Cipher on each call keeps concurrent callers of the shared instance from sharing
        // cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // Throws if the text is not valid Base64 or was encrypted under a different secret. The
        // wrong secret usually shows up as a padding failure.
        byte[] out = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    /** Reads the whole stream and decrypts it with the KEY_INDEX secret set by the constructor. */
    public static byte[] decryptStream(InputStream in) throws Exception {
        if (streamKey == null) {
            throw new IllegalStateException("KEY_INDEX not set");
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        // The whole ciphertext is buffered first so that a single doFinal call can decrypt it and
        // strip the padding.
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(streamKey, "AES"), new IvParameterSpec(streamIv));
        return cipher.doFinal(buffer.toByteArray());
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
