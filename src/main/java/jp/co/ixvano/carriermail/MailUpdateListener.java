/*
 * Reports item ranges, given as start index and count, that changed or were removed.
 */
package jp.co.ixvano.carriermail;

public interface MailUpdateListener {
    public void onUpdate(int startIndex, int itemCount);
    public void onRemove(int index, int count);
}
