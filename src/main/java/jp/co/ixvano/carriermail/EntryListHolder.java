package jp.co.ixvano.carriermail;

/**
 * Exposes its entries as a BaseItem.ItemKind array, grouped under MailMarker4.
 */
public interface EntryListHolder extends MailMarker4 {
    BaseItem.ItemKind[] getEntries();
}
