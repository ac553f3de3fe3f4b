package jp.co.ixvano.carriermail;

/**
 * The options that a receive task hands to one sync run (MailSyncer.sync, the cloud client's execute). The runs
 * read none of them yet: the first commit's callers only pass the object on.
 */
public class SyncOptions {
}
