package jp.co.ixvano.carriermail;

import java.io.File;
import java.util.Date;

/**
 * An entry for cacheable data.
 *
 * Holds the key, sequence, size and state flags of a cache item.
 */
public final class CacheEntry {

    /** status values */
    public static final int STATUS_NONE = -1;

    /**
     * Status values are bit flags: QUEUED is 1 and ACTIVE is 2.
     */
    public static final int STATUS_QUEUED = 1 << 0;

    public static final int STATUS_ACTIVE = 1 << 1;

    /**
     * DONE is 1 | 1 << 1 = 3, so a masked test for QUEUED or ACTIVE also matches DONE. STATUS_NONE
     * is -1, which has every bit set: -1 & 1 == 1. Compare NONE and DONE with == rather than
     * masks.
     */
    public static final int STATUS_DONE = 1 << 0 | 1 << 1;

    /** unset value for optional fields */
    public static final int UNSET = -1;

    /** the key */
    private String key;

    /** the message */
    private ContentStore message;

    /** the cached file */
    private File file;

    /** the status */
    private int status = STATUS_NONE;

    /** the sequence number of this cache item */
    private long sequence;

    /** the position in the cache */
    private long position = UNSET;

    /** size of this item */
    private long size;

    /** date stored (for expiry) */
    private Date lastUsed;

    /** url of this entry */
    private String url;

    /** dirty flag */
    private boolean dirty = false;

    /** enabled flag */
    private boolean enabled = true;

    /** locked flag */
    private boolean locked = false;

    /** pending flag */
    private boolean pending = false;

    /** deleted flag */
    private boolean deleted = false;

    /**
     * Constructor that sets basics only.
     *
     * @param seq the sequence number of the request
     * @param s the size of the item
     * @param k the key
     */
    public CacheEntry(long seq, long s, String k) {
        // The url starts null and lastUsed starts at construction time. The position stays UNSET
        // until setPosition.
        setSequence(seq);
        setSize(s);
        setLastUsed(new Date());
        setKey(k);
        setUrl(null);
    }

    /**
     * Constructor for an entry with a url.
     *
     * @param u the url
     * @param k the key
     */
    public CacheEntry(String u, String k) {
        // Sequence and size stay UNSET (-1) until set, so callers must not treat -1 as a real
        // size.
        setSequence(UNSET);
        setSize(UNSET);
        setUrl(u);
        setLastUsed(new Date());
        setKey(k);
    }

    /**
     * Expire check.
     *
     * The item is expired if it was last used more than ten minutes ago.
     *
     * @return true if expired, false if not
     */
    public boolean isExpired() {
        boolean expired = false;

        try {
            // set the max time here
            long now = new Date().getTime();
            // The cutoff is now minus 600000 ms. For example, with now = 1000000, the cutoff is
            // 400000. An entry last used at 399999 is expired; one at 400000 is not, because
            // before() is strict.
            Date then = new Date(now - 10* 60 * 1000L);

            // get out if last used (ie, saved) is before then
            if (lastUsed.before(then)) {
                // A null lastUsed throws NullPointerException at the check above, which the
                // CarrierMailFault07 catch does not cover.
                expired = true;
            }
        } catch (CarrierMailFault07 ex) {
        }
        return expired;
    }

    /**
     * Returns the file.
     *
     * @return the file
     */
    public File getFile() {
        return file;
    }

    /**
     * Sets the file.
     *
     * @param f the file
     */
    public void setFile(File f) {
        try {
            this.file = f;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Returns the status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status.
     *
     * @param s the status
     */
    public void setStatus(int s) {
        try {
            this.status = s;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Returns the position.
     *
     * @return the position
     */
    public long getPosition() {
        return position;
    }

    /**
     * Sets the position.
     *
     * @param p the position
     */
    public void setPosition(long p) {
        try {
            this.position = p;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Returns the dirty flag.
     *
     * @return the dirty flag
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Sets the dirty flag.
     *
     * @param d the dirty flag
     */
    public void setDirty(boolean d) {
        try {
            this.dirty = d;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Returns the enabled flag.
     *
     * @return the enabled flag
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the enabled flag.
     *
     * @param e the enabled flag
     */
    public void setEnabled(boolean e) {
        try {
            this.enabled = e;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Returns the lock flag.
     *
     * @return the lock flag
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Sets the locked flag.
     *
     * @param l the locked flag
     */
    public void setLocked(boolean l) {
        try {
            this.locked = l;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Returns the pending flag.
     *
     * @return the pending flag
     */
    public boolean isPending() {
        return pending;
    }

    /**
     * Sets the pending flag.
     *
     * @param p the pending flag
     */
    public void setPending(boolean p) {
        try {
            this.pending = p;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Returns the deleted flag.
     *
     * @return the deleted flag
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Sets the deleted flag.
     *
     * @param d the deleted flag
     */
    public void setDeleted(boolean d) {
        try {
            this.deleted = d;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Returns the message.
     *
     * @return the message
     */
    public ContentStore getMessage() {
        return message;
    }

    /**
     * Sets the message.
     *
     * @param m the message
     */
    public void setMessage(ContentStore m) {
        try {
            this.message = m;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Returns whether this key matches.
     * @param k the key
     * @return true if matches else false
     */
    public boolean matchesKey(String k) {
        boolean matches = false;
        try {
            // A null key throws NullPointerException here; a null argument only returns false.
            matches = key.equals(k);
        } catch (CarrierMailFault07 ex) {
        }
        return matches;
    }

    /**
     * Returns the key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the key.
     *
     * @param k the key
     */
    public void setKey(String k) {
        try {
            this.key = k;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Gets the sequence number.
     *
     * @return the sequence
     */
    public long getSequence() {
        return sequence;
    }

    /**
     * Sets the sequence number.
     *
     * @param s the sequence number
     */
    public void setSequence(long s) {
        try {
            this.sequence = s;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Gets the size.
     *
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * Sets the size.
     *
     * @param s the size
     */
    public void setSize(long s) {
        try {
            this.size = s;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Gets the last used date.
     *
     * @return the last used date
     */
    public Date getLastUsed() {
        // Returns the stored Date itself, so changing it moves this entry's expiry.
        return lastUsed;
    }

    /**
     * Sets the last used date.
     *
     * @param l the last used date
     */
    public void setLastUsed(Date l) {
        try {
            // Keeps the caller's Date reference, so later changes by the caller affect isExpired.
            this.lastUsed = l;
        } catch (CarrierMailFault07 ex) {
        }
    }

    /**
     * Gets the url.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the url.
     *
     * @param u the url
     */
    public void setUrl(String u) {
        try {
            this.url = u;
        } catch (CarrierMailFault07 ex) {
        }
    }

}
