/*
 * A single shared instance, built in the static initializer, maps each message id to a fixed array
 * of CacheEntry slots, where null marks a free slot. put fetches or creates that array, then asks
 * findFreeSlot to drop entries whose files vanished and pick the lowest empty index. Only when
 * every slot is occupied does it sort by creation time and overwrite the first entry whose file it
 * deletes. remove clears a slot only after deleting the matching file. Both public mutators are
 * synchronized on the one instance, so they never interleave on the shared map.
 */
package jp.co.ixvano.carriermail;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Keeps up to five attachment file paths per message. When a message already
 * has five, the oldest existing file is deleted from the file system and its
 * slot is reused.
 */
public class AttachmentCache
{

  /**
   * Length of every per-message slot array and the bound of each scan over it.
   */
  private static final int
          MAX_ENTRIES = 5;

  private static Logger
          log;

  private static AttachmentCache
          instance;

  /**
   * Message id to its slot array; put registers a new array before filling it, so an id stays
   * mapped even if no path ends up stored.
   */
  private
  HashMap<String, CacheEntry[]> entries;

  /* -- Inner Class ----------------------------------------------------------------- */
  static class CacheEntry
  {
    /**
     * Set at construction; the eviction sort orders entries by it, oldest first.
     */
    private Date createdAt;
    private String path;

    public CacheEntry(String path)
    {
      this.createdAt = new Date();
      this.path = path;
    }

    public Date getCreatedAt()
    {
      return createdAt;
    }

    public String getPath()
    {
      return path;
    }

  }

  static
  {
    try
    {
      log = LogFactory.getLogger(TextResolver.valueOf("", 34));
      instance = new AttachmentCache();
    }
    catch (MailCacheException e)
    {
    }
  }

  private AttachmentCache()
  {
    try
    {
      entries = new HashMap<String, CacheEntry[]>();
    }
    catch (MailCacheException ignore)
    {
    }
  }

  public static AttachmentCache getInstance()
  {
    return instance;
  }

  private final CacheEntry[] findEntries(String messageId)
  {
    CacheEntry[] entryArray = null;

    try
    {
      // A null id raises IllegalArgumentException, which the MailCacheException catch does not
      // stop, so it leaves this method.
      if (messageId == null)
      {
        throw new IllegalArgumentException();
      }

      entryArray = entries.get(messageId);
    }
    catch (MailCacheException ignore)
    {
    }

    return entryArray;
  }


  private final int removeMissingFiles(CacheEntry[] entryArray)
  {
    int removed = 0;

    try
    {
      for (int i = 0; i < MAX_ENTRIES; i++)
      {
        CacheEntry entry = entryArray[i];

        File f = new File(entry.getPath());
        if (!f.exists())
        {
          entryArray[i] = null;
          removed++;
        }
      }
    }
    catch (MailCacheException ignore)
    {
      removed = 0;
    }

    return removed;
  }

  /** Clears slots whose file is gone and returns the first free slot, or -1 if none. */
  private final int findFreeSlot(CacheEntry[] entryArray)
  {
    int nextFreeSlot = 0;

    try
    {
      for (int i = 0; i < MAX_ENTRIES; i++)
      {
        CacheEntry entry = entryArray[i];
        if (entry != null)
        {
          File f = new File(entry.getPath());
          if (!f.exists())
          {
            entryArray[i] = null;
          }

        }
      }

      // Example: slots 0 and 1 hold existing files, slot 2's file was deleted, and slots 3 and 4
      // are null; the first pass nulls slot 2 and this pass returns 2.
      for (int i = 0; i < MAX_ENTRIES; i++)
      {
        if (entryArray[i] == null)
        {
          return i;
        }
      }

      nextFreeSlot = -1;
    }
    catch (MailCacheException ignore)
    {
    }

    return nextFreeSlot;
  }

  /**
   * A null or empty id or path raises IllegalArgumentException to the caller. Returns true when
   * the path went into a free slot or replaced an evicted entry. Returns false when no entry's
   * file both exists and deletes, or when a MailCacheException occurs.
   */
  public synchronized boolean put(String messageId, String path)
  {
    boolean wasPut = true;

    try
    {
      if (messageId == null || messageId.length() == 0 ||
              path == null || path.length() == 0)
      {
        throw new IllegalArgumentException();
      }

      CacheEntry[] entryArray = findEntries(messageId);
      if (entryArray == null)
      {
        entryArray = new CacheEntry[MAX_ENTRIES];
        entries.put(messageId, entryArray);
      }

      CacheEntry entry = new CacheEntry(path);
      int i = findFreeSlot(entryArray);
      if (i >= 0)
      {
        entryArray[i] = entry;
        return wasPut;
      }

      // Oldest entries first, so the oldest existing file is replaced.
      Arrays.sort(entryArray, new Comparator ()
      {
        @Override public int compare(Object ea, Object eb)
        {
          int comparison = 0;

          try
          {
            comparison = compareEntries(
                    (CacheEntry) ea,
                    (CacheEntry) eb);
          }
          catch (MailCacheException ignore)
          {
          }

          return comparison;
        }

        public int compareEntries(CacheEntry ea, CacheEntry eb)
        {
          int comparison = 0;

          try
          {
            // Ascending Date order puts the oldest entry at index 0; the sort reorders the array
            // held in the map, so slot positions change for later calls.
            comparison = ea.getCreatedAt().compareTo(eb.getCreatedAt());
          }
          catch (MailCacheException e)
          {
          }

          return comparison;
        }
      });

      boolean idxFound = false;
      // Goes from oldest to newest and evicts the first entry whose file exists and deletes; if
      // deleting the oldest file fails, the second oldest is tried next.
      for (int idx = 0; idx < MAX_ENTRIES; idx++)
      {
        File f = new File(entryArray[idx].getPath());

        if (f.exists())
        {
          if (f.delete())
          {
            idxFound = true;
            entryArray[idx] = entry;
            break;
          }
        }

      }

      if (!idxFound)
      {
        wasPut = false;
      }

    }
    catch (MailCacheException ignore)
    {
      wasPut = false;
    }

    return wasPut;
  }

  /**
   * Deletes the file of the first slot whose path equals the given one, and clears that slot only
   * if the deletion succeeds. A matching slot whose file is missing or cannot be deleted is
   * skipped and kept. Unknown ids return false; null or empty arguments raise
   * IllegalArgumentException.
   */
  public synchronized boolean remove(String messageId, String path)
  {
    boolean wasRemoved = false;

    try
    {
      if (messageId == null || messageId.length() == 0 ||
              path == null || path.length() == 0)
      {
        throw new IllegalArgumentException();
      }

      CacheEntry[] entryArray = findEntries(messageId);
      if (entryArray != null)
      {
        for (int i = 0; i < MAX_ENTRIES; i++)
        {
          if (entryArray[i] != null && entryArray[i].getPath().equals(path))
          {
            File f = new File(entryArray[i].getPath());

            if (f.exists())
            {
              if (f.delete())
              {
                entryArray[i] = null;
                wasRemoved = true;
                break;
              }
            }
          }
        }
      }
    }
    catch (MailCacheException ignore)
    {
    }

    return wasRemoved;
  }
}
