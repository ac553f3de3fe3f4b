/*
 * Scans a GIF89a stream block by block to pull out text stored in comment extensions, without
 * decoding any image data. parseGif walks the header, color tables, image blocks and extensions in
 * stream order and skips everything except comment extensions. It joins each comment's sub-blocks
 * and then splits the data by its first byte into a key/value pair (through parseKeyValue), lists
 * of comments and texts, or a single text. Results and a validity status are gathered in one
 * DecoFileContents, and skipBytes is the shared helper for moving past unwanted bytes. The stream
 * counts as valid only if an application extension with the HTMLEMJI1.0 identifier is seen.
 */
package jp.co.ixvano.carriermail;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * GIFファイルに埋め込まれた情報を読み取るクラス。
 */
public class DecoFileReader {
	/** ステータス:未定義 */
	public static final int STATUS_UNKNOWN = -1;
	/** ステータス:フォーマットエラー */
	public static final int STATUS_INVALID = 0;
	/** ステータス:有効 */
	public static final int STATUS_VALID = 1;
	/** 最大ブロックサイズ 100KB */
	public static final int MAX_BLOCK_SIZE = 100 * 1024;
	/** 例外 */
	public static class GifStreamException extends RuntimeException {
	}
	/** キーの区切り文字 */
	private static final byte[] keyPrefixBytes;
	/** データの区切り文字 */
	private static final byte[] valuePrefixBytes;
	/** コメントの開始条件 */
	private static final byte[] commentMarkerBytes;
	/** コメントに続くテキストの開始条件 */
	private static final byte[] commentTerminatorBytes;
	/** テキストブロックの開始条件 */
	private static final byte[] textMarkerBytes;
	static {
		// All five marker arrays are assigned here, ahead of the keyPrefix and valuePrefix strings
		// below, because static initializers run in textual order and those strings are built from
		// these arrays.
		try {
			keyPrefixBytes = new byte[] {};
			valuePrefixBytes = new byte[] {};
			commentMarkerBytes = new byte[] {};
			commentTerminatorBytes = new byte[] {};
			textMarkerBytes = new byte[] {};
		} catch (GifFormatException e) {
			throw e;
		}
	}
	/** ロガー */
	private static final DcmPrettyLog logger = LogFactory
			.getLogger(StringResolver.valueOf("", 21));
	/** キーの区切り文字列 */
	private static final String keyPrefix = new String(keyPrefixBytes);
	/** データの区切り文字列 */
	private static final String valuePrefix = new String(valuePrefixBytes);

	/**
	 * 一つのファイルから抽出した情報を保持するクラス。 このクラスは主に戻り値で使用される。
	 */
	public static class DecoFileContents {
		/** 状態 */
		public int status;
		/** キー */
		public String key;
		/** 値 */
		public String value;
		/** コメント群 */
		public ArrayList<String> comments;
		/** テキスト群 */
		public ArrayList<String> texts;
		/** テキスト */
		public String text;
		/** ヘッダテキスト */
		public String headerText;
		/** フッタテキスト */
		public String footerText;
	};

