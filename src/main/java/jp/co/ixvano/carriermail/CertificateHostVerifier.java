/*
 * Checks a server certificate's names against the host of an SSL connection. verify logs the host,
 * the common names and the subject alternatives at debug level. It then warns when the trimmed
 * host differs from the first common name, and finally hands off to the inherited strict check,
 * which throws SSLException when no name matches. The warning only reports and runs before the
 * check, so it is logged even when the check then fails.
 */
package jp.co.ixvano.carriermail;

import java.util.Arrays;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;

public final class CertificateHostVerifier extends AbstractVerifier	{
	private static final Logger LOG = LogFactory.getLogger(StringDecoder.lastIndexOf(78, ""));

	@Override
	public final void verify(final String host, final String[] cns, final String[] subjectAlts) throws SSLException	{
		// The guard skips building the three debug strings, including the array renderings, when
		// debug output is off.
		if (LOG.isDebugEnabled())	{
			LOG.debug(StringResolver.valueOf("", 95) + host);
			LOG.debug(StringDecoder.lastIndexOf(55, "") + Arrays.toString(cns));
			LOG.debug(StringDecoder.lastIndexOf(3, "") + Arrays.toString(subjectAlts));
		}
		// The warning compares exact text only, so host mail.example.com against a first common
		// name of *.example.com still warns even if the strict check below accepts it. An empty or
		// null list of common names leaves cn null and also warns.
		this.warnOnMismatch(host, cns);
		// Passing true asks the inherited check for strict subdomain matching, where a wildcard
		// covers one level only; a mismatch throws SSLException out of verify.
		verify(host, cns, subjectAlts, true);
	}

	// Logs a warning when the host does not match the first common name
	private final void warnOnMismatch(final String host, final String[] cns)	{
			String hostn = null;
			if (host != null)	{
				hostn = host.trim();
			}

			String cn = null;
			if ((cns != null) && (cns.length >= 1))	{
				cn = cns[0];
			}

			// A null host still reaches a warning, which appends null to the message; no exception
			// is raised here.
			if (hostn == null)	{
				LOG.warn(StringDecoder.lastIndexOf(5, "") + hostn);
			} else if (!hostn.equalsIgnoreCase(cn))	{
				LOG.warn(StringResolver.valueOf("", 22) + hostn + StringResolver.valueOf("", 1225) + cn);
			}
	}
}
