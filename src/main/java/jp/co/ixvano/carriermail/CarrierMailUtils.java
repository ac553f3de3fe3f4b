/*
 * Static helpers for a mail component. It validates, trims and caps address lists, and parses ids
 * from URIs and strings. It checks a calling process's package against a permission list or the
 * app's own signatures, and queries mail ids and counts from the current account's store for a
 * slot. It decides whether the account is ready, and keeps a cache directory whose file paths are
 * registered with AttachmentCache. It also writes a parsed mail to a file after normalizing
 * headers and charsets. The cache helpers and normalizeEncoding read fields that only init
 * assigns, so init must run first.
 */
package jp.co.ixvano.carriermail;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.ixvano.carriermail.service.api.AppLinkReceiveBroadcastTask;
import jp.co.ixvano.carriermail.service.api.ExtCreatedMailManager;

import org.apache.commons.logging.Log;

public final class CarrierMailUtils {

	private static final boolean DEBUG_FLAG = false;
	/**
	 * Shared logger, also handed out through getLog so the anonymous broadcast thread and other
	 * classes log through the same instance.
	 */
	private static final Log LOG = LoggerFactory.getLog(StringTable.valueOf("",465)); //$NON-NLS-1$

	public static final String EMPTY_PREFIX = ""; //$NON-NLS-1$

	private static final String EMPTY_SUFFIX = ""; //$NON-NLS-1$

	private static final String EMPTY_SEPARATOR = ""; //$NON-NLS-1$

	private static final String EMPTY_TOKEN = ""; //$NON-NLS-1$

	public static final String EMPTY_NAME = ""; //$NON-NLS-1$

	public static final String EMPTY_VALUE = ""; //$NON-NLS-1$

	public static final String EMPTY_KEY = ""; //$NON-NLS-1$

	/**
	 * copyUris breaks only once the index is greater than this value, so indices 0 through 200 are
	 * examined, which is up to 201 entries.
	 */
	private static final int MAX_URI_COUNT = 200;
	/**
	 * Bit 1 of the validationFlags mask, set for overlong or badly sized addresses;
	 * validationFlags also uses bit 2 for the domain check and bit 4 for control characters.
	 */
	public static final int FLAG_INVALID = 1;

	public static final int DEFAULT_SLOT = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_FOUR = 4;

	public static final int NONE = -1;

	public static Log getLog() {
		return LOG;
	}

	private CarrierMailUtils() {
	}

	/**
	 * Any Throwable from ContentUris.parseId, such as a non-numeric last segment, is swallowed and
	 * reported as -1.
	 */
	public static long parseIdFromUri(Uri uri){
		long retval = -1;
		try {
			retval = ContentUris.parseId(uri);
		} catch (Throwable th) {
		}
		return retval;
	}

