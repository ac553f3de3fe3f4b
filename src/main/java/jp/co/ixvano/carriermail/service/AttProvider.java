/*
 * Serves the storage path of one message attachment through a content URI. query parses the sort
 * string into options and matches the URI, then reads a message id from path segment 1 and an
 * attachment index from the last segment. The message is loaded and its body parts walked, and
 * each part with a content path gets the next index. Paths are cached per message id in a static
 * map shared by all instances. openFile hands the URI to openFileHelper, which in Android queries
 * it and opens the path found in the result; insert, update and delete change nothing.
 */
package jp.co.ixvano.carriermail.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.WeakHashMap;

import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Multipart;
import jp.belsabex.android.mua.Part;
import jp.co.ixvano.carriermail.FileNameUtils;
import jp.co.ixvano.carriermail.MessageFetchException;
import jp.co.ixvano.carriermail.MessageLoader;
import jp.co.ixvano.carriermail.MessageParts;
import jp.co.ixvano.carriermail.MessagePartListener;
import jp.co.ixvano.carriermail.ProviderFailure;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StorageException;
import jp.co.ixvano.carriermail.StringTable;

/**
 * 添付部分のパスを返すプロバイダ<br />
 *
 */
public class AttProvider extends ContentProvider {

	/** タグ */
	private static final String TAG = AttProvider.class.getSimpleName();

	/** コンテキスト */
	private Context appContext;

	/** 添付パスのキャッシュ */
	private static final WeakHashMap<Long,WeakHashMap<Integer, String>> nameCache = new WeakHashMap<Long,WeakHashMap<Integer, String>>();

