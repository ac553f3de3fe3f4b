/*
 * Contract for a per-account message store: lookups by key or by match text, counts, sizes and
 * attachments, plus a grouped map query that takes an ignore list. AccountStore3 implements it by
 * forwarding each call to a ContactProvider.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public interface MailRepository {
	String[] getNames(Context context);

	MailMessage3 getItem(Context context, String key);

	MailMessage3[] getItems(Context context, String matchText);

	int getCount(Context context, String matchText);

	long getSize(Context context, String matchText);

	ContactEntry[] getAttachments(Context context,
			String matchText);

	MailMessage3[] getAllItems(Context context);

	HashMap<String, ArrayList<MailMessage3>> queryMessagesMap(Context context,
			ArrayList<String> matchText,
			String[] ignoreList);
}