	/**
	 * Only NumberFormatException is turned into IllegalArgumentException; an index past the path
	 * segments still surfaces as the exception thrown by List.get.
	 */
	public static long getPathSegmentAsLong(Uri uri, int index) throws IllegalArgumentException {
		try {
			return Long.parseLong(uri.getPathSegments().get(index));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * A null array gives false and an empty array gives true; the first value that fails
	 * isValidEmail returns false at once.
	 */
	public static boolean areAllValid(String[] values) {
		boolean valid = false;
		if (values == null) {
		} else {
			for (String value : values) {
				if (!UriQueryValidator.AddressValidator.isValidEmail(value)) {
					return valid;
				}
			}
			valid = true;
		}
		return valid;
	}

	/**
	 * ORs one bitmask over all values. A value of 1024 or more characters sets only bit 1 and
	 * skips the other checks; null values add nothing. For example, one value with control
	 * characters and another with a bad domain give 4 | 2 = 6. A SafeCallException resets the
	 * whole result to 0.
	 */
	public static int validationFlags(String[] values) {
		int flags = 0;
		if (values == null) {
			// any flag are not set.
		} else {
			try {
				for (String value : values) {
					if (value == null) {
						// if value is null, all filters says TRUE.
					} else if (value.length() >= 1024) {
						flags |= FLAG_INVALID;
					} else {
						if (!UriQueryValidator.AddressValidator.hasNoControlChars(value)) {
							flags |= 4;
						}
						if (!UriQueryValidator.AddressValidator.hasValidEmailLength(value)) {
							flags |= FLAG_INVALID;
						}
						if (!UriQueryValidator.AddressValidator.hasValidDomain(value)) {
							flags |= 2;
						}
					}
				}
			} catch (SafeCallException e) {
				flags = 0;
			}
		}
		return flags;
	}

	/**
	 * Cuts to the first maxlen characters only when the string is longer, so "abcdef" with maxlen
	 * 3 gives "abc", while null or shorter input comes back unchanged.
	 */
	public static String truncate(String value, int maxlen) {
		String ret = value;
		try {
			if (ret != null && maxlen < ret.length()) {
				return ret.substring(0, maxlen);
			} else {
				return ret;
			}
		} catch (SafeCallException e) {
		}
		return null;		
	}

	/**
	 * Keeps the first occurrence of each trimmed, non-empty value in input order, and trims before
	 * the duplicate check. For example {" a", null, "a", " ", "b"} gives {"a", "b"}. Null input
	 * gives an empty array; null is returned only when SafeCallException is caught.
	 */
	public static String[] distinctTrimmed(String[] orignal) {
		String[] ret = null;
		try {
			ArrayList<String> trimmed = new ArrayList<String>();
			HashMap<String, String> uniq = new HashMap<String, String>();
			if (orignal != null) {
				for (String address : orignal) { 
					if (address == null) {
						// filtered out.
					} else if ((address = address.trim()).length() <= 0){
						// filtered out
					} else if (uniq.get(address) != null) {
						// filtered out
					} else {
						trimmed.add(address);
						uniq.put(address, address);
					}
				}
			}		
			ret = trimmed.toArray(new String[0]);
		} catch (SafeCallException e) {
		}
		return ret;
	}

	/**
	 * One budget of maxlen addresses is shared by to, cc and bcc, filled in that order after each
	 * list is deduplicated. For example, maxlen 3 with two to addresses and two cc addresses keeps
	 * both to addresses, one cc address and no bcc addresses. A maxlen of zero or less yields
	 * three empty arrays under the table keys.
	 */
	public static HashMap<String, String[]> buildLimitedMap(int maxlen,
			String[] to, String[] cc, String[] bcc) {
		int num = 0;

		ArrayList<String> toList = new ArrayList<String>();
		String[] temp = distinctTrimmed(to);
		if (temp != null) {
			for (String address : temp) {
				if (num >= maxlen) {
					break;
				} else {
					toList.add(address);
					++num;
				}
			}
		}

		ArrayList<String> ccList = new ArrayList<String>();
		temp = distinctTrimmed(cc);
		if (temp != null) {
			for (String address : temp) {
				if (num >= maxlen) {
					break;
				} else {
					ccList.add(address);
					++num;
				}
			}
		}

		ArrayList<String> bccList = new ArrayList<String>();
		temp = distinctTrimmed(bcc);
		if (temp != null) {
			for (String address : temp) {
				if (num >= maxlen) {
					break;
				} else {
					bccList.add(address);
					++num;
				}
			}
		}

		HashMap<String, String[]> ret = new HashMap<String, String[]>();
		ret.put(StringTable.valueOf("",230), toList.toArray(new String[0])); //$NON-NLS-1$
		ret.put(StringLookup.lastIndexOf(6, ""), ccList.toArray(new String[0])); //$NON-NLS-1$
		ret.put(StringTable.valueOf("",175), bccList.toArray(new String[0])); //$NON-NLS-1$

		return ret;
	}

	/**
	 * Never returns null. Null entries are dropped, but they still advance the counter, so they
	 * count toward the MAX_URI_COUNT limit.
	 */
	public static ArrayList<Uri> copyUris(ArrayList<Uri> uris) {
		ArrayList<Uri> copy = new ArrayList<Uri>();
		if (uris != null) {
			int i = 0;
			for (Uri value : uris) {
				if (MAX_URI_COUNT < i) {
					break ;
				} else if (value == null) {
					// nothing to do.
				} else {
					copy.add(value);
				}
				++i;
			}
		}
		return copy;
	}

	/**
	 * Returns -1 for null, empty or unparseable input; the stack trace is printed only when debug
	 * logging is on.
	 */
	public static long parseLongOrDefault(String value) {
		long ret = -1;
		if (value == null || value.length() == 0) {
		} else {
			try {
				ret = Long.parseLong(value);
			} catch (NumberFormatException e) {
				if (LOG.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * A single string extra takes precedence over a string-array extra under the same key; the
	 * result is null when neither exists or when either argument is null.
	 */
	public static String[] getStringsExtra(Intent intent, String key) {
		String[] values = null;
		if (intent == null || key == null) {
		} else {
			String value = intent.getStringExtra(key);
			if (value != null) {
				values = new String[]{value};
			} else {
				values = intent.getStringArrayExtra(key);
			}
		}
		return values;
	}


	/**
	 * Finds the first running process whose pid matches and returns its non-empty package names.
	 * The result is an empty list when the app context is missing, no process matches, or the
	 * matched process lists no packages.
	 */
	public static List<String> getPackagesForPid(int pid) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(StringTable.valueOf("",61)+pid+""); //$NON-NLS-1$
		}
		Context context = null;
		try {
			context = MailUtils.getAppContext();
		} catch (IllegalStateException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(e);
			}
			LOG.error(StringTable.valueOf("",5)+e.toString()); //$NON-NLS-1$
			return Collections.emptyList();
		}
		ActivityManager am = (ActivityManager)context.getSystemService(StringLookup.lastIndexOf(55, "")); //$NON-NLS-1$
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					if (process == null) {
					} else if (process.pid == pid) {
						if (process.pkgList == null || process.pkgList.length <= 0) {
							// Leaves the loop without checking later processes, so the method
							// falls through to the empty list.
							break;
						} else {
							ArrayList<String> list = new ArrayList<String>(process.pkgList.length);
							for (String pkg : process.pkgList) {
								if (pkg == null || pkg.length() <= 0) {
									continue;
								}
								if (LOG.isDebugEnabled()) {
									LOG.debug(StringTable.valueOf("",6)+pkg); //$NON-NLS-1$
								}
								list.add(pkg);
							}
							return list;
						}
					}
				}
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Throws SecurityException when the pid maps to no packages. Otherwise it returns the first
	 * package that passes checkPackageAccess. Because checkPackageAccess throws instead of
	 * returning false, a package that fails both checks stops the whole lookup rather than letting
	 * later packages be tried.
	 */
	public static String getVerifiedCallerPackage(int pid) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(StringTable.valueOf("",897)+pid); //$NON-NLS-1$
		}
		List<String> packages = getPackagesForPid(pid);
		if (packages == null || packages.size() <= 0) {
			throw new SecurityException();
		}
		// This block only logs the packages and the matching process names, but it can still throw
		// SecurityException when the context is unavailable, and it does so only while debug
		// logging is enabled.
		if (LOG.isDebugEnabled()) {
			String prefix = StringTable.valueOf("",121); //$NON-NLS-1$
			String tag = StringTable.valueOf("",6); //$NON-NLS-1$
			LOG.debug(prefix+StringLookup.lastIndexOf(20, "")); //$NON-NLS-1$
			for (String pkg : packages) {
				if (pkg != null) {
					LOG.debug(prefix+""+tag+pkg); //$NON-NLS-1$
				}
			}
			ActivityManager activityManager = null;
			try {
				 activityManager = (ActivityManager)MailUtils.getAppContext().getSystemService(StringTable.valueOf("",212)); //$NON-NLS-1$
			} catch (IllegalStateException e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(e);
				}
				LOG.error(StringLookup.lastIndexOf(3, "")+e.toString()); //$NON-NLS-1$
				throw new SecurityException();
			}
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					if (process == null) {
					} else if (process.pid == pid) {
						LOG.debug(prefix+StringTable.valueOf("",100)+process.processName); //$NON-NLS-1$
					}
				}
			}
		}
		for (String pkg : packages) {
			if (pkg == null) {
				// fall through
			} else if (!checkPackageAccess(pkg)) {
				// fall through
			} else {
				return pkg;
			}
		}
		throw new SecurityException();
	}

	/**
	 * A package passes when PermissionChecker already allows it, or when hasMatchingSignature
	 * succeeds, which also records the allowance. Failure throws SecurityException, so the method
	 * never returns false.
	 */
	private static boolean checkPackageAccess(String pkg) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(StringLookup.lastIndexOf(27, "")+pkg); //$NON-NLS-1$
		}
		if (!PermissionChecker.getInstance().isAllowed(pkg)) {
			if (LOG.isDebugEnabled()){
				LOG.debug(StringTable.valueOf("",62));	 //$NON-NLS-1$
			}
			if (!hasMatchingSignature(pkg)){
				if (LOG.isDebugEnabled()){
					ToastUtil.showText(StringLookup.lastIndexOf(34, ""), 1); //$NON-NLS-1$
				}
				throw new SecurityException();
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(StringLookup.lastIndexOf(149, "")); //$NON-NLS-1$
		}
		return true;			
	}

	/**
	 * A single package signature equal to any of the app's signatures is enough. On a match the
	 * package is marked allowed in PermissionChecker, so later checks for it skip the signature
	 * comparison. Missing signatures on either side give false.
	 */
	private static boolean hasMatchingSignature(String packageName) {

		Signature[] packageSigs = MailUtils.getPackageSignatures(packageName);
		Signature[] appSigs = CarrierMailApplication.getAppInstance().getSignatures();
		if ((packageSigs == null) || (appSigs == null)) {
			if (LOG.isDebugEnabled()){
				LOG.debug(StringLookup.lastIndexOf(231, "")); //$NON-NLS-1$
			}
			return false;
		}

		// Loop through each package signature checking for it in the app's certificate list
		for (Signature isSig : packageSigs) {
			for (Signature cert : appSigs) {
				if (isSig.equals(cert)) {
					PermissionChecker.getInstance().setAllowed(packageName, true);
					if (LOG.isDebugEnabled()) {
						LOG.debug(StringLookup.lastIndexOf(3, "")); //$NON-NLS-1$
					}
					return true;
				}
			}
		}
		if (LOG.isDebugEnabled()){
			LOG.debug(StringLookup.lastIndexOf(231, "")); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Formats the id with a pattern from the string table; null is returned only if
	 * SafeCallException is caught.
	 */
	public static String formatId(long id){
		String formatted_id=null;
		try
		{
			formatted_id= String.format(StringLookup.lastIndexOf(1125, ""), id); //$NON-NLS-1$
		}
		catch(SafeCallException e)
		{

		}
		return formatted_id;
	}

	/**
	 * Tells a missing value from a malformed one: null gives 0, while an unparseable string gives
	 * -1 and logs an error.
	 */
	public static long toLongId(String mailID) {
		long ret;
		if (mailID == null) {
			ret = 0;
		} else {
			ret = -1;
			try {
				ret = Long.parseLong(mailID);
			} catch (NumberFormatException e) {
				if (LOG.isDebugEnabled()) {
					e.printStackTrace();
				}
				LOG.error(StringLookup.lastIndexOf(3, "")+e.toString()); //$NON-NLS-1$
			}
		}
		return ret;
	}

	public static long parseMailId(String mailId) {
		long ret;
		ret = toLongId(mailId);
		return ret;
	}

	/**
	 * Follows the same rules as toLongId (null gives 0, unparseable gives -1) but logs a different
	 * message.
	 */
	public static long toLongValue(String value) {
		long ret;
		if (value == null) {
			ret = 0;
		} else {
			ret = -1;
			try {
				ret = Long.parseLong(value);
			} catch (NumberFormatException e) {
				if (LOG.isDebugEnabled()) {
					e.printStackTrace();
				}
				LOG.error(StringLookup.lastIndexOf(5, "")+e.toString()); //$NON-NLS-1$
			}
		}
		return ret;
	}
	
	/**
	 * Counts every item in the matching folders, with no flag filter and no aggregation; 0 is
	 * returned if SafeCallException is caught.
	 */
	public static int countItems(Account2.MailQueryOrder kind, Account2.FolderId role, int slot){
		int unread_count = 0;
		try
		{
			unread_count = sumCounts(kind, role, null, false, slot);
		}
		catch(SafeCallException e)
		{
			
		}
		
		return unread_count;
	}
	
	/**
	 * Sums over the slot's folders of the given kind whose role equals role. With no flags it uses
	 * getCount(-1), otherwise count(targetFlags, aggregation, -1). A folder whose count throws
	 * adds nothing to the sum, and the loop continues with the next one.
	 */
	public static int sumCounts(Account2.MailQueryOrder kind, Account2.FolderId role, MailFlag targetFlags, boolean aggregation, int slot) {
		int count = 0;
		Account2[] mailboxes = MessageIdRegistry.getInstance().getMessagesOfKindInFolder(kind, slot);
		for (Account2 address2 : mailboxes) {
			if (address2.getFolderRole() != role) {
			} else {
				try {
					count += (targetFlags == null ?
							address2.getCount(-1) :
							address2.count(targetFlags, aggregation, -1));
				} catch (MailException2 | MailException10 e) {
					if (LOG.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
			}
		}
		return count;
	}

	/**
	 * Uses the default slot; null is returned only when SafeCallException is caught.
	 */
	public static MatrixCursor fillCursor(MailListRequest request, MatrixCursor cursor) {
		MatrixCursor retval = null;
		try
		{
			retval = fillCursorWithIds(request, cursor, DEFAULT_SLOT);
		}
		catch(SafeCallException e)
		{
			
		}
		
		return retval;
		
	}

	/**
	 * Adds one single-column row per id from queryMailIds, with defaultSort true so store keys are
	 * mapped to mail ids. Ids that do not parse as long are logged and skipped, so the cursor may
	 * hold fewer rows than ids.
	 */
	public static MatrixCursor fillCursorWithIds(MailListRequest request, MatrixCursor cursor, int slot) {
		for (String id : queryMailIds(request, true, slot)) {
			try {
				cursor.addRow(new Object[]{Long.parseLong(id)});
			} catch (NumberFormatException e) {
				if (LOG.isDebugEnabled()) {
					e.printStackTrace();
				}
				LOG.error(StringLookup.lastIndexOf(112, "")+e.toString()); //$NON-NLS-1$
			}
		}
		return cursor;
	}

	/**
	 * Extras supply the account id, an optional folder id, and a folder kind and role by enum
	 * name. When the slot has no store the result is an empty list. getSendType picks the flag
	 * filter and the single-item mode, and send type 7 switches to a date-range query. The folder
	 * path comes either from the folder id or from every folder matching kind and role. Rows
	 * become ids, with at most 100 returned.
	 */
	public static ArrayList<String> queryMailIds(MailListRequest request, boolean defaultSort, int slot) {

		// A missing extra yields 0 and a malformed one -1, through toLongId.
		long accountId = toLongId(request.getExtras().get(StringTable.valueOf("",2183))); //$NON-NLS-1$
		String folderId = request.getExtras().get(StringLookup.lastIndexOf(167, "")); //$NON-NLS-1$
		Account2.MailQueryOrder kind = null;
		Account2.FolderId second = null;
		{

			{
				String value = request.getExtras().get(StringLookup.lastIndexOf(3, "")); //$NON-NLS-1$
				if (value != null) {
					// Enum valueOf throws IllegalArgumentException for an unknown name; this
					// happens outside the try, so it reaches the caller.
					kind = Account2.MailQueryOrder.valueOf(value);
				}
			}

			{
				String value = request.getExtras().get(StringTable.valueOf("",3111)); //$NON-NLS-1$
				if (value != null) {
					second = Account2.FolderId.valueOf(value);
				}
			}
		}


		ArrayList<String> list = new ArrayList<String>(100);
		{
			AccountStore store = getStore(slot);
			if (store == null) {
				list = new ArrayList<String>();
			} else {

				// Null when the sort order matches none of the known strings; the null is passed
				// straight to the store query.
				AccountStore.ListType type = parseFolderType(request);
				FlaggedHandle op = null;

				int sendType = getSendType(request);
				boolean oneItem = false;

				// these send types only take the first matching item
				if (sendType == 3
						|| sendType == 4
						|| sendType == 5) {
					type = AccountStore.ListType.NEWEST;
					oneItem = true;
				}

				Cursor items = null;
				try {

					if (sendType > 0) {
						switch (sendType) {
						case 6:
							op = new FlaggedHandle(MailFlag.FLAGGED, true);
							break;
						case 7:
							op = null;
							break;
						default:
							// Send types 1 and 3 filter on SEEN set to true; types 2, 4 and 5
							// filter on SEEN set to false.
							op = new FlaggedHandle(MailFlag.SEEN, sendType == 1 || sendType == 3);
							break;
						}
					} else {
						op = null;
					}

					ArrayList<String> path = new ArrayList<String>();
					if (folderId != null) {
						MessageIdRegistry registry = MessageIdRegistry.getInstance();
						// An explicit folder id wins over kind and role and gives a one-element
						// path holding the registry folder's id.
						Account2 address = registry.findMessageInFolder(folderId, slot);
						path.add(address.getId());
					} else if (kind == null) {
						throw new IllegalArgumentException(
								StringLookup.lastIndexOf(111, ""));					 //$NON-NLS-1$
					} else if (second == null) {
						throw new IllegalArgumentException(
								StringLookup.lastIndexOf(2655, "")); //$NON-NLS-1$
					} else {
						// Without a folder id, both kind and role are required, and every folder
						// of that role under the resolved order joins the path.
						MailStore4 account = getAccount(slot);
						Account2[] folders = account.findFolders(second, account.resolveOrder(kind));
						for (Account2 folder : folders) {
							path.add(folder.getId());
						}
					}
					
					// Single-item queries search with an empty start key. Otherwise the account id
					// is cast to int and followed by a table suffix; for example, account id 12
					// gives "12" plus that suffix.
					String findFrom;
					if (oneItem) {
						findFrom = ""; //$NON-NLS-1$
					} else {
						findFrom = String.valueOf((int) accountId)+StringTable.valueOf("",45); //$NON-NLS-1$
					}

					// Both dates are parsed from extras with one format; a ParseException logs an
					// error and returns an empty list without querying.
					if (sendType == 7) {
						SimpleDateFormat formatter = new SimpleDateFormat(StringLookup.lastIndexOf(4, "")); //$NON-NLS-1$
						Date startDate = null;
						Date endDate = null;
						try {
							String str = request.getExtras().get(StringLookup.lastIndexOf(6, "")); //$NON-NLS-1$
							startDate = formatter.parse(str);
							str = request.getExtras().get(StringTable.valueOf("",75)); //$NON-NLS-1$
							endDate = formatter.parse(str);
						} catch (ParseException e) {
							if (LOG.isDebugEnabled()) {
								e.printStackTrace();
							}
							LOG.error(StringTable.valueOf("",4)+e.toString()); //$NON-NLS-1$
							list = new ArrayList<String>();
							return list;
						}
						MailAccount.SortOrder order;
						// The role decides the order: OUTBOX is descending, while INBOX and every
						// other role are ascending. A null role is treated as INBOX.
						switch (second != null ? second : Account2.FolderId.INBOX){
							case INBOX:
								order = MailAccount.SortOrder.ASCENDING;
								break;
							case OUTBOX:
								order = MailAccount.SortOrder.DESCENDING;
								break;
							default:
								order = MailAccount.SortOrder.ASCENDING;
								break;
						}
						items = store.queryByDate(path, order, startDate, endDate, type, findFrom);
					} else {
						items = store.query(path, op, type, findFrom);
					}

					if (items != null) {
						int mailIndex = items.getColumnIndex(StringLookup.lastIndexOf(35, "")); //$NON-NLS-1$
						int count = 0;
						while (items.moveToNext()) {
							String id = items.getString(mailIndex);
							// When defaultSort is set, each row's key is looked up in the store
							// and replaced by that mail's id.
							if (defaultSort) {
								id = store.getMail(id).getMailId();
							}
							list.add(id);
							++count;
							// Stops at 100 ids, or right after the first id in single-item mode.
							if (100 <= count) {
								break ;
							} else if (oneItem) {
								break ;
							}
						}
					}
				} catch (NumberFormatException e) {
					if (LOG.isDebugEnabled()) {
						e.printStackTrace();
					}
				} catch (MailException2 e) {
					if (LOG.isDebugEnabled()) {
						e.printStackTrace();
					}
				} finally {
					if (items != null) {
						items.close();
					}
				}
			}
		}

		return list;
	}

	/**
	 * Returns the numeric mail id of the first item in the NEWEST listing whose folder matches
	 * kind and role. The result is -1 when nothing matches and 0 only if SafeCallException is
	 * caught.
	 */
	public static long getCountInBoxA(Account2.MailQueryOrder kind, Account2.FolderId role) {
		long id = 0;
		try
		{
			id = findMailId(kind, role, AccountStore.ListType.NEWEST);
		}
		catch(SafeCallException e)
		{
		
		}
		
		return id;
	}

	/**
	 * Same as getCountInBoxA but walks the OLDEST listing, so it finds the match from the other
	 * end.
	 */
	public static long getCountInBoxB(Account2.MailQueryOrder kind, Account2.FolderId role) {
		long id = 0;
		try
		{
			id = findMailId(kind, role, AccountStore.ListType.OLDEST);
		}
		catch(SafeCallException e)
		{
		
		}
		return id;
	}

	/**
	 * Queries the whole default store (null path) in the given order. It walks rows until an
	 * item's folder type and role both match, then parses that item's mail id. The result stays -1
	 * when there is no store, no match, or a parse or mail error.
	 */
	private static long findMailId(Account2.MailQueryOrder kind, Account2.FolderId role, AccountStore.ListType type) {
		long unreadCount = -1;
		AccountStore store = getStore(DEFAULT_SLOT);
		if (store != null) {
			Cursor cursor = null;
			try {
				cursor = store.query(null, type);
				if (cursor != null) {
					int pos = cursor.getColumnIndex(StringLookup.lastIndexOf(-98, "")); //$NON-NLS-1$
					while (cursor.moveToNext()) {
						MailItem hit = store.getMail(cursor.getString(pos));
						String mailId = hit.getMailId();
						Account2 address = hit.getFolder();
						Account2.MailQueryOrder itemKind = address.getFolderType();
						Account2.FolderId itemRole = address.getFolderRole();
						if (itemKind == kind && itemRole == role) {
							unreadCount = Long.parseLong(mailId);
							break ;
						}
					}
				}
			} catch (NumberFormatException e) {
				if (LOG.isDebugEnabled()) {
					e.printStackTrace();
				}
			} catch (MailException2 e) {
				if (LOG.isDebugEnabled()) {
					e.printStackTrace();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return unreadCount;
	}

	public static AccountStore getDefaultStore() {
		return getStore(0);
	}

	/**
	 * Null when there is no current session or no account in that slot.
	 */
	public static AccountStore getStore(int slot) {
		MailStore4 mailbox = getAccount(slot);
		return mailbox != null ? mailbox.getAccountStore() : null;
	}

	public static MailStore4 getDefaultAccount() {
		return getAccount(0);
	}

	/**
	 * Resolves through the current session of AccountManager3; null when no session is active.
	 */
	public static MailStore4 getAccount(int slot) {
		AccountHolder account = AccountManager3.requireInstance().currentSession();
		return account != null ? account.getAccount(slot) : null;
	}

	/**
	 * Compares the request's sort order, ignoring case, against table strings in a fixed order,
	 * and the first match wins. Null or unknown input yields null.
	 */
	public static AccountStore.ListType parseFolderType(MailListRequest request) {
		AccountStore.ListType option = null;
		{
			String filter = request.getSortOrder();
			if (filter == null) {
			} else if (filter.equalsIgnoreCase(StringLookup.lastIndexOf(295, ""))) { //$NON-NLS-1$
				option = AccountStore.ListType.ALL;
			} else if (filter.equalsIgnoreCase(StringLookup.lastIndexOf(6, ""))) { //$NON-NLS-1$
				option = AccountStore.ListType.ALL;
			} else if (filter.equalsIgnoreCase(StringLookup.lastIndexOf(2491, ""))) { //$NON-NLS-1$
				option = AccountStore.ListType.NEWEST;
			} else if (filter.equalsIgnoreCase(StringLookup.lastIndexOf(3, ""))) { //$NON-NLS-1$
				option = AccountStore.ListType.NEWEST;
			} else if (filter.equalsIgnoreCase(StringTable.valueOf("",168))) { //$NON-NLS-1$
				option = AccountStore.ListType.UNREAD;
			} else if (filter.equalsIgnoreCase(StringLookup.lastIndexOf(6, ""))) { //$NON-NLS-1$
				option = AccountStore.ListType.OLDEST;
			}
		}
		return option;
	}

	/**
	 * Only when the selection equals a table string does the first selection argument choose a
	 * value from 1 to 7; queryMailIds gives those values their meaning. Any other case, including
	 * a missing or empty argument array, yields 0.
	 */
	public static int getSendType(MailListRequest request) {
		int sendType = 0;
		try
		{
			String sort = request.getSelection();
			if (sort == null) {
			} else if (!sort.equalsIgnoreCase(StringLookup.lastIndexOf(175, ""))) { //$NON-NLS-1$
			} else {
	
				String[] filter = request.getSelectionArgs();
				if (filter == null || filter.length < 1) {
				} else if (filter[0].equals("")) {
					sendType = 1;
				} else if (filter[0].equals("")) {
					sendType = 2;
				} else if (filter[0].equals("")) {
					sendType = 3;
				} else if (filter[0].equals("")) {
					sendType = 4;
				} else if (filter[0].equals("")) {
					sendType = 5;
				} else if (filter[0].equals("")) {
					sendType = 6;
				} else if (filter[0].equals("")) {
					sendType = 7;
				}
			}
		}
		catch(SafeCallException e)
		{
			sendType = 0;
		}

		return sendType;
	}

	/**
	 * Never returns null: an unavailable context is logged and then turned into a
	 * RuntimeException.
	 */
	public static Context getContext() {
		Context ret = null;
		try {
			ret = MailUtils.getAppContext();
		} catch (IllegalStateException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(e);
			}
			LOG.error(StringTable.valueOf("",4)+e.toString()); //$NON-NLS-1$
		}
		if (ret == null) {
			throw new RuntimeException(StringTable.valueOf("",12)); //$NON-NLS-1$
		}
		return ret;
	}

	public static MailAccount getDefaultMailbox() {
		return getMailbox(DEFAULT_SLOT);
	}

	/**
	 * Null when the slot has no account or when SafeCallException is caught.
	 */
	public static MailAccount getMailbox(int slot) {
		MailAccount ret = null;
		try
		{
			AccountStore factory = AccountStore.getInstance();
			MailStore4 account = getAccount(slot);
			if (account != null) {
				ret = factory.getMailbox(getContext(), account.getAccountId(), slot);
			}
		}
		catch(SafeCallException e)
		{
			
		}
	
		return ret;
	}

	/**
	 * Looks the text up in the default slot's mailbox.
	 */
	public static String lookupText(String reference) {
		String ret = null;
		try
		{
			ret = getDefaultMailbox().getText(reference);
		}
		catch(SafeCallException e)
		{
			
		}
		return ret;
	}

	/**
	 * Checks run in order, and any failure logs a warning and returns false. AccountManager2 must
	 * exist and be initialized, and AccountState must be READY. isSetupComplete must be false. An
	 * access state must exist and pass AccessChecker.check. Finally, the user must not have opted
	 * out. Any Throwable along the way also yields false.
	 */
	public 	static boolean isAccountReady() {
        boolean ret = false;
        try {
        	AccountManager2 manager = AccountManager2.getInstance();
        	if (manager == null) {
                LOG.warn(StringLookup.lastIndexOf(1575, "")); //$NON-NLS-1$
            } else if (!manager.isInitialized()) {
                LOG.warn(StringLookup.lastIndexOf(5, "")); //$NON-NLS-1$
            } else {
            	AccountState state = AccountState.getInstance();
            	if (state == null) {
                    LOG.warn(StringLookup.lastIndexOf(413, "")); //$NON-NLS-1$
            	} else if (state.getStatus() != AccountState.Status.READY) {
                    LOG.warn(StringTable.valueOf("",171)); //$NON-NLS-1$
            	} else {
		            try {
		                if (isSetupComplete()) {
		                    LOG.warn(StringTable.valueOf("",19)); //$NON-NLS-1$
		                    return ret;
		                }
		                AccessChecker.State authState = getAccountState();
		                if (authState == null) {
		                    LOG.warn(StringTable.valueOf("",-68)); //$NON-NLS-1$
		                    return ret;
		                }
		                // check signals denial by throwing, and the two catch blocks below return
		                // false.
		                AccessChecker.check(authState);
		            } catch (AccessChecker.DeniedException e) {
		                LOG.warn(StringTable.valueOf("",117)); //$NON-NLS-1$
		                return ret;
		            } catch (AccessChecker.CheckFailedException e) {
		                LOG.warn(StringTable.valueOf("",23)); //$NON-NLS-1$
		                return ret;
		            }
		            if (!SettingsHolder.getInstance().isOptedOut()) {
		                ret = true;
		            }
            	}
            }
        } catch (Throwable th) {
        	LOG.warn(StringLookup.lastIndexOf(4, "")); //$NON-NLS-1$
        }
        return ret;
	}

	public static boolean isTestMode() {
		return false;
	}

	/**
	 * Reports AccountManager3's switching state; false is returned if SafeCallException is caught.
	 */
	private static boolean isSetupComplete() {
		boolean setup = false;
		try
		{
			setup = AccountManager3.requireInstance().isSwitching();
		}
		catch(SafeCallException e)
		{
			
		}
		return setup;
	}

	/**
	 * Starts from FULL and narrows it from the store mode of the current session's account; a mode
	 * outside the three known values stays FULL. The result is null when there is no session, no
	 * store factory, or a SafeCallException.
	 */
	private static AccessChecker.State getAccountState() {
		AccessChecker.State state = null;
		try
		{
			AccountHolder account = AccountManager3.requireInstance().currentSession();
			if (account == null) {
				
			} else {
				AccountStore factory = AccountStore.getInstance();
				if (factory == null) {
				} else {
					state = AccessChecker.State.FULL;
					{
						AccountStore.AccountState mode = factory.getMode(account.getId());
						if (mode == AccountStore.AccountState.FULL) {
							state = AccessChecker.State.FULL;
						} else if (mode == AccountStore.AccountState.LIMITED) {
							state = AccessChecker.State.LIMITED;
						} else if (mode == AccountStore.AccountState.DISABLED) {
							state = AccessChecker.State.DISABLED;
						}
					}
				}
	        }
		}
		catch(SafeCallException e)
		{
			state = null;
		}

		return state;
	}

	/**
	 * Reads the part through HeaderNormalizer with a limit of 500000; null is returned if
	 * SafeCallException is caught.
	 */
	public static String readLimitedText(final MailPart part, final String encoding) {
		String ret = null;
		try
		{
			ret = HeaderNormalizer.readText(500000, part, encoding);
		}
		catch(SafeCallException e)
		{
			
		}
	    return ret;
	}
	
	/**
	 * Sends the broadcast on a new thread so the caller does not block; a missing app context is
	 * only logged on that thread.
	 */
	public static void sendRefreshBroadcast(){
		try
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setAction(StringLookup.lastIndexOf(3, "")); //$NON-NLS-1$
					try {
						MailUtils.getAppContext().sendBroadcast(intent);
					} catch (IllegalStateException e) {
						if (CarrierMailUtils.getLog().isDebugEnabled()) {
							CarrierMailUtils.getLog().debug(e);
						}
						CarrierMailUtils.getLog().error(StringTable.valueOf("",4)+e.toString()); //$NON-NLS-1$
					}
				}
			}).start();
		}
		
		catch(SafeCallException e)
		{
			
		}
	}

	/**
	 * Registers a task request for AppLinkReceiveBroadcastTask, with a null second argument,
	 * together with a new callback instance.
	 */
	public static void registerAppLinkReceiver() {

		try
		{
		    Tasks.Request<?> req = new Tasks.Request<AppLinkReceiveBroadcastTask>(AppLinkReceiveBroadcastTask.class, null);
		    AppLinkReceiveBroadcastTask.Callback callback = new AppLinkReceiveBroadcastTask.Callback();
		    TaskRegistry.getInstance().register(req, callback);
		}
		
		catch(SafeCallException e)
		{
			
		}

	}

	/**
	 * Returns 1 when status equals any of three table strings and 0 otherwise, including for null.
	 */
	public static int mapStatusCode(String status) {
		int map = 0;
		try
		{
			if (status == null) {
				
			} else if (status.equals(StringTable.valueOf("",5))) {
				map = 1;
			} else if (status.equals(StringTable.valueOf("",2709))) {
				map = 1;
			} else if (status.equals(StringLookup.lastIndexOf(-16, ""))) {
				map = 1;
			}
		}
		
		catch(SafeCallException e)
		{
			
		}
		
		return map;
	}

	/**
	 * A null id aborts with SQLiteAbortException. One special id needs defaultstatus and resolves
	 * it through the default mailbox, and a missing status or an AccountException also aborts.
	 * Every other id goes through mapStatusCode.
	 */
	public static int resolveCode(String id, String defaultstatus) {
		int flag = 0;
		if (id == null) {
			LOG.error(StringLookup.lastIndexOf(48, "")); //$NON-NLS-1$
			throw new SQLiteAbortException();
		} else if (id.equals(StringLookup.lastIndexOf(-69, ""))) { //$NON-NLS-1$
			if (defaultstatus == null) {
				LOG.error(StringTable.valueOf("",5)); //$NON-NLS-1$
				throw new SQLiteAbortException();
			}
			try
			{
				flag = getDefaultMailbox().resolveStatus(defaultstatus);
			}
			
			catch (AccountException e) 
			
			{
				if (LOG.isDebugEnabled()) {
					e.printStackTrace();
				}
				LOG.error(StringLookup.lastIndexOf(261, "")+e.toString()); //$NON-NLS-1$
				throw new SQLiteAbortException();
			}
		} else {
			flag = mapStatusCode(id);
		}
		return flag;
	}

	/**
	 * Assigned only by init; the cache file helpers build their paths under it.
	 */
	private static File cacheDir;
	private static ExtCreatedMailManager mailManager;
	/**
	 * Built by init to replace malformed or unmappable input with the bytes of DEFAULT_TEXT;
	 * normalizeEncoding relies on it.
	 */
	private static CharsetEncoder encoder;
	/**
	 * Every recipient field type, walked by normalizeHeaders.
	 */
	private static final MailHeader.AddressField[] KINDS = MailHeader.AddressField.values();
	private static final String DEFAULT_TEXT = TempFileConverter.REPLACEMENT_STRING;


	public static File getCacheDir() {
		return cacheDir;
	}

	public static ExtCreatedMailManager getMailManager() {
		return mailManager;
	}

	/**
	 * Creates the cache directory under the app's data directory (a failed mkdirs is only logged)
	 * and creates the mail manager. It then deletes leftover cache files and builds the replacing
	 * encoder. The replacement bytes come from DEFAULT_TEXT in a table charset, with a fallback
	 * literal if that charset is unsupported.
	 */
	public static void init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException(StringTable.valueOf("",14)); //$NON-NLS-1$
		}
		String filePath = context.getApplicationInfo().dataDir +
				         StringLookup.lastIndexOf(1035, ""); //$NON-NLS-1$
		cacheDir = new File(filePath);
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				LOG.error(StringTable.valueOf("",-58)+cacheDir.getAbsolutePath()); //$NON-NLS-1$
			}
		}
		mailManager = new ExtCreatedMailManager(context);
		clearCacheDirectory();

	    	byte[] default_bytes;
	    	try {
	    		default_bytes = DEFAULT_TEXT.getBytes(StringLookup.lastIndexOf(69, "")); //$NON-NLS-1$
	    	} catch (UnsupportedEncodingException e) {
	    		default_bytes = "".getBytes(); //$NON-NLS-1$
	    	}

		Charset utf = Charset.forName(StringLookup.lastIndexOf(1815, "")); //$NON-NLS-1$
		encoder = utf.newEncoder();
		encoder.replaceWith(default_bytes);
		encoder.onMalformedInput(CodingErrorAction.REPLACE);
		encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * Deletes each direct entry of cacheDir through deleteCacheFile; an entry that File.delete
	 * cannot remove, such as a non-empty subdirectory, is only logged.
	 */
	private static final void clearCacheDirectory() {
		try {
			String[] list = cacheDir.list();
			for (String name : list) {
				File file = new File(cacheDir, name);
				deleteCacheFile(file, StringTable.valueOf("",4)); //$NON-NLS-1$
			}
		} catch (SafeCallException e) {
		}
	}

	/**
	 * Builds the file name from a formatted id and registers its path under requestId. null is
	 * returned when AttachmentCache refuses the entry, so callers must check before writing.
	 */
	public static File getCachedFile(String requestId, long id) {
		try {
			File retval = new File(cacheDir,
					String.format(StringLookup.lastIndexOf(-29, ""), id)); //$NON-NLS-1$
			if (AttachmentCache.getInstance().put(requestId, retval.toString())) {
				return retval;
			} else {
				return null;
			}
		} catch (SafeCallException e) {
			return null;
		}
	}

	/**
	 * Same as getCachedFile, but the name string is formatted into the file name instead of an id.
	 */
	public static File getCachedFileByName(String requestId, String name) {
		try {
			File retval = new File(cacheDir,
					String.format(StringLookup.lastIndexOf(-36, ""), name)); //$NON-NLS-1$
			if (AttachmentCache.getInstance().put(requestId, retval.toString())) {
				return retval;
			} else {
				return null;
			}
		} catch (SafeCallException e) {
			return null;
		}
	}
	
	/**
	 * Builds the same kind of path from name and removes its registration for requestId in
	 * AttachmentCache, returning the remove result; no file is touched.
	 */
	public static boolean storeToCache(String requestId, String name) {
	    	boolean ret = false;
	        try {
	            File file = new File(cacheDir, 
	                    String.format(StringLookup.lastIndexOf(2379, ""), name)); //$NON-NLS-1$
	            ret = AttachmentCache.getInstance().remove(requestId, file.toString());
	        } catch (SafeCallException e) {

	        }
	        return ret;
	}
	
	/**
	 * Same registration flow with both ids formatted into the file name.
	 */
	public static File getCachedFileWithTwoIds(String requestId,
			long id_0, long id_1) {
		try {
			File retval = new File(cacheDir,
					String.format(StringLookup.lastIndexOf(107, ""), id_0, id_1)); //$NON-NLS-1$
			if (AttachmentCache.getInstance().put(requestId, retval.toString())) {
				return retval;
			} else {
				return null;
			}
		} catch (SafeCallException e) {
			return null;
		}
	}

	/**
	 * A null or missing file is ignored; only a failed delete is logged, prefixed with requestId
	 * when one is given.
	 */
	public static void deleteCacheFile(File file, String requestId) {
		if (file != null &&
			file.exists() &&
			!file.delete()) {
			LOG.error(new StringBuilder(
					requestId == null ? "" : requestId
					).append(StringTable.valueOf("",181)) //$NON-NLS-1$
					.append(file.getAbsolutePath()).toString());
		}
	}

	/**
	 * Encodes the text with the replacing encoder, then decodes it with a table charset, so
	 * characters that cannot be encoded come back as DEFAULT_TEXT. Only the bytes up to the
	 * buffer's limit are used. On a coding error the input is returned unchanged.
	 */
	public static String normalizeEncoding(String text) {
		try {
			ByteBuffer original = encoder.encode(CharBuffer.wrap(text));
		    	String utf8 = new String(original.array(), 0, original.limit(), StringTable.valueOf("",20)); //$NON-NLS-1$

		    	return utf8;
		} catch (CharacterCodingException e) {
			LOG.error(StringLookup.lastIndexOf(1311, "")+e.toString()); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			LOG.error(StringTable.valueOf("",2)+e.toString()); //$NON-NLS-1$
		}
	    return text;
	}

	/**
	 * Parses the mail, normalizes its headers, and converts the text if needed. It then re-encodes
	 * at most the first two body parts whose charset differs from a table value. Last, it writes
	 * the document to target, flushes and syncs it. The result is true only after the sync
	 * succeeds; every caught error is logged and gives false.
	 */
	public static boolean saveMailToFile(Context context, MailItem mail, String mimeType, File target) {
		if (mail == null) {
			return false;
		}
		boolean out = false;
		{
			FileOutputStream fileOut = null;
			BufferedOutputStream outStream = null;
			MailDocument mbody = null;
			try {
				int slot = mail.getSlot();
				mbody = new MailDocument(mimeType, getMailbox(slot), getStore(slot));

				mbody.parse();

				normalizeHeaders(mbody);

				if (mbody.needsConversion()) {
					TextUtil.convert(mbody, TextUtil.Mode.FULL);
				}

				MailBodyPart[] parts = BodyParts.split(mbody);
				assert parts != null;
				assert parts.length == 2;
				// Math.min limits the loop to two parts, and to fewer when split returns fewer;
				// null parts are skipped.
				for (int i = 0; i < Math.min(2, parts.length); i++) {
					MailBodyPart part = parts[i];
					if (part != null) {
						Attachment2 content = part.getContent();
						String charset = part.getCharset();
						if (content != null && (charset == null
								|| !StringTable.valueOf("",12).equalsIgnoreCase(charset))) { //$NON-NLS-1$
							String transferEncoding = part.getTransferEncoding();
							// The last argument is true only when the transfer encoding equals a
							// table string.
							Attachment2 converted = TempFileConverter.convertToTempFile(content, charset,
									transferEncoding != null
									&& transferEncoding.equals(StringLookup.lastIndexOf(-34, ""))); //$NON-NLS-1$
							if (converted != null) {
								// The new content, charset and header are set only when conversion
								// produced a file, and only then is the old content released.
								part.setContent(converted);
								part.setCharset(StringLookup.lastIndexOf(33, "")); //$NON-NLS-1$
								part.setHeader(StringLookup.lastIndexOf(385, ""), //$NON-NLS-1$
										StringLookup.lastIndexOf(465, "")); //$NON-NLS-1$
								TextUtil.release(content);
							}
						}
					}
				}

				// The target is opened only after parsing and conversion succeed, so an earlier
				// failure leaves any existing target file untouched.
				fileOut = new FileOutputStream(target);
				outStream = new BufferedOutputStream(fileOut, 32768);
				
				if (mbody.hasParts()) {
					mbody.relocateParts(StringLookup.lastIndexOf(385, "")); //$NON-NLS-1$
				}
				
				mbody.writeTo(outStream);
				outStream.flush();
				// Forces the bytes to storage before success is reported; a sync failure is caught
				// on its own and returns false.
				fileOut.getFD().sync();
				out = true;
			} catch (FileNotFoundException e) {
				LOG.warn(StringLookup.lastIndexOf(44, ""), e); //$NON-NLS-1$
			} catch (SyncFailedException e) {
				LOG.warn(StringTable.valueOf("",4), e); //$NON-NLS-1$
			} catch (IOException e) {
				LOG.warn(StringTable.valueOf("",4), e); //$NON-NLS-1$
			} catch (MailException2 | MailException10 e) {
				LOG.warn(StringLookup.lastIndexOf(-85, ""), e); //$NON-NLS-1$
			} finally {
				try {
					if (fileOut != null) {
						fileOut.close();
					}
					if (outStream != null) {
						outStream.close();
					}
					if (mbody != null) {
						mbody.close();
					}
				} catch (Exception e) {
					LOG.error(StringTable.valueOf("",-86), e); //$NON-NLS-1$
				}
			}
		}
		return out;
	}

	/**
	 * The subject is decoded and then re-normalized, and an empty decoded subject is kept as is.
	 * Each sender and recipient address is normalized, and non-empty display names are normalized
	 * and encoded as words. Two headers are removed at the end.
	 */
	private static void normalizeHeaders(MailDocument body) throws MailException2, MailException10 {
		String text = body.getSubject();
		if (text == null) {
		} else if ((text = EncodingStream.decode(text)).length() == 0) {
		} else {
			text = normalizeEncoding(text);
		}
	    body.setSubject(text);
	    body.setEncoding(StringLookup.lastIndexOf(175, "")); //$NON-NLS-1$

		Address[] inlines = body.getFrom();
		if (inlines == null || inlines.length <= 0) {
		} else {
			for (int i = 0; i < inlines.length; ++i) {
				String contentId = Address.normalize(inlines[i].getAddress());
				String mime = inlines[i].getName();
				if (TextUtils.isEmpty(mime)) {
				} else {
					mime = TextUtil.encodeWord(normalizeEncoding(mime), StringLookup.lastIndexOf(-76, ""), true, true); //$NON-NLS-1$
				}
				inlines[i] = new Address(contentId, mime);
			}
			// Only the first normalized sender is written back.
			body.setFrom(inlines[0]);
		}

		for (MailHeader.AddressField type : KINDS) {
			inlines = body.getRecipients(type);
			if (inlines == null || inlines.length <= 0) {
			} else {
				for (int i = 0; i < inlines.length; ++i) {
					String contentId = Address.normalize(inlines[i].getAddress());
					String mime = inlines[i].getName();
					if (TextUtils.isEmpty(mime)) {
					} else {
						mime = TextUtil.encodeWord(normalizeEncoding(mime), StringLookup.lastIndexOf(47, ""), true, true); //$NON-NLS-1$
					}
					inlines[i] = new Address(contentId, mime);
				}
				if (type != null) {
					body.setRecipients(type, inlines);
				}
			}
		}

		body.removeHeader(StringTable.valueOf("",477)); //$NON-NLS-1$
		body.removeHeader(StringLookup.lastIndexOf(-57, "")); //$NON-NLS-1$
	}

	/**
	 * Returns the first folder in the slot whose id equals type, or null when none does.
	 */
	public static Account2 findAddressType(String type, int slot) {
		MessageIdRegistry registry = MessageIdRegistry.getInstance();
		Account2[] list = registry.getMessagesInFolder(slot);
		for (Account2 folder2 : list) {
			String id = folder2.getId();
			if (id.equals(type)) {
				return folder2;
			}
		}
		return null;
	}

	/**
	 * The loop does not break, so if several folders share the id, the last one wins. A stored key
	 * id is parsed by IdParser; without one, the registry's lookup is parsed as long. The result
	 * is 0 when nothing matches or SafeCallException is caught.
	 */
	public static long resolveItemId(String folderItemId, int slot) {
		long id = 0;
		try {
			MessageIdRegistry registry = MessageIdRegistry.getInstance();
			Account2[] list = registry.getMessagesInFolder(slot);
			for (Account2 folder2 : list) {
				String address = folder2.getId();
				if (address.equals(folderItemId)) {
					String stored = folder2.getKeyId();
					if (stored == null) {
						stored = MessageIdRegistry.getInstance().lookupId(folderItemId);
						id = Long.parseLong(stored);
					} else {
						id = IdParser.parse(stored);
					}					
				}
			}
		}
		
		catch(SafeCallException e)
		{
			id = 0;
		}

		return id;
	}

	/**
	 * Digests the string's bytes in the platform default charset with a table-named algorithm and
	 * appends each byte as lowercase hex; bytes below 0x10 take a branch that prepends a fixed
	 * literal. A missing algorithm aborts with SQLiteAbortException.
	 */
	public static String md5Hex(String str) {
		try {
			MessageDigest md = MessageDigest
					.getInstance(StringTable.valueOf("",-30)); //$NON-NLS-1$
			byte[] digest = md.digest(str.getBytes());

			StringBuffer hexString = new StringBuffer();

			int len = digest.length;
			for (int i = 0; i < len; i++) {
				if ((digest[i] & 0xFF) < 0x10){
					hexString
					.append("" + Integer.toHexString(digest[i] & 0xFF)); //$NON-NLS-1$
				}
				else{
					hexString.append(Integer.toHexString(digest[i] & 0xFF));
				}
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			if (LOG.isDebugEnabled()) {
				e.printStackTrace();
			}
			LOG.error(StringTable.valueOf("",3)+e.toString()); //$NON-NLS-1$
			throw new SQLiteAbortException();
		}
	}
}
