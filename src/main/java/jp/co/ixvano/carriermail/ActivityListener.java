package jp.co.ixvano.carriermail;

/** A file-choosing screen's answers to its list: an item was chosen, or the selection was cleared. */
public interface ActivityListener {
    default void onSelectionCleared(int id) {
    }

    default void onItemChosen(int position) {
    }
}
