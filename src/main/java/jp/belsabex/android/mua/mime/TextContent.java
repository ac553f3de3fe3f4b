/*
 * Holds one MIME body part's content in one of three forms and converts between them on demand: a
 * String given by the caller, decoded bytes in textData_, or bytes read from a stream into a
 * ContentBuffer. readFrom decodes base64 or quoted-printable according to the parent's transfer
 * encoding and keeps the result in contentBuffer. getInputStream serves that buffer, re-encoding
 * it when the parent's charset no longer matches cacheCharset_, or encodes a String into a new
 * buffer. writeTo streams getInputStream through the transfer encoding and records cacheSize_ and
 * cacheXferEncoding_, which getSize reuses. The getText methods turn bytes back into text with
 * cacheCharset_, and custom serialization appends a version number and the buffer's bytes after
 * the default fields.
 */
package jp.belsabex.android.mua.mime;

import vendor.lib.io.stream.StreamCopier;
import vendor.lib.mail.mime.charset.CharsetNameMapper;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import jp.belsabex.android.internal.mua.util.CountingOutputStream;
import jp.belsabex.android.internal.mua.util.TextCodec;
import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.internal.mua.sharedutil.NullOutputStream;
import jp.belsabex.android.internal.mua.sharedutil.RawByteArrayOutputStream;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Part;
import jp.belsabex.android.mua.util.Arrays;
import jp.belsabex.android.mua.util.Base64InputStream;
import jp.belsabex.android.mua.util.Base64OutputStream;

/**
 * テキストまたはバイナリの内容
 */
public class TextContent implements Serializable, Content
{
	private static final long serialVersionUID = 2979019769943752161L;

	// ログ用のタグ文字列
	private static final String logTag = TextContent.class.getSimpleName();

	// 文字セット変換用バッファの上限サイズ
	private static final int MAX_TEXTCONTENT_BUFFER = 1024 * 1024 * 15;

	/**
	 * Transient, so a deserialized or duplicated instance has no parent until setParent is called;
	 * until then resolveCharset yields UTF-8 and getMimeType returns mimeType_.
	 */
	private transient Part parent;

	/**
	 * 転送エンコードされたままの内容データ。
	 */
	private byte[] rfc822TempBytes_;

	/**
	 * rfc822TempBytes_ のデータサイズ。
	 */
	private int rfc822TempSize_;

	/**
	 * 文字列からセットされた場合は文字列。
	 * デコードされた場合はバイナリデータ。
	 */
	private Object textData_;

	/**
	 * テキストコンテンツのバッファ.
	 */
	private transient ContentBuffer contentBuffer = null;

	/**
	 * テキストコンテンツのバイトサイズ
	 */
	private int textByteSize_;

	/**
	 * テキストコンテンツのMIMEタイプ
	 */
	private String mimeType_;

	/**
	 * キャッシュされたコンテンツのサイズ。
	 * 値が負値の場合は未チェック状態。
	 */
	private int cacheSize_ = -1;

	/**
	 * キャッシュされたコンテンツの転送エンコーディング。
	 */
	private String cacheXferEncoding_;

	/**
	 * キャッシュされたコンテンツの文字セット。
	 */
	private String cacheCharset_;

	/**
	 * キャッシュされたテキストまたはバイト列。
	 * ソフト参照なので、メモリが不足すると消える。
	 */
	private transient SoftReference<Object> softTextCache;


	/**
	 * Reads what writeObject wrote: the default fields, then format version 1, a presence flag,
	 * and if set a size followed by that many bytes, copied in 4096-byte chunks into a new
	 * ContentBuffer at the running offset. Any other version throws IOException. The transient
	 * soft cache and parent stay null.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		Log.v(logTag, "readObject() begin");
		in.defaultReadObject();
		
		int version = in.readInt();
		switch (version) {
		case 1:
			if (in.readBoolean()) {
				int _size = in.readInt();
				contentBuffer = new ContentBuffer(null, _size);
				byte[] bytes = new byte[4096];
				int _count;
				for (_count=0; _size > _count; ) {
					// Each read is limited to what remains and to the array size; for example
					// _size 10000 reads 4096, 4096, then 1808.
					int _limit = _size - _count;
					if (_limit > bytes.length) {
						_limit = bytes.length;
					}
					int checkLimit = in.read(bytes, 0, _limit);
					// A negative read means the stream ended early, which stops the copy with
					// fewer than _size bytes written.
					if (checkLimit < 0) break;
					contentBuffer.writeBytes(bytes, 0, _count, checkLimit);
					_count += checkLimit;
				}
			}
			break;
		default:
			throw new IOException("format version: " + version + " is illegal"); 
		}
		Log.v(logTag, "readObject()   end");
	}

	/**
	 * contentBuffer is transient, so its bytes are written by hand after the default fields,
	 * preceded by version 1, a presence flag and the length that readObject uses to size its
	 * buffer.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		Log.v(logTag, "writeObject() begin");
		out.defaultWriteObject();
		out.writeInt(1);
		
		if (contentBuffer != null) {
			out.writeBoolean(true);
			int _size = contentBuffer.length();
			out.writeInt(_size);
			byte[] bytes = new byte[4096];
			int _count;
			int _length;
			for (_count=0; _size > _count; _count+=_length) {
				// The chunk is the remaining byte count capped at 4096; for example 5000 bytes go
				// out as 4096 then 904.
				_length = _size - _count;
				if (_length < bytes.length) {
					_length = _size - _count;
				} else {
					_length = bytes.length;
				}
				contentBuffer.readBytes(bytes, _count, 0, _length);
				out.write(bytes, 0, _length);
			}
		} else {
			out.writeBoolean(false);
		}
		Log.v(logTag, "writeObject()   end");
	}

	/**
	 * 初期化。
	 * @param text 文字列
	 */
	public TextContent(String text)
	{
		// The two-argument constructor stores the null passed here, so the MIME type is
		// overwritten afterwards.
		this(text, null);

		//MIMEタイプも設定。
		this.mimeType_ = "text/plain";
	}

