package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.MailFolder.FolderId;

/**
 * Which folder of the account a mail file lies in.
 */
public final class FolderUtils {
    private FolderUtils() {
    }

    /** Whether the account files the mail at the path under its sent folder. */
    public static boolean isSent(MailStore3 account, String path) {
        if (account == null || path == null) {
            return false;
        }
        MailFolder sent = MessageCache.getSpecialItem(FolderId.SENT);
        return sent != null && sent.getName() != null && sent.getName().equals(account.findFolderName(path));
    }
}
