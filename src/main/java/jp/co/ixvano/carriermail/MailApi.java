/*
 * Declares mail operations an implementation must provide: createMail returns an android.net.Uri
 * for an account, cancelMail and commitMail act on a URI given as a String, and every other method
 * takes a MailListRequest and returns a MailStream. The query methods come in parallel inbox,
 * sentbox and outbox sets, further split into local and cloud, period, protected, count, id and
 * folder variants. No call order, threading rule or failure behaviour is fixed here; each
 * implementation defines them.
 */
package jp.co.ixvano.carriermail;

import android.net.Uri;

public interface MailApi {
	public Uri createMail(String account);
	
	/**
	 * Takes the URI as a String while createMail returns a Uri, so a caller holding createMail's
	 * result must pass its string form.
	 */
	public void cancelMail(String uri);

	/**
	 * Unlike cancelMail, reports its outcome to the caller as a boolean.
	 */
	public boolean commitMail(String uri);

	public MailStream getDisplayName(MailListRequest mailListRequest);
	
	public MailStream getMailStream(MailListRequest mailListRequest);

	public MailStream getInboxIds(MailListRequest mailListRequest);

	public MailStream getSentboxIds(MailListRequest mailListRequest);

	public MailStream getOutboxIds(MailListRequest mailListRequest);

	public MailStream getTextBody(MailListRequest mailListRequest);

	/**
	 * getInboxMailCount and getInboxCount are separate methods with identical signatures, and,
	 * like every count method here, return the count inside a MailStream rather than as a number.
	 */
	public MailStream getInboxMailCount(MailListRequest mailListRequest);

	public MailStream getSentboxMailCount(MailListRequest mailListRequest);

	public MailStream getOutboxMailCount(MailListRequest mailListRequest);

	public MailStream getLocalInboxMailStream(MailListRequest mailListRequest);

	public MailStream getLocalSentboxMailStream(MailListRequest mailListRequest);

	public MailStream getLocalOutboxMailStream(MailListRequest mailListRequest);

	public MailStream getCloudInboxMailStream(MailListRequest mailListRequest);

	public MailStream getCloudSentboxMailStream(MailListRequest mailListRequest);

	public MailStream getCloudOutboxMailStream(MailListRequest mailListRequest);

	public MailStream getLocalInboxPeriodMailStream(MailListRequest mailListRequest);

	public MailStream getLocalSentboxPeriodMailStream(MailListRequest mailListRequest);

	public MailStream getCloudInboxPeriodMailStream(MailListRequest mailListRequest);

	public MailStream getCloudSentboxPeriodMailStream(MailListRequest mailListRequest);

	public MailStream getCloudOutboxPeriodMailStream(MailListRequest mailListRequest);

	public MailStream getLocalOutboxPeriodMailStream(MailListRequest mailListRequest);

	public MailStream getInboxFolderIds(MailListRequest mailListRequest);

	public MailStream getSentboxFolderIds(MailListRequest mailListRequest);

	public MailStream getOutboxFolderIds(MailListRequest mailListRequest);

	public MailStream getInboxCount(MailListRequest mailListRequest);

	public MailStream getSentboxCount(MailListRequest mailListRequest);

	public MailStream getOutboxCount(MailListRequest mailListRequest);

	/**
	 * The WithStart and FromPosition variants take nothing beyond a MailListRequest, so any start
	 * index or position must travel inside that request.
	 */
	public MailStream getInboxIdsWithStart(MailListRequest mailListRequest);

	public MailStream getSentboxIdsWithStart(MailListRequest mailListRequest);

	public MailStream getOutboxIdsWithStart(MailListRequest mailListRequest);

	public MailStream getInboxIdsFromPosition(MailListRequest mailListRequest);

	public MailStream getSentboxIdsFromPosition(MailListRequest mailListRequest);

	public MailStream getOutboxIdsFromPosition(MailListRequest mailListRequest);

	public MailStream getMailsIsRead(MailListRequest mailListRequest);

	public MailStream getMailFolderId(MailListRequest mailListRequest);

	public MailStream getFolderCount(MailListRequest mailListRequest);

	public MailStream getFolderIds(MailListRequest mailListRequest);

	public MailStream getFolderIdsWithStart(MailListRequest mailListRequest);

	public MailStream getLocalInboxProtectedMailStream(MailListRequest mailListRequest);

	public MailStream getLocalSentboxProtectedMailStream(MailListRequest mailListRequest);

	public MailStream getLocalOutboxProtectedMailStream(MailListRequest mailListRequest);

	public MailStream getCloudInboxProtectedMailStream(MailListRequest mailListRequest);

	public MailStream getCloudSentboxProtectedMailStream(MailListRequest mailListRequest);

	public MailStream getCloudOutboxProtectedMailStream(MailListRequest mailListRequest);

}
