package jp.co.ixvano.carriermail;

/** Told of each part while MessageParts.parseParts walks a mail (AttProvider collects the attachments so). */
public interface MessagePartListener {
    /** A part that holds no further parts, with its depth in the mail. */
    void onBodyPart(int level, jp.belsabex.android.mua.Part part);

    /** Every part, before its content is looked at. */
    void onPart(jp.belsabex.android.mua.Part part);

    /** A multipart content, before its parts are walked. */
    void onMultipart(jp.belsabex.android.mua.Multipart multipart);
}
