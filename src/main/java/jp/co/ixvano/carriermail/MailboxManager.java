package jp.co.ixvano.carriermail;

/**
 * Runs the mail checks of an account or a screen. Only the type is here yet (TaskFactory hands it out); its
 * members (start, sync, startSync, requestStop, the viewer listeners, TaskCallback) are not written.
 */
public class MailboxManager {
}
