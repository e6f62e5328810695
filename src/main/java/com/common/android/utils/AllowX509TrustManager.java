/*
 * Supplies an X509TrustManager whose client and server checks return without throwing for checked
 * certificate problems, plus two static helpers that build a TLS SSLContext around it. Both
 * helpers fill the shared static trustManagers array on their first call and reuse it afterwards.
 * getSSLSocketFactory hands the resulting socket factory to the caller. allowAllSSL installs it as
 * the default factory for HttpsURLConnection across the whole process.
 */
package com.common.android.utils;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class AllowX509TrustManager implements X509TrustManager {

    private static final String TAG = "AllowX509TrustManager";

    /**
     * Zero-length array shared by every instance and returned as-is by getAcceptedIssuers.
     */
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

    /**
     * Filled lazily with a single instance by whichever helper runs first, then reused by both, so
     * one trust manager object backs every context built here.
     */
    private static TrustManager[] trustManagers;

    /**
     * The empty body returns normally for any chain and auth type, including null.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // A null chain skips the loop and the method returns normally; an empty array does the
        // same.
        if (null != x509Certificates) {
            for (X509Certificate cert : x509Certificates) {
                try {
                    // A date failure is only logged, and the loop still goes on to the signature
                    // check for the same certificate.
                    cert.checkValidity();
                } catch (CertificateExpiredException e) {
                    Log.w(TAG, "checkServerTrusted: CertificateExpiredException:" + e.getLocalizedMessage());
                } catch (CertificateNotYetValidException e) {
                    Log.w(TAG, "checkServerTrusted: CertificateNotYetValidException:" + e.getLocalizedMessage());
                }

                try {
                    // Verifies each certificate against its own public key, so only a certificate
                    // signed by that key passes. Every checked exception is caught below and
                    // logged, so the method still returns normally. The two subclass catches must
                    // stay above the CertificateException catch, because Java rejects a subclass
                    // catch placed after its superclass.
                    cert.verify(cert.getPublicKey());
                } catch (CertificateExpiredException e) {
                    Log.w(TAG, "checkServerTrusted: CertificateExpiredException:" + e.getLocalizedMessage());
                } catch (CertificateNotYetValidException e) {
                    Log.w(TAG, "checkServerTrusted: CertificateNotYetValidException:" + e.getLocalizedMessage());
                } catch (CertificateException e) {
                    Log.w(TAG, "Throw checkClientTrusted: " + e.getLocalizedMessage());
                } catch (NoSuchAlgorithmException e) {
                    Log.w(TAG, "checkServerTrusted: NoSuchAlgorithmException:" + e.getLocalizedMessage());
                } catch (InvalidKeyException e) {
                    Log.w(TAG, "checkServerTrusted: InvalidKeyException:" + e.getLocalizedMessage());
                } catch (NoSuchProviderException e) {
                    Log.w(TAG, "checkServerTrusted: NoSuchProviderException:" + e.getLocalizedMessage());
                } catch (SignatureException e) {
                    Log.w(TAG, "checkServerTrusted: SignatureException:" + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return _AcceptedIssuers;
    }

    /**
     * Returns the socket factory of a fresh TLS context on each call; the result is null when
     * SSLContext.getInstance throws, because that exception is only printed.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new AllowX509TrustManager()};
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers leave key selection to the installed providers' defaults, while
            // the shared trustManagers array takes the place of the platform's default trust
            // checks.
            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        SSLSocketFactory ssfFactory = null;
        if (sslContext != null) {
            ssfFactory = sslContext.getSocketFactory();
        }

        return ssfFactory;
    }

    /**
     * Builds a new TLS context on each call and sets its factory as the HttpsURLConnection
     * default, which then applies to connections created afterwards.
     */
    public static void allowAllSSL() {
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new AllowX509TrustManager()};
        }

        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
