package jp.co.ixvano.carriermail;

/**
 * Gives the mail that MessagePreviewCache.saveMessage keeps as a preview file.
 */
public interface MailRetriever {

    MailMessage getMessage();
}
