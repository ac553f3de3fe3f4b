package jp.co.ixvano.carriermail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenerRegistry<T> implements ListenerRegistryContract <T> {
    private final CopyOnWriteArrayList<T> items = new CopyOnWriteArrayList<T>();

    @Override
    public void add2(final T item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    @Override
    public void remove2(final T item) {
        if (item != null && items.contains(item)) {
            items.remove(item);
        }
    }

    @Override
    public void clear() {
    	
    	try
    	{
        	items.clear();
    	}
    	catch ( ListStateException e )
    	{}
    }

    @Override
    public List<T> getAll() {
        return items;
    }
}
