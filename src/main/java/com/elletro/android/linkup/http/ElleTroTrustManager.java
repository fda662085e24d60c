/*
 * Builds an SSLContext whose trust managers come from the single X.509 certificate bundled as a
 * classpath resource. init reads the certificate, places it in an empty in-memory key store,
 * derives trust managers from that store and keeps the resulting context in a static field.
 * getSSLContext hands that field out, so init has to succeed before HTTPS callers ask for it.
 */
package com.elletro.android.linkup.http;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ElleTroTrustManager {

	private static ElleTroTrustManager instance;

	private static SSLContext sslContext;

	private static final String TAG = ElleTroTrustManager.class.getSimpleName();

	public static boolean init() {
		// The instance is created once and serves only to reach the class loader below.
		if (ElleTroTrustManager.instance == null)
			ElleTroTrustManager.instance = new ElleTroTrustManager();

		boolean ret = false;

		try {

			// Create a CertificateFactory to generate a CA certificate
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// Add the certificate resource into a stream
			String certificatePath = "res/raw/server.cert";
			
			ClassLoader classLoader = ElleTroTrustManager.instance.getClass().getClassLoader();
			InputStream caInput = classLoader.getResourceAsStream(certificatePath);

			Certificate ca;
			try {
				// Generate the CA certificate in X.509 format
				ca = cf.generateCertificate(caInput);
				Log.i(TAG, "Generated certificate : CA=" + ((X509Certificate) ca).getSubjectDN());
			} finally {
				caInput.close();
			}

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();

            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream initialises an empty key store; setting an entry on a
            // store that was never loaded throws KeyStoreException.
            keyStore.load(null, null);
			
			keyStore.setCertificateEntry("ca", ca);

			// Create a new TrustManager that trusts the CA in our stream
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);

			tmf.init(keyStore);

			sslContext = SSLContext.getInstance("SSL");
			// Null key managers means no client certificate is offered, and a null SecureRandom
			// leaves the default source in use.
			sslContext.init(null, tmf.getTrustManagers(), null);

			ret = true;
		} catch (CertificateException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} catch (KeyManagementException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return ret;
	}

	/**
	 * Returns null until init has assigned the context; each later successful init replaces it.
	 */
	public static SSLContext getSSLContext() {
		return sslContext;
	}



}
