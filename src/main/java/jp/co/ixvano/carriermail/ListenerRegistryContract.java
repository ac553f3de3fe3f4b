/*
 * Generic add, remove, clear and list contract; ListenerRegistry implements it for FolderObserver.
 */
package jp.co.ixvano.carriermail;

import java.util.List;

public interface ListenerRegistryContract <T> {
    void add2(final T item);
    void remove2(final T item);
    void clear();
    List<T> getAll();
}
