package jp.co.ixvano.carriermail;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ObjectPool {
    
    /**
     * Only packets listed here can be recycled, so recycling a packet twice, or one not obtained
     * here, does nothing.
     */
    private static List<MessagePacket> inUse = new ArrayList<MessagePacket>();
    private static List<SoftReference<MessagePacket>> pool = new ArrayList<SoftReference<MessagePacket>>();
    
    /**
     * Obtains a packet from the pool and sets its kind.
     * Return it with recycle when it is no longer used.
     */
    public static MessagePacket obtain(int spanType) {
        // Returns null if a PoolException escapes.
        MessagePacket rc=null;
        try {
            rc=obtainInstance();
            rc.kind=spanType;
        } catch (PoolException e) {
        }
        return rc;
    }
    
    /**
     * Obtains a packet from the pool, or a new one if none can be reused.
     * Return it with recycle when it is no longer used.
     */
    public static MessagePacket obtainInstance() {
        
        // Both lists are read and changed only while holding the inUse lock.
        synchronized (inUse) {

            // retrieve a poolable object from soft reference pool
            MessagePacket j = pollReusable(pool);
            
            if (j == null)
                j = new MessagePacket();
            
            // track objects in memory
            inUse.add(j);
            return j;
        }
    }    
    
    
    /**
     * Retrieves a valid object from the soft reference pool of reuseable objects.
     * Cleared soft references are removed from the list on the way.
     */
    private static MessagePacket pollReusable(
            List<SoftReference<MessagePacket>> queue) {
        MessagePacket rc = null;
        
        // References the GC has cleared return null and are dropped. Polling goes on until a live
        // packet is found or the list is empty.
        while (rc == null && 0 < queue.size()) {
            
            // retrieve the reuseable object from the soft reference list
            rc = queue.remove(0).get();
        }
        return rc;
    }    
    
 
    
    /**
     * Clears a packet in use and puts it back into the pool.
     */
    public static void recycle(MessagePacket packet) {
        synchronized (inUse) {
            
            if (inUse.remove(packet)) {
                // free the previous allocated memory
                packet.clear();
                // make the softreference available for the GC
                pool.add(new SoftReference<MessagePacket>(packet));
            }
        }
    }

    private static final boolean DEBUG = false;
    private static final String CLASS_NAME = ObjectPool.class.getCanonicalName();

}
