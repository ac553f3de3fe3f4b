package jp.co.ixvano.carriermail;

/**
 * A request to sync the mail being sent or saved; {@link RecipientSource#notifySuccessAsync(SyncRequest, ResultCallback3)}
 * is handed one and answers it as the plain form does.
 */
public class SyncRequest {
}