	/** Uri照合用マッチャ */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		try {
			// Registers the only pattern, under match code 14; if this throws ProviderFailure the
			// error is ignored and no URI reaches case 14.
			URI_MATCHER.addURI(StringTable.replace(375, ""), StringTable.replace(-21, ""), 14);
		} catch (ProviderFailure pf) {
		}
	}

	/** クエリヘルパ */
	private AttachmentQuery queryHelper;

	/* @see android.content.ContentProvider#onCreate() */
	@Override
	public boolean onCreate() {
		try {
		// The application context is kept, not the provider's, and is later used to load messages.
		appContext = getContext().getApplicationContext();

		queryHelper = new AttachmentQuery();

		// Returns true once the helper is built; a ProviderFailure during setup reports failure to
		// the system by returning false.
		return queryHelper != null;

		} catch (ProviderFailure pf) {
			return false;
		}
	}

	/* @see android.content.ContentProvider#getType(android.net.Uri) */
	@Override
	public String getType(Uri uri) {
		// The same type string is returned for every URI, whether or not it matches.
		return StringTable.replace(1677, "");
	}

	/* @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues) */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		return null;
	}

	/* @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[]) */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/* @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[]) */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * ファイルを開く
	 * 
	 * <br>
	 */
	@Override
	public ParcelFileDescriptor openFile ( Uri uri, String mode) throws FileNotFoundException {
		try {
			// openFileHelper calls query on this same URI, so a URI that does not match code 14
			// fails there rather than here.
			return openFileHelper(uri, mode);
		} catch (ProviderFailure pf) {
			return null;
		}
	}

	/** @see android.content.ContentProvider#query */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
		//ヘルパーにクエリ
		AttachmentQuery q = new AttachmentQuery();
		QueryOptions opt = parseOptions(sortOrder);
		q.setOptions(opt);
		return queryCursor(q, uri);

		} catch (ProviderFailure pf) {
			return null;
		}
	}

	/**
	 * Uriの末尾からIdを取得する<br />
	 * <br>
	 */
	private final long parseIdFromUri(Uri uri) {
		return ContentUris.parseId(uri);
	}

	/**
	 * Uriから指定パスセグメントの数値を取得する<br>
	 *
	 * <br>
	 */
	private final long parseIdSegment(Uri uri,int index) throws IllegalArgumentException {
		try {
			// Index 1 is the second path segment; for a path like "x/5/2" it yields 5, the message
			// id.
			String pathSegement = uri.getPathSegments().get(index);
			return Long.parseLong(pathSegement);
		} catch (NumberFormatException e) {
			// パラメータエラー
			throw new IllegalArgumentException();
		} catch (ProviderFailure pf) {
			return 0L;
		}
	}

	/**
	 * Uriに応じたカーソルを取得する<br>
	 *
	 * <br>
	 */
	private final Cursor queryCursor(AttachmentQuery q, Uri uri) throws IllegalArgumentException {
		Cursor cursor = null;
		try {
		//マッチングを実行
		switch(URI_MATCHER.match(uri)) {
		case 14:
			// The last segment is parsed as a long and narrowed to int to give the attachment
			// index; for ".../5/2" this asks for attachment 2 of message 5.
			cursor = q.getAttachmentCursor(parseIdSegment(uri,1), (int) parseIdFromUri(uri));
			break;
		default:
			//マッチング失敗
			throw new IllegalArgumentException();
		}
		} catch (ProviderFailure pf) {
		}
		return cursor;
	}

	/** クエリオプションをパースする */
	private final QueryOptions parseOptions(String sortOrder) {
		QueryOptions options = null;

		if (sortOrder != null) {
			// Expects exactly two space-separated words, such as a field then a direction; one
			// word or three words leave options null.
			String[] sortSegs = sortOrder.toLowerCase().split(" ");
			if (sortSegs.length == 2) {
				options = new QueryOptions();
				if (sortSegs[0].equals(R.toString("", 58))) {
					// A first word that matches neither known value keeps the default order 0.
					options.setOrder(0);
				} else if (sortSegs[0].equals(R.toString("", 2))) {
					options.setOrder(1);
				}
				if(sortSegs[1].equals(R.toString("", 399))) {
					// An unrecognised second word keeps the default, ascending.
					options.setDescending(false);
				} else if (sortSegs[1].equals(StringTable.replace(87, ""))) {
					options.setDescending(true);
				}
			}
		}
		return options;
	}

	/** 添付取り出し操作をカプセル */
	private class AttachmentQuery {
		/** クエリオプション */
		@SuppressWarnings("unused")
		private QueryOptions options;

		/** */
		AttachmentQuery() {
			options = null;
		}

		/** クエリオプション設定 */
		public void setOptions(QueryOptions options) {
			try {
			this.options = options;

			} catch (ProviderFailure pf) {
			}
		}

		/**
		 * @return MUA処理でトラブルが無い限りnullは返さない
		 */
		@SuppressWarnings("null")
		public Cursor getAttachmentCursor(long t, int attachId) {
			try {
				String[] columns = {R.toString("", 89)};
				MatrixCursor cursor = new MatrixCursor(columns);

				final ArrayList<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();

				// Cache lookup first: a hit returns a one-row cursor without loading or parsing
				// the message.
				WeakHashMap<Integer, String> attNameCache = nameCache.get(t);
				if (attNameCache != null) {
					String attName = attNameCache.get(attachId);
					if (attName != null) {
						cursor.addRow(new Object[]{attName});
						return cursor;
					}
				}

				try {
					// Parses the loaded message and reports each part through the listener; the
					// arguments false, false, 0 are passed as they stand.
					MessageParts.parseParts(
							MessageLoader.loadMessage(AttProvider.this.appContext, t),
							false, false, 0, new MessagePartListener() {

						@Override
						public void onBodyPart(int level, Part part) {
							try {
								// Element 0 of the returned array is the MIME type and element 1
								// the path; parts with no info or no path are skipped and take no
								// index.
								String[] cl = MessageParts.getContentInfo(part.getContent());
								if (cl != null) {
									String mimeType = cl[0];
									String path = cl[1];
									if (path != null) {
										String fileName = FileNameUtils.normalizeFileName(part.getFilename());
										if (fileName == null) {
											int start = path.lastIndexOf("");
											if (start != 0) {
												fileName = path.substring(start + 1);
											} else {
												fileName = path;
											}
										}
										// The per-message map is fetched again, or created, so
										// that indexes from earlier callbacks are kept; the index
										// is the list size before adding, so the first attachment
										// is 0 and the second is 1.
										WeakHashMap<Integer, String> map = nameCache.get(t);
										if (map == null) {
											map = new WeakHashMap<Integer, String>();
										}
										map.put(attachments.size(), path);
										// Put back after every change, because the map may have
										// been newly created.
										nameCache.put(t, map);
										//添付部分の抽出
										AttachmentInfo attHash = new AttachmentInfo(attachments.size(), path, fileName, mimeType);
										attachments.add(attHash);
									}
								}
							} catch (MessagingException me) {
								// The checked exception cannot leave the listener method, so it is
								// rethrown as an unchecked SQLite abort that reaches the client.
								throw new SQLiteAbortException();
							}
						}

						@Override
						public void onPart(Part part) {
						}

						@Override
						public void onMultipart(Multipart multa) {
						}
					});
					// An index past the end returns a cursor with no rows; for example attachId 3
					// with only two attachments yields an empty cursor, not an error.
					if (attachments.size() > attachId) {
						cursor.addRow(new Object[]{attachments.get(attachId).path});
					}
					return cursor;

				} catch (StorageException stex) {
					// Load and parse failures are all turned into the same abort exception, so the
					// client cannot tell them apart.
					throw new SQLiteAbortException();
				} catch (MessagingException e) {
					throw new SQLiteAbortException();
				} catch (MessageFetchException e) {
					throw new SQLiteAbortException();
				}

			} catch (ProviderFailure pf) {
				// Only a ProviderFailure gives null; other failures are thrown as aborts.
				return null;
			}
		}
	}

	/** 添付情報を隠ぺい */
	private class AttachmentInfo {
		/** 目的の添付部分のインデックス */
		public long index;
		/** 目的の添付部分のパス */
		public String path;
		/** 目的の添付部分のファイル名 */
		public String fileName;
		/** 目的の添付部分のタイプ */
		public String mimeType;

		/** */
		public AttachmentInfo(long index, String path, String fileName, String mimeType) {
			// index is the position the part was given while parsing, matching the key used in the
			// cache.
			this.index = index;
			this.path = path;
			this.fileName = fileName;
			this.mimeType = mimeType;
		}
	}

	/** クエリオプションを隠蔽 */
	private class QueryOptions {
		public static final String ORDER_BY = "";
		public static final String ORDER_DIRECTION = "";
		public static final String ASCENDING = "";
		public static final String DESCENDING = "";

		/** 並び順の種別 */
		private int order;
		/** 降順フラグ */
		private boolean descending;

		/** */
		QueryOptions() {
			// Defaults are order 0 and ascending; parseOptions overrides them only for recognised
			// words.
			order = 0;
			descending = false;
		}
		public void setOrder(int ordDir) {
			try {
			this.order = ordDir;

			} catch (ProviderFailure pf) {
			}
		}
		public void setDescending(boolean isDesc) {
			try {
			this.descending = isDesc;

			} catch (ProviderFailure pf) {
			}
		}
	}
}
