package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An ordered list of pairs.
 *
 */
public final class PairList {

    /** the list of pairs as arrays of size 2 */
    private final ArrayList<String[]> pairs = new ArrayList<String[]>();

    /**
     * Constructor.
     */
    private PairList() {
    }

    /**
     * Creates this class.
     *
     * @return a pair list
     */
    public static PairList create() {
        // The only way to get an instance, since the constructor is private.
        try {
            return new PairList();
        } catch (CarrierMailFault16 ex) {
            return null;
        }
    }

    /**
     * Returns the size of this list.
     *
     * @return size of the list
     */
    public int size() {
        int size = 0;
        try {
            size = pairs.size();
        } catch (CarrierMailFault16 ex) {
        }
        return size;
    }

    /**
     * Returns the first of the pair.
     *
     * @param index the index to find the tuple
     * @return the value found
     */
    public String getFirst(int index) {
        String value = null;
        try {
            // An index out of range throws IndexOutOfBoundsException from ArrayList, which this
            // catch does not cover.
            value = pairs.get(index)[0];
        } catch (CarrierMailFault16 ex) {
        }
        return value;
    }

    /**
     * Returns the second of the pair.
     *
     * @param index the index to find the tuple
     * @return the value found
     */
    public String getSecond(int index) {
        String value = null;
        try {
            value = pairs.get(index)[1];
        } catch (CarrierMailFault16 ex) {
        }
        return value;
    }

    /**
     * Add a key/value pair.
     *
     * @param key the key to add
     * @param value the value to add
     * @return the pair list added to
     */
    public PairList add(String key, String value) {
        PairList list = this;
        try {
            // Duplicates are allowed and insertion order is kept. Returning this allows chaining:
            // create().add("a", "1").add("b", "2").
            pairs.add((new String[] { key, value }));
        } catch (CarrierMailFault16 ex) {
            list = null;
        }
        return list;
    }

    /**
     * Insert into the list at the given index.
     *
     * @param index the index to use
     * @param key the key to add
     * @param value the value to add
     */
    public void insert(int index, String key, String value) {
        try {
            // Valid indexes are 0 to size(). Later pairs shift up by one.
            pairs.add(index, (new String[] { key, value }));
        } catch (CarrierMailFault16 ex) {
        }
    }

    /**
     * Removes a pair from the list by the first field.
     *
     * @param key the key associated with the first element
     * @return the updated pair list
     */
    public PairList removeByFirst(String key) {
        PairList list = this;
        try {
            Iterator<String[]> iter = pairs.iterator();
            while (iter.hasNext()) {
                // Removes every pair whose first equals the key. For example, [a=1, b=2, a=3]
                // becomes [b=2]. Iterator.remove avoids ConcurrentModificationException, and a
                // pair with a null first throws NullPointerException.
                if ((iter.next())[0].equals(key)) {
                    iter.remove();
                }
            }
        } catch (CarrierMailFault16 ex) {
            list = null;

        }
        return list;
    }

    /**
     * Removes a pair at the index position.
     *
     * @param index the index to remove
     */
    public void removeAt(int index) {
        try {
            // Later pairs shift down by one.
            pairs.remove(index);
        } catch (CarrierMailFault16 ex) {
        }
    }

}
