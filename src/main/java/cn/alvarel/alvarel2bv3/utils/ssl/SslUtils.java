/*
 * getSslParams builds one TLS SSLContext from two parts: a trust manager made from the CA
 * certificate streams, and optional key managers from a BKS client key store. It returns the
 * context's socket factory together with that trust manager so both can go to an HTTP client. Each
 * stream that reaches its reader is closed here, whether reading worked or not. Unreadable
 * certificates or key store are logged and skipped. Failing to build the context or to find an
 * X509 trust manager ends in an IllegalStateException.
 */
package cn.alvarel.alvarel2bv3.utils.ssl;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup of the HTTP client: trusts the given CA certificates and, where the BKS key store can be
 * read, presents its client key.
 */
public class SslUtils {

    private static final String TAG = "SslUtils";

    /**
     * Result holder with public fields. Both fields are set together on success, and the method
     * never returns a half-filled one.
     */
    public static class SslParams {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SslParams getSslParams(InputStream[] certificates, InputStream bksFile, String password) {
        SslParams params = new SslParams();
        try {
            X509TrustManager trustManager = chooseTrustManager(prepareTrustManagers(certificates));
            KeyManager[] keyManagers = prepareKeyManagers(bksFile, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the platform pick the random source.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            params.sslSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (GeneralSecurityException e) {
            // Any checked security failure, including the lack of an X509 trust manager, surfaces
            // as this unchecked exception, so callers compile without a try block.
            throw new IllegalStateException("TLS setup failed", e);
        }
    }

    /** Trust managers for the given certificates; the platform's own when none can be read. */
    private static TrustManager[] prepareTrustManagers(InputStream[] certificates) throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            keyStore.load(null, null);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        int count = 0;
        if (certificates != null) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (InputStream in : certificates) {
                if (in == null) {
                    continue;
                }
                try {
                    Collection<? extends Certificate> certs = factory.generateCertificates(in);
                    for (Certificate cert : certs) {
                        // The counter runs across all streams, so aliases stay unique. Two streams
                        // holding one and two certificates give ca0, ca1 and ca2.
                        keyStore.setCertificateEntry("ca" + count++, cert);
                    }
                } catch (GeneralSecurityException e) {
                    // A bad stream is skipped without dropping certificates already added from
                    // earlier streams.
                    Log.w(TAG, "certificate not readable: " + e.getMessage());
                } finally {
                    close(in);
                }
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // When count is above zero, the trust store holds the given certificates alone, without
        // the platform's.
        factory.init(count > 0 ? keyStore : null);
        return factory.getTrustManagers();
    }

    /** Key managers of the BKS client key store, or null (no client key) when it cannot be loaded. */
    private static KeyManager[] prepareKeyManagers(InputStream bksFile, String password) {
        // Either missing value skips the client key. This return comes before the try, so the
        // finally does not close bksFile in that case.
        if (bksFile == null || password == null) {
            return null;
        }
        try {
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            // The same password opens the store and, in init below, unlocks its keys, so it must
            // fit both.
            clientKeyStore.load(bksFile, password.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(clientKeyStore, password.toCharArray());
            return factory.getKeyManagers();
        } catch (Exception e) {
            // Any exception, checked or runtime, ends here, so a wrong password simply means no
            // client key.
            Log.w(TAG, "client key store not loaded, going on without a client key: " + e.getMessage());
            return null;
        } finally {
            close(bksFile);
        }
    }

    private static X509TrustManager chooseTrustManager(TrustManager[] trustManagers) throws GeneralSecurityException {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
