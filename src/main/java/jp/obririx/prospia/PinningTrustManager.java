/*
 * Validates a server chain against the platform trust store. Then, for the first certificate whose
 * key can be processed, it derives a six-character code from the app's unique code and that
 * certificate's public key. The code and a key type are published in HttpClientManager's static
 * fields.
 */
package jp.obririx.prospia;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PinningTrustManager implements X509TrustManager {
    public final HttpRequestTask owner;

    public PinningTrustManager(HttpRequestTask http) {
        owner = http;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {
        // The platform check runs first and throws on a chain it rejects, so a code is derived
        // only for chains it accepts.
        if (chain != null && chain.length > 0) {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }
        int iFlag = 0;
        // The code is derived from the first certificate whose key can be processed
        for (X509Certificate cert : chain) {
            if (iFlag == 0) {
                try {
                    final byte[] pubkey = cert.getPublicKey().getEncoded();
                    // Example: unique code U and key text K with line breaks removed give the
                    // source U followed by K; the first six characters of its hash string become
                    // serverKeyCode.
                    final String key = Base64.encodeToString(pubkey, 0, pubkey.length, Base64.DEFAULT);

                    final String uc = owner.manager.GetUniqueCode();
                    // An empty unique code, or a hash shorter than six characters, is turned into
                    // an exception, so the error branch stores a message instead of a code.
                    if (uc.isEmpty()) {
                        throw new Exception("empty uc.");
                    }
                    final String removedNewLineKey = key.replaceAll("\n", "").replaceAll("\r\n", "");
                    final String source = uc + removedNewLineKey;
                    final String md5 = owner.manager.GetMd5HexString(source);
                    if (md5.length() < 6) {
                        throw new Exception("less code");
                    }
                    final String code = md5.substring(0, 6);
                    synchronized (HttpClientManager.lock) {
                        HttpClientManager.serverKeyCode = code;
                    }


                    // The key type follows the prefix of the key text: two prefixes map to 2 and
                    // 3, and anything else maps to 1.
                    if (removedNewLineKey.startsWith("MIIBCg")) {
                        HttpClientManager.keyType = 2;
                    } else if (removedNewLineKey.startsWith("MIIBIj")) {
                        HttpClientManager.keyType = 3;
                    } else {
                        HttpClientManager.keyType = 1;
                    }
                    iFlag = 1;
                } catch (Exception e) {
                    // On failure serverKeyCode becomes error: plus the message and keyType becomes
                    // 1. iFlag stays 0, so the next certificate in the chain is tried and may
                    // overwrite both.
                    final String source = "error:" + e.getMessage();
                    synchronized (HttpClientManager.lock) {
                        HttpClientManager.serverKeyCode = source;
                    }
                    HttpClientManager.keyType = 1;
                }
            }
        }
    }

    // Platform trust manager used to validate the server chain
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            // A factory initialised with a null KeyStore uses the platform's default trust store;
            // the first X509TrustManager it offers is returned.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("no default trust manager");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

}