	/**
	 * 文字列とMIMEタイプから作成。
	 * @param text 文字列
	 * @param mimeType MIMEタイプ
	 */
	public TextContent(String text, String mimeType)
	{
		this.textData_ = text;
		this.mimeType_ = mimeType;
	}

	/**
	 * Closes the buffer if the object is garbage-collected while still holding one.
	 */
	@Override
	protected void finalize() {
		if (contentBuffer != null) {
			contentBuffer.close();
			contentBuffer = null;
		}
	}
	
	/**
	 * このコンテンツのMIME表現をoutputに書き込む.
	 * @param output 書き込み先の出力ストリーム
	 * @return 書き込んだバイト数
	 * @throws IOException 入出力例外
	 * @throws MessagingException その他メッセージ関連エラー
	 */
	@Override
	public int writeTo(OutputStream output) throws IOException,
			MessagingException
	{
		// The transfer encoding comes from the parent, and the data from getInputStream, so any
		// charset conversion happens before encoding. Base64 output is counted as encoded bytes,
		// 7bit and 8bit go through a CountingOutputStream, and other encodings use StreamCopier's
		// return value. RuntimeExceptions become IOException carrying the class name and message.
		try {
			String _enc = MimeBodyPartHelper.getTransferEncoding(parent);
			int _size;

			// This call may replace contentBuffer and cacheCharset_ when the parent's charset has
			// changed since the bytes were stored.
			final InputStream in = getInputStream();
			if ("base64".equalsIgnoreCase(_enc)) {
				Base64OutputStream _base64 = new Base64OutputStream(output);
				StreamCopier.copy(in, _base64);
				// Runs before the count is taken so that bytes written when finishing are included
				// in the size.
				_base64.finishAndFlush();
				_size = _base64.getWroteByteCount();
			} else if ("quoted-printable".equalsIgnoreCase(_enc)) {
				// quoted-printable の場合は何も書き出さない
				_size = 0;
			} else if ("7bit".equalsIgnoreCase(_enc) || "8bit".equalsIgnoreCase(_enc)) {
				CountingOutputStream _count = new CountingOutputStream(output);
				StreamCopier.copy(in, _count);
				_count.flush();
				_size = _count.getCount();
			} else {
				_size = StreamCopier.copy(in, output);
				output.flush();
			}

			// These two values are what getSize compares against; the charset needs no update here
			// because getInputStream has already set cacheCharset_.
			cacheXferEncoding_ = _enc;
			cacheSize_ = _size;

			return _size;
		}
		catch (RuntimeException e) {
			throw new IOException(e.getClass().getSimpleName() + " ; " +
					e.getMessage());
		}
	}

	/**
	 * inputで指定された入力ストリームを読み込んで、本オブジェクトの内容とする.
	 * この際、Parentに格納されたContent-Transfer-Encodingに応じて
	 * デコードしながら読み込む。
	 * @param input 入力ストリーム
	 * @return 読み込まれたバイナリデータのサイズ
	 * @throws IOException 入出力例外
	 */
	@Override
	public int readFrom(InputStream input)
					throws IOException
	{
		try {
		// reset also clears mimeType_ and every cache field, so after a read the content is
		// described only by what is stored below.
		reset();

		if (null != parent) {
			String _encoding;
			try {
				_encoding = MimeBodyPartHelper.getTransferEncoding(parent);
				// Records the charset the incoming bytes are in; getText and getInputStream later
				// decode with this value.
				cacheCharset_ = resolveCharset();
			} catch(MessagingException e) {
				Log.e(logTag, "", e);
				throw new IOException(e.getMessage());
			}
			// Encodings other than base64 and quoted-printable, including a null encoding, are
			// read as-is.
			if ("base64".equalsIgnoreCase(_encoding)) {
				input = new Base64InputStream(input);
			}
			else if ("quoted-printable".equalsIgnoreCase(_encoding)) {
				input = new QuotedPrintableInputStream(input);
			}
		}
		else {
			// 親がない場合は既定の文字セットとみなす
			cacheCharset_ = "UTF-8";
		}

		// Reading stops at end of stream or once count reaches 15 MiB (15,728,640 bytes); the
		// limit is checked before each read.
		final int MAX_READ_SIZE = 1024 * 1024 * 15;
		ContentBuffer readingBuffer = new ContentBuffer(null, MAX_READ_SIZE);


		try {
			// 上限サイズに達するまで一時バッファに読み込む
			int count = 0;
			{
				byte[] readingBytes = new byte[65536];
				for ( ; MAX_READ_SIZE > count ; ) {
					int readLength = input.read(readingBytes);
					if (0 > readLength) {
						break;
					}
					
					// A zero-length read adds nothing and the loop simply reads again.
					if (0 < readLength) {
						readingBuffer.writeBytes(readingBytes, 0, count, readLength);
					
						count += readLength;
					}
					
				}
			}
					
			// The bytes move into a buffer created with the exact count instead of the 15 MiB
			// working size. When nothing was read, contentBuffer stays null, so later calls treat
			// the content as empty text.
			if (0 < count) {
				// 読み込んだサイズのバッファに移し替える
				this.contentBuffer = new ContentBuffer(null, count);
				byte[] readBytes = new byte[65536];
				// Copies in 65536-byte chunks at the same offset in both buffers; for example
				// 100000 bytes go as 65536 then 34464.
				for (int i=0; count > i; i+=readBytes.length) {
					int readLength = count - i;
					if (readLength > readBytes.length) {
						readLength = readBytes.length;
					}
					readingBuffer.readBytes(readBytes, i, 0, readLength);
					contentBuffer.writeBytes(readBytes, 0, i, readLength);
				}
			}

			return count;
		} finally {
			// The working buffer is closed on every path, including when a read or copy throws.
			readingBuffer.close();
		}
		}
		catch (RuntimeException e) {
			throw new IOException(e.getClass().getSimpleName() + " ; " +
					e.getMessage());
		}
	}

