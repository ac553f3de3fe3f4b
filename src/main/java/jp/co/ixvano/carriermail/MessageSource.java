package jp.co.ixvano.carriermail;

/**
 * Gives the mail, as read from its source, that MessagePreviewCache.saveMessageRaw keeps as a preview file.
 */
public interface MessageSource {

    ContentWriter getContent(boolean load);
}
