/*
 * Derives a carrier name from the application identifier by hashing it and caching the hex result
 * per identifier in a shared concurrent map. getCarrierName builds on getCarrierId, and
 * getCarrierNameOrNull wraps getCarrierName to absorb MailException7.
 */
package jp.co.ixvano.carriermail;

import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class CarrierNameResolver {

	private static final String EMPTY = "";
	
	private static final boolean DEBUG_ENABLED;

	private static final ConcurrentHashMap<String, String> cache;
	
	private static final DcmPrettyLog log;

	static {
		DEBUG_ENABLED = false;
		cache = new ConcurrentHashMap<String, String>();
		// If the logger lookup throws MailException7, log is left null.
		DcmPrettyLog logger = null;
		try {
			logger = LogFactory.getLogger(StringResolver.valueOf(EMPTY,
					42));
		} catch (MailException7 exception) {
		}
		log = logger;
	}

	public static String getCarrierId() {
		String newid = AppContext.getIdentifier();
		// An empty identifier is logged by its length, which is always 0 here, and is then treated
		// as absent.
		if (newid != null && newid.length() == 0) {
			log.info(StringResolver.valueOf(EMPTY, 4) + newid.length());
			newid = null;
		}
		// A non-null identifier is returned only when it begins with the string from
		// StringDecoder; otherwise the result is null.
		if (newid == null || newid.indexOf(StringDecoder.lastIndexOf(111, EMPTY)) == 0) {
			return newid;
		}
		return null;
	}

	public static String getCarrierName() {
		String cName = getCarrierId();
		if (cName == null) {
			return null;
		}
		String name = cache.get(cName);
		if (name == null) {
			// On a cache miss the identifier's MD5 is rendered as hex and interned. putIfAbsent
			// keeps the first value stored when threads race, though this call returns the name it
			// computed itself.
			String s = HashUtils.toHex(HashUtils.md5Hex(cName));
			if (s != null) {
				name = s.intern();
				String hold = cache.putIfAbsent(cName, name);
			} else {
				log.error(StringResolver.valueOf(EMPTY, 5) + s);
			}
		}
		return name;
	}

	public static String getCarrierNameOrNull() {
        String s=null;
        try {
            // A MailException7 thrown anywhere in the lookup leaves s as null.
            s = getCarrierName();
            if (s == null) {
                s=null;
            }
        } catch (MailException7 exception) {

        }
        return s;
    }
}