	/**
	 * オブジェクトのバイナリデータを文字列として取得する
	 * @return オブジェクトのバイナリデータを表す文字列
	 * @throws MessagingException other message-releated error
	 * @see #getText(int)
	 */
	public String getText() throws MessagingException
	{
		String tmpString;
		
		// A String set by a constructor or by an earlier call is returned directly.
		if (null != textData_) {
			tmpString = (String) textData_;
		}
		else {
			if (contentBuffer != null) {
				// After readFrom, textData_ is null, so the whole buffer is decoded with the
				// charset recorded at read time.
				tmpString = decodeCachedText(cacheCharset_);
				if (tmpString != null) {
					// Only text under 102400 characters is kept in textData_; a 50,000-character
					// body is cached, while a 200,000-character one is decoded again on every
					// call.
					if (102400 > tmpString.length()) {
						textData_ = tmpString;
					}
					return tmpString;
				}
				throw new MessagingException("content decode failure");
			}
			// With neither text nor buffer the content is empty.
			tmpString = new String ();
		}
	
		return tmpString;
	}

	/**
	 * オブジェクトのバイナリデータの先頭から最大ensureSizeバイト(-1で制限なし)を
	 * 文字列として取得します
	 * @param ensureSize 文字列として取得したいバイト数
	 * @return 先頭からensureSizeバイトまでを表す文字列、
	 * デコードエラーなどが発生した場合、nullとなる
	 * @throws MessagingException other message-releated errors
	 * @see #getText()
	 */
	public String getText(final int ensureSize) throws MessagingException
	{
		try {
		// ensureSize must be -1 (no limit) or a byte count of zero or more; anything below -1 is
		// rejected.
		if (ensureSize < -1) {
			throw new MessagingException("ensuredbytesize: " +
					ensureSize + " is illegal");
		}
		
		String tmpString = null;
		
		//バイナリデコードの必要のあるタイプか調べる.
		ensureTextData();

		assert(null != textData_);

		if (textData_ instanceof String) {
			// Text held as a String is returned whole; ensureSize applies only to byte data.
			tmpString = (String) textData_;
		}
		else if (textData_ instanceof byte[]) {
			byte[] tmpBytes = (byte[]) textData_;
			
			// 全体をデコードした場合のみキャッシュする
			boolean b_bigTextAvoidanceCache = false;

			// A cached full decode is returned for any ensureSize, including a prefix request.
			if (null != softTextCache) {
				tmpString = (String) softTextCache.get();
			}
			
			if (null == tmpString) {
				// For example with textByteSize_ 5000, ensureSize 1000 decodes only the first 1000
				// bytes and caches nothing, while -1 or 8000 decodes all 5000 bytes and caches the
				// result.
				int safeBoundary = (-1 == ensureSize || ensureSize >= textByteSize_) ? textByteSize_ : ensureSize;
				
				if (textByteSize_ == safeBoundary) {
					b_bigTextAvoidanceCache = true;
				}
				
				if (0 == safeBoundary) {
					tmpString = "";
				}
				else {
					try {
						tmpString = TextCodec.decode(tmpBytes, 0, safeBoundary, cacheCharset_);
					} catch(UnsupportedEncodingException e) {
						Log.w(logTag, "", e);
						try {
							tmpString = TextCodec.decode(tmpBytes, 0, safeBoundary, "UTF-8");
						} catch (UnsupportedEncodingException e2) {
							Log.e(logTag, "", e2);
						}
					} catch (UnsupportedCharsetException e) {
						Log.w(logTag, "", e);
						try {
							tmpString = TextCodec.decode(tmpBytes, 0, safeBoundary, "UTF-8");
						} catch (UnsupportedEncodingException e2) {
							Log.e(logTag, "", e2);
						}
					} catch (IllegalCharsetNameException e) {
						Log.w(logTag, "", e);
						try {
							tmpString = TextCodec.decode(tmpBytes, 0, safeBoundary, "UTF-8");
						} catch (UnsupportedEncodingException e2) {
							Log.e(logTag, "", e2);
						}
					}
				}
			}

			// Only a full decode is stored, so the soft cache never holds a truncated string.
			if (b_bigTextAvoidanceCache) {
				if (null != tmpString) {
					softTextCache = new SoftReference<Object>(tmpString);
				}
				else {
					softTextCache = null;
				}
			}
		}
		else {
			String msg = (null != textData_) ? textData_.getClass().getSimpleName() : null;
			throw new IllegalStateException("type of textData_: " + msg);
		}
		
		return tmpString;
		}
		catch (RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " +
					e.getMessage());
		}
	}

	/**
	 * バイナリデータのInputStreamを得ます.
	 * @return バイナリデータを読み出すストリーム
	 * @throws IOException 入出力例外
	 * @throws MessagingException その他メッセージ関連エラー
	 */
	@Override
	public InputStream getInputStream() throws IOException, MessagingException
	{
		// There are three cases. When a buffer exists in the resolved charset it is streamed
		// directly. When it exists in another charset it is decoded and re-encoded into a
		// replacement buffer. When there is no buffer, the String in textData_ is encoded into a
		// new one. RuntimeExceptions become IOException.
		try {
		InputStream inputStream = null;
		
		// resolveCharset maps a missing or unmapped name to UTF-8, so charset is never null.
		String charset = resolveCharset(); //空文字や不正名の対策

		if (contentBuffer != null) {
			assert(null != cacheCharset_);
			if (cacheCharset_.equalsIgnoreCase(charset)) {
				inputStream = contentBuffer.getInputStream();
			} else {
				// 文字セットが変わった場合は変換し直す
				BufferedReader reader = null;
				BufferedWriter writer = null;
				try {
					// The buffer is re-encoded through characters, from the charset it was stored
					// in to the one now resolved. If anything fails before the swap, contentBuffer
					// and cacheCharset_ stay as they were, and IOException is thrown.
					reader = new BufferedReader(new InputStreamReader(contentBuffer.getInputStream(), cacheCharset_));
					// BufferOutputStream throws IOException past 15 MiB, which the catch below
					// reports as a conversion failure.
					BufferOutputStream baos = new BufferOutputStream();
					writer = new BufferedWriter(new OutputStreamWriter(baos, charset));
					
					char[] buffer = new char[1000];
					int count;
					
					while ((count = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, count);
					}
					writer.flush();
					
					// The old buffer is released before takeBuffer, which returns null when no
					// bytes were written, for example when the decoded text is empty.
					contentBuffer.close();
					contentBuffer = null;
					contentBuffer = baos.takeBuffer();
					cacheCharset_ = charset;
				} catch(Exception e) {
					Log.e(logTag, "Character code conversion failure.");
					throw new IOException("Character code conversion failure.", e);
				} finally {
					if(reader != null) {
						try {
							reader.close();
						} catch(Exception e) {
						}
					}
					// Closing the writer also closes baos and its 15 MiB working buffer;
					// takeBuffer has already copied the bytes out by then.
					if(writer != null) {
						try {
							writer.close();
						} catch(Exception e) {
						}
					}
				}
				// A null buffer left by an empty conversion is served as an empty stream.
				inputStream = (contentBuffer == null) ? new ContentInputStream(new byte[0], 0, 0) : contentBuffer.getInputStream();
			}
		}
		else {
			if (null == contentBuffer) {
				if (null == textData_) {
					// Content that was never given text is treated as the empty string.
					textData_ = "";
				}

				String text = (String) textData_;
				
				// Empty text yields an empty stream and leaves contentBuffer null; only the
				// charset is recorded.
				if (text.length() == 0) {
					inputStream = new ContentInputStream(new byte[0], 0, 0);
					cacheCharset_ = charset;
				}
				else {
					final int MAX_READ_SIZE = 1024 * 1024 * 15;
					ContentBuffer writingBuffer = new ContentBuffer(null, MAX_READ_SIZE);
					int count = 0;
					int readLength;
					int length;
					// 1000文字ずつエンコードして書き込む
					for (readLength=0; text.length() > readLength; readLength+=length) {
						length = text.length() - readLength;
						if (length < 1000) {
							length = text.length() - readLength;
						} else {
							length = 1000;
						}
						byte bytes[] = encodeText(text.substring(readLength, readLength + length), charset);
						writingBuffer.writeBytes(bytes, 0, count, bytes.length);
						count += bytes.length;
					}
				
					// As in readFrom, the bytes move from the 15 MiB working buffer into one sized
					// to the exact count. Since textData_ keeps the String, later calls reuse
					// these bytes while the charset stays the same.
					if (0 < count) {
						readLength = 0;
						byte[] readBuffer = new byte[65536];
						contentBuffer = new ContentBuffer(null, count);
						for (; count > readLength; readLength+=readBuffer.length) {
							length = count - readLength;
							if (length < readBuffer.length) {
								length = count - readLength;
							} else {
								length = readBuffer.length;
							}
							writingBuffer.readBytes(readBuffer, readLength, 0, length);
							contentBuffer.writeBytes(readBuffer, 0, readLength, length);
						}
					}
					
					writingBuffer.close();
					
					cacheCharset_ = charset;
				}
			}
			
			// contentBuffer is null here only when the text was empty.
			inputStream = (contentBuffer == null) ? new ContentInputStream(new byte[0], 0, 0) : contentBuffer.getInputStream();
		}

		return inputStream;
		}
		catch (RuntimeException e) {
			throw new IOException(e.getClass().getSimpleName() + " ; " +
					e.getMessage());
		}
	}

	/**
	 * MIMEタイプを取得します。
	 * @return 親パートがあればそのMIMEタイプ、なければ設定されたMIMEタイプ
	 * @throws MessagingException other message-releated errors
	 */
	@Override
	public String getMimeType() throws MessagingException
	{
		try {
			// The parent's MIME type takes precedence, so setMimeType matters only for content
			// without a parent.
			return (null != this.parent) ? this.parent.getMimeType() : mimeType_;
		}
		catch (RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " +
					e.getMessage());
		}
	}

	/**
	 * MIMEタイプを設定します。
	 * 本コンテンツがParentを持たない場合にのみ設定が有効となる
	 * @param mimeType セットするMimeTypeの文字列(ex "text/plain")
	 */
	public void setMimeType(String mimeType)
	{
		mimeType_ = mimeType;
	}

	/**
	 * この子供Contentが所属する親Partを設定します。
	 * @param part 親パート
	 */
	@Override
	public void setParent(Part part)
	{
		// A new parent may have a different transfer encoding or charset, so the cached size is
		// marked unknown and getSize will recompute it.
		parent = part;
		cacheSize_ = -1;
	}

	/**
	 * @return このContentが所属するParentのインスタンス
	 */
	@Override
	public Part getParent()
	{
		return parent;
	}

	/**
	 * このContentのデコード後のバイト数を返します.
	 * @return このContentのサイズ
	 * @throws MessagingException その他メッセージ関連エラー
	 */
	@Override
	public int getContentByteCount() throws MessagingException
	{
		// Without raw transfer-encoded bytes, the size comes from textByteSize_ for byte data or
		// from encoding the String in the parent's charset. With raw bytes, the decoded size is
		// computed from them for base64 or quoted-printable, and any other encoding counts the raw
		// bytes as they are.
		try {
		int count = rfc822TempSize_;
		byte[] bytes = rfc822TempBytes_;
		
		if (null == bytes) {
			assert(null != textData_);
			
			if (textData_ instanceof byte[]) {
				count = textByteSize_;
			} else {
				// 文字列の場合はエンコードしてサイズを求める
				try {
					// Called only for its side effect of setting textByteSize_. After readFrom it
					// also first decodes contentBuffer into a String through ensureTextData.
					toByteBuffer();
					count = textByteSize_;
				}
				catch(UnsupportedEncodingException e) {
					Log.e(logTag, "", e);
					throw new MessagingException(e.getMessage());
				}
			}
		} else {
			// 転送エンコードされたままのデータからデコード後のサイズを求める
			if ("base64".equalsIgnoreCase(cacheXferEncoding_)) {
				count = Base64Utility.getDecodedSize(bytes, count);
			}
			else if ("quoted-printable"
					.equalsIgnoreCase(cacheXferEncoding_)) {
				count = QuotedPrintableUtility.getDecodedSize(bytes,
						count);
			}
		}

			return count;
		}
		catch (RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " +
					e.getMessage());
		}
	}

	@Override
	public int getSize() throws MessagingException
	{
		try {
		int size = -1;
		
		// A size is reused only while it is known and the encoding and resolved charset match
		// those it was computed for. Otherwise the whole content is encoded into a
		// NullOutputStream just to count the bytes, and an IOException there yields -1.
		String encoding = MimeBodyPartHelper.getTransferEncoding(parent);
	
		String charset = resolveCharset();
		if (cacheSize_ < 0 ||
				!encoding.equals(cacheXferEncoding_) ||
				!charset.equals(cacheCharset_)) {
			// キャッシュが無効なので書き出してサイズを求める
			NullOutputStream os = new NullOutputStream();
			try {
				size = writeTo(os);
			} catch (IOException e) {
				Log.e(logTag, "", e);
				size = -1;
			}
		} else {
			size = cacheSize_;
		}
			return size;
		}
		catch (RuntimeException e) {
			throw new MessagingException(e.getClass().getSimpleName() + " ; " +
					e.getMessage());
		}
	}

	/**
	 * このContentオブジェクトのコピーを作成する。
	 * @return 作成したコピー
	 * @throws MessagingException コピーに失敗した場合
	 */
	@Override
	public Content dup() throws MessagingException
	{
		// The copy gets its own arrays, strings and buffer, but no parent, since parent is not
		// copied.
		TextContent clone = new TextContent();
		clone.rfc822TempBytes_ = Arrays.copyOf(rfc822TempBytes_);
		clone.rfc822TempSize_ = rfc822TempSize_;
		
		if (null == textData_) {
			clone.textData_ = null;
		} else if (textData_ instanceof String) {
			clone.textData_ = new String ((String)textData_);
		} else if (textData_ instanceof byte[]) {
			clone.textData_ = Arrays.copyOf((byte[]) textData_);
		}
		clone.textByteSize_ = textByteSize_;
		clone.mimeType_ = mimeType_ != null ? new String (mimeType_) : null;
		clone.cacheCharset_ = cacheCharset_ != null ? new String (cacheCharset_) : null;
		clone.cacheSize_ = cacheSize_;

		// The soft cache is copied only when it holds bytes. Any Throwable during the copy, such
		// as a cast failure when it holds a String, leaves the copy's cache unset.
		if (null != softTextCache)
		try {
			byte[] tmp = Arrays.copyOf((byte[]) softTextCache.get());
			if (null != tmp) {
				clone.softTextCache = new SoftReference<Object>(tmp);
			}
		}
		catch(Throwable t) {
			; // skip over
		}
		
		clone.cacheXferEncoding_ = cacheXferEncoding_ != null ? new String (cacheXferEncoding_) : null;

		if (null != contentBuffer) {
			// An empty buffer is not copied, so the copy's contentBuffer stays null in that case.
			if (0 < contentBuffer.length()) {
				try {
					int _size = contentBuffer.length();
					byte[] bytes = new byte[4096];
				
					int _count;
					clone.contentBuffer = new ContentBuffer(null, _size);
					for (_count=0; _size > _count; _count+=bytes.length) {
						int _length = _size - _count;
						if (_length < bytes.length) {
							_length = _size - _count;
						} else {
							_length = bytes.length;
						}
						contentBuffer.readBytes(bytes, _count, 0, _length);
						clone.contentBuffer.writeBytes(bytes, 0, _count, _length);
					}
				} catch(IOException e) {
					throw new MessagingException(e.getClass().getSimpleName() + " ; " + e.getMessage());	
				}
			}
		}

		return clone;
	}

	// ----------------------------------------------------------------------

	/**
	 * 空のコンテンツを作成する。
	 */
	public TextContent()
	{ }

	private static String jisCharset;
	
	private static byte[] encodeText(String text, String charset)
			throws UnsupportedEncodingException
	{
		// The Java name for ISO-2022-JP is looked up once and kept in a static field.
		if (jisCharset == null) {
			jisCharset = CharsetNameMapper.toJavaCharset("ISO-2022-JP");
		}
		
		// ISO-2022-JP の場合はフラグ付きで変換する
		if (jisCharset.equals(charset)) {
			// Text going to that charset is encoded with the extra flag set; every other charset
			// uses the plain overload.
			return TextCodec.encode(text, charset, true);
		}
		else {
			return TextCodec.encode(text, charset);
		}
	}
	
	/**
	 * 親パートの文字セットを, なるべく合法な名前に解決します
	 * @return 有効とみなされる文字セットを表す文字列、解決できなければ"UTF-8"
	 * @throws MessagingException
	 */
	private String resolveCharset() throws MessagingException
	{
		String resolved;
		String charset = null;
		
		if (parent != null)
			charset = parent.getCharset();

		// Surrounding whitespace is removed before mapping, so " iso-2022-jp " is looked up as
		// "iso-2022-jp".
		if (charset != null)
			charset = charset.trim();

		if (charset == null) {
			resolved = "UTF-8";
		} else {
			resolved = CharsetNameMapper.toJavaCharset(charset);

			// A name the mapper cannot resolve falls back to UTF-8, like a missing one.
			if (resolved == null)
				resolved = "UTF-8";
		}
		return resolved;
	}
	
	/**
	 * textData_ を親パートの文字セットでエンコードした状態でByteBufferに出力します。
	 * @return エンコードされたバイト列
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	private ByteBuffer toByteBuffer() throws MessagingException,
			UnsupportedEncodingException
	{
		byte[] bytes;

		ensureTextData();
		assert (null != textData_);

		// Resolving the charset here lets a change of parent charset trigger re-encoding below.
		String charset = resolveCharset();

		if (textData_ instanceof String) {
			// 文字列の場合. softcacheからの復帰を照会.
			if (null != softTextCache
					&& charset.equals(cacheCharset_)) {
				bytes = (byte[]) softTextCache.get();
			} else {
				bytes = null;
			}

			if (null == bytes) {
				// softcacheから復帰できない場合はエンコードし直す
				bytes = encodeText((String) textData_, charset);
				
				// cacheSize_ is cleared because the encoded bytes changed, so a size computed
				// before is no longer valid.
				softTextCache = new SoftReference<Object>(bytes);
				textByteSize_ = bytes.length;
				cacheCharset_ = charset;
				cacheSize_ = -1;
			} 

		} else if (textData_ instanceof byte[]) {
			bytes = (byte[]) textData_;

			// Byte data stored in another charset is decoded with the old charset, re-encoded with
			// the new one, and replaces textData_.
			if (!charset.equals(cacheCharset_)) {
				// バイナリの場合. 文字セットが異なれば変換して格納。
				String str = TextCodec.decode(bytes, 0, textByteSize_,
						cacheCharset_);

				bytes = encodeText(str, charset);

				softTextCache = null;
				textData_ = bytes;
				textByteSize_ = bytes.length;
				cacheCharset_ = charset;
				cacheSize_ = -1;
			}
		} else {
			String msg = (null != textData_) ? textData_.getClass().getSimpleName() : null;
			throw new IllegalStateException("type of textData_: " + msg);
		}

		// Only the first textByteSize_ bytes are wrapped, so byte arrays longer than the content
		// are allowed.
		return ByteBuffer.wrap(bytes, 0, textByteSize_);
	}
	
	// ----------------------------------------------------------------------

	/**
	 * textData_ が未設定なら、rfc822TempBytes_ をデコードして設定します.
	 * @throws MessagingException
	 * if error occured.
	 * */
	private void ensureTextData()
			throws MessagingException
	{
		// Raw transfer-encoded bytes are checked first, then the readFrom buffer; afterwards the
		// raw fields are expected to be cleared by the decoding step.
		byte[] bytes = rfc822TempBytes_;
		int bytesSize = rfc822TempSize_;
		
		if ( null == textData_ ) {
			if ( null != bytes ) {
				try {
					// On success this moves the decoded bytes into textData_ and clears
					// rfc822TempBytes_.
					decodeRfc822Bytes(bytes, bytesSize, cacheXferEncoding_);
				}
				catch(IOException e) {
					Log.e(logTag, "", e);
					throw new MessagingException(e.getClass().getSimpleName() + "; " + e.getMessage());
				}
			}
			else if (null != contentBuffer) {
				// readFrom で読み込んだ内容を文字列として設定する
				String text = decodeCachedText(cacheCharset_);
				if (null == text) {
					throw new MessagingException("content decode failure");
				}
				textData_ = text;
			}
			else {
				assert false;
				textData_ = "";
				textByteSize_ = 0;
			}
		}
		assert (null != textData_);
		assert (null == rfc822TempBytes_);
	}

	/**
	 * エンコード済み(Base64 or QP)のバイナリデータを、オフセット0から指定されたバイト数読み込んでデコードするストリームを作成する。
	 * エンコードされていなければ、そのままtextData_に設定する。
	 * @param bytes バイナリデータ
	 * @param bytesSize バイナリデータ長
	 * @param encoding_type 転送エンコーディング方式
	 * @return デコード済バイナリデータを読み出すストリーム
	 * @throws MessagingException エラーが発生した場合.
	 */
	private InputStream openDecodedStream(byte[] bytes, int bytesSize,
					String encoding_type) throws MessagingException
	{
		// Base64 and quoted-printable are wrapped in a DecodedCaptureStream that gathers the
		// decoded bytes as they are read. Any other encoding is stored directly as textData_, and
		// its raw fields are cleared at once. decodeRfc822Bytes detects that by finding
		// rfc822TempBytes_ already null.
		assert(null != bytes);

		InputStream inputStream = null;

		InputStream byteStream = new ByteArrayInputStream(bytes, 0, bytesSize);
		
		if ("base64".equalsIgnoreCase(encoding_type)) {
			InputStream decoded = new Base64InputStream(byteStream);

			// The capture stream's constructor calls getContentByteCount while rfc822TempBytes_ is
			// still set, so it is sized from the estimated decoded length.
			inputStream = new DecodedCaptureStream(decoded);
		}
		else if ("quoted-printable".
				equalsIgnoreCase(encoding_type)) {
			inputStream = new DecodedCaptureStream(new QuotedPrintableInputStream(byteStream));
		}
		else {
			inputStream = byteStream;

			textData_ = bytes;
			textByteSize_ = bytesSize;
			rfc822TempBytes_ = null;
			rfc822TempSize_ = 0;
		}

		return inputStream;
	}

	/**
	 * 転送エンコードされたデータを最後まで読んでデコードし、textData_ に格納します.
	 * 親パートが設定されていない場合は何もしない。
	 * @param rfc822bytes 転送エンコードされたデータ
	 * @param size データ長
	 * @param encoding 転送エンコーディング方式
	 * @throws MessagingException メッセージ関連エラー
	 * @throws IOException 入出力例外
	 */
	private void decodeRfc822Bytes(byte[] rfc822bytes, int size, String encoding)
					throws MessagingException, IOException
	{
		if (null == parent || null == rfc822bytes)
		    return;
		
		InputStream inputstream = null;
		try {
			inputstream = openDecodedStream(rfc822bytes, size, encoding );
			
			// Unencoded data has already been moved into textData_, so nothing is left to read.
			if (null == rfc822TempBytes_) {
				return;
			}

			byte[] buffer = new byte[65536];
			int decodedSize = 0;

			// The decoded data is read to the end and discarded here; reaching end of stream makes
			// the capture stream move its copy into textData_.
			for (; true; ) {
				int partSize = inputstream.read(buffer);
				if (partSize < 0) {
					break;
				}
				decodedSize += partSize;
				Log.v(logTag, "decoding MIME content ; decoded size: " +
						decodedSize);
			}

			assert(0 == rfc822TempSize_);
			assert(null == rfc822TempBytes_);

		} finally {
			// Closing also triggers the capture stream's flush, so bytes decoded before an
			// exception are still stored.
			if (null != inputstream) {
				inputstream.close();
			}
		}
	}

	// ----------------------------------------------------------------------

	/**
	 * readFrom 実装における, 状態フィールドをリセットします.
	 */
	private void reset()
	{
		// The buffer is closed before the reference is dropped; parent is left as it is.
		if (contentBuffer != null) {
			contentBuffer.close();
			contentBuffer = null;
		}
		
		rfc822TempBytes_ = null;
		rfc822TempSize_ = 0;
		
		textData_ = null;
		textByteSize_ = 0;
		
		mimeType_= null;
		cacheSize_ = -1;
		cacheXferEncoding_ = null;
		cacheCharset_ = null;
		
		softTextCache = null;
	}

	/**
	 * contentBuffer の内容を指定された文字セットで文字列に変換します.
	 * @param charset 文字セット
	 * @return 変換した文字列、失敗した場合null
	 */
	private String decodeCachedText(String charset) {
		// Decodes in two passes over the buffer: the first counts characters to size the
		// StringBuffer, and the second fills it. Any exception, including the one
		// InputStreamReader throws for a null charset name, is logged and yields null.
		String result = null;
		if (contentBuffer != null) {
			InputStream baif = null;
			BufferedReader t_reader = null;
			
			try {
				char[] buf = new char[1024];
				// 1回目: 文字数を数える.
				baif = contentBuffer.getInputStream();
				t_reader = new BufferedReader(new InputStreamReader(baif, charset));

				int len = 0;
				// 読み込み可能にならないまま100回を超えたら打ち切る
				for (int i=0; i<=100; ) {
					boolean buf_file_finished = false;
					if (t_reader.ready()) {
						int read = t_reader.read(buf, 0, buf.length);
						if (0 <= read) {
							len += read;
							i = 0;
							continue;
						} else {
							buf_file_finished = true;
						}
					}
					if (!buf_file_finished) {
						i ++;
					} else {
						break;
					}
				}
				t_reader.close();
				t_reader = null;
				baif.close();
				baif = null;

				// 2回目: 文字列として読み込む.
				baif = contentBuffer.getInputStream();
				t_reader = new BufferedReader(new InputStreamReader(baif, charset));
				
				int read;
				// Presized to the count from the first pass so that appending does not need to
				// grow the buffer.
				StringBuffer stringBuffer = new StringBuffer(len);
				for (int i=0; i<=100; ) {
					boolean buf_file_finished = false;
					if (t_reader.ready()) {
						read = t_reader.read(buf, 0, buf.length);
						if (0 <= read) {
							stringBuffer.append(buf, 0, read);
							i = 0;
						} else {
							buf_file_finished = true;
						}
					}
					if (!buf_file_finished) {
						i ++;
					} else {
						break;
					}
				}
				t_reader.close();
				t_reader = null;
				baif.close();
				baif = null;

				result = new String(stringBuffer);
			} catch(Exception e) {
				Log.e(logTag, "", e);
			} finally {
				if (t_reader != null) {
					try {
						t_reader.close();
					} catch (Exception e) {}
				}
				if (baif != null) {
					try {
						baif.close();
					} catch (Exception e) {}
				}
			}
		}
		return result;
	}
	
	/**
	 * 書き込まれた内容をContentBufferにためる出力ストリーム.
	 */
	class BufferOutputStream extends OutputStream {
		/**
		 * Working buffer of MAX_TEXTCONTENT_BUFFER bytes; size is both the byte count written and
		 * the offset of the next write.
		 */
		private ContentBuffer buffer = null;
		private ContentBuffer result = null;
		private int size;
		
		BufferOutputStream() throws IOException {
			super();
			buffer = new ContentBuffer(null, MAX_TEXTCONTENT_BUFFER);
			this.size = 0;
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			// Rejects a write that would pass the cap before writing any of it; for example size
			// 15,728,000 plus count 1000 gives 15,729,000, which exceeds 15,728,640.
			if (size + count > MAX_TEXTCONTENT_BUFFER) {
				throw new IOException("Unable to store file.");
			}
			this.buffer.writeBytes(buffer, offset, size, count);
			size += count;
		}

		@Override
		public void write(int oneByte) throws IOException {
			if (size + 1 > MAX_TEXTCONTENT_BUFFER) {
				throw new IOException("Unable to store file.");
			}
			byte[] buffer = new byte[1];
			buffer[0] = (byte)oneByte;
			this.buffer.writeBytes(buffer, 0, size, buffer.length);
			size ++;
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			// A null array is ignored rather than written.
			if (buffer != null) {
				if (size + buffer.length > MAX_TEXTCONTENT_BUFFER) {
					throw new IOException("Unable to store file.");
				}
				this.buffer.writeBytes(buffer, 0, size, buffer.length);
				size += buffer.length;
			}
		}

		@Override
		public void close() {
			// Only the working buffer is closed; a buffer returned by takeBuffer belongs to the
			// caller.
			if (buffer != null) {
				buffer.close();
			}
		}

		/**
		 * 書き込まれたサイズちょうどのContentBufferにコピーして返す.
		 * @return コピーしたContentBuffer、何も書き込まれていなければnull
		 */
		public ContentBuffer takeBuffer() {
			// Copies the written bytes into a buffer of exactly size bytes in 4096-byte chunks;
			// with nothing written, result stays null.
			if (size > 0) {
				byte[] bytes = new byte[4096];
				try {
					int _count;
					result = new ContentBuffer(null, size);
					for (_count=0; size > _count; _count+=bytes.length) {
						int _length = size - _count;
						if (_length < bytes.length) {
							_length = size - _count;
						} else {
							_length = bytes.length;
						}
						buffer.readBytes(bytes, _count, 0, _length);
						result.writeBytes(bytes, 0, _count, _length);
					}
				} catch(Exception e) { }
			}
			return result;
		}
	}

	/**
	 * 読み出したデコード済みデータを保存し、終端に達したらtextData_に設定するストリーム.
	 */
	private class DecodedCaptureStream extends InputStream
	{
		/**
		 * Passes decoded bytes through to the reader and keeps a copy of each byte read. On end of
		 * stream or close, the copy becomes textData_ in place of the raw transfer-encoded bytes.
		 */
		private final InputStream source;
		private final RawByteArrayOutputStream copy;
		private final int contentSize;
		
		public DecodedCaptureStream(InputStream inputStream) throws MessagingException
		{
			super();
			
			source = inputStream;
			
			contentSize = getContentByteCount();
			copy = new RawByteArrayOutputStream(contentSize, true);
		}

		@Override
		public int available() throws IOException
		{
			// The estimated size minus the bytes captured so far; for example an estimate of 3000
			// after reading 1000 reports 2000.
			int available = contentSize - copy.size();
			
			if (0 > available) {
				assert(false);
				available = 0;
			}
			return available;
		}
		
		@Override
		public final int read() throws IOException
		{
			int i = source.read();
			
			if (-1 != i) {
				// The single-byte path captures the same way as the array path, so callers may mix
				// the two.
				copy.write((byte) i);
			}
			else {
				flushToContent();
			}
			
			return i;
		}

		@Override
		public final int read(byte[] bytes, int offset, int length)
				throws IOException
		{
			int read = source.read(bytes, offset, length);
			
			// A read of zero bytes copies nothing; only a negative result counts as end of stream.
			if (0 <= read) {
				copy.write(bytes, offset, read);
			}
			else {
				flushToContent();
			}
			
			return read;
		}

		@Override
		public void close () throws IOException
		{
			flushToContent();
			
			source.close();
			
			super.close();
		}

		private void flushToContent() throws IOException
		{
			// The first flush clears rfc822TempBytes_, so a later end-of-stream read or close does
			// not replace textData_ again. textByteSize_ holds the number of bytes captured, which
			// the code reading textData_ goes by.
			if (null != rfc822TempBytes_) {
				textData_ = copy.array();
				textByteSize_ = copy.size();
				rfc822TempBytes_ = null;
				rfc822TempSize_ = 0;
			}
			
			if (null != copy) {
				copy.close();
			}
		}

	}
}
