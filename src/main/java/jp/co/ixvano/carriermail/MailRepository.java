package jp.co.ixvano.carriermail;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public interface MailRepository {
	String[] getNames(Context context);

	Route getItem(Context context, String key);

	Route[] getItems(Context context, String matchText);

	int getCount(Context context, String matchText);

	long getSize(Context context, String matchText);

	ContactEntry[] getAttachments(Context context,
			String matchText);

	Route[] getAllItems(Context context);

	HashMap<String, ArrayList<Route>> queryMessagesMap(Context context,
			ArrayList<String> matchText,
			String[] ignoreList);
}
