package jp.co.ixvano.carriermail;

/**
 * Holds an index and related state.
 */
public interface ViewStateHolder {

    /**
     * @param index new index
     */
    void setIndex(int index);

    int getIndex();

    CacheItem getSelection();

    int getCount();
}
