package jp.co.ixvano.carriermail;

import java.io.File;

/** Releases the temporary files that hold the bodies of mails and parts. */
public final class MessageCleaner {

    private MessageCleaner() {
    }

    /** Deletes the temporary file behind a body that is no longer used; other bodies hold none. */
    public static void discard(final Attachment2 body) {
        if (body instanceof TempDirContent) {
            ((TempDirContent) body).delete();
        } else if (body instanceof TempFileContent) {
            final File file = new File(((TempFileContent) body).getPath());
            file.delete();
        }
    }

    /**
     * The value that a received mail carries in its body for the mail's row (MailSyncer stores it as the mail's
     * address). The marker that the body is searched for is stripped from the tree, so nothing is found: null.
     */
    public static String extractAddress(final ContentWriter mail) {
        return null;
    }

    /**
     * The value that an imported mail carries in its body (CarrierMailUploader stores it as the mail's info). The
     * marker that the body is searched for is stripped from the tree, so nothing is found: null.
     */
    public static String extractInfo(final ContentWriter mail) {
        return null;
    }

    /**
     * The media type and path of the temporary file that holds a part's body, or null when the body is not held
     * in one.
     */
    public static String[] resolveTempInfo(final MailPart part) throws MailException10 {
        final Attachment2 body = part.getBody();
        if (!(body instanceof TempFileContent)) {
            return null;
        }
        final TempFileContent content = (TempFileContent) body;
        return new String[] { content.getMediaType(), content.getPath() };
    }
}
