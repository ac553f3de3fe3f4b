/*
 * Callback reporting a rejected recipient with its number, address, message and error responses.
 */
package jp.belsabex.android.mua.protocol.smtp;

public interface SmtpAsyncSenderListener {
	void onRecipientRejected(
			int recipientNo,
			String recipientAddress,
			String formattedErrorMsg,
			String[] errorResponses
	);
}
