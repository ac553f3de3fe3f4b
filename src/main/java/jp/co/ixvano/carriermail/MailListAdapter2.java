/*
 * Binds the rows of a mail-list Cursor to list item views and builds each row's display data (icon
 * visibilities, sender or subject, date, and a styled subject-plus-body line) on a background
 * thread. bindView looks the row's id string up in an LRU cache and binds at once on a hit. On a
 * miss it queues a PendingItem with AsyncItemBinder, whose HandlerThread worker builds a
 * DisplayItem from the host's FolderLoader, caches it, and posts it back to the Handler of the
 * thread that created the adapter; that thread binds it only if the view still carries that row's
 * id. Selection is kept per list position in a SparseArray of ItemState, which also remembers each
 * row's numeric id, and updateCursor carries selected entries across a cursor swap by matching
 * ids. Theme colors reach the shared ItemStyle only through onPause2 (called from
 * refreshLifecycle), and the theme mode comes from setFragmentHost, so both should run before
 * views are created.
 */
package jp.co.ixvano.carriermail;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixvano.carriermail.activity.CheckableFrameLayout;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailListAdapter2 extends CursorAdapter implements View.OnLongClickListener, LifecycleListener {

	private static final boolean DEBUG = false;

	private final DcmPrettyLog log = (DcmPrettyLog) LogFactory
			.getLogger(StringResolver.valueOf("", 5));

	/**
	 * Returns the mode read from the host's FolderLoader in setFragmentHost; it is the int default
	 * 0 until then. newView, createSelectorDrawable and onPause2 all pass it to the theme helpers.
	 */
	public int getThemeMode() {
		return themeMode;
	}

	/**
	 * Static entry that AsyncItemBinder.bindOne uses to hand a finished PendingItem to bindItem on
	 * the handler thread.
	 */
	public static void bindPending(final MailListAdapter2 adapter,
			final View view, final PendingItem pending, final int position) {
		adapter.bindItem(view, pending, position);
	}

	/**
	 * Per-position record held in itemStates: the row's database id (-1 while unknown) and whether
	 * the row is checked. The id is cached here so that later lookups do not have to move the
	 * cursor.
	 */
	private static class ItemState {
		private static final boolean DEBUG = false;
		private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory
				.getLogger(StringResolver.valueOf("", 69));

		private long id;
		private boolean selected;

		/**
		 * Parses the id text as a long. A null id leaves the stored id unchanged, and text that is
		 * not a number throws NumberFormatException.
		 */
		public static void setId(ItemState itemState, final String id) {
			itemState.writeId(id);
		}

		public static void setSelected(ItemState itemState,
				final boolean selected) {
			itemState.writeSelected(selected);
		}

		public static boolean isSelected(ItemState itemState) {
			return itemState.readSelected();
		}

		public static long getId(ItemState itemState) {
			return itemState.readId();
		}

		private ItemState() {
			id = -1;
			selected = false;
		}

		/**
		 * A null id leaves the id at -1, which resolveItemId treats as not yet known.
		 */
		private ItemState(final String id) {
			this.selected = false;
			this.id = -1;
			if (id != null) {
				this.id = Long.parseLong(id);
			}
		}

		/**
		 * Only the selection is known here; the id stays -1 until resolveItemId or getSelectedIds
		 * reads it from the cursor.
		 */
		private ItemState(final boolean selected) {
			this.id = -1;
			this.selected = false;

			this.selected = selected;
		}

		private long readId() {
			return id;
		}

		private boolean readSelected() {
			return selected;
		}

		private void writeSelected(final boolean selected) {
			this.selected = selected;
		}

		private void writeId(final String id) {
			if (id != null) {
				this.id = Long.parseLong(id);
			}
		}
	}

	/**
	 * LRU cache of PendingItem objects keyed by the row's id string; its size counts entries, not
	 * bytes. The static wrappers are the only way the outer class reaches it.
	 */
	private static class ItemCache {
		private final DcmPrettyLog log = (DcmPrettyLog) LogFactory
				.getLogger(StringResolver.valueOf("", 3));

		public static PendingItem putInto(final ItemCache itemCache,
				final String id, PendingItem item) {
			return itemCache.put(id, item);
		}

		public static PendingItem getFrom(final ItemCache itemCache,
				final String id) {
			return itemCache.get(id);
		}

		public static void clearCache(final ItemCache itemCache) {
			itemCache.clear();
		}

		public static PendingItem removeFrom(final ItemCache itemCache,
				final String id) {
			return itemCache.remove(id);
		}

		private final LruCache<String, PendingItem> cache;

		private ItemCache(final int size) {
			cache = new LruCache<String, PendingItem>(size);
		}

		private PendingItem remove(final String id) {
			return cache.remove(id);
		}

		private final PendingItem get(final String id) {
			return cache.get(id);
		}
		private final PendingItem put(final String id,
				final PendingItem item) {
			return cache.put(id, item);
		}

		/**
		 * evictAll drops every entry, so every row is rebuilt by the worker on its next bind.
		 */
		private final void clear() {
			cache.evictAll();
		}
	}

	/**
	 * Folder type and list colors shared by every row. The folder type stays -1 until
	 * setFolderType, and the colors stay 0 until onPause2 fills them; newView treats a color of 0
	 * as unset and keeps the layout's own text color.
	 */
	private static class ItemStyle {
		private int folderType;
		private int titleColor;
		private int detailColor;
		private int dateColor;
		private int unloadedColor;

		public static int getTitleColor(ItemStyle itemStyle) {
			return itemStyle.titleColor;
		}

		public static int setFolderType(ItemStyle itemStyle, final int folderType) {
			return itemStyle.folderType = folderType;
		}

		public static int getDateColor(ItemStyle itemStyle) {
			return itemStyle.dateColor;
		}

		public static int setTitleColor(ItemStyle itemStyle, final int titleColor) {
			return itemStyle.titleColor = titleColor;
		}

		public static int getFolderType(ItemStyle itemStyle) {
			return itemStyle.folderType;
		}

		public static int setDetailColor(ItemStyle itemStyle,
				final int detailColor) {
			return itemStyle.detailColor = detailColor;
		}

		public static int getDetailColor(ItemStyle itemStyle) {
			return itemStyle.detailColor;
		}

		public static int setDateColor(ItemStyle itemStyle, final int dateColor) {
			return itemStyle.dateColor = dateColor;
		}

		public static int getUnloadedColor(ItemStyle itemStyle) {
			return itemStyle.unloadedColor;
		}

		public static int setUnloadedColor(ItemStyle itemStyle,
				final int unloadedColor) {
			return itemStyle.unloadedColor = unloadedColor;
		}

		private ItemStyle() {
			folderType = -1;
			titleColor = 0;
			detailColor = 0;
			dateColor = 0;
			unloadedColor = 0;
		}
	}

	/**
	 * Immutable snapshot of what one row shows, built on the worker thread from a DownloadRequest.
	 * The id-only constructor makes a placeholder with every icon GONE and empty texts, used when
	 * no matching request is available.
	 */
	private static class DisplayItem {

		private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory
				.getLogger(StringDecoder.lastIndexOf(-22, ""));

		public static int getUnreadVisibility(DisplayItem item) {
			return item.unreadVisibility;
		}
		public static DisplayItem create(final FolderLoader folderLoader,
				final String id, final ItemStyle itemStyle) {
			return build(folderLoader, id, itemStyle);
		}

		public static int getFlagVisibility(DisplayItem item) {
			return item.flagVisibility;
		}

		public static int getReplyTransVisibility(DisplayItem item) {
			return item.replyTransVisibility;
		}

		public static int getStatusVisibility(DisplayItem item) {
			return item.statusVisibility;
		}

		public static int getTransVisibility(DisplayItem item) {
			return item.transVisibility;
		}

		public static int getLockVisibility(DisplayItem item) {
			return item.lockVisibility;
		}

		public static int getAttachVisibility(DisplayItem item) {
			return item.attachVisibility;
		}

		public static int getCloudVisibility(DisplayItem item) {
			return item.cloudVisibility;
		}

		public static CharSequence getSubjectText(DisplayItem item) {
			return item.subjectText();
		}

		public static CharSequence getDateText(DisplayItem item) {
			return item.dateText();
		}

		public static CharSequence getDetailText(DisplayItem item) {
			return item.detailText;
		}

		public static int getTypeVisibility(DisplayItem item) {
			return item.typeVisibility;
		}

		public static int getTypeSendVisibility(DisplayItem item) {
			return item.typeSendVisibility;
		}

		public static int getTypeUnsentVisibility(DisplayItem item) {
			return item.typeUnsentVisibility;
		}

		public static int getTypeMessageReadVisibility(DisplayItem item) {
			return item.typeMessageReadVisibility;
		}

		public static int getTypeMessageSentVisibility(DisplayItem item) {
			return item.typeMessageSentVisibility;
		}

		public static int getTypeGarbageVisibility(DisplayItem item) {
			return item.typeGarbageVisibility;
		}

		public static int getLocalVisibility(DisplayItem item) {
			return item.localVisibility;
		}
		public static boolean isPlaceholder(DisplayItem item) {
			return item.placeholder;
		}



		/**
		 * Chooses which address list supplies the row's name. Folder type 1 uses getAddresses(2),
		 * types 2 and 3 use getAddresses(3), and type 6 picks by message type: message types 2 and
		 * 3 use getAddresses(3) and all others getAddresses(2). Any other folder type gives null,
		 * which makes subjectText show an empty string. For example, folder 6 with message type 3
		 * reads getAddresses(3).
		 */
		private final Attachment3[] collectAddresses(final int folderType, DownloadRequest downloadRequest) {
			Attachment3[] addresses = null;
			switch (folderType) {
			case 1:
				addresses = downloadRequest.getAddresses(2);
				break;
			case 2:
			case 3:
				addresses = downloadRequest.getAddresses(3);
				break;
			case 6:
				if (downloadRequest.getMessageType() != 2
						&& downloadRequest.getMessageType() != 3) {
					addresses = downloadRequest.getAddresses(2);
				} else {
					addresses = downloadRequest.getAddresses(3);
				}
				break;
			default:
				addresses = null;
				break;
			}
			return addresses;
		}

		/**
		 * Builds one spannable line that holds the subject and then the body preview. When
		 * resolveSubject is false and the subject is not empty, the normalized subject plus one
		 * space gets the title appearance and title color. The body preview then gets the loaded
		 * or unloaded style. Example: subject "Hi" gives begin = 3 and title spans over 0..3, and
		 * body "abc" then gets detail spans over 3..6.
		 */
		private final CharSequence buildDetailText(DownloadRequest downloadRequest, ItemStyle itemStyle) {
			CharSequence detailText = null;

			Context applicationContext = CarrierMailApplication
					.getAppInstance().getApplicationContext();
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			int begin = 0;

			boolean resolveSubject;
			//下書き・テンプレートは件名を表示させない。
			switch (downloadRequest.getMessageType()) {
			case 4:
			case 5:
				resolveSubject = true;
				break;
			default:
				resolveSubject = false;
				break;
			}
			// Message types 4 and 5 set resolveSubject and skip this block, so begin stays 0 and
			// the body spans start at the first character.
			if (!resolveSubject && !TextUtils.isEmpty(downloadRequest.getSubject())) {
				String subjectStr = TextNormalizer.normalize(downloadRequest.getSubject())
						.toString();
				// 件名と本文の区切り文字を含めてスパンを設定する
				ssb.append(subjectStr + " ");
				TextAppearanceSpan titleAppearanceSpan = new TextAppearanceSpan(
						applicationContext, R.style.text_ListItemBodyTitle);
				ForegroundColorSpan titleColorSpan = new ForegroundColorSpan(
						ItemStyle.getTitleColor(itemStyle));
				begin = subjectStr.length() + 1;
				ssb.setSpan(titleAppearanceSpan, 0, begin,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(titleColorSpan, 0, begin,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			// With an empty preview the result holds only the subject segment, or is an empty
			// builder when that segment was skipped too.
			if (!TextUtils.isEmpty(downloadRequest.getBodyPreview())) {
				ForegroundColorSpan detailColorSpan;
				TextAppearanceSpan detailAppearanceSpan;
				// A body that is not loaded yet gets its own appearance and the unloaded color, so
				// the preview looks different until the body has been fetched.
				if ((downloadRequest.isBodyLoaded())) {
					detailAppearanceSpan = new TextAppearanceSpan(
							applicationContext, R.style.text_ListItemBodyDetail);
					detailColorSpan = new ForegroundColorSpan(
							ItemStyle.getDetailColor(itemStyle));
				} else {
					detailAppearanceSpan = new TextAppearanceSpan(
							applicationContext, R.style.text_ListItemBodyDetailUnload);
					detailColorSpan = new ForegroundColorSpan(
							ItemStyle.getUnloadedColor(itemStyle));
				}

				String detatilBodyStr = TextNormalizer.normalize(downloadRequest.getBodyPreview())
						.toString();
				ssb.append(detatilBodyStr);
				ssb.setSpan(detailAppearanceSpan, begin, detatilBodyStr
						.length()
						+ begin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(detailColorSpan, begin, detatilBodyStr.length()
						+ begin,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			detailText = ssb;
			return detailText;
		}

		/**
		 * Message types 4 and 5 show the normalized subject. All other types show the display name
		 * of the first address, or "" when collectAddresses gave null; a non-null array is read at
		 * index 0, so it must hold at least one entry.
		 */
		private final CharSequence subjectText() {
			CharSequence subject;

			//下書き・テンプレートは件名を表示させない。
			switch (messageType) {
			case 4:
			case 5:
				subject = this.subjectText;
				break;
			default:
				if (addresses != null) {
					subject = addresses[0].getDisplayName();
				} else {
					subject = "";
				}
			}

			return subject;
		}

		private final CharSequence dateText() {
			return dateText;
		}

		/**
		 * Builds a full item only when the loader returns a request whose id equals the one asked
		 * for; a missing or mismatched request, or no loader at all, gives a placeholder and a
		 * warning log. A full item is never built for the wrong row this way.
		 */
		private static DisplayItem build(final FolderLoader folderLoader,
				final String id, final ItemStyle itemStyle) {
			DisplayItem displayItem;
			if (folderLoader != null) {
				DownloadRequest downloadRequest = folderLoader.getRequest(id);
				if (folderLoader != null && downloadRequest != null
						&& TextUtils.equals(downloadRequest.getId(), id)) {
					displayItem = new DisplayItem(downloadRequest, itemStyle);
				} else {
					DisplayItem.log.warn(StringResolver.valueOf("", 2793));
					displayItem = new DisplayItem(id);
				}

				// The request is released and recycled once the item has been built. This works
				// because the constructor copies every value it needs into final fields and keeps
				// no reference to the request.
				if (downloadRequest != null) {
					downloadRequest.release();
					downloadRequest.recycle();
				}
			} else {
				DisplayItem.log.warn(StringResolver.valueOf("", 63));
				displayItem = new DisplayItem(id);
			}

			return displayItem;
		}

		/**
		 * messageType 6 sends subjectText to its default branch, and with null addresses that
		 * yields "", so a placeholder shows no title.
		 */
		private DisplayItem(final String id) {
			placeholder = true;
			this.id = id;
			unreadVisibility = View.GONE;
			flagVisibility = View.GONE;
			replyTransVisibility = View.GONE;
			statusVisibility = View.GONE;
			transVisibility = View.GONE;
			lockVisibility = View.GONE;
			attachVisibility = View.GONE;
			cloudVisibility = View.GONE;
			detailText = "";
			typeVisibility = View.GONE;
			typeSendVisibility = View.GONE;
			typeUnsentVisibility = View.GONE;
			typeMessageReadVisibility = View.GONE;
			typeMessageSentVisibility = View.GONE;
			typeGarbageVisibility = View.GONE;
			localVisibility = View.GONE;
			messageType = 6;
			subjectText = "";
			addresses = null;
			dateText = "";

		}

		/**
		 * Throws NullPointerException when the request or its MessageEntry is null. build does not
		 * catch it, so it propagates out of create into the worker's processNext.
		 */
		private DisplayItem(DownloadRequest downloadRequest,
				final ItemStyle itemStyle) {
			if (downloadRequest == null) {
				DisplayItem.log.warn(StringDecoder.lastIndexOf(6, ""));
				throw new NullPointerException(
						StringDecoder.lastIndexOf(24, ""));
			}
			MessageEntry folderContent = downloadRequest.getMessageEntry();
			if (folderContent == null) {
				DisplayItem.log.warn(StringDecoder.lastIndexOf(152, ""));
				throw new NullPointerException(
						StringDecoder.lastIndexOf(4, ""));
			}

			placeholder = false;
			id = downloadRequest.getId();

			// INVISIBLE still reserves the icon's space, so rows keep the same layout whether or
			// not the mail is unread or flagged.
			if (!downloadRequest.isUnread()) {
				unreadVisibility = View.INVISIBLE;
			} else {
				unreadVisibility = View.VISIBLE;
			}

			if (!downloadRequest.isFlagged()) {
				flagVisibility = View.INVISIBLE;
			} else {
				flagVisibility = View.VISIBLE;
			}

			// For folder types 1, 2, 6 and 7 at most one of the three status icons shows.
			// Forwarded only shows transView, replied and forwarded shows replyTransView, and
			// replied only shows statusView, which newView gives the reply icon. With neither,
			// statusView is INVISIBLE to keep its slot. Other folders always take that last
			// layout.
			if (ItemStyle.getFolderType(itemStyle) == 1
					|| ItemStyle.getFolderType(itemStyle) == 2
					|| ItemStyle.getFolderType(itemStyle) == 6
					|| ItemStyle.getFolderType(itemStyle) == 7) {

				//返信・転送

				if (!downloadRequest.isReplied()) {
					replyTransVisibility = View.GONE;
					//転送
					if (downloadRequest.isForwarded()) {
						transVisibility = View.VISIBLE;
						statusVisibility = View.GONE;
					} else {
						transVisibility = View.GONE;
						statusVisibility = View.INVISIBLE;
					}
				} else {
					//返信＋転送
					if (downloadRequest.isForwarded()) {
						replyTransVisibility = View.VISIBLE;
						transVisibility = View.GONE;
						statusVisibility = View.GONE;
					}
					//返信
					else {
						replyTransVisibility = View.GONE;
						transVisibility = View.GONE;
						statusVisibility = View.VISIBLE;
					}
				}
			} else {
				replyTransVisibility = View.GONE;
				statusVisibility = View.INVISIBLE;
				transVisibility = View.GONE;

			}
			// Folder type 6 never shows the lock, but it keeps the lock's space.
			if (ItemStyle.getFolderType(itemStyle) != 6) {
				//鍵
				if (!downloadRequest.isLocked()) {
					lockVisibility = View.INVISIBLE;
				} else {
					lockVisibility = View.VISIBLE;
				}
			} else {
				lockVisibility = View.INVISIBLE;
			}
			//クラウド・添付
			DownloadRequest.AttachmentType hasAttachment = downloadRequest
					.getAttachmentType();
			// A request marked ATTACHED with storage type 1, or one marked ATTACHED_LOCAL, shows
			// the attach icon. ATTACHED with any other storage type shows the cloud icon instead.
			// With no attachment the attach slot stays INVISIBLE and cloud is GONE, so exactly one
			// slot's width is kept in every case.
			if (hasAttachment == DownloadRequest.AttachmentType.ATTACHED) {
				if (downloadRequest.getStorageType() == 1) {
					cloudVisibility = View.INVISIBLE;
					attachVisibility = View.VISIBLE;
				} else {
					cloudVisibility = View.VISIBLE;
					attachVisibility = View.GONE;
				}
			} else if (hasAttachment == DownloadRequest.AttachmentType.ATTACHED_LOCAL) {
				cloudVisibility = View.INVISIBLE;
				attachVisibility = View.VISIBLE;
			} else {
				cloudVisibility = View.GONE;
				attachVisibility = View.INVISIBLE;
			}

			int folderType;

			//件名
			subjectText = TextNormalizer.normalize(downloadRequest.getSubject());

			Context context = AppContext.getContext();

			//日付
			Calendar calendar = null;

			// The date source depends on message type. Types 1, 4 and 5 use the message date. Type
			// 2 uses the updated date when storage type is 0 and the created date otherwise. Type
			// 3 uses the message date and falls back to the updated date when that is 0. Other
			// types get no date. Any date still at 0 ms then falls back to the created date; for
			// example, type 3 with both message and updated dates at 0 ends on the created date.
			switch (downloadRequest.getMessageType()) {
			case 1:
			case 4:
			case 5:
				calendar = downloadRequest.getMessageDate();
				break;
			case 2:
				if (downloadRequest.getStorageType() == 0) {
					calendar = downloadRequest.getUpdatedDate();
				} else {
					calendar = downloadRequest.getCreatedDate();
				}
				break;
			case 3:
				calendar = downloadRequest.getMessageDate();
				if (calendar !=null && calendar.getTimeInMillis() == 0L)
				{
					calendar = downloadRequest.getUpdatedDate();
				}
				break;
			default:
				break;
			}
			if (calendar!=null && calendar.getTimeInMillis() == 0L) {
				calendar = downloadRequest.getCreatedDate();
			}
			// Without a context or a date the row shows an empty date, and the values involved are
			// logged.
			if (context != null && calendar != null) {
				dateText =
					DateFormatUtils.formatRelativeTime(calendar.getTimeInMillis(),
						context.getResources());
			} else {
				log.error(StringDecoder.lastIndexOf(3, "") + context);
				log.error(StringDecoder.lastIndexOf(667, "") + calendar);
				log.error(StringResolver.valueOf("", 45) + downloadRequest.getMessageType());
				dateText = "";
			}

			//通常はフォルダ種別、詳細検索の場合は封筒のフォルダコード
			folderType = ItemStyle.getFolderType(itemStyle);
			// Only collectAddresses reads this local value; the type icon switch below reads the
			// envelope's folder code on its own.
			if (ItemStyle.getFolderType(itemStyle) == 7) {
				folderType = folderContent.getFolderCode();
			}

			messageType = downloadRequest.getMessageType();
			// For types 4 and 5 the detail line is always built, and the null addresses make
			// subjectText fall back to the subject. Other types get "" when both subject and
			// preview are empty.
			if (messageType == 4
					|| messageType == 5) {
				//テンプレート・下書きの場合、取得しない。
				addresses = null;
				detailText = buildDetailText(downloadRequest, itemStyle);

			} else {
				//テンプレート・下書き以外の場合、宛先を取得
				addresses = collectAddresses(folderType, downloadRequest);
				if (TextUtils.isEmpty(downloadRequest.getSubject()) && TextUtils.isEmpty(downloadRequest.getBodyPreview())) {
					detailText = "";
				} else {
					detailText = buildDetailText(downloadRequest, itemStyle);
				}
			}
			//アイコン

			int typeVisibility;
			int typeSendVisibility;
			int typeUnsentVisibility;
			int typeMessageReadVisibility;
			int typeMessageSentVisibility;
			int typeGarbageVisibility;

			// Folder type 6 picks one type icon from message types 1 to 5. Folder type 7 picks one
			// from the envelope's folder codes 1 to 6, and only this branch can show the garbage
			// icon. Unexpected values and all other folders leave typeView INVISIBLE as the only
			// reserved slot.
			if (ItemStyle.getFolderType(itemStyle) == 6) {
				switch (downloadRequest.getMessageType()) {
				case 1:
					typeVisibility = View.VISIBLE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.GONE;
					break;
				case 2:
					typeVisibility = View.GONE;
					typeSendVisibility = View.VISIBLE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.GONE;
					break;
				case 3:
					typeVisibility = View.GONE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.VISIBLE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.GONE;
					break;
				case 4:
					typeVisibility = View.GONE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.VISIBLE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.GONE;
					break;
				case 5:
					typeVisibility = View.GONE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.VISIBLE;
					typeGarbageVisibility = View.GONE;
					break;
				default:
					//想定外
					DisplayItem.log.error(StringDecoder.lastIndexOf(3, "") + downloadRequest.getMessageType());
					typeVisibility = View.INVISIBLE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.GONE;
				}
			} else if (ItemStyle.getFolderType(itemStyle) == 7) {
				switch (folderContent.getFolderCode()) {
				case 1:
					typeVisibility = View.VISIBLE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.GONE;
					break;
				case 2:
					typeVisibility = View.GONE;
					typeSendVisibility = View.VISIBLE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.GONE;
					break;
				case 3:
					typeVisibility = View.GONE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.VISIBLE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.GONE;
					break;
				case 4:
					typeVisibility = View.GONE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.VISIBLE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.GONE;
					break;
				case 5:
					typeVisibility = View.GONE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.VISIBLE;
					typeGarbageVisibility = View.GONE;
					break;

				case 6:

					typeVisibility = View.GONE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.VISIBLE;
					break;

				default:
					//想定外フォルダ
					DisplayItem.log.error(StringDecoder.lastIndexOf(3, "") + folderContent.getFolderCode());
					typeVisibility = View.INVISIBLE;
					typeSendVisibility = View.GONE;
					typeUnsentVisibility = View.GONE;
					typeMessageReadVisibility = View.GONE;
					typeMessageSentVisibility = View.GONE;
					typeGarbageVisibility = View.GONE;
				}
			} else {
				typeVisibility = View.INVISIBLE;
				typeSendVisibility = View.GONE;
				typeUnsentVisibility = View.GONE;
				typeMessageReadVisibility = View.GONE;
				typeMessageSentVisibility = View.GONE;
				typeGarbageVisibility = View.GONE;
			}

			// Every switch branch sets all six locals, so each final field is assigned exactly
			// once here.
			this.typeVisibility = typeVisibility;
			this.typeSendVisibility = typeSendVisibility;
			this.typeUnsentVisibility = typeUnsentVisibility;
			this.typeMessageReadVisibility = typeMessageReadVisibility;
			this.typeMessageSentVisibility = typeMessageSentVisibility;
			this.typeGarbageVisibility = typeGarbageVisibility;


			// Since && binds tighter than ||, the middle test reads (type 3 and body type 1) or
			// type 4 or type 5, and it applies only when storage type is not 1. Example: storage 0
			// with type 5 shows the local icon, while storage 1 with type 5 does not.
			if (downloadRequest.getStorageType() == 1) {
				localVisibility = View.INVISIBLE;
			} else if (downloadRequest.getMessageType() == 3
							&& downloadRequest.getBodyType() == 1
							|| downloadRequest.getMessageType() == 4
							|| downloadRequest.getMessageType() == 5) {
				localVisibility = View.VISIBLE;
			} else {
				localVisibility = View.INVISIBLE;
			}

		}

		/**
		 * True only for the id-only constructor; bindItem uses it to choose the loading layout.
		 */
		private final boolean placeholder;
		private final String id;
		private final int unreadVisibility;
		private final int flagVisibility;
		private final int replyTransVisibility;
		private final int statusVisibility;
		private final int transVisibility;
		private final int lockVisibility;
		private final int attachVisibility;
		private final int cloudVisibility;
		private final CharSequence detailText;
		private final int typeVisibility;
		private final int typeSendVisibility;
		private final int typeUnsentVisibility;
		private final int typeMessageReadVisibility;
		private final int typeMessageSentVisibility;
		private final int typeGarbageVisibility;
		private final int localVisibility;
		private final int messageType;
		private final CharSequence subjectText;
		private final Attachment3[] addresses;
		private final CharSequence dateText;

	}

	/**
	 * One bind job. The view and id are fixed when it is queued, the worker fills in item, and
	 * bindItem rewrites position each time it is bound. The same object goes into itemCache, so a
	 * later cache hit in bindView reuses its DisplayItem with whatever view is being bound then,
	 * not the stored one.
	 */
	private static class PendingItem {

		private DisplayItem item;
		private final View view;
		private final String id;
		private int position;

		public static int setPosition(PendingItem item, final int position) {
			return item.position = position;
		}
		public static DisplayItem getItem(PendingItem pendingItem) {
			return pendingItem.item;
		}

		public static DisplayItem setItem(PendingItem pendingItem, final DisplayItem item) {
			return pendingItem.item = item;
		}
		public static View getView(PendingItem pendingItem) {
			return pendingItem.view;
		}
		public static String getId(PendingItem pendingItem) {
			return pendingItem.id;
		}
		public static int getPosition(PendingItem pendingItem) {
			return pendingItem.position;
		}

		private PendingItem(final View view, final String id, final int position) {
			this.view = view;
			this.id = id;
			this.position = position;
		}
	}

	public static final int MODE_1 = 1;

	public static final int MODE_2 = 2;

	public static final int MODE_3 = 3;

	public static final int MODE_4 = 4;

	public static final int MODE_5 = 5;

	public static final int MODE_6 = 6;

	public static final int MODE_7 = 7;

	private int themeMode;

	/**
	 * In selection mode the call holds the cursor's monitor, so it cannot run while other code
	 * synchronized on the same cursor is active; outside selection mode no lock is taken.
	 * getDropDownView and getView below follow the same rule.
	 */
	@Override
	public Object getItem(int position) {
		if (selectionMode && getCursor() != null) {
			synchronized (getCursor()) {
				return super.getItem(position);
			}
		} else {
			return super.getItem(position);
		}

	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (selectionMode && getCursor() != null) {
			synchronized (getCursor()) {
				return super.getDropDownView(position, convertView, parent);
			}
		} else {
			return super.getDropDownView(position, convertView, parent);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (selectionMode && getCursor() != null) {
			synchronized (getCursor()) {
				return super.getView(position, convertView, parent);
			}
		} else {
			return super.getView(position, convertView, parent);
		}

	}

	/**
	 * May be null; onLongClick and the row click check it before calling.
	 */
	private ItemListener itemListener = null;

	private FragmentHost fragmentHost;

	/**
	 * Holds up to 1000 rows of built display data, keyed by row id string.
	 */
	private final ItemCache itemCache = new ItemCache(1000);

	private final ItemStyle itemStyle = new ItemStyle();

	/**
	 * Weak set of every view newView created, so entries vanish once a view is garbage collected.
	 * isViewBound scans it by view id.
	 */
	private final Set<View> boundViews = Collections
			.newSetFromMap(new WeakHashMap<View, Boolean>());

	private boolean selectionMode = false;

	private Drawable unreadIcon = null;
	private Drawable flagIcon = null;
	private Drawable replyIcon = null;
	private Drawable replyTransIcon = null;
	private Drawable transIcon = null;
	private Drawable lockIcon = null;
	private Drawable attachIcon = null;
	private Drawable cloudIcon = null;
	private Drawable localIcon = null;
	private Drawable inIcon = null;
	private Drawable sendIcon = null;
	private Drawable unsentIcon = null;
	private Drawable messageReadIcon = null;
	private Drawable messageSentIcon = null;
	private Drawable garbageIcon = null;

	/**
	 * Keyed by list position, not by id, so a cursor change must either remap it (updateCursor) or
	 * clear it (changeCursor).
	 */
	private final SparseArray<ItemState> itemStates = new SparseArray<ItemState>();

	private final AsyncItemBinder asyncBinder = new AsyncItemBinder() ;

	/**
	 * Counts views made by newView; AsyncItemBinder uses it as the queue limit, capped at 20.
	 */
	private int boundCount = 0;

	/**
	 * Passes false so the cursor is not requeried automatically. Each icon Drawable is loaded once
	 * here, and newView hands the same instances to every row before the theme helper is applied.
	 */
	public MailListAdapter2(Context context, Cursor c) {
		super(context, c, false);

		// ランタイムでリソースを取得
		unreadIcon = context.getResources().getDrawable(
				R.drawable.in_main_unread);
		flagIcon = context.getResources().getDrawable(R.drawable.in_main_flag);
		replyIcon = context.getResources().getDrawable(R.drawable.in_main_reply);
		replyTransIcon = context.getResources().getDrawable(
				R.drawable.in_main_replytrans);
		transIcon = context.getResources().getDrawable(R.drawable.in_main_trans);
		lockIcon = context.getResources().getDrawable(R.drawable.in_main_lock);
		attachIcon = context.getResources().getDrawable(
				R.drawable.in_main_attach);
		cloudIcon = context.getResources().getDrawable(R.drawable.in_main_cloud);
		localIcon = context.getResources().getDrawable(R.drawable.in_main_local);
		inIcon = context.getResources().getDrawable(R.drawable.in_main_in);
		sendIcon = context.getResources().getDrawable(R.drawable.in_main_send);
		unsentIcon = context.getResources().getDrawable(
				R.drawable.in_main_unsent);
		messageReadIcon = context.getResources().getDrawable(
				R.drawable.in_main_message_r);
		messageSentIcon = context.getResources().getDrawable(
				R.drawable.in_main_message_s);
		garbageIcon = context.getResources().getDrawable(
				R.drawable.in_main_garbage);

	}


	/**
	 * ライフサイクルメソッド
	 */
	public void refreshLifecycle() {

		// Runs only once a host is set. Of the three hooks only onPause2 does work: it loads the
		// theme colors for the current mode into itemStyle. It should therefore follow
		// setFragmentHost, which sets that mode.
		if (this.fragmentHost != null) {
			onStart2();
			onPause2();
			onStop2();
		}

	}

	public void pauseBinding() {
		asyncBinder.pause();
	}

	public void resumeBinding() {
		asyncBinder.resume();
	}

	/**
	 * changeCursor(null) also clears the selection map. After shutdown a later enqueue starts a
	 * fresh worker through ensureWorker.
	 */
	public void releaseAll() {
		clearItemCache();
		changeCursor(null);
		asyncBinder.shutdown();
		boundViews.clear();
	}

	/**
	 * Clears all selection state before the swap, because its position keys describe rows of the
	 * old cursor.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		resetSelection(true);
		super.changeCursor(cursor);
	}

	/**
	 * Keeps selection across a new cursor. It clones the position map, swaps the cursor (which
	 * clears the map), maps each row's id text to its new position, and then stores every formerly
	 * selected ItemState at the position of its id. Example: id 42 checked at position 3 and now
	 * at row 7 ends up under key 7. Unselected entries and ids no longer in the cursor are
	 * dropped.
	 */
	public void updateCursor(Cursor cursor) {

		// 選択データのクローンを残す
		SparseArray<ItemState> oldItemState = new SparseArray<ItemState>();
		if (itemStates != null && itemStates.size() > 0) {
			oldItemState = this.itemStates.clone();
		}

		changeCursor(cursor);

		ConcurrentHashMap<String, Integer> idPositionMap = new ConcurrentHashMap<String, Integer>();

		if (cursor != null && !cursor.isClosed()) {

			// This scan leaves the cursor past its last row; CursorAdapter moves it back to a row
			// before each bind.
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(StringDecoder.lastIndexOf(3, ""));
				do {
					idPositionMap.put(cursor.getString(index), cursor.getPosition());
				} while (cursor.moveToNext());
			}
		}

		if (idPositionMap.size() > 0) {

			for (int i = 0; i < oldItemState.size(); i++) {
				ItemState oldItem = oldItemState.valueAt(i);

				if (ItemState.isSelected(oldItem)) {
					// The numeric id is formatted back to text so that it matches the strings read
					// from the id column.
					Integer integer = idPositionMap.get(String.format(
							StringDecoder.lastIndexOf(3135, ""),
							Long.valueOf(ItemState.getId(oldItem))));
					if (integer != null && this.itemStates != null) {
						this.itemStates.put(integer, oldItem);
					}
				}
			}
		}

	}

	public void setItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * A new entry starts with id -1; resolveItemId or getSelectedIds fills it in later.
	 */
	public void setItemSelected(final int position, final boolean selected) {
		ItemState itemState = itemStates.get(position);
		if (itemState == null) {
			// 存在しない場合
			itemStates.put(position, new ItemState(selected));
		} else {
			ItemState.setSelected(itemState, selected);
			itemStates.put(position, itemState);
		}
	}

	/**
	 * Ids are resolved through position-keyed state that changes when the cursor changes, so they
	 * are not reported as stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returns -1 when the row's id column is null.
	 */
	@Override
	public long getItemId(int position) {
		return resolveItemId(position);
	}

	/**
	 * The host and its FolderLoader must be non-null here. Views created before this call keep the
	 * theme mode that was in effect then.
	 */
	public void setFragmentHost(FragmentHost activity) {
		this.fragmentHost = activity;
		themeMode = this.fragmentHost
				.getFolderLoader().getThemeMode();
	}

	/**
	 * Returns the cached id when it is above -1. Otherwise it reads the row's id text from the
	 * cursor, stores it in a new or existing ItemState, and returns the parsed value. Example:
	 * position 5 with no state and row id "123" gets a new ItemState holding 123 and returns 123,
	 * so the next call skips the cursor. Entries are created for unchecked rows too.
	 */
	private long resolveItemId(final int position) {
		long dbId = -1;
		ItemState itemState = itemStates.get(position);
		if (itemState != null) {
			dbId = ItemState.getId(itemState);
		}
		if (dbId <= -1) {
			String id = readIdAt(position);
			if (id != null) {
				if (itemState == null) {
					itemState = new ItemState(id);
					itemStates.put(position, itemState);
				} else {
					ItemState.setId(itemState, id);
				}
				dbId = ItemState.getId(itemState);
			}
		}
		return dbId;
	}

	/**
	 * CursorAdapter.getItem moves the shared cursor to the position and returns it, or null when
	 * there is no data; the id column is read from that row.
	 */
	private String readIdAt(final int position) {
		Object item = getItem(position);
		String id = null;
		if (item != null) {
			Cursor cursor = (Cursor) item;
			int idIndex = cursor
					.getColumnIndex(StringResolver.valueOf("", -29));
			id = cursor.getString(idIndex);
		}
		return id;
	}

	/**
	 * true removes every entry, including cached ids; false keeps the ids and only clears the
	 * checked flags.
	 */
	public void resetSelection(final boolean clear) {

		if (itemStates != null) {
			if (clear) {
				itemStates.clear();
			} else {
				for (int i = 0; i < itemStates.size(); i++) {
					ItemState itemState = itemStates.valueAt(i);
					if (itemState != null) {
						ItemState.setSelected(itemState, false);
					}
				}
			}
		}
	}

	/**
	 * Needs a non-null cursor. It marks positions 0 to count-1, and any new entries get id -1
	 * until resolved.
	 */
	public void selectAll() {
		Cursor cursor = getCursor();
		ItemState itemState;
		for (int i = 0; i < cursor.getCount(); i++) {
			itemState = itemStates.get(i);
			if (itemState == null) {
				itemState = new ItemState();
				itemStates.put(i, itemState);
			}
			ItemState.setSelected(itemState, true);
		}
	}

	public void setFolderType(final int folderType) {
		ItemStyle.setFolderType(itemStyle, folderType);
	}

	/**
	 * Walks the entries in ascending position order. Each known id is formatted from the cached
	 * long. An unknown id is read from the cursor row, added as read, and cached in the ItemState.
	 */
	public ArrayList<String> getSelectedIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < itemStates.size(); i++) {

			ItemState itemState = itemStates.valueAt(i);
			if (itemState != null && ItemState.isSelected(itemState)) {

				long dbId = ItemState.getId(itemState);
				if (dbId > -1) {
					ids.add(String.format(StringDecoder.lastIndexOf(11, ""),
							Long.valueOf(dbId)));
				} else {

					int position = itemStates.keyAt(i);
					String id = readIdAt(position);
					ids.add(id);
					ItemState.setId(itemState, id);
				}
			}
		}
		return ids;
	}

	/**
	 * Returns the default key when the row's id cannot be resolved, and the formatted id
	 * otherwise.
	 */
	public String getItemKey(final int position) {
		String key = StringDecoder.lastIndexOf(143, "");

		long dbId = resolveItemId(position);

		if (dbId > -1) {
			key = String.format(StringDecoder.lastIndexOf(30, ""),
					Long.valueOf(dbId));
		}

		return key;
	}

	/**
	 * First looks for a checked entry with this id. Failing that, it scans the cursor for a row
	 * whose id text equals dbId exactly and stores a new, unchecked ItemState at that position. It
	 * returns -1 when nothing matches or there is no open cursor. dbId must parse as a long, and
	 * the scan moves the cursor.
	 */
	public int findPosition(final String dbId) {
		long id = Long.parseLong(dbId);
		int position = -1;
		for (int i = 0; i < itemStates.size(); i++) {
			ItemState itemState = itemStates.valueAt(i);
			if (ItemState.isSelected(itemState) && ItemState.getId(itemState) == id) {
				position = itemStates.keyAt(i);
				break;
			}
		}

		//キャッシュから見つからなければ、カーソルから検索
		if (position == -1) {
			Cursor cursor = getCursor();
			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(StringResolver.valueOf("", 87));
					do {
						String value = cursor.getString(index);
						if (value.equals(dbId)) {
							position = cursor.getPosition();
							itemStates.put(position, new ItemState(value));
							break;
						}
					} while (cursor.moveToNext());
				}
			}
		}

		return position;
	}

	/**
	 * Has every side effect of findPosition, including moving the cursor and adding a selection
	 * entry.
	 */
	public boolean containsItem(final String dbId) {
		return findPosition(dbId) > -1;
	}

	public void clearItemCache() {
		if (itemCache != null) {
			ItemCache.clearCache(itemCache);
		}
	}

	/**
	 * Also clears every selection entry, because removing a row shifts the positions after it.
	 */
	public void removeItem(final String id) {
		if (itemCache != null) {
			ItemCache.removeFrom(itemCache, id);
		}
		resetSelection(true);
	}

	@Override
	public boolean onLongClick(View v) {
		if (itemListener != null) {
			return itemListener.onItemLongClick(v);
		} else {
			return false;
		}
	}

	/**
	 * Stores the row id, parsed as an int, as the view's id. bindOne later compares that id to
	 * decide whether a worker result still belongs to the view. When the view switches rows its
	 * loading container is hidden until a bind shows it again.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if (cursor == null) {
			log.error(StringResolver.valueOf("", 124));
			return;
		}

		int position = cursor.getPosition();

		ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();

		String id = cursor.getString(cursor
				.getColumnIndex(StringDecoder.lastIndexOf(4, "")));

		cursor.getColumnIndex(StringResolver.valueOf("", 132));
		// The id text must fit in an int, or parseInt throws.
		if (view.getId() != Integer.parseInt(id)) {
			view.setId(Integer.parseInt(id));
			itemViewHolder.getLoadingContainer().setVisibility(View.INVISIBLE);
		}

		PendingItem item = ItemCache.getFrom(itemCache, id);

		// On a cache hit the row binds at once, and any job still queued for this view is
		// cancelled so that an older result cannot overwrite it.
		if (item != null) {

			bindItem(view, item, position);
			asyncBinder.cancel(view);

		} else {
			asyncBinder.enqueue(view, id, position);
			// The checkbox tag is set now so that a click before the worker finishes reports this
			// row's position.
			itemViewHolder.checkBox.setTag(Integer.valueOf(position));
		}

	}

	/**
	 * キャッシュから該当データを取り除き、存在していたかを返す。
	 */
	public boolean isItemCached(String id) {

		// updateAccounts relies on this removal so that the next bind rebuilds the row from fresh
		// data.
		return ItemCache.removeFrom(itemCache, id) != null;
	}

	/**
	 * Inflates one row and wires its clicks: a click goes to itemListener.onItemClick and a long
	 * click to this adapter. It fills a holder with the shared icons, then passes each icon view
	 * to the theme helper. It sets text colors only when onPause2 has loaded them, and installs a
	 * themed background selector.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(StringResolver.valueOf("", 177));
		CheckableFrameLayout view = (CheckableFrameLayout) inflater.inflate(
				R.layout.mail_list_item, parent, false);

		view.setOnClickListener(new DebouncedClickListener(0L) {
			@Override
			public void onDebouncedClick(View v) {
				if (itemListener != null) {
					itemListener.onItemClick(v);

				}
			}
		});
		view.setOnLongClickListener(this);

		// 再利用性の確保のためViewHolderを生成する
		ItemViewHolder view_holder = new ItemViewHolder();
		view_holder.dateView = (TextView) view.findViewById(R.id.menulist_date);
		view_holder.titleView = (TextView) view
				.findViewById(R.id.menulist_title);
		view_holder.bodyTitleView = (TextView) view
				.findViewById(R.id.menulist_bodyTitle);
		view_holder.unreadView = (ImageView) view
				.findViewById(R.id.menulist_unread);

		view_holder.unreadView.setImageDrawable(unreadIcon);
		view_holder.flagView = (ImageView) view.findViewById(R.id.menulist_flag);
		view_holder.flagView.setImageDrawable(flagIcon);

		view_holder.statusView = (ImageView) view
				.findViewById(R.id.menulist_status);
		view_holder.statusView.setImageDrawable(replyIcon);

		view_holder.replyTransView = (ImageView) view
				.findViewById(R.id.menulist_status_replytrans);
		view_holder.replyTransView.setImageDrawable(replyTransIcon);

		view_holder.transView = (ImageView) view
				.findViewById(R.id.menulist_status_trans);
		view_holder.transView.setImageDrawable(transIcon);

		view_holder.lockView = (ImageView) view.findViewById(R.id.menulist_lock);

		view_holder.lockView.setImageDrawable(lockIcon);

		view_holder.attachView = (ImageView) view
				.findViewById(R.id.menulist_attach);
		view_holder.attachView.setImageDrawable(attachIcon);

		view_holder.cloudView = (ImageView) view
				.findViewById(R.id.menulist_cloud);
		view_holder.cloudView.setImageDrawable(cloudIcon);

		view_holder.localView = (ImageView) view
				.findViewById(R.id.menulist_local);
		view_holder.localView.setImageDrawable(localIcon);

		view_holder.typeView = (ImageView) view
				.findViewById(R.id.menulist_type);
		view_holder.typeView.setImageDrawable(inIcon);

		view_holder.typeSendView = (ImageView) view
				.findViewById(R.id.menulist_type_send);
		view_holder.typeSendView.setImageDrawable(sendIcon);

		view_holder.typeUnsentView = (ImageView) view
				.findViewById(R.id.menulist_type_unsent);
		view_holder.typeUnsentView.setImageDrawable(unsentIcon);

		view_holder.typeMessageReadView = (ImageView) view
				.findViewById(R.id.menulist_type_message_r);
		view_holder.typeMessageReadView.setImageDrawable(messageReadIcon);

		view_holder.typeMessageSentView = (ImageView) view
				.findViewById(R.id.menulist_type_message_s);
		view_holder.typeMessageSentView.setImageDrawable(messageSentIcon);

		view_holder.typeGarbageView = (ImageView) view
				.findViewById(R.id.menulist_type_garbage);
		view_holder.typeGarbageView.setImageDrawable(garbageIcon);

		view_holder.checkBox = (CheckBox) view
				.findViewById(R.id.menulist_checkbox);

		// This onClick decides on its own whether onDebouncedClick runs. In selection mode the box
		// is forced back to checked and no listener is called. Otherwise ClickThrottle.tryAcquire
		// gates the forward to itemListener.onCheckClick.
		view_holder.checkBox.setOnClickListener(new DebouncedClickListener(0L) {
			@Override
			public final void onClick(View v) {
				//選択モード時はチェック状態を維持する。
				if (selectionMode) {
					if (v != null && v instanceof CheckBox) {
						((CheckBox) v).setChecked(true);
					}
				}


				else if (ClickThrottle.tryAcquire()) {
					onDebouncedClick(v);
				}
			}

			@Override
			public void onDebouncedClick(View v) {
				if (v instanceof CheckBox) {
					itemListener
							.onCheckClick((CheckBox) v);
				}
			}
		});
		view_holder.existsView = view
				.findViewById(R.id.menulist_exists_view);
		view_holder.removedView = view
				.findViewById(R.id.menulist_removed_view);

		// Icon再設定
		ThemeHelper.setImageDrawable2(view_holder.unreadView,
				ThemeResources.ThemeColors.UNREAD_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.flagView,
				ThemeResources.ThemeColors.FLAG_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.statusView,
				ThemeResources.ThemeColors.REPLY_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.replyTransView,
				ThemeResources.ThemeColors.REPLY_TRANS_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.transView,
				ThemeResources.ThemeColors.TRANS_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.lockView,
				ThemeResources.ThemeColors.LOCK_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.attachView,
				ThemeResources.ThemeColors.ATTACH_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.cloudView,
				ThemeResources.ThemeColors.CLOUD_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.typeView,
				ThemeResources.ThemeColors.TYPE_IN_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.typeSendView,
				ThemeResources.ThemeColors.TYPE_SEND_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.typeUnsentView,
				ThemeResources.ThemeColors.TYPE_UNSENT_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.typeMessageReadView,
				ThemeResources.ThemeColors.TYPE_MESSAGE_R_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.typeMessageSentView,
				ThemeResources.ThemeColors.TYPE_MESSAGE_S_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.typeGarbageView,
				ThemeResources.ThemeColors.TYPE_GARBAGE_ICON, getThemeMode());
		ThemeHelper.setImageDrawable2(view_holder.localView,
				ThemeResources.ThemeColors.LOCAL_ICON, getThemeMode());

		if (ItemStyle.getTitleColor(itemStyle) != 0) {
			view_holder.titleView.setTextColor(ItemStyle.getTitleColor(itemStyle));
			view_holder.bodyTitleView.setTextColor(ItemStyle.getTitleColor(itemStyle));
		}

		if (ItemStyle.getDateColor(itemStyle) != 0) {

			view_holder.dateView.setTextColor(ItemStyle.getDateColor(itemStyle));

		}

		view_holder.setLoadingContainer(view
				.findViewById(R.id.mail_list_item_loading_container));

		// The selector is both the current background and normalBackground; bindItem compares by
		// identity to skip setting it again. Padding is reset to 0 because setting a background
		// drawable applies that drawable's padding.
		StateListDrawable bgSelector = createSelectorDrawable();
		if (bgSelector != null) {
			view.setBackgroundDrawable(bgSelector); // Backgroundを設定
			view.setPadding(0, 0, 0, 0);
			view_holder.normalBackground = bgSelector;
		}
		view_holder.selectedBackground = RecordEntry.ThemeColors
				.getDrawable(ThemeResources.ThemeColors.LIST_SELECTED_BACKGROUND,
						getThemeMode());

		// tagに設定
		view.setTag(view_holder);
		// The queue limit grows with each created view, so the binder can hold work for every row
		// on screen, up to 20.
		boundCount++;
		asyncBinder.setMaxPending(boundCount);

		boundViews.add(view);

		return view;

	}

	/**
	 * Shows a placeholder row with blank texts, the normal background, the removed view and the
	 * loading container; the last visibility pair leaves existsView GONE and removedView VISIBLE.
	 * A real row gets its data bound and its checked state from itemStates at this position. In
	 * selection mode every row uses the selected background and a checked box.
	 */
	private final void bindItem(View view, PendingItem pendingItem, int position) {
		ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();

		PendingItem.setPosition(pendingItem, position);
		DisplayItem item = PendingItem.getItem(pendingItem);

		if (DisplayItem.isPlaceholder(item)) {

			if (view.getBackground() != itemViewHolder.normalBackground) {
				view.setBackgroundDrawable(itemViewHolder.normalBackground);
				view.setPadding(0, 0, 0, 0);
			}

			itemViewHolder.dateView.setText("");
			ItemViewHolder.bindDisplay(itemViewHolder, item, itemStyle);
			itemViewHolder.checkBox.setTag(Integer.valueOf(position));
			itemViewHolder.existsView.setVisibility(View.VISIBLE);
			itemViewHolder.removedView.setVisibility(View.GONE);
			itemViewHolder.existsView.setVisibility(View.GONE);
			itemViewHolder.removedView.setVisibility(View.VISIBLE);
			itemViewHolder.getLoadingContainer().setVisibility(View.VISIBLE);
			return;
		}

		ItemViewHolder.bindDisplay(itemViewHolder, item, itemStyle);
		ItemState itemState = itemStates.get(position);
		boolean selected = false;
		if (itemState != null) {
			selected = ItemState.isSelected(itemState);
		}

		//背景色を設定
		Drawable newBackground;
		Drawable oldBackground = view.getBackground();

		if (selectionMode) {
			newBackground = itemViewHolder.selectedBackground;
			itemViewHolder.checkBox.setChecked(true);
		} else {
			newBackground = itemViewHolder.normalBackground;
			itemViewHolder.checkBox.setChecked(selected);
		}

		// Identity check: the background and padding are set only when the drawable actually
		// changes.
		if (oldBackground != newBackground) {
			view.setBackgroundDrawable(newBackground);
			view.setPadding(0, 0, 0, 0);
		}

		itemViewHolder.checkBox.setTag(Integer.valueOf(position));

		itemViewHolder.existsView.setVisibility(View.VISIBLE);
		itemViewHolder.removedView.setVisibility(View.GONE);

		itemViewHolder.getLoadingContainer().setVisibility(View.VISIBLE);

	}

	/**
	 * StateListDrawable uses the first state that matches, so pressed wins over checked and
	 * selected, and the empty state set added last matches everything else. Theme mode 1 scales
	 * each channel by 0xEE/0xFF; for example a channel at 0xFF becomes 0xEE and one at 0x80
	 * becomes about 0x77.
	 */
	private final StateListDrawable createSelectorDrawable() {
		StateListDrawable bgSelector = new StateListDrawable();

		//タッチ時
		//の背景色
		Drawable drawable = ThemeHelper
				.loadDrawable(ThemeResources.ThemeColors.LIST_PRESSED_BACKGROUND, getThemeMode());
		bgSelector.addState(new int[] { android.R.attr.state_pressed },
				drawable);

		//選択時
		//の背景色
		drawable = ThemeHelper
				.loadDrawable(ThemeResources.ThemeColors.LIST_SELECTED_BACKGROUND, getThemeMode());
		bgSelector.addState(new int[] { android.R.attr.state_checked },
				drawable);

		drawable = ThemeHelper.loadDrawable(
				ThemeResources.ThemeColors.LIST_SELECTED_BACKGROUND, getThemeMode());
		bgSelector
				.addState(new int[] { android.R.attr.state_selected }, drawable);

		//非選択時・未タッチ時
		//の背景色
		drawable = ThemeHelper.loadDrawable(ThemeResources.ThemeColors.LIST_BACKGROUND, getThemeMode());
		bgSelector.addState(new int[] {}, drawable);

		if (getThemeMode() == 1) {
			LightingColorFilter colorFilter = new LightingColorFilter(
					0xeeeeee, 0x000000);
			//LightingColorFilter(mul, add)  ret = (src * mul) + add
			bgSelector.setColorFilter(colorFilter);
		}

		return bgSelector;
	}

	/**
	 * Runs row builds through two queues, each guarded by its own monitor. The worker builds one
	 * item per MSG_BIND_ONE and then posts MSG_DRAIN. Each drain binds one completed item and asks
	 * the worker again while jobs remain. When the worker finds the pending queue empty it posts
	 * MSG_BIND, which asks again only if new jobs have arrived by then.
	 */
	public class AsyncItemBinder implements Handler.Callback,
			ComponentCallbacks2 {

		private static final int MSG_DRAIN = 2;
		private static final int MSG_BIND = 3;

		/**
		 * Upper bound on the queue limit that setMaxPending accepts.
		 */
		private static final int MAX_PENDING = 20;

		private class BindWorker extends HandlerThread implements
				Handler.Callback {
			private static final int MSG_BIND_ONE = 1;

			private Handler workerHandler;

			public BindWorker() {
				super(StringDecoder.lastIndexOf(54, ""), 5);
			}

			/**
			 * Creates the handler on the first request. getLooper returns null once the thread is
			 * no longer alive, and in that case the handler stays null and a warning is logged.
			 */
			public void ensureHandler() {
				if (workerHandler == null) {
					Looper looper = getLooper();
					if (looper == null) {
						log.warn(StringResolver.valueOf("", -85));
					} else {
						workerHandler = new Handler(looper, this);
					}
				}
			}

			public void requestBind() {
				ensureHandler();
				workerHandler.sendEmptyMessage(MSG_BIND_ONE);
			}

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_BIND_ONE:
					processNext();
					break;
				default:
					break;
				}

				return true;
			}

			/**
			 * Runs on the worker thread and reads fragmentHost from there. The built item is
			 * cached only when the host has a loader, so placeholders made without a host are not
			 * cached. Every processed job is passed to the completed queue and announced with one
			 * MSG_DRAIN.
			 */
			private final void processNext() {
				PendingItem pending;
				synchronized (AsyncItemBinder.this.pending) {
					pending = AsyncItemBinder.this.pending.poll();
				}

				if (pending == null) {
					log.warn(StringDecoder.lastIndexOf(155, ""));
					AsyncItemBinder.this.handler.sendEmptyMessage(MSG_BIND);
					return;
				}

				//メール内容の主要データ取得

				if (fragmentHost == null) {
					PendingItem.setItem(pending, DisplayItem
							.create(null, PendingItem.getId(pending), itemStyle));
				} else {
					PendingItem.setItem(pending, DisplayItem
							.create(fragmentHost
									.getFolderLoader(), PendingItem.getId(pending),
									itemStyle));

					if (fragmentHost
							.getFolderLoader() != null) {
						ItemCache.putInto(itemCache, PendingItem.getId(pending), pending);
					}
				}

				synchronized (completed) {
					completed.offer(pending);
				}

				handler.sendEmptyMessage(MSG_DRAIN);
			}
		}

		private final DcmPrettyLog log = (DcmPrettyLog) LogFactory
				.getLogger(StringDecoder.lastIndexOf(901, ""));
		private final LinkedList<PendingItem> pending;
		private final LinkedList<PendingItem> completed;
		private final Handler handler;
		private BindWorker worker;
		private int maxPending;

		/**
		 * Example: 25 created views give a limit of 20, and 7 give 7.
		 */
		public void setMaxPending(int maxPending) {

			if (maxPending > MAX_PENDING) {
				this.maxPending = MAX_PENDING;
			} else {
				this.maxPending = maxPending;
			}
		}

		public void pause() {

		}

		public void resume() {

		}

		/**
		 * When the queue already holds more than maxPending jobs the oldest is dropped first;
		 * because the test is >, the queue can hold maxPending + 1 jobs. Each call asks the worker
		 * for exactly one build.
		 */
		public void enqueue(View parent, String id, int position) {
			PendingItem item = new PendingItem(parent, id, position);
			synchronized (pending) {
				if (pending.size() > maxPending) {
					pending.poll();
				}
				pending.offer(item);
			}
			scheduleBind();
		}

		/**
		 * Removes only the first queued job whose view is this exact instance.
		 */
		public void cancel(View parent) {
			synchronized (pending) {
				Iterator<PendingItem> iterator = pending.iterator();
				while (iterator.hasNext()) {
					PendingItem next = iterator.next();
					if (PendingItem.getView(next) == parent) {
						iterator.remove();
						break;
					}
				}
			}
		}

		/**
		 * Quitting the looper drops any messages still queued for the worker. The two lists are
		 * cleared only when a worker existed.
		 */
		public void shutdown() {
			if (worker != null) {
				if (worker.quit()) {
					worker = null;
				} else {
					log.error(StringDecoder.lastIndexOf(-65, ""));
				}
				synchronized (pending) {
					pending.clear();
				}
				synchronized (completed) {
					completed.clear();
				}
			}

		}

		/**
		 * Handler(this) attaches to the Looper of the thread building the adapter, so
		 * drainCompleted and every view update it makes run on that thread, which must have a
		 * Looper.
		 */
		public AsyncItemBinder() {
			this.pending = new LinkedList<PendingItem>();
			this.completed = new LinkedList<PendingItem>();
			this.handler = new Handler(this);
		}

		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = true;
			switch (msg.what) {
			case MSG_DRAIN:
				drainCompleted();
				break;
			case MSG_BIND:
				synchronized (pending) {
					if (!pending.isEmpty()) {
						scheduleBind();
					}
				}
				break;
			default:
				handled = false;
			}
			return handled;
		}

		/**
		 * Sends one build request for each call; the worker handles one job per request.
		 */
		private final void scheduleBind() {
			ensureWorker();
			worker.requestBind();
		}

		/**
		 * Stops the worker's looper if the binder is garbage collected without shutdown.
		 */
		@Override
		public void finalize() throws Throwable {
			try {
				if (worker != null) {
					worker.quit();
				}
			} finally {
				super.finalize();
			}
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {

		}

		@Override
		public void onLowMemory() {

		}

		@Override
		public void onTrimMemory(int level) {

		}

		/**
		 * Handles one completed job per MSG_DRAIN, matching the one MSG_DRAIN that processNext
		 * posts for each job.
		 */
		private final void drainCompleted() {
			PendingItem item;
			synchronized (completed) {
				item = completed.poll();
			}

			if (item != null) {
				bindOne(item);
			}

			synchronized (pending) {
				if (!pending.isEmpty()) {
					scheduleBind();
				}
			}
		}

		/**
		 * Skips the bind when a newer job for the same view is still queued, because that job will
		 * bind it later. Otherwise it binds only if the view's id still equals the job's id as an
		 * int; a view rebound to another row has a different id and is left alone. The equals call
		 * on View compares identity.
		 */
		private final void bindOne(PendingItem item) {
			boolean bind = true;

			synchronized (pending) {
				for (PendingItem pendingItem : pending) {
					// 同じビューに対する要求が待機中なら、そちらのバインドに任せる
					if (PendingItem.getView(pendingItem).equals(
							PendingItem.getView(item))) {
						bind = false;

					}
				}
			}

			if (bind) {
				synchronized (PendingItem.getView(item)) {
					if (PendingItem.getView(item).getId() == Integer
							.parseInt(PendingItem.getId(item))) {
						bindPending(MailListAdapter2.this, PendingItem
								.getView(item), item, PendingItem.getPosition(item));
					}
				}
			}

		}

		/**
		 * Starts a new HandlerThread whenever none is held, including after shutdown cleared it.
		 */
		public void ensureWorker() {
			if (worker == null) {
				worker = new BindWorker();
				worker.start();
			}
		}
	}

	/**
	 * Stored as the view's tag by newView and read back by bindView and bindItem.
	 */
	public static class ItemViewHolder {
		public TextView dateView;
		public TextView titleView;
		public TextView bodyTitleView;
		public ImageView unreadView;
		public ImageView flagView;
		public ImageView statusView;
		public ImageView replyTransView;
		public ImageView transView;
		public ImageView lockView;
		public ImageView attachView;
		public ImageView cloudView;
		public ImageView localView;
		public ImageView typeView;
		public ImageView typeSendView;
		public ImageView typeUnsentView;
		public ImageView typeMessageReadView;
		public ImageView typeMessageSentView;
		public ImageView typeGarbageView;
		public ImageView extraView;
		public CheckBox checkBox;

		private View loadingContainer;
		private final DcmPrettyLog log = (DcmPrettyLog) LogFactory
				.getLogger(StringDecoder.lastIndexOf(84, ""));
		public View existsView;
		public View removedView;
		public Drawable normalBackground;
		public Drawable selectedBackground;

		public View getLoadingContainer() {
			return loadingContainer;
		}

		public void setLoadingContainer(final View loadingContainer) {
			this.loadingContainer = loadingContainer;
		}

		public static void bindDisplay(ItemViewHolder itemViewHolder,
				DisplayItem item, final ItemStyle itemStyle) {
			itemViewHolder.applyDisplay(item, itemStyle);
		}

		/**
		 * Copies every visibility and text from the item into the row's views.
		 */
		private final void applyDisplay(DisplayItem item, final ItemStyle itemStyle) {

			unreadView
					.setVisibility(DisplayItem.getUnreadVisibility(item));
			flagView.setVisibility(DisplayItem.getFlagVisibility(item));
			replyTransView
					.setVisibility(DisplayItem.getReplyTransVisibility(item));
			statusView.setVisibility(DisplayItem.getStatusVisibility(item));
			transView.setVisibility(DisplayItem.getTransVisibility(item));
			lockView.setVisibility(DisplayItem.getLockVisibility(item));
			attachView.setVisibility(DisplayItem.getAttachVisibility(item));
			cloudView.setVisibility(DisplayItem.getCloudVisibility(item));

			titleView.setText(DisplayItem.getSubjectText(item));
			dateView.setText(DisplayItem.getDateText(item));

			bodyTitleView
					.setText(DisplayItem.getDetailText(item));

			typeView.setVisibility(DisplayItem
					.getTypeVisibility(item));
			typeSendView
					.setVisibility(DisplayItem
							.getTypeSendVisibility(item));
			typeUnsentView
					.setVisibility(DisplayItem
							.getTypeUnsentVisibility(item));
			typeMessageReadView
					.setVisibility(DisplayItem
							.getTypeMessageReadVisibility(item));
			typeMessageSentView
					.setVisibility(DisplayItem
							.getTypeMessageSentVisibility(item));
			typeGarbageView
					.setVisibility(DisplayItem
							.getTypeGarbageVisibility(item));

			localView.setVisibility(DisplayItem.getLocalVisibility(item));

		}
	}

	public interface ItemListener {
		public void onItemClick(View view);

		public boolean onItemLongClick(View view);

		public void onCheckClick(CheckBox checkBox);
	}

	/**
	 * With more than 100 accounts it clears the whole cache and refreshes. Otherwise each key's
	 * cache entry is removed through isItemCached so that the row is rebuilt, and a refresh
	 * happens if any key was not cached, or was cached while a bound view carries that id.
	 * Example: keys "5" and "9" with "5" cached and a view whose id is 5 trigger a refresh.
	 */
	public void updateAccounts(final ConcurrentHashMap<String, Account2> accounts) {
		boolean notify = false;

		// キャッシュをクリアするかどうかの判定
		if ((accounts.size()) > 100) {
			clearItemCache();
			notify = true;
		} else {
			Set<String> keySet = accounts.keySet();
			for (String key : keySet) {
				if (this.isItemCached(key) == false) {
					// 該当データがキャッシュにない場合、更新が必要
					notify = true;
				}
				else if(notify == false && this.isViewBound(key) == true) {
					notify = true;
				}
			}
		}

		// リストを更新
		if (notify) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Each key must parse as an int. The set may also hold views that still exist but are not on
	 * screen.
	 */
	private final boolean isViewBound(final String key) {
		boolean isUpdate = false;

		Iterator<View> iterator = boundViews.iterator();
		while (iterator.hasNext()) {
			View view = iterator.next();
			int viewKey = view.getId();
			if (viewKey == Integer.parseInt(key)) {
				isUpdate = true;
				break;
			}
		}

		return isUpdate;
	}

	/**
	 * Nothing is rebound here; the mode applies at the next bind and also switches on cursor
	 * locking in getItem and getView.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	@Override
	public void onStart2() {

	}

	@Override
	public void onStop2() {

	}

	/**
	 * Loads the four list colors for the current theme mode into the shared ItemStyle. Rows built
	 * and views created after this use them, while cached items keep the spans they were built
	 * with.
	 */
	@Override
	public void onPause2() {

		ItemStyle.setTitleColor(itemStyle, RecordEntry.ThemeColors.getColor2(ThemeResources.ThemeColors.LIST_TITLE_COLOR, getThemeMode()));

		ItemStyle.setDetailColor(itemStyle, RecordEntry.ThemeColors.getColor2(ThemeResources.ThemeColors.LIST_DETAIL_COLOR, getThemeMode()));

		ItemStyle.setDateColor(itemStyle, RecordEntry.ThemeColors.getColor2(ThemeResources.ThemeColors.LIST_DATE_COLOR, getThemeMode()));

		ItemStyle.setUnloadedColor(itemStyle, RecordEntry.ThemeColors.getColor2(ThemeResources.ThemeColors.LIST_UNLOADED_COLOR, getThemeMode()));

	}

}
