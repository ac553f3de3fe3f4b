package jp.co.ixvano.carriermail;

/**
 * The mail being composed or reported, as CarrierMailApplication keeps it (its config store). The full class stands
 * in the tree as RecipientSource (the same members: mail id and mode, OnResultListener, register, getTempDir,
 * getItemStore, getStoredCount, cancelTasks, release, startSync ...), which does not compile yet; once it does, the
 * callers of this name are pointed at it.
 */
public class MailSyncManager2 {
}
