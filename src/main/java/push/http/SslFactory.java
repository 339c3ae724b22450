/*
 * Loads X.509 certificates from an app raw resource or an asset and builds a TLS socket factory.
 * Its trust manager is initialized with a key store holding only those certificates. The path
 * overload resolves the stream and hands it to the stream overload, which takes ownership of the
 * stream and closes it.
 */
package push.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds a socket factory that trusts the certificates of the push server's certificate file
 * (PUSH_CERT_PATH). The path is either "res/raw/&lt;name&gt;" for a raw resource of the app or
 * an asset path (the config's &lt;ssl_file_path&gt;).
 */
public class SslFactory {

    public static SSLSocketFactory create(Context context, String trustStorePath) throws IOException {
        InputStream in;
        String rawPrefix = "res/raw/";
        // Resource names carry no file extension, so the extension is dropped from a raw path:
        // "res/raw/cert.pem" looks up the raw resource "cert". A name whose only dot comes first,
        // such as ".pem", is kept whole because dot is then 0.
        if (trustStorePath.startsWith(rawPrefix)) {
            String name = trustStorePath.substring(rawPrefix.length());
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            // getIdentifier returns 0 when no such resource exists.
            if (resId == 0) {
                throw new IOException("certificate not found: " + trustStorePath);
            }
            in = context.getResources().openRawResource(resId);
        } else {
            in = context.getAssets().open(trustStorePath);
        }
        return create(in);
    }

    /** Reads X.509 certificates (PEM or DER) from the stream and closes it. */
    public static SSLSocketFactory create(InputStream in) throws IOException {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Collection certificates = certificateFactory.generateCertificates(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store. Only the file's certificates are added
            // to it.
            keyStore.load(null, null);
            int index = 0;
            Iterator it = certificates.iterator();
            while (it.hasNext()) {
                // Aliases are numbered push0, push1, and so on, in the order the file lists the
                // certificates.
                keyStore.setCertificateEntry("push" + index++, (Certificate) it.next());
            }
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            in.close();
        }
    }
}
