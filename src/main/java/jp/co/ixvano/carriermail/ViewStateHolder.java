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

    RingSettings getSelection();

    int getCount();
}
