package jp.co.ixvano.carriermail;

import java.util.ArrayList;

/**
 * Rules on the cache records that the stores hand out.
 */
public final class RecordFilter {
    private RecordFilter() {
    }

    /** The given records without the empty slots; an empty array for none. */
    public static CacheInfo[] normalizeRecords(CacheInfo[] records) {
        ArrayList<CacheInfo> result = new ArrayList<CacheInfo>();
        if (records != null) {
            for (CacheInfo record : records) {
                if (record != null) {
                    result.add(record);
                }
            }
        }
        return result.toArray(new CacheInfo[0]);
    }
}
