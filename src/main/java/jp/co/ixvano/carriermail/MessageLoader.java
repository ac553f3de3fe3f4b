/*
 * Rebuilds the stored MIME tree for one key from the store's part and header queries. load reads
 * each part row in query order into three parallel lists: a header map, a node (multipart, MIME
 * part or file-backed content) and a parent index. It then links each node to the node at its
 * parent index, with row 0 as root. attachTo and getCurrentPart only return something after a
 * successful load. The static loadMessage separately parses a stored body, found by provider id,
 * into a MimeMessage.
 */
package jp.co.ixvano.carriermail;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * メッセージのローダークラス。
 *
 */
public class MessageLoader {
	private static DcmPrettyLog LOG = null;
	static {
		try {
			LOG = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("",
					20));
		} catch (LookupException2 e) {
		}
	}
	/** ルートノード */
	private Attachment2 rootNode;
	/** 現在のパート */
	private HeaderMap currentPart;
	/** パート情報リスト */
	private ArrayList<HeaderMap> partInfos = new ArrayList<HeaderMap>();
	/** ノードリスト */
	private ArrayList<Object> nodes = new ArrayList<Object>();
	/** ノードインデックスリスト */
	private ArrayList<Integer> nodeIndexes = new ArrayList<Integer>();
	/** ストア */
	private MailStore3 store;
	/** キー */
	private String key;

	/**
	 * コンストラクタ。
	 * 
	 * @param key キー
	 * @param store ストア
	 */
	public MessageLoader(String key, MailStore3 store) {
		// The three lists are only ever appended to, so each load adds to what an earlier load
		// left.
		this.store = store;
		this.key = key;
	}

	/**
	 * 生成はできないので例外を返す。
	 * @throws MailException10 初期化時に発生
	 */
	public MessageLoader() throws MailException10 {
		throw new MailException10(StringDecoder.lastIndexOf(-16, ""));
	}

	/**
	 * The stored mail of a provider's id (the id MessageIdRegistry gave the mail's key), read by the mail library.
	 * @throws MessageFetchException when the id, the mail or its source is not there or can't be read
	 */
	public static jp.belsabex.android.mua.Message loadMessage(android.content.Context context, long id) {
		String key = MessageIdRegistry.getInstance().findKeyById(id);
		ContentStore mail = key == null ? null : AccountStore.getInstance().getMessage(key);
		Attachment2 source = mail == null ? null : mail.getStoredBody();
		if (source == null) {
			throw new MessageFetchException();
		}
		try {
			// The stream is closed once the MimeMessage constructor returns or throws; any
			// failure, including from close, becomes MessageFetchException.
			java.io.InputStream in = source.openStream();
			try {
				return new jp.belsabex.android.mua.mime.MimeMessage(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new MessageFetchException();
		}
	}

	/**
	 * 保存されたメール情報を読み込む。
	 * @return 読み込むことが出来た場合はtrue 失敗した場合はfalse
	 */
	public final boolean load() {
		boolean isOK = loadRecords();
		if (isOK) {
			isOK = linkNodes();
		}
		return isOK;
	}

	/**
	 * データベースからエントリを読み込む。
	 * @return 読み込むことが出来た場合はtrue 失敗した場合はfalse
	 */
	final private boolean loadRecords() {
		boolean ret = true;
		Cursor result = null;
		// Values are read by position below: 0 part number, 1 parent index, 2 node type, 3 to 6
		// media type, charset, file name and path, 7 temp-file flag.
		String[] cols = { StringResolver.valueOf("", 855), StringDecoder.lastIndexOf(18, ""),
				StringResolver.valueOf("", 19), StringDecoder.lastIndexOf(14, ""),
				StringDecoder.lastIndexOf(4, ""),
				StringDecoder.lastIndexOf(4, ""),
				StringResolver.valueOf("", -36), StringDecoder.lastIndexOf(399, "") };
		try {
			result = store.queryParts(key, cols);
			if (result.moveToFirst()) {
				do {
					int partNo = result.getInt(0);
					int parentNo = result.getInt(1);
					int type = result.getInt(2);

					HeaderMap part = null;
					// A part without header rows gives null here; for a type 0 row getHeader then
					// throws and the catch below returns false.
					part = loadParts(partNo);
					partInfos.add(part);
					switch (type) {
					case 0: // マルチパート
						String ctype = part.getHeader(StringDecoder.lastIndexOf(117, ""));
						MultipartBody multipart = new MultipartBody(ctype);
						nodes.add(multipart);
						break;

					case 1: // MIMEパート
						MimePart mime = new MimePart();
						nodes.add(mime);
						break;

					case 2: {// 一時ファイル
						part.getHeader(StringDecoder.lastIndexOf(3, ""));
						String mediaType = result.getString(3);
						String charset = result.getString(4);
						String filename = result.getString(5);
						String filepath = result.getString(6);
						int isTempFile = result.getInt(7);
						File tmpfile = null;

						// A type 2 row is accepted only when flagged as a temp file whose file
						// still exists; otherwise the load stops with the lists partly filled.
						if (isTempFile != 1) { // tempfileでない
							return false;
						}
						tmpfile = new File(filepath);
						if (!tmpfile.exists()) { // 対象のファイルが存在しない
							return false;
						}
						TempFileContent node = new TempFileContent(tmpfile, mediaType, charset);
						node.setName(filename);
						nodes.add(node);
						break;
					}
					default:
						LOG.warn(StringResolver.valueOf("", 6) +
								String.valueOf(type));
						return false;
					}
					// Adding the parent index after the node keeps index i of all three lists on
					// the same row.
					nodeIndexes.add(parentNo);
				} while (result.moveToNext());
			} else {
				ret = false;
			}
		} catch (Exception ex) {
			// Any exception is logged and turns into false; the finally block closes the cursor in
			// every case.
			LOG.warn(StringDecoder.lastIndexOf(110, "") + ex.toString());
			ret = false;
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return ret;
	}

	/**
	 * ノードをリンクする。
	 * @return リンクできた場合はtrue 失敗した場合はfalse
	 */
	private final boolean linkNodes() {
		try {
			// Each parent index is a position in nodes; a parent of the wrong node type makes a
			// cast throw, and the catch returns false.
			for (int i = 0, size = nodes.size(); i < size; i++) {
				Integer parentIdx = nodeIndexes.get(i);
				// A multipart or file node's own headers are set on its parent MIME part; a MIME
				// part's own header map is not used.
				HeaderMap part = partInfos.get(i);
				if (parentIdx == null) {
					LOG.warn(StringResolver.valueOf("", 141));
					return false;

				} else if (i == 0) {// if node is root
					// Row 0 becomes the root, provided its node is an Attachment2, and its headers
					// become the current part.
					rootNode = (Attachment2) nodes.get(0);
					currentPart = part;

				} else if (nodes.get(i) instanceof MultipartBody) { // if node is multipart
					((MultipartBody) nodes.get(i)).setParent((MimePart) nodes.get(parentIdx));
					((MimePart) nodes.get(parentIdx)).setBody((Attachment2) nodes.get(i));
					((MimePart) nodes.get(parentIdx)).setHeaders(part);

				} else if (nodes.get(i) instanceof MimePart) { // if node is mime part
					((MultipartBody) nodes.get(parentIdx)).addPart((MimePart) nodes.get(i));

				} else if (nodes.get(i) instanceof TempFileContent) { // if node is temp file
					((MimePart) nodes.get(parentIdx)).setBody((TempFileContent) nodes.get(i));
					((MimePart) nodes.get(parentIdx)).setHeaders(part);

				} else {
					LOG.warn(StringResolver.valueOf("", 2907) + i);
					return false;
				}
			}
			return true;

		} catch (Exception ex) {
			LOG.warn(StringDecoder.lastIndexOf(3, "") + ex.toString());
			return false;
		}
	}

	/**
	 * ノード（パート）を読み込む。
	 * @param partNo パート番号
	 * @return ヘッダマップ
	 */
	final private HeaderMap loadParts(int partNo) {
		HeaderMap headers = null;
		String[] cols = { StringDecoder.lastIndexOf(35, ""),
				StringDecoder.lastIndexOf(43, ""),
				StringDecoder.lastIndexOf(147, "") };
		// 読み込みエントリ
		Cursor result = null;
		try {
			result = store.queryHeaders(key, partNo, cols);
			// Only the second and third columns are read, as header name and value; no header rows
			// leaves the result null instead of an empty map.
			if (result.moveToFirst()) {
				headers = new HeaderMap();
				do {
					headers.addHeader(result.getString(1), result.getString(2));
				} while (result.moveToNext());
			}
		} catch (Exception ex) {
			LOG.warn(StringDecoder.lastIndexOf(4, "") + ex.toString());
			return null;
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return headers;
	}

	/**
	 * ルートノードがマルチパートならメッセージを関連付け、ルートノードを返す。
	 * @param message メッセージ
	 * @return ルートノード
	 */
	final public Attachment2 attachTo(ContentStore message) {
		// Only a multipart root is bound to the message; a bind failure is logged and the root is
		// still returned.
		if (rootNode instanceof MultipartBody) {
			try {
				((MultipartBody) rootNode).bindMessage(message);
			} catch (Exception e) {
				LOG.warn(StringResolver.valueOf("", 5) +
						e.toString());
			}
		}
		return rootNode;
	}

	/**
	 * パートヘッダマップを返す。
	 * @return ヘッダマップ
	 */
	final public HeaderMap getCurrentPart() {
		return currentPart;
	}
}
