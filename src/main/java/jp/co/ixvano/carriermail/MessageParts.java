package jp.co.ixvano.carriermail;

public class MessageParts {
    public static String[] getContentInfo(jp.belsabex.android.mua.Content a0) { return null; }

    /**
     * Walks the part tree of a mail: each part goes to onPart; a multipart content goes to onMultipart and its parts
     * are walked one level deeper; a part with any other content goes to onBodyPart with its level. The two flags
     * are the caller's (AttProvider passes false, false); their use is not in the tree.
     */
    public static void parseParts(jp.belsabex.android.mua.Part part, boolean a1, boolean a2, int level,
            MessagePartListener listener) throws jp.belsabex.android.mua.MessagingException {
        listener.onPart(part);
        jp.belsabex.android.mua.Content content = part.getContent();
        if (content instanceof jp.belsabex.android.mua.Multipart) {
            jp.belsabex.android.mua.Multipart multipart = (jp.belsabex.android.mua.Multipart) content;
            listener.onMultipart(multipart);
            for (int i = 0; i < multipart.getCount(); i++) {
                parseParts(multipart.getBodyPart(i), a1, a2, level + 1, listener);
            }
        } else {
            listener.onBodyPart(level, part);
        }
    }
}
