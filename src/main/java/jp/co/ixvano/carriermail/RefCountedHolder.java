/*
 * Wraps a ContentStore with a reference count that callers raise with retain and lower with
 * release. When the count is zero after a release, the store is closed if it is still open. All
 * state is read and changed through synchronized methods on the holder.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class RefCountedHolder {
	private static final boolean DEBUG = false;
	private final DcmPrettyLog log = (DcmPrettyLog) LogFactory
			.getLogger(StringResolver.valueOf("", 2107));

	private ContentStore value;
	private int refCount;

	public RefCountedHolder(ContentStore value) {
		this.value = value;
        this.refCount = 0;
	}
		
    synchronized public RefCountedHolder retain() {
    	refCount++;
    	return this;
    }
    
	synchronized public ContentStore getValue() {
		return value;
	}
	
	synchronized final public ContentStore setValue(ContentStore value) {
		this.value = value;
		return value;
	}
	
	synchronized final public boolean isValid() {
		boolean result = !value.isClosed();
		return result;
	}
	
	/**
	 * The count never drops below zero, so releasing a holder that was never retained closes its
	 * store at once; two retains followed by two releases close it on the second release.
	 */
	synchronized public void release() {
		if (refCount > 0) {
			this.refCount = refCount-1;
		}
		if (refCount == 0) {
			if (value != null && !value.isClosed()) {
				try {
					value.close();
				} catch (MailException10 e) {
				}
			}
		}
	}
	
	synchronized final public int getRefCount() {
		return refCount;
	}
	
	@Override
	public String toString() {
		String ret = null;
		try {
			ret = super.toString() + StringResolver.valueOf("", 5) + refCount + StringDecoder.lastIndexOf(-40, "") + value;
		} catch (CacheException5 e) {
		}
		return ret;
	}
}
