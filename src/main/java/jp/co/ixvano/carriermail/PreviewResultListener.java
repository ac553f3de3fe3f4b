package jp.co.ixvano.carriermail;

/**
 * Hears how making a thumbnail of a mail preview went: its progress, then the result code and the thumbnail's path
 * (the first commit's ResultListener: the same two callbacks).
 */
public interface PreviewResultListener extends ResultListener {
}
