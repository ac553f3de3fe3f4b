package jp.co.ixvano.carriermail;

/** Told of the parts of a mail while TextUtil.processParts walks it (MailBodyProcessor converts their bodies so). */
public interface MessageListener {
    /** A multipart body, before its parts. */
    void onError(MultipartBody body);

    /** Each part. */
    void onItemChanged(MailPart item);

    /** A part that holds no further parts, with the caller's option. */
    void onItemReceived(int option, MailPart item);
}
