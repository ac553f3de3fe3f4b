/*
 * Keeps a process-wide cache of RefCountedHolder objects keyed by string id. Entries are held
 * through weak references, so the cache alone never keeps a holder alive. getCached returns null
 * for a collected holder, and also for one whose store fails checkAvailable, which it removes.
 * Both methods synchronize on the shared instance.
 */
package jp.co.ixvano.carriermail;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class ObjectCache {
	private static final boolean DEBUG = false;
	private final static int MAX_SIZE = 10;
	private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 4));
	private static ObjectCache instance = null;
	private LruMap cache = new LruMap();
	
	public static ObjectCache getInstance() {
		if (instance == null) {
			instance = new ObjectCache();
		}
		return instance;
	}
	
	/**
	 * Built with the default LinkedHashMap constructor, so entries keep insertion order and get
	 * does not refresh them; putting an existing id again keeps its old position.
	 */
	static class LruMap extends LinkedHashMap<String, WeakReference<RefCountedHolder>> {
		private static final long serialVersionUID = 1L;

		public LruMap() {
			super();
		}
		
		// Drops the eldest entry once more than MAX_SIZE entries are held.
		@Override
		public boolean removeEldestEntry(Map.Entry<String, WeakReference<RefCountedHolder>> eldest) {
			boolean result = false;
			try {
				if (size() > MAX_SIZE) {
					result = true;
				}
			} catch (CacheException6 e) {
			}
			
			return result;
		}
	}
	
	synchronized public RefCountedHolder getCached(String id) {	
		RefCountedHolder item = null;
			WeakReference<RefCountedHolder> ref = cache.get(id);
			if (ref != null) {
				item = ref.get();
			}
			if (item != null) {
				ContentStore value = item.getValue();
				try {
					if (value != null) {
						value.checkAvailable();
					}
				} catch (MailException10 e) {
					log.error(StringDecoder.lastIndexOf(-88, "") + e);
					cache.remove(id);
					return null;
				} 
			}
		
		return item;
	}
	
	synchronized public void putCached(String id, RefCountedHolder data) {
		// Pruning collected entries first keeps dead references from counting toward MAX_SIZE;
		// with 10 entries of which 3 are cleared, the new put leaves 8 and evicts nothing live.
		for (Iterator<Map.Entry<String, WeakReference<RefCountedHolder>>> iterator = cache.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, WeakReference<RefCountedHolder>> entry = iterator.next();
			RefCountedHolder value = entry.getValue().get();
			if (value == null) {
				iterator.remove();
			}
		}
		WeakReference<RefCountedHolder> item  = new WeakReference<RefCountedHolder>(data);
		cache.put(id, item);
	}
}
