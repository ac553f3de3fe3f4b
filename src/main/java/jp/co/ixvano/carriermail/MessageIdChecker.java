package jp.co.ixvano.carriermail;

/** Checks the message id that another app hands in to open a mail: a Message-ID, left@right, optionally in <>. */
public final class MessageIdChecker {

    private MessageIdChecker() {
    }

    public static boolean isValid(String messageId) {
        if (messageId == null) {
            return false;
        }
        String id = messageId;
        if (id.startsWith("<") && id.endsWith(">") && id.length() > 1) {
            id = id.substring(1, id.length() - 1);
        }
        int at = id.indexOf('@');
        return at > 0 && at == id.lastIndexOf('@') && at < id.length() - 1 && !id.matches(".*[\\s<>].*");
    }
}
