package jp.co.ixvano.carriermail;

/** Receives the links that {@link ClipboardFilter#findLinks} finds in a text, until it is cancelled. */
public interface TextInputHandler {
    /** A link from start to end (offsets in the whole text); false stops the search. */
    boolean addLink(int start, int end, CharSequence link);

    boolean isCanceled();
}
