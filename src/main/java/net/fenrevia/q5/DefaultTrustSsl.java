/*
 * Builds TLS helpers for HTTPS clients. defaultTrustSocketFactory wraps the platform's default
 * X509 trust manager, so server certificate chains are checked against the system trust store.
 * defaultHostnameVerifier hands each hostname check to HttpsURLConnection's default verifier. Both
 * methods are stateless and return a new object on each call.
 */
package net.fenrevia.q5;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustSsl {

    /*** 获取定制的 SSLSocketFactory，使用系统默认证书认证*/
    public static SSLSocketFactory defaultTrustSocketFactory() {
        try {
            // Create a trust manager that validates server certificate chains with the default trust manager
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store instead of
            // a custom one.
            tmf.init((KeyStore) null);
            // Only the first trust manager is used, and the cast assumes the default algorithm
            // puts an X509TrustManager there.
            final X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];
            X509TrustManager x509m = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // A chain the default manager rejects throws CertificateException and aborts
                    // the handshake.
                    defaultTm.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{};
                }
            };
            final TrustManager[] trustManagers = new TrustManager[]{x509m};
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any setup failure, such as an unavailable algorithm, is rethrown unchecked, so
            // callers never receive a null factory.
            throw new RuntimeException(e);
        }
    }

    /*** 获取定制的 HostnameVerifier，使用默认服务器域名校验*/
    public static HostnameVerifier defaultHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is looked up on every call, so a later change to
                // HttpsURLConnection's default takes effect here.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };

    }

}
