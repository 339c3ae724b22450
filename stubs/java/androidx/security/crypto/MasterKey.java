/*
 * Stand-in for androidx.security.crypto.MasterKey (androidx.security:security-crypto), which is not
 * available here. The real key lives in the Android Keystore; this one is a random 256-bit AES key
 * kept, per alias, in the app-private preferences file "__androidx_security_crypto_master_keys__"
 * (so it is only as safe as the app's private storage).
 */
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

public final class MasterKey {

    public static final String DEFAULT_MASTER_KEY_ALIAS = "_androidx_security_master_key_";

    private static final String KEY_FILE = "__androidx_security_crypto_master_keys__";

    public enum KeyScheme {
        AES256_GCM
    }

    private final String alias;
    private final byte[] keyBytes;

    private MasterKey(String alias, byte[] keyBytes) {
        this.alias = alias;
        this.keyBytes = keyBytes;
    }

    String getKeyAlias() {
        return alias;
    }

    /**
     * Returns the raw key bytes as an ordinary key object, while the key of the real class stays
     * inside the Android Keystore, whose bytes can't be read out this way.
     */
    SecretKeySpec getSecretKey() {
        return new SecretKeySpec(keyBytes, "AES");
    }

    public static final class Builder {

        private final Context context;
        private final String alias;
        private KeyScheme keyScheme;

        public Builder(Context context, String alias) {
            this.context = context.getApplicationContext();
            this.alias = alias;
        }

        public Builder setKeyScheme(KeyScheme keyScheme) {
            this.keyScheme = keyScheme;
            return this;
        }

        public MasterKey build() throws GeneralSecurityException, IOException {
            if (keyScheme != KeyScheme.AES256_GCM) {
                throw new IllegalArgumentException("Unsupported key scheme: " + keyScheme);
            }
            synchronized (MasterKey.class) {
                SharedPreferences store = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
                String encoded = store.getString(alias, null);
                byte[] key;
                if (encoded == null) {
                    key = new byte[32];
                    new SecureRandom().nextBytes(key);
                    if (!store.edit().putString(alias, Base64.encodeToString(key, Base64.NO_WRAP)).commit()) {
                        throw new IOException("Cannot store master key " + alias);
                    }
                } else {
                    key = Base64.decode(encoded, Base64.NO_WRAP);
                }
                return new MasterKey(alias, key);
            }
        }
    }
}
