/*
 * Builds a one-element TrustManager array holding an X.509 trust manager. The trust material comes
 * either from a key store file loaded with the given type and password, or from the platform
 * default trust store. Both paths initialise a TrustManagerFactory and take its first
 * X509TrustManager through findX509TrustManager.
 */
package jp.belsabex.android.internal.mua.sharedutil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManagerBuilder {

	public static TrustManager[] createApplicableTrustManager(boolean useKeyStore,
															  File keyfile,
															  String ks,
															  String kpw)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
			FileNotFoundException, IOException {

		X509TrustManager x509TrustManager = null;
		if (useKeyStore) {
			// keyfile must be non-null when useKeyStore is true; a missing file or a null password
			// fails here, before any store is opened.
			if (!keyfile.exists() || kpw == null) {
				throw new IOException("storefile or storepassword is NOT found");
			}
			KeyStore keyStore = KeyStore.getInstance(ks);
			BufferedInputStream in = null;
			FileInputStream fin = new FileInputStream(keyfile);
			try {
				in = new BufferedInputStream(fin, 8 * 1024);
				keyStore.load(in, kpw.toCharArray());
				in.close();
			} finally {
				// Closing fin in finally also covers the case where load throws before in is
				// closed.
				fin.close();
			}
			// This path fixes the factory algorithm to "X509", unlike the default algorithm used
			// on the other path.
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
			trustManagerFactory.init(keyStore);
			x509TrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
		} else {
			TrustManagerFactory trustManagerFactory =
					TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system default trust anchors.
			trustManagerFactory.init((KeyStore) null);
			x509TrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
		}
		// If no X509TrustManager was found, the array holds a single null element.
		return new TrustManager[]{x509TrustManager};
	}

	/**
	 * Returns the first X509TrustManager in array order, or null for a null array or an array
	 * without one.
	 */
	private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
		if (trustManagers != null) {
			for (TrustManager trustManager : trustManagers) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		}
		return null;
	}
}