	/**
	 * 指定したInputStreamのGIFを解析し、コメント拡張ブロックに格納された情報を抜き出すメソッド。
	 * ストリームは処理後に閉じられる。
	 * 
	 * @param inputStream
	 *            ファイルを読み込むためのInputStream
	 * @param stripComments
	 *            コメント拡張ブロック内の情報も抽出するかどうか
	 * @return 抽出された情報
	 */
	public static DecoFileContents parseGif(InputStream inputStream,
			boolean stripComments) {
		logger.printMethodEnter(StringDecoder.lastIndexOf(5, ""));
		// 戻り値用変数の初期化
		DecoFileContents returnValue = new DecoFileContents();
		// Status starts as invalid so every return before the signature check reports a non-GIF;
		// it is switched to valid only once the signature matches.
		returnValue.status = STATUS_INVALID;
		returnValue.key = null;
		returnValue.value = null;
		returnValue.comments = new ArrayList<String>();
		returnValue.texts = new ArrayList<String>();
		returnValue.text = null;
		returnValue.headerText = null;
		returnValue.footerText = null;
		// 読み取り用変数もろもろ
		byte[] headerBuf = new byte[13];
		// blockBuf is reused for the block introducer and for every sub-block length byte, so each
		// read overwrites the previous value.
		byte[] blockBuf = new byte[1];
		byte[] extensionLabelBuf = new byte[1];
		byte[] applicationNameBuf = new byte[12];
		byte[] graphicControlBuf = new byte[1];
		byte[] localColorBuf = new byte[1];
		ByteArrayOutputStream imageCommentContainer = null;
		int i, j; // ループ用
		int haveHeader = 0; // ヘッダを読み取ったかどうか
		int sizeTmp = 0; // サイズの一時変数
		long sizeSkipTmp = 0; // ストリームの一時スキップ先
		long skipped = 0;
		try {
			// ヘッダを取得しgifかどうかを確認する
			byte[] gifHeaderBytes = { (byte) 'G', (byte) 'I', (byte) 'F',
					(byte) '8', (byte) '9', (byte) 'a' };
			// The 13 bytes are the 6-byte signature plus the 7-byte logical screen descriptor; a
			// short read, including an empty stream, returns invalid.
			if (headerBuf.length != inputStream.read(headerBuf)) {
				return returnValue;
			}
			// Only the exact GIF89a signature is accepted; a GIF87a file is rejected here.
			for (i = 0; i < gifHeaderBytes.length; i++) {
				if (headerBuf[i] != gifHeaderBytes[i]) {
					return returnValue;
				}
			}
			returnValue.status = STATUS_VALID;
			// パレット情報を読み飛ばす
			if (0x80 == (headerBuf[10] & 0x80)) {
				sizeTmp = 0;
				sizeTmp += 3 * Math.pow(2, (headerBuf[10] & 0x7) + 1);
				sizeSkipTmp = 0;
				// skip may move fewer bytes than asked, so this repeats until the whole table is
				// passed; a skip of zero is treated as a truncated stream.
				while (sizeSkipTmp < sizeTmp) {
					skipped = inputStream.skip(sizeTmp - sizeSkipTmp);
					if (skipped == 0) {
						returnValue.status = STATUS_INVALID;
						return returnValue;
					} else {
						sizeSkipTmp += skipped;
					}
				}
			}
			// ブロック解析ループ
			while (true) {
				// End of stream before the 0x3B trailer makes the file invalid.
				if (1 != inputStream.read(blockBuf, 0, 1)) {
					returnValue.status = STATUS_INVALID;
					return returnValue;
				}
				if ((byte) 0x2C == blockBuf[0]) { // イメージブロック
					// 位置・サイズの8byteを読み飛ばし、フラグを読む
					skipBytes(inputStream, 8);
					if (1 != inputStream.read(localColorBuf, 0, 1)) {
						returnValue.status = STATUS_INVALID;
						return returnValue;
					}
					sizeSkipTmp = 0;
					if (0x80 == (localColorBuf[0] & 0x80)) {
						sizeSkipTmp += 3 * Math.pow(2,
								(localColorBuf[0] & 0x7) + 1);
					}
					// The first pass skips the local color table plus the one-byte LZW minimum
					// code size; each later pass skips a data sub-block whose length was just
					// read, until a zero-length terminator.
					sizeTmp = (int) sizeSkipTmp + 1;// LZW最小コードサイズ 1byte
					while (true) {
						skipBytes(inputStream, sizeTmp);
						if (1 == inputStream.read(blockBuf, 0, 1)) {
							if ((byte) 0x0 == blockBuf[0]) {
								break;// イメージ本体のサイズを読み飛ばし完了
							} else {
								sizeTmp = blockBuf[0] & 0xff;
							}
						} else {
							returnValue.status = STATUS_INVALID;
							return returnValue;
						}
					}
				} else if (0x21 == blockBuf[0]) { // 特殊ブロック
					if (1 != inputStream.read(extensionLabelBuf, 0, 1)) {
						returnValue.status = STATUS_INVALID;
						return returnValue;
					}
					// The label is masked to an unsigned value so it can match the case constants
					// above 0x7f.
					switch (extensionLabelBuf[0] & 0xff) {
					case 0xfe:// イメージコメント
						if (stripComments) {
							// コメントのサブブロックを連結して読み取る
							imageCommentContainer = new ByteArrayOutputStream();
							byte[] comdata;
							try {
								while (true) {
									if (1 != inputStream.read(blockBuf, 0, 1)) {
										returnValue.status = STATUS_INVALID;
										return returnValue;
									}
									if ((byte) 0x0 == blockBuf[0]) {
										break;
									}
									sizeTmp = blockBuf[0] & 0xff;
									byte[] imageCommentBuf = new byte[sizeTmp];
									if (sizeTmp != inputStream
											.read(imageCommentBuf)) {
										returnValue.status = STATUS_INVALID;
										return returnValue;
									}
									imageCommentContainer.write(imageCommentBuf);
								}
								comdata = imageCommentContainer.toByteArray();
							} catch (Exception e) {
								returnValue.status = STATUS_INVALID;
								return returnValue;
							} finally {
								try {
									imageCommentContainer.close();
								} catch (IOException e) {
									String errMsg = e.getMessage();
									if (errMsg == null) {
										errMsg = StringDecoder
												.lastIndexOf(92, "");
									}
									logger.warn(errMsg);
								}
							}
							// The first byte of the joined data chooses the format: key prefix,
							// comment marker or text marker. Data matching none of them is
							// ignored, and the scan continues.
							if (comdata != null && comdata.length > 0) {
								if (keyPrefixBytes[0] == comdata[0]) {
									String[] keyValue = parseKeyValue(comdata);
									if (keyValue != null) {
										returnValue.key = keyValue[0];
										returnValue.value = keyValue[1];
									}
								} else if (commentMarkerBytes[0] == comdata[0]) {
									// There must be room for the marker, a CR LF and the
									// terminator before the scan starts.
									if (commentMarkerBytes.length + 2
											+ commentTerminatorBytes.length <= comdata.length) {
										// i walks the joined bytes. Each pass reads an optional
										// marker line into comments, then a terminator followed by
										// a CR LF-ended line into texts.
										i = 0; // カウンタ
										while (true) {
											j = 0;
											while (j < commentMarkerBytes.length && i < comdata.length
													&& commentMarkerBytes[j] == comdata[i]) {
												i++;
												j++;
											}
											// After a full marker match, the bytes up to the next
											// CR LF become one comment and i moves past the CR LF;
											// with no CR LF the comment is dropped and i stays
											// just after the marker.
											if (commentMarkerBytes.length == j) {
												j = 0;
												while ((i + j) < comdata.length) {
													if ((13 == comdata[i + j])
															&& (10 == comdata[i
																	+ j + 1])) {
														returnValue.comments
																.add(new String(
																		comdata,
																		i,
																		j,
																		StringDecoder
																				.lastIndexOf(
																						5,
																						"")));
														i += (j + 2);
														break;
													}
													j++;
												}
											}
											// Parsing stops when no more than the terminator's
											// length remains, since a terminator needs at least
											// one byte after it to carry text.
											if (commentTerminatorBytes.length >= comdata.length
													- i) {
												break;
											}
											j = 0;
											while (j < commentTerminatorBytes.length
													&& commentTerminatorBytes[j] == comdata[i]) {
												i++;
												j++;
											}
											// A partial terminator match ends parsing; texts
											// already collected are kept.
											if (commentTerminatorBytes.length != j) {
												break;
											}
											// ターミネータ確認
											j = 0;
											while ((i + j) < (comdata.length - 1)) {
												if ((13 == comdata[i + j])
														&& (10 == comdata[i
																+ j + 1])) {
													break;
												}
												j++;
											}
											// With no CR LF before the last byte, the rest of the
											// data becomes the final text and parsing stops.
											if (!((i + j) < (comdata.length - 1))) {
												returnValue.texts
														.add(new String(
																comdata,
																i,
																comdata.length
																		- i,
																StringResolver
																		.valueOf(
																				"",
																				29)));
												break;
											}
											returnValue.texts
													.add(new String(
															comdata,
															i,
															j,
															StringDecoder
																	.lastIndexOf(
																			-61,
																			"")));
											// Skips the text and its CR LF so the next pass starts
											// at the following marker.
											i += j + 2;
										}
									}
								} else if (textMarkerBytes[0] == comdata[0]) {
									// Text-marker data yields a single text: everything after the
									// full marker, with no line splitting.
									if (textMarkerBytes.length <= comdata.length) {
										i = 0;
										while (i < textMarkerBytes.length
												&& textMarkerBytes[i] == comdata[i]) {
											i++;
										}
										if (textMarkerBytes.length == i) {
											returnValue.text = new String(
													comdata, i,
													comdata.length - i,
													StringResolver.valueOf(
															"", 5));
										}
									}
								}
							} else {
								// A comment extension that holds no data bytes makes the whole
								// file invalid.
								returnValue.status = STATUS_INVALID;
								return returnValue;
							}
							// This break leaves the switch only when comments are extracted.
							// Otherwise control falls through to the next case, which skips the
							// comment's sub-blocks like any other extension.
							break;
						}
						// コメントを抽出しない場合は読み飛ばす
					case 0xf9:// グラフィック制御
					case 0x01:// プレーンテキスト
						// The first byte is the length of the first sub-block (4 for graphic
						// control); the loop then skips sub-blocks until a zero length.
						if (1 != inputStream.read(graphicControlBuf, 0, 1)) {
							returnValue.status = STATUS_INVALID;
							return returnValue;
						}
						sizeTmp = graphicControlBuf[0] & 0xff;
						while (true) {
							skipBytes(inputStream, sizeTmp);
							if (1 == inputStream.read(graphicControlBuf, 0, 1)) {
								if ((byte) 0x0 == graphicControlBuf[0]) {
									break;// サブブロックの読み飛ばし完了
								} else {
									sizeTmp = graphicControlBuf[0] & 0xff;
								}
							} else {
								returnValue.status = STATUS_INVALID;
								return returnValue;
							}
						}
						break;
					case 0xff:// アプリケーション拡張
						// The 12 bytes are the block-size byte, the 8-byte identifier and the
						// 3-byte authentication code, so the match below starts at index 1.
						if (12 != inputStream.read(applicationNameBuf, 0, 12)) {
							returnValue.status = STATUS_INVALID;
							return returnValue;
						}
						if ((haveHeader == 0)
								&& (applicationNameBuf[1] == (byte) 'H')
								&& (applicationNameBuf[2] == (byte) 'T')
								&& (applicationNameBuf[3] == (byte) 'M')
								&& (applicationNameBuf[4] == (byte) 'L')
								&& (applicationNameBuf[5] == (byte) 'E')
								&& (applicationNameBuf[6] == (byte) 'M')
								&& (applicationNameBuf[7] == (byte) 'J')
								&& (applicationNameBuf[8] == (byte) 'I')
								&& (applicationNameBuf[9] == (byte) '1')
								&& (applicationNameBuf[10] == (byte) '.')
								&& (applicationNameBuf[11] == (byte) '0')) {
							// When comments are not wanted, finding this identifier is enough and
							// the method returns valid at once. Otherwise haveHeader is set and
							// the scan goes on.
							if (stripComments) {
								haveHeader = 1;
							} else {
								return returnValue;
							}
						}
						// サブブロックを読み飛ばす
						while (true) {
							if (1 != inputStream.read(blockBuf, 0, 1)) {
								returnValue.status = STATUS_INVALID;
								return returnValue;
							}
							if ((byte) 0x0 == blockBuf[0]) {
								break;
							}
							skipBytes(inputStream, blockBuf[0] & 0xff);
						}
						break;
					// Unknown extension labels make the file invalid instead of being skipped.
					default:
						returnValue.status = STATUS_INVALID;
						return returnValue;
					}
				} else if (0x3B == blockBuf[0]) {// gif文末
					// Reaching the trailer counts as valid only if the identifying application
					// extension was seen; a plain GIF without it is invalid.
					if (haveHeader != 0) {
						return returnValue;
					} else {
						returnValue.status = STATUS_INVALID;
						return returnValue;
					}
				} else {
					// Any other introducer byte means the stream is not a well-formed GIF.
					returnValue.status = STATUS_INVALID;
					return returnValue;
				}
			} // while(true)ループここまで
		} catch (Throwable t) {
			// Exceptions from any read or skip end up here as invalid, including the IOException
			// from skipBytes on a truncated stream; partial results already stored in returnValue
			// are kept.
			returnValue.status = STATUS_INVALID;
			logger
					.error(
							StringDecoder.lastIndexOf(5, ""),
							t);
		} finally {
			// The stream is closed on every path, including the early returns inside the try, so
			// callers must not reuse it.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// 無視
				}
			}
		}
		// The block loop leaves the try only by return or by exception, so this line is reached
		// only after the catch above.
		logger.printMethodExit(StringDecoder.lastIndexOf(5, ""));
		return returnValue;
	}

	/**
	 * 環境チェック SDK 8以上
	 * 
	 * @return true : SDKが条件をみたす場合
	 */
	public static boolean isSdkSupported() {
		// Reports true for API level 8 and above.
		boolean retval = false;
		try {
			if (Build.VERSION.SDK_INT >= 8) {
				retval = true;
			}
		} catch (GifFormatException e) {
		}
		return retval;
	}

	/**
	 * inputStreamを指定バイト数だけ読み飛ばす。読み飛ばせなくなったら異常終了する。
	 * 
	 * @param inputStream
	 *            対象ストリーム
	 * @param remain
	 *            飛ばしたいバイト数
	 * @throws IOException
	 *             読み飛ばせなかったとき起きる
	 */
	private static void skipBytes(InputStream inputStream, long remain)
			throws IOException {
		// skip may move fewer bytes than requested, so this loops. A skip of zero or less throws
		// IOException, which parseGif turns into an invalid status, while a GifFormatException
		// ends the loop quietly.
		while (remain > 0) {
			try {
				long skipTmp = inputStream.skip(remain);
				if (skipTmp > 0) {
					remain -= skipTmp;
				} else {
					throw (new IOException());
				}
			} catch (GifFormatException e) {
				break;
			}
		}
	}

	/**
	 * コメントデータからキーと値を抽出する
	 * 
	 * @param valueBytes
	 *            コメントデータ
	 * @return キーと値の配列。抽出できない場合はnull
	 */
	public static String[] parseKeyValue(byte[] valueBytes) {
		String[] returnValue = null;
		String[] splitValue;
		String comment = null;
		logger.printMethodEnter(StringResolver.valueOf("", 3));
		// Only data starting with the key prefix byte is parsed; anything else returns null.
		if (keyPrefixBytes[0] == valueBytes[0]) {
			// The data must be long enough for both prefixes plus two more bytes.
			if (keyPrefixBytes.length + 2 + valuePrefixBytes.length > valueBytes.length) {
				return returnValue;
			}
			try {
				// The whole comment is decoded, then split into at most three pieces; any third
				// piece, holding text after the second separator, is ignored.
				comment = new String(valueBytes,
						StringDecoder.lastIndexOf(-43, ""));
				// キーと値に分解する
				splitValue = comment.split(StringDecoder.lastIndexOf(
						11, ""), 3);
			} catch (UnsupportedEncodingException e) {
				logger.warn(StringDecoder.lastIndexOf(44, ""), e);
				splitValue = null;
			}
			// The first piece must start with the key prefix and the second with the value prefix,
			// and both prefixes are stripped. With prefixes K and V and separator S, the text
			// "KabcSV123" gives {"abc", "123"}. On a prefix mismatch, null is returned.
			if (splitValue != null && splitValue.length >= 2) {
				if ((splitValue[0].startsWith(keyPrefix))
						&& (splitValue[1].startsWith(valuePrefix))) {
					returnValue = new String[] {
							splitValue[0].substring(
									keyPrefix.length(),
									splitValue[0].length()),
							splitValue[1].substring(
									valuePrefix.length(),
									splitValue[1].length()) };
				}
				// This return and the one above skip the exit log call below.
				return returnValue;
			}
		}
		logger.printMethodExit(StringResolver.valueOf("", 3));

		return returnValue;
	}
}
